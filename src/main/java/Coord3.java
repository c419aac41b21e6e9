/**
 * Coordinate in three dimensional space
 */
public final class Coord3
{
  /** X coordinate */
  public int x;

  /** Y coordinate */
  public int y;

  /** Z coordinate */
  public int z;
}
