package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;
import javax.microedition.lcdui.Graphics;

/**
 * side 0 is the player's rock and side 1 any other. side also indexes collisionBoxes.
 */
public final class RockSprite extends CollidingSprite implements CanvasListener {
    private static final int[][][] collisionBoxes = {
            GameConfig.rockBoxesA,
            GameConfig.rockBoxesB
    };

    private SpriteBank game;
    private RolePlayingCanvas map;
    private int side;
    public int landingX;
    public int landingY;
    public boolean launched;
    public boolean active;
    public boolean pickable;

    public RockSprite(SpriteBank game, SpriteAnimation animation, RolePlayingCanvas map, int x, int y, boolean playerSide) {
        super(animation, x, y);
        this.game = game;
        this.map = map;
        this.side = playerSide ? 0 : 1;
        this.active = true;
    }

    /**
     * Has no effect on a rock that is not the player's.
     */
    public final void setActive(boolean active) {
        if (isPlayerSide()) {
            this.active = active;
        }
    }

    public final void setPickable(boolean pickable) {
        this.pickable = pickable;
    }

    /**
     * Only player rocks launch. The rock switches to the flying animation, registers for animation
     * callbacks, and heads for the landing point on layer 1. update keeps moving it while it is
     * active and launched.
     */
    public final void launch(int targetX, int targetY) {
        if (isPlayerSide()) {
            this.landingX = targetX;
            this.landingY = targetY;
            setAnimation(game.loadFrame("smallstone_fly").copy());
            getCurrentAnimation().setListener(this);
            moveBy(map.getMap().layers[1], landingX, landingY, 0, 0, false, false, true);
            launched = true;
        }
    }

    public final boolean isPlayerSide() {
        return this.side == 0;
    }

    public final boolean canPass(Actor actor) {
        return !active;
    }

    public final boolean canCollide(Actor actor) {
        return !active || pickable;
    }

    public final boolean canDamage(Actor actor) {
        // An active, unpickable rock blocks damage only against a Hero.
        return !active || pickable || !(actor instanceof Hero);
    }

    /**
     * Hits only while active and not pickable. Only boxes whose fifth value equals the hero's
     * facing are tested.
     */
    public final boolean checkHit() {
        if (!active || pickable) {
            return false;
        }
        Hero hero = map.getPlayer();
        int facing = hero.getFacing();
        int x = getX();
        int y = getY();
        int[][] boxes = collisionBoxes[this.side];
        if (boxes != null) {
            int i = 0;
            for (int length = boxes.length; i < length; i++) {
                int[] box;
                // box: x offset, y offset, width, height, facing it applies to
                if ((box = boxes[i])[4] == facing) {
                    if (hero.containsRect(x + box[0], y + box[1], box[2], box[3])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final boolean update() {
        if (active && launched) {
            moveBy(map.getMap().layers[1], landingX, landingY, 0, 0, false, false, true);
        }
        return super.update();
    }

    public final boolean collidesWith(int x, int y, int w, int h, int targetW, int targetH) {
        return active && super.collidesWith(x, y, w, h, targetW, targetH);
    }

    public final void paint(Graphics g, int xOffset, int yOffset, int clipX, int clipY, int clipW, int clipH) {
        super.paint(g, xOffset, yOffset, clipX, clipY, clipW, clipH);
        // For another side's pickable rock, the hero's carry animation is drawn over it using the
        // hero's own position and frame.
        if (pickable && !isPlayerSide()) {
            Hero hero = map.getPlayer();
            Entity entity = hero;
            SpriteFrame frame;
            if ((frame = hero.getCarryAnim()) != null) {
                frame.draw(g, hero.getTransform(), xOffset + entity.getX(), yOffset + entity.getY(), clipX, clipY, clipW, clipH, null, null);
            }
        }
    }

    public final void onAnimationDone(SpriteAnimation hitAnim) {
        // The first callback after a launch plays the break animation and notifies blocks. The next
        // one deactivates the rock and adds an effect at its position.
        if (launched) {
            launched = false;
            map.notifyBlocks(this);
            setAnimation(game.loadFrame("smallstone_break").copy());
            getCurrentAnimation().setListener(this);
        } else {
            getCurrentAnimation().setListener(null);
            active = false;
            map.addEffectAt(getX(), getY());
        }
    }

    public final void onIdle() {
    }
}
