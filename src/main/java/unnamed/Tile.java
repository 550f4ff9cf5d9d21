package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A still picture placed by Level.load when no SpriteBank is given: image id of the level's images,
 * drawn with its top left corner at the position. TileLayer.loadImages hands it its image.
 */
public final class Tile extends Entity {
	public final int id;
	Image image;

	public Tile(int id, int x, int y) {
		super(x, y);
		this.id = id;
	}

	public final boolean update() {
		return true;
	}

	public final boolean collidesWith(int offsetX, int offsetY, int rectX, int rectY, int rectW, int rectH) {
		return image != null
				&& MathUtil.overlaps(offsetX + getX(), image.getWidth(), rectX, rectW)
				&& MathUtil.overlaps(offsetY + getY(), image.getHeight(), rectY, rectH);
	}

	public final void paint(Graphics g, int offsetX, int offsetY, int clipX, int clipY, int clipW, int clipH) {
		if (image != null) {
			g.setClip(clipX, clipY, clipW, clipH);
			g.drawImage(image, offsetX + getX(), offsetY + getY(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
