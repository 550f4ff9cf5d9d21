/*
 * Moves an actor through a tile layer with collision handling. moveBy sweeps each of the
 * animation's hitboxes from the start to the requested destination, pulls the destination back to
 * the nearest layer hitbox or non-passable actor, and records what was hit at that stop. When the
 * sprite would not move at all, scanDistance measures how far it could slide at right angles to
 * the move, and moveBy shifts it by up to push pixels toward the nearer opening. Afterwards the
 * recorded hits, the layer triggers it overlapped and other actors' triggers run scripts through
 * the game context. Both methods keep their working lists in the two Hitbox array fields, which
 * every call overwrites from index 0.
 */
package unnamed;

public class CollidingSprite extends Actor {
    /**
     * Hits found at the nearest stop for the own hitbox being processed; only the first hitCount
     * entries of the current moveBy pass are meaningful, and the array grows by 50 slots whenever
     * it fills.
     */
    private Hitbox[] hitList;
    /**
     * Blocker rectangles gathered by scanDistance in world coordinates: layer hitboxes are stored
     * as they are, and actor hitboxes as new copies offset by the actor's position.
     */
    private Hitbox[] blockerList;

    public CollidingSprite(SpriteAnimation animation, int x, int y) {
        super(animation, x, y);
        // These are only starting capacities; both arrays are replaced by larger ones on demand,
        // so their length never limits the number of entries.
        this.hitList = new Hitbox[20];
        this.blockerList = new Hitbox[50];
    }

