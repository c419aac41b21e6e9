/**
 * Bundle holding basic item information
 */
public final class ItemBundle
{
  /**
   * 1-based index into WorldScreen.effectFrames of the skill's hit effect.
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
