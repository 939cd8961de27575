/*
 * Starting goes through create: the constructor loads the saved settings, the font and the images,
 * newGame builds a Game and restarts the music, and setScreen(SCREEN_PLAY) registers the help and
 * exit widgets. Key and pointer handlers run on the event thread. They only store pendingAction or
 * pass events to the widgets in controls. The loop in run works on the game thread and reads that
 * action once per frame in update, then repaints. setScreen swaps the widget list and sets the
 * state that update and paint both switch on, and SCREEN_EXIT ends the loop.
 */
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen Canvas and the game's thread. It holds the settings that SaveManager keeps,
 * hands pointer events to the current screen's widgets, and updates and repaints about 25 times
 * a second.
 */
public final class GameMain extends Canvas implements Runnable
{
    // Screens for setScreen; 16 saves and ends the MIDlet.
    static final int SCREEN_PLAY = 0;
    static final int SCREEN_HELP = 1;
    static final int SCREEN_MORE = 2;
    static final int SCREEN_EXIT = 16;

    public static MIDlet midlet = null;
    public static Game game = null;
    public static int prevState = SCREEN_PLAY;
    // Colours of the tiles 2 to 256, then of every larger tile
    public static int[] tileColors = {0xEEE4DA, 0xEDE0C8, 0xF2B179, 0xF59563, 0xF67C5F, 0xF65E3B,
        0xEDCF72, 0xEDCC61, 0xEDC850};
    public static String playerName = "";
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    public static int language = 127;
    public static boolean enabledByDefault = true;
    public static boolean disabledByDefault = false;
    /**
     * The static block below fills all twelve slots, so every slot holds a Timer before any code
     * reads one.
     */
    public static Timer[] slots = new Timer[12];
    public static long frameTimeout = 1000L;

    private static GameMain instance = null;
    private static Player music = null;
    /**
     * One cached Player for each sound id from 0 to 14, made the first time playSound uses it.
     */
    private static Player[] sounds = new Player[15];

    private int state = SCREEN_PLAY;
    private Vector controls = new Vector();
    private Painter painter = new Painter();
    private TextRenderer font;
    private Widget helpButton;
    private Widget exitButton;
    private HelpScreen helpScreen;
    // The last key or swipe as a game action, handled by the game's thread
    private int pendingAction = 0;
    private int pressX;
    private int pressY;

    static
    {
        for (int i = 0; i < slots.length; i++)
        {
            slots[i] = new Timer();
        }
    }

    private GameMain()
    {
        setFullScreenMode(true);
        // The settings are loaded before create calls newGame, so musicEnabled already holds the
        // saved value when the music starts.
        new SaveManager().load();
        font = new TextRenderer(TileMap.load(Resources.readResource("/font.txt"), Resources.readResource("/font.png")));
        GameImage[] images = new GameImage[25];
        for (int i = 0; i < images.length; i++)
        {
            // Loads /menu0.png to /menu24.png and hands them to MainMenu in that order.
            images[i] = new GameImage(Resources.readResource("/menu" + i + ".png"));
        }
        MainMenu.getInstance().initLayout(images, 0);
        helpButton = new Widget(new GameImage(Resources.readResource("/help.png")), 14, 340, true);
        exitButton = new Widget(new GameImage(Resources.readResource("/exit.png")), 146, 340, true);
        helpScreen = new HelpScreen(font, "Tap: back");
    }

    public static GameMain create()
    {
        // Set before newGame and setScreen run; getInstance returns null until this point.
        instance = new GameMain();
        instance.newGame();
        instance.setScreen(SCREEN_PLAY);
        return instance;
    }

    public static GameMain getInstance()
    {
        return instance;
    }

    /**
     * Linear tween: begin at step 0, begin + change at step total.
     */
    public static int mapLinear(int step, int begin, int change, int total)
    {
        // Integer arithmetic that multiplies before it divides. For example, step 3 of total 10
        // with begin 0 and change 100 gives 300 / 10 = 30. A total of 0 throws
        // ArithmeticException.
        return begin + change * step / total;
    }

    /**
     * Back ease-out tween: overshoots begin + change a little before it settles there.
     */
    public static float easeOutBack(int step, int begin, int change, int total)
    {
        float overshoot = 1.70158f;
        // t runs from -1 at step 0 to 0 at step total. At step 0 the bracket is (-1)(-2.70158 +
        // 1.70158) + 1 = 0, giving begin, and at step total it is 1, giving begin + change.
        // Halfway, t = -0.5 gives about 1.088, so the value passes the end by about 9% of change.
        float t = (float) step / total - 1;
        return change * (t * t * ((overshoot + 1) * t + overshoot) + 1) + begin;
    }

