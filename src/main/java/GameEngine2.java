import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game screen and world: lists of players, monsters, npcs and ground items, the camera,
 * the effect and part tables, and the handler of the menu action ids.
 */
public class GameEngine2 extends Constants implements ValueCallback {

    /** Action id of the start screen's button (log in). */
    public static final int ACTION_LOGIN = 8886;
    /** Action ids of the game's menu (left soft key) and of its entries. */
    public static final int ACTION_MENU = 8003;
    public static final int ACTION_CHAT = 8002;
    public static final int ACTION_FRIENDS = 12000;
    public static final int ACTION_BAG = 12010;
    public static final int ACTION_OPTIONS = 12011;

    /** Sizes of the placeholder tables. */
    public static final int FRAME_SET_COUNT = 256;
    public static final int EFFECT_COUNT = 100;

    private static GameEngine2 instance;

    // world lists
    public static Vector players = new Vector();
    public static Vector monsters = new Vector();
    public static Vector npcs = new Vector();
    public static Vector items = new Vector();
    public static Vector clans = new Vector();

    // part and effect tables
    public static ItemSlots[] frameSets;
    public static FrameSeq[] effectFrames;
    public static SpriteSheet[] effectDefs;
    public static ItemBundle[] skillBundles;
    public static BagItem[] purchaseSlots;
    public static FrameSeq tradeSkill;

    // camera and view
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static int viewBottom;
    public static int cameraToX;
    public static int cameraToY;
    public static int cameraLead;
    public static int screenOffsetX;
    public static int screenOffsetY;
    public static int screenShake;
    public static int shakeTimer;
    public static int footerHeight;
    public static int scrollX;
    public static int mapLeft;
    public static int mapRight;
    public static int mapBottom;

    // state
    public static Object cache;
    public static boolean paused;
    public static boolean isBusy;
    public static boolean dirty;
    public static boolean contactsOpen;
    public static int hpPotionCount;
    public static int mpPotionCount;
    public static int holdDuration;
    public static int fxMode;
    public static int fxParam;

    public static Image buttonImage;
    public static Image buttonHighlightImage;

    public Object pendingItem;
    public boolean shopOpen;
    public int uiMode;

    /** The menu row, also the contacts list; made by show() in the current language. */
    public ScrollListScreen menu;
    /** While the TextBox takes a line: ACTION_CHAT (a chat line) or 12006 (a friend's name); else 0. */
    private int typing;
    private final InputScreen nameInput = new InputScreen();

    static {
        // Part sets: every set has 18 cells (the most any animTable column indexes), each with
        // its own image id (ImageDrawer draws a placeholder for it).
        frameSets = new ItemSlots[FRAME_SET_COUNT];
        for (int i = 0; i < FRAME_SET_COUNT; i++) {
            frameSets[i] = new ItemSlots(1);
            for (int j = 0; j < frameSets[i].slots.length; j++) {
                Cell cell = new Cell();
                cell.imageId = 100 + (i * 18 + j) % (ImageDrawer.IMAGE_COUNT - 100);
                frameSets[i].slots[j] = cell;
            }
        }
        // Effects: four frames each.
        effectFrames = new FrameSeq[EFFECT_COUNT];
        for (int i = 0; i < EFFECT_COUNT; i++) {
            effectFrames[i] = new FrameSeq();
            effectFrames[i].frames = new Cell[4];
            for (int j = 0; j < 4; j++) {
                Cell cell = new Cell();
                cell.imageId = 50 + (i * 4 + j) % (ImageDrawer.IMAGE_COUNT - 50);
                effectFrames[i].frames[j] = cell;
            }
        }
        buttonImage = makeButton(0x303050, 0x9090C0);
        buttonHighlightImage = makeButton(0x5050A0, 0xFFFFFF);
    }

