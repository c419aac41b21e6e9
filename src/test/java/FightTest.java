/*
 * Fights on the server's map 0. A hit with nothing in reach leaves every monster at 100 hp. At x
 * 290 a focused monster takes three hits, dies, drops an item and respawns after 1.5 s. Then
 * monsters wear the player down to death and a respawn at x 48.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FightTest {

    @Test
    public void theSkillKillsAMonsterThatDropsAnItemAndMonstersKillThePlayerWhoRespawns() throws Exception {
        GameServer server = Emulator.enterWorld("Alice");
        GameCharacter me = GameCharacter.getLocalPlayer();

        // no monster in reach: no hit
        Emulator.press(Canvas.KEY_NUM5);
        Thread.sleep(800);
        for (GameServer.Monster m : server.maps[0].monsters) {
            assertEquals(100, m.hp);
        }

        // three hits of 40 kill it; it drops an item and comes back
        server.respawnMillis = 1500;
        Emulator.inFrame(() -> me.posX = 290);
        assertTrue(Emulator.waitFor(() -> me.targetMonster != null));
        GameCharacter.targetLocked = true;
        Monster monster = me.targetMonster;
        GameServer.Monster first = server.maps[0].monsters.get(monster.seed);
        for (int hits = 1; hits <= 3; hits++) {
            Emulator.press(Canvas.KEY_NUM5);
            // Expected health per hit: 60, then 20, then max(0, -20) = 0 on the third.
            int health = Math.max(0, 100 - 40 * hits);
            assertTrue(Emulator.waitFor(() -> first.hp == health && monster.health == health));
            Thread.sleep(400);
        }
        assertEquals(1, monster.state);
        GameServer.Character alice = server.byName.get("Alice");
        // The kill must raise the server's next item id above 3, and the client's ground items
        // must then match map 0's in count.
        assertTrue(Emulator.waitFor(() -> server.nextItemId > 3 && WorldScreen.items.size() == server.maps[0].items.size()));
        assertTrue(Emulator.waitFor(() -> WorldScreen.monsters.size() == 4 && !WorldScreen.monsters.contains(monster)));

        // the monsters near the player hit it, down to the death at the start and the respawn
        assertTrue(Emulator.waitFor(() -> me.hp < me.maxHpCap));
        // With Alice's server hp at 1 the next hit is fatal. The client must pass through state
        // 14, then come back in state 1 at x 48 with full hp.
        alice.hp = 1;
        assertTrue(Emulator.waitFor(() -> me.state == 14));
        assertTrue(Emulator.waitFor(() -> me.state == 1 && me.hp == me.maxHpCap && me.posX == 48));
        server.stop();
    }
}
