/**
 * Character creation, opened from an empty slot of the character selection.
 */
public final class CharacterCreateScreen extends Constants implements ValueCallback {

    private static CharacterCreateScreen instance;

    public static CharacterCreateScreen getInstance() {
        if (instance == null) {
            instance = new CharacterCreateScreen();
        }
        return instance;
    }

    // name entry and create request (later job); for now back to the selection
    public final void show() {
        rightButton = new MenuItem(Strings.backLabel, this, 1001, null);
        if (GameEngine.touchMode) {
            rightButton.posX = GameEngine.screenWidth - menuItemWidth - 2;
            rightButton.posY = GameEngine.screenHeight - menuItemHeight - 2;
        }
        super.show();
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

    public final void onValue(int actionId, Object arg) {
        switch (actionId) {
            case 1001:
                MainMenuScreen.getInstance().show();
                break;
        }
    }
}
