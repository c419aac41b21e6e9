/**
 * Simple text label with font and width
 */
public final class TextLabel
{
  /**
   * Text needed to be drawn
   */
  public String text;

  /**
   * Font used to draw this label
   */
  Fonts font;

  /**
   * Width of the label
   */
  public int width;

  /**
   * Default constructor
   * @param text  caption for label
   */
  public TextLabel(String text)
  {
    // Label font and a fixed width of 20, whatever the text length.
    this.font = Fonts.labelFont;
    this.text = text;
    this.width = 20;
  }

  /**
   * Verbose constructor
   * @param font    font label is drawn in
   * @param text    caption for label
   * @param width   width of label
   */
  public TextLabel(String text, Fonts font,
      int width)
  {
    // Arguments are stored as given; width is never derived from the text.
    this.font = font;
    this.text = text;
    this.width = width;
  }
}
