/*
 * Plays a four-cell animation after a delay. A negative tickOffset delays the start. The screen
 * position is fixed when the frame count reaches zero. The blast is then marked finished.
 */
import javax.microedition.lcdui.Graphics;

class Blast
{
	GameWorld level;
	int worldX;
	int worldY;
	int clipX;
	int clipY;
	int drawX;
	int frame;
	int state;
	int visible;
	int finished;

	public Blast(GameWorld level, int worldX, int worldY, int tickOffset)
	{
		this.level = level;
		this.worldX = worldX;
		this.worldY = worldY;
		this.frame = tickOffset;
		state = 2;
	}

	public void update()
	{
		if (state == 2)
		{
			frame++;
			if (frame >= 0)
			{
				state = 1;
			}
			clipX = worldX - level.cameraX;
			clipY = worldY - level.cameraY;
		}
		if (state == 1)
		{
			// Frame n shifts the strip left by 28n under a fixed 28x28 clip, so frames 0 to 3 show
			// cells 0 to 3. For example, with tickOffset -2, cell 0 shows on the second update and
			// the blast finishes on the sixth.
			if ((frame >= 0) & (frame <= 3))
			{
				drawX = clipX - 28 * frame;
				visible = 1;
			}
			else if (frame > 3)
			{
				frame = -1;
				visible = 2;
				finished++;
			}
			frame++;
		}
		if (finished > 0)
		{
			state = 0;
		}
	}

	public void paint(Graphics graphics)
	{
		if (visible == 1)
		{
			graphics.setClip(clipX, clipY, 28, 28);
			graphics.drawImage(level.redNinjaImages[4], drawX, clipY, 20);
		}
	}

	public void tick()
	{
		update();
	}
}
