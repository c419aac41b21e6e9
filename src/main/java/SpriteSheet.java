/**
 * Image ids of an arrow (WorldScreen.arrowSprites).
 */
public final class SpriteSheet
{
  public int[] images;
}
