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
 * state: login gives the character list, create adds a character, select gives the world and
 * the character's friends (told to the friends as online; closing tells them offline); a chat
 * line goes to every character on the speaker's map, a line to a friend to that friend; a friend
 * is added by name (an unknown name is refused with a notice) and deleted.
 * Lines typed on standard input go as notices to every connection, as a real server sends
 * notices on its own. Messages, both ways: byte command, int length, payload (big-endian), with
 * the numbers of {@link ActionHandler}. Requests not handled yet are read and ignored.
 */
public class GameServer {

    static final int SLOTS = 3;

    static class Character {
        int charId;
        String name;
        byte gender, classId;
        short head, body, leg, weapon, mapId, x = 48, y = 48;
        int score, hp = 100, maxHp = 100, mp = 50, maxMp = 50, gold = 1000;
        String description = "Level 1";
        final List<String> friends = new ArrayList<String>();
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
    private final Map<String, Character> byName = new HashMap<String, Character>();
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private int nextCharId = 1;
    private final int requestedPort;
    private ServerSocket server;

    public GameServer(int port) {
        this.requestedPort = port;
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
                String tok, agent;
                byte provider;
                try {
                    tok = p.readUTF();
                    agent = p.readUTF();
                    provider = p.readByte();
                } catch (IOException e) {
                    log("login: unreadable payload");
                    send(ActionHandler.MSG_LOGIN_FAILED, text("Unreadable login request."));
                    return;
                }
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
                if (c != null) sendEnterWorld(character = c);
                else sendNotice(account == null ? "Not logged in." : "No character " + selected + " here.");
                if (c != null) {
                    sendFriends();
                    friendState(c, true);
                }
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
            case ActionHandler.CMD_DELETE_FRIEND:
                String deleted = p.readUTF();
                if (character == null) return;
                log("delete friend " + deleted + " for " + character.name);
                synchronized (GameServer.this) {
                    character.friends.remove(deleted);
                }
                return;
            default:
                log("command " + cmd + " ignored (" + p.available() + " payload bytes)");
            }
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
        log("listening on 127.0.0.1:" + s.getPort() + "; lines typed here go to every connection");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = stdin.readLine()) != null; ) {
            if (line.length() == 0) continue;
            s.broadcastNotice(line);
            log("notice to " + s.connections.size() + " connection(s): " + line);
        }
        new CountDownLatch(1).await(); // stdin closed: serve until killed
    }
}
