import javax.microedition.lcdui.Graphics;

/**
 * Thin wrapper over MIDP Graphics; setGraphics must be called before any drawing, since graphics
 * starts null.
 */
public final class Painter
{
	/**
	 * Distinct bits, combined with |; the values match the Graphics anchor constants.
	 */
	public static int HCENTER = 1;
	public static int VCENTER = 2;
	public static int LEFT = 4;
	public static int RIGHT = 8;
	public static int TOP = 16;
	public static int BOTTOM = 32;
	private Graphics graphics;
	
	public Painter(){
		this.graphics = null;
	}
	
	public final void setGraphics(final Graphics graphics){
		this.graphics = graphics;
	}
	
	public final void setClip(final int n, final int n2, final int n3, final int n4){
		this.graphics.setClip(n, n2, n3, n4);
	}
	
	public final void setColor(final int n){
		this.graphics.setColor(n);
	}
	
	public final void fillRect(final int n, final int n2, final int n3, final int n4){
		this.graphics.fillRect(n, n2, n3, n4);
	}
	
	public final void drawRect(final int n, final int n2, final int n3, final int n4){
		this.graphics.drawRect(n, n2, n3, n4);
	}
	
	public final void drawImage(final GameImage gameImage, final int n, final int n2, final int n3){
		// Always drawn with anchor 0, which MIDP treats as top-left, so (n, n2) is the image's
		// top-left corner.
		this.graphics.drawImage(gameImage.getImage(), n, n2,  0);
	}
	
	public final void drawImageRegion(final GameImage gameImage, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8){
		// Transform is always 2, the mirror constant in MIDP's Sprite, with a top-left anchor; n5
		// and n8 are not passed on.
		this.graphics.drawRegion(gameImage.getImage(), n, n2, n3, n4,  2, n6, n7,  0);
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
	
	public final void fillRoundRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6){
		this.graphics.fillRoundRect(n, n2, n3, n4, n5, n6);
	}
}
