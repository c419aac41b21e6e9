/*
 * The client side of a binary request/response protocol over one socket. start() spawns a thread
 * that connects, sends the login request, then loops reading a command byte, an int length and
 * that many payload bytes, and hands each message to handle() while holding the GameScreen.screen
 * lock. handle() writes the decoded data straight into static game state: the local player, the
 * world lists, the map data, the menu and the contacts. Requests are built in one reused buffer by
 * begin() and written as one message by send(). Each path into begin() runs under this object's
 * lock. An I/O error while sending or reading closes the connection, and a reader thread stops
 * once its stream is no longer the current one.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

/**
 * Every request to the server. Each message, both ways: byte command, int length, payload
 * (big-endian). A reader thread hands each received message to handle().
 */
public final class ActionHandler implements Runnable {

    // Command numbers (one table: client, reader and server)
    public static final byte CMD_LOGIN = 1;
    public static final byte CMD_SELECT_CHARACTER = 2;
    public static final byte CMD_CREATE_CHARACTER = 3;
    public static final byte CMD_STOP = 10;
    public static final byte CMD_STOP_MOVE = 11;
    public static final byte CMD_CHANGE_MAP = 12;
    public static final byte CMD_UPDATE = 13;
    public static final byte CMD_POSITION = 14;
    public static final byte CMD_ZONE = 15;
    public static final byte CMD_PICKUP = 20;
    public static final byte CMD_USE_SLOT = 21;
    public static final byte CMD_SWITCH_SKILL = 22;
    public static final byte CMD_TARGETS = 23;
    public static final byte CMD_ACTION = 24;
    public static final byte CMD_CHAT = 30;
    public static final byte CMD_CHAT_TO = 31;
    public static final byte CMD_ADD_FRIEND = 32;
    public static final byte CMD_LOAD_MONSTER = 40;
    public static final byte CMD_SORT = 41;
    // server to client
    public static final byte MSG_CHARACTERS = 50;
    /**
     * Numbers from 50 up are only read by handle(); a number it has no case for falls to the
     * default branch, and its payload, already read in full, is dropped.
     */
    public static final byte MSG_ENTER_WORLD = 52;
    public static final byte MSG_NOTICE = 53;
    public static final byte MSG_MAP = 54;
    public static final byte MSG_PLAYER_ENTER = 55;
    public static final byte MSG_PLAYER_LEAVE = 56;
    public static final byte MSG_PLAYER_MOVE = 57;
    public static final byte MSG_MONSTER_TYPE = 58;
    public static final byte MSG_MONSTER_HP = 59;
    public static final byte MSG_MONSTER_SPAWN = 60;
    public static final byte MSG_MONSTER_ATTACK = 61;
    public static final byte MSG_ITEM_ADD = 62;
    public static final byte MSG_ITEM_REMOVE = 63;
    public static final byte MSG_DIE = 65;
    public static final byte MSG_RESPAWN = 66;
    public static final byte MSG_ITEM_DEFS = 70;
    public static final byte MSG_BAG = 71;
    public static final byte MSG_BOX = 72;
    public static final byte MSG_EQUIPMENT = 73;
    public static final byte MSG_USED_SLOT = 74;
    public static final byte MSG_ITEM_MOUNT_TO_BAG = 75;
    public static final byte MSG_ITEM_BODY_TO_BAG = 76;
    public static final byte MSG_ITEM_BAG_TO_BOX = 77;
    public static final byte MSG_ITEM_BOX_TO_BAG = 78;
    public static final byte MSG_ITEM_PURCHASED = 79;
    public static final byte MSG_CHAT = 80;
    public static final byte MSG_FRIENDS = 81;
    public static final byte MSG_FRIEND_STATE = 82;

    /**
     * Created lazily by getInstance(); the reader thread and every request go through this one
     * object, so they share the connection fields below.
     */
    private static ActionHandler instance;

    /**
     * Shared payload buffer: begin() resets it, so a request must be built and sent inside one
     * locked call, or another request's bytes would mix into it.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream payload = new DataOutputStream(bytes);
    /**
     * Set by start() before the reader thread starts, and read only by run() to build the socket
     * address.
     */
    private String host;
    private int port;
    /**
     * The connection and its two streams are set together in run() under the lock and cleared
     * together by close(); a null out therefore means send() writes nothing.
     */
    private StreamConnection connection;
    private DataInputStream in;
    private DataOutputStream out;

    /**
     * No synchronization here; the first call creates the instance and later calls return that
     * same object.
     */
    public static ActionHandler getInstance() {
        if (instance == null) {
            instance = new ActionHandler();
        }
        return instance;
    }

