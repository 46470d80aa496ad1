/*
 * Drives one walker that patrols ledges, closes in on a target point, switches to a pose when near
 * it, and plays a knock-back sequence when hit. tick calls the phases in a fixed order.
 * updateState moves the body for the current state. think picks an aiMode and leaves a move code
 * in score. transition turns that code into facing, motion flags and nextState, then clears it.
 * updateAnimation picks a sheet column and places a separate image piece from frameTime.
 * drawSprite reads drawX, hitboxTop, hitboxY, hitboxX, attackPhase and blinking, so it shows what
 * the last updateAnimation call computed.
 */
import javax.microedition.lcdui.Graphics;

class Fighter extends Walker
{
    int active;
    int blinking;
    int waitTimer=0;
    int[] savedPositions = new int[4];
    int attackPhase;
    int hitboxTop;
    int hitboxY;
    int hitboxX;
    int walkSpeed;
    int stepDivisor;
    int maxSteps;
    static final byte STATE_LEAP=21;
    static final byte STATE_LAND2=22;
    int areaWidth;
    int areaHeight;
    int extraState = 0;
    /**
     * Three x,y offset pairs per facing, added to screenX and screenY to place the horizontal
     * piece: pairs 0 to 2 are frames 0 to 2 facing right and pairs 3 to 5 frames 0 to 2 facing
     * left. Frame 3 and STATE_HOLD reuse pair 1 facing right and pair 4 facing left, so the loop
     * reads pairs 0,1,2,1.
     */
    static final byte[] frameOffsetsA=
    {
        3,18,4,16,4,16,-10,17,-11,16,-11,16
    };
    /**
     * Pair 0 is STATE_IDLE_ALT facing right, pair 1 STATE_RECOIL right, pair 2 STATE_IDLE_ALT left, and
     * pair 3 STATE_RECOIL left.
     */
    static final byte[] frameOffsetsB=
    {
        -1,18,2,18,-6,18,-9,18
    };
    /**
     * Pair 0 is the first hurt frame facing right, pair 1 the second frame left, pair 2 the
     * first frame left, and pair 3 the second frame right.
     */
    static final byte[] frameOffsetsC=
    {
        2,-7,-5,17,21,-7,-2,18
    };

    /**
     * Starts in STATE_HOLD at the given world position with a 28x28 body, a 3 px walk step and
     * patrol AI; nextState equals state, so no change is requested at first.
     */
    public Fighter(GameWorld gameWorld,int worldX,int worldY)
    {
        super(gameWorld);
        active = 1;
        areaWidth=80;
        areaHeight=60;
        waitTimer=0;
        this.worldX=worldX;
        this.worldY=worldY;
        maxHealth=2;
        // health starts at maxHealth, which is 2. At the end of a hit the fighter goes to
        // hold while it is above 0, otherwise to dying.
        health=maxHealth;
        state=STATE_HOLD;
        nextState=STATE_HOLD;
        // Faces the opposite way to the hero, so a hero facing left meets a fighter facing right;
        // if the hero's facing is neither value, facing keeps its earlier value.
        if(world.hero.facing==Walker.FACING_LEFT)
        {
            facing=Walker.FACING_RIGHT;
        }
        else if(world.hero.facing==Walker.FACING_RIGHT)
        {
            facing=Walker.FACING_LEFT;
        }
        bodyWidth=28;
        bodyHeight=28;
        hitboxWidth=30;
        hitboxOffsetY=bodyHeight;
        walkSpeed=3;
        stepDivisor=6;
        // Integer division: 80 / 6 gives 13, so STATE_LAND2 ends once stepIndex reaches 13, and
        // each of its ticks moves up to 6 px.
        maxSteps=areaWidth / stepDivisor;
        // stance 1 makes think patrol in STATE_IDLE instead of falling through to the chase logic.
        stance=1;
        aiMode=Walker.STATE_IDLE;
    }

