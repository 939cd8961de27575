/*
 * Holds sprite data in three tables and draws from them: tileInfo rows describe drawable tiles
 * (image region, outlined or filled rectangle), spriteParts rows place tiles at offsets to form a
 * sprite, and animations rows list frames that each show a sprite for a duration. load parses a
 * line-based text form and loadTables a binary form; both share the static cursor readPos, so one
 * parse must finish before another starts. drawSprite and drawAnimation hand each part to
 * drawPart, and advance steps the frame counters of animation 0 that drawAnimation reads.
 */
import javax.microedition.lcdui.game.Sprite;

public final class TileMap
{
    /**
     * Row layout as read by drawPart: [1] image index, [2] and [3] region origin, [4] width, [5]
     * height, [6] kind, [7] colour; loadTables puts the tile's own index in [0].
     */
    private int[][]     tileInfo;
    /**
     * Per sprite, one row per part: [0] tileInfo index, [1] x offset, [2] y offset, [3] flag
     * passed to drawPart.
     */
    private int[][][]   spriteParts;
    /**
     * Per animation, one row per frame: [0] sprite index, [1] duration in advance calls, [2] and
     * [3] offsets, [4] flip.
     */
    private int[][][]   animations;
    private GameImage[] images;
    /**
     * frameTick counts advance calls within the current frame of animation 0 and frameIndex
     * selects that frame; finished is set once the last frame's duration has passed.
     */
    private int frameTick;
    private int frameIndex;
    private int sequenceIndex;
    private int repeatCount;
    private int delayTicks;
    private boolean finished;
    /**
     * Byte cursor shared by readLine, load and loadTables; being static, interleaved parses would
     * move each other's position.
     */
    private static int readPos;

    public TileMap()
    {
        frameTick    = 0;
        frameIndex   = 0;
        sequenceIndex = 0;
        repeatCount  = 0;
        delayTicks   = 0;
        finished    = false;
        tileInfo    = null;
        spriteParts     = null;
        animations = null;
        images     = null;
    }

    private static String readLine(byte[] data)
    {
        StringBuffer buffer = new StringBuffer();
        // Stops at '\n' or the end of data and drops '\r', so both line endings work; each byte is
        // cast straight to a char.
        while (readPos < data.length && data[readPos] != '\n')
        {
            if (data[readPos] != '\r')
            {
            	buffer.append((char) data[readPos]);
            }
            readPos++;
        }
        // Steps past the newline; at end of data readPos moves beyond the length, so later calls
        // return empty strings and the optional sections below are skipped.
        readPos++;
        return buffer.toString();
    }

    public static TileMap load(byte[] data, byte[] imageData)
    {
        TileMap spriteData = new TileMap();
        readPos = 0;
        // Text layout: image count, one line per image, then tile, sprite and animation sections,
        // each a count line followed by comma-separated rows; an empty count line skips a section.
        int imageCount = Integer.parseInt(readLine(data));
        spriteData.images = new GameImage[imageCount];
        for (int i = 0; i < imageCount; i++)
        {
            readLine(data);
            // Each entry decodes the whole imageData array; the line read above is discarded.
            spriteData.images[i] = new GameImage(imageData);
        }
        String infoLine = readLine(data);
        if (infoLine.length() > 0)
        {
            int infoCount = Integer.parseInt(infoLine);
            spriteData.tileInfo = new int[infoCount][];
            for (int i = 0; i < infoCount; i++)
            {
            	// Only the first six fields come from text, so [6] kind stays 0 and every
            	// text-loaded tile is an image region.
            	spriteData.tileInfo[i] = new int[8];
                String[] fields = Resources.split(readLine(data), ',');
                for (int j = 0; j < 6; j++)
                {
                	spriteData.tileInfo[i][j] = Integer.parseInt(fields[j]);
                }
            }
        }
        String partLine = readLine(data);
        if (partLine.length() > 0)
        {
            int spriteCount = Integer.parseInt(partLine);
            spriteData.spriteParts = new int[spriteCount][][];
            for (int i = 0; i < spriteCount; i++)
            {
                int partCount = Integer.parseInt(readLine(data));
                spriteData.spriteParts[i] = new int[partCount][];
                for (int j = 0; j < partCount; j++)
                {
                	spriteData.spriteParts[i][j] = new int[9];
                    String[] fields = Resources.split(readLine(data), ',');
                    for (int m = 0; m < 9; m++)
                    {
                    	spriteData.spriteParts[i][j][m] = Integer.parseInt(fields[m]);
                    }
                }
            }
        }
        String animLine = readLine(data);
        if (animLine.length() > 0)
        {
            int animCount = Integer.parseInt(animLine);
            spriteData.animations = new int[animCount][][];
            for (int i = 0; i < animCount; i++)
            {
                int frameCount = Integer.parseInt(readLine(data));
                spriteData.animations[i] = new int[frameCount][];
                for (int j = 0; j < frameCount; j++)
                {
                	spriteData.animations[i][j] = new int[10];
                    String[] fields = Resources.split(readLine(data), ',');
                    for (int m = 0; m < 10; m++)
                    {
                    	spriteData.animations[i][j][m] = Integer.parseInt(fields[m]);
                    }
                }
            }
        }
        return spriteData;
    }

