import java.util.Vector;

/**
 * Repeats the local player's current skill on its target monster
 */
public final class HeartbeatSender
{
  public static boolean enabled = false;

  /**
   * Time that the last action was sent
   */
  private long lastSent;

  /**
   * Singleton instance of this class
   */
  private static HeartbeatSender instance;

  public static boolean warningShown = false;

  public static boolean callActive = false;

  /**
   * Default constructor
   */
  public HeartbeatSender()
  {
    System.currentTimeMillis();
    System.currentTimeMillis();
  }

  /**
   * Get singleton instance
   */
  public static HeartbeatSender getInstance()
  {
    if(instance == null)
    {
      instance = new HeartbeatSender();
    }
    return instance;
  }

  /**
   * Send the action if the skill interval has elapsed
   */
  public final void sendIfDue()
  {
    // get current time and check if we elapsed
    long time = System.currentTimeMillis();
    // Without a target nothing is sent and lastSent is left alone.
    if(GameCharacter.getLocalPlayer().targetMonster != null)
    {
      // lastSent starts at 0, so the first call with a target sends at once.
      if(time - lastSent > GameCharacter.getLocalPlayer().currentSkill.cooldown)
      {
        // prepare packet
        Vector all = new Vector();
        int max =
            GameCharacter.getLocalPlayer().currentSkill.repeatCount;
        // The target is repeated repeatCount times; zero or less sends an empty list.
        for(int i = 0; i < max; i++)
        {
          all.addElement(
              GameCharacter.getLocalPlayer().targetMonster);
        }

        // send
        ActionHandler.getInstance().sendAction(all, new Vector(),
            1);

        // mark time
        lastSent = time;
      }
    }
  }
}
