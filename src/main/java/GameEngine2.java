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

    /** Action ids of the bag and options rows. */
    public static final int ACTION_USE_ITEM = 7001;
    public static final int ACTION_SORT = 7002;
    public static final int ACTION_TOGGLE_OPTION = 7003;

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
    public static BagItem[] purchaseSlots = new BagItem[1];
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

    /** The bag or options row (ScrollListScreen), its entries, and whether it shows the bag. */
    private ScrollListScreen itemList;
    private Vector listEntries;
    private boolean bagShown;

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
        GameCharacter.getLocalPlayer().useItemOfType(16);
    }

    public static void useManaPotion() {
        GameCharacter.getLocalPlayer().useItemOfType(17);
    }

    public void useSkill(ItemPart skill, boolean buff) {
    }

    // inventory
    /** The set skills follow the equipment; an open bag row shows the bag again. */
    public void refreshInventory() {
        GameCharacter me = GameCharacter.getLocalPlayer();
        if (me.equipItems != null) {
            me.refreshSkills();
        }
        if (itemList != null && itemList.active && bagShown) {
            openBag();
        }
    }

    /** The box has no row of its own; the bag's changes show. */
    public void refreshBox() {
        refreshInventory();
    }

    /** A purchase: the bag's changes show. */
    public void refreshTrade() {
        refreshInventory();
    }

    /** The bag as a row: one entry per item (activating it uses the item), then sort. */
    public void openBag() {
        BagItem[] bag = GameCharacter.getLocalPlayer().itemBag;
        Vector entries = new Vector();
        for (int i = 0; bag != null && i < bag.length; i++) {
            if (bag[i] != null) {
                String label = bag[i].count > 1 ? bag[i].def.label + " x" + bag[i].count : bag[i].def.label;
                entries.addElement(new MenuItem(label, this, ACTION_USE_ITEM, bag[i]));
            }
        }
        entries.addElement(new MenuItem(Strings.sortLabel, this, ACTION_SORT, null));
        openList(entries, true);
    }

    /** The game options as a row, one entry per option of Config showing on or off; activating one turns it over. */
    public void openOptions() {
        Vector entries = new Vector();
        for (int i = 0; i < Config.OPTION_KEYS.length; i++) {
            MenuItem entry = new MenuItem("", this, ACTION_TOGGLE_OPTION, new Integer(i));
            setOptionLabel(entry, i);
            entries.addElement(entry);
        }
        openList(entries, false);
    }

    private void openList(Vector entries, boolean bag) {
        if (itemList == null) {
            itemList = new ScrollListScreen();
        }
        itemList.open(entries);
        listEntries = entries;
        bagShown = bag;
    }

    /** Uses the item if the bag still holds it (else sends nothing); the bag row stays open. */
    private void useBagItem(Object item) {
        BagItem[] bag = GameCharacter.getLocalPlayer().itemBag;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == item) {
                ActionHandler.getInstance().sendUseSlot(i);
            }
        }
        openBag();
    }

    /** Sorts the bag and the box, tells the server, which sorts its own the same way. */
    private void sortBag() {
        GameCharacter.getLocalPlayer().sortBagItems();
        GameCharacter.getLocalPlayer().sortBoxItems();
        ActionHandler.getInstance().sendSort();
        openBag();
    }

    /** Config turns the option over and stores it; its entry shows the new state and the row stays open. */
    private void toggleOption(int option) {
        Config.getInstance().toggle(option);
        setOptionLabel((MenuItem) listEntries.elementAt(option), option);
        itemList.active = true;
    }

    /** "Name: on" or "Name: off", in lines of the row's cells (52 pixels of text, as ScrollListScreen.open fits them). */
    private static void setOptionLabel(MenuItem entry, int option) {
        entry.label = Strings.optionNames[option] + ": " + (Config.getInstance().isOn(option) ? Strings.onLabel : Strings.offLabel);
        entry.lines = Fonts.listFont.splitLines(entry.label, 52);
    }

    /** The bag or options row takes the keys and pointer while it is open; false when none is. */
    private boolean updateList() {
        if (itemList == null || !itemList.active) {
            return false;
        }
        itemList.update();
        itemList.tick();
        return true;
    }

    private void paintList(GraphicsCanvas canvas) {
        if (itemList != null && itemList.active) {
            itemList.draw(canvas);
        }
    }

    public void update() {
        if (!updateList()) {
            super.update();
        }
    }

    // chat (later job)
    public void sendChat(String text, String title) {
        ActionHandler.getInstance().sendChat(text);
    }

    public void closeChat() {
    }

    public void paint(GraphicsCanvas canvas) {
        GameEngine.paintBackground(canvas);
        super.paint(canvas);
        paintList(canvas);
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
            case ACTION_USE_ITEM:
                useBagItem(arg);
                break;
            case ACTION_SORT:
                sortBag();
                break;
            case ACTION_TOGGLE_OPTION:
                toggleOption(((Integer) arg).intValue());
                break;
            case 88827:
            case 88828:
                // SMS sent / not sent (NetworkTask)
                GameEngine.currentDialog = null;
                break;
        }
    }
}
