/**
 * Entry of GameEngine2.clans.
 */
public final class ClanEntry
{
  public int id;
}
