import java.util.Hashtable;

public final class ItemRegistry {

    public static Hashtable items = new Hashtable();

    public static void register(ItemDef item) {
        items.put(new Short(item.id), item);
    }

    public static ItemDef find(short id) {
        return (ItemDef) items.get(new Short(id));
    }

    public static short getItemValue(short id) {
        return find(id).power;
    }
}
