import java.util.Vector;

import ixtatec.microedition.midlet.MiDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game screen and world: lists of players, monsters, npcs and ground items, the camera,
 * the effect and part tables, and the handler of the menu action ids.
 */
public class WorldScreen extends Constants implements ValueCallback {

    /** Action id of the start screen's button (log in). */
    public static final int ACTION_LOGIN = 8886;
    /** Action ids of the game's menu (left soft key) and of its entries. */
    public static final int ACTION_MENU = 8003;
    public static final int ACTION_CHAT = 8002;
    public static final int ACTION_FRIENDS = 12000;
    public static final int ACTION_BAG = 12010;
    public static final int ACTION_OPTIONS = 12011;

    /** Action ids of the bag and options rows. */
    public static final int ACTION_USE_ITEM = 7001;
    public static final int ACTION_SORT = 7002;
    public static final int ACTION_TOGGLE_OPTION = 7003;

    /** Sizes of the placeholder tables. */
    public static final int FRAME_SET_COUNT = 256;
    /** Effects.play takes ids up to 123. */
    public static final int EFFECT_COUNT = 128;
    public static final int ARROW_SPRITE_COUNT = 16;
    public static final int SKILL_BUNDLE_COUNT = 64;
    public static final int MONSTER_TYPE_COUNT = 256;
    /** Effect ids of the dust under the feet, a water splash, a water mark and a hit spark. */
    public static final int DUST = 1;
    public static final int SPLASH = 2;
    public static final int WATER_MARK = 3;
    public static final int SPARK = 4;

    private static WorldScreen instance;

    // world lists
    public static Vector players = new Vector();
    public static Vector monsters = new Vector();
    public static Vector npcs = new Vector();
    public static Vector items = new Vector();
    public static Vector clans = new Vector();

    // part and effect tables
    public static ItemSlots[] frameSets;
    public static FrameSeq[] effectFrames;
    public static SpriteSheet[] arrowSprites;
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
    /** The npc kind that shows the quest mark without a task (from the map data). */
    public static byte questKind;
    private static byte targetKind;
    /** The chat command ak: HeartbeatSender hits the focused monster, switchDelay after it became the focus. */
    public static boolean autoAttack;
    private static Monster autoTarget;
    private static long autoTargetTime;
    /** The running NDTpro of the chat command nhatxa, or null. */
    private static NDTpro picker;

    public static Image buttonImage;
    public static Image buttonHighlightImage;

    public Object pendingItem;
    public boolean shopOpen;
    public int uiMode;

