/*
 * Runs one fighter in a turn-based duel: its stats, its movement toward and away from the
 * opponent, its skill queue and the resolution of each hit. tryUseSkill queues slots in hitQueue
 * and starts a walk or a dash. update moves the fighter by offsets each frame and runs the current
 * animation's script through runScript, which rolls block, dodge, crit and follow-ups and applies
 * damage. advanceHits then plays the next affordable skill with this object as the animation
 * listener, so onAnimationDone calls retreat, which picks the next state. The two fighters write
 * each other's defence flags, queuedSkill, opponent and actionState directly. actionState drives
 * all of it: 0 idle, 1 walking, 2 attacking, 3 reacting to a hit, 4 dying, 5 dead, 6 vanished, 7
 * reappearing and 8 standing by.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.com.cyrotor.twof.system.GameConfig;

/**
 * Registers itself as the listener of every animation it starts, so finished animations come back
 * through onAnimationDone. It is also passed to the shadow draw so that drawScaledImage is called
 * back.
 */
public class Combatant extends Actor implements Renderable, CanvasListener, GameContext {
    // ===== Core stats
    protected int heroLevel;
    /**
     * The *Level fields are read only when they are passed to the matching stats.get...For lookups
     * in the chance rolls below.
     */
    protected int counterLevel;
    protected int recklessLevel;
    protected int breakArmorLevel;
    protected int stepLevel;
    protected int comboLevel;
    protected int revengeLevel;
    /**
     * Each *Rate is a percent. It is added to the matching item bonus and capped at 100 before
     * MathUtil.chance(x, 100) rolls it.
     */
    protected int heroRate;
    protected int counterRate;
    protected int recklessRate;
    protected int armorBreakRate;
    protected int stepRate;
    protected int comboRate;
    protected int revengeRate;
    protected int maxHpBase;
    protected int maxEnergyBase;
    protected int maxCt;
    protected int energyRegen;

    /**
     * setHp keeps this between 0 and getMaxHp(). Reaching 0 does not kill at once: retreat calls
     * die when hp is 0 in state 3.
     */
    private int hp;
    /**
     * Clamped to 0..getMaxEnergy(). Starting a skill from idle needs a full bar.
     */
    private int energy;
    /**
     * Clamped to 0..maxCt by setCt. It is paid by usesCt skills and raised by the attack script
     * while the defender's defence is broken.
     */
    protected int ct;

    // ===== Combat stats
    protected int attackBase;
    protected int defense;
    protected int critRate;
    protected int blockRate;
    protected int dodgeRate;
    protected int penetrateRate;

    // ===== Identity / references
    protected String name;
    /**
     * Written by the opponent's checkTalent and cleared by the opponent's reset(). While it is
     * set, this fighter's defence is halved and the attacker gains ct and hit count.
     */
    private boolean defenseBroken;
    private boolean armorBroken;
    /**
     * blocking and evading are set by the opponent's checkTalent. Either one swaps the hit
     * animation and can skip the damage statement.
     */
    private boolean blocking;
    private boolean evading;
    /**
     * pickRandomSkill draws counter, reckless, hero and combo follow-ups from this array.
     */
    protected EquipSlot[] normalSkills;
    protected EquipSlot[] ultimateSkills;
    protected ItemBag itemBag;
    /**
     * Item totals that supply every bonus used in the rolls. Expired entries are dropped at the
     * start of each update.
     */
    protected ItemTotals stats;
    protected FightCanvas battle;
    /**
     * Used as an expression evaluator. Scripts assign and read variables here, including "hit".
     */
    protected Logger variables;

    // ===== UI / positioning
    protected int damageOffsetX, damageOffsetY;
    /**
     * X that the camera scrolls toward while this is the active unit. It is the strike point
     * during an approach and the home X when returning.
     */
    protected int moveTargetX;
    /**
     * Distance of the approach. It scales the camera tilt in update, and 0, which ranged skills
     * set, turns the tilt off.
     */
    private int moveDistance;
    /**
     * Set once a hit is blocked or dodged. advanceHits then stops taking slots from hitQueue until
     * reset().
     */
    private boolean actionDone;
    private SpriteBank spriteBank;
    private SpriteAnimation shadowEffect;
    private SpriteAnimation magicEffect;
    /**
     * Floating texts. While any remain, an idle active unit does not hand the turn back.
     */
    private Vector damageDisplays;
    /**
     * Skill slots waiting to play. In states 1, 2, 6 and 7 it holds at most GameConfig.MAX_QUEUE
     * entries.
     */
    private Vector hitQueue;
    /**
     * Gets each energy slot that is queued and is emptied by resetState.
     */
    private Vector hitHistory;
    private Combatant opponent;
    /**
     * Home position. The drawn position adds offsetX/offsetY, which walking and dashing change.
     */
    private int posX, posY;
    private int offsetX, offsetY;
    /**
     * Stored by paintShadow just before the shadow draw so that drawScaledImage can scale by
     * scaleValue/scaleBase.
     */
    private int scaleBase, scaleValue;

    // ===== Action state
    private int actionState;

    // ===== Configuration
    private int moveSpeed;
    /**
     * Horizontal offset of this fighter's striking point. It is set against the opponent's
     * defenseOffset to get the spot to stand on.
     */
    private int attackOffset;
    /**
     * Horizontal offset where an attacker should aim at this fighter. It is added to the screen X.
     */
    private int defenseOffset;

