/*
 * Drives an enemy walker that wanders a platform, chases a target, and plays hit, fall and attack
 * states. step runs the phases in a fixed order. updateState moves the body for the current state.
 * updateAi writes a command code into score, and updateInput turns that code into the jumping and
 * sliding flags and nextState, then clears score. updatePosition picks the sprite-sheet column
 * into drawX and advances stepIndex. commitState is called before updateState, before updateAi and
 * before updatePosition. paintSprite clips to the body rectangle at screenX/screenY and draws
 * world.dogImage shifted by drawX.
 */
import javax.microedition.lcdui.Graphics;

class PlayerSprite extends Walker {
    
    /**
     * Horizontal middle of the body, recomputed at the start of each updateAi as worldX +
     * bodyWidth / 2; with worldX 100 and bodyWidth 26 it is 113.
     */
    int centerX = 0;
    /**
     * Counts updateAi calls. At 50 a new randomChoice is drawn and the counter is set to -1, and
     * the increment at the end of that call brings it back to 0, so a draw happens once every 51
     * calls.
     */
    int stateTimer = 0;
    /**
     * Lives for a single updateAi call: it is set only when stateTimer reaches 50 and is zeroed at
     * the end of the same call, so a value of 1 or 2 reverses the wander direction for that one
     * tick only.
     */
    int randomChoice = 0;
    int spareCounter = 0;
    int lastAction = 0;
    
    static final int STATE_HURT2 = 22;
    /**
     * While standing, this state moves the body by lastAction pixels in the facing direction; when
     * not standing it requests state 7.
     */
    static final int STATE_LAUNCH = 23;
    
    int fallSpeed = 2;
    int tempX;
    int frameCount = 0;
    
