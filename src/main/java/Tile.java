/**
 * One board tile: its value and colour, grid cell, and slide and pop animation state.
 */
public final class Tile {
    int value;
    private int color;
    Tile[] merged;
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
    private boolean shrinking;
    private int baseSize;
    private int growSize;
    private int elapsed;
    private int curX;
    private int curY;
    private int curSize;

    public Tile(final Point point, final int n) {
        super();
        this.gridX = point.x;
        this.gridY = point.y;
        // A value of zero or less becomes 2.
        this.applyColor((n > 0) ? n : 2);
        this.baseSize = 50;
        this.moving = false;
        this.shrinking = false;
        this.merged = null;
        this.fixed = true;
    }

    /**
     * Runs one animation tick. Returns -1 unless this tick finished a slide into a merge on a
     * non-fixed tile, in which case it returns the doubled value.
     */
    public final int advance() {
        if (this.isIdle()) {
            return -1;
        }
        int startPop = -1;
        if (this.moving) {
            this.curX = GameMain.mapLinear(this.step, this.fromX, this.toX - this.fromX, this.totalSteps);
            this.curY = GameMain.mapLinear(this.step, this.fromY, this.toY - this.fromY, this.totalSteps);
            ++this.step;
            if (this.step == this.totalSteps) {
                this.moving = false;
                if (this.merged != null) {
                    startPop = this.startPop();
                }
            }
        }
        if (this.shrinking) {

            // startPop reset step to 0, so the pop runs its own 7 ticks after the slide, starting
            // this same tick.
            this.curSize = (int)GameMain.easeOutBack(this.step, 0, this.growSize, this.totalSteps);
            ++this.step;
            if (this.step == this.totalSteps) {
                this.shrinking = false;
                this.merged = null;
            }
        }
        return startPop;
    }

    /**
     * Values 2 to 256 each get their own colour; anything else shares tileColors[8].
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
    public final void moveTo(final int n, final int n2, final int n3, final int n4) {
        // Staying in the same cell starts no animation.
        if (n == n3 && n2 == n4) {
            return;
        }
        this.moving = true;
        this.step = 0;
        this.totalSteps = 7;
        // Cell (3,2) starts at x 14+3*54 = 176, y 94+2*54 = 202.
        this.fromX = 14 + n * 54;
        this.fromY = 94 + n2 * 54;
        this.toX = 14 + n3 * 54;
        this.toY = 94 + n4 * 54;
    }

    /**
     * Unlike moveTo, this animates even when the cells are equal.
     */
    public final void slideTo(final int n, final int n2, final int n3, final int n4) {
        this.moving = true;
        this.step = 0;
        this.totalSteps = 7;
        this.fromX = 14 + n * 54;
        this.fromY = 94 + n2 * 54;
        this.toX = 14 + n3 * 54;
        this.toY = 94 + n4 * 54;
    }

    /**
     * A non-fixed tile doubles its value here and returns it, so 8 becomes 16 and 16 is returned;
     * a fixed tile keeps its value and returns -1.
     */
    public final int startPop() {
        int n = -1;
        this.step = 0;
        this.totalSteps = 7;
        this.elapsed = 0;
        this.growSize = this.baseSize;
        if (!this.fixed) {
            this.applyColor(this.value << 1);
            n = this.value;
        }
        this.shrinking = true;
        return n;
    }

    public final void stopMove() {
        this.moving = false;
    }

    public final boolean isIdle() {
        return !this.moving && !this.shrinking;
    }

    public final void paint(final Painter painter, final TextRenderer textRenderer) {
        painter.setColor(this.color);
        int n = 14 + 54 * this.gridX;
        int n2 = 94 + 54 * this.gridY;
        int n3 = this.baseSize;
        if (this.moving) {
            n = this.curX;
            n2 = this.curY;
            // A position of 0 means advance has not yet run for this slide; real cells start at 14
            // and 94, so drawing is skipped.
            if (n == 0 || n2 == 0) {
                return;
            }
        }
        if (this.shrinking) {
            n3 = this.curSize;
            // Centres the smaller square in the 50 px cell: size 30 gives an offset of 10.
            n += 50 - n3 >> 1;
            n2 += 50 - n3 >> 1;
        }
        painter.fillRect(n, n2, n3, n3);
        // Odd sizes nudge the label one pixel to the right and down.
        textRenderer.drawTextAligned(painter, new StringBuffer().append("").append(this.value).toString(), n + (n3 >> 1) + ((n3 % 2 == 1) ? 1 : 0), n2 + (n3 >> 1) + ((n3 % 2 == 1) ? 1 : 0), Painter.HCENTER | Painter.VCENTER);
    }
}
