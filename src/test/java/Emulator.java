import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: starts MicroEmulator headless once (record stores in memory, a 240x400 screen) and
 * builds the game as the MIDlet does.
 */
final class Emulator
{
    private static boolean started = false;

    static synchronized void start()
    {
        if (!started)
        {
            new Headless();
            Common common = (Common) MIDletBridge.getMicroEmulator();
            common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "240", "400"})),
                    null, J2SEDevice.class);
            started = true;
        }
    }

    static GameMain newGame()
    {
        start();
        new TwoZeroFourEight();
        return GameMain.getInstance();
    }

    static void tap(GameMain game, int x, int y)
    {
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
        game.update();
    }

    /** Enough frames for any slide, pop and new tile to finish. */
    static void settle(GameMain game)
    {
        for (int i = 0; i < 60; i++)
        {
            game.update();
        }
    }

    /** The colour of one pixel of the current screen. */
    static int pixel(GameMain game, int x, int y)
    {
        Image image = Image.createImage(240, 400);
        game.paint(image.getGraphics());
        return pixel(image, x, y);
    }

    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
