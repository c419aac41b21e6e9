/**
 * Image part: image id and its offset.
 */
public final class Cell
{
  public int imageId;
  /**
   * Added to the draw position; Effects mirrors offsetX by facing.
   */
  public int offsetX;
  public int offsetY;
}
