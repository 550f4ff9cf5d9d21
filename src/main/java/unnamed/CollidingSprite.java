package unnamed;

/**
 * An actor that moves pixel by pixel against a layer's hitboxes and other actors' hitboxes.
 * hitList and blockerList are reused across calls rather than reallocated, and each grows by 50
 * slots when it fills.
 */
public class CollidingSprite extends Actor {
    private Hitbox[] hitList;
    private Hitbox[] blockerList;

    public CollidingSprite(SpriteAnimation frames, int x, int y) {
        super(frames, x, y);
        // These are starting capacities only; every write into either array is followed by a grow
        // check, so the counts may exceed 20 and 50.
        this.hitList = new Hitbox[20];
        this.blockerList = new Hitbox[50];
    }

    // Direction flags: 1 = up, 2 = down, 4 = left, 8 = right.
    // Looks for the smallest offset along dir (below maxRaycast) from which a one-pixel step along
    // checkDir is no longer blocked; returns -1 if there is none.
    private int scanDistance(TileLayer layerData, Animation anim, int checkDir, int dir, int maxRaycast, boolean ignoreHitboxes, boolean ignoreEntities, int posX, int posY) {
        int dstX = 0;
        int dstY = 0;
        int rectX = 0;
        int rectY = 0;
        int rectW = 0;
        int rectH = 0;
        int blockerCount = 0;

        // Sets up the one-pixel step along checkDir; dstX or dstY keeps that step for the
        // per-offset test further down. An unknown flag returns -1.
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
                return -1;
        }

        // Widens the area along dir to maxRaycast. If dir shares checkDir's axis, this overwrites
        // the step. For example, checkDir 1, dir 4, maxRaycast 6 at (100,50) gives x 94, width 6,
        // y 49, height 1, dstX 94, dstY 49.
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

