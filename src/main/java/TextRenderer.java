/**
 * Draws and measures bitmap text from a TileMap font, one tile per glyph. All vertical metrics
 * come from the space glyph, so every line has the same height.
 */
public final class TextRenderer {
    private int letterSpacing;

    private TileMap font;
    private int lineHeight, lineGap;
    private int baseOffset;

    public TextRenderer(TileMap font) {
        // font must be set before the charAdvance and charHeight calls below, because both read
        // it.
        this.font = font;
        // The default letter spacing is the width of a space glyph. Glyphs stay that far apart
        // until setLetterSpacing changes it.
        this.letterSpacing = this.charAdvance( ' ');
        // Gap and height both take the space glyph height, so the pitch between line tops is twice
        // that height. A height of 12 gives lineHeight 12, lineGap 12 and a pitch of 24.
        this.lineGap = this.charHeight( ' ');
        this.lineHeight = this.charHeight( ' ');
        // Glyphs are drawn half a line below the given y, so a lineHeight of 12 puts them 6 pixels
        // down.
        this.baseOffset = this.lineHeight >> 1;
    }

    public final void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    /** 
     * Maps character codepoints above 255 to their glyph index in the font.
     * Codepoints without a glyph map to a question mark.
     */

    private static int mapGlyphIndex(int i) {
        // The indices 287 to 388 all lie above 255, so they never collide with the codes up to
        // 255, which are returned unchanged.
        if (i > 255) {

            switch (i) {

            case '\u00e1': // never reached, as this branch only sees codepoints above 255
                i = 272;
                break;

            case '\u0102': // LATIN CAPITAL LETTER A WITH BREVE
                i = 289;
                break;

            case '\u0103': // LATIN SMALL LETTER A WITH BREVE
                i = 290;
                break;

            case '\u0110': // LATIN CAPITAL LETTER D WITH STROKE
                i = 291;
                break;

            case '\u0111': // LATIN SMALL LETTER D WITH STROKE
                i = 292;
                break;

            case '\u0128': // LATIN CAPITAL LETTER I WITH TILDE
                i = 293;
                break;

            case '\u0129': // LATIN SMALL LETTER I WITH TILDE
                i = 294;
                break;

            case '\u0168': // LATIN CAPITAL LETTER U WITH TILDE
                i = 295;
                break;

            case '\u0169': // LATIN SMALL LETTER U WITH TILDE
                i = 296;
                break;

            case '\u01a0': // LATIN CAPITAL LETTER O WITH HORN
                i = 287;
                break;

            case '\u01a1': // LATIN SMALL LETTER O WITH HORN
                i = 288;
                break;

            case '\u01af': // LATIN CAPITAL LETTER U WITH HORN
                i = 297;
                break;

            case '\u01b0': // LATIN SMALL LETTER U WITH HORN
                i = 298;
                break;

            case '\u1ea0': // LATIN CAPITAL LETTER A WITH DOT BELOW
                i = 299;
                break;

            case '\u1ea1': // LATIN SMALL LETTER A WITH DOT BELOW
                i = 300;
                break;

            case '\u1ea2': // LATIN CAPITAL LETTER A WITH HOOK ABOVE
                i = 301;
                break;

            case '\u1ea3': // LATIN SMALL LETTER A WITH HOOK ABOVE
                i = 302;
                break;

            case '\u1ea4': // LATIN CAPITAL LETTER A WITH CIRCUMFLEX AND ACUTE
                i = 303;
                break;

            case '\u1ea5': // LATIN SMALL LETTER A WITH CIRCUMFLEX AND ACUTE
                i = 304;
                break;

            case '\u1ea6': // LATIN CAPITAL LETTER A WITH CIRCUMFLEX AND GRAVE
                i = 305;
                break;

            case '\u1ea7': // LATIN SMALL LETTER A WITH CIRCUMFLEX AND GRAVE
                i = 306;
                break;

            case '\u1ea8': // LATIN CAPITAL LETTER A WITH CIRCUMFLEX AND HOOK ABOVE
                i = 307;
                break;

            case '\u1ea9': // LATIN SMALL LETTER A WITH CIRCUMFLEX AND HOOK ABOVE
                i = 308;
                break;

            case '\u1eaa': // LATIN CAPITAL LETTER A WITH CIRCUMFLEX AND TILDE
                i = 309;
                break;

            case '\u1eab': // LATIN SMALL LETTER A WITH CIRCUMFLEX AND TILDE
                i = 310;
                break;

            case '\u1eac': // LATIN CAPITAL LETTER A WITH CIRCUMFLEX AND DOT BELOW
                i = 311;
                break;

            case '\u1ead': // LATIN SMALL LETTER A WITH CIRCUMFLEX AND DOT BELOW
                i = 312;
                break;

            case '\u1eae': // LATIN CAPITAL LETTER A WITH BREVE AND ACUTE
                i = 313;
                break;

            case '\u1eaf': // LATIN SMALL LETTER A WITH BREVE AND ACUTE
                i = 314;
                break;

            case '\u1eb0': // LATIN CAPITAL LETTER A WITH BREVE AND GRAVE
                i = 315;
                break;

            case '\u1eb1': // LATIN SMALL LETTER A WITH BREVE AND GRAVE
                i = 316;
                break;

            case '\u1eb2': // LATIN CAPITAL LETTER A WITH BREVE AND HOOK ABOVE
                i = 317;
                break;

            case '\u1eb3': // LATIN SMALL LETTER A WITH BREVE AND HOOK ABOVE
                i = 318;
                break;

            case '\u1eb4': // LATIN CAPITAL LETTER A WITH BREVE AND TILDE
                i = 319;
                break;

            case '\u1eb5': // LATIN SMALL LETTER A WITH BREVE AND TILDE
                i = 320;
                break;

            case '\u1eb6': // LATIN CAPITAL LETTER A WITH BREVE AND DOT BELOW
                i = 321;
                break;

            case '\u1eb7': // LATIN SMALL LETTER A WITH BREVE AND DOT BELOW
                i = 322;
                break;

            case '\u1eb8': // LATIN CAPITAL LETTER E WITH DOT BELOW
                i = 323;
                break;

            case '\u1eb9': // LATIN SMALL LETTER E WITH DOT BELOW
                i = 324;
                break;

            case '\u1eba': // LATIN CAPITAL LETTER E WITH HOOK ABOVE
                i = 325;
                break;

            case '\u1ebb': // LATIN SMALL LETTER E WITH HOOK ABOVE
                i = 326;
                break;

            case '\u1ebc': // LATIN CAPITAL LETTER E WITH TILDE
                i = 327;
                break;

            case '\u1ebd': // LATIN SMALL LETTER E WITH TILDE
                i = 328;
                break;

            case '\u1ebe': // LATIN CAPITAL LETTER E WITH CIRCUMFLEX AND ACUTE
                i = 329;
                break;

            case '\u1ebf': // LATIN SMALL LETTER E WITH CIRCUMFLEX AND ACUTE
                i = 330;
                break;

            case '\u1ec0': // LATIN CAPITAL LETTER E WITH CIRCUMFLEX AND GRAVE
                i = 331;
                break;

            case '\u1ec1': // LATIN SMALL LETTER E WITH CIRCUMFLEX AND GRAVE
                i = 332;
                break;

            case '\u1ec2': // LATIN CAPITAL LETTER E WITH CIRCUMFLEX AND HOOK ABOVE
                i = 333;
                break;

            case '\u1ec3': // LATIN SMALL LETTER E WITH CIRCUMFLEX AND HOOK ABOVE
                i = 334;
                break;

            case '\u1ec4': // LATIN CAPITAL LETTER E WITH CIRCUMFLEX AND TILDE
                i = 335;
                break;

            case '\u1ec5': // LATIN SMALL LETTER E WITH CIRCUMFLEX AND TILDE
                i = 336;
                break;

            case '\u1ec6': // LATIN CAPITAL LETTER E WITH CIRCUMFLEX AND DOT BELOW
                i = 337;
                break;

            case '\u1ec7': // LATIN SMALL LETTER E WITH CIRCUMFLEX AND DOT BELOW
                i = 338;
                break;

            case '\u1ec8': // LATIN CAPITAL LETTER I WITH HOOK ABOVE
                i = 339;
                break;

            case '\u1ec9': // LATIN SMALL LETTER I WITH HOOK ABOVE
                i = 340;
                break;

            case '\u1eca': // LATIN CAPITAL LETTER I WITH DOT BELOW
                i = 341;
                break;

            case '\u1ecb': // LATIN SMALL LETTER I WITH DOT BELOW
                i = 342;
                break;

            case '\u1ecc': // LATIN CAPITAL LETTER O WITH DOT BELOW
                i = 343;
                break;

            case '\u1ecd': // LATIN SMALL LETTER O WITH DOT BELOW
                i = 344;
                break;

            case '\u1ece': // LATIN CAPITAL LETTER O WITH HOOK ABOVE
                i = 345;
                break;

            case '\u1ecf': // LATIN SMALL LETTER O WITH HOOK ABOVE
                i = 346;
                break;

            case '\u1ed0': // LATIN CAPITAL LETTER O WITH CIRCUMFLEX AND ACUTE
                i = 347;
                break;

            case '\u1ed1': // LATIN SMALL LETTER O WITH CIRCUMFLEX AND ACUTE
                i = 348;
                break;

            case '\u1ed2': // LATIN CAPITAL LETTER O WITH CIRCUMFLEX AND GRAVE
                i = 349;
                break;

            case '\u1ed3': // LATIN SMALL LETTER O WITH CIRCUMFLEX AND GRAVE
                i = 350;
                break;

            case '\u1ed4': // LATIN CAPITAL LETTER O WITH CIRCUMFLEX AND HOOK ABOVE
                i = 351;
                break;

            case '\u1ed5': // LATIN SMALL LETTER O WITH CIRCUMFLEX AND HOOK ABOVE
                i = 352;
                break;

            case '\u1ed6': // LATIN CAPITAL LETTER O WITH CIRCUMFLEX AND TILDE
                i = 353;
                break;

            case '\u1ed7': // LATIN SMALL LETTER O WITH CIRCUMFLEX AND TILDE
                i = 354;
                break;

            case '\u1ed8': // LATIN CAPITAL LETTER O WITH CIRCUMFLEX AND DOT BELOW
                i = 355;
                break;

            case '\u1ed9': // LATIN SMALL LETTER O WITH CIRCUMFLEX AND DOT BELOW
                i = 356;
                break;

            case '\u1eda': // LATIN CAPITAL LETTER O WITH HORN AND ACUTE
                i = 357;
                break;

            case '\u1edb': // LATIN SMALL LETTER O WITH HORN AND ACUTE
                i = 358;
                break;

            case '\u1edc': // LATIN CAPITAL LETTER O WITH HORN AND GRAVE
                i = 359;
                break;

            case '\u1edd': // LATIN SMALL LETTER O WITH HORN AND GRAVE
                i = 360;
                break;

            case '\u1ede': // LATIN CAPITAL LETTER O WITH HORN AND HOOK ABOVE
                i = 361;
                break;

            case '\u1edf': // LATIN SMALL LETTER O WITH HORN AND HOOK ABOVE
                i = 362;
                break;

            case '\u1ee0': // LATIN CAPITAL LETTER O WITH HORN AND TILDE
                i = 363;
                break;

            case '\u1ee1': // LATIN SMALL LETTER O WITH HORN AND TILDE
                i = 364;
                break;

            case '\u1ee2': // LATIN CAPITAL LETTER O WITH HORN AND DOT BELOW
                i = 365;
                break;

            case '\u1ee3': // LATIN SMALL LETTER O WITH HORN AND DOT BELOW
                i = 366;
                break;

            case '\u1ee4': // LATIN CAPITAL LETTER U WITH DOT BELOW
                i = 367;
                break;

            case '\u1ee5': // LATIN SMALL LETTER U WITH DOT BELOW
                i = 368;
                break;

            case '\u1ee6': // LATIN CAPITAL LETTER U WITH HOOK ABOVE
                i = 369;
                break;

            case '\u1ee7': // LATIN SMALL LETTER U WITH HOOK ABOVE
                i = 370;
                break;

            case '\u1ee8': // LATIN CAPITAL LETTER U WITH HORN AND ACUTE
                i = 371;
                break;

            case '\u1ee9': // LATIN SMALL LETTER U WITH HORN AND ACUTE
                i = 372;
                break;

            case '\u1eea': // LATIN CAPITAL LETTER U WITH HORN AND GRAVE
                i = 373;
                break;

            case '\u1eeb': // LATIN SMALL LETTER U WITH HORN AND GRAVE
                i = 374;
                break;

            case '\u1eec': // LATIN CAPITAL LETTER U WITH HORN AND HOOK ABOVE
                i = 375;
                break;

            case '\u1eed': // LATIN SMALL LETTER U WITH HORN AND HOOK ABOVE
                i = 376;
                break;

            case '\u1eee': // LATIN CAPITAL LETTER U WITH HORN AND TILDE
                i = 377;
                break;

            case '\u1eef': // LATIN SMALL LETTER U WITH HORN AND TILDE
                i = 378;
                break;

            case '\u1ef0': // LATIN CAPITAL LETTER U WITH HORN AND DOT BELOW
                i = 379;
                break;

            case '\u1ef1': // LATIN SMALL LETTER U WITH HORN AND DOT BELOW
                i = 380;
                break;

            case '\u1ef2': // LATIN CAPITAL LETTER Y WITH GRAVE
                i = 381;
                break;

            case '\u1ef3': // LATIN SMALL LETTER Y WITH GRAVE
                i = 382;
                break;

            case '\u1ef4': // LATIN CAPITAL LETTER Y WITH DOT BELOW
                i = 383;
                break;

            case '\u1ef5': // LATIN SMALL LETTER Y WITH DOT BELOW
                i = 384;
                break;

            case '\u1ef6': // LATIN CAPITAL LETTER Y WITH HOOK ABOVE
                i = 385;
                break;

            case '\u1ef7': // LATIN SMALL LETTER Y WITH HOOK ABOVE
                i = 386;
                break;

            case '\u1ef8': // LATIN CAPITAL LETTER Y WITH TILDE
                i = 387;
                break;

            case '\u1ef9': // LATIN SMALL LETTER Y WITH TILDE
                i = 388;
                break;

            default:    // return a question mark for anything else
                // '?' is 63, inside the directly mapped range, so the fallback needs no glyph of
                // its own.
                i = '?';
                break;
            }
        }
        else {
            return i; // codepoints up to 255 map directly to our font
        }
        return i;
    }
    /** 
     * Returns the horizontal pixel advance of the given character, not
     * taking line breaks into account.
     */

