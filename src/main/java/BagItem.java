import java.util.Vector;

/**
 * Item in the bag, box, equipment, mounts or shop slots.
 */
public final class BagItem
{
  public ItemDef def;
  public int count;
  public int slot;
  public int location;
  public boolean isEquipped;
  public boolean isLocked;
  public int tier;
  public int setLevel;

  /**
   * Vector of SkillSlot.
   */
  public Vector setSkills;

  public BagItem()
  {
  }

  /**
   * Equipment types 0..15 go to equipItems[def.type].
   */
  public boolean isEquippable()
  {
    // A null def throws here; count, slot and location play no part.
    return def.type >= 0 && def.type < 16;
  }

  /**
   * Mount types 29..33 go to mountItems[def.type - 29].
   */
  public boolean isMount()
  {
    // Types 16..28 are neither equipment nor mount.
    return def.type >= 29 && def.type <= 33;
  }
}
