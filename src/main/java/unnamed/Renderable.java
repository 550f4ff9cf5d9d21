package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws one image piece of an animation frame in its own way (SpriteFrame.draw hands each piece on). */
public interface Renderable {
	public void drawScaledImage(Graphics g, Image img, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int originX, int originY);
}