    private int charAdvance(int ch) {
        // Newlines and carriage returns take no width and never reach the font lookup, so they log
        // nothing.
        if (ch == '\n') {
            return 0;
        }
        if (ch == '\r') {
            return 0;
        }
        int character = mapGlyphIndex(ch);
            int width = this.font.getWidthAt( character, 0);
            // A width of -1 marks a glyph the font lacks. It is logged and given zero width, so
            // the text closes up instead of failing.
            if (width == -1) {
                Resources.log("Can't find the character: " + character);
                return 0;
            }
            return width;
        }
    /**
     * Returns the glyph height; always measures the space glyph, whatever
     * character is given.
     */
    private int charHeight( int c) {
        int character = mapGlyphIndex( ' ');

        int h = this.font.getHeightAt( character, 0);
        // If the space glyph is missing, the height is 0. The constructor then sets lineHeight,
        // lineGap and baseOffset all to 0, and every line draws at the same y.
        if (h == -1) {
            Resources.log("Can't find the character: " + (char) character);
                return 0;
            }
            return h;
        }
    /**
     * Measures the width of the given text, not taking line breaks into account.
     */
    public final int measureWidth(String str) {
        if (str == null) {
            return 0;
            }
        int width = 0;

        // This sums over all lines instead of taking the widest. Each char other than '\n' adds
        // its advance plus letterSpacing, and the trailing spacing is included: advances 5 and 6
        // with spacing 1 give 13 for "ab". A '\r' has zero advance but still adds letterSpacing.
        for (int i = 0; i < str.length(); i++) {

            if (str.charAt( i) == '\n') { // line breaks take no width
                continue;
            }
            width += this.charAdvance(str.charAt( i));
            width += this.letterSpacing;

            }
        return width;
        }
    /** 
     * Draws a line of text at the given position, without wrapping or
     * alignment.
     */
    private void drawLine(Painter g, String text, int x, int y) {
        // The pen advances exactly as measureWidth counts, so aligned text lands where it was
        // measured. text must not be null.
        int cx = x;
        for (int i = 0; i < text.length(); i++) {
            // Newlines are skipped, not drawn.
            if (text.charAt( i) != '\n') {
                char ch = text.charAt( i);

                int w = this.charAdvance(ch);
                int character = mapGlyphIndex(ch);
                // The tile index comes from the same mapping charAdvance uses, so each drawn glyph
                // and its advance always match.
                this.font.drawSprite( g, character, cx, y + this.baseOffset);
                cx += w + this.letterSpacing;

                }
            }
        }
    /** 
     * Returns the height of the given text, taking line breaks into account.
     */

