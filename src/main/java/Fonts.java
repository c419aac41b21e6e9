/*
 * Pairs a MIDP system font with a colour and draws, measures, outlines and wraps text through the
 * Graphics that GraphicsCanvas holds. The shared static fonts are built once, and several fields
 * are aliases of the same objects. Each draw call sets font and colour again, because that
 * Graphics is shared with all other drawing. splitLines measures with stringWidth, so the same
 * text can wrap differently on devices whose system fonts differ.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import java.util.Vector;

/**
 * A MIDP font with a colour. Anchors: 0 left, 1 right, 2 centred, always from the top.
 */
public final class Fonts {

    public static Fonts normalFont = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xFFFFFF);
    public static Fonts boldFont = new Fonts(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFFF);
    public static Fonts bigFont = new Fonts(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFFFFF);
    public static Fonts smallFont = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xDDDDDD);
    /**
     * These alias fields name existing objects; static fields initialise in textual order, so each
     * must stay below the font it copies or it would be null.
     */
    public static Fonts defaultFont = smallFont;
    public static Fonts titleFont = boldFont;
    public static Fonts menuFont = boldFont;
    public static Fonts listFont = normalFont;
    public static Fonts listHighlightFont = new Fonts(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFF00);
    public static Fonts nameFont = new Fonts(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFFF);
    public static Fonts labelFont = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x000000);
    public static Fonts chatFont = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x000000);
    public static Fonts bubbleFont = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xFFFFFF);
    public static Fonts bannerFont = new Fonts(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFCC00);
    /** Outline fonts: the sixth argument of drawText. */
    public static Fonts outline = labelFont;
    public static Fonts nameColor = labelFont;
    public static Fonts textColor = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x400000);

    private final Font font;
    private final int color;

    public Fonts(int style, int size, int color) {
        // The face is always the system face; style and size are requests that the device matches
        // to the fonts it has.
        this.font = Font.getFont(Font.FACE_SYSTEM, style, size);
        this.color = color;
    }

    public final int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final void drawString(GraphicsCanvas canvas, String text, int x, int y, int anchor) {
        Graphics g = canvas.g;
        // Font and colour are set on every call because other code changes the shared Graphics
        // between draws.
        g.setFont(font);
        g.setColor(color);
        // Anchor 2 maps to HCENTER, 1 to RIGHT and any other value to LEFT, always combined with
        // TOP.
        g.drawString(text, x, y, Graphics.TOP | (anchor == 2 ? Graphics.HCENTER : anchor == 1 ? Graphics.RIGHT : Graphics.LEFT));
    }

    /** Draws the text outlined: first in the outline font one pixel around, then in this font. */
    public final void drawText(GraphicsCanvas canvas, String text, int x, int y, int anchor, Fonts outline) {
        // Four copies, each offset by one pixel left, right, up or down, are painted first so the
        // main text covers their middle.
        outline.drawString(canvas, text, x - 1, y, anchor);
        outline.drawString(canvas, text, x + 1, y, anchor);
        outline.drawString(canvas, text, x, y - 1, anchor);
        outline.drawString(canvas, text, x, y + 1, anchor);
        drawString(canvas, text, x, y, anchor);
    }

    /** Breaks the text at spaces into lines no wider than width; a longer word keeps a line of its own. */
    public final String[] splitLines(String text, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // The <= lets the final word, which has no space after it, be read once: end falls back to
        // the text length.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            // A word moves to a new line only when the current line already holds something, so an
            // over-wide word still gets a line of its own. For example, "ab cd" too wide as one
            // line gives "ab" then "cd".
            if (line.length() > 0 && stringWidth(joined) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        // The last line is added after the loop, so the result always has at least one entry; an
        // empty text gives one empty line.
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
