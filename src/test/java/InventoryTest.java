/*
 * Logs in with Alice at 40 hp and checks her items as the server sends them. It then drives the
 * bag row: using a red potion, wearing the iron sword, buying, sorting, and server console moves
 * between bag, box, equipment and mount. It ends by checking which use requests get sent.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class InventoryTest {

    @Test
    public void itemsFromTheServerAreUsedSortedWornAndMovedByTheServer() throws Exception {
        GameServer server = Emulator.login();
        assertTrue(Emulator.waitFor(() -> GameEngine.current == MainMenuScreen.getInstance()));
        Emulator.create(0, "Alice");
        GameServer.Character alice = server.byName.get("Alice");
        // Set before entering the world, so the client starts at 40 and the red potion's heal to
        // 90 can be checked.
        alice.hp = 40;
        Emulator.tapSlot(0);
        GameCharacter me = GameCharacter.getLocalPlayer();
        assertTrue(Emulator.waitFor(() -> me.equipItems != null));
        assertEquals("Red potion", me.itemBag[0].def.label);
        assertEquals("Leather boots", me.boxItems[1].def.label);
        assertEquals("Wooden sword", me.equipItems[1].def.label);
        assertEquals("Horse", me.mountItems[0].def.label);

        // the bag row: red potion x5, big red potion x2, blue potion x5, bread x3, iron sword, sort
        synchronized (GameScreen.screen) {
            WorldScreen.getInstance().openBag();
        }
        Emulator.activate(0);
        assertTrue(Emulator.waitFor(() -> me.hp == 90 && me.itemBag[0].count == 4));
        Emulator.activate(4);
        assertTrue(Emulator.waitFor(() -> me.equipItems[1].def.label.equals("Iron sword")));
        assertEquals("Wooden sword", me.itemBag[4].def.label);

        // console-asked moves
        server.command("/buy 1");
        // The purchase takes gold from 1000 to 990 and the potion lands in bag slot 5.
        assertTrue(Emulator.waitFor(() -> me.itemBag[5] != null && me.goldOnPerson == 990));
        assertEquals("Red potion", WorldScreen.purchaseSlots[0].def.label);
        // The bought potion adds a sixth item, so sort has moved from entry 5 to entry 6.
        Emulator.activate(6); // sort: the bought potion joins the first stack
        assertTrue(Emulator.waitFor(() -> me.itemBag[5] == null && me.itemBag[0].count == 5));
        assertEquals(5, alice.bag[0].count);
        // The stack is kept so it can be used again after it has left the bag.
        BagItem potions = me.itemBag[0];
        server.command("/tobox 0");
        // A count of 8 in box slot 0 means the 5 moved potions stacked onto 3 already there.
        assertTrue(Emulator.waitFor(() -> me.itemBag[0] == null && me.boxItems[0].count == 8));
        server.command("/tobag 1");
        assertTrue(Emulator.waitFor(() -> me.itemBag[0] != null && me.boxItems[1] == null));
        server.command("/unequip 2");
        assertTrue(Emulator.waitFor(() -> me.equipItems[2] == null && me.itemBag[5] != null));
        server.command("/unmount 0");
        assertTrue(Emulator.waitFor(() -> me.mountItems[0] == null && me.itemBag[6] != null));
        String[] bag = new String[7];
        for (int i = 0; i < bag.length; i++) {
            bag[i] = me.itemBag[i].def.label;
        }
        assertArrayEquals(new String[]{"Leather boots", "Big red potion", "Blue potion", "Bread", "Wooden sword",
                "Cloth armour", "Horse"}, bag);

        // an item the bag no longer holds sends nothing; one it holds is sent
        ByteArrayOutputStream requests = Emulator.captureRequests();
        synchronized (GameScreen.screen) {
            WorldScreen.getInstance().onValue(WorldScreen.ACTION_USE_ITEM, potions);
        }
        assertEquals(0, requests.size());
        synchronized (GameScreen.screen) {
            WorldScreen.getInstance().onValue(WorldScreen.ACTION_USE_ITEM, me.itemBag[1]);
        }
        // A request is a command byte, an int payload length of 1, and the payload, here bag slot
        // 1.
        assertArrayEquals(new byte[]{ActionHandler.CMD_USE_SLOT, 0, 0, 0, 1, 1}, requests.toByteArray());
        server.stop();
    }
}
