/*
 * Drives the player character through numbered states, each choosing its animation from a private
 * copy of the sprite bank indexed by state and facing. setState guards the transitions. grab and
 * grabFromBehind take a rock into state 4 or 3, and onAnimationDone returns lifting, throwing and
 * one-shot animations to state 0. While carrying, throwGrabbed sweeps the throw path against the
 * map and other actors before launching the rock, and in state 3 moveBy drags the held rock along
 * with the hero. A bob timer shifts the drawing, and tickBob rewinds it so the shift keeps
 * repeating.
 */
package unnamed;

import cn.com.cyrotor.twof.system.GameConfig;
import javax.microedition.lcdui.Graphics;

/**
 * 玩家角色
 */
public final class Hero extends CollidingSprite implements CanvasListener {
    /**
     * Sources 0 to 33 are laid out as updateAnimation describes; loadFrame also takes named
     * one-shot animations from it.
     */
    private SpriteBank data;
    private RolePlayingCanvas world;
    /**
     * In states 0 and 1, isCarrying picks the plain or carrying set. State 2 is timed by
     * actionTimer, and 3 moves a rock along one axis. States 4 and 5 end through onAnimationDone; -1
     * follows playAnimationAt.
     */
    private int state;
    /**
     * 0 until the constructor sets 2, then one of 1, 2, 4, 8; throwGrabbed shows that 1 lowers y,
     * 2 raises y, 4 lowers x and 8 raises x.
     */
    private int facing;
    /**
     * The rock being lifted, carried or moved in state 3; it counts as carried only while the rock
     * reports isPlayerSide.
     */
    private RockSprite grabbed;
    /**
     * Rewound and let run again whenever the hero leaves state 2.
     */
    private CountdownTimer actionTimer;
    private CountdownTimer bobTimer;
    private GameCanvas game;
    /**
     * Read through isPlayingOnce; stays true until a listened animation finishes.
     */
    private boolean playingOnce;

    public Hero(final SpriteBank bank, final RolePlayingCanvas world, final int x, final int y) {
        // super needs an animation before the bank is copied; setFacing below replaces this shared
        // source 0.
        super(bank.sources[0], x, y);
        this.world = world;
        data = bank.copy(); // 需要为每个 Hero 独立配置动画
        // The state 0 sources 0 to 3 and the state 4 and 5 sources 26 to 33 report to onAnimationDone,
        // which ends lifting, throwing and idle pauses.
        data.sources[0].setListener(this);
        data.sources[1].setListener(this);
        data.sources[2].setListener(this);
        data.sources[3].setListener(this);
        data.sources[26].setListener(this);
        data.sources[27].setListener(this);
        data.sources[28].setListener(this);
        data.sources[29].setListener(this);
        data.sources[30].setListener(this);
        data.sources[31].setListener(this);
        data.sources[32].setListener(this);
        data.sources[33].setListener(this);
        game = GameCanvas.getInstance();
        actionTimer = new CountdownTimer(GameConfig.ACTION_TIME);
        actionTimer.start();
        // Two game ticks long; paint compares what remains of it against half the total.
        bobTimer = new CountdownTimer(game.getTick() << 1);
        bobTimer.resume();
        bobTimer.start();
        // facing starts at 0, so this call always changes it and loads the copied bank's plain
        // facing 2 animation.
        setFacing(2);
        setState(0, false, true);
    }

    public final void setFacing(final int facing) {
        // Facing is locked in states 3, 4 and 5, and only 1, 2, 4 and 8 are taken; any other value
        // is ignored without error.
        if (this.facing != facing && state != 4 && state != 5 && state != 3) {
            switch (facing) {
                case 1:
                case 2:
                case 4:
                case 8:
                    this.facing = facing;
                    updateAnimation();
                    break;

                default:
                    break;
            }
        }
    }

    public final int getFacing() {
        return facing;
    }

