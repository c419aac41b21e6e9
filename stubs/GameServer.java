import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the game server, which cannot be had: a plain Java SE server on 127.0.0.1 that
 * lets the client's code run, not a game server rebuilt. It keeps accounts (keyed by login token)
 * with three character slots each in memory and answers each request by computing from that
 * state: login gives the character list, create adds a character, select gives the world (two
 * maps with tiles, a zone between them, npcs, monsters and ground items), the items and the
 * character's friends (told to the friends as online; closing tells them offline); using a bag
 * slot drinks, eats or wears the item. Positions go to the other connections on the same map;
 * a hit lowers a monster's HP by the skill's damage, a dead monster drops an item and comes back
 * after respawnMillis; a monster attacks the nearest living character within its reach every
 * attackMillis, and a character at HP 0 is warped to the map's start and revived after
 * reviveMillis; a pick-up moves a ground item into the gold or the bag. A chat line goes to
 * every character on the speaker's map, a line to a friend to that friend; a friend is added by
 * name (an unknown name is refused with a notice). Lines typed on standard input go
 * as notices to every connection, as a real server sends notices on its own, except the item
 * moves of {@link #command}. Messages, both ways: byte command, int length, payload
 * (big-endian), with the numbers of {@link ActionHandler}. Requests it does not handle are read and ignored.
 */
public class GameServer {

    static final int SLOTS = 3;
    static final int BAG_SIZE = 20;

    /** An item kind of the catalogue; the client gets it as an ItemDef. */
    static class Def {
        final short id, power, cost, part;
        final byte type, level;
        final String label;
        final boolean stackable;

        Def(int id, String label, int type, int level, int power, int cost, boolean stackable, int part) {
            this.id = (short) id;
            this.label = label;
            this.type = (byte) type;
            this.level = (byte) level;
            this.power = (short) power;
            this.cost = (short) cost;
            this.stackable = stackable;
            this.part = (short) part;
        }
    }

    /**
     * The catalogue. Types: 0-15 worn in that equipment slot, 16 HP potion, 17 MP potion, 18 food
     * (power restores HP, MP or both), 19 money (power gold each), 26 material, 29-33 mounts.
     * Level 0 items suit every level. Auto HP acts while the bag holds an HP potion of level
     * hpPotionPct (20 unless set), and drinks the first one of the player's level or lower.
     */
    static final Def[] DEFS = {
            new Def(1, "Red potion", 16, 0, 50, 10, true, 0),
            new Def(2, "Big red potion", 16, 20, 200, 40, true, 0),
            new Def(3, "Blue potion", 17, 0, 30, 10, true, 0),
            new Def(4, "Big blue potion", 17, 20, 120, 40, true, 0),
            new Def(5, "Bread", 18, 70, 20, 5, true, 0),
            new Def(6, "Wooden sword", 1, 0, 5, 50, false, 2),
            new Def(7, "Iron sword", 1, 0, 12, 200, false, 4),
            new Def(8, "Cloth armour", 2, 0, 5, 60, false, 12),
            new Def(9, "Leather boots", 6, 0, 3, 40, false, 22),
            new Def(10, "Straw hat", 11, 0, 2, 30, false, 28),
            new Def(11, "Horse", 29, 0, 0, 500, false, 0),
            new Def(12, "Gold coins", 19, 0, 10, 0, true, 0),
            new Def(13, "Feather", 26, 0, 0, 1, true, 0),
    };

    static Def def(int id) {
        for (Def d : DEFS) {
            if (d.id == id) return d;
        }
        return null;
    }

    /** The content of a bag, box, equipment or mount slot. */
    static class Item {
        final short id;
        int count;
        boolean equipped, locked;

        Item(int id, int count, boolean equipped) {
            this.id = (short) id;
            this.count = count;
            this.equipped = equipped;
        }
    }

    static class Character {
        int charId;
        String name;
        byte gender, classId, level = 1, speed = 6, currentSkill, channel;
        short head, body, leg, weapon, mapId, x = 48, y = 192, extraHp, extraMp;
        int score, hp = 100, maxHp = 100, mp = 50, maxMp = 50, gold = 1000;
        String description = "Level 1";
        /** When HP reached 0; 0 while alive. */
        long deadSince;
        final List<String> friends = new ArrayList<String>();
        final Item[] bag = new Item[BAG_SIZE], box = new Item[BAG_SIZE], equipment = new Item[16], mounts = new Item[5];

        /** A new character's kit. */
        Character() {
            bag[0] = new Item(1, 5, false);
            bag[1] = new Item(2, 2, false);
            bag[2] = new Item(3, 5, false);
            bag[3] = new Item(5, 3, false);
            bag[4] = new Item(7, 1, false);
            box[0] = new Item(1, 3, false);
            box[1] = new Item(9, 1, false);
            equipment[1] = new Item(6, 1, true);
            equipment[2] = new Item(8, 1, true);
            equipment[11] = new Item(10, 1, true);
            mounts[0] = new Item(11, 1, true);
        }

        /**
         * A pick-up: count items of that kind into the bag (money into gold), onto a stack of the
         * same kind or into the first empty slot; false when the bag is full. Then send the bag
         * (Connection.sendBag).
         */
        synchronized boolean addToBag(int id, int count) {
            Def d = def(id);
            if (d.type == 19) {
                gold += d.power * count;
                return true;
            }
            Item item = new Item(id, count, false);
            int at = place(bag, item);
            if (at < 0) return false;
            if (bag[at] == null) bag[at] = item;
            else bag[at].count += count;
            return true;
        }
    }

    /** A monster type, as the client's Monster reads it, and the damage its attack deals. */
    static class MonsterType {
        final short id, range, skillId;
        final byte moveType, speed, frames, width, height;
        final int baseHealth, damage;

        MonsterType(int id, int moveType, int speed, int range, int baseHealth, int width, int height, int damage) {
            this.id = (short) id;
            this.moveType = (byte) moveType;
            this.speed = (byte) speed;
            this.range = (short) range;
            this.skillId = 0;
            this.baseHealth = baseHealth;
            this.frames = 4;
            this.width = (byte) width;
            this.height = (byte) height;
            this.damage = damage;
        }
    }

    static final MonsterType[] MONSTER_TYPES = {null, new MonsterType(1, 1, 2, 60, 100, 24, 24, 8),
            new MonsterType(2, 4, 2, 80, 150, 20, 16, 12)};

    static class Monster {
        byte seed;
        MonsterType type;
        int hp;
        short x, y, spawnX, spawnY;
        long deadSince, lastAttack;
    }

    static class GroundItem {
        int id, count;
        Def def;
        short x, y;
    }

    /** An npc: kind (13 the zone gate), name, head, legs and body part sets, position. */
    static class Npc {
        final byte kind;
        final String name;
        final short head, legs, body, x, y;

        Npc(int kind, String name, int head, int legs, int body, int x, int y) {
            this.kind = (byte) kind;
            this.name = name;
            this.head = (short) head;
            this.legs = (short) legs;
            this.body = (short) body;
            this.x = (short) x;
            this.y = (short) y;
        }
    }

    static final int TILE = 24, GROUND = 2, WALL = 4 | 8, WATER = 64, CEILING = 8192;

    /** A map: tile flags, zones {minX, minY, maxX, maxY, to map, to x, to y}, npcs, monsters, ground items, start. */
    static class WorldMap {
        final short id;
        final byte type, background, questKind;
        final int columns, rows;
        final int[] flags;
        final List<int[]> zones = new ArrayList<int[]>();
        final List<Npc> npcs = new ArrayList<Npc>();
        final List<Monster> monsters = new ArrayList<Monster>();
        final Map<Integer, GroundItem> items = new LinkedHashMap<Integer, GroundItem>();
        final short startX, startY;

        WorldMap(int id, int columns, int rows, int background, int questKind, int startX, int startY) {
            this.id = (short) id;
            this.type = 0;
            this.columns = columns;
            this.rows = rows;
            this.background = (byte) background;
            this.questKind = (byte) questKind;
            this.flags = new int[columns * rows];
            this.startX = (short) startX;
            this.startY = (short) startY;
        }

        /** Sets flag on the tiles of columns c0..c1 and rows r0..r1. */
        WorldMap tiles(int flag, int c0, int c1, int r0, int r1) {
            for (int r = r0; r <= r1; r++)
                for (int c = c0; c <= c1; c++) flags[r * columns + c] |= flag;
            return this;
        }

        void monster(MonsterType type, int x, int y) {
            Monster m = new Monster();
            m.seed = (byte) monsters.size();
            m.type = type;
            m.hp = type.baseHealth;
            m.x = m.spawnX = (short) x;
            m.y = m.spawnY = (short) y;
            monsters.add(m);
        }
    }

    static class Account {
        final Character[] slots = new Character[SLOTS];
    }

    /** A payload being written. */
    static class Payload extends DataOutputStream {
        Payload() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    final Map<String, Character> byName = new HashMap<String, Character>();
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private int nextCharId = 1;
    int nextItemId = 1;
    private final int requestedPort;
    private ServerSocket server;
    final WorldMap[] maps = new WorldMap[2];
    /** How long a dead monster stays away, how often a monster attacks, how long a dead character waits. */
    long respawnMillis = 8000, attackMillis = 2000, reviveMillis = 3000;

    public GameServer(int port) {
        this.requestedPort = port;
        // map 0: ground row 8, a platform, a wall, shallow water, a low ceiling, a zone on the right
        WorldMap field = maps[0] = new WorldMap(0, 40, 10, 1, 9, 48, 192).tiles(GROUND, 0, 39, 8, 8).tiles(GROUND, 8, 13, 5, 5)
                .tiles(WALL, 18, 18, 6, 7).tiles(WATER, 24, 26, 7, 7).tiles(CEILING, 30, 32, 5, 5);
        field.zones.add(new int[]{936, 150, 959, 192, 1, 60, 192});
        field.npcs.add(new Npc(9, "Elder", 27, 9, 10, 120, 192));
        field.npcs.add(new Npc(13, "Gate", 0, 0, 0, 900, 192));
        for (int x : new int[]{260, 330, 520, 640}) field.monster(MONSTER_TYPES[1], x, 192);
        drop(field, def(12), 5, 200, 192);
        drop(field, def(1), 1, 230, 192);
        // map 1: a cave with flying monsters and a zone back on the left
        WorldMap cave = maps[1] = new WorldMap(1, 30, 10, 7, 0, 60, 192).tiles(GROUND, 0, 29, 8, 8).tiles(GROUND, 12, 16, 5, 5);
        cave.zones.add(new int[]{0, 150, 23, 192, 0, 880, 192});
        for (int x : new int[]{300, 420, 560}) cave.monster(MONSTER_TYPES[2], x, 150);
    }

    /** A new ground item of that kind on the map. */
    GroundItem drop(WorldMap map, Def def, int count, int x, int y) {
        GroundItem item = new GroundItem();
        item.id = nextItemId++;
        item.def = def;
        item.count = count;
        item.x = (short) x;
        item.y = (short) y;
        map.items.put(item.id, item);
        return item;
    }

    /** Binds 127.0.0.1:port (0 = a free port) and accepts on a daemon thread. */
    public void start() throws IOException {
        server = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        daemon("GameServer-accept", () -> {
            while (!server.isClosed()) {
                try {
                    Connection c = new Connection(server.accept());
                    connections.add(c);
                    daemon("GameServer-connection", c);
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        daemon("GameServer-world", () -> {
            while (!server.isClosed()) {
                try {
                    Thread.sleep(100);
                    synchronized (this) {
                        tick(System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    log("world: " + e);
                }
            }
        });
    }

    /** Monsters come back and attack, dead characters are revived. */
    void tick(long now) throws IOException {
        for (WorldMap map : maps) {
            for (Monster m : map.monsters) {
                if (m.hp <= 0 && now - m.deadSince >= respawnMillis) {
                    m.hp = m.type.baseHealth;
                    m.x = m.spawnX;
                    m.y = m.spawnY;
                    Payload p = new Payload();
                    writeMonster(p, m);
                    toMap(map.id, ActionHandler.MSG_MONSTER_SPAWN, p, null);
                } else if (m.hp > 0 && now - m.lastAttack >= attackMillis) {
                    attack(map, m, now);
                }
            }
        }
        for (Connection c : connections) {
            Character ch = c.character;
            if (ch != null && ch.deadSince != 0 && now - ch.deadSince >= reviveMillis) {
                ch.deadSince = 0;
                ch.hp = ch.maxHp;
                Payload p = new Payload();
                p.writeInt(ch.charId);
                p.writeShort(ch.x);
                p.writeShort(ch.y);
                toMap(ch.mapId, ActionHandler.MSG_RESPAWN, p, null);
            }
        }
    }

    /** The monster hits the nearest living character within 90 px across and 60 px up or down. */
    private void attack(WorldMap map, Monster m, long now) throws IOException {
        Character target = null;
        for (Connection c : connections) {
            Character ch = c.character;
            if (ch != null && ch.mapId == map.id && ch.deadSince == 0 && Math.abs(ch.x - m.x) <= 90 && Math.abs(ch.y - m.y) <= 60
                    && (target == null || Math.abs(ch.x - m.x) < Math.abs(target.x - m.x))) target = ch;
        }
        if (target == null) return;
        m.lastAttack = now;
        target.hp = Math.max(0, target.hp - m.type.damage);
        Payload p = new Payload();
        p.writeByte(m.seed);
        p.writeInt(target.charId);
        p.writeInt(m.type.damage);
        p.writeInt(0);
        toMap(map.id, ActionHandler.MSG_MONSTER_ATTACK, p, null);
        log("monster " + m.seed + " hits " + target.name + " for " + m.type.damage + ", hp " + target.hp);
        if (target.hp == 0) {
            target.deadSince = now;
            target.x = map.startX;
            target.y = map.startY;
            p = new Payload();
            p.writeInt(target.charId);
            p.writeShort(target.x);
            p.writeShort(target.y);
            toMap(map.id, ActionHandler.MSG_DIE, p, null);
        }
    }

    /** Sends the message to every connection whose character is on the map but skip; for a message of skip's character, in its channel. */
    void toMap(int mapId, byte cmd, Payload p, Connection skip) throws IOException {
        for (Connection c : connections) {
            if (c != skip && c.character != null && c.character.mapId == mapId && (skip == null || skip.character == null
                    || c.character.channel == skip.character.channel)) {
                try {
                    c.send(cmd, p);
                } catch (IOException e) {
                    c.close();
                }
            }
        }
    }

    public void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        for (Connection c : connections) c.close();
        connections.clear();
    }

    public int getPort() {
        return server != null ? server.getLocalPort() : requestedPort;
    }

    /** Sends a MSG_NOTICE with the text to every connection. */
    public void broadcastNotice(String text) {
        for (Connection c : connections) c.sendNotice(text);
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }

    class Connection implements Runnable {
        private final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;
        private Account account;
        private String token;
        /** The character selected on this connection, in the world; null before. */
        Character character;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        public void run() {
            try {
                while (true) {
                    byte cmd = in.readByte();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    handle(cmd, new DataInputStream(new ByteArrayInputStream(payload)));
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                close();
                connections.remove(this);
                if (character != null) friendState(character, false);
                synchronized (GameServer.this) {
                    try {
                        leave();
                    } catch (IOException ignored) { // the others' connections are closed by toMap
                    }
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void handle(byte cmd, DataInputStream p) throws IOException {
            switch (cmd) {
            case ActionHandler.CMD_LOGIN:
                String tok = p.readUTF();
                String agent = p.readUTF();
                byte provider = p.readByte();
                log("login token=" + tok + " agent=" + agent + " provider=" + provider);
                synchronized (GameServer.this) {
                    account = accounts.get(tok);
                    if (account == null) accounts.put(tok, account = new Account());
                }
                token = tok;
                sendCharacters();
                return;
            case ActionHandler.CMD_CREATE_CHARACTER:
                byte slot = p.readByte();
                String name = p.readUTF();
                byte gender = p.readByte();
                log("create slot=" + slot + " name=" + name + " gender=" + gender + " token=" + token);
                String refusal = create(slot, name, gender);
                if (refusal != null) sendNotice(refusal);
                else sendCharacters();
                return;
            case ActionHandler.CMD_SELECT_CHARACTER:
                String selected = p.readUTF();
                log("select name=" + selected + " token=" + token);
                Character c = find(selected);
                if (c == null) {
                    sendNotice(account == null ? "Not logged in." : "No character " + selected + " here.");
                    return;
                }
                synchronized (GameServer.this) {
                    leave();
                    character = c;
                    sendItemDefs();
                    sendEnterWorld(c);
                    sendItems(c);
                    entered();
                }
                sendFriends();
                friendState(c, true);
                return;
            case ActionHandler.CMD_STOP_MOVE:
            case ActionHandler.CMD_UPDATE:
            case ActionHandler.CMD_POSITION:
                short x = p.readShort(), y = p.readShort();
                synchronized (GameServer.this) {
                    if (character == null || character.deadSince != 0) return; // the dead wait at the start
                    character.x = x;
                    character.y = y;
                    Payload move = new Payload();
                    move.writeInt(character.charId);
                    move.writeShort(x);
                    move.writeShort(y);
                    toMap(character.mapId, ActionHandler.MSG_PLAYER_MOVE, move, this);
                }
                return;
            case ActionHandler.CMD_CHANGE_MAP:
                changeMap(p.readShort(), p.readShort(), (byte) -1);
                return;
            case ActionHandler.CMD_ZONE:
                changeMap((short) -1, (short) -1, p.readByte());
                return;
            case ActionHandler.CMD_LOAD_MONSTER:
                short typeId = p.readShort();
                if (typeId <= 0 || typeId >= MONSTER_TYPES.length) return;
                MonsterType type = MONSTER_TYPES[typeId];
                Payload t = new Payload();
                t.writeShort(type.id);
                t.writeByte(type.moveType);
                t.writeByte(type.speed);
                t.writeShort(type.range);
                t.writeShort(type.skillId);
                t.writeInt(type.baseHealth);
                t.writeByte(type.frames);
                t.writeByte(type.width);
                t.writeByte(type.height);
                send(ActionHandler.MSG_MONSTER_TYPE, t);
                return;
            case ActionHandler.CMD_SWITCH_SKILL:
                short skill = p.readShort();
                if (character != null) character.currentSkill = (byte) (skill == SKILLS[1][0] ? 1 : 0);
                return;
            case ActionHandler.CMD_TARGETS:
            case ActionHandler.CMD_ACTION:
                p.readByte();
                hit(p.readShort(), p);
                return;
            case ActionHandler.CMD_PICKUP:
                pickUp(p.readInt());
                return;
            case ActionHandler.CMD_USE_SLOT:
                use(p.readUnsignedByte());
                return;
            case ActionHandler.CMD_SORT:
                if (character == null) return;
                synchronized (character) {
                    sort(character.bag);
                    sort(character.box);
                }
                log(character.name + " sorted the bag and the box");
                return;
            case ActionHandler.CMD_CHAT:
                String line = p.readUTF();
                if (character == null) return;
                log("chat " + character.name + " on map " + character.mapId + ": " + line);
                for (Connection k : connections) {
                    if (k.character != null && k.character.mapId == character.mapId) k.post(ActionHandler.MSG_CHAT, chatLine(line));
                }
                return;
            case ActionHandler.CMD_CHAT_TO:
                String to = p.readUTF(), text = p.readUTF();
                if (character == null) return;
                log("chat " + character.name + " to " + to + ": " + text);
                Connection friend = online(to);
                if (friend == null) sendNotice(to + " is not online.");
                else {
                    friend.post(ActionHandler.MSG_CHAT, chatLine(text));
                    if (friend != this) post(ActionHandler.MSG_CHAT, chatLine(text));
                }
                return;
            case ActionHandler.CMD_ADD_FRIEND:
                String added = p.readUTF();
                if (character == null) return;
                log("add friend " + added + " for " + character.name);
                boolean known;
                synchronized (GameServer.this) {
                    known = byName.containsKey(added);
                    if (known && !character.friends.contains(added)) character.friends.add(added);
                }
                if (known) sendFriends();
                else sendNotice("No character " + added + ".");
                return;
            default:
                log("command " + cmd + " ignored (" + p.available() + " payload bytes)");
            }
        }

        /** Tells the map that this connection's character has left it. */
        private void leave() throws IOException {
            if (character == null) return;
            Payload m = new Payload();
            m.writeInt(character.charId);
            toMap(character.mapId, ActionHandler.MSG_PLAYER_LEAVE, m, this);
            character = null;
        }

        /** Shows this connection's character to the others on its map. */
        private void entered() throws IOException {
            Payload m = new Payload();
            writePlayer(m, character);
            toMap(character.mapId, ActionHandler.MSG_PLAYER_ENTER, m, this);
        }

        /**
         * A zone of the map around x, y leads to another map: the character goes there. Without one
         * the map is sent again; with a channel (0 or more), in that channel of the map.
         */
        private void changeMap(short x, short y, byte channel) throws IOException {
            synchronized (GameServer.this) {
                Character c = character;
                if (c == null) return;
                int[] to = null;
                for (int[] zone : maps[c.mapId].zones) {
                    if (x >= zone[0] - TILE && x <= zone[2] + TILE && y >= zone[1] - TILE && y <= zone[3] + TILE) to = zone;
                }
                leave();
                character = c;
                if (channel >= 0) {
                    c.channel = channel;
                } else if (to != null) {
                    c.mapId = (short) to[4];
                    c.x = (short) to[5];
                    c.y = (short) to[6];
                }
                log(c.name + " enters map " + c.mapId + ", channel " + c.channel);
                Payload m = new Payload();
                m.writeShort(c.mapId);
                m.writeShort(c.x);
                m.writeShort(c.y);
                writeMap(m, maps[c.mapId], c);
                send(ActionHandler.MSG_MAP, m);
                entered();
            }
        }

        /** Each monster hit loses the skill's damage; at 0 it dies and drops gold or a potion where it was. */
        private void hit(short skillId, DataInputStream p) throws IOException {
            int damage = skillId == SKILLS[1][0] ? SKILLS[1][7] : SKILLS[0][7];
            synchronized (GameServer.this) {
                if (character == null || character.deadSince != 0) return;
                WorldMap map = maps[character.mapId];
                Payload hp = new Payload();
                List<Monster> hit = new ArrayList<Monster>();
                for (int n = p.readByte(); n > 0; n--) {
                    byte seed = p.readByte();
                    short x = p.readShort(), y = p.readShort();
                    if (seed < 0 || seed >= map.monsters.size() || map.monsters.get(seed).hp <= 0) continue;
                    Monster m = map.monsters.get(seed);
                    m.x = x;
                    m.y = y;
                    m.hp = Math.max(0, m.hp - damage);
                    if (!hit.contains(m)) hit.add(m);
                    if (m.hp == 0) {
                        m.deadSince = System.currentTimeMillis();
                        Payload item = new Payload();
                        writeItem(item, drop(map, def(seed % 2 == 0 ? 12 : 1), seed % 2 == 0 ? 5 : 1, x, groundBelow(map, x, y)));
                        toMap(map.id, ActionHandler.MSG_ITEM_ADD, item, null);
                    }
                    log(character.name + " hits monster " + seed + " for " + damage + ", hp " + m.hp);
                }
                if (hit.isEmpty()) return;
                hp.writeByte(hit.size());
                for (Monster m : hit) {
                    hp.writeByte(m.seed);
                    hp.writeInt(m.hp);
                }
                toMap(map.id, ActionHandler.MSG_MONSTER_HP, hp, null);
            }
        }

        /** The ground item goes into the gold or the bag, and off every client's ground; an item already taken is not given twice. */
        private void pickUp(int itemId) throws IOException {
            synchronized (GameServer.this) {
                if (character == null) return;
                GroundItem item = maps[character.mapId].items.remove(itemId);
                if (item == null) return;
                if (!character.addToBag(item.def.id, item.count)) {
                    maps[character.mapId].items.put(itemId, item);
                    sendNotice("The bag is full.");
                    return;
                }
                sendBag(character);
                log(character.name + " picks up " + item.def.label + " (" + itemId + ")");
                Payload m = new Payload();
                m.writeInt(itemId);
                toMap(character.mapId, ActionHandler.MSG_ITEM_REMOVE, m, null);
            }
        }

        /** The item catalogue (before the world, whose ground items name their definitions by id). */
        private void sendItemDefs() throws IOException {
            Payload m = new Payload();
            m.writeShort(DEFS.length);
            for (Def d : DEFS) {
                m.writeShort(d.id);
                m.writeByte(d.level);
                m.writeByte(0); // category
                m.writeUTF(d.label);
                m.writeUTF(""); // description
                m.writeByte(0); // rarity
                m.writeShort(d.power);
                m.writeShort(d.cost);
                m.writeBoolean(d.stackable);
                m.writeByte(d.type);
                m.writeShort(d.part);
            }
            send(ActionHandler.MSG_ITEM_DEFS, m);
        }

        /** The bag, box, equipment and mounts (right after MSG_ENTER_WORLD). */
        private void sendItems(Character c) throws IOException {
            sendBag(c);
            synchronized (c) {
                send(ActionHandler.MSG_BOX, items(new Payload(), c.box));
                Payload e = params(c);
                items(e, c.equipment);
                send(ActionHandler.MSG_EQUIPMENT, items(e, c.mounts));
            }
        }

        /** The bag and the gold on person (MSG_BAG): send it after either changed, e.g. by a pick-up. */
        void sendBag(Character c) {
            try {
                synchronized (c) {
                    Payload m = items(new Payload(), c.bag);
                    m.writeInt(c.gold);
                    send(ActionHandler.MSG_BAG, m);
                }
            } catch (IOException ignored) { // connection gone
            }
        }

        /** Uses the bag slot: a potion or food restores and is used up, a wearable item is worn. */
        private void use(int slot) throws IOException {
            Character c = character;
            if (c == null) return;
            synchronized (c) {
                Item item = slot < c.bag.length ? c.bag[slot] : null;
                if (item == null) {
                    log(c.name + ": bag slot " + slot + " is empty");
                    return;
                }
                Def d = def(item.id);
                boolean worn = d.type < 16 || d.type >= 29 && d.type <= 33;
                if (worn) { // as GameCharacter.equipBagItem: swapped with what was worn there
                    Item[] to = d.type < 16 ? c.equipment : c.mounts;
                    int at = d.type < 16 ? d.type : d.type - 29;
                    item.equipped = true;
                    c.bag[slot] = to[at];
                    to[at] = item;
                } else if (d.type >= 16 && d.type <= 18) {
                    if (d.type != 17) c.hp = Math.min(c.maxHp, c.hp + d.power);
                    if (d.type != 16) c.mp = Math.min(c.maxMp, c.mp + d.power);
                    if (--item.count == 0) c.bag[slot] = null;
                } else {
                    sendNotice(d.label + " cannot be used.");
                    return;
                }
                log(c.name + (worn ? " wears " : " uses ") + d.label + "; hp " + c.hp + ", mp " + c.mp);
                Payload m = new Payload();
                m.writeByte(slot);
                m.writeBoolean(worn);
                m.writeInt(c.hp);
                m.writeInt(c.mp);
                send(ActionHandler.MSG_USED_SLOT, m);
                if (!worn) sendBag(c);
            }
        }

        /** A console command on this connection's character; what it did, for the log. */
        String console(String command, int n) throws IOException {
            Character c = character;
            synchronized (c) {
                switch (command) {
                case "/tobox":
                    return move(c.bag, n, c.box, ActionHandler.MSG_ITEM_BAG_TO_BOX);
                case "/tobag":
                    return move(c.box, n, c.bag, ActionHandler.MSG_ITEM_BOX_TO_BAG);
                case "/unmount":
                    return takeOff(c, c.mounts, n, ActionHandler.MSG_ITEM_MOUNT_TO_BAG);
                case "/unequip":
                    return takeOff(c, c.equipment, n, ActionHandler.MSG_ITEM_BODY_TO_BAG);
                default:
                    return buy(c, n);
                }
            }
        }

        /** Bag to box or back: byte from slot, byte to slot (onto a stack of the same kind, else the first empty slot). */
        private String move(Item[] from, int slot, Item[] to, byte msg) throws IOException {
            Item item = slot >= 0 && slot < from.length ? from[slot] : null;
            if (item == null) return "slot " + slot + " is empty";
            int at = place(to, item);
            if (at < 0) return "no room for slot " + slot;
            if (to[at] == null) to[at] = item;
            else to[at].count += item.count;
            from[slot] = null;
            Payload m = new Payload();
            m.writeByte(slot);
            m.writeByte(at);
            send(msg, m);
            return def(item.id).label + " from slot " + slot + " to slot " + at;
        }

        /** Mount or equipment slot to the first empty bag slot: params, byte slot, byte bag slot (equipment: short head). */
        private String takeOff(Character c, Item[] from, int slot, byte msg) throws IOException {
            Item item = slot >= 0 && slot < from.length ? from[slot] : null;
            if (item == null) return "slot " + slot + " is empty";
            int at = firstEmpty(c.bag);
            if (at < 0) return "the bag is full";
            from[slot] = null;
            c.bag[at] = item;
            Payload m = params(c);
            m.writeByte(slot);
            m.writeByte(at);
            if (msg == ActionHandler.MSG_ITEM_BODY_TO_BAG) m.writeShort(c.head);
            send(msg, m);
            return def(item.id).label + " from slot " + slot + " to bag slot " + at;
        }

        /** One item for its cost in gold, into the first empty bag slot; then the bag. */
        private String buy(Character c, int id) throws IOException {
            Def d = def(id);
            if (d == null) return "there is no item " + id;
            int at = firstEmpty(c.bag);
            if (d.cost > c.gold || at < 0) {
                sendNotice(at < 0 ? "The bag is full." : "Not enough gold.");
                return "cannot buy " + d.label;
            }
            c.gold -= d.cost;
            c.bag[at] = new Item(id, 1, false);
            Payload m = new Payload();
            m.writeByte(1); // result: bought
            m.writeByte(at);
            m.writeShort(id);
            m.writeBoolean(false);
            m.writeBoolean(false);
            m.writeInt(c.gold);
            send(ActionHandler.MSG_ITEM_PURCHASED, m);
            sendBag(c);
            return "bought " + d.label + " into bag slot " + at + ", gold " + c.gold;
        }

        /** Creates the character; null, or why it cannot be. */
        private String create(int slot, String name, byte gender) {
            if (account == null) return "Not logged in.";
            if (name.trim().length() == 0) return "The name is empty.";
            if (slot < 0 || slot >= SLOTS) return "There is no slot " + slot + ".";
            synchronized (GameServer.this) {
                if (account.slots[slot] != null) return "Slot " + slot + " is not empty.";
                if (byName.containsKey(name)) return "The name " + name + " is already taken.";
                Character c = new Character();
                c.charId = nextCharId++;
                c.name = name;
                c.gender = gender;
                c.head = (short) (gender == 0 ? 27 : 2);
                c.body = (short) (gender == 0 ? 10 : 11);
                c.leg = (short) (gender == 0 ? 20 : 21);
                c.weapon = (short) (gender == 0 ? 1 : 3);
                account.slots[slot] = c;
                byName.put(name, c);
            }
            return null;
        }

        private Character find(String name) {
            if (account == null) return null;
            synchronized (GameServer.this) {
                for (Character c : account.slots) {
                    if (c != null && c.name.equals(name)) return c;
                }
            }
            return null;
        }

        /** Per slot: boolean present; if present: name, head, body, leg, weapon, score, description, gender. */
        private void sendCharacters() throws IOException {
            Payload m = new Payload();
            synchronized (GameServer.this) {
                for (Character c : account.slots) {
                    m.writeBoolean(c != null);
                    if (c == null) continue;
                    m.writeUTF(c.name);
                    writeLook(m, c);
                    m.writeInt(c.score);
                    m.writeUTF(c.description);
                    m.writeByte(c.gender);
                }
            }
            send(ActionHandler.MSG_CHARACTERS, m);
        }

        private void sendEnterWorld(Character c) throws IOException {
            Payload m = new Payload();
            m.writeInt(c.charId);
            m.writeUTF(c.name);
            m.writeByte(c.gender);
            m.writeByte(c.classId);
            writeLook(m, c);
            m.writeShort(c.mapId);
            m.writeShort(c.x);
            m.writeShort(c.y);
            m.writeInt(c.hp);
            m.writeInt(c.maxHp);
            m.writeInt(c.mp);
            m.writeInt(c.maxMp);
            m.writeInt(c.gold);
            m.writeByte(c.speed);
            m.writeShort(c.maxHp);
            m.writeShort(c.maxMp);
            m.writeByte(c.level);
            m.writeByte(0);
            m.writeByte(SKILLS.length);
            for (int i = 0; i < SKILLS.length; i++) {
                m.writeShort(SKILLS[i][0]);
                m.writeByte(SKILLS[i][1]);
                m.writeUTF(SKILL_LABELS[i]);
                m.writeInt(SKILLS[i][2]);
                m.writeShort(SKILLS[i][3]);
                m.writeByte(SKILLS[i][4]);
                m.writeShort(SKILLS[i][5]);
                m.writeShort(SKILLS[i][6]);
                m.writeByte(1);
            }
            m.writeByte(c.currentSkill);
            writeMap(m, maps[c.mapId], c);
            send(ActionHandler.MSG_ENTER_WORLD, m);
        }

        /** int charId, UTF name, UTF text: a line this connection's character says. */
        private Payload chatLine(String text) throws IOException {
            Payload m = new Payload();
            m.writeInt(character.charId);
            m.writeUTF(character.name);
            m.writeUTF(text);
            return m;
        }

        /** byte count, then per friend: UTF name, boolean online. */
        private void sendFriends() throws IOException {
            Payload m = new Payload();
            synchronized (GameServer.this) {
                m.writeByte(character.friends.size());
                for (String f : character.friends) {
                    m.writeUTF(f);
                    m.writeBoolean(online(f) != null);
                }
            }
            send(ActionHandler.MSG_FRIENDS, m);
        }

        /** Sends the message, unless the connection is gone. */
        void post(byte cmd, Payload m) {
            try {
                send(cmd, m);
            } catch (IOException ignored) { // connection gone
            }
        }

        void sendNotice(String text) {
            try {
                send(ActionHandler.MSG_NOTICE, text(text));
            } catch (IOException ignored) { // connection gone
            }
        }

        private synchronized void send(byte cmd, Payload m) throws IOException {
            byte[] payload = m.bytes();
            out.writeByte(cmd);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
    }

    /** The connection whose character has this name, or null: that character is offline. */
    Connection online(String name) {
        for (Connection c : connections) {
            if (c.character != null && c.character.name.equals(name)) return c;
        }
        return null;
    }

    /** Tells every connection whose character has c as a friend that c came online or left: UTF name, boolean online. */
    void friendState(Character c, boolean online) {
        log(c.name + (online ? " online" : " offline"));
        for (Connection k : connections) {
            synchronized (this) {
                if (k.character == null || !k.character.friends.contains(c.name)) continue;
            }
            try {
                Payload m = new Payload();
                m.writeUTF(c.name);
                m.writeBoolean(online);
                k.post(ActionHandler.MSG_FRIEND_STATE, m);
            } catch (IOException ignored) { // not thrown by a byte array
            }
        }
    }

    /** A payload of one UTF text. */
    static Payload text(String text) throws IOException {
        Payload m = new Payload();
        m.writeUTF(text);
        return m;
    }

    /** The skills of every character: id, kind, cooldown, mp cost, max targets, rangeX, rangeY, damage; and their labels. */
    static final int[][] SKILLS = {{2, 1, 400, 0, 3, 60, 30, 40}, {3, 1, 800, 5, 1, 120, 40, 30}};
    static final String[] SKILL_LABELS = {"Slash", "Bolt"};

    /** The y of the ground the item falls to, at or below y. */
    static int groundBelow(WorldMap map, int x, int y) {
        for (int row = Math.max(0, y / TILE); row < map.rows; row++) {
            if ((map.flags[row * map.columns + Math.min(map.columns - 1, Math.max(0, x / TILE))] & GROUND) != 0) return row * TILE;
        }
        return y;
    }

    /** The map block that ActionHandler.enterMap reads; the players are the others on the map. */
    void writeMap(DataOutputStream d, WorldMap map, Character self) throws IOException {
        d.writeByte(map.type);
        d.writeShort(map.columns * TILE);
        d.writeShort(map.rows * TILE);
        for (int f : map.flags) d.writeShort(f);
        d.writeByte(map.zones.size());
        for (int[] zone : map.zones) for (int i = 0; i < 4; i++) d.writeShort(zone[i]);
        d.writeByte(map.background);
        d.writeShort(0);
        d.writeByte(map.questKind);
        List<Character> others = new ArrayList<Character>();
        for (Connection c : connections) {
            if (c.character != null && c.character != self && c.character.mapId == map.id && c.character.channel == self.channel) {
                others.add(c.character);
            }
        }
        d.writeByte(others.size());
        for (Character c : others) writePlayer(d, c);
        d.writeByte(map.npcs.size());
        for (Npc n : map.npcs) {
            d.writeByte(n.kind);
            d.writeUTF(n.name);
            d.writeShort(n.head);
            d.writeShort(n.legs);
            d.writeShort(n.body);
            d.writeShort(n.x);
            d.writeShort(n.y);
        }
        List<Monster> alive = new ArrayList<Monster>();
        for (Monster m : map.monsters) if (m.hp > 0) alive.add(m);
        d.writeByte(alive.size());
        for (Monster m : alive) writeMonster(d, m);
        d.writeShort(map.items.size());
        for (GroundItem item : map.items.values()) writeItem(d, item);
    }

    static void writePlayer(DataOutputStream d, Character c) throws IOException {
        d.writeInt(c.charId);
        d.writeUTF(c.name);
        d.writeByte(c.gender);
        d.writeByte(c.classId);
        writeLook(d, c);
        d.writeShort(c.x);
        d.writeShort(c.y);
        d.writeInt(c.hp);
        d.writeInt(c.maxHp);
    }

    static void writeMonster(DataOutputStream d, Monster m) throws IOException {
        d.writeByte(m.seed);
        d.writeShort(m.type.id);
        d.writeInt(m.hp);
        d.writeInt(m.type.baseHealth);
        d.writeShort(m.x);
        d.writeShort(m.y);
        d.writeByte(5);
        d.writeByte(0);
        d.writeByte(1);
    }

    static void writeItem(DataOutputStream d, GroundItem item) throws IOException {
        d.writeInt(item.id);
        d.writeShort(item.def.id);
        d.writeShort(item.x);
        d.writeShort(item.y);
    }


    /** byte size, byte count, then per item: byte slot, short id, boolean equipped, boolean locked, int count. */
    static Payload items(Payload d, Item[] items) throws IOException {
        int count = 0;
        for (Item item : items) {
            if (item != null) count++;
        }
        d.writeByte(items.length);
        d.writeByte(count);
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) continue;
            d.writeByte(i);
            d.writeShort(items[i].id);
            d.writeBoolean(items[i].equipped);
            d.writeBoolean(items[i].locked);
            d.writeInt(items[i].count);
        }
        return d;
    }

    /** byte speed, short maxHpCap, short maxMp (GameCharacter.readParam), short extraHp, short extraMp. */
    static Payload params(Character c) throws IOException {
        Payload d = new Payload();
        d.writeByte(c.speed);
        d.writeShort(c.maxHp);
        d.writeShort(c.maxMp);
        d.writeShort(c.extraHp);
        d.writeShort(c.extraMp);
        return d;
    }

    /** Where the item goes: onto a stack it would merge with on sorting, else the first empty slot; -1 for none. */
    static int place(Item[] items, Item item) {
        for (int i = 0; def(item.id).stackable && !item.locked && i < items.length; i++) {
            Item there = items[i];
            if (there != null && there.id == item.id && !there.locked && there.equipped == item.equipped) return i;
        }
        return firstEmpty(items);
    }

    static int firstEmpty(Item[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) return i;
        }
        return -1;
    }

    /**
     * As GameCharacter.sortBagItems: stackable, unlocked items of one kind and equipped flag merge
     * into the first of them, then the items move to the front in their order.
     */
    static void sort(Item[] items) {
        for (int i = 0; i < items.length; i++) {
            for (int j = i + 1; items[i] != null && def(items[i].id).stackable && !items[i].locked && j < items.length; j++) {
                Item other = items[j];
                if (other != null && other.id == items[i].id && !other.locked && other.equipped == items[i].equipped) {
                    items[i].count += other.count;
                    items[j] = null;
                }
            }
        }
        int to = 0;
        for (int i = 0; i < items.length; i++) {
            Item item = items[i];
            items[i] = null;
            if (item != null) items[to++] = item;
        }
    }

    /**
     * A console line "/tobox BAGSLOT", "/tobag BOXSLOT", "/unmount MOUNTSLOT", "/unequip SLOT" or
     * "/buy ITEMID" moves or buys for every character in the world, as a real server does after its
     * screens; false for any other line.
     */
    public boolean command(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length != 2 || !Arrays.asList("/tobox", "/tobag", "/unmount", "/unequip", "/buy").contains(words[0])
                || !words[1].matches("\\d{1,3}")) {
            return false;
        }
        for (Connection c : connections) {
            if (c.character == null) continue;
            try {
                log(c.character.name + ": " + c.console(words[0], Integer.parseInt(words[1])));
            } catch (IOException e) {
                log(c.character.name + ": connection gone");
            }
        }
        return true;
    }

    /** short head, body, leg, weapon */
    static void writeLook(DataOutputStream d, Character c) throws IOException {
        d.writeShort(c.head);
        d.writeShort(c.body);
        d.writeShort(c.leg);
        d.writeShort(c.weapon);
    }

    public static void main(String[] args) throws Exception {
        int port;
        try {
            port = args.length > 0 ? Integer.parseInt(args[0]) : GameMidlet.port;
        } catch (NoClassDefFoundError e) { // GameMidlet needs the MIDP classes to load
            System.err.println("Put the MIDP classes on the classpath (cp.txt) or give the port: " + e);
            System.exit(2);
            return;
        }
        GameServer s = new GameServer(port);
        s.start();
        log("listening on 127.0.0.1:" + s.getPort() + "; lines typed here go to every connection"
                + " (/tobox, /tobag, /unmount, /unequip, /buy move items of every character in the world)");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = stdin.readLine()) != null; ) {
            if (line.length() == 0 || s.command(line)) continue;
            s.broadcastNotice(line);
            log("notice to " + s.connections.size() + " connection(s): " + line);
        }
        new CountDownLatch(1).await(); // stdin closed: serve until killed
    }
}
