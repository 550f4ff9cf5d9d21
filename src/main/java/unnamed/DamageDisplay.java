package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A number or text floating over a battle unit: it rises, drifts away from the opponent (side 1
 * to the left, side 2 to the right, 0 stays) and expires after LIFE updates. Kinds 0 damage, 1
 * critical and 2 heal are drawn with BattleMenu's digits; kind 3 is a text.
 */
public final class DamageDisplay {
	private static final int LIFE = 16;
	/** World x: the unit's screen x when made, its number offset and the drift so far. */
	public int worldX;
	private int offsetY;
	private int kind;
	private int side;
	private int value;
	private String text;
	private int age;

	public DamageDisplay(int kind, int side, int value, int worldX, int offX, int offY) {
		this.kind = kind;
		this.side = side;
		this.value = value;
		this.worldX = worldX + offX;
		this.offsetY = offY;
	}

	public DamageDisplay(int kind, int side, String text, int worldX, int offX, int offY) {
		this(kind, side, 0, worldX, offX, offY);
		this.text = text;
	}

	/** Moves one step; false once expired. */
	public final boolean update() {
		age++;
		// Rises 4 px a step at first, then 1 px once it has popped up.
		offsetY -= age < 5 ? 4 : 1;
		worldX += side == 1 ? -1 : (side == 2 ? 1 : 0);
		return age < LIFE;
	}

	public final void draw(Graphics g, int x, int y, BattleMenu menu) {
		if (kind == 3) {
			if (text != null) {
				// A unit's frame may have left a narrower clip.
				g.setClip(0, 0, GameCanvas.getInstance().screenWidth, GameCanvas.getInstance().screenHeight);
				g.setColor(0xFFFFFF);
				g.drawString(text, x, y + offsetY, Graphics.HCENTER | Graphics.BOTTOM);
			}
		} else {
			menu.drawDamageNumber(g, x, y + offsetY, value, kind);
		}
	}
}