    /**
     * Sets the drawing coordinates for the current state from frameTime. drawX is screenX minus
     * bodyWidth times a column number, so drawSprite, which clips to the 28-wide body box, shows
     * that column of the strip; column 3 gives drawX = screenX - 84. hitboxTop and hitboxY are the
     * clip position of the extra piece, and hitboxX is the y at which its image is drawn. Both
     * counters are advanced at the end, so writing frameTime = -1 here makes the next call read 0.
     */
    public void updateAnimation()
    {
        switch(state)
        {
            case STATE_STAND:
            case STATE_FALL:
            case STATE_LEAP:
            case STATE_LAND2:
                // Facing right the walk loop shows columns 3, 4 and 5, then column 4 again at
                // frameTime 3, which also restarts the loop.
                if(facing==Walker.FACING_RIGHT)
                {
                    if(frameTime==0)
                    {
                        drawX=screenX-(bodyWidth*3);
                        hitboxTop=screenX+frameOffsetsA[0];
                        hitboxY=screenY+frameOffsetsA[1];
                        hitboxX=hitboxY;
                    }
                    else if(frameTime==1)
                    {
                        hitboxTop=screenX+frameOffsetsA[2];
                        hitboxY=screenY+frameOffsetsA[3];
                        hitboxX=hitboxY;
                        drawX=screenX-(bodyWidth*4);
                    }
                    else if(frameTime==2)
                    {
                        hitboxTop=screenX+frameOffsetsA[4];
                        hitboxY=screenY+frameOffsetsA[5];
                        hitboxX=hitboxY;
                        drawX=screenX-(bodyWidth*5);
                    }
                    else if(frameTime>=3)
                    {
                        hitboxTop=screenX+frameOffsetsA[2];
                        hitboxY=screenY+frameOffsetsA[3];
                        hitboxX=hitboxY;
                        drawX=screenX-(bodyWidth*4);
                        frameTime=-1;
                    }
                }
                else if(facing==Walker.FACING_LEFT)
                {
                    // Facing left the loop shows columns 0, 1, 2 and then 1 again.
                    if(frameTime==0)
                    {
                        hitboxTop=screenX+frameOffsetsA[6];
                        hitboxY=screenY+frameOffsetsA[7];
                        // The piece image is drawn 5 px above its 5 px high clip, so facing left
                        // the clip shows image rows 5 to 9 instead of rows 0 to 4.
                        hitboxX=hitboxY-5;
                        drawX=screenX;
                    }
                    else if(frameTime==1)
                    {
                        hitboxTop=screenX+frameOffsetsA[8];
                        hitboxY=screenY+frameOffsetsA[9];
                        hitboxX=hitboxY-5;
                        drawX=screenX-(bodyWidth*1);
                    }
                    else if(frameTime==2)
                    {
                        hitboxTop=screenX+frameOffsetsA[10];
                        hitboxY=screenY+frameOffsetsA[11];
                        hitboxX=hitboxY-5;
                        drawX=screenX-(bodyWidth*2);
                    }
                    else if(frameTime>=3)
                    {
                        hitboxTop=screenX+frameOffsetsA[8];
                        hitboxY=screenY+frameOffsetsA[9];
                        hitboxX=hitboxY-5;
                        drawX=screenX-(bodyWidth*1);
                        frameTime=-1;
                    }
                }
                break;
            // A single still frame, column 4 facing right and column 1 facing left, the same as
            // walk frame 1; frameTime is pinned to -1, so the counter reads 0 on the next call.
            case STATE_HOLD:
                if(facing==Walker.FACING_RIGHT)
                {
                    drawX=screenX-(bodyWidth*4);
                    hitboxTop=screenX+frameOffsetsA[2];
                    hitboxY=screenY+frameOffsetsA[3];
                    hitboxX=hitboxY;
                    frameTime=-1;
                }
                else if(facing==Walker.FACING_LEFT)
                {
                    drawX=screenX-(bodyWidth*1);
                    hitboxTop=screenX+frameOffsetsA[8];
                    hitboxY=screenY+frameOffsetsA[9];
                    hitboxX=hitboxY-5;
                    frameTime=-1;
                }
                break;
            // State 4, the hit sequence. frameTime 0 shows column 2 (right) or 0 (left) with
            // attackPhase 0, which drawSprite renders as a vertical 5x35 piece drawn at hitboxY,
            // so hitboxX is not needed there. From frameTime 1 on it shows column 3 or 1 with the
            // horizontal piece. frameTime is not reset, so the second frame stays until the state
            // changes.
            case 4:
                if(facing==Walker.FACING_RIGHT)
                {
                    if(frameTime==0)
                    {
                        hitboxTop=screenX+frameOffsetsC[0];
                        hitboxY=screenY+frameOffsetsC[1];
                        drawX=screenX-(bodyWidth*2);
                        attackPhase=0;
                    }
                    else if(frameTime>=1)
                    {
                        drawX=screenX-(bodyWidth*3);
                        hitboxTop=screenX+frameOffsetsC[6];
                        hitboxY=screenY+frameOffsetsC[7];
                        hitboxX=hitboxY;
                        attackPhase=1;
                    }
                }
                else if(facing==Walker.FACING_LEFT)
                {
                    if(frameTime==0)
                    {
                        drawX=screenX-(bodyWidth*0);
                        hitboxTop=screenX+frameOffsetsC[4];
                        hitboxY=screenY+frameOffsetsC[5];
                        attackPhase=0;
                    }
                    else if(frameTime>=1)
                    {
                        drawX=screenX-(bodyWidth*1);
                        hitboxTop=screenX+frameOffsetsC[2];
                        hitboxY=screenY+frameOffsetsC[3];
                        hitboxX=hitboxY-5;
                        attackPhase=1;
                    }
                }
                break;
            case STATE_IDLE_ALT:
                if(facing==Walker.FACING_RIGHT)
                {
                    drawX=screenX-(bodyWidth*8);
                    hitboxTop=screenX+frameOffsetsB[0];
                    hitboxY=screenY+frameOffsetsB[1];
                    hitboxX=hitboxY;
                }
                else if(facing==Walker.FACING_LEFT)
                {
                    drawX=screenX-(bodyWidth*6);
                    hitboxTop=screenX+frameOffsetsB[4];
                    hitboxY=screenY+frameOffsetsB[5];
                    hitboxX=hitboxY-5;
                }
                // The pose shows at frameTime 0 and 1, and at 2 STATE_RECOIL is requested.
                // STATE_RECOIL then returns to hold the same way. Columns are 8/9 facing right and
                // 6/7 facing left.
                if(frameTime>1)
                {
                    nextState=STATE_RECOIL;
                }
                break;
            case STATE_RECOIL:
                if(facing==Walker.FACING_LEFT)
                {
                    drawX=screenX-(bodyWidth*7);
                    hitboxTop=screenX+frameOffsetsB[6];
                    hitboxY=screenY+frameOffsetsB[7];
                    hitboxX=hitboxY-5;
                }
                else if(facing==Walker.FACING_RIGHT)
                {
                    drawX=screenX-(bodyWidth*9);
                    hitboxTop=screenX+frameOffsetsB[2];
                    hitboxY=screenY+frameOffsetsB[3];
                    hitboxX=hitboxY;
                }
                if(frameTime>1)
                {
                    nextState=STATE_HOLD;
                }
                break;
            // blinking reads 1,0,1,0 for frameTime 0 to 3 and then stays 0, because frameTime is
            // never reset here. drawSprite draws the body only while blinking is 1, so the body
            // flashes twice and then is no longer drawn. Column 5 is used facing right and 4
            // facing left.
            case STATE_IDLE:
                if(facing==Walker.FACING_RIGHT)
                {
                    if(frameTime==0)
                    {
                        drawX=screenX-(bodyWidth*5);
                        blinking=1;
                    }
                    else if(frameTime==1)
                    {
                        drawX=screenX-(bodyWidth*5);
                        blinking=0;
                    }
                    else if(frameTime==2)
                    {
                        drawX=screenX-(bodyWidth*5);
                        blinking=1;
                    }
                    else if(frameTime>=3)
                    {
                        drawX=screenX-(bodyWidth*5);
                        blinking=0;
                    }
                }
                else if(facing==Walker.FACING_LEFT)
                {
                    if(frameTime==0)
                    {
                        drawX=screenX-(bodyWidth*4);
                        blinking=1;
                    }
                    else if(frameTime==1)
                    {
                        drawX=screenX-(bodyWidth*4);
                        blinking=0;
                    }
                    else if(frameTime==2)
                    {
                        drawX=screenX-(bodyWidth*4);
                        blinking=1;
                    }
                    else if(frameTime>=3)
                    {
                        drawX=screenX-(bodyWidth*4);
                        blinking=0;
                    }
                }
                break;
            default:
                break;
        }
        // stepIndex is read by updateState: as the frame index into the hit distance tables in
        // state 4, and as the tick count that ends STATE_LEAP and STATE_LAND2.
        ++stepIndex;
        ++frameTime;
    }

