/*
 * Moves a non-player character on each update in one of three ways, checked in order. It follows
 * path back and forth, or finishes a walk counted by stepsLeft inside its areas, or, once
 * moveTimer runs out, rolls a new walk length and direction. Animations come from banks[kind],
 * indexed by phase and facing, so setBanks must come before anything that changes facing or phase.
 * triggerScripts runs one randomly chosen matching script when the hero stands in a talk box
 * facing the required way. moveTo places the character at a random stored standing point.
 */
package unnamed;

import java.util.Vector;

import cn.com.cyrotor.twof.system.GameConfig;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * NPC 角色
 */
public final class MovingSprite extends CollidingSprite {
    /**
     * Index into banks, talkBoxes and scripts.
     */
    public final int kind;
    private SpriteBank[] banks;
    /**
     * Per kind, a list of {x, y, width, height, facing} boxes relative to this character's
     * position; the hero must stand inside one while having that facing.
     */
    private int[][][] talkBoxes;
    /**
     * Per kind, lines of the form conditions#message, with the conditions separated by commas.
     */
    private String[][] scripts;
    private RolePlayingCanvas world;
    /**
     * update uses 0 when still, 1 when moving and 2 when moving with fast set; playAnimation sets
     * -1.
     */
    public int phase; // 动画阶段
    public int facing; // 面向
    /**
     * Distance per step, passed to moveBy; 0 turns off all movement in update.
     */
    public int speed; // 速度
    public int stepsLeft; // 剩余移动步数
    public int randomDelay;
    /**
     * Counts each time triggerScripts finds the hero in reach, whether or not a script then runs.
     */
    public int talkCount;
    /**
     * Current target in path; stepPath moves it.
     */
    public int pathIndex;
    /**
     * Together with offsetY, the distance still to cover to the path target; both 0 make update
     * compute it afresh.
     */
    public int offsetX;
    public int offsetY;
    public boolean fast;
    public boolean ignoreEvents;
    public boolean active;
    /**
     * With only one of movesX and movesY set, random walks keep to that axis. With both set, any
     * of the four directions can be chosen.
     */
    public boolean movesX; // 可水平移动
    public boolean movesY; // 可垂直移动
    /**
     * Direction along path; setReversing flips it and sets pathPending.
     */
    public boolean reversing;
    public boolean pathPending;
    /**
     * Standing points that moveTo chooses from; the list starts with the constructor position.
     */
    public final Vector points;
    /**
     * {x, y, width, height} boxes that walks must stay in; with none, no walk step is ever taken.
     */
    public final Vector areas;
    public final Vector path;
    /**
     * Rewound when a new walk direction is taken and resumed when a walk ends; a new roll happens
     * when it reports 0 remaining.
     */
    private CountdownTimer moveTimer;
    /**
     * Scratch list for triggerScripts, empty between calls.
     */
    private Vector messages;

    public MovingSprite(final int x, final int y, final int kind, final boolean movesX, final boolean movesY) {
        super(null, x, y);
        this.kind = kind;
        this.movesX = movesX;
        this.movesY = movesY;
        points = new Vector();
        areas = new Vector();
        path = new Vector();
        messages = new Vector();
        // Must exist before setActive below, which rewinds it and lets it count.
        moveTimer = new CountdownTimer(MathUtil.randomInt(GameConfig.PAUSE_MIN, GameConfig.PAUSE_MAX));
        points.addElement(new int[] {
            x,
            y
        });
        ignoreEvents = true;
        // active starts false, so this call takes the activating branch and clears stepsLeft and
        // the timer.
        setActive(true);
        fast = false;
        randomizeDelay();
    }

    public final void setWorld(final RolePlayingCanvas world) {
        this.world = world;
    }

    public final void setBanks(final SpriteBank[] banks) {
        this.banks = banks;
    }

    public final void loadImages(final Image[] images) {
        // Goes to the parent directly, since this class's own setImages override does nothing.
        super.setImages(images);
    }