    public final synchronized boolean setState(final int state, final boolean force, final boolean setDefault) {
        // State -1, set by playAnimationAt, can only be left by a caller passing setDefault; every
        // call inside Hero passes true.
        if (this.state == -1 && !setDefault) {
            return false;
        }
        // force skips both the no-change test and the lock on states 4 and 5. Without it, a lift
        // or throw can't be cut short, and asking for the current state is refused. Forcing the
        // current state again reloads its animation and rewinds it.
        if (force || (this.state != state && this.state != 4 && this.state != 5)) {
            switch (this.state) {
                // Leaving 2 rewinds the action timer and lets it count again.
                case 2:
                    actionTimer.reset();
                    actionTimer.resume();
                    break;

                case 3:
                    // From 3, a move to 2 is refused before the rock is let go, so the rock stays
                    // held.
                    if (state == 2 && !force) {
                        return false;
                    }
                    // Leaving 3 lets go of the rock before the carrying check below, so isCarrying
                    // is false by then.
                    if (grabbed != null) {
                        grabbed.setHeld(false);
                        grabbed = null;
                    }
                    break;

                default:
            }
            // Carrying blocks entry to 2 unless forced. A refusal here never follows the timer
            // reset above, because entering 2 from 2 needs force.
            if (state == 2 && this.isCarrying() && !force) {
                return false;
            }
            this.state = state;
            updateAnimation();
            return true;
        }
        return false;
    }

    public final boolean grab(final RockSprite rock) {
        // setState is evaluated last, so the state changes only when every other check passes;
        // grabbed is assigned after it. When the lift ends, onAnimationDone forces state 0 and the
        // carrying set shows.
        if (grabbed == null && rock != null && rock.isInReach() && rock.isPlayerSide() && setState(4, false, true)) {
            grabbed = rock;
            rock.setHeld(true);
            return true;
        }
        return false;
    }

    public final boolean grabFromBehind(final RockSprite rock) {
        // A rock that isn't on the player side goes into state 3 instead. There isCarrying stays
        // false, and moveBy drags the rock.
        if (grabbed == null && rock != null && rock.isInReach() && !rock.isPlayerSide() && setState(3, false, true)) {
            grabbed = rock;
            rock.setHeld(true);
            return true;
        }
        return false;
    }

