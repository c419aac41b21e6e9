/**
 * Holds a base point, a current Y that starts at baseY, a lifetime of three frames and a done
 * flag.
 */
public final class Coords {
  public int baseX;
  public int currentY;
  public int lifeFrames;
  public int baseY;
  public boolean done;
  
  public Coords(int p_x, int p_y) {
    lifeFrames = 3;
    baseX = p_x;
    baseY = p_y;
    currentY = baseY;
    done = false;
  }
}
