/**
 * Character selection screen with three slots.
 */
public final class MainMenuScreen extends Constants implements ValueCallback {

    private static MainMenuScreen instance;

    private int itemWidth;
    private int itemHeight;
    private int itemGap;
    private int firstX;
    private int rowY;

    private int selectedIndex;
    public int[] headIds;
    public int[] bodyIds;
    public int[] legIds;
    public int[] weaponIds;
    public int[] scores;
    public String[] names;
    public String[] descriptions;
    public byte[] genders;

    private MenuItem startButton;
    private int actionDelay;

    public static MainMenuScreen getInstance() {
        if (instance == null) {
            instance = new MainMenuScreen();
        }
        return instance;
    }

    /**
     * Allocates the slot arrays and resets the selection for the current input mode.
     */
    public final void initArrays() {
        names = new String[3];
        headIds = new int[3];
        bodyIds = new int[3];
        legIds = new int[3];
        weaponIds = new int[3];
        scores = new int[3];
        descriptions = new String[3];
        genders = new byte[3];
        if (GameEngine.touchMode) {
            selectedIndex = -1;
        } else {
            selectedIndex = 0;
        }
        WorldScreen.reset();
        WorldScreen.clearLists();
        ImageDrawer.clearCache();
    }

    public MainMenuScreen() {
        itemWidth = 48;
        itemHeight = 85;
        if (GameEngine.screenWidth < 160) {
            itemWidth = 32;
        }
        itemGap = 7;
        firstX = (GameEngine.screenWidth - 3 * this.itemWidth >> 1) - 5;
        rowY = GameEngine.halfHeight - (itemHeight >> 1) + 10;
        if (GameEngine.touchMode) {
            if (GameEngine.screenWidth > 200) {
                itemWidth = 74;
                itemGap = 25;
                itemHeight = 110;
                firstX = (GameEngine.screenWidth - 3 * this.itemWidth >> 1) - 20;
                rowY = GameEngine.halfHeight - (itemHeight >> 1);
                if (GameEngine.screenWidth < 320) {
                    itemGap = 6;
                    firstX = (GameEngine.screenWidth - 3 * this.itemWidth >> 1) - 6;
                }
            }
        }
        super.leftButton = null;
        startButton = new MenuItem(Strings.startLabel, this, 1000, null);
        centerButton = new MenuItem("", this, 1000, null);
        super.rightButton = new MenuItem(Strings.backLabel, this, 1001, null);
        super.leftButton = startButton;
        if (GameEngine.touchMode) {
            centerButton = null;
            super.leftButton = null;
        }
        if (GameEngine.touchMode) {
            if (GameEngine.screenWidth >= 320) {
                super.rightButton.posX = GameEngine.screenWidth / 2 + 88;
                super.rightButton.posY = GameEngine.screenHeight - 26;
            }
        }
    }

    private void confirmSelection() {
        if (names[selectedIndex] != null) {
            ActionHandler.getInstance().selectCharacter(names[selectedIndex]);
            GameEngine.showWaitDialog(Strings.waitText);
            GameEngine.waiting = true;
        } else {
            CharacterCreateScreen.getInstance().show();
        }
    }

    public final void update() {
        super.update();
        if (GameEngine.currentDialog != null) {
            return;
        }
        if (GameEngine.keys[6]) {
            // Move selection right
            selectedIndex++;
            if (selectedIndex >= 3) {
                selectedIndex = 0;
            }
        }
        if (GameEngine.keys[4]) {
            // Move selection left
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = 2;
            }
        }
        if (GameEngine.pointerDragged && GameEngine.isPointerIn(firstX, this.rowY, 3 * (
                this.itemWidth + this.itemGap), itemHeight)) {
            int i = (GameEngine.pointerX - firstX) / (
                    this.itemWidth + this.itemGap);
            if (i > 2) {
                i = 2;
            }
            if (i < 0) {
                i = 0;
            }
            selectedIndex = i;
        }

        if (GameEngine.pointerReleased) {
            if (GameEngine.isPointerIn(firstX, this.rowY, 3 * (
                    this.itemWidth + this.itemGap), itemHeight)) {
                actionDelay = 5;
            } else {
                selectedIndex = -1;
            }
        }