    public final void throwGrabbed() {
        if (!isCarrying()) {
            return;
        }
        // The sweep below runs only when the map's layer 1 and the rock's animation both exist;
        // without either, the throw goes ahead unchecked.
        final Animation rockEntry = grabbed.getCurrentAnimation().getAnimation();
        final TileLayer layer = world.getMap().layers[1];
        if (layer != null && rockEntry != null) {
            final int x1 = getX();
            final int y1 = getY();
            // The swept box spans from the hero's position to three steps ahead. With STEP_SIZE 8
            // and the hero at (100, 50) facing 4, x becomes 76, giving left 76, top 50, width 24,
            // height 0.
            final int distance = GameConfig.STEP_SIZE * 3;
            int x = x1;
            int y = y1;
            final int left, top;
            switch (facing) {
                case 1:
                    y = y1 - distance;
                    break;

                case 2:
                    y = y1 + distance;
                    break;

                case 4:
                    x = x1 - distance;
                    break;

                case 8:
                    x = x1 + distance;
                    break;

                // A facing outside 1, 2, 4 and 8 cancels the throw.
                default:
                    return;
            }
            left = Math.min(x, x1);
            top = Math.min(y, y1);
            final int width = Math.abs(x - x1);
            final int height = Math.abs(y - y1);
            final int count = rockEntry.getHitboxCount();
            for (int i = 0; i < count; i++) {
                final Hitbox rockBox = rockEntry.getHitbox(i);
                final int hitboxCount = layer.getHitboxCount();
                for (int j = 0; j < hitboxCount; j++) {
                    final Hitbox otherBox = layer.getHitbox(j);
                    // Each rock hitbox is placed at the hero's position, where the rock is put
                    // when thrown, and stretched by the sweep. Overlap is tested one axis at a
                    // time against the layer's hitboxes, which are used at their own coordinates.
                    if (MathUtil.overlaps(left + rockBox.x, rockBox.width + width, otherBox.x, otherBox.width)
                            && MathUtil.overlaps(top + rockBox.y, rockBox.height + height, otherBox.y, otherBox.height)) {
                        // 会发生碰撞
                        return;
                    }
                }
                final int entityCount = layer.getEntityCount();
                for (int j = 0; j < entityCount; j++) {
                    Entity entity;
                    Actor actor;
                    Animation otherEntry;
                    // The hero itself is skipped, as is any actor whose canHold returns true for
                    // the hero. Every other actor's hitboxes are offset by that actor's position.
                    if ((entity = layer.getEntity(j)) != this && entity instanceof Actor
                            && (otherEntry = (actor = (Actor) entity).getCurrentAnimation().getAnimation()) != null && !actor.canHold(this)) {
                        final int count2 = otherEntry.getHitboxCount();
                        for (int k = 0; k < count2; k++) {
                            final Hitbox otherBox = otherEntry.getHitbox(k);
                            if (MathUtil.overlaps(left + rockBox.x, rockBox.width + width, entity.getX() + otherBox.x, otherBox.width)
                                    && MathUtil.overlaps(top + rockBox.y, rockBox.height + height, entity.getY() + otherBox.y, otherBox.height)) {
                                // 会发生碰撞
                                return;
                            }
                        }
                    }
                }
            }
        }
        // State 5 is refused while state 4 or 5 is still playing, and then the rock stays carried.
        // On success the rock leaves from the hero's own position.
        if (setState(5, false, true)) {
            grabbed.setX(getX());
            grabbed.setY(getY());
            grabbed.launch(facing, GameConfig.STEP_SIZE);
            grabbed.setActive(true);
            // Cleared after the launch, so the state 0 reached through onAnimationDone picks the
            // plain set.
            grabbed = null;
        }
    }

    /**
     * Drops the reference only; held and state are left as they are.
     */
    public final void releaseGrabbed() {
        grabbed = null;
    }

    public final int getState() {
        return state;
    }

    public final SpriteFrame getPushHandFrame() {
        if (state == 3) {
            if (facing == 4) {
                // The hand frame is taken at the current push animation's frame index, so sources
                // 15 and 17 need at least as many entries as sources 14 and 16.
                return data.sources[15].entries[getCurrentAnimation().getFrameIndex()].getCurrentFrame();
            }
            if (facing == 8) {
                return data.sources[17].entries[getCurrentAnimation().getFrameIndex()].getCurrentFrame();
            }
        }
        // null outside state 3, or when facing is 1 or 2.
        return null;
    }

