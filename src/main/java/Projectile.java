/*
 * Moves a projectile left across the screen. In mode 0 it neither moves nor draws. In mode 1, each
 * update subtracts SCROLL_STEP (8) from worldX, and paint cycles lanceImages[2] and
 * lanceImages[3]. Once screenX drops below -bodyWidth (-49), mode becomes 99, which parks worldY
 * at -100 and stops drawing.
 */
import javax.microedition.lcdui.Graphics;

class Projectile extends Walker {
    
    static final int SCROLL_STEP = 8;
    
    public int mode = 0;
    public int variant;
    
    
    public Projectile(GameWorld w, int x, int y, int v) {
        super(w);
        worldX = x;
        worldY = y;
        variant = v;
        screenX = worldX - world.cameraX;
        screenY = worldY - world.cameraY;
        bodyWidth = 49;
        bodyHeight = 7;
    }
    
    
    public void updateState() {
        if (mode == 1) {
            worldX -= SCROLL_STEP;
        } else if (mode == 99) {
            worldY = -100;
        }
    }
    
    
    public void checkOffscreen() {
        if (screenX < -bodyWidth) {
            mode = 99;
        }
    }
    
   
    public void update() {
        if (mode == 1 || mode == 99) {
            updateState();
            checkOffscreen();
        }
    }
    
    
    public void paint(Graphics g) {
        if (mode == 1) {
            if (screenX > -bodyWidth & screenX < 240) {
                g.setClip(screenX, screenY, bodyWidth, bodyHeight);
                // stepIndex 0–1 draws image 2 and 2–4 draws image 3. At 4 the index is reset to
                // -1, so the increment below restarts the five-frame cycle at 0.
                if (stepIndex < 2) {
                    g.drawImage(world.lanceImages[2], screenX, screenY, 20);
                } else if (stepIndex >= 2 & stepIndex < 4) {
                    g.drawImage(world.lanceImages[3], screenX, screenY, 20);
                } else if (stepIndex >= 4) {
                    g.drawImage(world.lanceImages[3], screenX, screenY, 20);
                    stepIndex = -1;
                }
            }
            stepIndex++;
        }
    }
}