    /**
     * Chooses the AI mode and leaves one move code in score for transition: 4 walk left, 6 walk
     * right, 5 pose, 0 stop. It writes score, aiMode, facing, waitTimer and freezeImmune but never
     * nextState.
     */
    public void think()
    {
        int centerX=worldX + (bodyWidth / 2);
        // waitTimer is shared with case 14. Once freezeImmune is set, it clears after 16 ticks,
        // when waitTimer passes 15.
        if(freezeImmune)
        {
            ++waitTimer;
            if(waitTimer>15)
            {
                waitTimer=0;
                freezeImmune=false;
            }
        }
        switch (aiMode)
        {
            // Patrol: score 4 keeps going left and 6 goes right. The fighter keeps its direction
            // only if the edge check returns the whole walkSpeed (3) and there is floor there.
            // Otherwise it turns.
            case STATE_IDLE:
                if(stance==1)
                {
                    if(facing==Walker.FACING_LEFT)
                    {
                        // The value returned here is the distance later passed to moveLeft, so a
                        // result below walkSpeed means a block is within 3 px.
                        if(findLeftBlockEdge(walkSpeed)==walkSpeed)
                        {
                            if(hasFloorAt(walkSpeed))
                            {
                                score=4;
                            }
                            else
                            {
                                score=6;
                            }
                        }
                        else
                        {
                            score=6;
                        }
                        // On overlap it switches to STATE_ATTACK, which steers toward
                        // pendingOffsetX.
                        if(overlapsBox(pendingOffsetX,targetOffsetY,maxX,spriteHeight))
                        {
                            aiMode=Walker.STATE_ATTACK;
                        }
                    }
                    else if(facing==Walker.FACING_RIGHT)
                    {
                        if(findRightBlockEdge(walkSpeed)==walkSpeed)
                        {
                            if(hasFloorAhead(walkSpeed))
                            {
                                score=6;
                            }
                            else
                            {
                                score=4;
                            }
                        }
                        else
                        {
                            score=4;
                        }
                        if(overlapsRect(pendingOffsetX,targetOffsetY,maxX,spriteHeight))
                        {
                            aiMode=Walker.STATE_ATTACK;
                        }
                    }
                    break;
                }
                // stance不为1时继续按STATE_ATTACK处理
            case STATE_ATTACK:
                // Chase. If the body centre is more than jumpLimit from pendingOffsetX, the
                // fighter goes back to patrol. If it is farther than hitboxWidth (30), it walks
                // toward the point when the path is clear. Otherwise it turns toward the point and
                // poses (score 5) only if isInRange accepts targetOffsetY with 28. Example: centre
                // 100 and pendingOffsetX 65 give 70 > 65, so walk left; with pendingOffsetX 75 it
                // turns left and may pose. When the centre equals pendingOffsetX no branch runs,
                // and score stays 0.
                if(Math.abs( (worldX + (bodyWidth / 2) - pendingOffsetX))>jumpLimit)
                {
                    aiMode=Walker.STATE_IDLE;
                }
                else if( (worldX + (bodyWidth / 2))>pendingOffsetX)
                {
                    if( (worldX + (bodyWidth / 2) - hitboxWidth)>pendingOffsetX)
                    {
                        if(findLeftBlockEdge(walkSpeed)==walkSpeed)
                        {
                            if(hasFloorAt(walkSpeed))
                            {
                                score=4;
                            }
                            else
                            {
                                // Score 0 here makes transition stop the walk and return to hold
                                // instead of stepping into the block or off the ledge.
                                score=0;
                            }
                        }
                        else
                        {
                            score=0;
                        }
                    }
                    else
                    {
                        if(isInRange(targetOffsetY,28))
                        {
                            score=5;
                        }
                        else
                        {
                            score=0;
                        }
                        facing=Walker.FACING_LEFT;
                    }
                }
                else if( (worldX + (bodyWidth / 2))<pendingOffsetX)
                {
                    if( (worldX + (bodyWidth / 2) + hitboxWidth)<pendingOffsetX)
                    {
                        if(findRightBlockEdge(walkSpeed)==walkSpeed)
                        {
                            if(hasFloorAhead(walkSpeed))
                            {
                                score=6;
                            }
                            else
                            {
                                score=0;
                            }
                        }
                        else
                        {
                            score=0;
                        }
                    }
                    else
                    {
                        if(isInRange(targetOffsetY,28))
                        {
                            score=5;
                        }
                        else
                        {
                            score=0;
                        }
                        facing=Walker.FACING_RIGHT;
                    }
                }
                break;
            // waitTimer counts up, and after 61 ticks the fighter returns to patrol. A hit
            // ends this early: it resets the timer and sets freezeImmune, which starts the 16-tick
            // countdown above.
            case 14:
                ++waitTimer;
                if(waitTimer>60)
                {
                    waitTimer=0;
                    aiMode=Walker.STATE_IDLE;

                }

                if(state==4)
                {
                    waitTimer=0;
                    freezeImmune=true;
                    aiMode=Walker.STATE_ATTACK;

                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies movement for the current state and requests follow-on states through nextState; it
     * never reads score. Losing the ground in STATE_STAND, STATE_HOLD, STATE_LEAP or STATE_LAND2
     * requests STATE_FALL.
     */
    public void updateState()
    {
        // walkSpeed is the per-tick walk distance in STATE_STAND.
        int xDistance=walkSpeed;
        switch(state)
        {
            case STATE_STAND:
                if(isStanding())
                {
                    // jumping and sliding are the right-walk and left-walk flags set by
                    // transition, which keeps at most one of them set. Each step is shortened by
                    // the block-edge check, so the fighter stops flush against a block.
                    if(jumping)
                    {
                        moveRight(findRightBlockEdge(xDistance));
                    }
                    else if(sliding)
                    {
                        moveLeft( (findLeftBlockEdge(xDistance)));
                    }

                    // Only a negative findFallDistance(1) is applied through descend; other
                    // results leave the height alone.
                    if(findFallDistance(1)<0)
                    {
                        descend(findFallDistance(1));
                    }
                }
                else
                {
                    nextState=STATE_FALL;
                }
                break;
            case STATE_HOLD:
                if(isStanding())
                {
                    nextState=STATE_HOLD;
                }
                else
                {
                    nextState=STATE_FALL;
                }
                break;
            // Hit knock-back: animationSet 41 pushes left and 42 right. The per-frame distance
            // comes from hitFrames (arrayType 51) or idleFrames (arrayType 52) at stepIndex and is
            // shortened by the block-edge check. The bounds test keeps the index within
            // 0..lastFrameIndex; past the end nothing moves, and the next state is chosen below.
            case 4:
                if(animationSet==41)
                {
                    if(arrayType==51)
                    {
                        if( (stepIndex>=0)&(stepIndex<=lastFrameIndex))
                        {
                            moveLeft( (findLeftBlockEdge(hitFrames[stepIndex])));
                        }
                    }
                    else if(arrayType==52)
                    {
                        if( (stepIndex>=0)&(stepIndex<=lastFrameIndex))
                        {
                            moveLeft( (findLeftBlockEdge(idleFrames[stepIndex])));
                        }
                    }
                }
                else if(animationSet==42)
                {
                    if(arrayType==51)
                    {
                        if( (stepIndex>=0)&(stepIndex<=lastFrameIndex))
                        {
                            moveRight( (findRightBlockEdge(hitFrames[stepIndex])));
                        }
                    }
                    else if(arrayType==52)
                    {
                        if( (stepIndex>=0)&(stepIndex<=lastFrameIndex))
                        {
                            moveRight( (findRightBlockEdge(idleFrames[stepIndex])));
                        }
                    }
                }
                // After the last frame, the fighter goes to hold if health > 0, otherwise to
                // dying.
                if(stepIndex>lastFrameIndex)
                {
                    if(health>0)
                    {
                        nextState=STATE_HOLD;
                    }
                    else
                    {
                        nextState=STATE_IDLE;
                    }
                }
                break;
            case STATE_FALL:
                // Falls up to 8 px per tick, as far as findFallDistance allows; on landing the
                // fall flags are cleared and the fighter holds.
                if(isStanding())
                {
                    nextState=STATE_HOLD;
                    descending=false;
                    ascending=false;
                }
                else
                {
                    descend(findFallDistance(8));
                }
                break;
            // STATE_LEAP does not move horizontally; once stepIndex passes 3 it requests
            // STATE_LAND2.
            case STATE_LEAP:
                if(isStanding())
                {
                    if(findFallDistance(1)<0)
                    {
                        descend(findFallDistance(1));
                    }
                    if(stepIndex>3)
                    {
                        nextState=STATE_LAND2;
                    }
                }
                else
                {
                    nextState=STATE_FALL;
                }
                break;
            // STATE_LAND2 moves stepDivisor (6) px per tick in the facing direction, not
            // walkSpeed, until stepIndex reaches maxSteps (13).
            case STATE_LAND2:
                if(isStanding())
                {
                    if(facing==Walker.FACING_RIGHT)
                    {
                        moveRight(findRightBlockEdge(stepDivisor));
                    }
                    else if(facing==Walker.FACING_LEFT)
                    {
                        moveLeft( (findLeftBlockEdge(stepDivisor)));
                    }

                    if(findFallDistance(1)<0)
                    {
                        descend(findFallDistance(1));
                    }
                    if(stepIndex>=maxSteps)
                    {
                        nextState=STATE_HOLD;
                    }
                }
                else
                {
                    nextState=STATE_FALL;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns the score from think into state changes. In STATE_STAND, 4 and 6 keep walking, set
     * facing and swap the jumping and sliding flags. Any other score, including the 0 left when
     * think set nothing, clears both flags and returns to hold.
     */
    public void transition()
    {
        switch (state)
        {
            case STATE_HOLD:
                // Score codes: 4 moves left, 6 moves right, 5 leads to STATE_IDLE_ALT and 7 to
                // STATE_LEAP. 61 and 41 only turn the fighter right or left.
                if(score==4)
                {
                    nextState=STATE_STAND;
                    facing=Walker.FACING_LEFT;
                }
                else if(score==6)
                {
                    nextState=STATE_STAND;
                    facing=Walker.FACING_RIGHT;
                }
                else if(score==5)
                {
                    nextState=STATE_IDLE_ALT;
                }
                else if(score==7)
                {
                    nextState=STATE_LEAP;
                }
                else if(score==61)
                {
                    facing=Walker.FACING_RIGHT;
                }
                else if(score==41)
                {
                    facing=Walker.FACING_LEFT;
                }
                break;
            case STATE_STAND:
                if(score==4 || score==6)
                {
                    if(score==4)
                    {
                        facing=Walker.FACING_LEFT;
                        if(sliding==false)
                        {
                            sliding=true;
                            if(jumping==true)
                            {
                                jumping=false;
                            }
                        }
                    }
                    else if(score==6)
                    {
                        facing=Walker.FACING_RIGHT;
                        if(jumping==false)
                        {
                            jumping=true;
                            if(sliding==true)
                            {
                                sliding=false;
                            }
                        }
                    }
                    else if(score==5)
                    {
                        nextState=STATE_IDLE_ALT;
                    }
                }
                else
                {
                    sliding=false;
                    jumping=false;
                    nextState=STATE_HOLD;
                }

                break;
            default:
                break;
        }
        // Cleared every tick, so a code acts only once; think must set it again on the next tick
        // for a walk to continue.
        score=0;
    }

    /**
     * One frame of the fighter. commitState runs at the start, after updateState and after
     * transition, which are the points where nextState may have been written. updateAnimation also
     * writes it, and the first call of the next tick follows it. think must come before transition
     * because transition consumes score. updateAnimation comes last, so drawSprite sees frames for
     * the state reached after the final commitState.
     */
    public void tick()
    {
        commitState();
        updateState();
        commitState();
        think();
        transition();
        commitState();
        updateAnimation();
    }

    /**
     * Draws from the coordinates set by updateAnimation, and only while isOnScreen is true. Each
     * setClip limits the next drawImage to a window. The body strip is clipped to the 28x28 box at
     * screenX, screenY and offset by drawX, so only one column shows.
     */
    public void drawSprite(Graphics graphics)
    {
        if(isOnScreen())
        {
            switch(state)
            {
                case STATE_STAND:
                case STATE_FALL:
                case STATE_IDLE_ALT:
                case STATE_LEAP:
                case STATE_LAND2:
                case STATE_RECOIL:
                    // The horizontal piece is drawn before the body, so the body covers it where
                    // they overlap; its clip is 35x5 at hitboxTop, hitboxY and its image is drawn
                    // at y hitboxX.
                    graphics.setClip(hitboxTop,hitboxY,35,5);
                    graphics.drawImage(world.spearmanImages[2],hitboxTop,hitboxX,Graphics.TOP|Graphics.LEFT);
                    graphics.setClip(screenX,screenY,bodyWidth,bodyHeight);
                    graphics.drawImage(world.spearmanImages[0], drawX,screenY,Graphics.TOP|Graphics.LEFT);
                    break;
                case STATE_HOLD:
                    graphics.setClip(hitboxTop,hitboxY,35,5);
                    graphics.drawImage(world.spearmanImages[2],hitboxTop,hitboxX,Graphics.TOP|Graphics.LEFT);
                    graphics.setClip(screenX,screenY,bodyWidth,bodyHeight);
                    graphics.drawImage(world.spearmanImages[0], drawX,screenY,Graphics.TOP|Graphics.LEFT);
                    // While aiMode is 14, a 28x19 window above the head shows roleImages[10].
                    // waitTimer % 2 moves the image up 19 px on odd ticks, so its two rows
                    // alternate every tick.
                    if(aiMode==14)
                    {
                        graphics.setClip(screenX,screenY-19,28,19);
                        graphics.drawImage(world.roleImages[10], screenX, (screenY-19)-(19*(waitTimer%2)), Graphics.TOP|Graphics.LEFT);
                    }
                    break;
                case 4:
                    graphics.setClip(screenX,screenY,bodyWidth,bodyHeight);
                    graphics.drawImage(world.spearmanImages[1],drawX,screenY,Graphics.TOP|Graphics.LEFT);
                    // attackPhase 0 shows spearmanImages[3] in a vertical 5x35 window drawn at
                    // hitboxY; phase 1 uses the horizontal piece as in the other states.
                    if(attackPhase==0)
                    {
                        graphics.setClip(hitboxTop,hitboxY,5,35);
                        graphics.drawImage(world.spearmanImages[3],hitboxTop,hitboxY,Graphics.TOP|Graphics.LEFT);
                    }
                    else
                    {
                        graphics.setClip(hitboxTop,hitboxY,35,5);
                        graphics.drawImage(world.spearmanImages[2],hitboxTop,hitboxX,Graphics.TOP|Graphics.LEFT);
                    }
                    break;
                case STATE_IDLE:
                    // With blinking 0 the code falls through to default and draws nothing, which
                    // produces the flash.
                    if(blinking==1)
                    {
                        graphics.setClip(screenX,screenY,bodyWidth,bodyHeight);
                        graphics.drawImage(world.spearmanImages[1],drawX,screenY, Graphics.TOP|Graphics.LEFT);
                        break;
                    }
                default:break;
            }
        }
    }
}//END class Fighter
