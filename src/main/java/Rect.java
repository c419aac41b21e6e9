/**
 * Edge coordinates start at 0, and nothing keeps left at or below right.
 */
public final class Rect
{
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect(){
    }
}
