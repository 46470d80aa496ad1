/*
 * Moves one claw sprite in from a randomly chosen side. The constructor picks the side and places
 * the claw relative to the camera. update then runs applyRequestedState, updateMovement and
 * updateFrame in that order each tick. In STATE_MOVE the world position drifts 4 px per tick
 * horizontally, and from the 50th tick it also rises 6 px per tick until the claw is removed. In
 * STATE_HOLD it blinks, then is removed and adds one to the hero's digits[0]. Drawing uses baseX,
 * drawY and imageX, not worldX or worldY, and the class never requests STATE_HOLD itself.
 */
import javax.microedition.lcdui.Graphics;

/* 爪子 */
class Obstacle
{
    int worldY;//世界y坐标
    int worldX;//世界x坐标
    int baseX;//基准世界x坐标
    int drawY;//图像在屏幕上的坐标
    int imageX;//爪子在图像上的x坐标
    int phaseTime;//当前动画阶段经过的帧数
    int stepCount;//当前帧索引
    int currentState;//爪子当前状态
    int requestedState;//爪子下一状态
    int spriteWidth;//爪子宽度
    int spriteHeight;//爪子高度
    int direction;//爪子方向
    int visible;//0-不可见,1-可见
    int alive;//是否存在
    int stepSpeed=4;//移动步伐
    int moveSpeed=6;//移动速度
    static final int DIR_LEFT=102;//爪子方向：向左
    static final int DIR_RIGHT=202;//爪子方向：向右
    GameWorld owner;
    static final int STATE_MOVE=1;//爪子状态：移动
    static final int STATE_HOLD=2;//爪子状态：闪烁后消失

    public Obstacle(GameWorld owner)//随机生成爪子左边爪还是右边爪
    {
        this.owner = owner;
        spriteWidth =26;
        spriteHeight = 26;
        // Rolls 1 to 5 give the left claw, and every other roll gives the right claw.
        int roll = this.owner.randomInRange(1, 10);
        if ((roll >= 1) & (roll <= 5)) /* 如果随机数在1~5之间 */
        {
            direction = DIR_LEFT;//左边爪
        } else
        {
            direction = DIR_RIGHT;//右边爪
        }
        if (direction == DIR_LEFT)//左边爪
        {
            // The left claw starts at 270, which is 30 px past the right edge of the 240-wide
            // screen. The right claw starts at -30, just off the left edge. In both cases worldX is
            // cameraX + baseX.
            baseX = 240 + 30;
            worldX = this.owner.cameraX + baseX;
        } else if (direction == DIR_RIGHT)//右边爪
        {
            baseX = -30;
            worldX = this.owner.cameraX - 30;
        }
        drawY = 40;
        worldY = this.owner.cameraY + 40;
        alive = 1;
        requestedState = STATE_MOVE;//下一状态存储
        visible = 1;//设置为可见
    }

