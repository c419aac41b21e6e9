/**
 * Language picker screen.
 */
public final class LanguageScreen extends Constants implements ValueCallback {
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    private int selectedIndex;

    /** The selection starts at -1: nothing is selected yet. */
    public LanguageScreen() {
        selectedIndex = -1;
    }

    public final void show() {
        WorldScreen.viewBottom = GameEngine.screenHeight;
        if (GameEngine.screenMode == 2) {
            GameEngine.setBackground(0);
        } else {
            GameEngine.setBackground(HudData.backgroundId);
        }
        super.show();
        if (WorldScreen.cache != null) {
            WorldScreen.cache = null;
        }
        HudData.backgroundId = (byte) (System.currentTimeMillis() % 9L);
        if (HudData.backgroundId == 5 || HudData.backgroundId == 6) {
            HudData.backgroundId = 4;
        }
        WorldScreen.setAnimated(true);
        WorldScreen.scrollX = 100;
        this.panelWidth = 170;
        this.panelHeight = 175;
        if (GameEngine.screenWidth == 128 || GameEngine.screenHeight <= 208) {
            this.panelWidth = 126;
            this.panelHeight = 160;
        }
        this.panelX = GameEngine.screenWidth / 2 - this.panelWidth / 2;
        this.panelY = GameEngine.screenHeight / 2 - this.panelHeight / 2;
        if (GameEngine.screenHeight <= 250) {
            this.panelY -= 10;
        }
        this.centerButton = new MenuItem(
                GameEngine.touchMode ? "" : Strings.selectLabel, this, 1000, null
        );
        this.rightButton = new MenuItem(Strings.backLabel, GameEngine.mainHandler, 8885, null);
        this.selectedIndex = -1;
        if (!GameEngine.touchMode) {
            this.selectedIndex = 0;
        }
        if (GameEngine.touchMode) {
            if (GameEngine.screenWidth >= 320) {
                this.centerButton.posX = GameEngine.screenWidth / 2 - 35;
                this.rightButton.posX = GameEngine.screenWidth / 2 + 88;
                this.centerButton.posY = (this.rightButton.posY = GameEngine.screenHeight - 26);
            }
        }
    }

    public final void paint(GraphicsCanvas canvas) {
        canvas.setColor(0);
        canvas.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        GameEngine.paintBackground(canvas);
        DrawUtil.drawPanel(
                this.panelX, this.panelY, this.panelWidth,
                this.panelHeight, canvas
        );
        canvas.setColor(DrawUtil.darkColor);
        canvas.fillRoundRect(
                GameEngine.halfWidth - Fonts.boldFont.stringWidth(Strings.languageTitle) / 2 - 12,
                this.panelY + 7,
                Fonts.boldFont.stringWidth(Strings.languageTitle) + 22, 24, 6, 6
        );
        canvas.setColor(DrawUtil.lightColor);
        canvas.drawRoundRect(
                GameEngine.halfWidth - Fonts.boldFont.stringWidth(Strings.languageTitle) / 2 - 12,
                this.panelY + 7,
                Fonts.boldFont.stringWidth(Strings.languageTitle) + 22, 24, 6, 6
        );
        Fonts.boldFont.drawString(
                canvas, Strings.languageTitle, GameEngine.halfWidth,
                this.panelY + 12, 2
        );
        String[] texts = Strings.languageNames;
        int menuTop = this.panelY + 50;
        for (int idx = 0; idx < texts.length; idx++) {
            canvas.setColor(DrawUtil.darkColor);
            canvas.fillRect(
                    this.panelX + 10, menuTop + idx * 35,
                    this.panelWidth - 20, 28
            );
            canvas.setColor(5720393);
            canvas.drawRect(
                    this.panelX + 10, menuTop + idx * 35,
                    this.panelWidth - 20, 28
            );
            if (idx == this.selectedIndex) {
                canvas.setColor(DrawUtil.lightColor);
                canvas.fillRect(
                        this.panelX + 10, menuTop + idx * 35,
                        this.panelWidth - 20, 28
                );
                canvas.setColor(11053224);
                canvas.drawRect(
                        this.panelX + 10, menuTop + idx * 35,
                        this.panelWidth - 20, 28
                );
            }
            Fonts.normalFont.drawString(
                    canvas, texts[idx],
                    this.panelX + this.panelWidth / 2,
                    menuTop + idx * 35 + 8, 2
            );
        }
        super.paint(canvas);
        DrawUtil.drawSoftKeys(canvas, leftButton, this.centerButton, this.rightButton);
    }

    public final void tick() {
        if (++WorldScreen.scrollX > GameEngine.screenWidth * 3 + 100) {
            WorldScreen.scrollX = 100;
        }
        super.tick();
    }

    public final void update() {
        if (GameEngine.keys[2] || GameEngine.keys[4] || GameEngine.keys[6] || GameEngine.keys[8]) {
            this.selectedIndex = (this.selectedIndex == 0 ? 1 : 0);
        }
        if (GameEngine.pointerReleased && GameEngine.isPointerIn(
                this.panelX + 10, this.panelY + 45, this.panelWidth - 10,
                70
        )) {
            if (GameEngine.pointerPressed) {
                this.selectedIndex = (GameEngine.pointerY - (this.panelY + 45)) / 35;
            }
            this.onValue(1000, null);
        }
        super.update();
        GameEngine.clearKeys();
    }

    public final void onValue(int action, Object obj) {
        switch (action) {
            case 1000: {
                GameEngine.currentDialog = null;
                Strings.languageIndex = ((this.selectedIndex == 0) ? (byte) 0 : 1);
                Settings.saveInt("indLanguage", Strings.languageIndex);
                Strings.load();
                Settings.flush();
                GameEngine.reloadUi();
                GameEngine.startScreen.show();
                break;
            }
        }
    }
}
