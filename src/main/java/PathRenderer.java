import java.util.Vector;

/**
 * Draws a path through a list of Points: the path of the last multi-target hit, from the first
 * target through the others, for 8 paints.
 */
public final class PathRenderer
{
  private static Vector path;
  private static Point start;
  private static int pathColor;
  private static int paints;

  public static void draw(Vector points, Point from, int color)
  {
    path = points;
    start = from;
    pathColor = color;
    paints = 8;
  }

  /** Draws the path in map coordinates while it lasts. */
  public static void paint(GraphicsCanvas g)
  {
    if (paints <= 0)
    {
      return;
    }
    paints--;
    g.setColor(pathColor);
    Point last = start;
    for (int i = 0; i < path.size(); i++)
    {
      Point next = (Point) path.elementAt(i);
      g.drawLine(last.x, last.y, next.x, next.y);
      last = next;
    }
  }
}
