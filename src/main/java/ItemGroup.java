public final class ItemGroup {

    public int id;
    public String name;
    public ItemDefinition[] items;
}
