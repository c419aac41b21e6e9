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
        if (visible && ((!confirmed || timeout <= 4990) && !WorldScreen.paused)) {
            DrawUtil.drawPanel(GameEngine.halfWidth - 64, 10, 128, 40, g);
            if (confirmed) {
                GameEngine.drawIcon(GameEngine.halfWidth - Fonts.bigFont.stringWidth(s) / 2 - 10, 30, g);
                Fonts.bigFont.drawString(g, s, GameEngine.halfWidth + 5, 23, 2);
            } else if (subMessage != null) {
                Fonts.bigFont.drawString(g, s, GameEngine.halfWidth, 18, 2);
                Fonts.smallFont.drawString(g, subMessage, GameEngine.halfWidth, 32, 2);
            } else {
                Fonts.bigFont.drawString(g, s, GameEngine.halfWidth, 23, 2);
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
