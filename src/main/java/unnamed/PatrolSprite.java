/*
 * A sprite that walks sideways at GameConfig.walkSpeed, in the direction its starting animation's
 * name ends with, and moves vertically by speed. Its update returns false once it is more than 30
 * px past the map's left or right edge. It starts on a random frame of its animation.
 */
package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;
import javax.microedition.lcdui.Image;

public final class PatrolSprite extends Actor {
    private RolePlayingCanvas world;
    private int speed;
    private int counter;
    private boolean facingRight;

    public PatrolSprite(SpriteAnimation animation, Image[] images, RolePlayingCanvas world, int x, int y, int speed) {
        super(animation, x, y);
        this.world = world;
        this.speed = speed;
        this.facingRight = animation.name.endsWith("right");
        setImages(images);
        SpriteAnimation current = getCurrentAnimation();
        if (current.entries.length > 0) {
            current.setIndex(MathUtil.randomInt(1, current.entries.length) - 1);
        }
    }

    public final boolean update() {
        setX(getX() + (facingRight ? GameConfig.walkSpeed : -GameConfig.walkSpeed));
        // For speed ≤ 1 the counter advances and a growing amount is subtracted, capped at
        // walkSpeed/2. With speed 1 and walkSpeed 4: counter 0–3 gives +1 per update, 4–7 gives 0,
        // and 8 onward gives −1. For speed > 1 the counter is never touched.
        setY(getY() + speed - (speed > 1 ? 0 : Math.min(counter++ >> 2, GameConfig.walkSpeed >> 1)));
        if (facingRight) {
            if (getX() > world.getMap().pixelWidth + 30) {
                return false;
            }
        } else if (getX() < -30) {
            return false;
        }
        return super.update();
    }
}
