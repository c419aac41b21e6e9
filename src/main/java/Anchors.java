/**
 * Anchor constants for drawing.
 */
public final class Anchors
{
  /**
   * Sprites stand on their position: Graphics.HCENTER | Graphics.BOTTOM.
   */
  public static int sprite = 33;
}
