/**
 * Holds the details of a server entry
 */
public final class ServerInfo
{
  public String host;

  public int port;

  public int players;

  public int maxPlayers;

  public int version;

  /**
   * Two-dimensional; this class fixes neither dimension.
   */
  public String[][] motd;
}
