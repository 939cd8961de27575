/*
 * Keeps a square grid of Tile references indexed [x][y], where null marks an empty cell. Each
 * updateBoard call advances every tile, flags a win for any idle tile holding 2048, and plays one
 * merge sound chosen from the largest step value any tile returned. draw, isBusy and finishMoves
 * walk the same grid to paint, query and stop tiles. getEmptyCells, getCell and setCell let
 * callers find free cells and place a tile at its own gridX and gridY.
 */
import java.util.Vector;

public final class Board
{
    int size;
    Tile[][] cells;

    public Board(int boardSize)
    {
        size  = boardSize;
        cells = new Tile[size][];
        clearCells();
    }

    private void clearCells()
    {
        for (int x = 0; x < size; x++)
        {
            cells[x] = new Tile[size];
            for (int y = 0; y < size; y++)
            {
                cells[x][y] = null;
            }
        }
    }

    public final void updateBoard()
    {
        // Starts at -1 so the sound block is skipped when the board holds no tile or every
        // advance() returns -1 or less.
        int maxStep = -1;
        for (int y = 0; y < size; y++)
        {
            for (int x = 0; x < size; x++)
            {
                if (cells[x][y] != null)
                {
                    int step = cells[x][y].advance();
                    if (step > maxStep)
                    {
                        maxStep = step;
                    }
                    // The check runs on every call, so the win flag, music stop and sound happen
                    // again for as long as an idle 2048 tile stays on the board.
                    if (cells[x][y].isIdle() && cells[x][y].value == 2048)
                    {
                        GameMain.game.won = true;
                        GameMain.stopMusic();
                        GameMain.playSound(14);
                    }
                }
            }
        }
        if (maxStep > -1)
        {
            int soundId    = -1;
            // Each power of two from 4 to 2048 maps to the next sound id, 4 to 13; for example
            // maxStep 64 gives id 8, and any other value leaves -1.
            switch (maxStep)
            {
                case 4:    soundId = 4; break;
                case 8:    soundId = 5; break;
                case 16:   soundId = 6; break;
                case 32:   soundId = 7; break;
                case 64:   soundId = 8; break;
                case 128:  soundId = 9; break;
                case 256:  soundId = 10; break;
                case 512:  soundId = 11; break;
                case 1024: soundId = 12; break;
                case 2048: soundId = 13; break;
            }
            // Small merges only play their sound some of the time
            if (!(maxStep >= 4 && (maxStep >= 32 || Resources.randomInt(0, 1000) > 750)))
            {
                // Values below 4 always stop here, 4, 8 and 16 stop unless the random draw exceeds
                // 750, and 32 or more always play.
                return;
            }
            GameMain.playSound(soundId);
        }
    }

    public final void draw(Painter painter, TextRenderer textRenderer)
    {
        for (int y = 0; y < size; y++)
        {
            for (int x = 0; x < size; x++)
            {
                if (cells[x][y] != null)
                {
                    cells[x][y].paint(painter, textRenderer);
                }
            }
        }
    }

    public final boolean isBusy()
    {
        for (int y = 0; y < size; y++)
        {
            for (int x = 0; x < size; x++)
            {
                if (cells[x][y] != null && !cells[x][y].isIdle())
                {
                    return true;
                }
            }
        }
        return false;
    }

    public final void finishMoves()
    {
        for (int y = 0; y < size; y++)
        {
            for (int x = 0; x < size; x++)
            {
                if (cells[x][y] != null)
                {
                    cells[x][y].stopMove();
                }
            }
        }
    }

    public final Vector getEmptyCells()
    {
        // Points are added column by column, x outer and y inner, so the order is (0,0), (0,1) and
        // so on down each column.
        Vector vector = new Vector();
        for (int x = 0; x < size; x++)
        {
            for (int y = 0; y < size; y++)
            {
                if (cells[x][y] == null)
                {
                    vector.addElement(new Point(x, y));
                }
            }
        }
        return vector;
    }

    public final boolean hasEmptyCells()
    {
        return getEmptyCells().size() > 0;
    }

    public final Tile getCell(Point p)
    {
        // Out-of-range points also give null, so callers cannot tell them from empty cells.
        return isInside(p) ? cells[p.x][p.y] : null;
    }

    public final void setCell(Tile tile, boolean fixed)
    {
        // Replaces whatever tile was at the tile's own grid position; coordinates outside the grid
        // throw ArrayIndexOutOfBoundsException.
        cells[tile.gridX][tile.gridY] = tile;
        cells[tile.gridX][tile.gridY].fixed = fixed;
    }

    public final boolean isInside(Point p)
    {
        return p.x >= 0 && p.x < size && p.y >= 0 && p.y < size;
    }
}
