import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * Shared helpers: random numbers, text splitting, big-endian reads, logging, time, bundled files
 * and generated images.
 */
final class Resources
{
    private static Random random = new Random();

    /**
     * A random number from min up to, but not including, max.
     */
    public static int randomInt(int min, int max)
    {
        return min + random.nextInt(max - min);
    }

    public static String[] split(String text, char separator)
    {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1)
        {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static byte readByte(byte[] data, int pos)
    {
        return data[pos];
    }

    public static short readShort(byte[] data, int pos)
    {
        return (short) (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
    }

    public static int readInt(byte[] data, int pos)
    {
        return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
                | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
    }

    public static void log(String message)
    {
        System.out.println(message);
    }

    public static long currentTime()
    {
        return System.currentTimeMillis();
    }

    /**
     * Reads a file bundled with the program, such as "/font.png", or returns null when it is missing.
     */
    public static byte[] readResource(String name)
    {
        try
        {
            InputStream in = Resources.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        }
        catch (Exception ex)
        {
            log("Can't read " + name);
            return null;
        }
    }

    /**
     * An image of the given size filled with one colour at the given alpha (0 to 255).
     */
    public static GameImage loadImage(int width, int height, int colour, byte alpha)
    {
        int[] rgb = new int[width * height];
        int argb = ((alpha & 0xFF) << 24) | (colour & 0xFFFFFF);
        for (int i = 0; i < rgb.length; i++)
        {
            rgb[i] = argb;
        }
        return GameImage.fromRgb(rgb, width, height, true);
    }
}
