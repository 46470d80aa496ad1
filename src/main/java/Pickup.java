/*
 * Runs a 60x60 walker drawn from idlerWheelImages that rolls back and forth, reversing whenever a
 * block cuts a full 4 px step short. update does nothing until spawnStage is 1. It then turns
 * toward the hero once, and from stage 2 on it runs the cycle each tick: updateState, planAction
 * to set score, transitionState to turn score into facing, motion flags and nextState, and
 * animate. Only update changes spawnStage here, and only from 1 to 2.
 */
import javax.microedition.lcdui.Graphics;

class Pickup extends Walker
{
    int spawnStage;
    int variant;

    public Pickup(GameWorld gameWorld,int worldX,int worldY,int variant)
    {
        // Starts in STATE_STAND with STATE_FALL already requested; lookAheadHead 6 and
        // lookAheadFoot 54 are set for the inherited Walker checks.
        super(gameWorld);
        stance=6;
        speed=4;
        bodyWidth = 60;
        bodyHeight = 60;
        lookAheadHead = 6;
        lookAheadFoot = 9*6;
        this.worldX=worldX;
        this.worldY=worldY;
        this.variant=variant;
        hitboxWidth=bodyWidth;
        hitboxOffsetY=bodyHeight;
        state=STATE_STAND;
        nextState=STATE_FALL;
        facing=Walker.FACING_RIGHT;
        aiMode=Walker.STATE_IDLE;
    }

    /**
     * drawX here is an index into idlerWheelImages, not a pixel offset. In states 1 and 7 it reads
     * 0 and then 1, and stepIndex is reset after 1, so the two images alternate every tick.
     */
    public void animate()
    {
        switch(state)
        {
            case 1:
            case 7:
                if(stepIndex % 2==0)
                {
                    drawX = 0;
                }
                else
                {
                    drawX=1;
                }
                if(stepIndex>=1)
                {
                    stepIndex = -1;
                }
                break;
            default:break;
        }//END switch(state)
        ++stepIndex;
    }//END animate

    public void drawBlock(Graphics graphics)
    {
        // Drawn when any part of the 60-px box is in the 240-wide screen.
        if((screenX+ bodyWidth>0)&(screenX<=240))
        {
            graphics.setClip(screenX, screenY, 60, 60);
            graphics.drawImage(world.idlerWheelImages[drawX],screenX,screenY,
                    Graphics.TOP|Graphics.LEFT);
        }
    }//END drawBlock

    public void planAction()
    {
        // Only in STATE_IDLE: it keeps its direction while the full speed step (4 px) is free,
        // otherwise it reverses. There is no floor check.
        if(aiMode==Walker.STATE_IDLE)
        {
            if(facing==Walker.FACING_LEFT)
            {
                if(findLeftBlockEdge(speed)==speed)
                {
                    score=4;
                }
                else
                {
                    score=6;
                }
            }
            else if(facing==Walker.FACING_RIGHT)
            {
                if(findRightBlockEdge(speed)==speed)
                {
                    score=6;
                }else{
                    score=4;
                }
            }
        }
    }

    public void transitionState()
    {
        switch (state)
        {
            // Score 4 or 6 keeps rolling and swaps the sliding and jumping flags; any other score
            // stops the walker and requests STATE_HOLD. In STATE_HOLD, score 5 requests
            // STATE_DEATH.
            case 1://STATE_STAND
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
                        nextState=STATE_DEATH;
                    }
                }
                else
                {
                    sliding=false;
                    jumping=false;
                    nextState=STATE_HOLD;
                }
                break;
            case STATE_HOLD:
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
                    nextState=STATE_DEATH;
                }
                break;
            default:
                break;
        }//END switch(state)
        // Score is consumed once per tick, so planAction must set it every tick to keep the walker
        // moving.
        score=0;
    }//END transitionState

    public void update()
    {
        if(spawnStage==1)
        {
            // Faces the hero once; when the x values are equal, facing is left unchanged.
            if(worldX>world.hero.worldX)
            {
                facing=Walker.FACING_LEFT;
            }
            else if(worldX<world.hero.worldX)
            {
                facing=Walker.FACING_RIGHT;
            }
            spawnStage=2;
        }
        if(spawnStage==2)
        {
            commitState();
            updateState();
            commitState();
            planAction();
            transitionState();
            commitState();
            animate();
        }
    }//END update
}//END class Pickup
