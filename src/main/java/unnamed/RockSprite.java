package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;
import javax.microedition.lcdui.Graphics;

/**
 * side 0 is the player's rock and side 1 any other. side also indexes reachBoxes.
 */
public final class RockSprite extends CollidingSprite implements CanvasListener {
    private static final int[][][] reachBoxes = {
            GameConfig.rockBoxesA,
            GameConfig.rockBoxesB
    };

    private SpriteBank bank;
    private RolePlayingCanvas world;
    private int side;
    public int flyDir;
    public int flyStep;
    public boolean launched;
    public boolean active;
    public boolean held;

    public RockSprite(SpriteBank bank, SpriteAnimation animation, RolePlayingCanvas world, int x, int y, boolean playerSide) {
        super(animation, x, y);
        this.bank = bank;
        this.world = world;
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

    public final void setHeld(boolean held) {
        this.held = held;
    }

    /**
     * Only player rocks launch. The rock switches to the flying animation, registers for animation
     * callbacks, and moves flyStep px toward flyDir on layer 1. update keeps moving it while it is
     * active and launched.
     */
    public final void launch(int dir, int step) {
        if (isPlayerSide()) {
            this.flyDir = dir;
            this.flyStep = step;
            setAnimation(bank.loadFrame("smallstone_fly").copy());
            getCurrentAnimation().setListener(this);
            moveBy(world.getMap().layers[1], flyDir, flyStep, 0, 0, false, false, true);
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
        return !active || held;
    }

    public final boolean canDamage(Actor actor) {
        // An active, unpickable rock blocks damage only against a Hero.
        return !active || held || !(actor instanceof Hero);
    }

    /**
     * Hits only while active and not held. Only boxes whose fifth value equals the hero's
     * facing are tested.
     */
    public final boolean isInReach() {
        if (!active || held) {
            return false;
        }
        Hero hero = world.getHero();
        int facing = hero.getFacing();
        int x = getX();
        int y = getY();
        int[][] boxes = reachBoxes[this.side];
        if (boxes != null) {
            int i = 0;
            for (int length = boxes.length; i < length; i++) {
                int[] box;
                // box: x offset, y offset, width, height, facing it applies to
                if ((box = boxes[i])[4] == facing) {
                    if (hero.isInside(x + box[0], y + box[1], box[2], box[3])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final boolean update() {
        if (active && launched) {
            moveBy(world.getMap().layers[1], flyDir, flyStep, 0, 0, false, false, true);
        }
        return super.update();
    }

    public final boolean collidesWith(int offsetX, int offsetY, int rectX, int rectY, int rectW, int rectH) {
        return active && super.collidesWith(offsetX, offsetY, rectX, rectY, rectW, rectH);
    }

    public final void paint(Graphics g, int xOffset, int yOffset, int clipX, int clipY, int clipW, int clipH) {
        super.paint(g, xOffset, yOffset, clipX, clipY, clipW, clipH);
        // For another side's held rock, the hero's push-hand frame is drawn over it using the
        // hero's own position and frame.
        if (held && !isPlayerSide()) {
            Hero hero = world.getHero();
            SpriteFrame frame;
            if ((frame = hero.getPushHandFrame()) != null) {
                frame.draw(g, hero.getImages(), xOffset + hero.getX(), yOffset + hero.getY(), clipX, clipY, clipW, clipH, null, null);
            }
        }
    }

    public final void onAnimationDone(SpriteAnimation source) {
        // The first callback after a launch plays the break animation and notifies blocks. The next
        // one deactivates the rock and adds an effect at its position.
        if (launched) {
            launched = false;
            world.checkGoals(this);
            setAnimation(bank.loadFrame("smallstone_break").copy());
            getCurrentAnimation().setListener(this);
        } else {
            getCurrentAnimation().setListener(null);
            active = false;
            world.addEffectAt(getX(), getY());
        }
    }

    public final void onIdle() {
    }
}
