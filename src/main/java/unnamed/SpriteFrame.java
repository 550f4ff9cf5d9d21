package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A drawable frame: pieces, each a region of one image drawn at its place from the frame's
 * origin. offsetX, offsetY, width and height are the box around all pieces, from that origin.
 */
public final class SpriteFrame {
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;
	/** int[7] each: image index, srcX, srcY, width, height, x, y. */
	final Vector pieces = new Vector();

	void add(int[] piece) {
		if (pieces.isEmpty()) {
			offsetX = piece[5];
			offsetY = piece[6];
		}
		int right = Math.max(offsetX + width, piece[5] + piece[3]);
		int bottom = Math.max(offsetY + height, piece[6] + piece[4]);
		offsetX = Math.min(offsetX, piece[5]);
		offsetY = Math.min(offsetY, piece[6]);
		width = right - offsetX;
		height = bottom - offsetY;
		pieces.addElement(piece);
	}

	/**
	 * Draws the pieces with the frame's origin at x,y, clipped to the rectangle. With a Renderable,
	 * each piece goes to it instead as (image, src region, place from the origin, origin x, y).
	 * extra is not used (callers pass null).
	 */
	public void draw(Graphics g, Image[] images, int x, int y, int clipX, int clipY, int clipW, int clipH, Object extra, Renderable renderer) {
		g.setClip(clipX, clipY, clipW, clipH);
		for (int i = 0; i < pieces.size(); i++) {
			int[] p = (int[]) pieces.elementAt(i);
			if (renderer != null) {
				renderer.drawScaledImage(g, images[p[0]], p[1], p[2], p[3], p[4], p[5], p[6], x, y);
			} else {
				g.drawRegion(images[p[0]], p[1], p[2], p[3], p[4], 0, x + p[5], y + p[6], Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
