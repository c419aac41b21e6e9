import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/** Another player's phone: speaks the protocol to the stand-in server over a socket. */
public final class RawClient {

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    public final int charId;

    /** Logs in with its own token, creates the character in slot 0 (if new) and enters the world. */
    public RawClient(int port, String token, String name) throws IOException {
        socket = new Socket("127.0.0.1", port);
        // A read that gets nothing for 10 s throws, so a missing message fails the test instead of
        // hanging it.
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        // The token picks the account, so each different token is a separate account.
        send(ActionHandler.CMD_LOGIN, token, "test", (byte) 0);
        send(ActionHandler.CMD_CREATE_CHARACTER, (byte) 0, name, (byte) 0);
        send(ActionHandler.CMD_SELECT_CHARACTER, name);
        // The character lists sent before are skipped; the enter-world payload starts with the
        // char id.
        charId = next(ActionHandler.MSG_ENTER_WORLD).readInt();
    }

    /** A message of Strings (UTF), Bytes, Shorts and Integers, each in its width. */
    public void send(byte cmd, Object... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        for (Object f : fields) {
            // Any type not named here is cast to Integer and throws, so pass numbers cast to their
            // width.
            if (f instanceof String) d.writeUTF((String) f);
            else if (f instanceof Byte) d.writeByte((Byte) f);
            else if (f instanceof Short) d.writeShort((Short) f);
            else d.writeInt((Integer) f);
        }
        // Frame: command byte, int payload length, payload, all big-endian.
        out.writeByte(cmd);
        out.writeInt(bytes.size());
        bytes.writeTo(out);
        out.flush();
    }

    /** The payload of the next message with this command; others are skipped. */
    public DataInputStream next(byte cmd) throws IOException {
        // The loop ends only on a match, or on an exception at end of stream or timeout.
        while (true) {
            byte c = in.readByte();
            // readFully waits for the whole payload, which may arrive in several reads.
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            if (c == cmd) return new DataInputStream(new ByteArrayInputStream(payload));
        }
    }

    public void close() throws IOException {
        socket.close();
    }
}
