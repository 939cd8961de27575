/*
 * Writes a binary table set by hand in the layout the class comment describes, loads it into a
 * TileMap and checks drawing by reading pixels from a fresh 100x100 image. The setup rebuilds the
 * image for each check, so each check sees only the latest draw.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * TileMap's binary tables: tile 0 a 4x12 region of the font sheet's glyph, tile 1 a filled 4x4
 * red square, tile 2 a 6x6 green outline; sprite 0 is tile 0 at (0,0) and tile 1 at (10,2),
 * sprite 1 is tile 2; animation 0 shows sprite 0 for 2 ticks, then sprite 1 at (5,5) for 1.
 */
public class TileMapTest
{
    /**
     * The glyph colour in the font sheet, so an INK pixel proves tile 0 came from the image
     * region.
     */
    private static final int INK = 0x776E65;
    private static final int RED = 0xFF0000;
    private static final int GREEN = 0x00FF00;
    private static final int WHITE = 0xFFFFFF;

    private TileMap map;
    private Image image;
    private Painter painter;

    @Before
    public void setUp() throws IOException
    {
        Emulator.start();
        byte[] png = Resources.readResource("/font.png");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Tile count 3; each tile starts with a kind byte: 0 image region (four shorts, then width
        // 4, height 12), 2 filled box, 1 outline, each box with width, height and an int colour.
        out.writeShort(3);
        out.writeByte(0);
        shorts(out, new int[] {9, 9, 9, 4, 12});
        out.writeByte(2);
        shorts(out, new int[] {4, 4});
        out.writeInt(RED);
        out.writeByte(1);
        shorts(out, new int[] {6, 6});
        out.writeInt(GREEN);
        // Sprite count 2, then sprite 0 with 2 parts, each part a tile index, x, y and one
        // trailing byte, here always zero.
        shorts(out, new int[] {2, 2, 0, 0, 0});
        out.writeByte(0);
        shorts(out, new int[] {1, 10, 2});
        out.writeByte(0);
        // Sprite 1: one part, tile 2 at (0,0).
        shorts(out, new int[] {1, 2, 0, 0});
        out.writeByte(0);
        // Animation count 1 with 2 frames, each frame a sprite index, tick count, x, y and a zero
        // byte: sprite 0 for 2 ticks at (0,0).
        shorts(out, new int[] {1, 2, 0, 2, 0, 0});
        out.writeByte(0);
        shorts(out, new int[] {1, 1, 5, 5});
        out.writeByte(0);
        // The image bytes close the table, prefixed by their length.
        out.writeInt(png.length);
        out.write(png);
        map = new TileMap();
        map.loadTables(bytes.toByteArray());
        newImage();
    }

    private static void shorts(DataOutputStream out, int[] values) throws IOException
    {
        for (int i = 0; i < values.length; i++)
        {
            out.writeShort(values[i]);
        }
    }

    private void newImage()
    {
        image = Image.createImage(100, 100);
        painter = new Painter();
        painter.setGraphics(image.getGraphics());
    }

    private int pixel(int x, int y)
    {
        return Emulator.pixel(image, x, y);
    }

    @Test
    public void aSpriteDrawsEachPartAtItsOffsetWithinTheClip()
    {
        map.drawSprite(painter, 0, 20, 30);
        assertEquals(INK, pixel(20, 30));
        // The far corner of the 4x12 region: 20+3 across, 30+11 down.
        assertEquals(INK, pixel(23, 41));
        assertEquals("the image region is 4 wide", WHITE, pixel(24, 30));
        assertEquals(RED, pixel(30, 32));
        assertEquals(RED, pixel(33, 35));
        assertEquals(WHITE, pixel(34, 32));
        FrameSize bounds = map.getBounds(0);
        // Width 14 is the red tile's offset 10 plus its width 4; height 12 comes from tile 0.
        assertArrayEquals(new int[] {0, 0, 14, 12}, new int[] {bounds.x, bounds.y, bounds.width, bounds.height});
        assertEquals(4, map.getWidth(0));
        assertEquals(12, map.getHeight(0));

        newImage();
        // Only x below 22 may be drawn, so the glyph stops after column 21 and the red part at 30
        // vanishes; the clip width must still read 22 afterwards.
        painter.setClip(0, 0, 22, 100);
        map.drawSprite(painter, 0, 20, 30);
        assertEquals(INK, pixel(21, 30));
        assertEquals(WHITE, pixel(22, 30));
        assertEquals(WHITE, pixel(30, 32));
        assertEquals(22, painter.getClipWidth());
    }

    @Test
    public void theAnimationStepsByFrameDurationsUntilFinished()
    {
        map.drawAnimation(painter, 50, 50, 0);
        assertEquals(INK, pixel(50, 50));
        map.advance(0);
        map.advance(0);
        newImage();
        map.drawAnimation(painter, 50, 50, 0);
        assertEquals(INK, pixel(50, 50));

        // The third tick exceeds frame 0's two ticks, so frame 1 shows, shifted by (5,5); (50,50)
        // is left blank.
        map.advance(0);
        newImage();
        map.drawAnimation(painter, 50, 50, 0);
        assertEquals(WHITE, pixel(50, 50));
        assertEquals(GREEN, pixel(55, 55));
        assertEquals(GREEN, pixel(61, 61));
        assertFalse(map.isFinished());
        // One tick ends the last frame's single tick, which finishes the animation.
        map.advance(0);
        assertTrue(map.isFinished());
    }

    @Test
    public void aWidgetOverTheMapShowsTheTopHalfOfItsFrame()
    {
        new Widget(map, 0, 10, 10, true).paint(painter);
        // Half of the 12-row frame is 6 rows, so row 15 is the last drawn.
        assertEquals(INK, pixel(10, 15));
        assertEquals(WHITE, pixel(10, 16));
    }

    @Test
    public void aSpriteWithNoPartsAndAnAnimationWithNoFramesDrawNothing() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // No tiles, one sprite with no parts, one animation with no frames, and no image.
        shorts(new DataOutputStream(bytes), new int[] {0, 1, 0, 1, 0});
        map = new TileMap();
        map.loadTables(bytes.toByteArray());
        map.drawSprite(painter, 0, 20, 30);
        map.drawAnimation(painter, 20, 30, 0);
        assertEquals(WHITE, pixel(20, 30));
        // An empty sprite reports height -1 yet zero bounds.
        assertEquals(-1, map.getHeight(0));
        FrameSize bounds = map.getBounds(0);
        assertArrayEquals(new int[4], new int[] {bounds.x, bounds.y, bounds.width, bounds.height});
        map.advance(0);
        assertTrue(map.isFinished());
    }
}
