public final class Hotspot
{
  public short x;
  public short y;
  public String name;
  public boolean reached;
  
  /**
   * Mode 1 missiles aim at (x, y - 10) and set reached on arrival.
   */
  public Hotspot(String p_name, short p_x, short p_y)
  {
    reached = false;
    x = p_x;
    y = p_y;
    name = p_name;
  }
}