    // ===== Special effects
    private boolean showArcs;
    /**
     * Set by the camera script commands. While it is set, update skips its own scroll and tilt.
     */
    private boolean cameraLocked;
    /**
     * Two ellipses as x, y, w, h pairs, relative to the draw position.
     */
    private int[] arcCoords;

    // ===== Combat sub-state
    private EquipSlot lastSkill;
    /**
     * HP lost that the bar still shows. It is added to hp by getDisplayHp and shrinks every
     * update.
     */
    private int pendingDamage;
    /**
     * Asks for retreat(true) on the next update. retreat sets it when it cannot finish yet.
     */
    private boolean pendingReturn;
    /**
     * Set by a dash and cleared by reset(). It adds 40 to the defence-break roll.
     */
    private boolean dashing;
    /**
     * Makes the revenge boost fire at most once per fighter.
     */
    private boolean revengeUsed;
    /**
     * A follow-up skill (counter, reckless, hero or combo). advanceHits plays it before anything
     * left in hitQueue.
     */
    private EquipSlot queuedSkill;
    /**
     * Info text shown with queuedSkill. Being non-null also makes checkTalent skip its rolls.
     */
    private String queuedAction;
    /**
     * hitOffset becomes attackOffset and facingOffset becomes defenseOffset. The battle canvas is
     * kept for camera and info calls.
     */
    public Combatant(SpriteBank anims, int moveSpeed, int hitOffset,
                     int facingOffset, FightCanvas battle) {
        super(anims.loadFrame("stand"), 0, 0);
        this.battle = battle;
        this.spriteBank = anims;
        this.moveSpeed = moveSpeed;
        this.attackOffset = hitOffset;
        this.defenseOffset = facingOffset;

        damageDisplays = new Vector();
        hitQueue = new Vector();
        hitHistory = new Vector();
        arcCoords = new int[8];
        variables = new Logger();
        shadowEffect = anims.loadFrame("shadow");
        // Must come after the Vectors exist, because resetState clears hitQueue and hitHistory.
        resetState();
    }

    public final boolean needsImage(int imageIndex) {
        return spriteBank.needsLoad(imageIndex);
    }

