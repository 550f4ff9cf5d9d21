package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An entity that plays an SpriteAnimation (null allowed) drawn from its own image array. Its hitboxes and
 * triggers are those of the current entry, relative to its position.
 */
public class Actor extends Entity {
	private static GameContext gameContext;
	private SpriteAnimation animation;
	private Image[] images;

	public Actor(SpriteAnimation animation, int x, int y) {
		super(x, y);
		this.animation = animation;
	}

	/** The screen that CollidingSprite reports hits and triggers to (runScript(name, owner)). */
	public static void setGameContext(GameContext context) {
		gameContext = context;
	}

	public static GameContext getGameContext() {
		return gameContext;
	}

	public SpriteAnimation getCurrentAnimation() {
		return animation;
	}

	public void setAnimation(SpriteAnimation animation) {
		this.animation = animation;
	}

	public void setImages(Image[] images) {
		this.images = images;
	}

	/** The images this actor's frames are drawn from. */
	public Image[] getImages() {
		return images;
	}

	public boolean update() {
		if (animation != null) {
			animation.update();
		}
		return true;
	}

	/** Whether the current frame's box, moved by the offset, overlaps the rectangle. */
	public boolean collidesWith(int offsetX, int offsetY, int rectX, int rectY, int rectW, int rectH) {
		Animation entry;
		SpriteFrame frame;
		if (animation == null || (entry = animation.getAnimation()) == null || (frame = entry.getCurrentFrame()) == null) {
			return false;
		}
		return MathUtil.overlaps(offsetX + getX() + entry.offsetX + frame.offsetX, frame.width, rectX, rectW)
				&& MathUtil.overlaps(offsetY + getY() + entry.offsetY + frame.offsetY, frame.height, rectY, rectH);
	}

	public void paint(Graphics g, int offsetX, int offsetY, int clipX, int clipY, int clipW, int clipH) {
		if (animation != null) {
			animation.draw(g, images, offsetX + getX(), offsetY + getY(), clipX, clipY, clipW, clipH, null);
		}
	}

	// CollidingSprite asks the actor in the way about the mover; the answers come from the can*
	// hooks that subclasses override.
	public boolean isPassableFor(Actor mover) {
		return canPass(mover);
	}

	public boolean isBlockedBy(Actor mover) {
		return canCollide(mover);
	}

	public boolean ignoresTriggersFrom(Actor mover) {
		return canDamage(mover);
	}

	/** True: this actor does not stop mover. */
	public boolean canPass(Actor mover) {
		return false;
	}

	/** True: mover running into this actor is not reported. */
	public boolean canCollide(Actor mover) {
		return false;
	}

	/** True: this actor's triggers do not fire for mover. */
	public boolean canDamage(Actor mover) {
		return false;
	}

	/** True: this actor does not stop something mover throws. */
	public boolean canHold(Actor mover) {
		return canPass(mover);
	}

	/** True if one of this actor's hitboxes overlaps one of other's where both stand (callers pass false and null). */
	public boolean blocksActor(Actor other, boolean flag, Object extra) {
		Animation mine = animation == null ? null : animation.getAnimation();
		Animation theirs = other.animation == null ? null : other.animation.getAnimation();
		for (int i = 0; mine != null && theirs != null && i < mine.getHitboxCount(); i++) {
			Hitbox a = mine.getHitbox(i);
			for (int j = 0; j < theirs.getHitboxCount(); j++) {
				Hitbox b = theirs.getHitbox(j);
				if (MathUtil.overlaps(getX() + a.x, a.width, other.getX() + b.x, b.width)
						&& MathUtil.overlaps(getY() + a.y, a.height, other.getY() + b.y, b.height)) {
					return true;
				}
			}
		}
		return false;
	}
}
