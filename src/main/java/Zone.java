/**
 * Safe-zone rectangle; all four edges are inside.
 */
public final class Zone
{
  public int minX;
  public int minY;
  /**
   * Edges are inclusive, so minX 0 and maxX 9 span 10 columns.
   */
  public int maxX;
  public int maxY;
}