    /**
     * Index is the facing slot plus a group base: state 0 at 0, state 1 at 4, state 2 at 8, state
     * 3 at 12. Carrying variants start at 18 and 22, and states 4 and 5 at 26 and 30. State 3
     * facing 8 uses 16, because 15 and 17 serve getPushHandFrame. Unknown states leave the animation
     * and frame unchanged.
     */
    private void updateAnimation() {
        switch (facing) {
            case 1:
                switch (state) {
                    case 0:
                        if (isCarrying()) {
                            setAnimation(data.sources[18]);
                        } else {
                            setAnimation(data.sources[0]);
                        }
                        break;
                    case 1:
                        if (isCarrying()) {
                            setAnimation(data.sources[22]);
                        } else {
                            setAnimation(data.sources[4]);
                        }
                        break;

                    case 2:
                        setAnimation(data.sources[8]);
                        break;

                    case 3:
                        setAnimation(data.sources[12]);
                        break;

                    case 4:
                        setAnimation(data.sources[26]);
                        break;

                    case 5:
                        setAnimation(data.sources[30]);
                        break;

                    default:
                        return;
                }
                break;

            case 2:
                switch (state) {
                    case 0:
                        if (isCarrying()) {
                            setAnimation(data.sources[19]);
                        } else {
                            setAnimation(data.sources[1]);
                        }
                        break;
                    case 1:
                        if (isCarrying()) {
                            setAnimation(data.sources[23]);
                        } else {
                            setAnimation(data.sources[5]);
                        }
                        break;

                    case 2:
                        setAnimation(data.sources[9]);
                        break;

                    case 3:
                        setAnimation(data.sources[13]);
                        break;

                    case 4:
                        setAnimation(data.sources[27]);
                        break;

                    case 5:
                        setAnimation(data.sources[31]);
                        break;

                    default:
                        return;
                }
                break;

            case 4:
                switch (state) {
                    case 0:
                        if (isCarrying()) {
                            setAnimation(data.sources[20]);
                        } else {
                            setAnimation(data.sources[2]);
                        }
                        break;
                    case 1:
                        if (isCarrying()) {
                            setAnimation(data.sources[24]);
                        } else {
                            setAnimation(data.sources[6]);
                        }
                        break;

                    case 2:
                        setAnimation(data.sources[10]);
                        break;

                    case 3:
                        setAnimation(data.sources[14]);
                        break;

                    case 4:
                        setAnimation(data.sources[28]);
                        break;

                    case 5:
                        setAnimation(data.sources[32]);
                        break;

                    default:
                        return;
                }
                break;

            case 8:
                switch (state) {
                    case 0:
                        if (isCarrying()) {
                            setAnimation(data.sources[21]);
                        } else {
                            setAnimation(data.sources[3]);
                        }
                        break;
                    case 1:
                        if (isCarrying()) {
                            setAnimation(data.sources[25]);
                        } else {
                            setAnimation(data.sources[7]);
                        }
                        break;

                    case 2:
                        setAnimation(data.sources[11]);
                        break;

                    case 3:
                        setAnimation(data.sources[16]);
                        break;

                    case 4:
                        setAnimation(data.sources[29]);
                        break;

                    case 5:
                        setAnimation(data.sources[33]);
                        break;

                    default:
                        return;
                }
                break;

            default:
                return;
        }
        // Reached only when a source was chosen, so every change of state or facing restarts that
        // animation at frame 0.
        getCurrentAnimation().setIndex(0);
    }

    /**
     * Once the bob timer runs out it is rewound and counts again.
     */
    public final void tickBob() {
        if (bobTimer.getRemaining() == 0) {
            bobTimer.reset();
            bobTimer.resume();
        }
    }

    /**
     * Ignored while lifting or throwing. playingOnce makes onAnimationDone return to state 0 when the source
     * ends.
     */
    public final void playAnimation(final String source) {
        if (state != 4 && state != 5) {
            playingOnce = true;
            final SpriteAnimation animation = data.loadFrame(source);
            animation.setIndex(0);
            // The listener is what lets onAnimationDone end the one-shot. state is left unchanged,
            // so a later change of facing or state replaces the one-shot.
            animation.setListener(this);
            setAnimation(animation);
        }
    }

    public final void playAnimationAt(final String source, final int loops) {
        final SpriteAnimation animation = data.loadFrame(source);
        animation.setIndex(0);
        animation.setLoops(loops);
        setAnimation(animation);
        // Assigned directly, bypassing setState's checks, and no listener is added here. While
        // state is -1, updateAnimation returns early, so setFacing leaves this animation on
        // screen.
        state = -1;
    }

    public final boolean isCarrying() {
        // A rock taken in state 3 is not on the player side, so it never counts as carried.
        return grabbed != null && grabbed.isPlayerSide();
    }

    public final boolean isPlayingOnce() {
        return playingOnce;
    }

