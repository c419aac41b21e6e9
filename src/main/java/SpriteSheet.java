/**
 * Image ids of an effect (GameEngine2.effectDefs).
 */
public final class SpriteSheet
{
  public int[] images;
}
