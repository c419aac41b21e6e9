/**
 * Creates an empty Cell array sized by type: 0 gives 8, 1 gives 18, 2 gives 10 and 3 gives 2. Any
 * other type leaves slots null.
 */
public final class ItemSlots {
  public Cell[] slots;
  
  public ItemSlots(int type) {
    if (type == 0) {
      slots = new Cell[8];
    }
    if (type == 1) {
      slots = new Cell[18];
    }
    if (type == 2) {
      slots = new Cell[10];
    }
    if (type == 3) {
      slots = new Cell[2];
    }
  }
}
