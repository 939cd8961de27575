/**
 * Holds one board tile: its value, grid cell and color, plus a frame-by-frame slide and pop
 * animation that paint draws. moveTo or slideTo set up a 7-step slide in screen pixels. The owner
 * then calls advance once per frame; it updates the position and, when a slide ends on a tile
 * whose merged is set, starts a pop whose size changes over another 7 steps. Slide and pop share
 * step and totalSteps, so a pop starts only after its slide has ended. isIdle reports when both
 * are over, and advance returns the doubled value from a merge, or -1.
 */
public final class Tile {
    int value;
    private int color;
    /**
     * A non-null value makes the end of a slide start a pop; it is cleared when the pop finishes.
     */
    Tile[] merged;
    /**
     * When true, startPop only animates; when false, it also doubles value and reports the new
     * value.
     */
    boolean fixed;
    int gridX;
    int gridY;
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    private int step;
    private int totalSteps;
    private boolean moving;
    private boolean popping;
    private int baseSize;
    private int growSize;
    private int elapsed;
    private int curX;
    private int curY;
    private int curSize;

    public Tile(final Point point, final int value) {
        this.gridX = point.x;
        this.gridY = point.y;
        // A value of 0 or below becomes 2, and the color is picked from the value.
        this.applyColor((value > 0) ? value : 2);
        this.baseSize = 50;
        this.moving = false;
        this.popping = false;
        this.merged = null;
        this.fixed = true;
    }

    public final int advance() {
        if (this.isIdle()) {
            return -1;
        }
        int startPop = -1;
        if (this.moving) {
            // Each call moves one step of seven along the line through mapLinear, which is given
            // the step, start, distance and step count; a move from column 0 to column 2 covers
            // 108 px.
            this.curX = GameMain.mapLinear(this.step, this.fromX, this.toX - this.fromX, this.totalSteps);
            this.curY = GameMain.mapLinear(this.step, this.fromY, this.toY - this.fromY, this.totalSteps);
            ++this.step;
            // startPop resets step to 0 and sets popping, so the pop block below also runs in this
            // same call.
            if (this.step == this.totalSteps) {
                this.moving = false;
                if (this.merged != null) {
                    startPop = this.startPop();
                }
            }
        }
        if (this.popping) {

            this.curSize = (int)GameMain.easeOutBack(this.step, 0, this.growSize, this.totalSteps);
            ++this.step;
            if (this.step == this.totalSteps) {
                this.popping = false;
                this.merged = null;
            }
        }
        return startPop;
    }

    /**
     * Values 2 through 256 take entries 0 to 7 of tileColors, and any other value takes entry 8,
     * so 512 and 2048 share a color.
     */
    private void applyColor(final int value) {
        this.value = value;
        switch (this.value) {
            case 2:
                this.color = GameMain.tileColors[0];
                return;
            case 4:
                this.color = GameMain.tileColors[1];
                return;
            case 8:
                this.color = GameMain.tileColors[2];
                return;
            case 16:
                this.color = GameMain.tileColors[3];
                return;
            case 32:
                this.color = GameMain.tileColors[4];
                return;
            case 64:
                this.color = GameMain.tileColors[5];
                return;
            case 128:
                this.color = GameMain.tileColors[6];
                return;
            case 256:
                this.color = GameMain.tileColors[7];
                return;
            default:
                this.color = GameMain.tileColors[8];
        }
    }

    // Board cells are 54 px apart, starting at (14, 94) on screen
    public final void moveTo(final int fromGridX, final int fromGridY, final int toGridX, final int toGridY) {
        // A move to the same cell starts no slide; slideTo makes the same setup without this
        // check.
        if (fromGridX == toGridX && fromGridY == toGridY) {
            return;
        }
        this.moving = true;
        this.step = 0;
        this.totalSteps = 7;
        // Column 2 gives x = 14 + 2 * 54 = 122.
        this.fromX = 14 + fromGridX * 54;
        this.fromY = 94 + fromGridY * 54;
        this.toX = 14 + toGridX * 54;
        this.toY = 94 + toGridY * 54;
    }

    public final void slideTo(final int fromGridX, final int fromGridY, final int toGridX, final int toGridY) {
        this.moving = true;
        this.step = 0;
        this.totalSteps = 7;
        this.fromX = 14 + fromGridX * 54;
        this.fromY = 94 + fromGridY * 54;
        this.toX = 14 + toGridX * 54;
        this.toY = 94 + toGridY * 54;
    }

    public final int startPop() {
        int doubled = -1;
        this.step = 0;
        this.totalSteps = 7;
        this.elapsed = 0;
        this.growSize = this.baseSize;
        if (!this.fixed) {
            // The shift doubles the value, so 8 becomes 16, and 16 is returned to advance's
            // caller.
            this.applyColor(this.value << 1);
            doubled = this.value;
        }
        this.popping = true;
        return doubled;
    }

    public final void stopMove() {
        this.moving = false;
    }

    public final boolean isIdle() {
        return !this.moving && !this.popping;
    }

    public final void paint(final Painter painter, final TextRenderer textRenderer) {
        painter.setColor(this.color);
        int x = 14 + 54 * this.gridX;
        int y = 94 + 54 * this.gridY;
        int size = this.baseSize;
        if (this.moving) {
            x = this.curX;
            y = this.curY;
            // curX and curY stay 0 until advance computes a position, and board positions begin at
            // 14 and 94, so 0 means no position yet and the tile is not drawn this frame.
            if (x == 0 || y == 0) {
                return;
            }
        }
        if (this.popping) {
            size = this.curSize;
            // Centers the changing square in its 50 px cell: with size 30 the offset is (50 - 30)
            // >> 1 = 10.
            x += 50 - size >> 1;
            y += 50 - size >> 1;
        }
        painter.fillRect(x, y, size, size);
        // The text is centered on the square, one pixel further for odd sizes: size 49 gives 24 +
        // 1 = 25.
        textRenderer.drawTextAligned(painter, "" + this.value, x + (size >> 1) + ((size % 2 == 1) ? 1 : 0), y + (size >> 1) + ((size % 2 == 1) ? 1 : 0), Painter.HCENTER | Painter.VCENTER);
    }
}
