/*
 * Drives a game through the emulator with taps at fixed screen coordinates and reads single pixels
 * to tell which screen shows, since the board colour at (12,200) appears only while the play
 * screen is uncovered. The exit case also checks that the best score survives a save and load.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The play screen's Help and Exit buttons and the screens they open, driven by taps.
 */
public class ScreensTest
{
    private static final int BOARD = 0xBBADA0;

    @Test(timeout = 10000)
    public void moreGamesArrowsStepTheEntryBackReturnsAndExitSavesAndEnds()
    {
        GameMain game = Emulator.newGame();
        assertEquals(BOARD, Emulator.pixel(game, 12, 200));
        Emulator.tap(game, 186, 360);
        assertNotEquals("drawn over the game", BOARD, Emulator.pixel(game, 12, 200));

        // The pixel at (100,160) stands for the shown entry; right, left, left, right nets zero
        // steps, so the first entry must return.
        int entry = Emulator.pixel(game, 100, 160);
        Emulator.tap(game, 223, 200);
        int next = Emulator.pixel(game, 100, 160);
        assertNotEquals(entry, next);
        Emulator.tap(game, 17, 200);
        Emulator.tap(game, 17, 200);
        Emulator.tap(game, 223, 200);
        assertEquals(entry, Emulator.pixel(game, 100, 160));

        Emulator.tap(game, 188, 290);
        assertEquals(BOARD, Emulator.pixel(game, 12, 200));

        Emulator.tap(game, 186, 360);
        // Set just before the Exit tap so the save holds it, then cleared so only the load can
        // bring 4321 back.
        Game.bestScore = 4321;
        Emulator.tap(game, 115, 290);
        game.run();
        Game.bestScore = 0;
        new SaveManager().load();
        assertEquals(4321, Game.bestScore);
    }

    @Test
    public void helpOpensFromItsButtonAndATapReturns()
    {
        GameMain game = Emulator.newGame();
        Emulator.tap(game, 54, 360);
        assertEquals(0xFAF8EF, Emulator.pixel(game, 12, 200));
        Emulator.tap(game, 120, 200);
        assertEquals(BOARD, Emulator.pixel(game, 12, 200));
    }
}
