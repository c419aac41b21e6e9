/**
 * Image ids of an effect (WorldScreen.effectDefs).
 */
public final class SpriteSheet
{
  public int[] images;
}
