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
    public static final byte CMD_LOAD_MONSTER = 40;
    // server to client
    public static final byte MSG_CHARACTERS = 50;
    public static final byte MSG_LOGIN_FAILED = 51;
    public static final byte MSG_ENTER_WORLD = 52;
    public static final byte MSG_NOTICE = 53;

    private static ActionHandler instance;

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
            default:
                break;
        }
    }

    /** Writes one message; nothing is sent when not connected. */
    public synchronized void send(byte command, byte[] payload) {
        if (out == null) {
            return;
        }
        try {
            out.writeByte(command);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
    }

    private static DataOutputStream newPayload(ByteArrayOutputStream bytes) {
        return new DataOutputStream(bytes);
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
    public void login(String token, String agent, byte provider) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            d.writeUTF(token);
            d.writeUTF(agent);
            d.writeByte(provider);
            send(CMD_LOGIN, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** UTF name. */
    public void selectCharacter(String name) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            d.writeUTF(name);
            send(CMD_SELECT_CHARACTER, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** byte slot, UTF name, byte gender. */
    public void createCharacter(int slot, String name, int gender) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            d.writeByte(slot);
            d.writeUTF(name);
            d.writeByte(gender);
            send(CMD_CREATE_CHARACTER, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** End of a skill cast: short skill id. */
    public void sendStop() {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            d.writeShort(currentSkillId());
            send(CMD_STOP, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Stopped at: short x, short y, byte facing. */
    public void sendStopMove() {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            writePosition(d);
            d.writeByte(GameCharacter.getLocalPlayer().facing);
            send(CMD_STOP_MOVE, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Entered a zone at: short x, short y. */
    public void sendChangeMap() {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            writePosition(d);
            send(CMD_CHANGE_MAP, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** short x, short y, byte state, byte facing. */
    public void sendUpdate() {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            GameCharacter me = GameCharacter.getLocalPlayer();
            writePosition(d);
            d.writeByte(me.state);
            d.writeByte(me.facing);
            send(CMD_UPDATE, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Position sync after a jump of the local player: short x, short y. */
    public void clear() {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            writePosition(d);
            send(CMD_POSITION, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Ground item pick-up: int item id. */
    public void sendPickup(int itemId) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            d.writeInt(itemId);
            send(CMD_PICKUP, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Use the bag slot: byte slot. */
    public void sendUseSlot(int slot) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            d.writeByte(slot);
            send(CMD_USE_SLOT, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** short skill id. */
    public void sendSwitchSkill(int skillId) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            d.writeShort(skillId);
            send(CMD_SWITCH_SKILL, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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

    private void sendHits(byte command, Vector monsters, Vector players, int kind) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            d.writeByte(kind);
            d.writeShort(currentSkillId());
            writeMonsters(d, monsters);
            writePlayers(d, players);
            send(command, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** UTF text. */
    public void sendChat(String text) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            d.writeUTF(text);
            send(CMD_CHAT, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** short monster type id. */
    public void loadMonster(int typeId) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = newPayload(b);
            d.writeShort(typeId);
            send(CMD_LOAD_MONSTER, b.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
