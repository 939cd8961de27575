/**
 * A board cell position, x across and y down.
 */
final class Point
{
    int x;
    int y;

    public Point(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