    public final void setTalkBoxes(final int[][][] talkBoxes) {
        this.talkBoxes = talkBoxes;
    }

    public final void setScripts(final String[][] scripts) {
        this.scripts = scripts;
    }

    public final void setFacing(final int facing) {
        // updateFrame reads banks[kind], so banks must be set first. Only 1, 2, 4 and 8 are taken.
        if (this.facing != facing) {
            switch (facing) {
                case 1:
                case 2:
                case 4:
                case 8:
                    this.facing = facing;
                    updateFrame();
                    break;

                default:
            }
        }
    }

    public final void setPhase(final int phase) {
        if (this.phase != phase) {
            switch (phase) {
                case 0:
                case 1:
                case 2:
                    this.phase = phase;
                    updateFrame();
                    break;

                default:
            }
        }
    }

    public final void playAnimation(final String source) {
        // phase -1 makes updateFrame return early, so setFacing keeps this animation. The next
        // setPhase with 0 to 2 replaces it, as update does once the character moves or stops.
        final SpriteAnimation animation = banks[kind].loadFrame(source);
        animation.setIndex(0);
        setAnimation(animation);
        phase = -1;
    }

    public final void setPosition(final int x, final int y) {
        setX(x);
        setY(y);
    }

    public final void moveTo(final int x, final int y) {
        final Hero player = world.getHero();
        final Vector rocks = world.getBlockList();
        boolean blocked = false;
        setX(x);
        setY(y);
        // The target is tested against the hero and every rock, with this character already placed
        // at the target.
        if (player.blocksActor(this, false, null)) {
            blocked = true;
        }
        int i = rocks.size();
        for (int j = 0; j < i; j++) {
            if (((RockSprite)rocks.elementAt(j)).blocksActor(this, false, null)) {
                blocked = true;
                break;
            }
        }
        // An unblocked target is stored even if the same point is already there, so repeated
        // points weigh more in the draw below.
        if (!blocked) {
            points.addElement(new int[] {
                x,
                y
            });
        }
        // The character then jumps to a random stored point, which need not be the target: with
        // the start point and one new point, either can be chosen. A blocked target is never
        // stored.
        final int[] p = (int[])points.elementAt(MathUtil.randomInt(0, points.size() - 1));
        setX(p[0]);
        setY(p[1]);
    }

    public final void addArea(final int x, final int y, final int width, final int height) {
        areas.addElement(new int[] {
            x,
            y,
            width,
            height
        });
    }

    public final void addPathPoint(final int x, final int y) {
        path.addElement(new int[] {
            x,
            y
        });
    }

    public final void setReversing(final boolean reverse) {
        if (reversing != reverse) {
            reversing = reverse;
            // pathPending makes the next update aim at the new target instead of using the old
            // offsets. Going forward with pathIndex 2, reversing makes stepPath pick index 1.
            pathPending = true;
            stepPath();
        }
    }

    /**
     * Activating drops any unfinished walk and rewinds the timer. Deactivating shows the phase 0
     * frame.
     */
    public final void setActive(final boolean active) {
        if (this.active != active) {
            this.active = active;
            if (active) {
                stepsLeft = 0;
                moveTimer.reset();
                moveTimer.resume();
            } else {
                setPhase(0);
            }
        }
    }

    public final void setImages(final Image[] images) {
    }

