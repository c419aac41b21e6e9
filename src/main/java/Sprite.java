import java.util.Vector;

/**
 * Base class of sprites, with shared sprite lists
 */
public abstract class Sprite
{
  /**
   * Static lists shared by all sprites of every subclass; instances do not own them.
   */
  public static Vector all = new Vector();

  public static Vector active = new Vector();

  public static Vector pending = new Vector();

  public static Vector dead = new Vector();

  /**
   * Update sprite logic
   */
  abstract public void update();

  /**
   * Draw sprite to screen
   * @param g grapic object used for drawing
   */
  abstract public void draw(GraphicsCanvas g);
}