    public final int measureHeight(String str) {
        if (str == null) {
            return 0;
                }
        // Only newlines add height. A string without one measures 0, and "a\nb" with lineHeight 12
        // and lineGap 12 measures 24, one pitch per '\n'.
        int height = 0;
        int startIndex = 0;
        int endIndex = 0;
        do {
            endIndex = str.indexOf('\n', startIndex);
            if ((endIndex == -1) && (startIndex == 0)) {
                return height;
            }

            if (endIndex != -1) {
                startIndex = endIndex + 1; // skip over the newline

                height += this.lineHeight + this.lineGap;
            }

        } while (endIndex != -1);
        return height;
                }
    /** 
     * Draws the given text at the given position with the given alignment,
     * supporting multiline breaks but not word wrap.
     */
    public final void drawText(Painter g, String text, int ax, int ay, int align) {
        int y = ay;
        int lineStart = 0;
        int lineEnd = 0;
        int h;
        // BOTTOM wins when both vertical flags are set. VCENTER shifts up by half the measured
        // height, so a height of 24 moves y up 12.
        if ((align & (Painter.BOTTOM | Painter.VCENTER)) != 0) {
            h = this.measureHeight(text);
            if ((align & Painter.BOTTOM) != 0) {
                y -= h;
            } else if ((align & Painter.VCENTER) != 0) {
                y -= h >> 1;
                }
            }
        do {
            // text must not be null here, even though measureHeight accepts null. The last segment
            // runs to the end of text.
            lineEnd = text.indexOf('\n', lineStart);
            String line = lineEnd != -1 ? text.substring(lineStart, lineEnd) : text.substring(lineStart);

            int x = ax;
            // Empty lines draw nothing but still advance y below, so blank lines keep their space.
            if (line.length( ) > 0) {
                int w;
                // Each line is aligned on its own width, and RIGHT wins over HCENTER. A width of
                // 100 centred at ax gives x = ax - 50.
                if ((align & (Painter.RIGHT | Painter.HCENTER)) != 0) {
                    w = this.measureWidth(line);
                    if ((align & Painter.RIGHT) != 0) {
                        x -= w;
                    } else if ((align & Painter.HCENTER) != 0) {
                        x -= w >> 1;
                            }
                        }
                this.drawLine( g, line, x, y);
                    }

            // On the last segment lineEnd is -1, so lineStart drops to 0, but the loop ends before
            // that value is used.
            lineStart = lineEnd + 1; // skip over the '\n' char

            y += this.lineHeight + this.lineGap;

        }
        while (lineEnd != -1);

                }
    /**
     * Draws the given line of text at the given position with the given 
     * alignment, without any word wrap or multiline handling.
     */

