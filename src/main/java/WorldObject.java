/*
 * Draws fixed scenery that is placed by tile and chosen by type code, here 50, 52, 54, 55 and 57.
 * Each kind turns tile coordinates into screen pixels (times 16, minus the camera, plus its own
 * offset), draws only when screenX lies in -16..239, and clips to the sprite's cell. frame picks
 * the image or the image offset; any other type draws nothing.
 */
import javax.microedition.lcdui.Graphics;

class WorldObject {
	int tileX;
	int tileY;
	int screenX;
	int screenY;
	int type;
	int variant;
	int frame;
	GameWorld world;

	public WorldObject(GameWorld world) {
		this.world = world;
	}

	public WorldObject(GameWorld world, int tileX, int tileY, int type, int variant) {
		this.world = world;
		this.tileX = tileX;
		this.tileY = tileY;
		this.type = type;
		this.variant = variant;
	}

	public void draw(Graphics graphics) {
		if (type == 50) {
			screenX = tileX * 16 - world.cameraX - 2;
			screenY = tileY * 16 - world.cameraY + 5;
			if (screenX >= -16 & screenX < 240) {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT. In frame 1 the image is drawn 17
				// pixels left, so the 17-wide clip shows its columns 17–33 instead of 0–16.
				graphics.setClip(screenX, screenY, 17, 11);
				if (frame == 1)
					graphics.drawImage(world.idlerWheelImages[2], screenX - 17, screenY, 20);
				else
					graphics.drawImage(world.idlerWheelImages[2], screenX, screenY, 20);
			}
		} else if (type == 52) {
			screenX = tileX * 16 - world.cameraX;
			screenY = tileY * 16 - world.cameraY + 12;
			if (screenX >= -16 & screenX < 240)
				if (frame == 1) {
					// Frame 1 shows the 4-pixel band 4 pixels lower than frame 0.
					graphics.setClip(screenX, screenY + 4, 16, 4);
					graphics.drawImage(world.jumpBoardImages[0], screenX, screenY + 4, 20);
				} else {
					graphics.setClip(screenX, screenY, 16, 4);
					graphics.drawImage(world.jumpBoardImages[0], screenX, screenY, 20);
				}
		} else if (type == 54) {
			screenX = tileX * 16 - world.cameraX;
			screenY = tileY * 16 - world.cameraY;
			if (screenX >= -16 & screenX < 240) {
				// The image is always drawn 11 pixels left, so the clip shows its columns 11–21,
				// while type 55 shows columns 0–10; frame picks lanceImages 1 or 0.
				graphics.setClip(screenX, screenY, 11, 16);
				if (frame == 1)
					graphics.drawImage(world.lanceImages[1], screenX - 11, screenY, 20);
				else
					graphics.drawImage(world.lanceImages[0], screenX - 11, screenY, 20);
			}
		} else if (type == 55) {
			screenX = tileX * 16 - world.cameraX + 5;
			screenY = tileY * 16 - world.cameraY;
			if (screenX >= -16 & screenX < 240) {
				graphics.setClip(screenX, screenY, 11, 16);
				if (frame == 1)
					graphics.drawImage(world.lanceImages[1], screenX, screenY, 20);
				else
					graphics.drawImage(world.lanceImages[0], screenX, screenY, 20);
			}
		} else if (type == 57) {
			screenX = tileX * 16 - world.cameraX + 2;
			screenY = tileY * 16 - world.cameraY + 11;
			if (screenX >= -16 & screenX < 240) {
				// In frame 1 the image drops 2 pixels inside a fixed 5-pixel clip, so only its top
				// 3 rows show.
				graphics.setClip(screenX, screenY, 11, 5);
				if (frame == 1)
					graphics.drawImage(world.bellImages[0], screenX, screenY + 2, 20);
				else
					graphics.drawImage(world.bellImages[0], screenX, screenY, 20);
			}
		} else if (type == 59);
	}
}
