/**
 * Character class.
 */
public final class CharClass
{
  /**
   * Class id 0..6.
   */
  public int id;
}
