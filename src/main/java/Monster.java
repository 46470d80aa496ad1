/*
 * Models one enemy that passes through four states: patrol, a short state 2, an attack in state 3,
 * and a final state 4 that ends with it hidden. DoAction is its per-tick entry: it applies state
 * changes, runs StateAction for movement and timers, and calls AniStep to pick the sprite frame
 * that Paint draws. While patrolling, a type 202 enemy walks right and a type 102 walks left, with
 * the Adjust methods trimming each step against tiles from the GameWorld. Once the tile under its
 * feet is solid it leaves the patrol, while any other type stays in patrol without moving.
 */
import javax.microedition.lcdui.Graphics;

class Monster {
    int baseX;
    int baseY;
    int targetX;
    int targetY;
    /**
     * posX is where the sprite sheet is drawn; shifting it left by whole frame widths behind the
     * fixed clip window selects a frame.
     */
    int posX;
    /**
     * patrolSpeed counts ticks within a state and drives the frame choice in AniStep; it is reset
     * on each state change.
     */
    int patrolSpeed;
    int animFrame;
    int type;
    // top-left corner of the large sprite while attacking
    int attackX;
    int attackY;
    static final int TYPE_PATROL_LEFT = 102;
    static final int TYPE_PATROL_RIGHT = 202;
    int state;
    int nextState;
    static final byte STATE_PATROL = 1;
    static final byte STATE_FOLLOW = 2;
    static final byte STATE_ATTACK = 3;
    static final byte STATE_DEAD = 4;
    /**
     * activeFrame is the sideways step (6) and groundOffset the fall step (3) per patrol tick.
     */
    int activeFrame;
    int groundOffset;
    static final int BODY_SIZE = 12;
    GameWorld mc;
    int spriteOffsetX = 25;
    int spriteOffsetY = 52;
    int isActive = 1;
    static final int SPRITE_WIDTH = 64;
    static final int HALF_SPRITE = 32;

    public Monster(GameWorld mc, int tx, int ty, int monsterType) {
        this.mc = mc;
        baseX = tx;
        baseY = ty;
        // targetX and targetY are screen coordinates, set here as world position minus the camera;
        // Paint clips to them.
        targetX = baseX - this.mc.cameraX;
        targetY = baseY - this.mc.cameraY;
        type = monsterType;
        activeFrame = 6;
        groundOffset = 3;
        state = 1;
        nextState = 1;
        isActive = 1;
        animFrame = 0;
        patrolSpeed = 0;
    }

    /**
     * Anchor 20 is TOP|LEFT. State 1 shows a 12x12 frame from roleImages[6]; the other states show
     * 64x64 frames from roleImages[9], and states 3 and 4 draw the sheet 64 px higher to show its
     * second row.
     */
    public void Paint(Graphics g) {
        if (isActive == 1) {
            switch (state) {
                case 1:
                    g.setClip(targetX, targetY, 12, 12);
                    g.drawImage(mc.roleImages[6], posX, targetY, 20);
                    break;
                case 2:
                    g.setClip(targetX - spriteOffsetX, targetY - spriteOffsetY, 64, 64);
                    g.drawImage(mc.roleImages[9], posX - spriteOffsetX, targetY - spriteOffsetY, 20);
                    break;
                case 3:
                    g.setClip(targetX - spriteOffsetX, targetY - spriteOffsetY, 64, 64);
                    g.drawImage(mc.roleImages[9], posX - spriteOffsetX, (targetY - spriteOffsetY) - 64, 20);
                    break;
                case 4:
                    g.setClip(targetX - spriteOffsetX, targetY - spriteOffsetY, 64, 64);
                    g.drawImage(mc.roleImages[9], posX - spriteOffsetX, (targetY - spriteOffsetY) - 64, 20);
                    break;
            }
        }
    }

    /**
     * Patrol cycles the offsets 0, 12, 24, because patrolSpeed 2 is set to -1 and the increment
     * below makes it 0. State 2 shows 0, then 64, then holds 128; state 3 shows 0, 0, 64, 64 and
     * repeats.
     */
    public void AniStep() {
        switch (state) {
            case 1:
                if (patrolSpeed == 0) {
                    posX = targetX;
                } else if (patrolSpeed == 1) {
                    posX = targetX - 12;
                } else if (patrolSpeed == 2) {
                    posX = targetX - 24;
                    patrolSpeed = -1;
                }
                break;
            case 2:
                if (patrolSpeed == 0) {
                    posX = targetX;
                } else if (patrolSpeed == 1) {
                    posX = targetX - 64;
                } else if (patrolSpeed >= 2) {
                    posX = targetX - 128;
                }
                break;
            case 3:
                attackX = baseX - spriteOffsetX;
                attackY = baseY - spriteOffsetY;
                if (patrolSpeed >= 0 & patrolSpeed < 2) {
                    posX = targetX;
                } else if (patrolSpeed >= 2 & patrolSpeed < 3) {
                    posX = targetX - 64;
                } else if (patrolSpeed >= 3) {
                    posX = targetX - 64;
                    patrolSpeed = -1;
                }
                break;
            case 4:
                posX = targetX - 128;
                break;
        }
        animFrame++;
        patrolSpeed++;
    }

