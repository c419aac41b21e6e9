/**
 * Character creation, opened from an empty slot of the character selection: the name is typed in
 * the native text box, the direction keys pick the gender, and the server's new list shows the
 * selection again.
 */
public final class CharacterCreateScreen extends Constants implements ValueCallback {

    /**
     * Created on the first getInstance call and kept, so the gender choice survives between
     * visits: show resets the name text but not gender.
     */
    private static CharacterCreateScreen instance;

    private final InputScreen input = new InputScreen();
    /**
     * 0 or 1, used as an index into Strings.genderNames; starts at 0.
     */
    private int gender;

    public static CharacterCreateScreen getInstance() {
        if (instance == null) {
            instance = new CharacterCreateScreen();
        }
        return instance;
    }

    public final void show() {
        input.setText("");
        input.setMaxLength(15);
        input.mode = Strings.nameLabel;
        input.width = 120;
        input.height = 20;
        // The box is centred: with width 120, x is halfWidth - 60, and it sits 30 pixels above the
        // screen centre.
        input.x = GameEngine.halfWidth - input.width / 2;
        input.y = GameEngine.halfHeight - 30;
        // The action ids come back to onValue: 1002 opens the keyboard, 1000 creates the character
        // and 1001 returns to the selection.
        leftButton = new MenuItem(Strings.nameLabel, this, 1002, null);
        centerButton = new MenuItem(Strings.okLabel, this, 1000, null);
        rightButton = new MenuItem(Strings.backLabel, this, 1001, null);
        // Only touch mode needs button positions: left at the left edge, centre in the middle and
        // right flush with the right edge, all 2 pixels above the bottom.
        if (GameEngine.touchMode) {
            leftButton.posX = 2;
            centerButton.posX = GameEngine.halfWidth - menuItemWidth / 2;
            rightButton.posX = GameEngine.screenWidth - menuItemWidth - 2;
            leftButton.posY = centerButton.posY = rightButton.posY = GameEngine.screenHeight - menuItemHeight - 2;
        }
        // Called last, after the buttons exist, because it makes this the current screen and
        // clears leftover input.
        super.show();
    }

    public final void update() {
        super.update();
        // Left and right both turn 0 into 1 and 1 into 0, so either key toggles the gender.
        if (GameEngine.keys[4] || GameEngine.keys[6]) {
            gender = 1 - gender;
        }
        if (GameEngine.pointerReleased && GameEngine.isPointerIn(input.x, input.y, input.width, input.height)) {
            input.showKeyboard();
        }
        // Input is cleared every frame, so each press or tap is handled only once.
        GameEngine.clearPointer();
        GameEngine.clearKeys();
    }

    public final void paint(GraphicsCanvas canvas) {
        GameEngine.paintBackground(canvas);
        DrawUtil.drawPanel(input.x - 10, input.y - 24, input.width + 20, 80, canvas);
        Fonts.boldFont.drawString(canvas, Strings.nameLabel, GameEngine.halfWidth, input.y - 19, 2);
        input.draw(canvas);
        Fonts.normalFont.drawString(canvas, "< " + Strings.genderNames[gender] + " >", GameEngine.halfWidth, input.y + 30, 2);
        super.paint(canvas);
    }

    public final void onValue(int actionId, Object arg) {
        switch (actionId) {
            case 1000: {
                String name = input.getText().trim();
                String[] names = MainMenuScreen.getInstance().names;
                // Takes the first empty one of the first two slots: with names[0] set and names[1]
                // null the slot is 1, and with both set the loop stops at 2.
                int slot = 0;
                while (slot < 2 && names[slot] != null) {
                    slot++;
                }
                ActionHandler.getInstance().createCharacter(slot, name, gender);
                // The dialog text stays in GameEngine.currentDialog until other code replaces it.
                GameEngine.showWaitDialog(Strings.waitText);
                break;
            }
            case 1001:
                MainMenuScreen.getInstance().show();
                break;
            case 1002:
                input.showKeyboard();
                break;
        }
    }
}
