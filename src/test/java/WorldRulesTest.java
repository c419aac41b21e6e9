/*
 * Checks two world rules on one session shared by the whole class: the target key filing an npc on
 * a faction map, and a monster's chase held back by poison. The server is entered once before the
 * tests and stopped after them.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WorldRulesTest {

    private static GameServer server;

    @BeforeClass
    public static void enter() throws Exception {
        server = Emulator.enterWorld("Alice");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void onAFactionMapTheTargetKeyFilesAnNpcAsAnNpcFocus() throws Exception {
        GameCharacter me = GameCharacter.getLocalPlayer();
        // the Elder (x 120) on screen but out of the 80 px of the automatic focus
        Emulator.inFrame(() -> {
            // mapType is set back to 0 at the end, since the session is shared with the other
            // test.
            HudData.mapType = 3;
            me.posX = 205;
        });
        assertTrue(Emulator.waitFor(() -> WorldScreen.viewX > 100 && WorldScreen.viewX <= 105));
        // At most 8 presses, stopping once an npc is targeted; the result must be an npc and not a
        // player.
        for (int presses = 0; presses < 8 && me.targetNpc == null; presses++) {
            Emulator.press(Canvas.KEY_NUM0);
        }
        assertNotNull(me.targetNpc);
        assertNull(me.targetPlayer);
        Emulator.inFrame(() -> HudData.mapType = 0);
    }

    @Test
    public void aMonsterWithATargetApproachesItUnlessBurningOrPoisoned() throws Exception {
        // On the first map, monsters 0 and 1 spawned at x 260 and 330 with a range of 60.
        Monster held = (Monster) WorldScreen.monsters.elementAt(1);
        Monster free = (Monster) WorldScreen.monsters.elementAt(0);
        Emulator.inFrame(() -> {
            held.poisoned = true;
            held.setTarget(GameCharacter.getLocalPlayer());
            free.setTarget(GameCharacter.getLocalPlayer());
        });
        // the player at x 48 is out of reach: a free monster steps past its leash (spawn 260 - range 60)
        assertTrue(Emulator.waitFor(() -> free.posX < 195));
        // The poisoned monster must stay near its spawn: 330 - 60 - 3 = 267.
        assertTrue(held.posX >= 330 - 60 - 3);
    }
}
