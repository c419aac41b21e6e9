import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Every request to the server. Each message, both ways: byte command, int length, payload
 * (big-endian). A reader thread hands each received message to handle().
 */
public final class ActionHandler implements Runnable {

    // Command numbers (one table: client, reader and stand-in server)
    public static final byte CMD_LOGIN = 1;
    public static final byte CMD_SELECT_CHARACTER = 2;
    public static final byte CMD_CREATE_CHARACTER = 3;
    public static final byte CMD_STOP = 10;
    public static final byte CMD_STOP_MOVE = 11;
    public static final byte CMD_CHANGE_MAP = 12;
    public static final byte CMD_UPDATE = 13;
    public static final byte CMD_POSITION = 14;
    public static final byte CMD_PICKUP = 20;
    public static final byte CMD_USE_SLOT = 21;
    public static final byte CMD_SWITCH_SKILL = 22;
    public static final byte CMD_TARGETS = 23;
    public static final byte CMD_ACTION = 24;
    public static final byte CMD_CHAT = 30;
    public static final byte CMD_CHAT_TO = 31;
    public static final byte CMD_ADD_FRIEND = 32;
    public static final byte CMD_DELETE_FRIEND = 33;
    public static final byte CMD_LOAD_MONSTER = 40;
    // server to client
    public static final byte MSG_CHARACTERS = 50;
    public static final byte MSG_LOGIN_FAILED = 51;
    public static final byte MSG_ENTER_WORLD = 52;
    public static final byte MSG_NOTICE = 53;
    public static final byte MSG_CHAT = 80;
    public static final byte MSG_FRIENDS = 81;
    public static final byte MSG_FRIEND_STATE = 82;

    private static ActionHandler instance;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream payload = new DataOutputStream(bytes);
    private String host;
    private int port;
    private StreamConnection connection;
    private DataInputStream in;
    private DataOutputStream out;

    public static ActionHandler getInstance() {
        if (instance == null) {
            instance = new ActionHandler();
        }
        return instance;
    }

    /** Connects to host:port on its own thread, logs in, then reads what the server sends. */
    public void start(String host, int port) {
        close();
        this.host = host;
        this.port = port;
        new Thread(this).start();
    }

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
        DataInputStream input;
        try {
            StreamConnection opened = (StreamConnection) Connector.open("socket://" + host + ":" + port);
            synchronized (this) {
                connection = opened;
                in = input = connection.openDataInputStream();
                out = connection.openDataOutputStream();
            }
        } catch (Exception e) {
            close();
            refused(Strings.connectFailed);
            return;
        }
        login(GameMidlet.token, GameMidlet.agentName, GameMidlet.providerId);
        try {
            while (input == in) {
                byte cmd = input.readByte();
                byte[] payload = new byte[input.readInt()];
                input.readFully(payload);
                synchronized (GameScreen.screen) {
                    handle(cmd, new StreamHolder(payload));
                }
            }
        } catch (IOException e) {
            if (input == in) {
                close();
                refused(Strings.connectFailed);
            }
        }
    }

    /** The wait is over and nothing changes but a notice. */
    private static void refused(String text) {
        GameEngine.currentDialog = null;
        GameEngine.waiting = false;
        MessageBanner.showMessage(text);
    }

    /** Applies one message from the server. */
    public void handle(byte cmd, StreamHolder msg) throws IOException {
        DataInputStream d = msg.getInput();
        switch (cmd) {
            case MSG_CHARACTERS: {
                MainMenuScreen menu = MainMenuScreen.getInstance();
                menu.initArrays();
                for (int i = 0; i < 3; i++) {
                    if (d.readBoolean()) {
                        menu.names[i] = d.readUTF();
                        menu.headIds[i] = d.readShort();
                        menu.bodyIds[i] = d.readShort();
                        menu.legIds[i] = d.readShort();
                        menu.weaponIds[i] = d.readShort();
                        menu.scores[i] = d.readInt();
                        menu.descriptions[i] = d.readUTF();
                        menu.levels[i] = d.readByte();
                    }
                }
                GameEngine.currentDialog = null;
                GameEngine.waiting = false;
                menu.show();
                break;
            }
            case MSG_LOGIN_FAILED:
                close();
                refused(d.readUTF());
                break;
            case MSG_ENTER_WORLD: {
                GameCharacter me = GameCharacter.getLocalPlayer();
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
                GameEngine.currentDialog = null;
                GameEngine.waiting = false;
                GameEngine2.getInstance().show();
                break;
            }
            case MSG_NOTICE:
                refused(d.readUTF());
                break;
            case MSG_CHAT: {
                // int charId, UTF name, UTF text: the speaker's bubble and the ticker
                int charId = d.readInt();
                String name = d.readUTF();
                String text = d.readUTF();
                GameCharacter speaker = charId == GameCharacter.getLocalPlayer().charId
                        ? GameCharacter.getLocalPlayer() : GameEngine2.findPlayer(charId);
                if (speaker != null) {
                    speaker.chatBubble = text;
                }
                MessageBanner2.enqueue(name + ": " + text, 40, Fonts.normalFont);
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
                if (d.readBoolean()) {
                    ContactList.getInstance().addName(name);
                } else {
                    ContactList.getInstance().removeName(name);
                }
                break;
            }
            default:
                break;
        }
    }

    /** Starts the payload of a request; send() writes it out. */
    private DataOutputStream begin() {
        bytes.reset();
        return payload;
    }

    /** Writes the payload begun with begin() as one message; nothing is sent when not connected. */
    private void send(byte command) throws IOException {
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

    /** Stopped at: short x, short y, byte facing. */
    public synchronized void sendStopMove() {
        try {
            DataOutputStream d = begin();
            writePosition(d);
            d.writeByte(GameCharacter.getLocalPlayer().facing);
            send(CMD_STOP_MOVE);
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

    /** short x, short y, byte state, byte facing. */
    public synchronized void sendUpdate() {
        try {
            DataOutputStream d = begin();
            GameCharacter me = GameCharacter.getLocalPlayer();
            writePosition(d);
            d.writeByte(me.state);
            d.writeByte(me.facing);
            send(CMD_UPDATE);
        } catch (IOException e) {
            close();
        }
    }

    /** Position sync after a jump of the local player: short x, short y. */
    public synchronized void clear() {
        try {
            DataOutputStream d = begin();
            writePosition(d);
            send(CMD_POSITION);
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
        sendHits(CMD_TARGETS, monsters, players, kind);
    }

    /** Repeated hits (auto attack): byte kind, short skill id, monsters, players. */
    public void sendAction(Vector monsters, Vector players, int kind) {
        sendHits(CMD_ACTION, monsters, players, kind);
    }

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
        sendName(CMD_ADD_FRIEND, name);
    }

    /** UTF name. */
    public synchronized void deleteFriend(String name) {
        sendName(CMD_DELETE_FRIEND, name);
    }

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
            d.writeShort(typeId);
            send(CMD_LOAD_MONSTER);
        } catch (IOException e) {
            close();
        }
    }
}
