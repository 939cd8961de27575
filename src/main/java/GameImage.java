/*
 * Wraps an lcdui Image, built by decoding image bytes, either a whole array or a slice, or through
 * fromRgb from an ARGB pixel array. Only the public no-arg constructor, which fromRgb uses, leaves
 * the image null and bumps the static instance counter.
 */
import javax.microedition.lcdui.Image;

public final class GameImage
{
    private Image image;
    private static int instanceCount = 0;

    public GameImage()
    {
        image          = null;
        instanceCount++;
    }

    public final Image getImage()
    {
        return image;
    }

    GameImage(byte[] data)
    {
        image = Image.createImage(data, 0, data.length);
    }

    GameImage(byte[] data, int offset, int length)
    {
        image = Image.createImage(data, offset, length);
    }

    public final int getWidth()
    {
        return image.getWidth();
    }

    public final int getHeight()
    {
        return image.getHeight();
    }

    public static GameImage fromRgb(int[] rgbData, int width, int height, boolean hasAlpha)
    {
        GameImage result = new GameImage();
        result.image = Image.createRGBImage(rgbData, width, height, hasAlpha);
        return result;
    }
}
