import javax.microedition.lcdui.Image;

import java.util.Hashtable;

/**
 * Draws images by id. There is no art: every id is drawn as a blank placeholder, made at run time
 * and kept in the cache. sizes[id] is {sheet, x, y, width, height}.
 */
public final class ImageDrawer {

    public static final int IMAGE_COUNT = 2048;
    private static final int SIZE = 16;

    public static int[][] sizes = new int[IMAGE_COUNT][];
    private static Hashtable cache = new Hashtable();

    static {
        int[] placeholder = {0, 0, 0, SIZE, SIZE};
        for (int i = 0; i < IMAGE_COUNT; i++) {
            sizes[i] = placeholder;
        }
    }

    public static boolean isLoaded(int imageId) {
        return imageId >= 0 && imageId < IMAGE_COUNT;
    }

    public static int frameHeight(int imageId) {
        return sizes[imageId][4];
    }

    public static void clearCache() {
        cache.clear();
    }

    private static Image get(int imageId) {
        Integer key = new Integer(imageId);
        Image image = (Image) cache.get(key);
        if (image == null) {
            image = blank(sizes[imageId][3], sizes[imageId][4], 0x40808080);
            cache.put(key, image);
        }
        return image;
    }

    /** A blank placeholder of one colour (ARGB). */
    public static Image blank(int width, int height, int argb) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    public static void drawFrame(GraphicsCanvas canvas, int imageId, int x, int y, int transform, int anchor) {
        if (!isLoaded(imageId)) {
            return;
        }
        Image image = get(imageId);
        canvas.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