    public final void loadTables(byte[] data)
    {
        readPos = 0;
        // Binary layout: tile count, tiles, sprite count, sprites, animation count, animations,
        // then the images.
        short tileCount = Resources.readShort(data, readPos);
        readPos += 2;
        if (tileCount > 0)
        {
            tileInfo = new int[tileCount][];
            for (int i = 0; i < tileCount; i++)
            {
            	tileInfo[i] = new int[8];
                tileInfo[i][0] = i;
                tileInfo[i][6] = Resources.readByte(data, readPos);
                readPos++;
                // Kind 0 tiles carry five shorts; other kinds carry width, height and a four-byte
                // colour, so with the kind byte a tile record is 11 or 9 bytes.
                if (tileInfo[i][6] == 0)
                {
                	tileInfo[i][1] = Resources.readShort(data, readPos);
                    readPos += 2;
                    tileInfo[i][2] = Resources.readShort(data, readPos);
                    readPos += 2;
                    tileInfo[i][3] = Resources.readShort(data, readPos);
                    readPos += 2;
                    tileInfo[i][4] = Resources.readShort(data, readPos);
                    readPos += 2;
                    tileInfo[i][5] = Resources.readShort(data, readPos);
                    readPos += 2;
                }
                else
                {
                	tileInfo[i][4] = Resources.readShort(data, readPos);
                    readPos += 2;
                    tileInfo[i][5] = Resources.readShort(data, readPos);
                    readPos += 2;
                    tileInfo[i][7] = Resources.readInt(data, readPos);
                    readPos += 4;
                }
            }
        }
        short spriteCount = Resources.readShort(data, readPos);
        readPos += 2;
        // A count of zero or less skips allocation and leaves the existing table in place.
        if (spriteCount > 0)
        {
            spriteParts = new int[spriteCount][][];
            for (int i = 0; i < spriteCount; i++)
            {
                short partCount = Resources.readShort(data, readPos);
                readPos += 2;
                // A sprite with no parts gets an empty row. Each part is 7 bytes: three shorts and
                // the flag byte.
                if (partCount > 0)
                {
                    spriteParts[i] = new int[partCount][];
                    for (int j = 0; j < partCount; j++)
                    {
                        spriteParts[i][j] = new int[4];
                        spriteParts[i][j][0] = Resources.readShort(data, readPos);
                        readPos += 2;
                        spriteParts[i][j][1] = Resources.readShort(data, readPos);
                        readPos += 2;
                        spriteParts[i][j][2] = Resources.readShort(data, readPos);
                        readPos += 2;
                        spriteParts[i][j][3] = Resources.readByte(data, readPos);
                        readPos++;
                    }
                }
                else
                {
                    spriteParts[i] = new int[0][];
                }
            }
        }
        short animCount = Resources.readShort(data, readPos);
        readPos += 2;
        if (animCount > 0)
        {
            animations = new int[animCount][][];
            for (int i = 0; i < animCount; i++)
            {
                short frameCount = Resources.readShort(data, readPos);
                readPos += 2;
                // Each frame is 9 bytes: sprite index, duration, x offset and y offset as shorts,
                // then the flip byte. An animation with no frames gets an empty row.
                if (frameCount > 0)
                {
                    animations[i] = new int[frameCount][];
                    for (int j = 0; j < frameCount; j++)
                    {
                        animations[i][j] = new int[5];
                        animations[i][j][0] = Resources.readShort(data, readPos);
                        readPos += 2;
                        animations[i][j][1] = Resources.readShort(data, readPos);
                        readPos += 2;
                        animations[i][j][2] = Resources.readShort(data, readPos);
                        readPos += 2;
                        animations[i][j][3] = Resources.readShort(data, readPos);
                        readPos += 2;
                        animations[i][j][4] = Resources.readByte(data, readPos);
                        readPos++;
                    }
                }
                else
                {
                    animations[i] = new int[0][];
                }
            }
        }
        // Embedded images follow the tables, each prefixed with its byte length
        images = new GameImage[Math.max(tileCount, 0)];
        for (int i = 0; i < tileCount; i++)
        {
            if (tileInfo[i][6] == 0)
            {
                int length = Resources.readInt(data, readPos);
                readPos += 4;
                images[i] = new GameImage(data, readPos, length);
                // The decoded image replaces the region fields read earlier: the image index
                // becomes the tile's own index and the region origin becomes 0,0.
                tileInfo[i][1] = i;
                tileInfo[i][2] = 0;
                tileInfo[i][3] = 0;
                // Skipping length bytes puts readPos at the next image's length prefix.
                readPos += length;
            }
        }
    }

