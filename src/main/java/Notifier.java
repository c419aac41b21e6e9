/**
 * Notices from the game code, shown through the message banners.
 */
public final class Notifier
{
  public static void show(String text)
  {
    MessageBanner.showMessage(text);
  }

  public static void show(String text, int holdTicks, Fonts font)
  {
    MessageTicker.enqueue(text, holdTicks, font);
  }
}
