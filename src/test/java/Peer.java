import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The other player of the tests: a client that speaks the protocol over a plain socket, logs in
 * with its own token, creates and selects its character, and reads and drops what it receives.
 */
final class Peer {

    private final Socket socket;
    private final DataOutputStream out;

    Peer(GameServer server, String name) throws IOException {
        socket = new Socket("127.0.0.1", server.getPort());
        out = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        GameServer.daemon("peer", () -> {
            try {
                while (true) {
                    in.readByte();
                    in.readFully(new byte[in.readInt()]);
                }
            } catch (IOException e) {
                // closed
            }
        });
        send(ActionHandler.CMD_LOGIN, "peer-" + name, "peer", (byte) 0);
        send(ActionHandler.CMD_CREATE_CHARACTER, (byte) 0, name, (byte) 1);
        send(ActionHandler.CMD_SELECT_CHARACTER, name);
    }

    /** One message: String as UTF, Byte, Short and Integer in their widths. */
    synchronized void send(byte command, Object... fields) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        for (Object f : fields) {
            if (f instanceof String) d.writeUTF((String) f);
            else if (f instanceof Byte) d.writeByte((Byte) f);
            else if (f instanceof Short) d.writeShort((Short) f);
            else d.writeInt((Integer) f);
        }
        out.writeByte(command);
        out.writeInt(bytes.size());
        bytes.writeTo(out);
        out.flush();
    }

    void close() throws IOException {
        socket.close();
    }
}
