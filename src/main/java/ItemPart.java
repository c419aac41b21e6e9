/**
 * Skill level entry.
 */
public final class ItemPart
{
  public ItemDefinition def;

  /**
   * Reuse delay in ms.
   */
  public long cooldown;

  /**
   * Time of the last use (System.currentTimeMillis()).
   */
  public long lastUse;

  public boolean used;
  public int mpCost;
  public int maxTargets;
  public int rangeX;
  public int rangeY;
  public int repeatCount;

  /**
   * True once the cooldown has passed since the last use.
   */
  public boolean isReady()
  {
    return System.currentTimeMillis() - lastUse >= cooldown;
  }
}
