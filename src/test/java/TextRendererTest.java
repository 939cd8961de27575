import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextRendererTest
{
    private static final int INK = 0x776E65;

    @Test
    public void theBundledFontWrapsAtASpaceAndCentresEachLine()
    {
        Emulator.start();
        TextRenderer font = new TextRenderer(TileMap.load(Resources.readResource("/font.txt"), Resources.readResource("/font.png")));
        assertEquals(44, font.measureWidth("aa aa"));
        Image image = Image.createImage(240, 100);
        Painter painter = new Painter();
        painter.setGraphics(image.getGraphics());
        font.drawWrappedText(painter, "aa aa aa", 120, 20, 50, Painter.HCENTER | Painter.TOP);

        // "aa aa" is 44 wide, so it starts at 98; each glyph sits one pixel in.
        assertEquals(INK, Emulator.pixel(image, 99, 20));
        assertNotEquals(INK, Emulator.pixel(image, 98, 20));
        // "aa" goes one line pitch (24) down, 20 wide from 110.
        assertEquals(INK, Emulator.pixel(image, 111, 44));
        assertNotEquals(INK, Emulator.pixel(image, 99, 44));
    }
}
