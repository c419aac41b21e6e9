/**
 * Spawns visual effects by effect id.
 */
public final class Effects
{
  /**
   * Effect on a character.
   */
  public static void play(int id, GameCharacter target, int mode)
  {
  }

  /**
   * Effect at a map position.
   */
  public static void play(int id, int x, int y, int mode)
  {
  }

  /**
   * Effect at a map position, mirrored by facing (-1 or 1).
   */
  public static void play(int id, int x, int y, int mode, byte facing)
  {
  }
}
