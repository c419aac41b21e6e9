/**
 * A text entry with its source
 */
public final class TextEntry
{
  /**
   * Non-null from construction; the other fields start at zero or null.
   */
  public String text = "";
  public int kind;
  public int from;
  public int to;
  public TextSource source;

  /**
   * Default constructor
   */
  public TextEntry()
  {

  }
}
