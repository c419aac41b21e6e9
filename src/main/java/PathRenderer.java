import java.util.Vector;

/**
 * Draws a path through a list of Points.
 */
public final class PathRenderer
{
  public static void draw(Vector points, Point from, int color)
  {
  }
}