    public static void playSound(int id)
    {
        if (!soundEnabled)
        {
            return;
        }
        try
        {
            // Each Player is made once and then reused, and rewinding to 0 makes a repeated sound
            // start from the beginning. An id outside 0 to 14 throws inside the try and is ignored
            // like any other failure.
            if (sounds[id] == null)
            {
                sounds[id] = createPlayer("/sound" + id + ".wav");
            }
            sounds[id].setMediaTime(0);
            sounds[id].start();
        }
        catch (Exception ex)
        {
            // No audio on this phone: the game goes on silent.
        }
    }

    public static void stopMusic()
    {
        try
        {
            if (music != null)
            {
                music.close();
            }
        }
        catch (Exception ex)
        {
        }
        // Cleared even when close throws, so the next newGame makes a fresh Player.
        music = null;
    }

    private static Player createPlayer(String name) throws Exception
    {
        // The whole WAV is read into memory first. A missing file gives a null array, which fails
        // here and lands in the caller's catch.
        return Manager.createPlayer(new ByteArrayInputStream(Resources.readResource(name)), "audio/x-wav");
    }

    private void newGame()
    {
        game = new Game();
        // The old track is closed before a new one starts, so two tracks do not play at once.
        stopMusic();
        if (musicEnabled)
        {
            try
            {
                music = createPlayer("/music.wav");
                // A loop count of -1 repeats the track until it is closed.
                music.setLoopCount(-1);
                music.start();
            }
            catch (Exception ex)
            {
            }
        }
    }

    public final void addControl(Widget widget)
    {
        controls.addElement(widget);
    }

    public final void setScreen(int screen)
    {
        if (screen == SCREEN_EXIT)
        {
            // state is set first so that run's loop stops after its current frame. The settings
            // are saved before notifyDestroyed ends the MIDlet.
            state = screen;
            stopMusic();
            new SaveManager().save();
            midlet.notifyDestroyed();
            return;
        }
        // After this, only the new screen's widgets get pointer events; SCREEN_MORE registers
        // none.
        controls.removeAllElements();
        switch (screen)
        {
            case SCREEN_PLAY:
                addControl(helpButton);
                addControl(exitButton);
                MainMenu.getInstance().setMode(0, 0);
                break;
            case SCREEN_HELP:
                // Because state changes only at the end of this method, prevState takes the screen
                // being left, which lets help return to it.
                prevState = state;
                addControl(helpScreen);
                break;
            case SCREEN_MORE:
                prevState = state;
                MainMenu.getInstance().setMode(1, 0);
                break;
        }
        state = screen;
    }

    public void run()
    {
        while (state != SCREEN_EXIT)
        {
            long start = Resources.currentTime();
            update();
            repaint();
            serviceRepaints();
            // Each frame aims at 40 ms, about 25 frames a second. A frame that ran over still
            // sleeps 1 ms, so other threads get a turn.
            long wait = 40 - (Resources.currentTime() - start);
            try
            {
                Thread.sleep(wait > 0 ? wait : 1);
            }
            catch (InterruptedException ex)
            {
            }
        }
    }

    final void update()
    {
        // Read and then cleared, so each key or swipe acts once. Only the last action set since
        // the previous frame is seen.
        int action = pendingAction;
        pendingAction = 0;
        switch (state)
        {
            case SCREEN_PLAY:
                if (game.won || game.over)
                {
                    // After a win or a loss only FIRE counts: the settings and best score are
                    // saved, then a fresh Game replaces this one.
                    if (action == FIRE)
                    {
                        new SaveManager().save();
                        newGame();
                    }
                }
                else if (action == LEFT || action == RIGHT)
                {
                    // x grows to the right and y grows downwards, so LEFT is dx -1 and UP is dy
                    // -1.
                    game.move(action == LEFT ? -1 : 1, 0);
                }
                else if (action == UP || action == DOWN)
                {
                    game.move(0, action == UP ? -1 : 1);
                }
                // Runs on every frame, even with no action, so slides, pops and the new tile after
                // a move keep progressing.
                game.update();
                MainMenu.getInstance().update();
                if (helpButton.consumeRelease())
                {
                    setScreen(SCREEN_HELP);
                }
                if (exitButton.consumeRelease())
                {
                    // The exit button opens SCREEN_MORE rather than quitting.
                    setScreen(SCREEN_MORE);
                }
                break;
            case SCREEN_MORE:
                MainMenu.getInstance().update();
                break;
            case SCREEN_HELP:
                if (helpScreen.consumeRelease())
                {
                    setScreen(prevState);
                }
                break;
        }
    }

