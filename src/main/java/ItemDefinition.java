public final class ItemDefinition {

    public byte type;
    public String label;
    public int level;
    public int count;
    public int maxValue;
    public String[] options;
    public ItemPart[] parts;
    public int id;
    public int kind;
    public int cost;
}
