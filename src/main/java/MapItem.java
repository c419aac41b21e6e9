/**
 * Item lying on the map.
 */
public final class MapItem
{
  public int id;
  public ItemDef def;
  public int x;
  public int y;
}
