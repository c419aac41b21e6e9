/**
 * An npc of the map: its kind, name, and head, leg and body part sets.
 */
public final class ServerInfo
{
  public String name;

  public int kind;

  public int headPart;

  public int bodyPart;

  public int legPart;

  /**
   * Two-dimensional; this class fixes neither dimension.
   */
  public String[][] motd;
}