    public int AdjustMoveLeft(int dist) {
        int sideChecker1 = 0;
        // Probes the tile at the step's far end, 6 px down the body. On tile 10 or 12 the step
        // shrinks so the left edge stops at snapToGrid(x) + 16: with baseX 50, dist 6 and
        // snapToGrid(44) giving 32, dist becomes 2.
        int mutSideType = mc.getTileAt(baseX - dist, baseY + 6);
        if (mutSideType == 10 || mutSideType == 12) {
            int mutCheck = mc.snapToGrid(baseX - dist);
            dist = baseX - (mutCheck + 16);
        }
        return dist;
    }

    public int AdjustMoveRight(int dist) {
        int sideChecker1 = 0;
        // Probes past the right edge (baseX + 12), 4 px down the body. On a solid tile the step
        // ends at the snapped x: with baseX 20, dist 6 and snapToGrid(38) giving 32, dist becomes
        // 0.
        int mutSideType = mc.getTileAt((baseX + 12) + dist, (baseY + 12) - 8);
        if (mutSideType == 10 || mutSideType == 12) {
            int mutCheck = mc.snapToGrid((baseX + 12) + dist) - (baseX + 12);
            dist = mutCheck;
        }
        return dist;
    }

    public int AdjustMoveDown(int dist) {
        // Probes under the bottom centre; tile 7 also ends a fall, though the sideways probes
        // ignore it.
        int mutSideType = mc.getTileAt(baseX + 6, baseY + 12 + dist);
        if (mutSideType == 7 || mutSideType == 10 || mutSideType == 12) {
            int mutCheck = mc.snapToGrid((baseY + 12) + dist) - (baseY + 12);
            dist = mutCheck;
        }
        return dist;
    }

    /**
     * Returns true when the tile one pixel below the bottom centre is 7, 10 or 12; StateAction
     * treats that as standing on ground.
     */
    public boolean DamageCheck() {
        int mutSideType = mc.getTileAt(baseX + 6, baseY + 12 + 1);
        if (mutSideType == 10 || mutSideType == 12 || mutSideType == 7) {
            return true;
        }
        return false;
    }

    public void ChangeStateAni() {
        if (nextState != state) {
            state = nextState;
            animFrame = 0;
            patrolSpeed = 0;
        }
    }

    public void MoveUp(int dUp) {
        baseY -= dUp;
    }

    public void MoveDown(int dDown) {
        baseY += dDown;
    }

    public void MoveLeft(int dLeft) {
        // A step that would take baseX below 0 is dropped whole, not clamped: baseX 3 with step 6
        // stays at 3.
        if (baseX - dLeft >= 0) {
            baseX -= dLeft;
        }
    }

    public void MoveRight(int dRight) {
        // Moves only while baseX + 9 + step stays below levelWidth.
        if (baseX + 9 + dRight < mc.levelWidth) {
            baseX += dRight;
        }
    }

    /**
     * The first ChangeStateAni applies a change made on an earlier tick. The second applies a
     * change StateAction has just made, so AniStep shows the new state from frame 0 on the same
     * tick.
     */
    public void DoAction() {
        ChangeStateAni();
        StateAction();
        ChangeStateAni();
        AniStep();
    }

    public void StateAction() {
        switch (state) {
            case 1:
                if (type == 202) {
                    boolean damage = DamageCheck();
                    if (damage) {
                        nextState = 2;
                    } else {
                        MoveRight(AdjustMoveRight(activeFrame));
                        // Falling starts only once animFrame passes 2, so the first patrol ticks
                        // move sideways only.
                        if (animFrame > 2) {
                            MoveDown(AdjustMoveDown(groundOffset));
                        }
                    }
                } else if (type == 102) {
                    boolean damage2 = DamageCheck();
                    if (damage2) {
                        nextState = 2;
                    } else {
                        MoveLeft(AdjustMoveLeft(activeFrame));
                        if (animFrame > 2) {
                            MoveDown(AdjustMoveDown(groundOffset));
                        }
                    }
                }
                break;
            case 2:
                // animFrame counts ticks since the state began, so state 2 lasts a few ticks and
                // state 3 about 80. State 4 ends by clearing isActive, which in this class gates
                // only Paint, so StateAction keeps running.
                if (animFrame > 3) {
                    nextState = 3;
                }
                break;
            case 3:
                if (animFrame > 80) {
                    nextState = 4;
                }
                break;
            case 4:
                if (animFrame > 4) {
                    isActive = 0;
                }
                break;
        }
    }
}
