/**
 * A region of an image: its left and top edges, its width and height.
 */
public final class Rect
{
    public int left;
    public int top;
    public int width;
    public int height;

    public Rect(){
    }
}
