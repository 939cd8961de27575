final class HelpScreen extends Widget {

    public String message;
    public boolean highlighted;

    @Override
    public final void paint(Painter g) {
        // The widget itself is painted first, so the text drawn afterwards appears over it.
        super.paint(g);

        ((TextRenderer)null).drawWrappedText(g, null, 120, anchorY + 14, 140, Painter.HCENTER | Painter.TOP);
        ((TextRenderer)null).drawTextAligned(g, message,
                                             anchorX + 175,
                                             anchorY + 31 + 16,
                                             Painter.HCENTER | Painter.TOP);
    }
}