    public final void drawTextAligned(Painter g, String text, int ax, int ay, int align) {
        // The whole string is treated as one line: any newlines are skipped both when measuring
        // and when drawing, so the pieces run together.
        int x = ax;
        int y = ay;
        int w;
        if ((align & (Painter.RIGHT | Painter.HCENTER)) != 0) {
            w = this.measureWidth(text);
            if ((align & Painter.RIGHT) != 0) {
                x -= w;
            } else if ((align & Painter.HCENTER) != 0) {
                x -= w >> 1;
                }
            }

        int h;
        if ((align & (Painter.BOTTOM | Painter.VCENTER)) != 0) {
            // measureHeight counts only newlines, so single-line text measures 0 and BOTTOM or
            // VCENTER leave y unchanged.
            h = this.measureHeight(text);
            if ((align & Painter.BOTTOM) != 0) {
                y -= h;
            } else if ((align & Painter.VCENTER) != 0) {
                y -= h >> 1;
                }
            }

        this.drawLine( g, text, x, y);
        }

    /**
     * Draws the given text at the given position with the given alignment,
     * wrapping it to the given width and supporting multiline breaks.
     */

    public final void drawWrappedText(Painter g, String text, int ax, int ay, int width, int align) {
        int x = ax;
        int y = ay;
        int lineStart = 0;

        StringBuffer wrapped = new StringBuffer();
        // A lastSpace of 0 means the line has no break point yet. As a result, a space at index 0
        // of text can never be a wrap point.
        int lastSpace = 0; // index of the last space char found in the current line

        int strWidth = 0;
        int i = 0;

        for (i = 0; i < text.length(); i++) {
            if (text.charAt(i) != '\n') {
                int w = this.charAdvance(text.charAt(i));

                // Wrap at the last space when this char would go beyond the
                // drawing width, but not if the current char is a space.
                if ((strWidth + w > width) && (text.charAt(i) != ' ') && (lastSpace > 0)) {
                    // The space at lastSpace is dropped: the emitted line ends before it and the
                    // next line starts after it.
                    wrapped.append(text.substring(lineStart, lastSpace));
                    wrapped.append('\n');

                    lineStart = lastSpace + 1; // skip the space on line wrap
                    lastSpace = 0; // the new line has no space yet
                    // The new line already holds the word from lineStart through the current char,
                    // so its width is measured again, with spacing included.
                    strWidth = this.measureWidth(text.substring(lineStart, i + 1));
                } else {
                    strWidth += w + this.letterSpacing;
                }

                if (text.charAt(i) == ' ') {
                    lastSpace = i;
                }
            } else {
                // An explicit newline ends the line as it stands and resets the width and the
                // break point.
                wrapped.append(text.substring(lineStart, i));
                wrapped.append('\n');

                strWidth = 0;
                lineStart = i + 1; // skip over the newline
                lastSpace = 0;
            }
        } // end for

        // After the loop, i equals text.length(), so this flushes the remainder. drawText then
        // lays the result out with the same align, so each wrapped line is aligned on its own.
        wrapped.append(text.substring(lineStart, i));
        this.drawText(g, wrapped.toString(), x, y, align);
    }
}
