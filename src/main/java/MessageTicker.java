/*
 * Shows one queued message at a time in a top banner: enqueue adds or merges texts, update steps a
 * state machine once per tick, and render draws the current text at scrollX. The states are 0
 * slide in, 2 hold, 3 scroll out, 4 pause and 5 take the next message, all kept in shared static
 * fields.
 */
import java.util.Vector;

public final class MessageTicker
{
    private static Vector queue = new Vector();
    private static TextLabel current = null;
    private static int state = 5;
    private static int stateTicks;
    private static int scrollX;
    private static int textWidth;
    /**
     * Left edge the text settles at; it becomes 1 on 128-pixel-wide screens.
     */
    private static int restX = 2;

    public static int bannerHeight = 15;

    public static void render(final GraphicsCanvas g){
        final int canvasWidth =GameEngine.screenWidth;

        if (current == null)
        {
            return;
        }

        g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        if (!GameEngine.simpleUi)
        {
            DrawUtil.drawPanel(-6, -4, canvasWidth + 10, bannerHeight + 8, g);
        } else
        {
            g.setColor(0x0);
            g.fillRect(0, 0, canvasWidth, bannerHeight);
        }
        // Narrows the clip to the banner so the scrolling text is never drawn below it.
        g.setClip(0, 0, canvasWidth, bannerHeight + 5);
        current.font.drawString(g, current.text, scrollX, 5, 0x0);
    }

    public static void update(){
        if (GameEngine.simpleUi)
        {
            //set bannerHeight
            bannerHeight = 20;
        }

        if (state == 0){
            // Moves a third of the remaining gap each tick, truncated toward zero. With restX 2, a
            // text at 10 goes to 8, 6, 5 and 4, where a gap of 2 ends the slide; small gaps give
            // zero steps, so without this snap the text would stall.
            scrollX += (restX - scrollX) / 3;
            if (scrollX - restX < 3)
            {
                scrollX = restX + 2;
                state = 2;
                stateTicks = 0;
                return;
            }
        }

        if (state == 2)
        {
            if (++stateTicks > current.width/*duration*/)
            {
                state = 3;
                stateTicks = 0;
                return;
            } else
            {
                return;
            }
        }
        if (state == 3)
        {
            // Moves 2 pixels a tick until the text's right end is more than 160 pixels from the
            // right edge, then 6; the message is done once that end passes restX.
            if (scrollX + textWidth < restX + GameEngine.screenWidth - 160)
            {
                scrollX -= 6;
            } else
            {
                scrollX -= 2;
            }
            if (scrollX + textWidth < restX)
            {
                state = 4;
                stateTicks = 0;
                return;
            } else
            {
                return;
            }
        }
        if (state == 4)
        {
            if (++stateTicks > 10)
            {
                state = 5;
                stateTicks = 0;
                return;
            } else
            {
                return;
            }
        }
        if (state == 5)
        {
            if (queue.size() > 0)
            {
                TextLabel next =  (TextLabel)queue.firstElement();
                queue.removeElementAt(0);
                // A queued copy of the text already shown is discarded, and the current message
                // stays idle in state 5.
                if (current != null && next.text.equals(current.text))
                {
                    return;
                }
                current = next;
                textWidth = next.font.stringWidth(current.text);
                stateTicks = 0;
                state = 0;
                scrollX = GameEngine.screenWidth;
                return;
            }
            // With nothing queued, render draws nothing; in simple UI the banner height drops to 0
            // until the next update sets it back to 20.
            current = null;
            //no message left: the banner takes no space
            if (GameEngine.simpleUi)
            {
                bannerHeight = 0;
            }
        }
    }

    public static void enqueue(String text, int holdTicks, Fonts font){
        String str = text;
        boolean canCons = false;

        // Exact repeats of the shown text or the last queued text are dropped.
        if (current != null && current.text != null && str.equals(current.text))
        {
            canCons = true;
        } else
        if (queue.size() > 0 && str.equals(((TextLabel)queue.lastElement()).text))
        {
            canCons = true;
        } else
        if (str.length() >= 8)
        {
            String prefix;
            //check for consolidation
            if(current != null && current.text != null && state < 3 && current.text.length() >= 8 && str.substring(0, 8).equals(current.text.substring(0, 8))){
                int i = 7;
                while(i < str.length() && i < current.text.length() && str.charAt(i) == current.text.charAt(i)){
                    i++;
                }
                prefix = str.substring(i, str.length());
                current.text = (new StringBuffer(String.valueOf(current.text))).append(", ").append(prefix).toString();
                state = 2;
                stateTicks = 0;
                canCons = true;
            } else
            if(queue.size() > 0 && (prefix = ((TextLabel)queue.lastElement()).text).length() >= 8 && str.substring(0, 8).equals(prefix.substring(0, 8))){
                int i;
                for(i = 7; i < str.length() && i < prefix.length() && str.charAt(i) == prefix.charAt(i); i++ );
                str = str.substring(i, str.length());
                ((TextLabel)queue.lastElement()).text = (new StringBuffer(String.valueOf(prefix))).append(", ").append(str).toString();
                canCons = true;
            }
        }
        if (canCons)
        {
            return;
        } else
        {
            if(GameEngine.screenWidth == 128)
                restX = 1;
            // Drops the oldest entry once more than 10 are waiting, so at most 11 stay queued.
            if(queue.size() > 10)
                queue.removeElementAt(0);
            queue.addElement(new TextLabel(text, font, holdTicks));
        }
    }
}
