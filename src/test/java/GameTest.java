/*
 * Drives GameMain on the headless emulator without starting its thread: each test calls update
 * itself, one frame per call. setUp starts a fresh MIDlet, empties the board that the Game
 * constructor filled and zeroes the best score. put places a settled tile, and key turns a game
 * action into a key code so that keyPressed stores that same action.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class GameTest
{
    private GameMain game;
    private Game play;

    @Before
    public void setUp()
    {
        game = Emulator.newGame();
        play = GameMain.game;
        for (int x = 0; x < 4; x++)
        {
            for (int y = 0; y < 4; y++)
            {
                play.board.cells[x][y] = null;
            }
        }
        Game.bestScore = 0;
    }

    private void put(int x, int y, int value)
    {
        play.board.setCell(new Tile(new Point(x, y), value), true);
    }

    private int value(int x, int y)
    {
        return play.board.cells[x][y].value;
    }

    private void key(int gameAction)
    {
        game.keyPressed(game.getKeyCode(gameAction));
    }

    @Test
    public void leftKeySlidesMergesEachPairOnceScoresAndAddsATile()
    {
        put(0, 0, 2);
        put(1, 0, 2);
        put(2, 0, 2);
        put(3, 0, 2);
        put(3, 1, 4);
        // Tiles nearest the left edge are handled first. (1,0) merges into (0,0), (2,0) stops
        // beside that merged 4, and (3,0) merges with it. The 4 on row 1 slides to (0,1), and the
        // score is 4 + 4 = 8.
        key(Canvas.LEFT);
        game.update();
        assertTrue("tiles animate", play.board.isBusy());
        // Sent while the tiles still move, so this move is ignored: three tiles plus the one new
        // tile fill 4 cells.
        key(Canvas.RIGHT);
        Emulator.settle(game);

        assertEquals(4, value(0, 0));
        assertEquals(4, value(1, 0));
        assertEquals(4, value(0, 1));
        assertEquals(4, 16 - play.board.getEmptyCells().size());
        assertEquals(8, play.currentScore);
        assertEquals(8, Game.bestScore);
    }

    @Test
    public void a2048TileWinsAndFireStartsANewGameSavingTheBest()
    {
        put(2, 3, 1024);
        put(2, 1, 1024);
        // DOWN handles y = 3 first, so (2,1) slides to (2,2) and then merges into (2,3).
        key(Canvas.DOWN);
        Emulator.settle(game);
        assertTrue(play.won);
        assertEquals(2048, value(2, 3));

        key(Canvas.FIRE);
        game.update();
        assertNotSame(play, GameMain.game);
        Game.bestScore = 0;
        // The best score is zeroed so that only the record saved by FIRE can bring back 2048.
        new SaveManager().load();
        assertEquals(2048, Game.bestScore);
    }

    @Test
    public void aSwipeThatFillsTheBoardWithNoMergeEndsTheGameAndATapRestarts()
    {
        int[][] rows = {{8, 16, 8, 16}, {16, 8, 16, 8}, {8, 16, 8, 16}, {32, 64, 32, 0}};
        for (int y = 0; y < 4; y++)
        {
            for (int x = 0; x < 4; x++)
            {
                if (rows[y][x] > 0)
                {
                    put(x, y, rows[y][x]);
                }
            }
        }
        game.pointerPressed(40, 200);
        game.pointerDragged(120, 205);
        // dx 160 and dy 10 make a RIGHT swipe. Row 3 becomes empty, 32, 64, 32, and the new tile
        // lands on (0,3), the only empty cell. Its neighbours there are an 8 and a 32, so nothing
        // can merge.
        game.pointerReleased(200, 210);
        Emulator.settle(game);
        assertEquals(32, value(3, 3));
        assertTrue(play.over);

        Emulator.tap(game, 120, 200);
        assertNotSame(play, GameMain.game);
        assertFalse(GameMain.game.over);
    }

    @Test(timeout = 10000)
    public void startingAgainAfterAPauseKeepsOneGameLoop() throws InterruptedException
    {
        TwoZeroFourEight midlet = (TwoZeroFourEight) GameMain.midlet;
        midlet.startApp();
        midlet.startApp();
        Thread.sleep(200);
        int loops = 0;
        for (java.util.Iterator i = Thread.getAllStackTraces().values().iterator(); i.hasNext();)
        {
            StackTraceElement[] stack = (StackTraceElement[]) i.next();
            // A thread whose frame just above the bottom one is in GameMain is running the game
            // loop.
            loops += stack.length > 1 && stack[stack.length - 2].getClassName().equals("GameMain") ? 1 : 0;
        }
        // The loop is ended before the assertion, so a failure leaves no game thread running.
        game.setScreen(GameMain.SCREEN_EXIT);
        assertEquals(1, loops);
    }
}
