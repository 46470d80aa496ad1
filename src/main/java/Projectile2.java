/*
 * Places a two-tile-wide animated ground block. The constructor writes tile codes into tileGrid
 * around the given cell and sets the pixel position. update runs animate, which cycles drawX
 * through three 32-px columns. screenX and screenY are read but not set here, and drawEffect picks
 * the image from kind 61 or 62.
 */
import javax.microedition.lcdui.Graphics;

/* 会动的地面砖块 */
class Projectile2 {
    public int screenX;//显示X坐标
    public int screenY;//显示Y坐标
    public int drawX;//图像绘制X坐标
    public int frameCounter;//当前动画阶段帧数
    public int frameWidth;//帧图像宽度
    public int worldX;//世界x坐标
    public int worldY;//世界y坐标
    public int kind;//砖块状态标记
    public GameWorld world;

    /**constructor*/
    public Projectile2(GameWorld world,int col,int row,int kind){
        this.world=world;
        worldX = col * 16;
        worldY = (row-1) * 16;
        this.world.tileGrid[row][col] = 12;
        this.world.tileGrid[row][col+1] = 12;
        this.world.tileGrid[row+1][col] = 10;
        this.world.tileGrid[row+1][col+1] = 10;
        this.world.tileGrid[row-1][col] = 13;
        this.world.tileGrid[row-1][col+1] = 13;
        this.kind=kind;
        frameWidth = 16 * 2;
    }

    /**绘制图像*/
    public void drawEffect(Graphics graphics){
        // Drawn only while the 32-px block overlaps the 240-wide screen, through a 32x49 clip.
        if( (this.screenX > -32)&(this.screenX<240)) {
            if(kind == 61){//kind=61=='='
                graphics.setClip(screenX,screenY,32,49);
                graphics.drawImage(this.world.nightGroundImages[11],this.drawX,this.screenY,
                        Graphics.TOP | Graphics.LEFT);
            }
            else if(kind == 62){//kind=62=='>'
                graphics.setClip(screenX,screenY,32,49);
                graphics.drawImage(this.world.duskGroundImages[18],this.drawX,this.screenY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }//END method drawEffect

    /**
     * A 9-tick cycle of columns 0,0,1,1,2,1,1,0,0: at frameCounter 8 it is set to -1, and the
     * increment makes it 0.
     */
    public void animate(){
        if( (this.frameCounter) < 2) {
            this.drawX = this.screenX;
        }else if((this.frameCounter >= 2) && (this.frameCounter < 4)) {
            this.drawX = this.screenX - this.frameWidth;
        }else if( this.frameCounter == 4) {
            this.drawX = this.screenX - (this.frameWidth*2);
        }else if((this.frameCounter >= 5) && (this.frameCounter < 7)) {
            this.drawX = this.screenX - this.frameWidth;
        }else if((this.frameCounter >= 7) && (this.frameCounter < 8)){
            this.drawX = this.screenX ;
        }else if((this.frameCounter >= 8)){
            this.drawX = this.screenX ;
            this.frameCounter = -1;
        }
        ++this.frameCounter;
    }

    public void update(){
        this.animate();
    }
}