    /** A soft-button background of menuItemWidth x menuItemHeight. */
    private static Image makeButton(int fill, int border) {
        Image image = Image.createImage(Constants.menuItemWidth, Constants.menuItemHeight);
        Graphics g = image.getGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, Constants.menuItemWidth, Constants.menuItemHeight);
        g.setColor(border);
        g.drawRect(0, 0, Constants.menuItemWidth - 1, Constants.menuItemHeight - 1);
        return image;
    }

    public static GameEngine2 getInstance() {
        if (instance == null) {
            instance = new GameEngine2();
        }
        return instance;
    }

    /** Clears the camera and world state for a new session. */
    public static void reset() {
        viewX = 0;
        viewY = 0;
        viewWidth = GameEngine.screenWidth;
        viewHeight = GameEngine.screenHeight - footerHeight;
        cameraToX = 0;
        cameraToY = 0;
        screenOffsetX = 0;
        screenOffsetY = 0;
        screenShake = 0;
        shakeTimer = 0;
        paused = false;
        isBusy = false;
        dirty = false;
        contactsOpen = false;
        hpPotionCount = 0;
        mpPotionCount = 0;
        holdDuration = 0;
        fxMode = 0;
        fxParam = 0;
        tradeSkill = null;
        if (instance != null) {
            instance.pendingItem = null;
            instance.pendingAction = null;
            instance.shopOpen = false;
            instance.uiMode = 0;
        }
    }

    /** Empties the world lists. */
    public static void clearLists() {
        players.removeAllElements();
        monsters.removeAllElements();
        npcs.removeAllElements();
        items.removeAllElements();
        clans.removeAllElements();
    }

    public static void setAnimated(boolean on) {
    }

    /** The player of the list with this character id, or null. */
    public static GameCharacter findPlayer(int charId) {
        for (int i = 0; i < players.size(); i++) {
            GameCharacter c = (GameCharacter) players.elementAt(i);
            if (c.charId == charId) {
                return c;
            }
        }
        return null;
    }

    // fight (later job)
    public static void attackPlayer(int charId) {
    }

    public static boolean isPvpZone() {
        return false;
    }

    public static byte getTargetKind() {
        return 0;
    }

    public static void resetTargets() {
    }

    public static void showFloat(String text, int x, int y, int color, int dy, int time) {
    }

    public static void spawnEffect(int id, int x, int y) {
    }

    public static void useHealPotion() {
    }

    public static void useManaPotion() {
    }

    public void useSkill(ItemPart skill, boolean buff) {
    }

    // inventory (later job)
    public void refreshInventory() {
    }

    public void refreshBox() {
    }

    public void refreshTrade() {
    }

    // inventory issue
    public void openBag() {
    }

    // inventory issue
    public void openOptions() {
    }

    /** A line of the chat titled with a friend's name goes to that friend, any other to the map. */
    public void sendChat(String text, String title) {
        if (text.trim().length() == 0) {
            return;
        }
        ContactEntry friend = ContactList.getInstance().findItem(title);
        if (friend != null && friend.type == 2) {
            ActionHandler.getInstance().sendChatTo(title, text);
        } else {
            ActionHandler.getInstance().sendChat(text);
        }
    }

    /** The chat panel closed: the key or tap that closed it does nothing more. */
    public void closeChat() {
        GameEngine.resetInput();
    }

    /** In the game the left soft key opens the menu. */
    public void show() {
        menu = new ScrollListScreen();
        leftButton = new MenuItem(Strings.menuLabel, this, ACTION_MENU, null);
        if (GameEngine.touchMode) {
            leftButton.posX = 2;
            leftButton.posY = GameEngine.screenHeight - menuItemHeight - 2;
        }
        super.show();
    }

    public void update() {
        if (!updateMenus()) {
            super.update();
        }
    }

    public void tick() {
        if (menu.active) {
            menu.tick();
        }
        MessageBanner2.update();
    }

    public void paint(GraphicsCanvas canvas) {
        GameEngine.paintBackground(canvas);
        super.paint(canvas);
        paintMenus(canvas);
    }

    /** The open menu, a line in the TextBox or the chat panel take the keys: true while one does. */
    private boolean updateMenus() {
        ChatPanel panel = ChatPanel.getInstance();
        if (menu.active) {
            menu.update();
        } else if (typing != 0) {
            typed(typing == 12006 ? nameInput : panel.input);
        } else if (panel.visible) {
            if (GameEngine.keys[12] || isTapped(panel.sendButton)) {
                panel.sendButton.activate();
            } else if (GameEngine.keys[13] || isTapped(panel.closeButton)) {
                panel.closeButton.activate();
            } else if (GameEngine.keys[5] || GameEngine.pointerReleased
                    && GameEngine.isPointerIn(panel.input.x, panel.input.y, panel.input.width, panel.input.height)) {
                panel.input.showKeyboard();
            }
            GameEngine.resetInput();
        } else {
            return false;
        }
        return true;
    }

    /** Once the TextBox is closed: the chat line shows in the panel, a friend's name goes to the server. */
    private void typed(InputScreen input) {
        if (input.active) {
            if (typing == ACTION_CHAT) {
                ChatPanel.getInstance().open(0, this, Strings.allLabel);
            } else if (input.getText().trim().length() > 0) {
                ActionHandler.getInstance().addFriend(input.getText().trim());
            }
            typing = 0;
        }
    }

    /** The ticker, the chat panel with its buttons and the open menu, over the game. */
    private void paintMenus(GraphicsCanvas canvas) {
        MessageBanner2.render(canvas);
        canvas.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        ChatPanel panel = ChatPanel.getInstance();
        if (panel.visible) {
            panel.draw(canvas);
            DrawUtil.drawSoftKeyBar(canvas);
            DrawUtil.drawSoftKeys(canvas, panel.sendButton, null, panel.closeButton);
        }
        if (menu.active) {
            menu.draw(canvas);
        }
    }

    /** The menu row: chat, friends, bag, options. */
    private void openMenu() {
        Vector entries = new Vector();
        entries.addElement(new MenuItem(Strings.chatLabel, this, ACTION_CHAT, null));
        entries.addElement(new MenuItem(Strings.friendsLabel, this, ACTION_FRIENDS, null));
        entries.addElement(new MenuItem(Strings.bagLabel, this, ACTION_BAG, null));
        entries.addElement(new MenuItem(Strings.optionsLabel, this, ACTION_OPTIONS, null));
        menu.open(entries);
        GameEngine.resetInput();
    }

    /** The contacts list: groups and friends (12001), then add a friend (12006) and the peep list (12008). */
    private void openContacts() {
        Vector entries = new Vector();
        Vector contacts = ContactList.getInstance().items;
        for (int i = 0; i < contacts.size(); i++) {
            entries.addElement(new MenuItem(((ContactEntry) contacts.elementAt(i)).name, null, 12001, new Integer(i)));
        }
        entries.addElement(new MenuItem(Strings.addContactLabel, null, 12006, null));
        entries.addElement(new MenuItem(Strings.peepListLabel, null, 12008, null));
        menu.open(entries);
        contactsOpen = true;
    }

    /** 12001: a chat with that friend; a group opens nothing. */
    private void openFriendChat(int index) {
        ContactEntry contact = (ContactEntry) ContactList.getInstance().items.elementAt(index);
        if (contact.type == 2) {
            ChatPanel.getInstance().input.setChatIndex(index + 1);
            ChatPanel.getInstance().openWithTitle(contact.name);
        }
    }

    /** 12008: the names of the friends online now, to look at. */
    private void openPeepList() {
        Vector entries = new Vector();
        Vector names = ContactList.getInstance().names;
        for (int i = 0; i < names.size(); i++) {
            entries.addElement(new MenuItem((String) names.elementAt(i), 0));
        }
        menu.open(entries);
    }

    /** Back from the character selection: the start screen. */
    public void goBack() {
        ActionHandler.getInstance().close();
        GameEngine.startScreen.show();
    }

    public void onValue(int actionId, Object arg) {
        switch (actionId) {
            case 8885:
                // back on the language picker: nothing is behind it on a first run
                GameMidlet.instance.exitGame();
                break;
            case ACTION_LOGIN: {
                String host = GameMidlet.instance.getAppProperty("Server-Host");
                GameEngine.showWaitDialog(Strings.waitText);
                ActionHandler.getInstance().start(host != null ? host : GameMidlet.host1, GameMidlet.port);
                break;
            }
            case 88827:
            case 88828:
                // SMS sent / not sent (NetworkTask)
                GameEngine.currentDialog = null;
                break;
            case ACTION_MENU:
                openMenu();
                break;
            case ACTION_CHAT:
                typing = ACTION_CHAT;
                ChatPanel.getInstance().input.setChatIndex(0);
                ChatPanel.getInstance().input.showKeyboard();
                break;
            case ACTION_FRIENDS:
                openContacts();
                break;
            case ACTION_BAG:
                openBag();
                break;
            case ACTION_OPTIONS:
                openOptions();
                break;
            case 12001:
                openFriendChat(((Integer) arg).intValue());
                break;
            case 12006:
                typing = 12006;
                nameInput.mode = Strings.addContactLabel;
                nameInput.setText("");
                nameInput.showKeyboard();
                break;
            case 12008:
                openPeepList();
                break;
        }
    }
}
