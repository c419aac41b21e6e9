public final class MessageBanner {

    static boolean visible;
    private static String message;
    private static String subMessage;
    public static int timeout;
    public static boolean confirmed;

    public static void showNotice(String message, String subMessage, int timeout) {
        if (message != null) {
            MessageBanner.visible = true;
            MessageBanner.message = message;
            MessageBanner.subMessage = subMessage;
            MessageBanner.timeout = timeout;
        }
    }

    public static void showDefault() {
        showNotice(Strings.defaultMessage, null, 5000);
        confirmed = true;
    }

    public static void showMessage(String m) {
        showNotice(m, null, 5000);
        confirmed = true;
    }

    public static void drawMessage(GraphicsCanvas g) {
        String s = message;
        if (HudData.overrideMessage != null) {
            s = HudData.overrideMessage;
        }
        if (visible && ((!confirmed || timeout <= 4990) && !GameEngine2.paused && !GameEngine2.paused)) {
            DrawUtil.drawPanel(GameEngine.centerX - 64, 10, 128, 40, g);
            if (confirmed) {
                GameEngine.drawIcon(GameEngine.centerX - Fonts.bigFont.width(s) / 2 - 10, 30, g);
                Fonts.bigFont.draw(g, s, GameEngine.centerX + 5, 23, 2);
            } else if (subMessage != null) {
                Fonts.bigFont.draw(g, s, GameEngine.centerX, 18, 2);
                Fonts.smallFont.draw(g, subMessage, GameEngine.centerX, 32, 2);
            } else {
                Fonts.bigFont.draw(g, s, GameEngine.centerX, 23, 2);
            }
        }
    }

    public static void reset() {
        message = "";
        subMessage = null;
        confirmed = false;
        timeout = 0;
        visible = false;
    }
}