    public void draw(Graphics graphics)
    {
        // Drawn only while alive and while the 26-wide box at baseX overlaps the 240-wide screen.
        if ((alive == 1) && ((baseX + spriteWidth) >= 0)
                && (baseX < 240))
        {
            if (visible == 1)
            {
                switch (currentState)
                {
                    case STATE_MOVE:
                    case STATE_HOLD:
                        graphics.setClip(baseX, drawY, spriteWidth, spriteHeight);
                        // imageX shifts the claw strip so that one 26-px column falls in the clip;
                        // imageX = baseX - 26 shows column 1.
                        graphics.drawImage(owner.corbieImage, imageX, drawY,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    public void applyRequestedState()//赋值当前状态和初始化
    {
        // Counters restart only on a real state change, so a repeated request does not restart the
        // animation.
        if (requestedState != currentState)
        {
            phaseTime = 0;
            stepCount = 0;
            currentState = requestedState;
        }
        return;
    }

    /**
     * Example: with cameraY 0 the claw starts at worldY 40, and rising begins at stepCount 50.
     * After 12 rising ticks worldY is -32, so it is removed at stepCount 61; after 11 ticks -26 +
     * 26 = 0 is not below 0.
     */
    public void updateMovement() {
        switch (currentState) {//当前爪子状态
            //爪子移动
            case STATE_MOVE://移动
                if (direction == DIR_LEFT) {
                    if ((stepCount >= 0) & (stepCount < 50)) {//控制爪子先向左，之后同时向上
                        worldX = worldX - stepSpeed;
                    } else if (stepCount >= 50) {
                        worldX = worldX - stepSpeed;
                        worldY = worldY - moveSpeed;
                    }
                } else if (direction == DIR_RIGHT) {
                    if ((stepCount >= 0) & (stepCount < 50)) {//控制爪子先向右，之后同时向上
                        worldX = worldX + stepSpeed;
                    } else if (stepCount >= 50) {
                        worldX = worldX + stepSpeed;
                        worldY = worldY - moveSpeed;
                    }
                }
                // Removed once the whole 26-px box is above the top edge, that is when worldY <
                // -26.
                if ((worldY + spriteHeight) < 0) {//如果爪子在窗口上端（超出屏幕）
                    alive = 0;//爪子不存在
                }
                break;
            default:
                break;
        }
    }

    public void updateFrame() {
        switch (currentState) {//当前爪子状态
            //爪子移动
            case STATE_MOVE://爪子飞来
                if (direction == DIR_LEFT) {
                    // Left claw: column 0 for phaseTime 0 to 4 and column 1 for 5 to 9. Setting -1
                    // at 9 makes the next tick read 0, giving a 10-tick cycle. The right claw uses
                    // columns 3 and 4 the same way.
                    if ((phaseTime >= 0) && (phaseTime < 5)) {//爪帧0~4
                        imageX = baseX;
                        break;
                    }
                    if ((phaseTime >= 5) && (phaseTime < 9)) {//爪帧5~8
                        imageX = baseX - spriteWidth;
                        break;
                    }
                    if (phaseTime >= 9) {//爪帧9
                        imageX = baseX - spriteWidth;
                        phaseTime = -1;
                        break;
                    }
                    break;
                }
                if (direction == DIR_RIGHT) {
                    if ((phaseTime >= 0) && (phaseTime < 5)) {
                        imageX = baseX - (spriteWidth * 3);
                        break;
                    }
                    if ((phaseTime >= 5) && (phaseTime < 9)) {
                        imageX = baseX - (spriteWidth * 4);
                        break;
                    }
                    if (phaseTime >= 9) {
                        imageX = baseX - (spriteWidth * 4);
                        phaseTime = -1;
                        break;
                    }
                    break;
                }
                break;

            //爪子闪烁后消失
            case STATE_HOLD:
                if (direction == DIR_LEFT) {
                    imageX = baseX - (spriteWidth * 2);//爪帧2
                } else if (direction == DIR_RIGHT) {
                    imageX = baseX - (spriteWidth * 5);//爪帧5
                }
                // Hold shows a fixed column (2 left, 5 right) and sets visible on phaseTime 0, 1
                // and 2; at 3 the claw is removed. phaseTime is not reset in this state.
                if (phaseTime == 0)//设置爪子可见
                {
                    visible = 1;
                    break;
                }
                if (phaseTime == 1)//设置爪子不可见
                {
                    visible = 0;
                    break;
                }
                if (phaseTime == 2)//设置爪子可见
                {
                    visible = 1;
                    break;
                }
                if (phaseTime >= 3) {
                    visible = 0;
                    alive = 0;//设置爪子不存在
                    ++owner.hero.digits[0];
                }
                break;
            default:
                break;
        }
        // Only phaseTime wraps; stepCount keeps counting and drives the rise in updateMovement.
        ++phaseTime;
        ++stepCount;
    }
    public void update()
    {
        applyRequestedState();
        updateMovement();
        updateFrame();
    }
}