    public final boolean isInside(final int x, final int y, final int width, final int height) {
        final int x_ = getX();
        final int y_ = getY();
        // Edges count: a box at x 10 with width 20 accepts hero x from 10 to 30.
        if (x_ >= x && x_ <= x + width) {
            if (y_ >= y && y_ <= y + height) {
                return true;
            }
        }
        return false;
    }

    public final void setPosition(final int x, final int y) {
        // Calls super directly, so the state 3 axis lock in setX and setY doesn't apply.
        super.setX(x);
        super.setY(y);
    }

    public final void setX(final int x) {
        // In state 3 only movement along the facing axis is kept: facing 4 or 8 lets x change, and
        // facing 1 or 2 lets y change.
        if (state != 3 || facing == 4 || facing == 8) {
            super.setX(x);
        }
    }

    public final void setY(final int y) {
        if (state != 3 || facing == 1 || facing == 2) {
            super.setY(y);
        }
    }

    public final boolean canHold(final Actor other) {
        return (other instanceof RockSprite);
    }

    public final boolean canPass(final Actor other) {
        return (other instanceof RockSprite);
    }

    /**
     * In state 3 the rock moves first by the same amount and the map is told, whether or not the
     * hero's own move succeeds. Pulling (against the facing) moves the hero first and the rock after
     * it by as much, since a rock moved into the hero would make the hero's move jump past it. The
     * result is the hero's.
     */
    public final boolean moveBy(final TileLayer layer, final int facing, final int distance, final int margin, final int push,
            final boolean ignoreHitboxes, final boolean ignoreEntities, final boolean ignoreEvents) {
        // Movement runs along one axis, so the change in x + y gives the distance moved. Pulling
        // toward smaller x from (40, 60) by 4 and stopping after 3 gives a change of 3, and the
        // rock then moves 3.
        final int from = getX() + getY();
        final boolean pulled = state == 3 && facing != this.facing && super.moveBy(layer, facing, distance, margin, push, ignoreHitboxes, ignoreEntities, ignoreEvents);
        if (state == 3) {
            // The rock's own move always passes true for ignoreEvents.
            grabbed.moveBy(layer, facing, facing != this.facing ? Math.abs(getX() + getY() - from) : distance, margin, push, ignoreHitboxes, ignoreEntities, true);
            world.checkGoals(grabbed);
        }
        return state == 3 && facing != this.facing ? pulled : super.moveBy(layer, facing, distance, margin, push, ignoreHitboxes, ignoreEntities, ignoreEvents);
    }

    public final void paint(final Graphics g, final int offsetX, final int offsetY, final int clipX, final int clipY, final int clipW, final int clipH) {
        // Drawn 3 pixels higher while at least half the bob timer remains; with a duration of 100,
        // that is from 100 down to 50.
        super.paint(g, offsetX, bobTimer.getRemaining() >= (bobTimer.getTotal() >> 1) ? offsetY - 3 : offsetY, clipX, clipY, clipW, clipH);
    }

    // 实现 CanvasListener 接口
    public final void onIdle() {
    }

    /**
     * Lifting and throwing end in state 0. After lifting the rock stays held, so state 0 shows the
     * carrying set. A one-shot (playingOnce) also ends in state 0. Any other end is an idle loop, whose
     * first frame then waits a random 1000 to 5000.
     */
    public final void onAnimationDone(final SpriteAnimation source) {
        if (source.name.equals("抬起")) {
            // The lifted rock stays inactive while carried; throwGrabbed activates it again on
            // launch.
            grabbed.setActive(false);
            setState(0, true, true);
        } else if (source.name.equals("投掷")) {
            setState(0, true, true);
        } else if (playingOnce) {
            playingOnce = false;
            setState(0, true, true);
        } else {
            // Sets the pause on the current animation's first frame, so its next loop starts with
            // a random wait.
            getCurrentAnimation().entries[0].delay = MathUtil.randomInt(1000, 5000);
        }
    }
}
