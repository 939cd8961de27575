/**
 * Screen element that draws an image, a TileMap frame or text, and tracks touches inside a hit
 * rectangle. Pointer handlers set pressed while a touch is inside the bounds; lifting the touch
 * inside after a press sets released, which consumeRelease reports once and clears. Drawing uses
 * anchor, width and height, while hits use the separate bounds, which start equal to them, can be
 * widened by inflate, and move with setPosition. For clipped images and animations, paint cuts
 * drawing to one cell and shifts the source so the pressed, busy or disabled state shows.
 */
class Widget {

    /**
     * The bounds fields are the touch rectangle, kept apart from the drawing rectangle so inflate
     * can enlarge hits without changing what is drawn.
     */
    private int boundsX;
    private int boundsY;
    private int boundsWidth;
    private int boundsHeight;
    private GameImage image = null;
    /**
     * When true, paint shows one cell of a source that stacks its states vertically.
     */
    private boolean clipped = false;
    protected TextRenderer font = null;
    private int alignment = Painter.HCENTER | Painter.VCENTER;
    private String text = "";
    private int marginX = 0;
    private int marginY = 0;
    private int paddingX = 5;
    private int paddingY = 5;
    private TileMap animation = null;
    private int frame = 0;
    /**
     * -1 means no animation is playing; paint plays the animation for any other value and sets it
     * back to -1 when the animation finishes.
     */
    private int animTimer = -1;
    private boolean visible = true;
    private boolean pressed = false;
    private boolean released = false;
    /**
     * While set, an animated widget shows its pressed row just as a press does.
     */
    private boolean busy = false;
    public int width;
    /**
     * Height of one state cell, not of the whole source image.
     */
    private int height;
    public int anchorX;
    public int anchorY;

    private Widget() {
    }

    public Widget(final int anchorX, final int anchorY, final int boundsWidth, final int boundsHeight) {
        // Always covers the full 240x400 screen; the arguments are ignored
        this.anchorX = 0;
        this.anchorY = 0;
        this.width = 240;
        this.height = 400;
        this.updateBounds();
    }

    public Widget(final GameImage image, final int anchorX, final int anchorY) {
        this.setImage(image,  1, false);
        this.setPosition(anchorX, anchorY);
        this.updateBounds();
    }

    public Widget(final GameImage image, final int anchorX, final int anchorY, final boolean clipped) {
        this.setImage(image,  2, true);
        this.setPosition(anchorX, anchorY);
        this.updateBounds();
    }

    public Widget(final TileMap animation, final int frame, final int anchorX, final int anchorY, final boolean clipped) {
        this.animation = animation;
        this.frame = frame;
        final FrameSize bounds = animation.getBounds(frame);
        this.width = bounds.width;
        // The frame holds two stacked rows, normal above pressed, so one cell is half the frame
        // height.
        this.height = bounds.height / 2;
        this.clipped = true;
        this.setPosition(anchorX, anchorY);
        this.updateBounds();
    }

    public final void triggerRelease() {
        this.released = true;
    }

    public final void clearRelease() {
        this.released = false;
    }

    public final void setFrame(final int frame) {
        this.frame = frame;
    }

