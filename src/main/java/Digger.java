/*
 * Drives an object that waits for a trigger, falls until it lands, and then changes two tiles to
 * 10 before taking its final pose. step runs one tick in a fixed order: check the trigger, choose
 * the next state, commit it through the inherited commitState, then advance stepIndex.
 */
import javax.microedition.lcdui.Graphics;

class Digger extends Walker
{
	int tileX;
	int tileY;
	int kind;
	int signal;
	static final int STATE_READY = 1;
	static final int STATE_BUSY = 2;
	static final int STATE_DIG = 3;
	static final int STATE_EXIT = 4;

	public Digger(GameWorld world, int posX, int posY, int kind)
	{
		super(world);
		worldX = posX;
		worldY = posY;
		this.kind = kind;
		state = 1;
		nextState = 1;
		screenX = worldX - this.world.cameraX;
		screenY = worldY - this.world.cameraY;
		bodyWidth = 32;
		bodyHeight = 35;
		lookAheadHead = 2;
		lookAheadFoot = 30;
	}

	public void release()
	{
		// Replacing signal 1 with 99 lets the trigger fire only once.
		if ((signal == 1) && (state == 1))
		{
			nextState = 2;
			signal = 99;
		}
	}
	
	public void step()
	{
		release();
		updateState();
		commitState();
		advanceTick();
	}

	public void advanceTick()
	{
		stepIndex++;
	}

	public void updateState()
	{
		switch (state)
		{
			case STATE_BUSY:
				// The object falls by findFallDistance(8) each tick until isStanding reports
				// ground, and then it digs.
				if (isStanding())
				{
					nextState = 3;
				}
				else
				{
					descend(findFallDistance(8));
				}
				break;
			case STATE_DIG:
				if (stepIndex <= 1)
				{
					// Example: worldX 40 and worldY 100 give tileX 2 and tileY 119/16 = 7, so
					// tiles [7][2] and [7][3] change later, because the grid is indexed row first.
					tileX = worldX / 16;
					tileY = (worldY + 19) / 16;
				}
				else if (stepIndex > 1)
				{
					// Tile 10 is one of the two codes that Enemy.blockedLeft and blockedRight
					// treat as solid.
					world.tileGrid[tileY][tileX] = 10;
					world.tileGrid[tileY][tileX + 1] = 10;
					nextState = 4;
				}
				break;
			default:
				break;
		}
	}

	public void paint(Graphics graphics)
	{
		if (isOnScreen())
		{
			switch (state)
			{
				case 1:
				case 2:
					graphics.setClip(screenX, screenY, 32, 35);
					graphics.drawImage(world.bellImages[1], screenX, screenY, 20);
					break;
				case 3:
					graphics.setClip(screenX, screenY + 2, 32, 33);
					graphics.drawImage(world.bellImages[2], screenX, screenY + 2, 20);
					break;
				case 4:
					// The exit pose is 16 pixels tall, drawn 19 pixels lower and 2 pixels wider on
					// each side than the standing pose.
					graphics.setClip(screenX - 2, screenY + 19, 36, 16);
					graphics.drawImage(world.bellImages[3], screenX - 2, screenY + 19, 20);
					break;
				default:
					break;
			}
		}
	}
}
