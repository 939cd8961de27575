/*
 * Passes drawing and clip calls through to a MIDP Graphics, so the rest of the game draws through
 * one object that setGraphics points at the current Graphics. The anchor constants copy the
 * Graphics values, and Widget and Tile combine them for alignment. The only state is that Graphics
 * reference. The image methods take a GameImage and draw the image that getImage returns.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Painter
{
	/**
	 * Distinct bits, combined with |; the values are the Graphics anchor constants.
	 */
	public static int HCENTER = Graphics.HCENTER;
	public static int VCENTER = Graphics.VCENTER;
	public static int LEFT = Graphics.LEFT;
	public static int RIGHT = Graphics.RIGHT;
	public static int TOP = Graphics.TOP;
	public static int BOTTOM = Graphics.BOTTOM;
	/**
	 * This is null until setGraphics is called, and every drawing and clip method uses it
	 * directly, so calling any of them first throws NullPointerException.
	 */
	private Graphics graphics;
	
	public Painter(){
		this.graphics = null;
	}
	
	public final void setGraphics(final Graphics graphics){
		this.graphics = graphics;
	}
	
	/**
	 * Later drawing is cut to this rectangle; Widget reads the current clip through the getters
	 * below and puts it back after drawing one cell.
	 */
	public final void setClip(final int x, final int y, final int width, final int height){
		this.graphics.setClip(x, y, width, height);
	}
	
	public final void setColor(final int color){
		this.graphics.setColor(color);
	}
	
	public final void fillRect(final int x, final int y, final int width, final int height){
		this.graphics.fillRect(x, y, width, height);
	}
	
	public final void drawRect(final int x, final int y, final int width, final int height){
		this.graphics.drawRect(x, y, width, height);
	}
	
	public final void drawImage(final GameImage gameImage, final int x, final int y, final int anchor){
		// Always drawn with anchor 0, which MIDP treats as top-left, so (x, y) is the image's
		// top-left corner.
		this.graphics.drawImage(gameImage.getImage(), x, y,  0);
	}
	
	public final void drawImageRegion(final GameImage gameImage, final int srcX, final int srcY, final int width, final int height, final int transform, final int x, final int y, final int anchor){
		// Always mirrored, with a top-left anchor; transform and anchor are not passed on.
		this.graphics.drawRegion(gameImage.getImage(), srcX, srcY, width, height,  Sprite.TRANS_MIRROR, x, y,  0);
	}
	
	public final int getClipX() {
		return this.graphics.getClipX();
	}
	
	public final int getClipY(){
		return this.graphics.getClipY();
	}
	
	public final int getClipWidth() {
		return this.graphics.getClipWidth();
	}
	
	public final int getClipHeight() {
		return this.graphics.getClipHeight();
	}
	
	/**
	 * arcWidth and arcHeight are the corner arc sizes handed to Graphics; 0 gives square corners.
	 */
	public final void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight){
		this.graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}
}