    protected void paint(Graphics g)
    {
        painter.setGraphics(g);
        // The layout is fixed at 240 by 400 pixels.
        painter.setClip(0, 0, 240, 400);
        painter.setColor(0xFAF8EF);
        painter.fillRect(0, 0, 240, 400);
        if (state == SCREEN_HELP)
        {
            helpScreen.paint(painter);
            // The help screen is drawn alone over the background, with no board, scores or
            // buttons.
            return;
        }
        painter.setColor(0xBBADA0);
        painter.fillRoundRect(10, 90, 220, 220, 8, 8);
        painter.setColor(0xCDC1B4);
        for (int x = 0; x < 4; x++)
        {
            for (int y = 0; y < 4; y++)
            {
                // Cells are 50 px wide on a 54 px step, which leaves a 4 px gap. Column 3 spans
                // 176 to 225, leaving a 4 px border inside the frame, which ends at 230.
                painter.fillRect(14 + 54 * x, 94 + 54 * y, 50, 50);
            }
        }
        game.board.draw(painter, font);
        font.drawTextAligned(painter, "SCORE " + game.currentScore, 10, 24, Painter.LEFT | Painter.TOP);
        font.drawTextAligned(painter, "BEST " + Game.bestScore, 10, 56, Painter.LEFT | Painter.TOP);
        if (game.won || game.over)
        {
            font.drawTextAligned(painter, game.won ? "YOU WIN! TAP" : "GAME OVER! TAP", 120, 322, Painter.HCENTER | Painter.TOP);
        }
        helpButton.paint(painter);
        exitButton.paint(painter);
        MainMenu.getInstance().render(painter);
    }

    protected void keyPressed(int keyCode)
    {
        // Only the game action is kept, so every key mapped to the same action behaves the same. A
        // key with no action stores 0, which update ignores.
        pendingAction = getGameAction(keyCode);
    }

    private Widget[] currentControls()
    {
        // Locking the Vector makes size and copyInto one step. The handlers then walk the copy, so
        // setScreen changing the list during an event cannot upset their loops.
        synchronized (controls)
        {
            Widget[] list = new Widget[controls.size()];
            controls.copyInto(list);
            return list;
        }
    }

    protected void pointerPressed(int x, int y)
    {
        pressX = x;
        pressY = y;
        Widget[] list = currentControls();
        for (int i = 0; i < list.length; i++)
        {
            list[i].onPointerPressed(x, y);
        }
    }

    protected void pointerDragged(int x, int y)
    {
        Widget[] list = currentControls();
        for (int i = 0; i < list.length; i++)
        {
            list[i].onPointerDragged(x, y);
        }
    }

    /**
     * A release off the widgets is a swipe when it ends 30 px or more from the press, else a tap,
     * which counts as FIRE.
     */
    protected void pointerReleased(int x, int y)
    {
        boolean onWidget = false;
        Widget[] list = currentControls();
        for (int i = 0; i < list.length; i++)
        {
            // isPressed is read before the widget hears the release. A widget still pressed at
            // that point marks the gesture as a button press, so it moves no tile.
            onWidget |= list[i].isPressed();
            list[i].onPointerReleased(x, y);
        }
        if (state != SCREEN_PLAY || onWidget)
        {
            return;
        }
        int dx = x - pressX;
        int dy = y - pressY;
        // For example, a press at (40, 200) and a release at (200, 210) give dx 160 and dy 10,
        // which is a RIGHT swipe. When |dx| equals |dy|, the vertical branch wins.
        if (Math.abs(dx) < 30 && Math.abs(dy) < 30)
        {
            pendingAction = FIRE;
        }
        else if (Math.abs(dx) > Math.abs(dy))
        {
            pendingAction = dx > 0 ? RIGHT : LEFT;
        }
        else
        {
            pendingAction = dy > 0 ? DOWN : UP;
        }
    }
}