    /**
     * bodyWidth 26 and bodyHeight 16 serve both as the clip size in paintSprite and as the column
     * and row size of the sprite sheet in updatePosition; nextState starts at 7, the falling
     * state.
     */
    public PlayerSprite(GameWorld w, int x, int y) {
        super(w);
        stance = 5;
        speed = 4;
        maxHealth = 8;
        // health starts at maxHealth; state 4 uses it to choose state 2 while it is positive,
        // otherwise state 12.
        health = maxHealth;
        bodyWidth = 26;
        bodyHeight = 16;
        lookAheadHead = 6;
        lookAheadFoot = 20;
        worldX = x;
        worldY = y;
        hitboxWidth = 21;  
        hitboxOffsetY = 16;  
        state = 1;
        nextState = 7;
        
        // Start facing the opposite way to the hero
        if (world.hero.facing == 202) {
            facing = 102;
        } else if (world.hero.facing == 102) {
            facing = 202;
        }
        // aiMode selects the AI mode in updateAi: 12 wanders, 11 chases, 13 switches to
        // state 15.
        aiMode = 12;
    }
    
    
    // Applies the pending command to the movement flags and next state
    public void updateInput() {
        // Command codes in score: 4 faces 102 and sets sliding, and 6 faces 202 and sets jumping,
        // each clearing the other flag so at most one is set. 5 requests state 10 and 7 requests
        // STATE_HURT2. Any other value, including 0, clears both flags and returns state 1 to
        // state 2.
        switch (state) {
            case 1:
                if (score == 4 || score == 6 || score == 5 || score == 7) {
                    if (score == 4) {
                        facing = 102;
                        if (!sliding) {
                            sliding = true;
                            if (jumping) {
                                jumping = false;
                            }
                        }
                    } else if (score == 6) {
                        facing = 202;
                        if (!jumping) {
                            jumping = true;
                            if (sliding) {
                                sliding = false;
                            }
                        }
                    } else if (score == 5) {
                        nextState = 10;
                    } else if (score == 7) {
                        nextState = STATE_HURT2;
                    }
                } else {
                    jumping = false;
                    sliding = false;
                    nextState = 2;
                }
                break;
                
            case 2:
                // From state 2, command 4 or 6 only sets facing and requests state 1; the movement
                // flag is set by the next updateInput, once state 1 is current.
                if (score == 4) {
                    nextState = 1;
                    facing = 102;
                } else if (score == 6) {
                    nextState = 1;
                    facing = 202;
                } else if (score == 5) {
                    nextState = 10;
                } else if (score == 7) {
                    nextState = STATE_HURT2;
                }
                break;
                
            default:
                break;
        }
        // A command therefore lasts one step, and updateAi must issue it again on every tick.
        score = 0;
    }
    
    
    // Chooses the next command: wander randomly, or chase the target once it is in reach
    public void updateAi() {
        centerX = worldX + (bodyWidth / 2);
        
        switch (aiMode) {
            case 12:  
                if (stateTimer >= 50) {
                    randomChoice = world.randomInRange(1, 4);
                    stateTimer = -1;
                }
                
                // Default while facing 102: command 4 (keep moving left) when findLeftBlockEdge
                // returns the whole speed and hasFloorAt(speed) holds; any shorter result or a
                // missing floor gives command 6, which turns toward 202.
                if (facing == 102) {
                    if (findLeftBlockEdge(speed) == speed) {
                        if (hasFloorAt(speed)) {
                            score = 4;
                        } else {
                            score = 6;
                        }
                    } else {
                        score = 6;
                    }
                    
                    // Choices 1 and 2 overwrite the default with the check toward 202, so the
                    // sprite turns whenever that way is clear; choices 3 and 4, and 0, keep the
                    // default.
                    switch(randomChoice) {
                        case 1:
                        case 2:
                            if (findRightBlockEdge(speed) == speed) {
                                if (hasFloorAhead(speed)) {
                                    score = 6;
                                } else {
                                    score = 4;
                                }
                            } else {
                                score = 4;
                            }
                            break;
                        case 3:
                            break;
                        case 4:
                            break;
                    }
                    
                    // When overlapsBox reports a hit for pendingOffsetX, targetOffsetY, maxX and
                    // spriteHeight, wandering ends and chase mode 11 takes over on later ticks.
                    if (overlapsBox(pendingOffsetX, targetOffsetY, maxX, spriteHeight)) {
                        aiMode = 11;
                    }
                    
                } else if (facing == 202) {
                    // Mirrors the 102 branch: command 6 when the step right is whole and
                    // hasFloorAhead holds, otherwise command 4.
                    if (findRightBlockEdge(speed) == speed) {
                        if (hasFloorAhead(speed)) {
                            score = 6;
                        } else {
                            score = 4;
                        }
                    } else {
                        score = 4;
                    }
                    
                    switch (randomChoice) {
                        case 1:
                        case 2:
                            if (findLeftBlockEdge(speed) == speed) {
                                if (hasFloorAt(speed)) {
                                    score = 4;
                                } else {
                                    score = 6;
                                }
                            } else {
                                score = 6;
                            }
                            break;
                        case 3:
                            break;
                        case 4:
                            break;
                    }
                    
                    if (overlapsRect(pendingOffsetX, targetOffsetY, maxX, spriteHeight)) {
                        aiMode = 11;
                    }
                }
                break;
                
            case 11:
                // Chase mode compares centerX with pendingOffsetX in bands of width hitboxWidth
                // (21). With centerX 113, a target below 92 means walk left. From 92 to 112 it is
                // close on the left, from 114 to 134 close on the right, and above 134 means walk
                // right. Exactly 113 matches no band, so score keeps the 0 left by the previous
                // updateInput.
                if (centerX - hitboxWidth > pendingOffsetX) {
                    if (findLeftBlockEdge(speed) == speed) {
                        if (hasFloorAt(speed)) {
                            score = 4;
                        } else {
                            // When blocked or at a floor gap, the command is 0, which makes
                            // updateInput return state 1 to state 2.
                            score = 0;
                        }
                    } else {
                        score = 0;
                    }
                } else if (centerX > pendingOffsetX & centerX - hitboxWidth <= pendingOffsetX) {
                    // Close on the left: if already facing 102, attack (command 5, state 10) only
                    // when isInRange(targetOffsetY, 28) holds, otherwise 0. If facing 202, turn
                    // first with command 4.
                    if (facing == 102) {
                        if (isInRange(targetOffsetY, 28)) {
                            score = 5;
                        } else {
                            score = 0;
                        }
                    } else if (facing == 202) {
                        score = 4;
                    }
                } else if (centerX + hitboxWidth >= pendingOffsetX & centerX < pendingOffsetX) {
                    // Close on the right mirrors this: facing 102 turns with command 6, and facing
                    // 202 attacks when in range.
                    if (facing == 102) {
                        score = 6;
                    } else if (facing == 202) {
                        if (isInRange(targetOffsetY, 28)) {
                            score = 5;
                        } else {
                            score = 0;
                        }
                    }
                } else if (centerX + hitboxWidth < pendingOffsetX) {
                    if (findRightBlockEdge(speed) == speed) {
                        if (hasFloorAhead(speed)) {
                            score = 6;
                        } else {
                            score = 0;
                        }
                    } else {
                        score = 0;
                    }
                }
                break;
                
            case 13:
                // Mode 13 requests state 15 on every tick; updatePosition animates that state by
                // alternating two columns.
                nextState = 15;
                break;
            default:
                break;
        }
        
        randomChoice = 0;
        stateTimer = stateTimer + 1;
    }
    
    
    public void updateState() {
        switch (state) {
            case 1:
                // Walking: jumping moves right and sliding moves left, by whatever part of speed
                // findRightBlockEdge or findLeftBlockEdge allows. A negative findFallDistance(1)
                // is passed to descend. Leaving the ground switches to state 7.
                if (isStanding()) {
                    if (jumping) {
                        moveRight(findRightBlockEdge(speed));
                    } else if (sliding) {
                        moveLeft(findLeftBlockEdge(speed));
                    }
                    
                    if (findFallDistance(1) < 0) {
                        descend(findFallDistance(1));
                    }
                } else {
                    nextState = 7;
                }
                break;
                
            case 2:
                if (isStanding()) {
                    // Idle keeps requesting state 2 while standing, so only a command applied
                    // later by updateInput moves it on.
                    nextState = 2;
                } else {
                    nextState = 7;
                }
                break;
                
            case 4:
                // Hit recoil: animationSet 41 pushes left and 42 pushes right. The per-step
                // distance comes from hitFrames (arrayType 51) or idleFrames (arrayType 52) at
                // stepIndex. The bounds check keeps that read within 0..lastFrameIndex, and
                // stepIndex is advanced in updatePosition.
                if (animationSet == 41) {
                    switch (arrayType) {
                        case 51:
                            if (stepIndex >= 0 & stepIndex <= lastFrameIndex) {
                                moveLeft(findLeftBlockEdge(hitFrames[stepIndex]));
                            }
                            break;
                        case 52:
                            if (stepIndex >= 0 & stepIndex <= lastFrameIndex) {
                                moveLeft(findLeftBlockEdge(idleFrames[stepIndex]));
                            }
                            break;
                    }
                } else if (animationSet == 42) {
                    switch (arrayType) {
                        case 51:
                            if (stepIndex >= 0 & stepIndex <= lastFrameIndex) {
                                moveRight(findRightBlockEdge(hitFrames[stepIndex]));
                            }
                            break;
                        case 52:
                            if (stepIndex >= 0 & stepIndex <= lastFrameIndex) {
                                moveRight(findRightBlockEdge(idleFrames[stepIndex]));
                            }
                            break;
                    }
                }
                
                // After the last step, go to state 2 while health is positive, otherwise to
                // state 12.
                if (stepIndex > lastFrameIndex) {
                    if (health > 0) {
                        nextState = 2;
                    } else {
                        nextState = 12;
                    }
                }
                break;
                
            case 7:
                if (isStanding()) {
                    nextState = 2;
                    ascending = false;
                    descending = false;
                } else {
                    // Falling descends by what findFallDistance(8) allows each step; on landing,
                    // both vertical flags clear and state 2 follows.
                    descend(findFallDistance(8));
                }
                break;
                
            case STATE_LAUNCH:
                if (isStanding()) {
                    if (facing == 202) {
                        moveRight(findRightBlockEdge(lastAction));
                    } else if (facing == 102) {
                        moveLeft(findLeftBlockEdge(lastAction));
                    }
                    
                    if (findFallDistance(1) < 0) {
                        descend(findFallDistance(1));
                    }
                } else {
                    nextState = 7;
                }
                break;
                
            default:
                break;
        }
    }
    
    
    // Selects the sprite sheet offset for the current state and animation step
    public void updatePosition() {
        // drawX shifts the sheet left by whole bodyWidth columns so the clip at screenX shows one
        // frame. For example, with screenX 50, facing 202 and stepIndex 1, drawX is 50 - 104 =
        // -54, which shows column 4. Walking cycles columns 3, 4, 5 facing 202 and 0, 1, 2 facing
        // 102. Setting stepIndex to -1 lets the increment at the end restart the cycle at 0.
        switch (state) {
            case 1:
                if (facing == 202) {
                    if (stepIndex == 0) {
                        drawX = screenX - bodyWidth * 3;
                    } else if (stepIndex == 1) {
                        drawX = screenX - bodyWidth * 4;
                    } else if (stepIndex >= 2) {
                        drawX = screenX - bodyWidth * 5;
                        stepIndex = -1;
                    }
                } else if (facing == 102) {
                    if (stepIndex == 0) {
                        drawX = screenX;
                    } else if (stepIndex == 1) {
                        drawX = screenX - bodyWidth;
                    } else if (stepIndex >= 2) {
                        drawX = screenX - bodyWidth * 2;
                        stepIndex = -1;
                    }
                }
                break;
                
            case 2:
            case 7:
                if (facing == 202) {
                    drawX = screenX - bodyWidth * 3;
                } else if (facing == 102) {
                    drawX = screenX;
                }
                break;
                
            case 4:
                if (facing == 102) {
                    drawX = screenX;
                } else if (facing == 202) {
                    drawX = screenX - bodyWidth;
                }
                break;
                
            case 10:
                // The attack uses column 6 facing 202 or column 4 facing 102, and hands over to
                // state 101 as soon as stepIndex is non-negative. State 101 shows column 7 or 5 in
                // the same way, then returns to state 2.
                if (facing == 202) {
                    drawX = screenX - (bodyWidth * 2) - (bodyWidth * 4);
                    if (stepIndex >= 0) {
                        nextState = 101;
                    }
                } else if (facing == 102) {
                    drawX = screenX - (bodyWidth * 4);
                    if (stepIndex >= 0) {
                        nextState = 101;
                    }
                }
                break;
                
            case 12:
                // State 12, requested when recoil ends with no health left, shows column 2 facing
                // 102 and column 3 facing 202.
                if (facing == 102) {
                    drawX = screenX - (bodyWidth * 2);
                } else if (facing == 202) {
                    drawX = screenX - (bodyWidth) - (bodyWidth * 2);
                }
                break;
                
            case 15:
                // Regardless of facing, state 15 alternates columns 6 and 7 on even and odd
                // stepIndex, resetting stepIndex to -1 after the odd frame.
                if (facing == 202 || facing == 102) {
                    if (stepIndex % 2 == 0) {
                        drawX = screenX - (bodyWidth * 6);
                    } else {
                        drawX = screenX - (bodyWidth * 7);
                        stepIndex = -1;
                    }
                }
                break;
                
            case 101:
                if (facing == 202) {
                    drawX = (screenX - (bodyWidth * 3)) - (bodyWidth * 4);
                    if (stepIndex >= 0) {
                        nextState = 2;
                    }
                } else if (facing == 102) {
                    drawX = screenX - (bodyWidth * 1) - (bodyWidth * 4);
                    if (stepIndex >= 0) {
                        nextState = 2;
                    }
                }
                break;
                
            default:
                break;
        }
        
        stepIndex++;
    }
    
    
    public void paintSprite(Graphics g) {
        if (isOnScreen()) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT. States 1, 2, 7 and 15 draw the sheet's
            // first row. States 4, 10, 12 and 101 lift the image by bodyHeight so the clip shows
            // the second row. Any other state, such as STATE_HURT2 or STATE_LAUNCH, draws nothing.
            switch (state) {
                case 1:
                case 2:
                case 7:
                case 15:
                    g.setClip(screenX, screenY, bodyWidth, bodyHeight);
                    g.drawImage(world.dogImage, drawX, screenY, 20);
                    break;
                case 4:
                    g.setClip(screenX, screenY, bodyWidth, bodyHeight);
                    g.drawImage(world.dogImage, drawX, screenY - bodyHeight, 20);
                    break;
                case 10:
                case 12:
                case 101:
                    g.setClip(screenX, screenY, bodyWidth, bodyHeight);
                    g.drawImage(world.dogImage, drawX, screenY - bodyHeight, 20);
                    break;
                default:
                    break;
            }
        }
    }
    
    
    public void step() {
        // updateAi must run before updateInput because score carries the command between them and
        // updateInput clears it; updatePosition runs last so the column matches the state
        // committed just before it.
        commitState();
        updateState();
        commitState();
        updateAi();
        updateInput();
        commitState();
        updatePosition();
    }
}
