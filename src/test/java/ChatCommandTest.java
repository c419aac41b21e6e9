/*
 * Sends chat lines as the chat panel does and checks the ones read as commands. These cover the
 * moves, the speed, the gate jump, the change to monster type 1 and the channel switch, while a
 * line whose number doesn't parse changes nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChatCommandTest {

    @Test
    public void theCommandsMoveZoneAndFreezeAndABadNumberIsChat() throws Exception {
        GameServer server = Emulator.enterWorld("Alice");
        GameCharacter me = GameCharacter.getLocalPlayer();
        GameServer.Character alice = server.byName.get("Alice");
        assertTrue(Emulator.waitFor(() -> me.state == 1));

        Emulator.say("r");
        assertEquals(72, me.posX);
        Emulator.say("xu50");
        assertEquals(142, me.posY);
        assertTrue(Emulator.waitFor(() -> alice.x == 72 && alice.y == 142));
        Emulator.say("s10");
        assertEquals(10, me.speed);
        // Neither this line nor the next has a usable number, so position and speed must stay as
        // they were.
        Emulator.say("xlabc");
        Emulator.say("s");
        assertEquals(72, me.posX);
        assertEquals(10, me.speed);

        // the gate npc's position, once drawn, is where ck goes
        Emulator.inFrame(() -> me.posX = 850);
        assertTrue(Emulator.waitFor(() -> ViewDistance.gateX == 900));
        // The player goes back to 48 first, so ck's 900 can only come from the recorded gate and
        // not from where the player already stood.
        Emulator.inFrame(() -> me.posX = 48);
        Emulator.say("ck");
        assertEquals(900, me.posX);

        Emulator.say("bang");
        assertEquals(0, Monster.monsterTypes[1].moveType);
        assertEquals(0, Monster.monsterTypes[1].speed);

        Emulator.say("k2");
        assertTrue(Emulator.waitFor(() -> alice.channel == 2 && !GameEngine.waiting && HudData.mapId == 0));
        server.stop();
    }
}
