package unnamed;

/**
 * A named box. In a sprite entry it is relative to the actor's position; in a TileLayer it is in
 * map pixels. owner is set by CollidingSprite to whatever the box belonged to when it was hit.
 */
public final class Hitbox {
	public int x;
	public int y;
	public int width;
	public int height;
	public String name;
	public Object owner;

	public Hitbox(int x, int y, int width, int height, String name) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.name = name;
	}
}
