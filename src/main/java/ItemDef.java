/**
 * Definition of an item
 */
public final class ItemDef
{
  public short id;

  public byte level;

  public byte category;

  public String label;

  public String description;

  public byte rarity;

  public short power;

  public short cost;

  public boolean stackable;

  /**
   * Item type / equip slot (1..33).
   */
  public byte type;

  /**
   * Part set index (WorldScreen.frameSets) shown when equipped.
   */
  public short part;

  /**
   * Copies each argument into the field of the same name; type and part are not parameters, so
   * they stay at their default of 0 until something assigns them directly on the instance.
   */
  public ItemDef(short id, byte level,
      byte category, String label,
      String description, byte rarity,
      short power, short cost,
      boolean stackable)
  {
    this.id = id;
    this.level = level;
    this.category = category;
    this.label = label;
    this.description = description;
    this.rarity = rarity;
    this.power = power;
    this.cost = cost;
    this.stackable = stackable;
  }
}
