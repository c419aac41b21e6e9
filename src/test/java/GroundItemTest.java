import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GroundItemTest {

    @Test
    public void aPickOptionOrTheFocusPicksAnItemUpOnceForEveryClient() throws Exception {
        GameServer server = Emulator.enterWorld("Alice");
        GameCharacter me = GameCharacter.getLocalPlayer();
        RawClient bob = new RawClient(server.getPort(), "bob", "Bob");
        assertTrue(Emulator.waitFor(() -> WorldScreen.players.size() == 1));

        // every pick option off: walking onto the gold at x 200 leaves it on the ground
        Emulator.inFrame(() -> me.posX = 195);
        Thread.sleep(500);
        assertEquals(2, WorldScreen.items.size());
        assertEquals(1000, server.byName.get("Alice").gold);

        // pick gold on: walking next to it (within 30 px) picks it up
        Emulator.inFrame(() -> {
            me.posX = 100;
            GameCharacter.pickMoney = true;
        });
        Thread.sleep(300);
        Emulator.inFrame(() -> me.posX = 175);
        assertTrue(Emulator.waitFor(() -> me.goldOnPerson == 1050 && WorldScreen.items.size() == 1));
        assertEquals(1050, server.byName.get("Alice").gold);

        // the potion at x 230: 0 moves the focus until it is the potion, 5 picks it up
        for (int presses = 0; presses < 8 && me.targetItem == null; presses++) {
            Emulator.press(Canvas.KEY_NUM0);
        }
        assertTrue(me.targetItem != null);
        Emulator.press(Canvas.KEY_NUM5);
        assertTrue(Emulator.waitFor(() -> WorldScreen.items.isEmpty() && me.targetItem == null && me.itemBag[0].count == 6));
        assertEquals(6, server.byName.get("Alice").bag[0].count);

        // taken already: the other client gets nothing
        bob.send(ActionHandler.CMD_PICKUP, 2);
        Thread.sleep(300);
        assertEquals(5, server.byName.get("Bob").bag[0].count);
        server.stop();
    }
}