        // The loop has two phases. While hbT < hbN it gathers blockers for every sprite hitbox,
        // and once all are gathered it runs the offset scan and returns from inside.
        int hbT = 0;
        int hbN = anim.getHitboxCount();
        while (true) {
            if (hbT >= hbN) {
                // Collapses the checkDir axis back to the current position, so the sideways sweep
                // stays on the current row or column. The one-pixel step is tested separately
                // through dstX/dstY.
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
                hbN = anim.getHitboxCount();
                for (int hbT2 = 0; hbT2 < hbN; ++hbT2) {
                    Hitbox entityHitbox = anim.getHitbox(hbT2);
                    // Only offsets 1 through maxRaycast-1 are tried, so a maxRaycast of 1 or less
                    // always ends in -1.
                    for (int clearDist = 1; clearDist < maxRaycast; ++clearDist) {
                        // No default is needed here because dir was already validated above.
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
                        int boxX = rectX + entityHitbox.x;
                        int boxY = rectY + entityHitbox.y;
                        int boxW = entityHitbox.width + rectW;
                        int boxH = entityHitbox.height + rectH;

                        for (int cbT = 0; cbT < blockerCount; ++cbT) {
                            // An offset is blocked if either test hits a gathered blocker: the
                            // hitbox shifted by the offset and one pixel along checkDir, or the
                            // sideways sweep from the start to the offset.
                            if (MathUtil.overlaps(dstX + entityHitbox.x, entityHitbox.width, this.blockerList[cbT].x, this.blockerList[cbT].width) && MathUtil.overlaps(dstY + entityHitbox.y, entityHitbox.height, this.blockerList[cbT].y, this.blockerList[cbT].height) || MathUtil.overlaps(boxX, boxW, this.blockerList[cbT].x, this.blockerList[cbT].width) && MathUtil.overlaps(boxY, boxH, this.blockerList[cbT].y, this.blockerList[cbT].height)) {
                                collision = true;
                                break;
                            }
                        }

                        // The first free offset found for any one sprite hitbox is returned; the
                        // remaining sprite hitboxes are not consulted.
                        if (!collision) {
                            return clearDist;
                        }
                    }
                }
                // No offset below maxRaycast is free for any sprite hitbox.
                return -1;
            }

            Hitbox entityHitbox = anim.getHitbox(hbT);
            int boxX = rectX + entityHitbox.x;
            int boxY = rectY + entityHitbox.y;
            int boxW = entityHitbox.width + rectW;
            int boxH = entityHitbox.height + rectH;
            // Candidates are gathered once over the whole swept area, so the per-offset scan only
            // tests this shorter list instead of the full layer.
            if (!ignoreHitboxes) {
                int hitboxCount = layerData.getHitboxCount();
                for (int i = 0; i < hitboxCount; ++i) {
                    Hitbox hitbox = layerData.getHitbox(i);
                    if (MathUtil.overlaps(boxX, boxW, hitbox.x, hitbox.width) && MathUtil.overlaps(boxY, boxH, hitbox.y, hitbox.height)) {
                        // Layer hitboxes are stored by reference and are compared in world
                        // coordinates as they are.
                        this.blockerList[blockerCount++] = hitbox;
                        // The array grows right after it fills, so the next write always fits.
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
                int entityCount = layerData.getEntityCount();
                for (int i = 0; i < entityCount; ++i) {
                    Entity entity = layerData.getEntity(i);
                    Animation entityFrame;
                    // Skips this sprite itself and non-actors; actors that are passable for this
                    // sprite do not block.
                    if (entity != this && entity instanceof Actor) {
                        Actor actor = (Actor) entity;
                        SpriteAnimation frames = actor.getCurrentAnimation();
                        if (frames != null && (entityFrame = frames.getAnimation()) != null && !actor.isPassableFor(this)) {
                            int hbN2 = entityFrame.getHitboxCount();
                            for (int i2 = 0; i2 < hbN2; ++i2) {
                                Hitbox entityHitbox2 = entityFrame.getHitbox(i2);
                                if (MathUtil.overlaps(boxX, boxW, entity.getX() + entityHitbox2.x, entityHitbox2.width) && MathUtil.overlaps(boxY, boxH, entity.getY() + entityHitbox2.y, entityHitbox2.height)) {
                                    // Copied into a new Hitbox at world coordinates because an
                                    // actor's hitboxes are relative to its position; the name is
                                    // null.
                                    this.blockerList[blockerCount++] = new Hitbox(entity.getX() + entityHitbox2.x, entity.getY() + entityHitbox2.y, entityHitbox2.width, entityHitbox2.height, null);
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
            ++hbT;
        }
    }

    // Moves by pix pixels in dir, stopping at hitboxes and other actors. When blocked completely,
    // slides sideways by up to push pixels if a free spot lies within margin pixels.
    public boolean moveBy(TileLayer tileLayer, int dir, int pix, int margin, int push, boolean ignoreHitboxes, boolean ignoreEntities, boolean ignoreEvents) {
        // With no frame source the sprite does not move and the method returns false.
        SpriteAnimation frames = getCurrentAnimation();
        boolean moved = false;
        if (frames != null) {
            Animation anim = frames.getAnimation();
            int ogX = getX();
            int ogY = getY();
            int dstX = ogX;
            int dstY = ogY;
            // An unknown direction flag returns false without moving.
            switch (dir) {
                case 1:
                    dstY = ogY - pix;
                    break;
                case 2:
                    dstY = ogY + pix;
                    break;
                case 4:
                    dstX = ogX - pix;
                    break;
                case 8:
                    dstX = ogX + pix;
                    break;
                default:
                    return false;
            }

            // Collision work runs only with a layer, an animation that has hitboxes, and at least
            // one check enabled. Otherwise the else branch moves unconditionally.
            if (tileLayer != null && anim != null && anim.getHitboxCount() != 0 && (!ignoreHitboxes || !ignoreEntities || !ignoreEvents)) {
                GameContext gameContext = getGameContext();
                // hlStart counts the hits recorded for the current own hitbox.
                int hlStart = 0;
                int minX = Math.min(dstX, ogX);
                int minY = Math.min(dstY, ogY);
                int spanX = Math.abs(dstX - ogX);
                int spanY = Math.abs(dstY - ogY);
                int hbT = 0;

                int hbN;
                // dstX/dstY carry over between the sprite's own hitboxes. Each hitbox sweeps
                // toward the destination already clamped by the ones before it.
                for (hbN = anim.getHitboxCount(); hbT < hbN; ++hbT) {
                    hlStart = 0;
                    Hitbox entityHitbox = anim.getHitbox(hbT);
                    // The swept rectangle covers both the start and the destination. For example,
                    // y 40 moving up 8 gives minY 32, spanY 8 and height hb.height+8.
                    int rectX = minX + entityHitbox.x;
                    int rectY = minY + entityHitbox.y;
                    int rectW = entityHitbox.width + spanX;
                    int rectH = entityHitbox.height + spanY;
                    int hl;
                    Hitbox hitbox;
                    if (!ignoreHitboxes) {
                        hl = tileLayer.getHitboxCount();
                        for (int i = 0; i < hl; ++i) {
                            hitbox = tileLayer.getHitbox(i);
                            if (MathUtil.overlaps(rectX, rectW, hitbox.x, hitbox.width) && MathUtil.overlaps(rectY, rectH, hitbox.y, hitbox.height)) {
                                // Sets owner on the layer's shared hitbox object, so the value
                                // persists after this call.
                                hitbox.owner = tileLayer;
                                switch (dir) {
                                    case 1:
                                        int hitboxBottomEdge = hitbox.y + hitbox.height;
                                        // Stops one pixel below the obstacle. With hitbox y 10,
                                        // height 5 and own hitbox y 2, dstY becomes 10+5+1-2 = 14,
                                        // putting the sprite's hitbox top at 16. Only a nearer
                                        // stop (a larger y) replaces dstY.
                                        if ((hitboxBottomEdge = hitboxBottomEdge + 1 - entityHitbox.y) > dstY) {
                                            dstY = hitboxBottomEdge;
                                            // A nearer stop discards the hits recorded for farther
                                            // stops; the current hit is appended right after.
                                            hlStart = 0;
                                        } else if (hitboxBottomEdge < dstY) {
                                            // A farther stop is never reached, so its hit is not recorded.
                                            continue;
                                        }
                                        break;
                                    case 2:
                                        int hitboxTopEdge = hitbox.y;
                                        // With hitbox y 60, own hitbox y 2 and height 12, dstY
                                        // becomes 60-1-12-2 = 45, so the sprite's hitbox bottom
                                        // edge lands at 59.
                                        if ((hitboxTopEdge = hitboxTopEdge - 1 - entityHitbox.height - entityHitbox.y) < dstY) {
                                            dstY = hitboxTopEdge;
                                            hlStart = 0;
                                        } else if (hitboxTopEdge > dstY) {
                                            continue;
                                        }
                                        break;
                                    case 4:
                                        int hitboxRightEdge = hitbox.x + hitbox.width;
                                        // This is the horizontal mirror of the upward case; a
                                        // larger dstX is nearer when moving left.
                                        if ((hitboxRightEdge = hitboxRightEdge + 1 - entityHitbox.x) > dstX) {
                                            dstX = hitboxRightEdge;
                                            hlStart = 0;
                                        } else if (hitboxRightEdge < dstX) {
                                            continue;
                                        }
                                        break;
                                    case 8:
                                        int hitboxLeftEdge = hitbox.x;
                                        // This is the horizontal mirror of the downward case; a
                                        // smaller dstX is nearer when moving right.
                                        if ((hitboxLeftEdge = hitboxLeftEdge - 1 - entityHitbox.width - entityHitbox.x) < dstX) {
                                            dstX = hitboxLeftEdge;
                                            hlStart = 0;
                                        } else if (hitboxLeftEdge > dstX) {
                                            continue;
                                        }
                                        break;
                                }

                                this.hitList[hlStart++] = hitbox;
                                if (hlStart == this.hitList.length) {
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
                        hl = tileLayer.getEntityCount();
                        for (int i = 0; i < hl; ++i) {
                            Entity entity = tileLayer.getEntity(i);
                            Animation entityFrame;
                            if (entity != this && entity instanceof Actor) {
                                Actor actor = (Actor) entity;
                                SpriteAnimation frames2 = actor.getCurrentAnimation();
                                if (frames2 != null && (entityFrame = frames2.getAnimation()) != null && !actor.isPassableFor(this)) {
                                    int hbN2 = entityFrame.getHitboxCount();
                                    for (int hbT2 = 0; hbT2 < hbN2; ++hbT2) {
                                        Hitbox entityHitbox2 = entityFrame.getHitbox(hbT2);
                                        if (MathUtil.overlaps(rectX, rectW, entity.getX() + entityHitbox2.x, entityHitbox2.width) && MathUtil.overlaps(rectY, rectH, entity.getY() + entityHitbox2.y, entityHitbox2.height)) {
                                            // Sets owner on the other actor's animation hitbox
                                            // object, not on a copy.
                                            entityHitbox2.owner = entity;
                                            switch (dir) {
                                                case 1:
                                                    int entityBottomEdge = entity.getY() + entityHitbox2.y;
                                                    if ((entityBottomEdge = entityBottomEdge + entityHitbox2.height + 1 - entityHitbox.y) > dstY) {
                                                        dstY = entityBottomEdge;
                                                        hlStart = 0;
                                                    } else if (entityBottomEdge < dstY) {
                                                        continue;
                                                    }
                                                    break;
                                                case 2:
                                                    int entityTopEdge = entity.getY() + entityHitbox2.y;
                                                    if ((entityTopEdge = entityTopEdge - 1 - entityHitbox.height - entityHitbox.y) < dstY) {
                                                        dstY = entityTopEdge;
                                                        hlStart = 0;
                                                    } else if (entityTopEdge > dstY) {
                                                        continue;
                                                    }
                                                    break;
                                                case 4:
                                                    int entityRightEdge = entity.getX() + entityHitbox2.x;
                                                    entityRightEdge += entityHitbox2.width;
                                                    if ((entityRightEdge = entityRightEdge + 1 - entityHitbox.x) > dstX) {
                                                        dstX = entityRightEdge;
                                                        hlStart = 0;
                                                    } else if (entityRightEdge < dstX) {
                                                        continue;
                                                    }
                                                    break;
                                                case 8:
                                                    int entityLeftEdge = entity.getX() + entityHitbox2.x;
                                                    if ((entityLeftEdge = entityLeftEdge - 1 - entityHitbox.width - entityHitbox.x) < dstX) {
                                                        dstX = entityLeftEdge;
                                                        hlStart = 0;
                                                    } else if (entityLeftEdge > dstX) {
                                                        continue;
                                                    }
                                                    break;
                                            }

                                            // The stop still applies when isBlockedBy is true;
                                            // only the hit report is skipped.
                                            if (!actor.isBlockedBy(this)) {
                                                this.hitList[hlStart++] = entityHitbox2;
                                                if (hlStart == this.hitList.length) {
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
                    if (ogX == dstX && ogY == dstY && margin > 0 && (!ignoreHitboxes || !ignoreEntities)) {
                        int checkDistance1;
                        int checkDistance2;
                        // Takes the nearer free side, with ties going right or down because the
                        // test is a strict <. The shift is capped at push; for example, left 3,
                        // right 5 and push 2 gives dstX -= 2.
                        switch (dir) {
                            case 1:
                            case 2:
                                checkDistance1 = this.scanDistance(tileLayer, anim, dir, 4, margin, ignoreHitboxes, ignoreEntities, ogX, ogY);
                                checkDistance2 = this.scanDistance(tileLayer, anim, dir, 8, margin, ignoreHitboxes, ignoreEntities, ogX, ogY);
                                if (checkDistance1 != -1) {
                                    if (checkDistance2 != -1) {
                                        if (checkDistance1 < checkDistance2) {
                                            dstX -= Math.min(push, checkDistance1);
                                        } else {
                                            dstX += Math.min(push, checkDistance2);
                                        }
                                    } else {
                                        dstX -= Math.min(push, checkDistance1);
                                    }
                                } else if (checkDistance2 != -1) {
                                    dstX += Math.min(push, checkDistance2);
                                }
                                break;
                            case 4:
                            case 8:
                                checkDistance1 = this.scanDistance(tileLayer, anim, dir, 1, margin, ignoreHitboxes, ignoreEntities, ogX, ogY);
                                checkDistance2 = this.scanDistance(tileLayer, anim, dir, 2, margin, ignoreHitboxes, ignoreEntities, ogX, ogY);
                                if (checkDistance1 != -1) {
                                    if (checkDistance2 != -1) {
                                        if (checkDistance1 < checkDistance2) {
                                            dstY -= Math.min(push, checkDistance1);
                                        } else {
                                            dstY += Math.min(push, checkDistance2);
                                        }
                                    } else {
                                        dstY -= Math.min(push, checkDistance1);
                                    }
                                } else if (checkDistance2 != -1) {
                                    dstY += Math.min(push, checkDistance2);
                                }
                        }
                    }

                    // Recomputed so that hit reports and triggers use the final destination after
                    // any stop or slide.
                    minX = Math.min(dstX, ogX);
                    minY = Math.min(dstY, ogY);
                    spanX = Math.abs(dstX - ogX);
                    spanY = Math.abs(dstY - ogY);
                    if (!ignoreEvents) {
                        rectX = minX + entityHitbox.x;
                        rectY = minY + entityHitbox.y;
                        rectW = entityHitbox.width + spanX;
                        rectH = entityHitbox.height + spanY;

                        // Without a game context no events fire, but the sprite still moves.
                        for (int i = 0; i < hlStart; ++i) {
                            if (gameContext != null) {
                                gameContext.runScript(this.hitList[i].name, this.hitList[i].owner);
                            }
                        }

                        hl = tileLayer.getTriggerCount();
                        for (int i = 0; i < hl; ++i) {
                            hitbox = tileLayer.getTrigger(i);
                            // Triggers are tested against the whole swept area, so a trigger
                            // passed through during the move also fires.
                            if (MathUtil.overlaps(rectX, rectW, hitbox.x, hitbox.width) && MathUtil.overlaps(rectY, rectH, hitbox.y, hitbox.height) && gameContext != null) {
                                gameContext.runScript(hitbox.name, tileLayer);
                            }
                        }
                    }

                    if (!ignoreEvents) {
                        hl = tileLayer.getEntityCount();
                        for (int i = 0; i < hl; ++i) {
                            Entity entity = tileLayer.getEntity(i);
                            Animation entityFrame;
                            if (entity != this && entity instanceof Actor) {
                                Actor actor = (Actor) entity;
                                SpriteAnimation frames2 = actor.getCurrentAnimation();
                                // Other actors' triggers fire unless that actor ignores triggers
                                // from this sprite.
                                if (frames2 != null && (entityFrame = frames2.getAnimation()) != null && !actor.ignoresTriggersFrom(this)) {
                                    int hbN2 = entityFrame.getTriggerCount();
                                    for (int hbT2 = 0; hbT2 < hbN2; ++hbT2) {
                                        Hitbox entityHitbox2 = entityFrame.getTrigger(hbT2);
                                        if (MathUtil.overlaps(rectX, rectW, entity.getX() + entityHitbox2.x, entityHitbox2.width) && MathUtil.overlaps(rectY, rectH, entity.getY() + entityHitbox2.y, entityHitbox2.height) && gameContext != null) {
                                            gameContext.runScript(entityHitbox2.name, entity);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Position is applied after each own hitbox, with the destination accumulated
                    // so far.
                    this.setX(dstX);
                    this.setY(dstY);
                }

                // Returns true only if the position really changed; a fully blocked move returns
                // false.
                if (ogX != this.getX() || ogY != this.getY()) {
                    moved = true;
                }

                return moved;
            } else {
                // Without collision work the sprite moves and the method returns true, even for a
                // pix of 0.
                this.setX(dstX);
                this.setY(dstY);
            }

            return true;
        } else {
            return moved;
        }
    }
}
