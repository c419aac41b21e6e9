/**
 * Plays sounds by id.
 */
public final class SoundPlayer
{
  public static void play(int id)
  {
  }
}