    /** The entries of the bag or options row (in the menu's ScrollListScreen), and whether it shows the bag. */
    private Vector listEntries;
    private boolean bagShown;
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
        // Arrow sprites: three images each (CompassArrow draws images 0 to 2).
        arrowSprites = new SpriteSheet[ARROW_SPRITE_COUNT];
        for (int i = 0; i < ARROW_SPRITE_COUNT; i++) {
            arrowSprites[i] = new SpriteSheet();
            arrowSprites[i].images = new int[]{1300 + i * 3, 1301 + i * 3, 1302 + i * 3};
        }
        // Skill bundles: nine frames of the attack rows of GameCharacter.animTable, standing
        // (13 to 20, then 0) and in the air (22 to 29, then 12), with an effect layer on the
        // first frame; odd bundles send an arrow (arrowSprites[0]) on their third frame.
        skillBundles = new ItemBundle[SKILL_BUNDLE_COUNT];
        for (int i = 0; i < SKILL_BUNDLE_COUNT; i++) {
            skillBundles[i] = new ItemBundle();
            skillBundles[i].effectId = i % EFFECT_COUNT + 1;
            skillBundles[i].primary = new ActionFrame[9];
            skillBundles[i].secondary = new ActionFrame[9];
            for (int j = 0; j < 9; j++) {
                skillBundles[i].primary[j] = actionFrame(j < 8 ? 13 + j : 0, i, j);
                skillBundles[i].secondary[j] = actionFrame(j < 8 ? 22 + j : 12, i, j);
            }
        }
        Monster.monsterTypes = new TileState[MONSTER_TYPE_COUNT];
        for (int i = 0; i < MONSTER_TYPE_COUNT; i++) {
            Monster.monsterTypes[i] = new TileState();
        }
        buttonImage = makeButton(0x303050, 0x9090C0);
        buttonHighlightImage = makeButton(0x5050A0, 0xFFFFFF);
    }

    private static ActionFrame actionFrame(int anim, int bundle, int index) {
        ActionFrame frame = new ActionFrame();
        frame.anim = anim;
        if (index == 0) {
            frame.effectA = bundle % EFFECT_COUNT + 1;
            frame.offX1 = 12;
            frame.offY1 = -16;
        }
        if (index == 2 && bundle % 2 == 1) {
            frame.spriteId = 1;
            frame.spriteDx = 10;
            frame.spriteDy = -20;
        }
        return frame;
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

    public static WorldScreen getInstance() {
        if (instance == null) {
            instance = new WorldScreen();
        }
        return instance;
    }

    /** Clears the camera and world state for a new session. */
    public static void reset() {
        viewX = 0;
        viewY = 0;
        footerHeight = Constants.softKeyHeight;
        viewWidth = GameEngine.screenWidth;
        viewHeight = GameEngine.screenHeight - footerHeight;
        cameraToX = 0;
        cameraToY = 0;
        cameraLead = 20;
        screenOffsetX = GameEngine.halfWidth;
        screenOffsetY = viewHeight * 2 / 3;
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
        Sprite.all.removeAllElements();
        Effects.active.removeAllElements();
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

    /** Casts the current skill (auto revive: kind 4) on the player with this id. */
    public static void attackPlayer(int charId) {
        GameCharacter me = GameCharacter.getLocalPlayer();
        me.targetMonster = null;
        me.targetPlayer = findPlayer(charId);
        getInstance().useSkill(me.currentSkill, false);
    }

    /** Maps of type 3 and map 111 follow the fight rules of the players' factions. */
    public static boolean isPvpZone() {
        return HudData.mapType == 3 || HudData.mapId == 111;
    }

    /** The npc kind the quest mark points at, as resetTargets last set it. */
    public static byte getTargetKind() {
        return targetKind;
    }

    /** Without a task the quest giver's kind is marked; a task keeps the kind it points at. */
    public static void resetTargets() {
        if (GameCharacter.getLocalPlayer().task == null) {
            targetKind = questKind;
        }
    }

    /** A damage number (or, with an empty text, the icon of the style) rising from x, y. */
    public static void showFloat(String text, int x, int y, int color, int dy, int style) {
        Effects.showText(text, x, y, color, dy, style);
    }

    /** The spark of a hit at x, y, mirrored by facing. */
    public static void spawnEffect(int x, int y, int facing) {
        Effects.play(SPARK, x, y, 1, (byte) facing);
    }

    /** Type 16: health potion. */
    public static void useHealPotion() {
        GameCharacter.getLocalPlayer().useItemOfType(16);
    }

    /** Type 17: mana potion. */
    public static void useManaPotion() {
        GameCharacter.getLocalPlayer().useItemOfType(17);
    }

    /**
     * The local player casts the skill: its bundle (skillBundles by skill id) standing, or the
     * second sequence in the air. The hit is sent by GameCharacter at two thirds of the cast.
     */
    public void useSkill(ItemPart skill, boolean buff) {
        GameCharacter me = GameCharacter.getLocalPlayer();
        if (skill == null || me.skillInUse != null || me.hp <= 0 || me.state == 5 || me.state == 14) {
            return;
        }
        me.currentSkill = skill;
        me.useSkill(skillBundles[skill.def.id % SKILL_BUNDLE_COUNT], me.state == 1 || me.state == 2 ? 0 : 1);
    }

    /** The view centred on the local player at once, inside the map. */
    public static void refreshView() {
        GameCharacter me = GameCharacter.getLocalPlayer();
        viewX = clampView(me.posX - screenOffsetX + cameraLead * me.facing, HudData.mapWidth - viewWidth);
        viewY = clampView(me.posY - screenOffsetY, HudData.mapHeight - viewHeight);
    }

    private static int clampView(int v, int max) {
        return v > max ? (max > 0 ? max : 0) : v < 0 ? 0 : v;
    }

    /**
     * Keys of the world: 4/6 walk, 2 jumps, 8 drops from a platform, 5 picks up the focused item or
     * casts the current skill, 0 moves the focus to the next target on screen.
     */
    private void handleKeys(GameCharacter me) {
        boolean[] keys = GameEngine.keys;
        boolean onGround = me.state == 1 || me.state == 2;
        if (keys[4] || keys[6]) {
            me.facing = keys[4] ? -1 : 1;
            if (onGround) {
                me.state = 2;
            }
            if (onGround || me.state == 3 || me.state == 4) {
                me.velocityX = me.getSpeed() * me.facing;
            }
        }
        if (keys[2] && onGround) {
            me.state = 3;
            me.velocityY = -10;
            me.frameCounter = 0;
        }
        // down: half a tile into the platform, so that the fall lands on the ground below it
        for (int y = me.posY + HudData.tileSize; keys[8] && onGround && y < HudData.mapHeight; y += HudData.tileSize) {
            if (HudData.hasFlag(me.posX, y, 2)) {
                me.posY += HudData.tileSize / 2;
                me.state = 4;
                me.velocityY = 0;
                break;
            }
        }
        if (keys[5]) {
            if (me.targetItem != null) {
                ActionHandler.getInstance().sendPickup(me.targetItem.id);
            } else {
                useSkill(me.currentSkill, false);
            }
        }
        if (keys[0]) {
            me.cycleTargets();
        }
    }

    /**
     * One frame of the world: keys (an open row takes them), characters, monsters, npcs,
     * missiles, camera.
     */
    public void update() {
        boolean listOpen = updateMenus();
        if (!listOpen) {
            super.update();
        }
        if (GameEngine.waiting) {
            return;
        }
        GameCharacter me = GameCharacter.getLocalPlayer();
        if (!listOpen && GameEngine.current == this && GameEngine.currentDialog == null) {
            handleKeys(me);
        }
        GameEngine.clearKeys();
        me.update();
        if (GameEngine.waiting) {
            return;
        }
        for (int i = 0; i < players.size(); i++) {
            ((GameCharacter) players.elementAt(i)).update();
        }
        for (int i = 0; i < npcs.size(); i++) {
            ((MonsterSprite) npcs.elementAt(i)).update();
        }
        for (int i = 0; i < monsters.size(); i++) {
            ((Monster) monsters.elementAt(i)).update();
        }
        for (int i = Sprite.all.size() - 1; i >= 0; i--) {
            if (i < Sprite.all.size()) {
                ((Sprite) Sprite.all.elementAt(i)).update();
            }
        }
        if (autoAttack && me.targetMonster != null) {
            if (me.targetMonster != autoTarget) {
                autoTarget = me.targetMonster;
                autoTargetTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - autoTargetTime >= ViewDistance.switchDelay) {
                HeartbeatSender.getInstance().sendIfDue();
            }
        }
        viewX += (clampView(cameraToX, HudData.mapWidth - viewWidth) - viewX) / 3;
        viewY += (clampView(cameraToY, HudData.mapHeight - viewHeight) - viewY) / 3;
    }

    // inventory
    /** The set skills follow the equipment; an open bag row shows the bag again. */
    public void refreshInventory() {
        GameCharacter me = GameCharacter.getLocalPlayer();
        if (me.equipItems != null) {
            me.refreshSkills();
        }
        if (menu != null && menu.active && bagShown) {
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
        menu.open(entries);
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
        menu.active = true;
    }

    /** "Name: on" or "Name: off", in lines of the row's cells (52 pixels of text, as ScrollListScreen.open fits them). */
    private static void setOptionLabel(MenuItem entry, int option) {
        entry.label = Strings.optionNames[option] + ": " + (Config.getInstance().isOn(option) ? Strings.onLabel : Strings.offLabel);
        entry.lines = Fonts.listFont.splitLines(entry.label, 52);
    }

    /**
     * The add-on's chat commands, as HelpForm lists them; false for any other line, and for a
     * command with a bad number, which are chat.
     */
    private boolean runCommand(String command) {
        GameCharacter me = GameCharacter.getLocalPlayer();
        char first = command.length() > 0 ? command.charAt(0) : ' ';
        int n;
        if (command.equals("ck")) {
            me.posX = ViewDistance.gateX;
            me.posY = ViewDistance.gateY;
            ActionHandler.getInstance().sendPosition();
        } else if (command.equals("bang")) {
            new NDTpro().dongBang();
        } else if (command.equals("ak")) {
            autoAttack = !autoAttack;
        } else if (command.equals("kill")) {
            HeartbeatSender.enabled = !HeartbeatSender.enabled;
            if (HeartbeatSender.enabled) {
                new Thread(new PingLoop()).start();
                new KeepAliveThread().start();
            }
        } else if (command.equals("nhatxa")) {
            NDTpro.dungLai = picker != null;
            if (picker == null) {
                (picker = new NDTpro()).start();
            } else {
                picker = null;
            }
        } else if (command.equals("st")) {
            Display.getDisplay(MiDlet.instance).setCurrent(new SettingsForm());
        } else if (command.equals("ndt")) {
            Display.getDisplay(MiDlet.instance).setCurrent(new HelpForm());
        } else if (command.length() == 1 && "udlr".indexOf(first) >= 0) {
            shift(me, first, HudData.tileSize);
        } else if (first == 'x' && command.length() > 2 && "udlr".indexOf(command.charAt(1)) >= 0 && (n = number(command.substring(2))) >= 0) {
            shift(me, command.charAt(1), n);
        } else if (first == 's' && (n = number(command.substring(1))) >= 0) {
            me.speed = n;
        } else if (first == 'k' && (n = number(command.substring(1))) >= 0) {
            ActionHandler.getInstance().changeZone(n);
            GameEngine.openMap();
        } else {
            return false;
        }
        return true;
    }

    /** The digits as a number, or -1 when there are none or anything else. */
    private static int number(String digits) {
        try {
            return digits.length() > 0 && digits.charAt(0) != '-' && digits.charAt(0) != '+' ? Integer.parseInt(digits) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Moves the local player up, down, left or right by that many pixels and sends the position. */
    private static void shift(GameCharacter me, char direction, int pixels) {
        me.posX += direction == 'l' ? -pixels : direction == 'r' ? pixels : 0;
        me.posY += direction == 'u' ? -pixels : direction == 'd' ? pixels : 0;
        ActionHandler.getInstance().sendPosition();
    }

    /**
     * A line of the chat titled with a friend's name goes to that friend, any other to the map;
     * an add-on chat command runs here instead.
     */
    public void sendChat(String text, String title) {
        if (runCommand(text.trim())) {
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

    public void tick() {
        if (menu.active) {
            menu.tick();
        }
        MessageTicker.update();
    }

    public void paint(GraphicsCanvas canvas) {
        GameEngine.paintBackground(canvas);
        if (!GameEngine.waiting) {
            // a shake moves the world 3 px to either side for 8 frames
            int shake = 0;
            if (screenShake > 0) {
                shake = shakeTimer % 2 == 0 ? 3 : -3;
                if (++shakeTimer > 8) {
                    screenShake = 0;
                }
            }
            canvas.translate(shake - viewX, -viewY);
            paintMap(canvas);
            for (int i = 0; i < items.size(); i++) {
                MapItem item = (MapItem) items.elementAt(i);
                ImageDrawer.drawFrame(canvas, 600 + item.def.type, item.x, item.y, 0, Anchors.sprite);
            }
            for (int i = 0; i < npcs.size(); i++) {
                ((MonsterSprite) npcs.elementAt(i)).paint(canvas);
            }
            for (int i = 0; i < monsters.size(); i++) {
                ((Monster) monsters.elementAt(i)).draw(canvas);
            }
            for (int i = 0; i < players.size(); i++) {
                ((GameCharacter) players.elementAt(i)).paint(canvas);
            }
            GameCharacter me = GameCharacter.getLocalPlayer();
            me.paint(canvas);
            for (int i = 0; i < players.size(); i++) {
                ((GameCharacter) players.elementAt(i)).paintName(canvas);
            }
            for (int i = 0; i < Sprite.all.size(); i++) {
                ((Sprite) Sprite.all.elementAt(i)).draw(canvas);
            }
            Effects.paint(canvas);
            PathRenderer.paint(canvas);
            canvas.translate(viewX - shake, viewY);
            paintStatus(canvas, me);
        }
        super.paint(canvas);
        paintMenus(canvas);
    }

    /** Tile flags as plain blocks: ground 2, walls 4 and 8, water 64, ceiling 8192; zones framed. */
    private static void paintMap(GraphicsCanvas canvas) {
        int size = HudData.tileSize;
        int columns = HudData.mapWidth / size;
        for (int i = 0; i < HudData.tileFlags.length; i++) {
            int flags = HudData.tileFlags[i];
            int x = i % columns * size;
            int y = i / columns * size;
            if (flags == 0 || x + size < viewX || x > viewX + viewWidth || y + size < viewY || y > viewY + viewHeight) {
                continue;
            }
            if ((flags & 64) != 0) {
                canvas.setColor(0x3070D0);
                canvas.fillRect(x, y, size, size);
            }
            if ((flags & (4 | 8 | 8192)) != 0) {
                canvas.setColor((flags & 8192) != 0 ? 0x404040 : 0x808080);
                canvas.fillRect(x, y, size, size);
            }
            if ((flags & 2) != 0) {
                canvas.setColor(0x8B5A2B);
                canvas.fillRect(x, y, size, size);
                canvas.setColor(0x3CB043);
                canvas.fillRect(x, y, size, 4);
            }
        }
        canvas.setColor(0xFFFF00);
        for (int i = 0; i < HudData.zones.size(); i++) {
            Zone zone = (Zone) HudData.zones.elementAt(i);
            canvas.drawRect(zone.minX, zone.minY, zone.maxX - zone.minX, zone.maxY - zone.minY);
        }
    }

    /** HP and MP bars and the gold on the person. */
    private static void paintStatus(GraphicsCanvas canvas, GameCharacter me) {
        canvas.setColor(0);
        canvas.fillRect(2, 2, 62, 12);
        canvas.setColor(0xE02020);
        canvas.fillRect(3, 3, me.maxHpCap > 0 ? 60 * Math.max(me.hp, 0) / Math.max(me.maxHpCap, me.hp) : 0, 4);
        canvas.setColor(0x2040E0);
        canvas.fillRect(3, 9, me.maxMp > 0 ? 60 * Math.max(me.mp, 0) / Math.max(me.maxMp, me.mp) : 0, 4);
        Fonts.smallFont.drawText(canvas, String.valueOf(me.goldOnPerson), 68, 1, 0, Fonts.labelFont);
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
        MessageTicker.render(canvas);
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
        bagShown = false;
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
