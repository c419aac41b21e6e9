/*
 * Turns on auto HP and the potion pick filter from the options row. It checks both come back from
 * RMS after the settings singleton is dropped and the flags are cleared. It then checks that low
 * hp makes the player drink a red potion, and that of two items at the player's feet only the
 * potion is requested.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GameOptionsTest {

    @Test
    public void autoHpAndAPickFilterAreKeptAcrossARestartAndActByThemselves() throws Exception {
        GameServer server = Emulator.login();
        assertTrue(Emulator.waitFor(() -> GameEngine.current == MainMenuScreen.getInstance()));
        Emulator.create(0, "Alice");
        Emulator.tapSlot(0);
        GameCharacter me = GameCharacter.getLocalPlayer();
        assertTrue(Emulator.waitFor(() -> me.equipItems != null));

        // the options row: auto HP is the first entry, pick potions the seventh
        synchronized (GameScreen.screen) {
            WorldScreen.getInstance().openOptions();
        }
        Emulator.activate(0);
        synchronized (GameScreen.screen) {
            WorldScreen.getInstance().openOptions();
        }
        Emulator.activate(6);
        assertTrue(Emulator.waitFor(() -> GameCharacter.pickPotion));

        // next start: the options are read again from RMS
        Field stored = Settings.class.getDeclaredField("instance");
        stored.setAccessible(true);
        stored.set(null, null);
        GameCharacter.autoHpEnabled = false;
        GameCharacter.pickPotion = false;
        Config.getInstance().load(Settings.get());
        assertTrue(GameCharacter.autoHpEnabled && GameCharacter.pickPotion);
        // Options that were never turned on must stay off after the reload.
        assertFalse(GameCharacter.autoMpEnabled || GameCharacter.pickAll);

        // under 20 percent of the 100 hp the player drinks a red potion by itself (at most every 5 s)
        server.byName.get("Alice").hp = 10;
        me.hp = 10;
        // update is called by hand under the screen lock until hp reaches 60. A red potion heals
        // 50 here, taking 10 to 60, and the bag's first stack drops from 5 to 4.
        assertTrue(Emulator.waitFor(() -> {
            synchronized (GameScreen.screen) {
                me.update();
            }
            return me.hp == 60;
        }));
        assertEquals(4, me.itemBag[0].count);

        // a blue potion and a feather at the player's feet: only the potion is picked
        ByteArrayOutputStream requests = Emulator.captureRequests();
        WorldScreen.items.addElement(groundItem(7, 3, me));
        WorldScreen.items.addElement(groundItem(8, 13, me));
        synchronized (GameScreen.screen) {
            me.update();
        }
        List<Integer> picked = new ArrayList<>();
        DataInputStream sent = new DataInputStream(new ByteArrayInputStream(requests.toByteArray()));
        while (sent.available() > 0) {
            byte command = sent.readByte();
            byte[] payload = new byte[sent.readInt()];
            sent.readFully(payload);
            // Only pickup commands count, and their payload starts with the item id, so a list
            // holding only 7 means item 8 was skipped.
            if (command == ActionHandler.CMD_PICKUP) {
                picked.add(new DataInputStream(new ByteArrayInputStream(payload)).readInt());
            }
        }
        assertEquals(Arrays.asList(7), picked);
        server.stop();
    }

    private static MapItem groundItem(int id, int defId, GameCharacter at) {
        MapItem item = new MapItem();
        item.id = id;
        item.def = ItemRegistry.find((short) defId);
        item.x = at.posX;
        item.y = at.posY;
        return item;
    }
}
