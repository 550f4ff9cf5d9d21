package unnamed;

import java.util.Vector;

/**
 * One entry of an SpriteAnimation: the frame it shows, for delay ms, at the offset from the actor's
 * position, with the hitboxes and triggers (relative to that position) and the text the .ant gives
 * it (a script run when it shows, or data a screen reads).
 */
public final class Animation {
	public int delay;
	public int offsetX;
	public int offsetY;
	public String script;
	final SpriteFrame frame;
	final Vector hitboxes = new Vector();
	final Vector triggers = new Vector();

	Animation(SpriteFrame frame, int delay, int offsetX, int offsetY, String script) {
		this.frame = frame;
		this.delay = delay;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.script = script;
	}

	public SpriteFrame getCurrentFrame() {
		return frame;
	}

	public int getHitboxCount() {
		return hitboxes.size();
	}

	public Hitbox getHitbox(int index) {
		return (Hitbox) hitboxes.elementAt(index);
	}

	public int getTriggerCount() {
		return triggers.size();
	}

	public Hitbox getTrigger(int index) {
		return (Hitbox) triggers.elementAt(index);
	}
}
