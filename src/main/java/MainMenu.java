/**
 * Singleton menu with two modes: mode 0 shows one banner button that opens the selected download
 * link, and mode 1 shows a full screen of six buttons over centered artwork. initLayout must run
 * before setMode, update or render, because it fills the buttons array and image slots those
 * methods read. setMode registers the mode's buttons with GameMain, update reacts to releases and
 * advances the selection, and render draws the current mode. Selection, mode, buttons and the
 * auto-advance timer are static, so all instances share them.
 */
final class MainMenu {

    private static String[] downloadUrls = {
        "http://store.ovi.mobi/content/442774/download",
        "http://store.ovi.mobi/content/487929/download",
        "http://store.ovi.mobi/content/490543/download",
        "http://store.ovi.mobi/content/325882/download",
        "http://store.ovi.mobi/content/463060/download",
        "http://store.ovi.mobi/content/510805/download",
    };
    /**
     * Taken from the array length, so the selection wraps within 0 to 5 and image slots 13 to 18
     * and 19 to 24 are used.
     */
    private static int downloadUrlCount = MainMenu.downloadUrls.length;

    private static int firstImageY = 75;
    /**
     * These defaults are replaced in initLayout; second sits 18 pixels above the first and third
     * 30 below.
     */
    private static int secondImageY = firstImageY - 18;
    private static int thirdImageY = firstImageY + 30;

    /**
     * Each button k has a pair at 2k and 2k+1. For buttons 1 to 6, the first value plus 4 and
     * firstImageY plus the second value go to Widget. Button 0 takes its pair unchanged.
     */
    private static int[] buttonCoords = {
        169, 0,
        23, 95,
        6, 220,
        78, 220,
        151, 220,
        5, 135,
        211, 135,
    };

    private GameImage[] images = null;
    private GameImage backgroundImage = null;

    private static MainMenu instance = null;
    private static Widget[] buttons = null;
    private static int selectedIndex = 0;
    /**
     * -1 marks the timer as unstarted; the first update stamps the current time.
     */
    private static long lastAutoAdvanceTime = -1;
    private static int mode;

    /**
     * 0 selects the first image of each paired slot (1, 3, 5, 7, 9), anything else the second.
     */
    private int variant = 0;

    MainMenu() {
        // Slots stay null until initLayout fills them.
        MainMenu.buttons = new Widget[7];
    }

    public static MainMenu getInstance() {
        if (instance == null) {
            instance = new MainMenu();
        }
        return instance;
    }

    public final void initLayout(GameImage[] images, int variant) {
        this.images = images;

        // Centers image 0 on the 400-pixel height; a 200-pixel image gives firstImageY 100, so
        // second is 82 and third 130.
        firstImageY = (400 - this.images[0].getHeight()) >> 1;
        secondImageY = firstImageY - 18;
        thirdImageY = firstImageY + 30;

        this.variant = variant;

        // Starts on slot 13, the first of the per-selection banner images that
        // refreshSelectedImages swaps.
        MainMenu.buttons[0] = new Widget(this.images[13], buttonCoords[0], buttonCoords[1]);

        // With the table, button 1 lands at x 27 and y firstImageY + 95.
        MainMenu.buttons[1] = new Widget(this.images[19], buttonCoords[2] + 4, firstImageY + buttonCoords[3]);

        MainMenu.buttons[2] = new Widget(this.images[(this.variant == 0 ? 5 : 6)], buttonCoords[4] + 4, firstImageY + buttonCoords[5], true);

        MainMenu.buttons[3] = new Widget(this.images[(this.variant == 0 ? 7 : 8)], buttonCoords[6] + 4, firstImageY + buttonCoords[7], true);

        MainMenu.buttons[4] = new Widget(this.images[(this.variant == 0 ? 9 : 10)], buttonCoords[8] + 4, firstImageY + buttonCoords[9], true);

        MainMenu.buttons[5] = new Widget(this.images[11], buttonCoords[10] + 4, firstImageY + buttonCoords[11], true);

        MainMenu.buttons[6] = new Widget(this.images[12], buttonCoords[12] + 4, firstImageY + buttonCoords[13], true);

    }