    public final void setPosition(final int anchorX, final int anchorY) {
        // Bounds equal to the anchor just move to the new spot; bounds widened by inflate keep
        // their offset. With anchor 50 and bounds 44, moving to 100 puts the bounds at 94.
        if (this.anchorX == this.boundsX && this.anchorY == this.boundsY) {
            this.boundsX = anchorX;
            this.boundsY = anchorY;
        }
        else {
            this.boundsX += anchorX - this.anchorX;
            this.boundsY += anchorY - this.anchorY;
        }
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public final void setBusy(final boolean busy) {
        this.busy = busy;
    }

    public final void inflate(final int dx, final int dy) {
        // Widens the hit area by dx on each side and by 4 above and below. With dx 6, bounds x 50
        // and width 40, x becomes 44 and width 52.
        this.setBounds(this.boundsX - dx, this.boundsY - 4, this.boundsWidth + (dx << 1), this.boundsHeight + 8);
    }

    public final String getText() {
        return this.text;
    }

    public final void setImage(final GameImage image, final int stateCount, final boolean clipped) {
        // Passing the same image again changes nothing, not even the cell height or clipped.
        if (this.image == image) {
            return;
        }
        this.image = image;
        this.width = image.getWidth();
        // the image holds stateCount stacked states of equal height
        this.height = image.getHeight() / stateCount;
        this.clipped = clipped;
    }

    private void updateBounds() {
        this.setBounds(this.anchorX, this.anchorY, this.width, this.height);
    }

    private void setBounds(final int boundsX, final int boundsY, final int boundsWidth, final int boundsHeight) {
        this.boundsX = boundsX;
        this.boundsY = boundsY;
        this.boundsWidth = boundsWidth;
        this.boundsHeight = boundsHeight;
    }

    /**
     * Returns true once per completed press while enabled; a disabled widget returns false and
     * keeps released set.
     */
    public final boolean consumeRelease() {
        if (!this.enabled) {
            return false;
        }
        if (this.released) {
            this.released = false;
        }
        else {
            return false;
        }
        return this.enabled;
    }

    public final boolean isPressed() {
        return this.pressed;
    }

    public void paint(final Painter painter) {
        if (!this.visible) {
            return;
        }
        if (this.animation != null) {
            if (this.clipped) {
                final int clipX = painter.getClipX();
                final int clipY = painter.getClipY();
                final int clipWidth = painter.getClipWidth();
                final int clipHeight = painter.getClipHeight();
                // The old clip is saved first and put back after drawing, so only this widget's
                // cell is cut.
                painter.setClip(this.anchorX, this.anchorY, this.width, this.height);
                if (this.pressed || this.busy) {
                    // Drawing one cell height higher brings the second, pressed row into the
                    // clipped cell.
                    this.animation.drawSprite(painter, this.frame, this.anchorX, this.anchorY - this.height);
                }
                else if (this.animTimer != -1) {
                    this.animation.drawAnimation(painter, this.anchorX, this.anchorY, 0);
                    // The animation steps once per paint after drawing; when it finishes, the
                    // widget returns to its static frame on the next paint.
                    this.animation.advance(0);
                    if (this.animation.isFinished()) {
                        this.animTimer = -1;
                    }
                }
                else {
                    this.animation.drawSprite(painter, this.frame, this.anchorX, this.anchorY);
                }
                painter.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            else {
                this.animation.drawSprite(painter, this.frame, this.anchorX, this.anchorY);
            }
        }
        else if (this.image != null) {
            if (this.clipped) {
                final int clipX = painter.getClipX();
                final int clipY = painter.getClipY();
                final int clipWidth = painter.getClipWidth();
                final int clipHeight = painter.getClipHeight();
                painter.setClip(this.anchorX, this.anchorY, this.width, this.height);
                if (this.enabled) {
                    // Enabled widgets show the first cell, or the second while pressed; disabled
                    // ones show the third cell, two heights up.
                    painter.drawImage(this.image,  this.anchorX, this.pressed ? (this.anchorY - this.height) : this.anchorY, 0);
                }
                else {
                    painter.drawImage(this.image,  this.anchorX, this.anchorY - (this.height << 1), 0);
                }
                painter.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            else {
                painter.drawImage(this.image,  this.anchorX, this.anchorY, 0);
            }
        }
        if (this.text != "") {
            int textX;
            int textY;
            // HCENTER takes the middle of the width, LEFT and RIGHT sit paddingX inside the edges,
            // and with none of these flags x is 0.
            if ((this.alignment & Painter.HCENTER) != 0x0) {
                textX = this.anchorX + (this.width >> 1);
            }
            else if ((this.alignment & Painter.LEFT) != 0x0) {
                textX = this.anchorX + this.paddingX;
            }
            else if ((this.alignment & Painter.RIGHT) != 0x0) {
                textX = this.anchorX + this.width - this.paddingX;
            }
            else {
                textX = 0;
            }
            if ((this.alignment & Painter.VCENTER) != 0x0) {
                textY = this.anchorY + (this.height >> 1);
            }
            else if ((this.alignment & Painter.TOP) != 0x0) {
                textY = this.anchorY + this.paddingY;
            }
            else if ((this.alignment & Painter.BOTTOM) != 0x0) {
                textY = this.anchorX + this.width - this.paddingY;
            }
            else {
                textY = 0;
            }
            // Text moves down 1 px while pressed and enabled, which matches the pressed cell, and
            // wraps to the widget width.
            this.font.drawWrappedText(painter, this.text, textX, textY + ((!this.pressed || !this.enabled) ? 0 : 1), this.width, this.alignment);
        }
    }
    /**
     * When false, the pointer handlers and consumeRelease do nothing, and clipped images show
     * their disabled cell.
     */
    private boolean enabled = true;

    public final void onPointerPressed(final int x, final int y) {
        if (!this.enabled) {
            return;
        }
        if (!this.visible) {
            return;
        }
        // The comparisons are strict, so a touch on an edge misses: bounds x 44 and width 52
        // accept x from 45 to 95.
        if (x > this.boundsX && x < this.boundsX + this.boundsWidth && y > this.boundsY && y < this.boundsY + this.boundsHeight) {
            this.pressed = true;
        }
    }

    public final void onPointerReleased(final int x, final int y) {
        if (!this.enabled) {
            return;
        }
        if (!this.visible) {
            return;
        }
        // A release counts only if it lands inside while still pressed; pressed is cleared in
        // every case, so lifting outside cancels the press.
        if (x > this.boundsX && x < this.boundsX + this.boundsWidth && y > this.boundsY && y < this.boundsY + this.boundsHeight && this.pressed) {
            this.pressed = false;
            this.released = true;
        }
        this.pressed = false;
    }

    public final void onPointerDragged(final int x, final int y) {
        if (!this.enabled) {
            return;
        }
        // pressed follows the pointer as it leaves and re-enters, so dragging off before release
        // cancels the press.
        if (x > this.boundsX && x < this.boundsX + this.boundsWidth && y > this.boundsY && y < this.boundsY + this.boundsHeight) {
            this.pressed = true;
        }
        else {
            this.pressed = false;
        }
    }
}
