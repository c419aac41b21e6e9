/**
 * Bundle holding basic item information
 */
public final class ItemBundle
{
  /**
   * Kept apart from the array lengths; nothing in this class keeps them equal.
   */
  public int effectId;
  
  /**
   * Represents primary item bundle
   */
  public ActionFrame[] primary;
  
  /**
   * Represents secondary item bundle
   */
  public ActionFrame[] secondary;
}
