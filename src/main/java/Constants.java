/**
 * Base of every screen: the soft buttons, and the sizes the screens share.
 */
public class Constants {

    public static int keyboardState;
    public static int lineHeight = 14;
    public static int menuItemWidth = 72;
    public static int menuItemHeight = 24;
    public static int softKeyHeight = 20;

    public MenuItem leftButton;
    public MenuItem centerButton;
    public MenuItem rightButton;
    public Object pendingAction;

    /** True for a tap released on the item; a null item is never tapped. */
    public static boolean isTapped(MenuItem item) {
        // A null item is never tapped.
        return item != null && item.checkPointerOver();
    }

    /** Makes this the current screen, with no key or pointer event left over from the last one. */
    public void show() {
        // From here on, the frame loop calls update, tick and paint on this screen.
        GameEngine.current = this;
        GameEngine.clearKeys();
        GameEngine.clearPointer();
    }

    /** Left soft key, fire and right soft key, or a tap on a button, activate that button. */
    public void update() {
        // At most one button fires per frame, with the left one first, then the centre, then the
        // right.
        if (leftButton != null && (GameEngine.keys[12] || isTapped(leftButton))) {
            leftButton.activate();
        } else if (centerButton != null && (GameEngine.keys[5] || isTapped(centerButton))) {
            centerButton.activate();
        } else if (rightButton != null && (GameEngine.keys[13] || isTapped(rightButton))) {
            rightButton.activate();
        }
    }

    /**
     * Called every frame right after update; empty by default.
     */
    public void tick() {
    }

    /** Draws the soft buttons, then the open dialog over everything. */
    public void paint(GraphicsCanvas canvas) {
        DrawUtil.drawSoftKeys(canvas, leftButton, centerButton, rightButton);
        if (GameEngine.currentDialog != null) {
            // The dialog is 40 px high, centred vertically, with a 10 px margin on each side.
            DrawUtil.drawPanel(10, GameEngine.halfHeight - 20, GameEngine.screenWidth - 20, 40, canvas);
            Fonts.normalFont.drawString(canvas, GameEngine.currentDialog.toString(), GameEngine.halfWidth, GameEngine.halfHeight - 7, 2);
        }
    }
}
