/*
 * Slides a 48-pixel platform piece left by up to 48 pixels, draws it, and copies that slide into
 * the world tile grid. Each updateCollapse call steps collapseOffset by 4: phase 1 grows it to 48,
 * phase 2 holds and then posts triggerId to the world's trigger handler, and phase 0 shrinks it
 * back to 0.
 */
import javax.microedition.lcdui.Graphics;

class CollapsingBridge extends Walker {
	int triggerId;
	int phase;
	int drawX;
	int collapseOffset;
	int timer;
	int tileX;
	int tileY;

	public CollapsingBridge(GameWorld world, int startX, int startY, int triggerId) {
		super(world);
		worldX = startX;
		worldY = startY;
		tileY = startY / 16;
		tileX = startX / 16;
		screenX = worldX - world.cameraX;
		screenY = worldY - world.cameraY;
		this.triggerId = triggerId;
		bodyWidth = 48;
		bodyHeight = 12;
		drawX = screenX;
		collapseOffset = 0;
	}

	public void drawBridge(Graphics graphics) {
		if (isOnScreen()) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT; image 2 is clipped to a 6-pixel band that
			// moves with drawX, while image 1 stays at screenX.
			graphics.setClip(drawX, screenY + 3, bodyWidth, 6);
			graphics.drawImage(world.jumpBoardImages[2], drawX, screenY + 3, 20);
			graphics.setClip(screenX, screenY, bodyWidth, bodyHeight);
			graphics.drawImage(world.jumpBoardImages[1], screenX, screenY, 20);
		}
	}

	public void updateCollapse() {
		if (phase == 0) {
			if (collapseOffset > 0) {
				collapseOffset -= 4;
			} else if (collapseOffset <= 0) {
				collapseOffset = 0;
			}
		} else if (phase == 1) {
			if (collapseOffset < 48) {
				collapseOffset += 4;
			} else if (collapseOffset == 48) {
				phase = 2;
			}
		} else if (phase == 2) {
			timer++;
			if (timer == 24) {
				// Restarting at -1 makes later holds count 25 calls, while the first counts 24
				// from the default 0.
				timer = -1;
				phase = 0;
				world.triggerHandler.releasedTriggerId = triggerId;
			}
		}
		drawX = screenX - collapseOffset;
		// Steps of 4 always land on 16, 32 and 48, and each full 16 pixels marks one more tile
		// left of tileX as 10, which Walker's floor probes treat as solid; offsets in between keep
		// the tiles as they were. tileX must be at least 3.
		if (collapseOffset == 0) {
			world.tileGrid[tileY][tileX - 1] = 0;
			world.tileGrid[tileY][tileX - 2] = 0;
			world.tileGrid[tileY][tileX - 3] = 0;
		} else if (collapseOffset == 16) {
			world.tileGrid[tileY][tileX - 1] = 10;
			world.tileGrid[tileY][tileX - 2] = 0;
			world.tileGrid[tileY][tileX - 3] = 0;
		} else if (collapseOffset == 32) {
			world.tileGrid[tileY][tileX - 1] = 10;
			world.tileGrid[tileY][tileX - 2] = 10;
			world.tileGrid[tileY][tileX - 3] = 0;
		} else if (collapseOffset == 48) {
			world.tileGrid[tileY][tileX - 1] = 10;
			world.tileGrid[tileY][tileX - 2] = 10;
			world.tileGrid[tileY][tileX - 3] = 10;
		}
	}
}
