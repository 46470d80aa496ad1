/*
 * Draws one 16 by 16 map object placed on the tile grid. On each paint it converts tile
 * coordinates to screen pixels against the world camera and picks a frame of roleImages[5] from
 * spriteType.
 */
import javax.microedition.lcdui.Graphics;

class Sprite {

    int tileX;
    int tileY;
    int screenX;
    int screenY;
    int spriteType;
    /**
     * Only a value of 1 is drawn; the constructor sets it to 1.
     */
    int active;

    GameWorld world;

    static int spriteWidth = 16;
    static int spriteHeight = 16;

    public Sprite(GameWorld world, int tileX, int tileY, int spriteType) {
        this.world = world;

        this.tileX = tileX;
        this.tileY = tileY;
        this.spriteType = spriteType;
        active = 1;
    }

    public void paint(Graphics g) {
        if (active == 1) {
            // The horizontal offset comes from world.cameraX and the vertical offset from world.cameraY.
            screenX = tileX * 16 - world.cameraX;
            screenY = tileY * 16 - world.cameraY;

            // Culls only horizontally: the sprite is drawn while screenX is between -15 and 239,
            // and screenY is not checked.
            if (((screenX > -16) & (screenX < 240)) != false) {
                // Types 63 to 66 pick the 16-pixel column at x (type - 63) * 16 of roleImages[5];
                // type 65, for example, draws the image 32 pixels left so the column at x 32
                // shows. Any other type draws nothing.
                switch (spriteType) {
                    case 63:
                        g.setClip(screenX, screenY, spriteWidth, spriteHeight);
                        g.drawImage(world.roleImages[5], screenX, screenY, 20);
                        break;

                    case 64:
                        g.setClip(screenX, screenY, spriteWidth, spriteHeight);
                        g.drawImage(world.roleImages[5], screenX - 16, screenY, 20);
                        break;

                    case 65:
                        g.setClip(screenX, screenY, spriteWidth, spriteHeight);
                        g.drawImage(world.roleImages[5], screenX - 32, screenY, 20);
                        break;

                    case 66:
                        g.setClip(screenX, screenY, spriteWidth, spriteHeight);
                        g.drawImage(world.roleImages[5], screenX - 48, screenY, 20);
                        break;
                }
            }
        }
    }
}
