/*
 * Checks GameCharacter's bag rules on hand-built items, with the emulator started once for the
 * class. Sorting merges and packs, wearing swaps with the worn item and sends a mount to its own
 * array, and bag-box moves stack and update the hp potion count.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class InventoryRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitFor(() -> GameEngine.current != null));
    }

    private static ItemDef def(int id, int type) {
        ItemDef def = new ItemDef((short) id, (byte) 0, (byte) 0, "item " + id, "", (byte) 0, (short) 0, (short) 0, true);
        def.type = (byte) type;
        def.part = (short) id;
        return def;
    }

    private static BagItem item(ItemDef def, int count, int slot) {
        BagItem item = new BagItem();
        item.def = def;
        item.count = count;
        item.slot = slot;
        return item;
    }

    @Test
    public void sortMergesUnlockedStacksOfOneKindAndFlagThenPacksToTheFront() {
        GameCharacter c = new GameCharacter();
        ItemDef a = def(1, 16);
        BagItem a3 = item(a, 3, 0);
        BagItem b1 = item(def(2, 16), 1, 2);
        BagItem locked = item(a, 1, 4);
        locked.isLocked = true;
        BagItem worn = item(a, 1, 5);
        worn.isEquipped = true;
        c.itemBag = new BagItem[]{a3, null, b1, item(a, 2, 3), locked, worn, null};
        // a3 and the unlocked stack of 2 share def a and merge to 5. The locked and worn items
        // keep their own stacks, and b1 has another def. Everything then packs to the front, so
        // worn's slot becomes 3.
        c.sortBagItems();
        assertArrayEquals(new BagItem[]{a3, b1, locked, worn, null, null, null}, c.itemBag);
        assertEquals(5, a3.count);
        assertEquals(3, worn.slot);
    }

    @Test
    public void wearingSwapsWithTheWornItemAndAMountGoesToTheSlotOfItsType() {
        GameCharacter c = new GameCharacter();
        c.equipItems = new BagItem[16];
        BagItem old = c.equipItems[1] = item(def(1, 1), 1, 1);
        BagItem sword = item(def(2, 1), 1, 0);
        BagItem horse = item(def(3, 30), 1, 2);
        c.itemBag = new BagItem[]{sword, null, horse};
        // The sword swaps into equip slot 1 and the old sword takes bag slot 0, making weaponPart
        // 2. The type-30 horse goes to mountItems[1] and empties its bag slot.
        c.equipBagItem(0);
        c.equipBagItem(2);
        assertSame(sword, c.equipItems[1]);
        assertSame(old, c.itemBag[0]);
        assertEquals(0, old.slot);
        assertEquals(2, c.weaponPart);
        assertSame(horse, c.mountItems[1]);
        assertNull(c.itemBag[2]);
    }

    @Test
    public void bagToBoxStacksOnAnOccupiedSlotAndThePotionCountersFollowTheBag() {
        GameCharacter c = new GameCharacter();
        ItemDef potion = def(1, 16);
        c.itemBag = new BagItem[]{item(potion, 3, 0), null};
        c.boxItems = new BagItem[]{null, item(potion, 2, 1)};
        WorldScreen.hpPotionCount = 3;
        // The bytes are bag slot 0 and box slot 1. The 3 potions stack onto the box's 2, making 5,
        // and the counter falls to 0. Moving box slot 1 back to bag slot 1 puts it at 5.
        c.onItemBagToBox(new StreamHolder(new byte[]{0, 1}));
        assertNull(c.itemBag[0]);
        assertEquals(5, c.boxItems[1].count);
        assertEquals(0, WorldScreen.hpPotionCount);
        c.onItemBoxToBag(new StreamHolder(new byte[]{1, 1}));
        assertNull(c.boxItems[1]);
        assertEquals(1, c.itemBag[1].slot);
        assertEquals(5, WorldScreen.hpPotionCount);
    }
}