    /** Connects to host:port on its own thread, logs in, then reads what the server sends. */
    public void start(String host, int port) {
        // Closing first nulls in, so a reader thread of an earlier connection finds its stream no
        // longer current and leaves its loop without showing a notice.
        close();
        this.host = host;
        this.port = port;
        new Thread(this).start();
    }

    /**
     * Closes in, out, then the connection. An IOException from any close is swallowed, and all
     * three fields are still nulled afterwards; the nulled in is what the reader loop checks.
     */
    public synchronized void close() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
        in = null;
        out = null;
        connection = null;
    }

    /** Reader: each message (cmd, len, payload) goes to handle(). A failed connection shows a notice. */
    public void run() {
        // This thread's own copy of its input stream; comparing it with the field tells whether
        // this connection is still the current one.
        DataInputStream input;
        try {
            // Opening can block, so it runs outside the lock. Any exception here, including a
            // failure to open either stream, closes everything and ends the wait with the
            // connect-failed notice.
            StreamConnection opened = (StreamConnection) Connector.open("socket://" + host + ":" + port);
            synchronized (this) {
                connection = opened;
                in = input = connection.openDataInputStream();
                out = connection.openDataOutputStream();
            }
        } catch (Exception e) {
            close();
            endWait(Strings.connectFailed);
            return;
        }
        // The login is sent before any message is read, using the credentials held in GameMidlet's
        // static fields; if it fails, login() closes the connection and the loop below never
        // starts.
        login(GameMidlet.token, GameMidlet.agentName, GameMidlet.providerId);
        try {
            // The check runs only between messages; a readByte that is blocked ends only when
            // close() shuts the stream, which surfaces as an IOException.
            while (input == in) {
                byte cmd = input.readByte();
                // The whole payload is read before handle() runs, so a handler that reads fewer
                // fields than were sent cannot shift the start of the next message.
                byte[] payload = new byte[input.readInt()];
                input.readFully(payload);
                // Each message is applied as one step relative to any other code that locks the
                // same screen object.
                synchronized (GameScreen.screen) {
                    handle(cmd, new StreamHolder(payload));
                }
            }
        } catch (IOException e) {
            // If close() or a newer start() already replaced in, the error was caused by this
            // client and is ignored; only an unexpected loss closes the connection and shows the
            // notice.
            if (input == in) {
                close();
                endWait(Strings.connectFailed);
            }
        }
    }

    /** The wait is over and nothing changes but a notice. */
    private static void endWait(String text) {
        // The dialog and the waiting flag are cleared before the banner is shown, so the notice is
        // not left behind a wait state.
        GameEngine.currentDialog = null;
        GameEngine.waiting = false;
        MessageBanner.showMessage(text);
    }

    /** Applies one message from the server. */
    public void handle(byte cmd, StreamHolder msg) throws IOException {
        // Fields are read in the order they were sent, so the order of reads in each case is the
        // message layout. The holder itself is passed to readParam and the onItem... methods at
        // their point in that order.
        DataInputStream d = msg.getInput();
        switch (cmd) {
            case MSG_CHARACTERS: {
                MainMenuScreen menu = MainMenuScreen.getInstance();
                menu.initArrays();
                // Always three slots, each behind a present flag; an absent slot keeps whatever
                // initArrays() put in it.
                for (int i = 0; i < 3; i++) {
                    if (d.readBoolean()) {
                        menu.names[i] = d.readUTF();
                        menu.headIds[i] = d.readShort();
                        menu.bodyIds[i] = d.readShort();
                        menu.legIds[i] = d.readShort();
                        menu.weaponIds[i] = d.readShort();
                        menu.scores[i] = d.readInt();
                        menu.descriptions[i] = d.readUTF();
                        menu.genders[i] = d.readByte();
                    }
                }
                // The wait ends before the menu is shown, the same as in endWait() but with no
                // notice.
                GameEngine.currentDialog = null;
                GameEngine.waiting = false;
                menu.show();
                break;
            }
            case MSG_ENTER_WORLD: {
                GameCharacter me = GameCharacter.getLocalPlayer();
                // Identity, looks, the map id and position, vitals, then the readParam fields,
                // level and faction; the skill list and the map block follow.
                me.charId = d.readInt();
                me.displayName = d.readUTF();
                me.gender = d.readByte();
                me.charClass = new CharClass();
                me.charClass.id = d.readByte();
                me.headPart = d.readShort();
                me.bodyPart = d.readShort();
                me.legPart = d.readShort();
                me.weaponPart = d.readShort();
                HudData.mapId = d.readShort();
                me.posX = d.readShort();
                me.posY = d.readShort();
                me.hp = d.readInt();
                me.maxHp = d.readInt();
                me.mp = d.readInt();
                me.maxMp = d.readInt();
                me.goldOnPerson = d.readInt();
                me.readParam(msg);
                me.level = d.readByte();
                me.faction = d.readByte();
                // The list is emptied first, so entering the world again replaces the skills
                // rather than appending to them.
                me.skillList.removeAllElements();
                int skills = d.readByte();
                for (int i = 0; i < skills; i++) {
                    me.skillList.addElement(readSkill(d));
                }
                // An index at or past the skill count gives no current skill: with 2 skills, an
                // index of 2 gives null, and lastSkill matches it.
                int current = d.readByte();
                me.currentSkill = current < skills ? (ItemPart) me.skillList.elementAt(current) : null;
                me.lastSkill = me.currentSkill;
                // Reads the rest of this message; the position just read becomes the player's home
                // there.
                enterMap(d, me);
                WorldScreen.getInstance().show();
                break;
            }
            case MSG_MAP: {
                GameCharacter me = GameCharacter.getLocalPlayer();
                HudData.mapId = d.readShort();
                me.posX = d.readShort();
                me.posY = d.readShort();
                enterMap(d, me);
                break;
            }
            case MSG_PLAYER_ENTER: {
                GameCharacter other = readPlayer(d);
                // Any entry with the same id is removed before the add, so a repeated enter
                // replaces the old entry; when none exists the search finds nothing and only the
                // add happens.
                WorldScreen.players.removeElement(WorldScreen.findPlayer(other.charId));
                WorldScreen.players.addElement(other);
                break;
            }
            case MSG_PLAYER_LEAVE: {
                GameCharacter other = WorldScreen.findPlayer(d.readInt());
                WorldScreen.players.removeElement(other);
                // Clears the local target so it no longer refers to a player that has left the
                // list.
                if (other != null && other == GameCharacter.getLocalPlayer().targetPlayer) {
                    GameCharacter.getLocalPlayer().targetPlayer = null;
                }
                break;
            }
            case MSG_PLAYER_MOVE: {
                GameCharacter other = WorldScreen.findPlayer(d.readInt());
                // Both coordinates are read before the null check, so an unknown player still
                // consumes its fields.
                int x = d.readShort();
                int y = d.readShort();
                if (other != null) {
                    other.moveTo(x, y);
                    // moveTo() is given the target, and serverX/serverY record the position the
                    // server reported.
                    other.serverX = x;
                    other.serverY = y;
                }
                break;
            }
            case MSG_MONSTER_TYPE: {
                // The type id indexes monsterTypes directly. Its images are placeholders: as many
                // blank images as the frame byte says, each width by height and filled with one
                // ARGB colour.
                TileState type = Monster.monsterTypes[d.readShort()];
                type.moveType = d.readByte();
                type.speed = d.readByte();
                type.range = d.readShort();
                type.skillId = d.readShort();
                type.baseHealth = d.readInt();
                Image[] images = new Image[d.readByte()];
                int width = d.readByte();
                int height = d.readByte();
                for (int i = 0; i < images.length; i++) {
                    images[i] = ImageDrawer.blank(width, height, 0xC0A04040);
                }
                type.images = images;
                break;
            }
            case MSG_MONSTER_HP:
                // The count byte is followed by pairs of byte seed and int health. A health of
                // zero or less also calls hit(). Entries for unknown seeds are still read.
                for (int i = d.readByte(); i > 0; i--) {
                    Monster monster = findMonster(d.readByte());
                    int health = d.readInt();
                    if (monster != null) {
                        monster.health = health;
                        if (health <= 0) {
                            monster.hit();
                        }
                    }
                }
                break;
            case MSG_MONSTER_SPAWN: {
                Monster monster = readMonster(d);
                // Replaces any monster with the same seed, as players are replaced on enter.
                WorldScreen.monsters.removeElement(findMonster(monster.seed));
                WorldScreen.monsters.addElement(monster);
                break;
            }
            case MSG_MONSTER_ATTACK: {
                Monster monster = findMonster(d.readByte());
                GameCharacter target = findCharacter(d.readInt());
                int hpLoss = d.readInt();
                int mpLoss = d.readInt();
                // Both the monster and the target must be found; the losses are stored on the
                // monster before setTarget() is called.
                if (monster != null && target != null) {
                    monster.hpLoss = hpLoss;
                    monster.mpLoss = mpLoss;
                    monster.setTarget(target);
                }
                break;
            }
            case MSG_ITEM_ADD:
                // Unlike players and monsters, a ground item is appended with no check for an
                // existing id.
                WorldScreen.items.addElement(readItem(d));
                break;
            case MSG_ITEM_REMOVE: {
                int id = d.readInt();
                GameCharacter me = GameCharacter.getLocalPlayer();
                // Walks backwards so removeElementAt() does not skip the next element; every item
                // with that id is removed, and the local target is cleared if it was one of them.
                for (int i = WorldScreen.items.size() - 1; i >= 0; i--) {
                    MapItem item = (MapItem) WorldScreen.items.elementAt(i);
                    if (item.id == id) {
                        WorldScreen.items.removeElementAt(i);
                        if (me.targetItem == item) {
                            me.targetItem = null;
                        }
                    }
                }
                break;
            }
            case MSG_DIE: {
                GameCharacter c = findCharacter(d.readInt());
                // The position is read even when the character is unknown, and it is handed to
                // setPendingDeath rather than applied at once.
                short x = d.readShort();
                short y = d.readShort();
                if (c != null) {
                    c.setPendingDeath(x, y);
                }
                break;
            }
            case MSG_RESPAWN: {
                GameCharacter c = findCharacter(d.readInt());
                int x = d.readShort();
                int y = d.readShort();
                if (c != null) {
                    // Each chained assignment sets the drawn, server and home coordinates to the
                    // same respawn point.
                    c.posX = c.serverX = c.homeX = x;
                    c.posY = c.serverY = c.homeY = y;
                    c.respawn();
                    // Only the local player's respawn refreshes the view.
                    if (c.isLocalPlayer) {
                        GameEngine.refreshView();
                    }
                }
                break;
            }
            case MSG_NOTICE:
                endWait(d.readUTF());
                break;
            case MSG_ITEM_DEFS:
                // short count, then per item: short id, byte level, byte category, UTF label,
                // UTF description, byte rarity, short power, short cost, boolean stackable,
                // byte type, short part
                for (int n = d.readShort(); n > 0; n--) {
                    // Arguments are evaluated left to right, so the constructor receives the
                    // fields in wire order: id, level, category, label, description, rarity,
                    // power, cost, stackable.
                    ItemDef def = new ItemDef(d.readShort(), d.readByte(), d.readByte(), d.readUTF(), d.readUTF(),
                            d.readByte(), d.readShort(), d.readShort(), d.readBoolean());
                    def.type = d.readByte();
                    def.part = d.readShort();
                    // Each definition is registered as it is read; readItem and readItems look
                    // definitions up here by id.
                    ItemRegistry.register(def);
                }
                break;
            case MSG_BAG: {
                // items, int gold on person
                GameCharacter me = GameCharacter.getLocalPlayer();
                me.itemBag = readItems(d);
                me.goldOnPerson = d.readInt();
                // Each count sums the stack counts of bag items whose definition type is 16 or 17
                // respectively.
                WorldScreen.hpPotionCount = countOfType(me.itemBag, 16);
                WorldScreen.mpPotionCount = countOfType(me.itemBag, 17);
                WorldScreen.getInstance().refreshInventory();
                break;
            }
            case MSG_BOX:
                GameCharacter.getLocalPlayer().boxItems = readItems(d);
                WorldScreen.getInstance().refreshBox();
                break;
            case MSG_EQUIPMENT: {
                // the readParam fields, short extraHp, short extraMp, equipment items, mount items
                GameCharacter me = GameCharacter.getLocalPlayer();
                me.readParam(msg);
                me.extraHp = d.readShort();
                me.extraMp = d.readShort();
                me.equipItems = readItems(d);
                me.mountItems = readItems(d);
                WorldScreen.getInstance().refreshInventory();
                break;
            }
            case MSG_USED_SLOT: {
                // byte bag slot, boolean worn (then equipBagItem moves it), int hp, int mp
                GameCharacter me = GameCharacter.getLocalPlayer();
                // Read unsigned, so bag slots can range from 0 to 255.
                int slot = d.readUnsignedByte();
                if (d.readBoolean()) {
                    // The item is equipped before hp and mp are read, so the values sent
                    // afterwards overwrite whatever equipping changed.
                    me.equipBagItem(slot);
                }
                me.hp = d.readInt();
                me.mp = d.readInt();
                WorldScreen.getInstance().refreshInventory();
                break;
            }
            case MSG_ITEM_MOUNT_TO_BAG:
                GameCharacter.getLocalPlayer().onItemMountToBag(msg);
                break;
            case MSG_ITEM_BODY_TO_BAG:
                GameCharacter.getLocalPlayer().onItemBodyToBag(msg);
                break;
            case MSG_ITEM_BAG_TO_BOX:
                GameCharacter.getLocalPlayer().onItemBagToBox(msg);
                break;
            case MSG_ITEM_BOX_TO_BAG:
                GameCharacter.getLocalPlayer().onItemBoxToBag(msg);
                break;
            case MSG_ITEM_PURCHASED:
                // paid from the gold on person
                GameCharacter.onItemPurchased(msg, true);
                break;
            case MSG_CHAT: {
                // int charId, UTF name, UTF text: the speaker's bubble and the ticker
                int charId = d.readInt();
                String name = d.readUTF();
                String text = d.readUTF();
                // The speaker is the local player or a player on the map; when neither is found,
                // the line still goes to the ticker with no bubble.
                GameCharacter speaker = charId == GameCharacter.getLocalPlayer().charId
                        ? GameCharacter.getLocalPlayer() : WorldScreen.findPlayer(charId);
                if (speaker != null) {
                    speaker.chatBubble = text;
                }
                MessageTicker.enqueue(name + ": " + text, 40, Fonts.normalFont);
                break;
            }
            case MSG_FRIENDS: {
                // byte count, per friend: UTF name, boolean online
                ContactList.resetInstance();
                ContactList list = ContactList.getInstance();
                for (int n = d.readByte(); n > 0; n--) {
                    String name = d.readUTF();
                    list.setItemText(name, null, null);
                    if (d.readBoolean()) {
                        list.addName(name);
                    }
                }
                break;
            }
            case MSG_FRIEND_STATE: {
                // UTF name, boolean online
                String name = d.readUTF();
                // The online flag decides whether the name is added to the list or removed from
                // it.
                if (d.readBoolean()) {
                    ContactList.getInstance().addName(name);
                } else {
                    ContactList.getInstance().removeName(name);
                }
                break;
            }
            // Unknown commands are ignored; their payload was already consumed by run().
            default:
                break;
        }
    }

    /**
     * The map block of MSG_ENTER_WORLD and MSG_MAP: byte type, short width, short height (pixels),
     * short flags per tile row by row, byte zone count and per zone short minX, minY, maxX, maxY,
     * byte background, short groundOffset, byte quest npc kind; then the players (byte count,
     * readPlayer), the npcs (byte count; per npc byte kind, UTF name, short head, legs and body
     * part sets, short x, short y), the monsters (byte count, readMonster) and the ground items
     * (short count, readItem). The local player, at the position read before, stands or falls
     * from there.
     */
    private static void enterMap(DataInputStream d, GameCharacter me) throws IOException {
        // The world lists are cleared first, so after this call they hold only what this map block
        // sends.
        WorldScreen.clearLists();
        HudData.mapType = d.readByte();
        HudData.mapWidth = d.readShort();
        HudData.mapHeight = d.readShort();
        // One flag per tile: (width / tileSize) × (height / tileSize). With a width of 480, a
        // height of 320 and a tileSize of 16, that is 30 × 20 = 600 shorts. Integer division drops
        // any partial tile, and the server must send exactly that many values.
        HudData.tileFlags = new int[(HudData.mapWidth / HudData.tileSize) * (HudData.mapHeight / HudData.tileSize)];
        for (int i = 0; i < HudData.tileFlags.length; i++) {
            HudData.tileFlags[i] = d.readUnsignedShort();
        }
        HudData.zones.removeAllElements();
        // The zone count is a signed byte, so a value the loop sees as negative reads no zones.
        for (int i = d.readByte(); i > 0; i--) {
            Zone zone = new Zone();
            zone.minX = d.readShort();
            zone.minY = d.readShort();
            zone.maxX = d.readShort();
            zone.maxY = d.readShort();
            HudData.zones.addElement(zone);
        }
        HudData.backgroundId = d.readByte();
        GameEngine.setBackground(HudData.backgroundId);
        HudData.groundOffset = d.readShort();
        WorldScreen.questKind = d.readByte();
        WorldScreen.mapLeft = 0;
        // Map bounds are set in tiles, not pixels, from the same division as the flag array.
        WorldScreen.mapRight = HudData.mapWidth / HudData.tileSize;
        WorldScreen.mapBottom = HudData.mapHeight / HudData.tileSize;
        for (int i = d.readByte(); i > 0; i--) {
            WorldScreen.players.addElement(readPlayer(d));
        }
        // The npc table is rebuilt with one entry per npc; each MonsterSprite gets its index i to
        // find its entry. The wire order of parts here is head, legs, body, unlike readPlayer's
        // order.
        MonsterSprite.infoTable = new ServerInfo[d.readByte()];
        for (int i = 0; i < MonsterSprite.infoTable.length; i++) {
            ServerInfo info = new ServerInfo();
            info.kind = d.readByte();
            info.name = d.readUTF();
            info.headPart = d.readShort();
            info.legPart = d.readShort();
            info.bodyPart = d.readShort();
            MonsterSprite.infoTable[i] = info;
            // Arguments are evaluated left to right, so the first readShort is x and the second is
            // y.
            WorldScreen.npcs.addElement(new MonsterSprite(1, d.readShort(), d.readShort(), i));
        }
        for (int i = d.readByte(); i > 0; i--) {
            WorldScreen.monsters.addElement(readMonster(d));
        }
        for (int i = d.readShort(); i > 0; i--) {
            WorldScreen.items.addElement(readItem(d));
        }
        // The home is the position read before the map block; the player is stopped and all
        // targets are dropped.
        me.homeX = me.posX;
        me.homeY = me.posY;
        me.velocityX = 0;
        me.velocityY = 0;
        me.state = 4;
        me.targetMonster = null;
        me.targetPlayer = null;
        me.targetItem = null;
        me.releaseTarget();
        // The pending map change, the view and the wait all end only after the whole block has
        // been read.
        GameCharacter.mapChangePending = false;
        GameEngine.refreshView();
        GameEngine.currentDialog = null;
        GameEngine.waiting = false;
    }

    /** short id, byte kind, UTF label, int cooldown (ms), short mp cost, byte max targets, short rangeX, short rangeY, byte repeat count. */
    private static ItemPart readSkill(DataInputStream d) throws IOException {
        // Each skill gets its own new ItemDefinition, filled from the message and not taken from
        // ItemRegistry.
        ItemPart skill = new ItemPart();
        skill.def = new ItemDefinition();
        skill.def.id = d.readShort();
        skill.def.kind = d.readByte();
        skill.def.label = d.readUTF();
        skill.cooldown = d.readInt();
        skill.mpCost = d.readShort();
        skill.maxTargets = d.readByte();
        skill.rangeX = d.readShort();
        skill.rangeY = d.readShort();
        skill.repeatCount = d.readByte();
        return skill;
    }

    /** int charId, UTF name, byte gender, byte class, short head, body, leg, weapon, short x, short y, int hp, int maxHp. */
    private static GameCharacter readPlayer(DataInputStream d) throws IOException {
        GameCharacter c = new GameCharacter();
        c.charId = d.readInt();
        c.displayName = d.readUTF();
        c.gender = d.readByte();
        c.charClass = new CharClass();
        c.charClass.id = d.readByte();
        c.headPart = d.readShort();
        c.bodyPart = d.readShort();
        c.legPart = d.readShort();
        c.weaponPart = d.readShort();
        c.posX = c.serverX = d.readShort();
        c.posY = c.serverY = d.readShort();
        c.hp = d.readInt();
        // maxHpCap starts equal to maxHp.
        c.maxHp = c.maxHpCap = d.readInt();
        return c;
    }

    /** byte seed (the monster's id on its map), short type, int health, int max health, short x, short y, byte state, byte rank, byte tier. */
    private static Monster readMonster(DataInputStream d) throws IOException {
        byte seed = d.readByte();
        int typeId = d.readShort();
        int health = d.readInt();
        int maxHealth = d.readInt();
        short x = d.readShort();
        short y = d.readShort();
        byte state = d.readByte();
        byte rank = d.readByte();
        // The inline d.readByte() runs after the rank has been read, because Java evaluates
        // arguments left to right, so it reads the final tier field; the other flags and the zero
        // byte are fixed.
        return new Monster(seed, false, false, false, false, false, typeId, d.readByte(), health, (byte) 0, maxHealth, x, y, state, rank, false);
    }

    /** int id, short item id (of MSG_ITEM_DEFS), short x, short y. */
    private static MapItem readItem(DataInputStream d) throws IOException {
        MapItem item = new MapItem();
        item.id = d.readInt();
        // The definition comes from ItemRegistry, so MSG_ITEM_DEFS needs to have registered this
        // id beforehand.
        item.def = ItemRegistry.find(d.readShort());
        item.x = d.readShort();
        item.y = d.readShort();
        return item;
    }

    /**
     * Linear search that returns the first monster with that seed, or null when there is none.
     */
    private static Monster findMonster(byte seed) {
        for (int i = 0; i < WorldScreen.monsters.size(); i++) {
            Monster monster = (Monster) WorldScreen.monsters.elementAt(i);
            if (monster.seed == seed) {
                return monster;
            }
        }
        return null;
    }

    /** The local player or the player of the map with this id, or null. */
    private static GameCharacter findCharacter(int charId) {
        GameCharacter me = GameCharacter.getLocalPlayer();
        return me.charId == charId ? me : WorldScreen.findPlayer(charId);
    }

    /** byte size, byte count, then per item: byte slot, short def id, boolean equipped, boolean locked, int count. */
    private static BagItem[] readItems(DataInputStream d) throws IOException {
        // The first byte is the array size and the second is how many slots are filled; each item
        // is stored at its own slot index and the rest stay null. With a size of 20 and items at
        // slots 3 and 7, the result is 20 entries with 2 of them filled.
        BagItem[] items = new BagItem[d.readUnsignedByte()];
        for (int n = d.readUnsignedByte(); n > 0; n--) {
            BagItem item = new BagItem();
            item.slot = d.readUnsignedByte();
            item.def = ItemRegistry.find(d.readShort());
            item.isEquipped = d.readBoolean();
            item.isLocked = d.readBoolean();
            item.count = d.readInt();
            items[item.slot] = item;
        }
        return items;
    }

    /** The summed count of the items of that type. */
    private static int countOfType(BagItem[] items, int type) {
        int count = 0;
        for (int i = 0; i < items.length; i++) {
            // Null slots are skipped, and counts are summed across stacks: stacks of 5 and 3 give
            // 8.
            if (items[i] != null && items[i].def.type == type) {
                count += items[i].count;
            }
        }
        return count;
    }

    /** Starts the payload of a request; send() writes it out. */
    private DataOutputStream begin() {
        // Resetting drops the previous request's bytes; the returned stream is the shared one that
        // writes into that buffer.
        bytes.reset();
        return payload;
    }

    /** Writes the payload begun with begin() as one message; nothing is sent when not connected. */
    private void send(byte command) throws IOException {
        // The length is the buffer size at this moment. For selectCharacter("Ann") the payload is
        // 2 + 3 = 5 bytes, so the message is 1 + 4 + 5 = 10 bytes. Each message is flushed on its
        // own.
        if (out != null) {
            out.writeByte(command);
            out.writeInt(bytes.size());
            bytes.writeTo(out);
            out.flush();
        }
    }

    /** Local player's position: short x, short y. */
    private static void writePosition(DataOutputStream d) throws IOException {
        GameCharacter me = GameCharacter.getLocalPlayer();
        d.writeShort(me.posX);
        d.writeShort(me.posY);
    }

    /** byte count, then per monster: byte id (seed), short x, short y. */
    private static void writeMonsters(DataOutputStream d, Vector monsters) throws IOException {
        // The count is written as one byte, followed by seed, x and y for each monster.
        d.writeByte(monsters.size());
        for (int i = 0; i < monsters.size(); i++) {
            Monster m = (Monster) monsters.elementAt(i);
            d.writeByte(m.seed);
            d.writeShort(m.posX);
            d.writeShort(m.posY);
        }
    }

    /** byte count, then per player: int charId. */
    private static void writePlayers(DataOutputStream d, Vector players) throws IOException {
        d.writeByte(players.size());
        for (int i = 0; i < players.size(); i++) {
            d.writeInt(((GameCharacter) players.elementAt(i)).charId);
        }
    }

    /**
     * Returns -1 when there is no current skill or it has no definition; written as a short, that
     * is the id sent.
     */
    private static int currentSkillId() {
        GameCharacter me = GameCharacter.getLocalPlayer();
        if (me.currentSkill != null && me.currentSkill.def != null) {
            return me.currentSkill.def.id;
        }
        return -1;
    }

    // Requests

    /** UTF token, UTF agent, byte provider. */
    public synchronized void login(String token, String agent, byte provider) {
        // On an IOException, close() nulls in, so the reader sees a stream that is no longer
        // current and stops without a notice; every request below handles errors the same way.
        try {
            DataOutputStream d = begin();
            d.writeUTF(token);
            d.writeUTF(agent);
            d.writeByte(provider);
            send(CMD_LOGIN);
        } catch (IOException e) {
            close();
        }
    }

    /** UTF name. */
    public synchronized void selectCharacter(String name) {
        try {
            DataOutputStream d = begin();
            d.writeUTF(name);
            send(CMD_SELECT_CHARACTER);
        } catch (IOException e) {
            close();
        }
    }

    /** byte slot, UTF name, byte gender. */
    public synchronized void createCharacter(int slot, String name, int gender) {
        try {
            DataOutputStream d = begin();
            d.writeByte(slot);
            d.writeUTF(name);
            d.writeByte(gender);
            send(CMD_CREATE_CHARACTER);
        } catch (IOException e) {
            close();
        }
    }

    /** End of a skill cast: short skill id. */
    public synchronized void sendStop() {
        try {
            DataOutputStream d = begin();
            d.writeShort(currentSkillId());
            send(CMD_STOP);
        } catch (IOException e) {
            close();
        }
    }

    /** Stopped at: short x, short y, byte facing. The position becomes the local player's home. */
    public synchronized void sendStopMove() {
        try {
            GameCharacter me = GameCharacter.getLocalPlayer();
            DataOutputStream d = begin();
            writePosition(d);
            d.writeByte(me.facing);
            send(CMD_STOP_MOVE);
            // the position the server has now: GameCharacter measures the next move from it
            me.homeX = me.posX;
            me.homeY = me.posY;
        } catch (IOException e) {
            close();
        }
    }

    /** Entered a zone at: short x, short y. */
    public synchronized void sendChangeMap() {
        try {
            DataOutputStream d = begin();
            writePosition(d);
            send(CMD_CHANGE_MAP);
        } catch (IOException e) {
            close();
        }
    }

    /** The position PingLoop puts in ConnectionInfo: short x, short y, byte state, byte facing. */
    public synchronized void sendUpdate() {
        try {
            DataOutputStream d = begin();
            GameCharacter me = GameCharacter.getLocalPlayer();
            // The coordinates come from ConnectionInfo, not from the player's current position,
            // while the state and facing are the player's own.
            d.writeShort(ConnectionInfo.getInstance().x);
            d.writeShort(ConnectionInfo.getInstance().y);
            d.writeByte(me.state);
            d.writeByte(me.facing);
            send(CMD_UPDATE);
        } catch (IOException e) {
            close();
        }
    }

    /** Position sync after a jump of the local player: short x, short y. */
    public synchronized void sendPosition() {
        try {
            DataOutputStream d = begin();
            writePosition(d);
            send(CMD_POSITION);
        } catch (IOException e) {
            close();
        }
    }

    /** To zone (channel) n of the current map: byte n. The server answers with MSG_MAP. */
    public synchronized void changeZone(int zone) {
        try {
            DataOutputStream d = begin();
            // The zone index goes out as a single byte.
            d.writeByte(zone);
            send(CMD_ZONE);
        } catch (IOException e) {
            close();
        }
    }

    /** Ground item pick-up: int item id. */
    public synchronized void sendPickup(int itemId) {
        try {
            DataOutputStream d = begin();
            d.writeInt(itemId);
            send(CMD_PICKUP);
        } catch (IOException e) {
            close();
        }
    }

    /** Use the bag slot: byte slot. */
    public synchronized void sendUseSlot(int slot) {
        try {
            DataOutputStream d = begin();
            d.writeByte(slot);
            send(CMD_USE_SLOT);
        } catch (IOException e) {
            close();
        }
    }

    /** The bag and the box were sorted (sortBagItems, sortBoxItems): no payload. */
    public synchronized void sendSort() {
        try {
            // begin() is still needed, to empty the buffer, so the message carries a length of 0.
            begin();
            send(CMD_SORT);
        } catch (IOException e) {
            close();
        }
    }

    /** short skill id. */
    public synchronized void sendSwitchSkill(int skillId) {
        try {
            DataOutputStream d = begin();
            d.writeShort(skillId);
            send(CMD_SWITCH_SKILL);
        } catch (IOException e) {
            close();
        }
    }

    /** Hit targets: byte kind, short skill id, monsters, players. */
    public void sendTargets(Vector monsters, Vector players, int kind) {
        // Differs from sendAction only in the command byte; both share the layout written by
        // sendHits.
        sendHits(CMD_TARGETS, monsters, players, kind);
    }

    /** Repeated hits (auto attack): byte kind, short skill id, monsters, players. */
    public void sendAction(Vector monsters, Vector players, int kind) {
        sendHits(CMD_ACTION, monsters, players, kind);
    }

    /**
     * Kind, the current skill id (or -1), the monsters with their positions, then the player ids.
     */
    private synchronized void sendHits(byte command, Vector monsters, Vector players, int kind) {
        try {
            DataOutputStream d = begin();
            d.writeByte(kind);
            d.writeShort(currentSkillId());
            writeMonsters(d, monsters);
            writePlayers(d, players);
            send(command);
        } catch (IOException e) {
            close();
        }
    }

    /** UTF text. */
    public synchronized void sendChat(String text) {
        try {
            DataOutputStream d = begin();
            d.writeUTF(text);
            send(CMD_CHAT);
        } catch (IOException e) {
            close();
        }
    }

    /** A line to one player: UTF name, UTF text. */
    public synchronized void sendChatTo(String name, String text) {
        try {
            DataOutputStream d = begin();
            d.writeUTF(name);
            d.writeUTF(text);
            send(CMD_CHAT_TO);
        } catch (IOException e) {
            close();
        }
    }

    /** UTF name. */
    public synchronized void addFriend(String name) {
        // The lock is taken here, because sendName is not synchronized and uses the shared buffer.
        sendName(CMD_ADD_FRIEND, name);
    }

    /**
     * Must be called while holding this object's lock, since begin() resets the shared buffer.
     */
    private void sendName(byte command, String name) {
        try {
            DataOutputStream d = begin();
            d.writeUTF(name);
            send(command);
        } catch (IOException e) {
            close();
        }
    }

    /** short monster type id. */
    public synchronized void loadMonster(int typeId) {
        try {
            DataOutputStream d = begin();
            // The type id is written as a short.
            d.writeShort(typeId);
            send(CMD_LOAD_MONSTER);
        } catch (IOException e) {
            close();
        }
    }
}
