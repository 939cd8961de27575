/**
 * A rectangle: its top-left corner and its size.
 */
final class FrameSize
{
    int x;
    int y;
    int width;
    int height;

    public FrameSize(int x, int y, int width, int height)
    {
        this.x      = x;
        this.y      = y;
        this.width  = width;
        this.height = height;
    }
}
