package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something placed on a TileLayer, at a position in map pixels. paint and collidesWith take the
 * camera offset (added to the position) and then the screen rectangle to draw in or test against.
 */
public abstract class Entity {
	private int x;
	private int y;
	/** The label the map gave this entity; a Filter decides by it what to make of the entity. */
	public String label;

	public Entity(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/** One game tick; false asks the layer to remove this entity. */
	public abstract boolean update();

	public abstract boolean collidesWith(int offsetX, int offsetY, int rectX, int rectY, int rectW, int rectH);

	public abstract void paint(Graphics g, int offsetX, int offsetY, int clipX, int clipY, int clipW, int clipH);
}
