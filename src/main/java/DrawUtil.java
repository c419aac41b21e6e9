/**
 * Panels, slots and soft keys drawn from plain rectangles.
 */
public final class DrawUtil {

    public static int darkColor = 0x3A2A1A;
    public static int lightColor = 0xC8A060;
    public static int highlightColor = 0x806030;
    /**
     * Height of the strip at the screen bottom that holds the soft-key labels when touch is off.
     */
    public static int softKeyBarHeight = 20;

    public static void fillPanel(int x, int y, int width, int height, GraphicsCanvas canvas) {
        canvas.setColor(darkColor);
        canvas.fillRect(x, y, width, height);
    }

    public static void drawPanelBorder(int x, int y, int width, int height, GraphicsCanvas canvas) {
        canvas.setColor(lightColor);
        // MIDP drawRect outlines width + 1 by height + 1 pixels, so the minus one keeps the border
        // on the last row and column of the filled area.
        canvas.drawRect(x, y, width - 1, height - 1);
    }

    public static void drawPanel(int x, int y, int width, int height, GraphicsCanvas canvas) {
        fillPanel(x, y, width, height, canvas);
        drawPanelBorder(x, y, width, height, canvas);
    }

    public static void drawWindow(int x, int y, int width, int height, GraphicsCanvas canvas) {
        drawPanel(x, y, width, height, canvas);
        // A second border, inset by 2 pixels on each side, gives the window a double frame.
        drawPanelBorder(x + 2, y + 2, width - 4, height - 4, canvas);
    }

    public static void drawSlot(int x, int y, int width, int height, GraphicsCanvas canvas) {
        canvas.setColor(darkColor);
        canvas.fillRect(x, y, width, height);
    }

    /**
     * Covers the same area as drawSlot, in the highlight colour instead of the dark one.
     */
    public static void drawSelectedSlot(int x, int y, int width, int height, GraphicsCanvas canvas) {
        canvas.setColor(highlightColor);
        canvas.fillRect(x, y, width, height);
    }

    public static void drawSlotFrame(int x, int y, int width, int height, GraphicsCanvas canvas) {
        drawPanelBorder(x, y, width, height, canvas);
    }

    public static void drawSoftKeyBar(GraphicsCanvas canvas) {
        // Draws only the filled strip; drawSoftKeys puts the labels over it, so the bar must be
        // drawn first.
        fillPanel(0, GameEngine.screenHeight - softKeyBarHeight, GameEngine.screenWidth, softKeyBarHeight, canvas);
    }

    /**
     * Without touch the labels stand in the soft-key bar: left, centre and right. With touch each
     * item draws itself as a button at its own position.
     */
    public static void drawSoftKeys(GraphicsCanvas canvas, MenuItem left, MenuItem center, MenuItem right) {
        // In touch mode the items draw at the posX and posY their screen set, as
        // CharacterCreateScreen.show does.
        if (GameEngine.touchMode) {
            if (left != null) {
                left.draw(canvas);
            }
            if (center != null) {
                center.draw(canvas);
            }
            if (right != null) {
                right.draw(canvas);
            }
            return;
        }
        // Labels start 3 pixels below the bar top; anchors 0, 2 and 1 place them at x 3, centred,
        // and right-aligned 3 pixels from the right edge.
        int y = GameEngine.screenHeight - softKeyBarHeight + 3;
        if (left != null) {
            Fonts.boldFont.drawString(canvas, left.label, 3, y, 0);
        }
        if (center != null) {
            Fonts.boldFont.drawString(canvas, center.label, GameEngine.halfWidth, y, 2);
        }
        if (right != null) {
            Fonts.boldFont.drawString(canvas, right.label, GameEngine.screenWidth - 3, y, 1);
        }
    }
}