    public final boolean triggerScripts() {
        boolean inReach = false;
        // Nothing happens when this kind has no scripts or no talk boxes, and a box counts only if
        // the hero's facing equals its fifth value.
        if (scripts[kind] != null && scripts[kind].length > 0) {
            final Hero player = world.getHero();
            final int facing = player.getFacing();
            final int x = getX();
            final int y = getY();
            if (talkBoxes[kind] != null) {
                for (int i = 0; i < talkBoxes[kind].length; i++) {
                    final int[] block = talkBoxes[kind][i];
                    if (block[4] == facing
                            && player.isInside(x + block[0], y + block[1], block[2],
                                    block[3])) {
                        inReach = true;
                        break;
                    }
                }
            }
        }
        if (inReach) {
            talkCount++;
            String script[];
            for (int j = 0; j < scripts[kind].length; j++) {
                // Part 0 holds the comma-separated conditions for world.checkConditions; part 1 is
                // the message, trimmed before it is stored.
                script = MathUtil.split(scripts[kind][j], "#");
                if (world.checkConditions(MathUtil.split(script[0], ","))) {
                    // 表达式为真
                    messages.addElement(script[1].trim());
                }
            }
            if (messages.size() > 0) {
                // One matching message is run at random; the method returns true only when a
                // script actually ran.
                world.runScript((String)messages.elementAt(MathUtil.randomInt(0, messages.size() - 1)), null);
                messages.removeAllElements();
                return true;
            }
        }
        return false;
    }

    public final void randomizeDelay() {
        randomDelay = MathUtil.randomInt(0, 99);
    }

    private boolean isInside(final int x, final int y, final int width, final int height) {
        final int x_ = getX();
        final int y_ = getY();
        // Tests this character's own position, edges included; Hero's isInside tests the hero's
        // position instead.
        if (x_ >= x && x_ <= x + width) {
            if (y_ >= y && y_ <= y + height) {
                return true;
            }
        }
        return false;
    }

    private void updateFrame() {
        // The source index is phase * 4 plus slot 0 to 3 for facing 1, 2, 4, 8, so phase 2 with
        // facing 4 gives 10.
        switch (facing) {
            case 1:
                switch (phase) {
                    case 0:
                        setAnimation(banks[kind].sources[0]);
                        break;

                    case 1:
                        setAnimation(banks[kind].sources[4]);
                        break;

                    case 2:
                        setAnimation(banks[kind].sources[8]);
                        break;

                    default:
                        return;
                }
                break;

            case 2:
                switch (phase) {
                    case 0:
                        setAnimation(banks[kind].sources[1]);
                        break;

                    case 1:
                        setAnimation(banks[kind].sources[5]);
                        break;

                    case 2:
                        setAnimation(banks[kind].sources[9]);
                        break;

                    default:
                        return;
                }
                break;

            case 4:
                switch (phase) {
                    case 0:
                        setAnimation(banks[kind].sources[2]);
                        break;

                    case 1:
                        setAnimation(banks[kind].sources[6]);
                        break;

                    case 2:
                        setAnimation(banks[kind].sources[10]);
                        break;

                    default:
                        return;
                }
                break;

            case 8:
                switch (phase) {
                    case 0:
                        setAnimation(banks[kind].sources[3]);
                        break;

                    case 1:
                        setAnimation(banks[kind].sources[7]);
                        break;

                    case 2:
                        setAnimation(banks[kind].sources[11]);
                        break;

                    default:
                        return;
                }
                break;

            default:
                return;
        }
        // Reached only after a source is set; phase -1 or an unknown facing leaves the current
        // animation running.
        getCurrentAnimation().setIndex(0);
    }

    /**
     * Ping-pong over path: with three points the index runs 0, 1, 2, 1, 0, 1 and so on, turning at
     * each end. With one point it stays 0.
     */
    private void stepPath() {
        if (reversing) {
            if (pathIndex > 0) {
                pathIndex--;
            } else {
                reversing = false;
                pathIndex = Math.min(pathIndex + 1, path.size() - 1);
            }
        } else if (pathIndex < path.size() - 1) {
            pathIndex++;
        } else {
            reversing = true;
            pathIndex = Math.max(pathIndex - 1, 0);
        }
    }

