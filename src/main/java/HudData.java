import java.util.Vector;

/**
 * The current map: tile flags, zones, size (in pixels), id and type.
 */
public final class HudData {

    /**
     * Flags and the ground snapping below use this one size.
     */
    public static int tileSize = 24;
    /** Map size in pixels. */
    public static int mapWidth;
    public static int mapHeight;
    /** Flags per tile, row by row: (mapWidth / tileSize) * (mapHeight / tileSize). */
    public static int[] tileFlags = new int[0];
    public static Vector zones = new Vector();
    public static byte backgroundId;
    public static int mapId;
    public static int mapType;
    public static int gold;
    public static int groundOffset;
    public static String overrideMessage;

    public static void clear() {
        mapWidth = 0;
        mapHeight = 0;
        tileFlags = new int[0];
        // backgroundId and gold are kept across clear.
        zones.removeAllElements();
        mapId = 0;
        mapType = 0;
        groundOffset = 0;
        overrideMessage = null;
    }

    /** Flags of the tile at pixel x, y; 0 outside the map. */
    public static int flagsAt(int x, int y) {
        if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) {
            return 0;
        }
        // For example, with x 50, y 30 and mapWidth 240, the index is 1 * 10 + 2 = 12.
        int i = (y / tileSize) * (mapWidth / tileSize) + x / tileSize;
        // A flag array shorter than the map reads as 0 beyond its end.
        if (i >= tileFlags.length) {
            return 0;
        }
        return tileFlags[i];
    }

    public static boolean hasFlag(int x, int y, int flag) {
        return (flagsAt(x, y) & flag) != 0;
    }

    /** The tile boundary at or before v. */
    public static int groundAt(int v) {
        // Division truncates toward zero: 50 gives 48, and -5 gives 0.
        return v / tileSize * tileSize;
    }

    /** The tile boundary at or after v. */
    public static int ceilAt(int v) {
        // 50 gives 72, while 48 stays 48.
        return (v + tileSize - 1) / tileSize * tileSize;
    }

    /** A ripple on the water under the feet. */
    public static void markWater(int x, int y) {
        Effects.play(WorldScreen.WATER_MARK, x, y, 1);
    }

    /** A ripple on the water beside the feet, running the other way. */
    public static void markWaterSide(int x, int y) {
        Effects.play(WorldScreen.WATER_MARK, x, y, 1, (byte) -1);
    }
}