    // Direction flags: 1 = up, 2 = down, 4 = left, 8 = right.
    // Looks for the smallest offset along dir (below maxRaycast) from which a one-pixel step along
    // checkDir is no longer blocked; returns -1 if there is none.
    private int scanDistance(TileLayer layer, Animation anim, int checkDir, int dir, int maxRaycast, boolean ignoreHitboxes, boolean ignoreEntities, int posX, int posY) {
        int dstX = 0;
        int dstY = 0;
        int rectX = 0;
        int rectY = 0;
        int rectW = 0;
        int rectH = 0;
        int blockerCount = 0;

        // The first switch sets the rectangle to a one-pixel step along checkDir, and the second
        // adds the full maxRaycast span along dir. moveBy always passes a dir on the other axis,
        // so both spans survive: posX=100, posY=50, checkDir=1, dir=8, maxRaycast=4 gives
        // rectX=100, rectW=4, rectY=49, rectH=1, dstX=104, dstY=49. If both lie on one axis, the
        // second switch overwrites the first.
        switch (checkDir) {
            case 1:
                rectY = Math.min(dstY = posY - 1, posY);
                rectH = Math.abs(dstY - posY);
                break;
            case 2:
                rectY = Math.min(dstY = posY + 1, posY);
                rectH = Math.abs(dstY - posY);
                break;
            case 4:
                rectX = Math.min(dstX = posX - 1, posX);
                rectW = Math.abs(dstX - posX);
                break;
            case 8:
                rectX = Math.min(dstX = posX + 1, posX);
                rectW = Math.abs(dstX - posX);
                break;
            default:
                // An unknown direction in either argument gives -1, the same result as finding no
                // free offset.
                return -1;
        }

        switch (dir) {
            case 1:
                rectY = Math.min(dstY = posY - maxRaycast, posY);
                rectH = Math.abs(dstY - posY);
                break;
            case 2:
                rectY = Math.min(dstY = posY + maxRaycast, posY);
                rectH = Math.abs(dstY - posY);
                break;
            case 4:
                rectX = Math.min(dstX = posX - maxRaycast, posX);
                rectW = Math.abs(dstX - posX);
                break;
            case 8:
                rectX = Math.min(dstX = posX + maxRaycast, posX);
                rectW = Math.abs(dstX - posX);
                break;
            default:
                return -1;
        }

        // The loop has two phases. While ownHitboxIndex < ownHitboxCount it gathers blockers for every sprite hitbox,
        // and once all are gathered it runs the offset scan and returns from inside.
        int ownHitboxIndex = 0;
        int ownHitboxCount = anim.getHitboxCount();
        while (true) {
            if (ownHitboxIndex >= ownHitboxCount) {
                // Removes the checkDir step from the sweep rectangle, so the swept box below
                // covers only the sideways slide at the current position, while dstX or dstY keeps
                // the one-pixel checkDir step set by the first switch.
                switch (checkDir) {
                    case 1:
                    case 2:
                        rectY = posY;
                        rectH = 0;
                        break;
                    case 4:
                    case 8:
                        rectX = posX;
                        rectW = 0;
                        break;
                }
                ownHitboxCount = anim.getHitboxCount();
                for (int hbT2 = 0; hbT2 < ownHitboxCount; ++hbT2) {
                    Hitbox ownHitbox = anim.getHitbox(hbT2);
                    // Offsets run from 1 to maxRaycast - 1, so a maxRaycast of 1 or less finds
                    // nothing. Every offset is tried for the first own hitbox before the next
                    // hitbox is tried, and the first clear offset ends the method.
                    for (int clearDist = 1; clearDist < maxRaycast; ++clearDist) {
                        switch (dir) {
                            case 1:
                                rectY = Math.min(dstY = posY - clearDist, posY);
                                rectH = Math.abs(dstY - posY);
                                break;
                            case 2:
                                rectY = Math.min(dstY = posY + clearDist, posY);
                                rectH = Math.abs(dstY - posY);
                                break;
                            case 4:
                                rectX = Math.min(dstX = posX - clearDist, posX);
                                rectW = Math.abs(dstX - posX);
                                break;
                            case 8:
                                rectX = Math.min(dstX = posX + clearDist, posX);
                                rectW = Math.abs(dstX - posX);
                                break;
                        }

                        boolean collision = false;
                        // Swept box from the start to clearDist along dir, with no checkDir step;
                        // continuing the example, clearDist=1 and an own hitbox at x=2, y=3 of
                        // size 10 by 12 give the box (102, 53, 11, 12).
                        int boxX = rectX + ownHitbox.x;
                        int boxY = rectY + ownHitbox.y;
                        int boxW = ownHitbox.width + rectW;
                        int boxH = ownHitbox.height + rectH;

                        for (int blockerIndex = 0; blockerIndex < blockerCount; ++blockerIndex) {
                            // An offset is blocked if the hitbox, placed at the slid position plus
                            // one pixel along checkDir (at 103, 52 in the example), overlaps a
                            // blocker, or if the slide path itself does. Only the gathered
                            // blockers are tested here, not the layer again.
                            if (MathUtil.overlaps(dstX + ownHitbox.x, ownHitbox.width, this.blockerList[blockerIndex].x, this.blockerList[blockerIndex].width) && MathUtil.overlaps(dstY + ownHitbox.y, ownHitbox.height, this.blockerList[blockerIndex].y, this.blockerList[blockerIndex].height) || MathUtil.overlaps(boxX, boxW, this.blockerList[blockerIndex].x, this.blockerList[blockerIndex].width) && MathUtil.overlaps(boxY, boxH, this.blockerList[blockerIndex].y, this.blockerList[blockerIndex].height)) {
                                collision = true;
                                break;
                            }
                        }

                        if (!collision) {
                            return clearDist;
                        }
                    }
                }
                // Reached when no own hitbox found a clear offset, or when the animation has no
                // hitboxes.
                return -1;
            }

            // Gathering phase: the broad box covers every offset the scan can try plus the
            // checkDir step, so each blocker the scan needs is collected here; for the example own
            // hitbox the box is (102, 52, 14, 13).
            Hitbox ownHitbox = anim.getHitbox(ownHitboxIndex);
            int boxX = rectX + ownHitbox.x;
            int boxY = rectY + ownHitbox.y;
            int boxW = ownHitbox.width + rectW;
            int boxH = ownHitbox.height + rectH;
            if (!ignoreHitboxes) {
                int hitboxCount = layer.getHitboxCount();
                for (int i = 0; i < hitboxCount; ++i) {
                    Hitbox hitbox = layer.getHitbox(i);
                    if (MathUtil.overlaps(boxX, boxW, hitbox.x, hitbox.width) && MathUtil.overlaps(boxY, boxH, hitbox.y, hitbox.height)) {
                        // blockerCount is not reset between own hitboxes, so a blocker overlapped
                        // by several own hitboxes is stored more than once, which only repeats a
                        // test later.
                        this.blockerList[blockerCount++] = hitbox;
                        // The array grows as soon as it becomes full, so the next write always has
                        // a free slot; the old entries are copied into the first slots.
                        if (blockerCount == this.blockerList.length) {
                            Hitbox[] tmp = new Hitbox[this.blockerList.length + 50];
                            for (int k = 0; k < this.blockerList.length; ++k) {
                                tmp[k] = this.blockerList[k];
                            }
                            this.blockerList = tmp;
                        }
                    }
                }
            }

            if (!ignoreEntities) {
                int entityCount = layer.getEntityCount();
                for (int i = 0; i < entityCount; ++i) {
                    Entity entity = layer.getEntity(i);
                    Animation otherEntry;
                    // Only other Actors that have a current animation and are not passable for
                    // this sprite can block, and the sprite never blocks itself.
                    if (entity != this && entity instanceof Actor) {
                        Actor actor = (Actor) entity;
                        SpriteAnimation animation = actor.getCurrentAnimation();
                        if (animation != null && (otherEntry = animation.getAnimation()) != null && !actor.isPassableFor(this)) {
                            int hbN2 = otherEntry.getHitboxCount();
                            for (int i2 = 0; i2 < hbN2; ++i2) {
                                Hitbox otherHitbox = otherEntry.getHitbox(i2);
                                if (MathUtil.overlaps(boxX, boxW, entity.getX() + otherHitbox.x, otherHitbox.width) && MathUtil.overlaps(boxY, boxH, entity.getY() + otherHitbox.y, otherHitbox.height)) {
                                    // Stored as a new Hitbox in world coordinates with a null
                                    // name, so the other actor's own animation hitbox is not
                                    // changed here.
                                    this.blockerList[blockerCount++] = new Hitbox(entity.getX() + otherHitbox.x, entity.getY() + otherHitbox.y, otherHitbox.width, otherHitbox.height, null);
                                    if (blockerCount == this.blockerList.length) {
                                        Hitbox[] tmp = new Hitbox[this.blockerList.length + 50];
                                        for (int k = 0; k < this.blockerList.length; ++k) {
                                            tmp[k] = this.blockerList[k];
                                        }
                                        this.blockerList = tmp;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            ++ownHitboxIndex;
        }
    }

    // Moves by pix pixels in dir, stopping at hitboxes and other actors. When blocked completely,
    // slides sideways by up to push pixels if a free spot lies within margin pixels.
    public boolean moveBy(TileLayer tileLayer, int dir, int pix, int margin, int push, boolean ignoreHitboxes, boolean ignoreEntities, boolean ignoreEvents) {
        SpriteAnimation animation = getCurrentAnimation();
        boolean moved = false;
        if (animation != null) {
            Animation anim = animation.getAnimation();
            int startX = getX();
            int startY = getY();
            int dstX = startX;
            int dstY = startY;
            // The destination before collisions is pix pixels along dir; a dir that is not one of
            // the four flags returns false without moving.
            switch (dir) {
                case 1:
                    dstY = startY - pix;
                    break;
                case 2:
                    dstY = startY + pix;
                    break;
                case 4:
                    dstX = startX - pix;
                    break;
                case 8:
                    dstX = startX + pix;
                    break;
                default:
                    return false;
            }

            // Without a layer, without an animation that has hitboxes, or with all three ignore
            // flags set, the sprite jumps straight to the destination and the method returns true,
            // even when pix is 0.
            if (tileLayer != null && anim != null && anim.getHitboxCount() != 0 && (!ignoreHitboxes || !ignoreEntities || !ignoreEvents)) {
                GameContext gameContext = getGameContext();
                // hitCount counts the hits recorded for the current own hitbox.
                int hitCount = 0;
                // Sweep of the move from the start to the destination; these four values are
                // recomputed after each own hitbox, so later hitboxes sweep only as far as the
                // destination that earlier ones already shortened.
                int minX = Math.min(dstX, startX);
                int minY = Math.min(dstY, startY);
                int spanX = Math.abs(dstX - startX);
                int spanY = Math.abs(dstY - startY);
                int ownHitboxIndex = 0;

                int ownHitboxCount;
                for (ownHitboxCount = anim.getHitboxCount(); ownHitboxIndex < ownHitboxCount; ++ownHitboxIndex) {
                    hitCount = 0;
                    Hitbox ownHitbox = anim.getHitbox(ownHitboxIndex);
                    // Broad box covering the own hitbox at every position between start and
                    // destination: startY=100 moving up by 8 with an own hitbox at y=3 and height
                    // 12 gives rectY=95 and rectH=20.
                    int rectX = minX + ownHitbox.x;
                    int rectY = minY + ownHitbox.y;
                    int rectW = ownHitbox.width + spanX;
                    int rectH = ownHitbox.height + spanY;
                    int count;
                    Hitbox hitbox;
                    if (!ignoreHitboxes) {
                        count = tileLayer.getHitboxCount();
                        for (int i = 0; i < count; ++i) {
                            hitbox = tileLayer.getHitbox(i);
                            if (MathUtil.overlaps(rectX, rectW, hitbox.x, hitbox.width) && MathUtil.overlaps(rectY, rectH, hitbox.y, hitbox.height)) {
                                // The layer is written as the owner into the shared layer hitbox,
                                // and the hit script later receives it as its owner.
                                hitbox.owner = tileLayer;
                                switch (dir) {
                                    case 1:
                                        int hitboxBottomEdge = hitbox.y + hitbox.height;
                                        // Stops where the own hitbox's top lies at hitbox y +
                                        // height + 1: continuing the example, a hitbox at y=85
                                        // with height 12 gives 85+12+1-3 = 95, which is nearer
                                        // than 92, so dstY becomes 95 and the hits recorded so far
                                        // are dropped, while an equal stop keeps them and adds
                                        // this hit. If the sprite already overlaps the hitbox at
                                        // its start, the stop can lie behind startY and moves the
                                        // sprite backwards.
                                        if ((hitboxBottomEdge = hitboxBottomEdge + 1 - ownHitbox.y) > dstY) {
                                            dstY = hitboxBottomEdge;
                                            hitCount = 0;
                                        } else if (hitboxBottomEdge < dstY) {
                                            // A farther stop is never reached, so its hit is not recorded.
                                            continue;
                                        }
                                        break;
                                    case 2:
                                        int hitboxTopEdge = hitbox.y;
                                        // Moving down, the own hitbox's bottom is placed one pixel
                                        // above the hitbox top (stop = hitbox.y - 1 - own height -
                                        // own y), and the smaller value is nearer.
                                        if ((hitboxTopEdge = hitboxTopEdge - 1 - ownHitbox.height - ownHitbox.y) < dstY) {
                                            dstY = hitboxTopEdge;
                                            hitCount = 0;
                                        } else if (hitboxTopEdge > dstY) {
                                            continue;
                                        }
                                        break;
                                    case 4:
                                        int hitboxRightEdge = hitbox.x + hitbox.width;
                                        // Moving left works like moving up on the x axis: stop =
                                        // hitbox.x + width + 1 - own x, and the larger value is
                                        // nearer.
                                        if ((hitboxRightEdge = hitboxRightEdge + 1 - ownHitbox.x) > dstX) {
                                            dstX = hitboxRightEdge;
                                            hitCount = 0;
                                        } else if (hitboxRightEdge < dstX) {
                                            continue;
                                        }
                                        break;
                                    case 8:
                                        int hitboxLeftEdge = hitbox.x;
                                        // Moving right works like moving down on the x axis, and
                                        // the smaller value is nearer.
                                        if ((hitboxLeftEdge = hitboxLeftEdge - 1 - ownHitbox.width - ownHitbox.x) < dstX) {
                                            dstX = hitboxLeftEdge;
                                            hitCount = 0;
                                        } else if (hitboxLeftEdge > dstX) {
                                            continue;
                                        }
                                        break;
                                }

                                // Recorded hits always belong to the nearest stop found so far,
                                // because every nearer stop resets hitCount to 0 before it is
                                // recorded.
                                this.hitList[hitCount++] = hitbox;
                                if (hitCount == this.hitList.length) {
                                    Hitbox[] tmp = new Hitbox[this.hitList.length + 50];
                                    for (int k = 0; k < this.hitList.length; ++k) {
                                        tmp[k] = this.hitList[k];
                                    }
                                    this.hitList = tmp;
                                }
                            }
                        }
                    }

                    if (!ignoreEntities) {
                        count = tileLayer.getEntityCount();
                        for (int i = 0; i < count; ++i) {
                            Entity entity = tileLayer.getEntity(i);
                            Animation otherEntry;
                            if (entity != this && entity instanceof Actor) {
                                Actor actor = (Actor) entity;
                                SpriteAnimation otherAnimation = actor.getCurrentAnimation();
                                if (otherAnimation != null && (otherEntry = otherAnimation.getAnimation()) != null && !actor.isPassableFor(this)) {
                                    int hbN2 = otherEntry.getHitboxCount();
                                    for (int hbT2 = 0; hbT2 < hbN2; ++hbT2) {
                                        Hitbox otherHitbox = otherEntry.getHitbox(hbT2);
                                        if (MathUtil.overlaps(rectX, rectW, entity.getX() + otherHitbox.x, otherHitbox.width) && MathUtil.overlaps(rectY, rectH, entity.getY() + otherHitbox.y, otherHitbox.height)) {
                                            // The owner is set on the other actor's animation
                                            // hitbox object itself, so that hitbox's script
                                            // receives that entity.
                                            otherHitbox.owner = entity;
                                            // The same stop rules as for layer hitboxes apply,
                                            // using the hitbox offset by the entity's position; a
                                            // nearer entity stop also drops layer hits recorded
                                            // before it.
                                            switch (dir) {
                                                case 1:
                                                    int entityBottomEdge = entity.getY() + otherHitbox.y;
                                                    if ((entityBottomEdge = entityBottomEdge + otherHitbox.height + 1 - ownHitbox.y) > dstY) {
                                                        dstY = entityBottomEdge;
                                                        hitCount = 0;
                                                    } else if (entityBottomEdge < dstY) {
                                                        continue;
                                                    }
                                                    break;
                                                case 2:
                                                    int entityTopEdge = entity.getY() + otherHitbox.y;
                                                    if ((entityTopEdge = entityTopEdge - 1 - ownHitbox.height - ownHitbox.y) < dstY) {
                                                        dstY = entityTopEdge;
                                                        hitCount = 0;
                                                    } else if (entityTopEdge > dstY) {
                                                        continue;
                                                    }
                                                    break;
                                                case 4:
                                                    int entityRightEdge = entity.getX() + otherHitbox.x;
                                                    entityRightEdge += otherHitbox.width;
                                                    if ((entityRightEdge = entityRightEdge + 1 - ownHitbox.x) > dstX) {
                                                        dstX = entityRightEdge;
                                                        hitCount = 0;
                                                    } else if (entityRightEdge < dstX) {
                                                        continue;
                                                    }
                                                    break;
                                                case 8:
                                                    int entityLeftEdge = entity.getX() + otherHitbox.x;
                                                    if ((entityLeftEdge = entityLeftEdge - 1 - ownHitbox.width - ownHitbox.x) < dstX) {
                                                        dstX = entityLeftEdge;
                                                        hitCount = 0;
                                                    } else if (entityLeftEdge > dstX) {
                                                        continue;
                                                    }
                                                    break;
                                            }

                                            // An actor whose isBlockedBy returns true for this
                                            // sprite still shortens the move but records no hit,
                                            // so its script does not run.
                                            if (!actor.isBlockedBy(this)) {
                                                this.hitList[hitCount++] = otherHitbox;
                                                if (hitCount == this.hitList.length) {
                                                    Hitbox[] tmp = new Hitbox[this.hitList.length + 50];
                                                    for (int k = 0; k < this.hitList.length; ++k) {
                                                        tmp[k] = this.hitList[k];
                                                    }
                                                    this.hitList = tmp;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Completely blocked: try to slide around the obstacle
                    if (startX == dstX && startY == dstY && margin > 0 && (!ignoreHitboxes || !ignoreEntities)) {
                        // Entered when this hitbox's stop equals the start, and only with a
                        // positive margin and with hitboxes or entities checked; margin is passed
                        // as the scan range, so offsets up to margin - 1 can be found.
                        int leftUpDistance;
                        int rightDownDistance;
                        // Both sideways directions are scanned with checkDir set to the blocked
                        // direction, so an offset counts only if the sprite could step one pixel
                        // forward from it. The nearer opening wins, and a tie goes right or down.
                        // The shift is capped at push: left 3, right 5 and push 2 move dstX by -2.
                        // With neither side open, the sprite stays where it is.
                        switch (dir) {
                            case 1:
                            case 2:
                                leftUpDistance = this.scanDistance(tileLayer, anim, dir, 4, margin, ignoreHitboxes, ignoreEntities, startX, startY);
                                rightDownDistance = this.scanDistance(tileLayer, anim, dir, 8, margin, ignoreHitboxes, ignoreEntities, startX, startY);
                                if (leftUpDistance != -1) {
                                    if (rightDownDistance != -1) {
                                        if (leftUpDistance < rightDownDistance) {
                                            dstX -= Math.min(push, leftUpDistance);
                                        } else {
                                            dstX += Math.min(push, rightDownDistance);
                                        }
                                    } else {
                                        dstX -= Math.min(push, leftUpDistance);
                                    }
                                } else if (rightDownDistance != -1) {
                                    dstX += Math.min(push, rightDownDistance);
                                }
                                break;
                            case 4:
                            case 8:
                                leftUpDistance = this.scanDistance(tileLayer, anim, dir, 1, margin, ignoreHitboxes, ignoreEntities, startX, startY);
                                rightDownDistance = this.scanDistance(tileLayer, anim, dir, 2, margin, ignoreHitboxes, ignoreEntities, startX, startY);
                                if (leftUpDistance != -1) {
                                    if (rightDownDistance != -1) {
                                        if (leftUpDistance < rightDownDistance) {
                                            dstY -= Math.min(push, leftUpDistance);
                                        } else {
                                            dstY += Math.min(push, rightDownDistance);
                                        }
                                    } else {
                                        dstY -= Math.min(push, leftUpDistance);
                                    }
                                } else if (rightDownDistance != -1) {
                                    dstY += Math.min(push, rightDownDistance);
                                }
                        }
                    }

                    // The sweep is recomputed from the start to the final destination, now
                    // including any slide, for the trigger checks below and for the next own
                    // hitbox.
                    minX = Math.min(dstX, startX);
                    minY = Math.min(dstY, startY);
                    spanX = Math.abs(dstX - startX);
                    spanY = Math.abs(dstY - startY);
                    if (!ignoreEvents) {
                        rectX = minX + ownHitbox.x;
                        rectY = minY + ownHitbox.y;
                        rectW = ownHitbox.width + spanX;
                        rectH = ownHitbox.height + spanY;

                        // Hit scripts run with each recorded hitbox's name and the layer or entity
                        // set as its owner; nothing runs without a game context.
                        for (int i = 0; i < hitCount; ++i) {
                            if (gameContext != null) {
                                gameContext.runScript(this.hitList[i].name, this.hitList[i].owner);
                            }
                        }

                        // Layer triggers run if they overlap any part of the sweep, not only the
                        // end point, and this repeats for each own hitbox, so a trigger touched by
                        // two own hitboxes runs twice.
                        count = tileLayer.getTriggerCount();
                        for (int i = 0; i < count; ++i) {
                            hitbox = tileLayer.getTrigger(i);
                            if (MathUtil.overlaps(rectX, rectW, hitbox.x, hitbox.width) && MathUtil.overlaps(rectY, rectH, hitbox.y, hitbox.height) && gameContext != null) {
                                gameContext.runScript(hitbox.name, tileLayer);
                            }
                        }
                    }

                    if (!ignoreEvents) {
                        count = tileLayer.getEntityCount();
                        for (int i = 0; i < count; ++i) {
                            Entity entity = tileLayer.getEntity(i);
                            Animation otherEntry;
                            if (entity != this && entity instanceof Actor) {
                                Actor actor = (Actor) entity;
                                SpriteAnimation otherAnimation = actor.getCurrentAnimation();
                                // Other actors' trigger boxes fire unless that actor ignores
                                // triggers from this sprite; passability plays no part here.
                                if (otherAnimation != null && (otherEntry = otherAnimation.getAnimation()) != null && !actor.ignoresTriggersFrom(this)) {
                                    int hbN2 = otherEntry.getTriggerCount();
                                    for (int hbT2 = 0; hbT2 < hbN2; ++hbT2) {
                                        Hitbox otherHitbox = otherEntry.getTrigger(hbT2);
                                        if (MathUtil.overlaps(rectX, rectW, entity.getX() + otherHitbox.x, otherHitbox.width) && MathUtil.overlaps(rectY, rectH, entity.getY() + otherHitbox.y, otherHitbox.height) && gameContext != null) {
                                            gameContext.runScript(otherHitbox.name, entity);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The position is written at the end of every own-hitbox pass, after that
                    // pass's scripts have run.
                    this.setX(dstX);
                    this.setY(dstY);
                }

                // Movement is judged against the original start, so a fully blocked move with no
                // slide returns false.
                if (startX != this.getX() || startY != this.getY()) {
                    moved = true;
                }

                return moved;
            } else {
                this.setX(dstX);
                this.setY(dstY);
            }

            return true;
        } else {
            return moved;
        }
    }
}
