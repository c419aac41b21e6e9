/*
 * Follows one character through the first map as the server builds it. It covers the map's size
 * and contents, another client arriving, moving and leaving, walking and jumping, the wall and the
 * platform, and the zone to the cave.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WorldTest {

    @Test
    public void theWorldShowsMovesWithTheServerAndAZoneOpensTheNextMap() throws Exception {
        GameServer server = Emulator.enterWorld("Alice");
        GameCharacter me = GameCharacter.getLocalPlayer();
        // 40 columns of 24 px give a width of 960.
        assertEquals(960, HudData.mapWidth);
        assertEquals(4, WorldScreen.monsters.size());
        assertEquals(2, WorldScreen.npcs.size());
        assertEquals(2, WorldScreen.items.size());
        assertTrue(Emulator.waitFor(() -> me.state == 1 && me.posY == 192));

        // another player comes, moves and goes
        RawClient bob = new RawClient(server.getPort(), "bob", "Bob");
        assertTrue(Emulator.waitFor(() -> WorldScreen.players.size() == 1));
        GameCharacter other = (GameCharacter) WorldScreen.players.elementAt(0);
        // The server reads only x and y and relays them to the others on the map.
        bob.send(ActionHandler.CMD_STOP_MOVE, (short) 100, (short) 192, (byte) 1);
        assertTrue(Emulator.waitFor(() -> other.posX == 100));
        bob.close();
        assertTrue(Emulator.waitFor(() -> WorldScreen.players.isEmpty()));

        // walking ends with the position sent; a jump comes down where it started
        Emulator.press(Canvas.KEY_NUM6);
        assertTrue(Emulator.waitFor(() -> me.state == 1 && me.posX > 48 && server.byName.get("Alice").x == me.posX));
        Emulator.press(Canvas.KEY_NUM2);
        assertEquals(3, me.state);
        assertTrue(Emulator.waitFor(() -> me.state == 1 && me.posY == 192));

        // the wall at x 432 stops the walk; the platform holds until 8 drops from it
        Emulator.inFrame(() -> me.posX = 400);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Canvas.KEY_NUM6);
        }
        // The wall fills column 18, whose left edge is 18 * 24 = 432, so the character stops half
        // its width short of it.
        assertEquals(432 - me.halfWidth, me.posX);
        Emulator.inFrame(() -> {
            me.posX = 250;
            me.posY = 100;
            me.state = 4;
        });
        // The platform tiles in row 5 put its top at 5 * 24 = 120, while the ground row 8 is at
        // 192.
        assertTrue(Emulator.waitFor(() -> me.state == 1 && me.posY == 120));
        Emulator.press(Canvas.KEY_NUM8);
        assertTrue(Emulator.waitFor(() -> me.state == 1 && me.posY == 192));

        // the zone on the right leads to the cave
        Emulator.inFrame(() -> me.posX = 945);
        assertTrue(Emulator.waitFor(() -> HudData.mapId == 1 && !GameEngine.waiting));
        // The zone spans x 936 to 959 and leads to map 1 at x 60, where the cave holds 3 monsters.
        assertEquals(60, me.posX);
        assertEquals(3, WorldScreen.monsters.size());
        server.stop();
    }
}
