/**
 * Full-screen 240 by 400 widget that paints its base, then the fixed game instructions wrapped to
 * 140 pixels, then a one-line message the caller can change.
 */
final class HelpScreen extends Widget {

    public String message;
    public boolean highlighted;

    public HelpScreen(TextRenderer font, String message) {
        super(0, 0, 240, 400);
        this.font = font;
        this.message = message;
    }

    @Override
    public final void paint(Painter g) {
        super.paint(g);

        font.drawWrappedText(g, "Swipe or press the arrows to move the tiles. Two equal tiles merge into one. Make a 2048 tile to win!", 120, anchorY + 14, 140, Painter.HCENTER | Painter.TOP);
        // The message is centered on anchorX + 175, 47 pixels below anchorY, while the
        // instructions center on the fixed x of 120.
        font.drawTextAligned(g, message,
                                             anchorX + 175,
                                             anchorY + 31 + 16,
                                             Painter.HCENTER | Painter.TOP);
    }
}
