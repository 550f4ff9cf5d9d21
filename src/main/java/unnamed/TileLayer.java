package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One layer of a Level: an optional grid of tiles (each the index of one of the level's images,
 * drawn tileWidth x tileHeight from its top left corner; a negative value is an empty cell), the
 * entities on it, the hitboxes that stop movers and the triggers that report movers passing
 * through (both in map pixels).
 */
public final class TileLayer {
	public final String name;
	private short[][] tiles;
	private int columns;
	private int rows;
	private int tileWidth;
	private int tileHeight;
	private Image[] images;
	private Vector entities = new Vector();
	private Vector hitboxes = new Vector();
	private Vector triggers = new Vector();

	/** tiles is [row][column]. */
	public TileLayer(short[][] tiles, int columns, int rows, int tileWidth, int tileHeight, String name) {
		this.tiles = tiles;
		this.columns = columns;
		this.rows = rows;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.name = name;
	}

	public TileLayer(int columns, int rows, int tileWidth, int tileHeight, String name) {
		this(null, columns, rows, tileWidth, tileHeight, name);
	}

	public void setTile(int column, int row, short id) {
		tiles[row][column] = id;
	}

	public void addEntity(Entity entity) {
		entities.addElement(entity);
	}

	public int getEntityCount() {
		return entities.size();
	}

	public Entity getEntity(int index) {
		return (Entity) entities.elementAt(index);
	}

	public void addHitbox(Hitbox hitbox) {
		hitboxes.addElement(hitbox);
	}

	public int getHitboxCount() {
		return hitboxes.size();
	}

	public Hitbox getHitbox(int index) {
		return (Hitbox) hitboxes.elementAt(index);
	}

	/** Blockers are the triggers CollidingSprite reports through getTrigger. */
	public void addBlocker(Hitbox trigger) {
		triggers.addElement(trigger);
	}

	public int getTriggerCount() {
		return triggers.size();
	}

	public Hitbox getTrigger(int index) {
		return (Hitbox) triggers.elementAt(index);
	}

	/** True if a tile or a Tile entity of this layer shows image id. */
	public boolean hasId(int id) {
		for (int row = 0; tiles != null && row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				if (tiles[row][column] == id) {
					return true;
				}
			}
		}
		for (int i = 0; i < entities.size(); i++) {
			if (entities.elementAt(i) instanceof Tile && ((Tile) entities.elementAt(i)).id == id) {
				return true;
			}
		}
		return false;
	}

	/** The level's images (only those hasId asked for need to be there). */
	public void loadImages(Image[] images) {
		this.images = images;
		for (int i = 0; i < entities.size(); i++) {
			if (entities.elementAt(i) instanceof Tile) {
				Tile tile = (Tile) entities.elementAt(i);
				tile.image = images[tile.id];
			}
		}
	}

	/** Updates every entity in order and removes those whose update returns false. */
	public void update() {
		for (int i = 0; i < entities.size(); i++) {
			if (!getEntity(i).update()) {
				entities.removeElementAt(i--);
			}
		}
	}

	/**
	 * Draws the tiles inside the clip, then the entities that collide with it, in order. The
	 * offset is added to map pixels (minus the camera position).
	 */
	public void paint(Graphics g, int offsetX, int offsetY, int clipX, int clipY, int clipW, int clipH) {
		if (tiles != null) {
			g.setClip(clipX, clipY, clipW, clipH);
			int lastColumn = Math.min(columns - 1, (clipX + clipW - 1 - offsetX) / tileWidth);
			int lastRow = Math.min(rows - 1, (clipY + clipH - 1 - offsetY) / tileHeight);
			for (int row = Math.max(0, (clipY - offsetY) / tileHeight); row <= lastRow; row++) {
				for (int column = Math.max(0, (clipX - offsetX) / tileWidth); column <= lastColumn; column++) {
					if (tiles[row][column] >= 0) {
						g.drawImage(images[tiles[row][column]], offsetX + column * tileWidth, offsetY + row * tileHeight, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		for (int i = 0; i < entities.size(); i++) {
			Entity entity = getEntity(i);
			if (entity.collidesWith(offsetX, offsetY, clipX, clipY, clipW, clipH)) {
				entity.paint(g, offsetX, offsetY, clipX, clipY, clipW, clipH);
			}
		}
	}
}
