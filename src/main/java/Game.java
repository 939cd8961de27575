import java.util.Vector;

/**
 * One game on a 4x4 Board. SaveManager keeps the static bestScore; the instance keeps the
 * running score and whether the game is won or over.
 */
final class Game
{
    public static int bestScore = 0;

    Board board;
    int currentScore;
    boolean won;
    boolean over;
    private boolean spawnPending;

    public Game()
    {
        board        = new Board(4);
        currentScore = 0;
        won          = false;
        over         = false;
        addRandomTile();
        addRandomTile();
    }

    /**
     * Slides every tile as far as it goes towards (dx, dy); two equal tiles merge once per move.
     * Ignored while the board is busy, a new tile is due, or the game has ended.
     */
    public final void move(int dx, int dy)
    {
        if (won || over || spawnPending || board.isBusy())
        {
            return;
        }
        boolean moved = false;
        for (int i = 0; i < board.size; i++)
        {
            for (int j = 0; j < board.size; j++)
            {
                // Tiles nearest the edge they move to go first.
                int x = dx > 0 ? board.size - 1 - i : i;
                int y = dy > 0 ? board.size - 1 - j : j;
                Tile tile = board.cells[x][y];
                if (tile == null)
                {
                    continue;
                }
                Point target = new Point(x, y);
                Point next   = new Point(x + dx, y + dy);
                while (board.isInside(next) && board.getCell(next) == null)
                {
                    target = next;
                    next   = new Point(next.x + dx, next.y + dy);
                }
                Tile other = board.getCell(next);
                // A tile that merged in this move has merged set and takes no second merge.
                if (other != null && other.merged == null && other.value == tile.value)
                {
                    target       = next;
                    tile.merged  = new Tile[] {other, tile};
                    currentScore += tile.value << 1;
                    if (currentScore > bestScore)
                    {
                        bestScore = currentScore;
                    }
                }
                if (target.x == x && target.y == y)
                {
                    continue;
                }
                moved = true;
                board.cells[x][y] = null;
                tile.moveTo(x, y, target.x, target.y);
                tile.gridX = target.x;
                tile.gridY = target.y;
                // A merging tile replaces the one it lands on and doubles when it arrives.
                board.setCell(tile, tile.merged == null);
            }
        }
        spawnPending = moved;
    }

    /**
     * Runs each frame: animates the tiles and, once they rest after a move, adds the new tile.
     */
    public final void update()
    {
        if (won || over)
        {
            return;
        }
        board.updateBoard();
        if (spawnPending && !board.isBusy() && !won)
        {
            spawnPending = false;
            addRandomTile();
        }
    }

    /**
     * A 2, or one time in ten a 4, pops in on a random empty cell; the game is over when the board
     * is then full with no equal neighbours.
     */
    private void addRandomTile()
    {
        Vector empty = board.getEmptyCells();
        Tile tile = new Tile((Point) empty.elementAt(Resources.randomInt(0, empty.size())),
                Resources.randomInt(0, 10) == 0 ? 4 : 2);
        board.setCell(tile, true);
        tile.startPop();
        over = !board.hasEmptyCells() && !canMerge();
    }

    private boolean canMerge()
    {
        for (int x = 0; x < board.size; x++)
        {
            for (int y = 0; y < board.size; y++)
            {
                Tile right = board.getCell(new Point(x + 1, y));
                Tile below = board.getCell(new Point(x, y + 1));
                if ((right != null && right.value == board.cells[x][y].value)
                        || (below != null && below.value == board.cells[x][y].value))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
