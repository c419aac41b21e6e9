/**
 * Contains state information which requires global access
 */
public final class GlobalState
{
  /**
   * Static, so all callers read and write these single shared values.
   */
  public static long timestamp;

  public static boolean enabled;

  public static int counter;
}