    public final int getWidth(int spriteIndex)
    {
        return getWidthAt(spriteIndex, 0);
    }

    public final int getWidthAt(int spriteIndex, int partIndex)
    {
        try
        {
            // Uses the tile of the sprite's first part; an empty sprite gives 0, and any
            // exception, such as an unloaded table or a bad index, also gives 0.
            return (spriteParts[spriteIndex].length > 0 ? tileInfo[spriteParts[spriteIndex][0][0]][4] : 0);
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    public final int getHeight(int spriteIndex)
    {
        return getHeightAt(spriteIndex, 0);
    }

    public final int getHeightAt(int spriteIndex, int partIndex)
    {
        // Same lookup for height, but an empty sprite gives -1 and exceptions propagate to the
        // caller.
        return (spriteParts[spriteIndex].length > 0 ? tileInfo[spriteParts[spriteIndex][0][0]][5] : -1);
    }

    private void drawPart(Painter painter, int tileIndex, int x, int y, int flag)
    {
        int width  = tileInfo[tileIndex][4];
        int height = tileInfo[tileIndex][5];
        if (width <= 0 || height <= 0)
        {
            return;
        }
        // The caller's clip is saved here and restored at the end, so drawing a part leaves it as
        // it was.
        int clipX = painter.getClipX();
        int clipY = painter.getClipY();
        int clipW = painter.getClipWidth();
        int clipH = painter.getClipHeight();
        int drawX = x;
        int drawY = y;
        int right  = x + width;
        int bottom = y + height;
        // Intersects the part's rectangle with the clip so the clip set below never extends past
        // the caller's; for clip 0,0,100,100 and a 20-wide part at x 90, right becomes 100 and the
        // clip width 10.
        if (x < clipX)
        {
            drawX = clipX;
        }
        if (y < clipY)
        {
            drawY = clipY;
        }
        if (right > clipX + clipW)
        {
            right = clipX + clipW;
        }
        if (bottom > clipY + clipH)
        {
            bottom = clipY + clipH;
        }
        // Tile kind: 0 = image region, 1 = outlined rectangle, 2 = filled rectangle
        if (tileInfo[tileIndex][6] == 0)
        {
            painter.setClip(drawX, drawY, right - drawX, bottom - drawY);
            // Flag 1 draws the region mirrored through drawImageRegion. Otherwise the whole image
            // is shifted back by the region origin, so only the clipped region shows.
            if (flag == 1)
            {
                painter.drawImageRegion(images[tileInfo[tileIndex][1]], tileInfo[tileIndex][2],
                        tileInfo[tileIndex][3], tileInfo[tileIndex][4], tileInfo[tileIndex][5], Sprite.TRANS_MIRROR, x, y, 0);
            }
            else
            {
                // For a region at (16,0) drawn at x 40 the image is placed at x 24, so image
                // column 16 lands on 40.
                painter.drawImage(images[tileInfo[tileIndex][1]],
                        x - tileInfo[tileIndex][2], y - tileInfo[tileIndex][3], 0);
            }
        }
        else if (tileInfo[tileIndex][6] == 1)
        {
            // drawRect covers width + 1 by height + 1 pixels, so the clip is one pixel wider and
            // taller to keep the right and bottom edges.
            painter.setClip(drawX, drawY, right - drawX + 1, bottom - drawY + 1);
            painter.setColor(tileInfo[tileIndex][7]);
            painter.drawRect(x, y, width, height);
        }
        else if (tileInfo[tileIndex][6] == 2)
        {
            painter.setClip(drawX, drawY, right - drawX, bottom - drawY);
            painter.setColor(tileInfo[tileIndex][7]);
            painter.fillRect(x, y, width, height);
        }
        painter.setClip(clipX, clipY, clipW, clipH);
    }

    public final void drawSprite(Painter painter, int spriteIndex, int x, int y)
    {
        int length = spriteParts[spriteIndex].length;
        for (int i = 0; i < length; i++)
        {
            // Parts draw in stored order, later ones over earlier ones, each at the sprite
            // position plus its offsets.
            int flag = spriteParts[spriteIndex][i][3];
            drawPart(painter, spriteParts[spriteIndex][i][0], x + spriteParts[spriteIndex][i][1],
                    y + spriteParts[spriteIndex][i][2], flag);
        }
    }

    public final void drawAnimation(Painter painter, int x, int y, int delta)
    {
        if (animations[0].length > 0)
        {
            // Reads the current frame of animation 0 only; its flip byte also goes to drawPart, so
            // image parts are drawn mirrored as well.
            int flip = animations[0][frameIndex][4];
            int spriteIndex = animations[0][frameIndex][0];
            int originX = x + animations[0][frameIndex][2];
            int originY = y + animations[0][frameIndex][3];
            int length = spriteParts[spriteIndex].length;
            for (int i = 0; i < length; i++)
            {
                int drawX;
                // Mirrored frames place each part from the right edge
                if (flip == 1)
                {
                	// Reflects the part's span about originX: offset 4 and width 10 at origin 100
                	// give drawX 86, covering 86 to 96 instead of 104 to 114.
                	drawX = originX - (spriteParts[spriteIndex][i][1] + tileInfo[spriteParts[spriteIndex][i][0]][4]);
                }
                else
                {
                	drawX = originX + spriteParts[spriteIndex][i][1];
                }
                drawPart(painter, spriteParts[spriteIndex][i][0], drawX,
                        originY + spriteParts[spriteIndex][i][2], flip);
            }
        }
    }

    public final void advance(int t)
    {
        // A pending delay consumes the call before any frame timing happens.
        if (delayTicks != 0)
        {
            delayTicks--;
            return;
        }
        if (animations[0].length == 0)
        {
            finished = true;
        }
        if (finished)
        {
            return;
        }
        // The frame changes on the call after frameTick reaches the duration: with duration 3 the
        // first switch comes on the fourth call, since frameTick starts at 0, and each later one
        // three calls after the previous, since the reset to 0 is followed by the increment to 1.
        if (frameTick == animations[0][frameIndex][1])
        {
            if (frameIndex < animations[0].length - 1)
            {
                frameIndex++;
            }
            else
            {
                // After the last frame's duration, later calls return at the finished check above.
                finished = true;
            }
            frameTick = 0;
        }
        frameTick++;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final FrameSize getBounds(int spriteIndex)
    {
        // Starts from the first part's rectangle rather than the origin, so the box need not
        // contain (0,0); an empty sprite yields 0,0,0,0.
        int minX = 0, minY = 0, maxX = 0, maxY = 0;
        if (spriteParts[spriteIndex].length > 0)
        {
            minX = spriteParts[spriteIndex][0][1];
            maxX = spriteParts[spriteIndex][0][1] + tileInfo[spriteParts[spriteIndex][0][0]][4];
            minY = spriteParts[spriteIndex][0][2];
            maxY = spriteParts[spriteIndex][0][2] + tileInfo[spriteParts[spriteIndex][0][0]][5];
        }
        for (int i = 1; i < spriteParts[spriteIndex].length; i++)
        {
            int tileIdx = spriteParts[spriteIndex][i][0];
            if (minX > spriteParts[spriteIndex][i][1])
            {
                minX = spriteParts[spriteIndex][i][1];
            }
            if (maxX < spriteParts[spriteIndex][i][1] + tileInfo[tileIdx][4])
            {
                maxX = spriteParts[spriteIndex][i][1] + tileInfo[tileIdx][4];
            }
            if (minY > spriteParts[spriteIndex][i][2])
            {
                minY = spriteParts[spriteIndex][i][2];
            }
            if (maxY < spriteParts[spriteIndex][i][2] + tileInfo[tileIdx][5])
            {
                maxY = spriteParts[spriteIndex][i][2] + tileInfo[tileIdx][5];
            }
        }
        // Parts at (0,0) sized 10x10 and (-5,4) sized 8x8 give min -5,0 and max 10,12, so the
        // result is -5,0 with size 15 by 12.
        return new FrameSize(minX, minY, maxX - minX, maxY - minY);
    }
}
