public final class Hotspot
{
  public short width;
  public short height;
  public String name;
  public boolean reached;
  
  /**
   * Mode 1 missiles aim at (width, height - 10) and set reached on arrival.
   */
  public Hotspot(String p_name, short p_width, short p_height)
  {
    reached = false;
    width = p_width;
    height = p_height;
    name = p_name;
  }
}
