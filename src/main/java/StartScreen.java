/**
 * The start screen, shown once a language is set: its button logs in.
 */
public final class StartScreen extends Constants {

    public StartScreen() {
        centerButton = new MenuItem(Strings.startLabel, GameEngine.mainHandler, WorldScreen.ACTION_LOGIN, null);
        if (GameEngine.touchMode) {
            centerButton.posX = GameEngine.halfWidth - menuItemWidth / 2;
            centerButton.posY = GameEngine.screenHeight - menuItemHeight - 2;
        }
    }

    public final void update() {
        super.update();
        GameEngine.clearPointer();
        GameEngine.clearKeys();
    }

    public final void paint(GraphicsCanvas canvas) {
        GameEngine.paintBackground(canvas);
        super.paint(canvas);
    }
}
