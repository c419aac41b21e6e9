/**
 * Notices from the game code, shown through the message banners.
 */
public final class Notifier
{
  public static void show(String text)
  {
    MessageBanner.showMessage(text);
  }

  public static void show(String text, int useColor, Fonts font)
  {
    MessageTicker.enqueue(text, useColor, font);
  }
}
