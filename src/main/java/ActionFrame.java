/**
 * One step of a skill's action sequence (ItemBundle.primary/secondary).
 */
public final class ActionFrame
{
  /**
   * Plain data holder; every field is public and starts at zero until set.
   */
  public int anim;
  public int effectA;
  public int effectB;
  public int effectC;
  public int offX1;
  public int offY1;
  public int offX2;
  public int offY2;
  public int offX3;
  public int offY3;
  public int spriteId;
  public int spriteDx;
  public int spriteDy;
}