    public final boolean update() {
        // Movement needs an allowed axis, a positive speed and active; super.update runs on every
        // call regardless.
        if ((movesY || movesX) && speed > 0 && active) {
            if (path.size() > 0) {
                final int x1 = getX();
                final int y1 = getY();
                // A fresh target costs one update with no movement, since only the offsets are
                // computed. If the character already stands on it, both offsets are 0 and stepPath
                // moves on in the same update.
                if (pathPending || (offsetX == 0 && offsetY == 0)) {
                    final int[] p = (int[])path.elementAt(pathIndex);
                    pathPending = false;
                    offsetX = p[0] - x1;
                    offsetY = p[1] - y1;
                } else {
                    final int a = Math.abs(offsetX);
                    final int b = Math.abs(offsetY);
                    final int a2 = a * a;
                    final int b2 = b * b;
                    final int c2 = speed * speed;
                    // The speed is split in proportion to the offset. Offset (30, 40) at speed 5
                    // gives sqrt arguments 900 * 25 / 2500 = 9 and 1600 * 25 / 2500 = 16, a 3 to 4
                    // split. Each share is capped at what remains of the offset, so the target
                    // isn't overshot.
                    int dx = Math.min(MathUtil.sqrt((a2 * c2) / (a2 + b2)), a);
                    int dy = Math.min(MathUtil.sqrt((b2 * c2) / (a2 + b2)), b);
                    setPhase(fast ? 2 : 1);
                    if (a >= b) {
                        // Small speeds can round both shares to 0. Then one unit is taken along
                        // the larger axis, or along both when they are equal, so the walk keeps
                        // going: offset (1, 100) at speed 1 rounds both to 0 and moves 1 in y.
                        if (dx == 0 && dy == 0) {
                            dx = 1;
                            if (a == b) {
                                dy = 1;
                            }
                        }
                        // Facing follows only the larger axis; the other axis moves without
                        // turning.
                        if (offsetX > 0) {
                            setFacing(8);
                            moveBy(world.getMap().layers[1], 8, dx, 0, 0, false, false, ignoreEvents);
                        } else if (offsetX < 0) {
                            setFacing(4);
                            moveBy(world.getMap().layers[1], 4, dx, 0, 0, false, false, ignoreEvents);
                        }
                        if (offsetY > 0) {
                            moveBy(world.getMap().layers[1], 2, dy, 0, 0, false, false, ignoreEvents);
                        } else if (offsetY < 0) {
                            moveBy(world.getMap().layers[1], 1, dy, 0, 0, false, false, ignoreEvents);
                        }
                    } else {
                        if (dx == 0 && dy == 0) {
                            dy = 1;
                        }
                        if (offsetX > 0) {
                            moveBy(world.getMap().layers[1], 8, dx, 0, 0, false, false, ignoreEvents);
                        } else if (offsetX < 0) {
                            moveBy(world.getMap().layers[1], 4, dx, 0, 0, false, false, ignoreEvents);
                        }
                        if (offsetY > 0) {
                            setFacing(2);
                            moveBy(world.getMap().layers[1], 2, dy, 0, 0, false, false, ignoreEvents);
                        } else if (offsetY < 0) {
                            setFacing(1);
                            moveBy(world.getMap().layers[1], 1, dy, 0, 0, false, false, ignoreEvents);
                        }
                    }
                    final int dx2 = getX() - x1;
                    final int dy2 = getY() - y1;
                    // No movement on either axis counts as blocked, and the character turns back
                    // along the path.
                    if (dx2 == 0 && dy2 == 0) {
                        setReversing(!reversing);
                    }
                    // The offsets shrink by the distance actually moved, so a partial move is made
                    // up on later updates.
                    offsetX -= dx2;
                    offsetY -= dy2;
                }
                if (offsetX == 0 && offsetY == 0) {
                    stepPath();
                }
            } else if (stepsLeft > 0) {
                boolean hit = false;
                int x;
                int y;
                int w;
                int h;
                final int i = areas.size();
                for (int j = 0; j < i; j++) {
                    final int[] hitBox = (int[])areas.elementAt(j);
                    // The area is widened by speed on the side opposite the facing. For facing 8,
                    // an area at x 100 with width 50 at speed 4 accepts x from 96 to 150.
                    x = facing == 8 ? hitBox[0] - speed : hitBox[0];
                    y = facing == 2 ? hitBox[1] - speed : hitBox[1];
                    w = facing == 4 || facing == 8 ? hitBox[2] + speed : hitBox[2];
                    h = facing == 1 || facing == 2 ? hitBox[3] + speed : hitBox[3];
                    if (isInside(x, y, w, h)) {
                        hit = true;
                        break;
                    }
                }
                // moveBy is tried only inside an area; outside one, or when the move fails, the
                // walk ends at once.
                if (hit && moveBy(world.getMap().layers[1], facing, speed, 0, 0, false, false, ignoreEvents)) {
                    stepsLeft--;
                } else {
                    stepsLeft = 0;
                }
                if (stepsLeft == 0) {
                    setPhase(0);
                    // The pause before the next roll counts only once the walk is over.
                    moveTimer.resume();
                } else {
                    setPhase(fast ? 2 : 1);
                }
            } else if (moveTimer.getRemaining() == 0) {
                // One roll gives both step count and direction: stepsLeft % 4 picks slot 0 to 3,
                // later mapped to facing 1, 2, 4, 8. A roll of 6 means 6 steps with slot 2, which
                // is facing 4.
                stepsLeft = MathUtil.randomInt(GameConfig.WAIT_MIN, GameConfig.WAIT_MAX);
                int nextFacing = stepsLeft % 4;
                // The probe checks for room for the shortest possible walk, speed times
                // GameConfig.WAIT_MIN.
                final int distance = speed * GameConfig.WAIT_MIN;
                boolean hit = false;
                // With one axis allowed, slots fold onto it: 2 and 3 become 0 and 1 for movesY,
                // and 0 and 1 become 2 and 3 for movesX.
                if (movesY != movesX) {
                    if (movesY) {
                        switch (nextFacing) {
                            case 2:
                                nextFacing = 0;
                                break;

                            case 3:
                                nextFacing = 1;
                                break;

                            default:
                        }
                    } else {
                        switch (nextFacing) {
                            case 0:
                                nextFacing = 2;
                                break;

                            case 1:
                                nextFacing = 3;
                                break;

                            default:
                        }
                    }
                }
                int x;
                int y;
                int w;
                int h;
                final int i = areas.size();
                for (int j = 0; j < i; j++) {
                    final int[] hitBox = (int[])areas.elementAt(j);
                    // Same widening as for a single step, but by distance and keyed by slot. Slot
                    // 3 (facing 8) extends toward smaller x and slot 1 (facing 2) toward smaller
                    // y; slots 2 and 0 extend width and height.
                    x = nextFacing == 3 ? hitBox[0] - distance : hitBox[0];
                    y = nextFacing == 1 ? hitBox[1] - distance : hitBox[1];
                    w = nextFacing != 2 && nextFacing != 3 ? hitBox[2] : hitBox[2] + distance;
                    h = nextFacing != 0 && nextFacing != 1 ? hitBox[3] : hitBox[3] + distance;
                    if (isInside(x, y, w, h)) {
                        hit = true;
                        break;
                    }
                }
                // A direction is taken and a fresh pause drawn only when the probe lands in a hit
                // box. Otherwise facing stays as it was, while stepsLeft already holds the new
                // count.
                if (hit) {
                    switch (nextFacing) {
                        case 0:
                            setFacing(1);
                            break;

                        case 1:
                            setFacing(2);
                            break;

                        case 2:
                            setFacing(4);
                            break;

                        case 3:
                            setFacing(8);
                            break;

                        default:
                    }
                    // A new random pause length replaces the old one for the next wait.
                    moveTimer.setDuration(MathUtil.randomInt(GameConfig.PAUSE_MIN, GameConfig.PAUSE_MAX));
                    moveTimer.reset();
                }
            }
        }
        return super.update();
    }

    public final void paint(final Graphics g, final int offsetX, final int offsetY, final int clipX, final int clipY, final int clipW, final int clipH) {
        super.paint(g, offsetX, offsetY, clipX, clipY, clipW, clipH);
    }
}
