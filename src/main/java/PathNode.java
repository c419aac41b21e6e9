/**
 * Waypoint of a character's move queue.
 */
public final class PathNode
{
  public int x;
  public int y;
  public int kind;

  public PathNode(int x, int y, int kind)
  {
    this.x = x;
    this.y = y;
    this.kind = kind;
  }
}
