package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A named animation of a SpriteBank, playing: update shows each entry for its delay (ms), then the
 * next. At the end of the entries the listener is told (onAnimationDone) and play starts over,
 * until it has played loops times (0: for ever); then it stays on the last entry, finished.
 */
public final class SpriteAnimation {
	public final String name;
	public Animation[] entries = new Animation[0];
	/** The text the .ant gives the animation itself. */
	public String text;
	private int loops;
	private int played;
	private int index;
	private boolean finished;
	private long shownAt;
	private CanvasListener listener;

	SpriteAnimation(String name, int loops, String text) {
		this.name = name;
		this.loops = loops;
		this.text = text;
	}

	/** A fresh copy to play on its own: its entries and their boxes are copied, frames shared. */
	public SpriteAnimation copy() {
		SpriteAnimation copy = new SpriteAnimation(name, loops, text);
		copy.entries = new Animation[entries.length];
		for (int i = 0; i < entries.length; i++) {
			Animation e = entries[i];
			copy.entries[i] = new Animation(e.frame, e.delay, e.offsetX, e.offsetY, e.script);
			copyBoxes(e.hitboxes, copy.entries[i].hitboxes);
			copyBoxes(e.triggers, copy.entries[i].triggers);
		}
		return copy;
	}

	private static void copyBoxes(Vector from, Vector to) {
		for (int i = 0; i < from.size(); i++) {
			Hitbox box = (Hitbox) from.elementAt(i);
			to.addElement(new Hitbox(box.x, box.y, box.width, box.height, box.name));
		}
	}

	/** The current entry, or null when there is none. */
	public Animation getAnimation() {
		return entries.length > 0 ? entries[index] : null;
	}

	public int getFrameIndex() {
		return index;
	}

	/** Goes to entry index and plays from there, loops counted afresh. */
	public void setIndex(int index) {
		this.index = index;
		prepare();
	}

	public void setLoops(int loops) {
		this.loops = loops;
	}

	public void setListener(CanvasListener listener) {
		this.listener = listener;
	}

	/** Plays on from the current entry, loops counted afresh. */
	public void prepare() {
		played = 0;
		finished = false;
		shownAt = System.currentTimeMillis();
	}

	public void reset() {
		setIndex(0);
	}

	public boolean isFinished() {
		return finished;
	}

	public void update() {
		long now = System.currentTimeMillis();
		if (shownAt == 0) {
			shownAt = now;
		}
		if (finished || entries.length == 0 || now - shownAt < entries[index].delay) {
			return;
		}
		shownAt = now;
		if (index + 1 < entries.length) {
			index++;
			return;
		}
		if (loops > 0 && ++played >= loops) {
			finished = true;
		} else {
			index = 0;
		}
		if (listener != null) {
			listener.onAnimationDone(this);
		}
	}

	/** Draws the current entry's frame at x,y plus the entry's offset (see SpriteFrame.draw). */
	public void draw(Graphics g, Image[] images, int x, int y, int clipX, int clipY, int clipW, int clipH, Renderable renderer) {
		Animation entry = getAnimation();
		if (entry != null && entry.frame != null) {
			entry.frame.draw(g, images, x + entry.offsetX, y + entry.offsetY, clipX, clipY, clipW, clipH, null, renderer);
		}
	}
}