    public final void setMode(int newMode, int variant) {
        MainMenu.mode = newMode;
        this.variant = variant;
        switch (MainMenu.mode) {
            case 0:
                GameMain.getInstance().addControl(MainMenu.buttons[0]);
                break;
            case 1:
                for (int i = 1; i <= 6; i++) {
                    GameMain.getInstance().addControl(MainMenu.buttons[i]);
                    if ((2 <= i && i <= 4)) {
                        // For i of 2, 3 and 4 this gives 5, 7 and 9, plus one for a nonzero
                        // variant, matching initLayout's choice under the new variant.
                        int imageIndex = (5 + ((i - 2) << 1));
                        MainMenu.buttons[i].setImage(
                                this.images[(this.variant == 0 ? imageIndex : imageIndex + 1)],
                                2, true);
                    }
                }
                if (this.backgroundImage == null) {
                    // Built only on the first switch to mode 1 and kept for later switches.
                    this.backgroundImage = Resources.loadImage(240, 400, 954580, (byte) 50);
                }
                break;
        }
    }

    public final void update() {
        switch (MainMenu.mode) {
            case 0:
                if (MainMenu.buttons[0].consumeRelease()) {
                    // Any exception from the platform request is swallowed, leaving the menu
                    // unchanged.
                    try {
                        GameMain.midlet.platformRequest(downloadUrls[selectedIndex]);
                    } catch (Exception e) {
                    }
                }
                break;
            case 1:

                // Short-circuit evaluation means button 2's consumeRelease is not called in an
                // update where button 1 already reported a release.
                if (MainMenu.buttons[1].consumeRelease() || MainMenu.buttons[2].consumeRelease()) {
                    try {
                        GameMain.midlet.platformRequest(downloadUrls[selectedIndex]);
                    } catch (Exception e) {
                    }
                }

                if (MainMenu.buttons[3].consumeRelease()) {
                    GameMain.getInstance().setScreen(GameMain.SCREEN_EXIT);
                }

                if (MainMenu.buttons[4].consumeRelease()) {
                    GameMain.getInstance().setScreen(GameMain.prevState);
                }

                if (MainMenu.buttons[5].consumeRelease()) {
                    // Going back from 0 wraps to 5.
                    selectedIndex--;

                    if (selectedIndex < 0) {
                        selectedIndex = MainMenu.downloadUrlCount - 1;
                    }
                    refreshSelectedImages();
                }

                if (MainMenu.buttons[6].consumeRelease()) {
                    // Going forward from 5 wraps to 0.
                    selectedIndex++;
                    if (selectedIndex >= MainMenu.downloadUrlCount) {
                        selectedIndex = 0;
                    }
                    refreshSelectedImages();
                }
                break;
        }

        // switch image every 15 seconds
        if (MainMenu.lastAutoAdvanceTime == -1) {
            // This timer runs in both modes, and manual presses do not reset it.
            MainMenu.lastAutoAdvanceTime = Resources.currentTime();
        }
        if ((Resources.currentTime() - MainMenu.lastAutoAdvanceTime) > 15000) {
            MainMenu.selectedIndex++;
            if (MainMenu.selectedIndex >= MainMenu.downloadUrlCount) {
                MainMenu.selectedIndex = 0;
            }
            refreshSelectedImages();
            // Restamping from now means the next advance comes a full 15 seconds later, even if
            // this update ran late.
            MainMenu.lastAutoAdvanceTime = Resources.currentTime();
        }
    }

    public final void render(Painter g) {
        // Any mode other than 0 or 1 draws nothing.
        switch (MainMenu.mode) {
            case 0:
                MainMenu.buttons[0].paint(g);
                break;

            case 1:
                if (this.backgroundImage != null) {
                    g.drawImage(this.backgroundImage, 0, 0, 0);
                }
                g.drawImage(this.images[0], 4, firstImageY, 0);

                g.drawImage(this.images[variant == 0 ? 1 : 2], 66, secondImageY, 0);

                g.drawImage(this.images[(variant == 0 ? 3 : 4)], 18, thirdImageY, 0);

                for (int i = 1; i <= 6; i++) {
                    // Buttons are painted after the background and artwork so they sit on top.
                    MainMenu.buttons[i].paint(g);
                }
                break;
        }
    }

    /**
     * Shows the banner image for the current selection on both banner buttons; selection 2 gives
     * slots 15 and 21. The null checks skip buttons that initLayout has not yet created.
     */
    private void refreshSelectedImages() {
        if (MainMenu.buttons[0] != null) {
            MainMenu.buttons[0].setImage(this.images[13 + selectedIndex], 1, false);
        }
        if (MainMenu.buttons[1] != null) {
            MainMenu.buttons[1].setImage(this.images[19 + selectedIndex], 1, false);
        }
    }
}
