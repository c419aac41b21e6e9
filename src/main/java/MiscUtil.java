import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class MiscUtil {

    private static Random random = new Random();

    public static int randomInt(int i) {
        return random.nextInt(i);
    }

    public static int randomOffset() {
        return (-7 + random.nextInt(14));
    }

    public static byte[] readBytes(StreamHolder holder) {
        try {
            int length = holder.getInput().readInt();
            return readLength(holder.getInput(), length);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static byte[] readBytes(DataInputStream stream) {
        try {
            int length = stream.readInt();
            return readLength(stream, length);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static byte[] readLength(InputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        byte[] chunk = new byte[Math.min(length, 4096)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public static String replaceAll(String s, String pattern, String repl) {
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        while ((pos = s.indexOf(pattern)) != -1) {
            sb.append(s.substring(0, pos) + repl);
            s = s.substring(pos + pattern.length());
        }
        sb.append(s);
        return sb.toString();
    }

    public static String formatThousands(String gold) {
        String t = "", sign = "";
        if (gold.equals("")) {
            return t;
        }
        if (gold.charAt(0) == '-') {
            sign = "-";
            gold = gold.substring(1);
        }
        for (int i = gold.length() - 1; i >= 0; i--) {
            if ((gold.length() - 1 - i) % 3 == 0 && gold.length() - 1 - i > 0) {
                t = gold.charAt(i) + "." + t;
            } else {
                t = gold.charAt(i) + t;
            }
        }
        return sign + t;
    }

    public static void sendSms(String s, short port) {
        GameMidlet.runTask(s, "sms://" + port, new MenuItem("", GameEngine.mainHandler, 88827, null), new MenuItem("", GameEngine.mainHandler, 88828, null));
    }

    public static void openUrl(String url) {
        try {
            GameMidlet.instance.platformRequest(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            GameMidlet.instance.notifyDestroyed();
        }
    }

    public static String formatDuration(int second) {
        int sec = second;
        int min = 0;
        int hour = 0;
        int day = 0;
        String t = "";
        if (second >= 60) {
            min = second / 60;
            sec = second % 60;
        }

        if (min >= 60) {
            hour = min / 60;
            min = min % 60;
        }
        if (hour >= 24) {
            day = hour / 24;
            hour = hour % 24;
        }
        if (day > 0) {
            t = t + day;
            t = t + "d";
            t = t + hour;
            t = t + "h";
        } else if (hour > 0) {
            t = t + hour;
            t = t + "h";
            t = t + min;
            t = t + "'";
        } else {
            if (min > 9) {
                t = t + min;
            } else {
                t = t + "0" + min;
            }
            t = t + ":";
            if (sec > 9) {
                t = t + sec;
            } else {
                t = t + "0" + sec;
            }
        }

        return t;
    }

    public static String[] splitString(String original, String separator) {
        Vector nodes = new Vector();
        int index = original.indexOf(separator);
        while (index >= 0) {
            nodes.addElement(original.substring(0, index));
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        nodes.addElement(original);
        String[] result = new String[nodes.size()];
        if (nodes.size() > 0) {
            for (int loop = 0; loop < nodes.size(); loop++) {
                result[loop] = (String) nodes.elementAt(loop);
            }
        }
        return result;
    }
}
