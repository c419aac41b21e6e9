/**
 * Add-on settings kept by SettingsForm (RMS "loadnum") and read by the helpers.
 */
public final class ViewDistance
{
  /**
   * Pick-up distance for NDTpro.autoNhat; -1.0 (the form's default) picks nothing.
   */
  public static double pickRange = -1.0;

  /**
   * Delay before switching to another monster, in ms.
   */
  public static long switchDelay = 1000L;

  /**
   * 100 minus the speed gauge value.
   */
  public static int speedDelay = 0;

  /**
   * Last position of the gate npc (kind 13) drawn by MonsterSprite; the ck command goes there.
   */
  public static int gateX;

  public static int gateY;
}
