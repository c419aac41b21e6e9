/**
 * Entry of WorldScreen.clans.
 */
public final class ClanEntry
{
  /**
   * Only the id is kept here.
   */
  public int id;
}