    private void playAction(String action) {
        // Plays a copy of the bank's frame for the action name instead of the bank's own object.
        setAnimation(spriteBank.loadFrame(action).copy());
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public final int getPosX() {
        return posX;
    }

    public final int getScreenX() {
        return posX + offsetX;
    }

    public final int getScreenY() {
        return posY + offsetY;
    }

    public final String getName() {
        return name;
    }

    public int getAttackPower() {
        return attackBase + stats.getAttackBonus();
    }

    public final void setHp(int hp) {
        // Clamps into 0..getMaxHp(). With max 500, setHp(-30) stores 0 and setHp(620) stores 500.
        this.hp = Math.min(Math.max(hp, 0), getMaxHp());
    }

    public final int getHp() {
        return hp;
    }

    public final int getDisplayHp() {
        // Example: hp 300 right after an 80-point hit shows as 380 on the bar, and the extra then
        // decays in update.
        return hp + pendingDamage;
    }

    public final int getMaxHp() {
        return maxHpBase + stats.getHpBonus();
    }

    public void setEnergy(int energy) {
        this.energy = Math.min(Math.max(energy, 0), getMaxEnergy());
    }

    public final int getEnergy() {
        return energy;
    }

    public final int getMaxEnergy() {
        return maxEnergyBase + stats.getStaminaBonus();
    }

    public void setCt(int ct) {
        // Clamps into 0..maxCt, so paying more ct than is held leaves 0.
        this.ct = Math.min(Math.max(ct, 0), maxCt);
    }

    public final int getCt() {
        return ct;
    }

    public final int getMaxCt() {
        return maxCt;
    }

    private void setHitCount(int count) {
        // Stores the count as the evaluator variable "hit" so scripts can read it. getHitCount
        // reads it back the same way.
        variables.evaluate("hit=" + count);
    }

    public final int getHitCount() {
        return (int) variables.evaluate("hit");
    }

    public final Vector getHitQueue() {
        return hitQueue;
    }

    public final boolean isBehindTarget() {
        // Compares home positions only, not the current offsets.
        return posX < opponent.posX;
    }

    public final void paint(Graphics gfx, int x, int y, int clipX, int clipY,
                             int clipW, int clipH) {
        super.paint(gfx, x, y, clipX, clipY, clipW, clipH);

        // The arcs are one-shot. Clearing the flag means they are drawn for a single paint after
        // each setArcCoords.
        if (showArcs) {
            showArcs = false;
            gfx.setColor(0xFFFFFF);
            // The clip is reset because super.paint may have changed it.
            gfx.setClip(clipX, clipY, clipW, clipH);
            gfx.drawArc(x + arcCoords[0], y + arcCoords[1],
                    arcCoords[2], arcCoords[3], 0, 360);
            gfx.drawArc(x + arcCoords[4], y + arcCoords[5],
                    arcCoords[6], arcCoords[7], 0, 360);
        }

        if (magicEffect != null && !magicEffect.isFinished()) {
            magicEffect.draw(gfx, getImages(), x, y, clipX,
                    clipY, clipW, clipH, null);
        }
    }

    public final void paintShadow(Graphics gfx, int x, int y, int clipX,
                                int clipY, int clipW, int clipH, int baseW,
                                int currentW) {
        // Inactive (dying or dead) fighters cast no shadow. The widths are stored first because
        // the draw calls back into drawScaledImage.
        if (shadowEffect != null && isActive()) {
            scaleBase = baseW;
            scaleValue = currentW;
            shadowEffect.draw(gfx, getImages(), x, y, 0, 0,
                    clipW, clipH, this);
        }
    }

    public final void paintDamage(Graphics gfx, int x, int y,
                                  BattleMenu menu) {
        for (int i = 0; i < damageDisplays.size(); i++) {
            DamageDisplay dd = (DamageDisplay) damageDisplays.elementAt(i);
            // Each text keeps its world X, so it stays where it was spawned while the fighter
            // moves.
            dd.draw(gfx, x - getScreenX() + dd.worldX, y, menu);
        }
    }

    public boolean update() {
        // Expired items are removed first, so the bonuses read below are current.
        stats.removeExpired();
        Animation anim = getCurrentAnimation().getAnimation();

        if (pendingDamage > 0) {
            // Decays by DECAY_RATE bar pixels' worth of HP per frame, floored at 0. With max HP
            // 1000 on a 100-pixel bar, one pixel is 10 HP.
            pendingDamage = Math.max(
                    pendingDamage -
                            GameConfig.DECAY_RATE * getMaxHp() /
                                    battle.getMenu().getHpBarWidth(), 0);
        }

        // Process queued animation scripts
        if (anim != null && anim.script != null) {
            // Runs the frame's script once, then clears it so later updates on the same frame do
            // not repeat it.
            runScript(anim.script, null);
            anim.script = null;
        }

        // Energy fills only while the battle is in its idle phase and can act. Otherwise item
        // timers tick instead.
        if (battle.isInBattle() && battle.canAct()) {
            setEnergy(Math.min(getMaxEnergy(),
                    energy + (energyRegen + stats.getEnergyRegenSum())));
        } else {
            stats.tickAll();
        }

        // Walking: aims at the strike point while hits are queued and not cut off, otherwise at
        // home (dx = -offsetX).
        if (actionState == 1) {
            cameraLocked = false;
            Combatant target = opponent;
            int dx, dy;

            if (target.isActive() && hitQueue.size() > 0 && !actionDone) {
                dx = (target.getScreenX() + target.defenseOffset) -
                        (getScreenX() + attackOffset);
                dy = target.getScreenY() - getScreenY();
            } else {
                dx = posX - getScreenX();
                dy = posY - getScreenY();
            }

            int absDx = Math.abs(dx);
            int absDy = Math.abs(dy);

            // Stepping along a line: the longer axis moves up to moveSpeed and the shorter one
            // moves in proportion with 10-bit fixed point. For dx 100, dy 30 and speed 8, step2 =
            // (30<<10)*8/100>>10 = 2, so the move is +8, +2.
            if (absDx > absDy) {
                int step1 = Math.min(moveSpeed, absDx);
                int step2 = (absDy << 10) * step1 / absDx >> 10;
                if (dx > 0) {
                    offsetX += step1;
                    dx -= step1;
                } else if (dx < 0) {
                    offsetX -= step1;
                    dx += step1;
                }
                // Once the long axis arrives, the short axis snaps to its remainder and
                // retreat(false) handles the arrival.
                if (dx == 0) {
                    offsetY += dy;
                    retreat(false);
                } else if (dy > 0) {
                    offsetY += step2;
                } else if (dy < 0) {
                    offsetY -= step2;
                }
            } else {
                // Same as above with the axes swapped. An absDy of 0 here means dx is 0 too, so
                // the division is skipped only because absDx > absDy failed with absDx 0.
                int step1 = Math.min(moveSpeed, absDy);
                int step2 = (absDx << 10) * step1 / absDy >> 10;
                if (dy > 0) {
                    offsetY += step1;
                    dy -= step1;
                } else if (dy < 0) {
                    offsetY -= step1;
                    dy += step1;
                }
                if (dy == 0) {
                    offsetX += dx;
                    retreat(false);
                } else if (dx > 0) {
                    offsetX += step2;
                } else if (dx < 0) {
                    offsetX -= step2;
                }
            }
        }

        // Camera tracking for active combatant
        if (battle.getActiveUnit() == this) {
            if (isActive()) {
                Combatant opp = opponent;
                int scroll = battle.getScroll();
                if (!cameraLocked) {
                    battle.scrollToward(moveTargetX, moveSpeed);
                    if (moveDistance != 0) {
                        // The tilt sign depends on which side and which row the opponent is on.
                        // The tilt shrinks as the scroll nears posX, scaled by moveDistance.
                        int dir = (posX > opp.posX) ?
                                ((posY <= opp.posY) ? -GameConfig.SHAKE_STEP : GameConfig.SHAKE_STEP) :
                                ((posY > opp.posY) ? -GameConfig.SHAKE_STEP : GameConfig.SHAKE_STEP);
                        battle.setHorizontalAngle(
                                dir * Math.abs(scroll - posX) / moveDistance);
                    }
                }
                // The turn ends only when this is idle, the camera has reached moveTargetX and
                // every damage text has expired.
                if (actionState == 0 && moveTargetX == scroll &&
                        damageDisplays.size() == 0) {
                    battle.setInBattle(true);
                }
            } else if (this instanceof PlayerUnit &&
                    battle.scrollToward(moveTargetX, 1)) {
                if (isDead()) {
                    battle.setInBattle(true);
                }
            }
        }

        // A deferred return requested by retreat is retried here, once per frame, until it goes
        // through.
        if (pendingReturn) {
            pendingReturn = false;
            retreat(true);
        }

        // Update damage displays, remove expired ones
        int i = 0;
        // The index advances only when the text is kept, so removal does not skip the next
        // element.
        while (i < damageDisplays.size()) {
            if (((DamageDisplay) damageDisplays.elementAt(i)).update()) {
                i++;
            } else {
                damageDisplays.removeElementAt(i);
            }
        }
        if (magicEffect != null) {
            magicEffect.update();
        }
        return super.update();
    }

    public final void setTarget(Combatant target) {
        opponent = target;
    }

    public final Combatant getTarget() {
        return opponent;
    }

    /**
     * Returns false without changes when there is no living opponent, the cost cannot be met or
     * the state does not accept input.
     */
    public final boolean tryUseSkill(EquipSlot slot) {
        if (opponent == null || !opponent.isActive()) {
            return false;
        }

        // CT-based skills vs energy-based skills
        // Queued CT skills are paid already, so a CT skill needs only its own cost, paid once it
        // is queued.
        if (slot.usesCt) {
            if (ct < slot.ctCost) {
                return false;
            }
        } else if (actionState != 0) {
            int totalCost = slot.energyCost;
            for (int i = 0; i < hitQueue.size(); i++) {
                totalCost += ((EquipSlot) hitQueue.elementAt(i)).energyCost;
            }
            if (energy < totalCost) {
                return false;
            }
        } else if (energy < getMaxEnergy()) {
            return false;
        }

        switch (actionState) {
            case 0:
                // Idle → prepare for combat (dash or walk to target)
                if (battle.isInBattle()) {
                    battle.setInBattle(false);
                    battle.setScroll(getScreenX());
                    battle.setHorizontalAngle(0);
                    battle.setActiveUnit(this);
                    hitQueue.addElement(slot);
                    hitHistory.addElement(slot);
                    if (slot.usesCt) {
                        setCt(ct - slot.ctCost);
                    }
                    // Ranged skills start at once from the home spot, and moveDistance 0 keeps the
                    // camera from tilting.
                    if (slot.ranged) {
                        advanceHits();
                        moveTargetX = posX;
                        moveDistance = 0;
                    } else {
                        // Dash chance is stepRate plus the step bonus, capped at 100.
                        // A dash vanishes into state 6 instead of walking. It also sets dashing,
                        // which adds 40 to the defence-break roll.
                        if (MathUtil.chance(
                                Math.min(stepRate +
                                        stats.getStepFor(stepLevel),
                                        100), 100)) {
                            battle.showInfo("瞬步");
                            dashing = true;
                            actionState = 6;
                            playAction("disappear");
                            // The listener makes the end of "disappear" reach retreat, which
                            // reappears at the strike point in state 6.
                            getCurrentAnimation().setListener(this);
                        } else {
                            actionState = 1;
                            playAction("move");
                        }
                        // Strike point X is the opponent's home X plus half of (defenseOffset -
                        // attackOffset). Example: posX 200, defenseOffset 40, attackOffset 20 gives (400
                        // + 40 - 20) >> 1 = 210.
                        moveTargetX = ((opponent.posX << 1) +
                                opponent.defenseOffset - attackOffset) >> 1;
                        moveDistance = Math.abs(moveTargetX - posX);
                    }
                    return true;
                }
                return false;
            case 1:
                // No new input is taken while walking home.
                if (getCurrentAnimation().name.equals("moveback")) {
                    return false;
                }
                // fall through
            case 2:
            case 6:
            case 7:
                // A ct slot jumps to the front and drops the last entry when the queue is full. An
                // energy slot is only appended when there is room, yet true is still returned.
                if (slot.usesCt) {
                    if (hitQueue.size() == GameConfig.MAX_QUEUE) {
                        hitQueue.removeElementAt(hitQueue.size() - 1);
                    }
                    hitQueue.insertElementAt(slot, 0);
                    setCt(ct - slot.ctCost);
                } else if (hitQueue.size() < GameConfig.MAX_QUEUE) {
                    hitQueue.addElement(slot);
                    hitHistory.addElement(slot);
                }
                return true;
            case 3:
            case 4:
            case 5:
            default:
                return false;
        }
    }

    /**
     * Draw-order test: the fighter lower on screen is ahead, and on equal Y the one attacking is
     * ahead.
     */
    public final boolean isAheadOf(Combatant other) {
        if (other != null) {
            int myY = getScreenY();
            int otherY = other.getScreenY();
            if (myY > otherY) {
                return true;
            }
            if (myY == otherY) {
                return actionState == 2;
            }
        }
        return false;
    }

    private void takeDamage(int dmg, boolean crit) {
        // Dying or dead fighters ignore further damage.
        if (!isActive()) {
            return;
        }
        int oldHp = hp;
        setHp(hp - dmg);
        // The loss is measured after clamping. hp 50 hit for 80 records 50, and that is what is
        // shown and added to pendingDamage.
        int actual = oldHp - hp;
        if (actual > 0) {
            pendingDamage += actual;
            // The first argument is 1 for a crit and 0 otherwise. The second is 1 or 2 depending
            // on whether this fighter's home is left of its opponent's.
            damageDisplays.addElement(new DamageDisplay(crit ? 1 : 0,
                    isBehindTarget() ? 1 : 2, actual, getScreenX(),
                    damageOffsetX, damageOffsetY));
            // Once per combatant, falling below revengeRate plus the item bonus (capped at 100) as
            // a percent of max HP raises attackBase and energyRegen by 20 percent, truncated: 57
            // becomes 68.
            if (!revengeUsed && hp * 100 / getMaxHp() <
                    Math.min(revengeRate + stats.getRevengeFor(revengeLevel), 100)) {
                battle.showInfo("复仇");
                attackBase += attackBase * 20 / 100;
                energyRegen += energyRegen * 20 / 100;
                revengeUsed = true;
            }
        }
    }

    private boolean hasPendingCounter() {
        // True for a fighter that is not the active unit but holds a follow-up, which in practice
        // is a defender's counter or reckless strike.
        return battle.getActiveUnit() != this && queuedSkill != null;
    }

    public final boolean getDefenseBroken() {
        return defenseBroken;
    }

    public final boolean isActive() {
        // Dying (4) and dead (5) are the only inactive states.
        return actionState != 4 && actionState != 5;
    }

    public final boolean isDead() {
        return actionState == 5;
    }

    public final boolean isAttacking() {
        return actionState == 2;
    }

    /**
     * Makes this the active unit with the camera kept on itself, applies and records the item,
     * then spends 2500 energy, clamped at 0.
     */
    public final void useItem(Item item) {
        moveTargetX = getScreenX();
        battle.setInBattle(false);
        battle.setScroll(getScreenX());
        battle.setHorizontalAngle(0);
        battle.setActiveUnit(this);
        battle.showInfo("使用" + item.name);
        damageDisplays.addElement(
                new DamageDisplay(3, 0, item.getEffectText(), getScreenX(), damageOffsetX, damageOffsetY));
        item.applyTo(this);
        stats.addItem(item);
        setEnergy(energy - 2500);
    }

    /**
     * Clears this fighter's turn state and the opponent's defence flags. opponent must be set,
     * since it is dereferenced.
     */
    public final void reset() {
        pendingDamage = 0;
        setCt(0);
        setHitCount(0);
        actionDone = false;
        dashing = false;
        queuedSkill = null;
        queuedAction = null;
        opponent.blocking = false;
        opponent.evading = false;
        opponent.defenseBroken = false;
        opponent.armorBroken = false;
    }

    private void setArcCoords(int x1, int y1, int w1, int h1,
                              int x2, int y2, int w2, int h2) {
        arcCoords[0] = x1;
        arcCoords[1] = y1;
        arcCoords[2] = w1;
        arcCoords[3] = h1;
        arcCoords[4] = x2;
        arcCoords[5] = y2;
        arcCoords[6] = w2;
        arcCoords[7] = h2;
        showArcs = true;
    }

    /**
     * Empty hook, called before each attack statement is resolved.
     */
    protected void prepareTurn() {
    }

    /**
     * Requires normalSkills to be non-empty.
     */
    private EquipSlot pickRandomSkill() {
        return normalSkills[MathUtil.randomInt(0, normalSkills.length - 1)];
    }

    /**
     * Picks what plays next. A pending counter from the opponent comes first, then this fighter's
     * own follow-up, then hitQueue. Returns false when nothing is left or actionDone is set.
     */
    private boolean advanceHits() {
        while (true) {
            if (opponent.hasPendingCounter()) {
                // Stands by in state 8, points the opponent back at this fighter and lets it start
                // its counter.
                actionState = 8;
                playAction("stand");
                (opponent).opponent = this;
                opponent.advanceHits();
                return true;
            }
            if (queuedSkill != null) {
                actionState = 2;
                battle.showInfo(queuedAction);
                playAction(queuedSkill.animation);
                getCurrentAnimation().setListener(this);
                lastSkill = queuedSkill;
                queuedSkill = null;
                return true;
            }
            if (hitQueue.size() == 0 || actionDone) {
                return false;
            }
            lastSkill = (EquipSlot) hitQueue.firstElement();
            hitQueue.removeElementAt(0);
            // ct skills were paid when queued. Energy skills that cannot be afforded are dropped.
            // With 200 energy and a queue of a 300-cost skill then a 150-cost skill, the first is
            // discarded and the second plays, leaving 50.
            if (lastSkill.usesCt ? true : energy >= lastSkill.energyCost) {
                break;
            }
        }
        if (!lastSkill.usesCt) {
            setEnergy(energy - lastSkill.energyCost);
        }
        actionState = 2;
        battle.showInfo(lastSkill.name);
        playAction(lastSkill.animation);
        getCurrentAnimation().setListener(this);
        return true;
    }

    protected void die() {
        actionState = 4;
        // A fighter knocked down while playing "hit3" dies with the flying animation.
        if (getCurrentAnimation().name.equals("hit3")) {
            playAction("dying_fly");
        } else {
            playAction("dying_normal");
        }
        getCurrentAnimation().setListener(this);
    }

    /**
     * Idle in the stand pose with both queues emptied. It does not touch ct, flags or the
     * opponent.
     */
    private void resetState() {
        actionState = 0;
        playAction("stand");
        hitQueue.removeAllElements();
        hitHistory.removeAllElements();
    }

    /**
     * The central state change, run when an animation ends, a walk arrives or a deferred return is
     * retried. hadDelay is not read.
     */
    protected void retreat(boolean hadDelay) {
        Combatant opp = opponent;
        if (!opp.isDead()) {
            // An attacker whose opponent is still busy holds a stand pose and retries through
            // pendingReturn on the next update.
            if (isAttacking() &&
                    !(opp.actionState == 0 || opp.actionState == 8)) {
                if (!getCurrentAnimation().name.equals("stand")) {
                    playAction("stand");
                }
                pendingReturn = true;
                return;
            }
            switch (actionState) {
                case 1:
                case 7:
                case 8:
                    break;
                // Hit reaction over: die at 0 hp, or hand the turn to a pending counter, or wait
                // in state 8 if the opponent is attacking this active unit.
                case 3:
                    if (hp == 0) {
                        die();
                        return;
                    }
                    // The counter is dropped to idle while the opponent is still mid-attack.
                    if (hasPendingCounter() && opponent.isAttacking()) {
                        resetState();
                        return;
                    }
                    // The counter targets the active unit and starts at once.
                    if (hasPendingCounter()) {
                        opponent = battle.getActiveUnit();
                        advanceHits();
                        return;
                    }
                    if (battle.getActiveUnit() == this && opponent.isAttacking()) {
                        actionState = 8;
                        playAction("stand");
                        return;
                    }
                    // fall through
                case 2:
                    if (queuedSkill == null) {
                        queuedAction = null;
                    }
                    if (actionState != 2 || battle.getActiveUnit() == this) {
                        break;
                    }
                    resetState();
                    opponent.retreat(false);
                    return;
                // After vanishing, the offsets jump straight to the strike point before "comeout"
                // plays.
                case 6:
                    offsetX = ((opp.getScreenX() + opp.defenseOffset) -
                            (posX + attackOffset));
                    offsetY = opp.getScreenY() - getScreenY();
                    actionState = 7;
                    playAction("comeout");
                    getCurrentAnimation().setListener(this);
                    return;
                case 4:
                    actionState = 5;
                    playAction("dead");
                    return;
                case 5:
                default:
                    return;
            }
            // Next hit if there is one. Otherwise go idle when already home, or walk back in state
            // 1.
            if (!advanceHits()) {
                if (getScreenX() == posX && getScreenY() == posY) {
                    resetState();
                } else {
                    actionState = 1;
                    moveTargetX = posX;
                    playAction("moveback");
                }
            }
        } else if (opp instanceof Monster) {
            if (battle.getActiveUnit() == opp) {
                resetState();
                battle.setInBattle(true);
            } else if (getScreenX() == posX && getScreenY() == posY) {
                resetState();
            } else {
                actionState = 1;
                moveTargetX = posX;
                playAction("moveback");
            }
        }
    }

    /**
     * Every animation started with setListener(this) ends up here.
     */
    public final void onAnimationDone(SpriteAnimation anim) {
        retreat(false);
    }

    public final void onIdle() {
    }

    public final void drawScaledImage(Graphics gfx, Image img,
                                      int srcX, int srcY, int srcW, int srcH,
                                      int dstX, int dstY, int originX, int originY) {
        int h = img.getHeight();
        // Vertical scale factor: h 40, scaleValue 30 and scaleBase 60 give 20, and the difference
        // -20 is passed on. scaleBase must be non-zero.
        int scaledH = h * scaleValue / scaleBase;
        GameCanvas.drawRegion(gfx, img, srcX, 0, srcW, h, 1,
                scaledH - h, 0, dstY, originX, originY);
    }

    /**
     * Runs semicolon-separated statements. The prefix before the command picks the subject
     * (attacker, target, user, camera or item), and arguments are evaluated through variables.
     */
    public final void runScript(String script, Object context) {
        String trimmed = script.trim();
        if (trimmed.length() <= 0) {
            return;
        }
        // Only a trailing semicolon is dropped before splitting, so the last statement is not
        // empty.
        if (trimmed.endsWith(";")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        String[] statements = GameConfig.splitStatements(trimmed);
        for (int i = 0; i < statements.length; i++) {
            statements[i] = statements[i].trim();
            String command = GameConfig.commandOf(statements[i]);
            String[] args = GameConfig.getArgs(statements[i]);
            System.out.println(statements[i]);
            if (statements[i].startsWith("attacker")) {
                if (command.equals("eval")) {
                    variables.evaluate(args[0]);
                } else if (command.equals("attack")) {
                    prepareTurn();
                    // ct the attacker gains if the defence is broken, computed by the script.
                    int ctGain = (int) variables.evaluate(args[0]);
                    Combatant attacker = this;
                    Combatant defender = opponent;
                    if (defender.isActive()) {
                        // A blocked or dodged hit only lands while a queued action is pending
                        if ((defender.evading || defender.blocking) &&
                                (queuedSkill != null || queuedAction == null)) {
                            continue;
                        }
                        // A broken defence shakes the ground and rewards the attacker with ct and
                        // hit count before damage is worked out.
                        if (defender.defenseBroken) {
                            attacker.battle.startGroundShake();
                            attacker.setCt(attacker.ct + ctGain);
                            attacker.setHitCount(attacker.getHitCount() + 1);
                        }
                        // Example: attack 100 plus a roll of 20 gives 120. Defence 50 with
                        // armorBreakRate 40 while broken gives 30, halved to 15 under a broken
                        // defence. damageRate 150 then gives (120-15)*150/100 = 157, and a crit
                        // doubles it to 314.
                        int rawDmg = attacker.getAttackPower() +
                                MathUtil.randomInt(
                                        attacker.lastSkill.minDamage,
                                        attacker.lastSkill.maxDamage);
                        int defStat = defender.defense;
                        if (defender.armorBroken) {
                            defStat -= defStat *
                                    defender.armorBreakRate / 100;
                        }
                        defStat += defender.stats.getDefenseBonus();
                        defStat = Math.max(defStat, 0);
                        if (defender.defenseBroken) {
                            defStat >>= 1;
                        }
                        // Any hit that gets this far does at least 1 damage, even when defence
                        // exceeds the raw damage.
                        rawDmg = Math.max((rawDmg - defStat) *
                                (int) variables.evaluate(
                                        attacker.lastSkill.damageRate) / 100, 1);
                        int critChance = Math.min(attacker.critRate +
                                attacker.stats.getCritChanceSum(), 100);
                        if (MathUtil.chance(critChance, 100)) {
                            rawDmg <<= 1;
                            attacker.battle.triggerFlash();
                            defender.takeDamage(rawDmg, true);
                            attacker.battle.showInfo("爆击");
                        } else {
                            defender.takeDamage(rawDmg, false);
                        }
                    }
                } else if (command.equals("drawUltrasonic")) {
                    setArcCoords((int) variables.evaluate(args[0]),
                            (int) variables.evaluate(args[1]),
                            (int) variables.evaluate(args[2]),
                            (int) variables.evaluate(args[3]),
                            (int) variables.evaluate(args[4]),
                            (int) variables.evaluate(args[5]),
                            (int) variables.evaluate(args[6]),
                            (int) variables.evaluate(args[7]));
                }
            } else if (statements[i].startsWith("target")) {
                // Arguments are three animation names. evading picks the third. Otherwise a broken
                // defence without blocking picks the second, else the first. A reaction already
                // playing the same animation is not restarted.
                if (command.equals("beAttacked")) {
                    Combatant target = opponent;
                    String hitAnim = args[0];
                    String blockAnim = args[1];
                    String dodgeAnim = args[2];
                    if (target.isActive()) {
                        String anim = target.evading ? dodgeAnim :
                                (!target.blocking && target.defenseBroken ?
                                        blockAnim : hitAnim);
                        if (target.actionState != 3 ||
                                !target.getCurrentAnimation().name.equals(anim)) {
                            target.actionState = 3;
                            target.playAction(anim);
                            target.getCurrentAnimation().setListener(target);
                        }
                    }
                } else if (command.equals("checkTalent")) {
                    // Skipped when a follow-up has already been announced for this attacker.
                    if (queuedAction != null) {
                        continue;
                    }
                    Combatant attacker = this;
                    Combatant defender = opponent;
                    boolean allowCounter = !attacker.lastSkill.ranged;
                    boolean handled = false;
                    // The defender rolls only when it is not the active unit, so a
                    // counter-attacker's hits cannot be blocked or dodged back.
                    if (defender.battle.getActiveUnit() != defender) {
                        // Block chance is blockRate + block + parry rate, and dodge chance is dodgeRate
                        // + dodge + jink rate, each capped at 100. At most one of block, dodge or
                        // reckless happens per hit, and ranged skills never give the defender a
                        // follow-up.
                        if (MathUtil.chance(
                                Math.min(defender.blockRate +
                                        defender.stats.getBlockSum() +
                                        defender.stats.getParryRateSum(),
                                        100), 100)) {
                            defender.battle.showInfo("格挡");
                            handled = defender.blocking = true;
                            if (allowCounter &&
                                    MathUtil.chance(
                                            Math.min(defender.counterRate +
                                                    defender.stats.getCounterFor(
                                                            defender.counterLevel),
                                                    100), 100)) {
                                defender.queuedSkill =
                                        defender.pickRandomSkill();
                                defender.queuedAction = "反击";
                            }
                        } else if (MathUtil.chance(
                                Math.min(defender.dodgeRate +
                                        defender.stats.getDodgeSum() +
                                        defender.stats.getJinkRateSum(),
                                        100), 100)) {
                            defender.battle.showInfo("闪避");
                            handled = defender.evading = true;
                            if (allowCounter &&
                                    MathUtil.chance(
                                            Math.min(defender.counterRate +
                                                    defender.stats.getCounterFor(
                                                            defender.counterLevel),
                                                    100), 100)) {
                                defender.queuedSkill =
                                        defender.pickRandomSkill();
                                defender.queuedAction = "反击";
                            }
                        } else if (allowCounter &&
                                MathUtil.chance(
                                        Math.min(
                                                defender.recklessRate +
                                                        defender.stats.getRecklessFor(
                                                                defender.recklessLevel),
                                                100), 100)) {
                            defender.queuedSkill =
                                    defender.pickRandomSkill();
                            defender.queuedAction = "鲁莽";
                        }
                    }
                    // After a block or dodge the attacker may get a hero follow-up, unless the
                    // defender has a counter waiting. actionDone stops the rest of hitQueue.
                    if (handled) {
                        if (!attacker.opponent.hasPendingCounter() &&
                                MathUtil.chance(Math.min(
                                        attacker.heroRate +
                                                attacker.stats.getHeroFor(attacker.heroLevel),
                                        100), 100)) {
                            attacker.queuedSkill = attacker.pickRandomSkill();
                            attacker.queuedAction = "英勇";
                        }
                        attacker.actionDone = true;
                        continue;
                    }
                    // Armour breaks once and stays broken until the attacker's reset().
                    if (MathUtil.chance(
                            Math.min(attacker.armorBreakRate +
                                    attacker.stats.getBreakArmorFor(attacker.breakArmorLevel),
                                    100), 100) && !defender.armorBroken) {
                        attacker.battle.showInfo("破甲");
                        defender.armorBroken = true;
                    }
                    // The penetrate stat is capped at 100, the skill's breakBonus and the dash's
                    // 40 are added, and the sum is capped again. For example 30 + 10 + 40 gives an
                    // 80 percent chance.
                    if (MathUtil.chance(
                            Math.min(Math.min(attacker.penetrateRate +
                                    attacker.stats.getPenetrateSum(), 100) +
                                    (int) variables.evaluate(attacker.lastSkill.breakBonus) +
                                    (attacker.dashing ? 40 : 0), 100), 100) &&
                            !defender.defenseBroken) {
                        attacker.battle.showInfo("破防");
                        defender.defenseBroken = true;
                    }
                    // Combo roll, skipped while the defender holds a counter, which takes priority
                    // in advanceHits.
                    if (!attacker.opponent.hasPendingCounter() &&
                            MathUtil.chance(Math.min(attacker.comboRate +
                                    attacker.stats.getComboFor(attacker.comboLevel), 100), 100)) {
                        attacker.queuedSkill = attacker.pickRandomSkill();
                        attacker.queuedAction = "连技";
                    }
                } else if (command.equals("drawUltrasonic")) {
                    Combatant target = opponent;
                    target.setArcCoords((int) variables.evaluate(args[0]),
                            (int) variables.evaluate(args[1]),
                            (int) variables.evaluate(args[2]),
                            (int) variables.evaluate(args[3]),
                            (int) variables.evaluate(args[4]),
                            (int) variables.evaluate(args[5]),
                            (int) variables.evaluate(args[6]),
                            (int) variables.evaluate(args[7]));
                } else if (command.equals("playMagic")) {
                    Combatant target = opponent;
                    // Plays the named effect once from frame 0 on the target. A null lookup clears
                    // the target's effect.
                    SpriteAnimation magic = battle.findAnimation(args[0]);
                    target.magicEffect = magic;
                    if (magic != null) {
                        magic.setIndex(0);
                        magic.setLoops(1);
                        magic.prepare();
                    }
                }
            } else if (statements[i].startsWith("user")) {
                if (command.equals("addHP")) {
                    // Goes through the clamping setters, so additions cannot pass the maximums or
                    // go below 0.
                    setHp(hp + (int) variables.evaluate(args[0]));
                } else if (command.equals("addEN")) {
                    setEnergy(Math.min(
                            energy + (int) variables.evaluate(args[0]),
                            getMaxEnergy()));
                } else if (command.equals("addCT")) {
                    setCt(Math.min(
                            ct + (int) variables.evaluate(args[0]), maxCt));
                }
            } else if (statements[i].startsWith("camera")) {
                if (command.equals("moveCameraToTarget")) {
                    // Locking stops update's own scrolling and tilting. The scroll goes to the
                    // opponent's home X or this fighter's drawn X.
                    cameraLocked = true;
                    battle.setScrollTarget(opponent.posX);
                }
                if (command.equals("moveCameraToAttacker")) {
                    cameraLocked = true;
                    battle.setScrollTarget(getScreenX());
                } else if (command.equals("setVerticalAngle")) {
                    battle.setVerticalAngle((int) variables.evaluate(args[0]));
                }
            } else if (statements[i].startsWith("item") &&
                    (context instanceof Item)) {
                Item item = (Item) context;
                if (command.equals("remove")) {
                    // Uses one unit, removing the item from the bag when it was the last one.
                    if (item.getQuantity() > 1) {
                        item.setQuantity(item.getQuantity() - 1);
                    } else {
                        itemBag.removeItem(item, 1);
                    }
                } else if (command.equals("setHpAdj")) {
                    item.setHpBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setEnAdj")) {
                    item.setMpBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setErAdj")) {
                    item.setEnergyRegenBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setAtkAdj")) {
                    item.setAttackBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setDefAdj")) {
                    item.setDefenseBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setPryAdj")) {
                    item.setBlockBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setDdgAdj")) {
                    item.setDodgeBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setCrtAdj")) {
                    item.setCritBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setBdrAdj")) {
                    item.setPenetrateBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setParryRateAdj")) {
                    item.setParryRateBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setJinkRateAdj")) {
                    item.setJinkRateBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setJinkRateAdj")) {
                    item.setMpBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setValorRateAdj")) {
                    item.setHeroBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setCounterattackRateAdj")) {
                    item.setCounterBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setImpertinenceRateAdj")) {
                    item.setRecklessBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setWeakenArmorRateAdj")) {
                    item.setBreakArmorBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setTelesportRateAdj")) {
                    item.setStepBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setHitAgainRateAdj")) {
                    item.setComboBonus((int) variables.evaluate(args[0]));
                } else if (command.equals("setVengeanceRateAdj")) {
                    item.setRevengeBonus((int) variables.evaluate(args[0]));
                }
            }
        }
    }
}