        GameEngine.clearPointer();
        GameEngine.clearKeys();
    }

    public final void tick() {
        if (++WorldScreen.scrollX > GameEngine.screenWidth * 3 + 100) {
            WorldScreen.scrollX = 100;
        }
        if (actionDelay > 0) {
            actionDelay--;
            if (actionDelay == 0 && selectedIndex >= 0) {
                confirmSelection();
            }
        }
    }

    public final void show() {
        HudData.clear();
        System.gc();
        super.show();
    }

    public final void paint(GraphicsCanvas canvas) {
        GameEngine.paintBackground(canvas);
        for (int i = 0; i < 3; i++) {
            if (selectedIndex == i) {
                Object o = null;
                DrawUtil.drawSelectedSlot(
                        firstX + i * (
                                this.itemWidth + this.itemGap), this.rowY, this.itemWidth,
                        itemHeight, canvas);
            } else {
                Object o = null;
                DrawUtil.drawSlot(
                        firstX + i * (
                                this.itemWidth + this.itemGap), this.rowY, this.itemWidth,
                        itemHeight, canvas);
            }
            DrawUtil.drawSlotFrame(
                    firstX + i * (
                            this.itemWidth + this.itemGap), this.rowY, this.itemWidth,
                    itemHeight, canvas);
        }
        for (int i = 0; i < 3; i++) {
            if (names[i] != null) {
                ItemSlots head = WorldScreen.frameSets[headIds[i]];
                ItemSlots body = WorldScreen.frameSets[bodyIds[i]];
                ItemSlots leg = WorldScreen.frameSets[legIds[i]];
                ItemSlots weapon = WorldScreen.frameSets[weaponIds[i]];
                if (head.slots != null && head.slots.length >= 8) {
                    for (int j = 0; j < head.slots.length; j++) {
                        if (head.slots[j] == null || !ImageDrawer.isLoaded(
                                head.slots[j].imageId)) {
                            GameCharacter.getLocalPlayer();
                            head = GameCharacter.getDefaultHead(
                                    genders[i]);
                            break;
                        }
                    }
                } else {
                    GameCharacter.getLocalPlayer();
                    head = GameCharacter.getDefaultHead(genders[i]);
                }
                int x = firstX + i * (
                        this.itemWidth + this.itemGap) + this.itemWidth / 2;
                if (!GameEngine.touchMode) {
                    int y = this.rowY + itemHeight / 2 + 16;
                    ImageDrawer.drawFrame(
                            canvas,
                            weapon.slots[GameCharacter.animTable[0][3][0]].imageId,
                            x + GameCharacter.animTable[0][3][1] + weapon.slots[GameCharacter.animTable[0][3][0]].offsetX,
                            y - GameCharacter.animTable[0][3][2] + weapon.slots[GameCharacter.animTable[0][3][0]].offsetY,
                            0, 0
                    );
                    ImageDrawer.drawFrame(
                            canvas, head.slots[GameCharacter.animTable[0][0][0]].imageId,
                            x + GameCharacter.animTable[0][0][1] + head.slots[GameCharacter.animTable[0][0][0]].offsetX,
                            y - GameCharacter.animTable[0][0][2] + head.slots[GameCharacter.animTable[0][0][0]].offsetY,
                            0, 0
                    );
                    ImageDrawer.drawFrame(
                            canvas, body.slots[GameCharacter.animTable[0][1][0]].imageId,
                            x + GameCharacter.animTable[0][1][1] + body.slots[GameCharacter.animTable[0][1][0]].offsetX,
                            y - GameCharacter.animTable[0][1][2] + body.slots[GameCharacter.animTable[0][1][0]].offsetY,
                            0, 0
                    );
                    ImageDrawer.drawFrame(
                            canvas, leg.slots[GameCharacter.animTable[0][2][0]].imageId,
                            x + GameCharacter.animTable[0][2][1] + leg.slots[GameCharacter.animTable[0][2][0]].offsetX,
                            y - GameCharacter.animTable[0][2][2] + leg.slots[GameCharacter.animTable[0][2][0]].offsetY,
                            0, 0
                    );
                    if (selectedIndex == i) {
                        Fonts.boldFont.drawString(
                                canvas, Strings.infoLabels[0] + ": " + names[i],
                                GameEngine.halfWidth, this.rowY - 45, 2
                        );
                        Fonts.normalFont.drawText(
                                canvas, Strings.infoLabels[1] + ": " + scores[i],
                                GameEngine.halfWidth, this.rowY - 28, 2, Fonts.outline
                        );
                        Fonts.normalFont.drawText(
                                canvas, descriptions[i], GameEngine.halfWidth,
                                this.rowY - 16, 2, Fonts.outline
                        );
                    }
                } else {

                    int y = this.rowY + itemHeight / 2 - 5;
                    ImageDrawer.drawFrame(
                            canvas,
                            weapon.slots[GameCharacter.animTable[0][3][0]].imageId,
                            x + GameCharacter.animTable[0][3][1] + weapon.slots[GameCharacter.animTable[0][3][0]].offsetX,
                            y - GameCharacter.animTable[0][3][2] + weapon.slots[GameCharacter.animTable[0][3][0]].offsetY,
                            0, 0
                    );
                    ImageDrawer.drawFrame(
                            canvas, head.slots[GameCharacter.animTable[0][0][0]].imageId,
                            x + GameCharacter.animTable[0][0][1] + head.slots[GameCharacter.animTable[0][0][0]].offsetX,
                            y - GameCharacter.animTable[0][0][2] + head.slots[GameCharacter.animTable[0][0][0]].offsetY,
                            0, 0
                    );
                    ImageDrawer.drawFrame(
                            canvas, body.slots[GameCharacter.animTable[0][1][0]].imageId,
                            x + GameCharacter.animTable[0][1][1] + body.slots[GameCharacter.animTable[0][1][0]].offsetX,
                            y - GameCharacter.animTable[0][1][2] + body.slots[GameCharacter.animTable[0][1][0]].offsetY,
                            0, 0
                    );
                    ImageDrawer.drawFrame(
                            canvas, leg.slots[GameCharacter.animTable[0][2][0]].imageId,
                            x + GameCharacter.animTable[0][2][1] + leg.slots[GameCharacter.animTable[0][2][0]].offsetX,
                            y - GameCharacter.animTable[0][2][2] + leg.slots[GameCharacter.animTable[0][2][0]].offsetY,
                            0, 0
                    );
                    Fonts.boldFont.drawString(
                            canvas, names[i], x, this.rowY + itemHeight / 2 + 5,
                            2
                    );
                    Fonts.normalFont.drawString(
                            canvas, Strings.infoLabels[1] + ": " + scores[i], x,
                            this.rowY + itemHeight / 2 + 22, 2
                    );
                    if (GameEngine.screenWidth > 200) {
                        Fonts.normalFont.drawString(
                                canvas, descriptions[i], x,
                                this.rowY + itemHeight / 2 + 34, 2
                        );
                    }

                }

            }
        }
        super.paint(canvas);
    }

    public final void onValue(int actionId, Object arg) {
        switch (actionId) {
            case 1000: {
                confirmSelection();
                break;
            }
            case 1001: {
                Config.getInstance().open();
                GameEngine.mainHandler.goBack();
                break;
            }
        }
    }
}
