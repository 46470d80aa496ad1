/*
 * Models two kinds of enemy: a walker that steps left or right and stops at solid tiles, and a
 * flyer that travels in a straight line at about 8 pixels per update. update runs syncState, move
 * and commitState in that order. A walker blocked in move gets state 2. Because commitState reads
 * prevState, that change only takes effect on the next update, after syncState has reset phase to
 * 0. Each sprite is clipped to 9x9, and drawX shifts by 9 pixels to pick the cell.
 */
import javax.microedition.lcdui.Graphics;

class Enemy
{
	int posX;
	int posY;
	int screenX;
	int screenY;
	int drawX;
	int phase;
	int kind; // KIND_WALK or KIND_FLY
	int direction; // DIR_LEFT or DIR_RIGHT
	static final int DIR_LEFT = 102;
	static final int DIR_RIGHT = 202;
	int alive;
	/**
	 * Walker width: blockedRight probes beyond posX + reach.
	 */
	int reach;
	int span;
	GameWorld level;
	int deltaX;
	int deltaY;
	int stepX;
	int stepY;
	/**
	 * Running total of |stepX| + |stepY| for a flyer; reaching 480 kills it.
	 */
	int distance;
	int prevState;
	int state;
	static final int KIND_WALK = 1;
	static final int KIND_FLY = 2;

	public Enemy(GameWorld level)
	{
		distance = 0;
		reach = 9;
		span = 9;
		this.level = level;
	}

	public void syncState()
	{
		if (state != prevState)
		{
			prevState = state;
			phase = 0;
		}
	}

	public Enemy(GameWorld level, int x, int y, int dir)
	{
		distance = 0;
		reach = 9;
		span = 9;
		this.level = level;
		posX = x - 4;
		direction = dir;
		// 102 and 202 are DIR_LEFT and DIR_RIGHT. After the fixed 4-pixel left offset, the spawn
		// point moves 7 pixels toward the facing side. Any other value leaves it unshifted.
		if (direction == 102)
		{
			posX -= 7;
		}
		else if (direction == 202)
		{
			posX += 7;
		}
		posY = y;
		screenX = posX - this.level.cameraX;
		screenY = posY - this.level.cameraY;
		kind = 1;
		drawX = screenX;
		alive = 1;
		phase = 0;
		prevState = 1;
		state = 1;
	}

	public Enemy(GameWorld level, int x, int y, int x2, int y2, int kind)
	{
		distance = 0;
		reach = 9;
		span = 9;
		this.level = level;
		deltaX = x - x2;
		deltaY = y - y2;
		alive = 1;
		// split a speed of 8 between both axes, heading from (x, y) toward (x2, y2)
		if (deltaX > 0)
		{
			if (deltaY > 0)
			{
				// A positive deltaX means the target has a smaller x, so stepX is negative; deltaY
				// and stepY work the same way.
				stepX = -(Math.abs(deltaX) * 8) / (Math.abs(deltaX) + Math.abs(deltaY));
				stepY = -(Math.abs(deltaY) * 8) / (Math.abs(deltaX) + Math.abs(deltaY));
			}
			else
			{
				stepX = -(Math.abs(deltaX) * 8) / (Math.abs(deltaX) + Math.abs(deltaY));
				stepY = (Math.abs(deltaY) * 8) / (Math.abs(deltaX) + Math.abs(deltaY));
			}
		}
		else if (deltaY > 0)
		{
			stepX = (Math.abs(deltaX) * 8) / (Math.abs(deltaX) + Math.abs(deltaY));
			stepY = -(Math.abs(deltaY) * 8) / (Math.abs(deltaX) + Math.abs(deltaY));
		}
		else if ((deltaX == 0) && (deltaY == 0))
		{
			// Coinciding points would divide by zero, so the flyer defaults to moving along +x at
			// 8.
			stepX = 8;
			stepY = 0;
		}
		else
		{
			// Example: going from (0, 0) to (30, 10) gives deltaX -30 and deltaY -10, so stepX is
			// 240/40 = 6 and stepY is 80/40 = 2. Truncation can leave the sum below 8.
			stepX = (Math.abs(deltaX) * 8) / (Math.abs(deltaX) + Math.abs(deltaY));
			stepY = (Math.abs(deltaY) * 8) / (Math.abs(deltaX) + Math.abs(deltaY));
		}
		this.kind = kind;
		posX = x;
		posY = y;
		screenX = posX - this.level.cameraX;
		screenY = posY - this.level.cameraY;
		phase = 0;
		prevState = 1;
		state = 1;
	}

	public void paint(Graphics graphics)
	{
		// Drawn only while the enemy is alive and screenX lies strictly between -28 and 240.
		if ((alive == 1) && ((screenX > -28) & (screenX < 240)))
		{
			switch (kind)
			{
				case KIND_WALK:
					graphics.setClip(screenX, screenY, 9, 9);
					graphics.drawImage(level.roleImages[3], drawX, screenY, 20);
					break;
				case KIND_FLY:
					graphics.setClip(screenX, screenY, 9, 9);
					graphics.drawImage(level.redNinjaImages[3], drawX, screenY, 20);
					break;
				default:
					break;
			}
		}
	}

	public int blockedLeft(int offset)
	{
		// Probes offset pixels left of posX at height posY + 4. On tile 10 or 12 it returns posX
		// minus the snapped probe plus 16; otherwise it returns offset. Example: posX 50 and
		// offset 6 probe 44, and if that snaps to 32, the result is 2.
		int tile = level.getTileAt(posX - offset, posY + 4);
		if ((tile == 10) || (tile == 12))
		{
			int tmp4 = level.snapToGrid(posX - offset);
			return posX - (tmp4 + 16);
		}
		return offset;
	}

	public int blockedRight(int offset)
	{
		// Same as blockedLeft on the right side: the probe sits beyond posX + reach at posY + span
		// - 8, and the result is measured from that edge.
		int tile = level.getTileAt(posX + reach + offset, posY + span - 8);
		if ((tile == 10) || (tile == 12))
		{
			int tmp4 = level.snapToGrid(posX + reach + offset);
			return tmp4 - (posX + reach);
		}
		return offset;
	}

	public void commitState()
	{
		// In state 1, drawX alternates between screenX and screenX - 9 on each update. In state 2,
		// the cell at screenX shows for one update and then alive drops to 0.
		switch (prevState)
		{
			case 1:
				if (kind == KIND_WALK)
				{
					if (alive == 1)
					{
						if (phase % 2 == 0)
						{
							drawX = screenX;
						}
						else
						{
							drawX = screenX - 9;
						}
						phase++;
					}
				} else
				if ((kind == KIND_FLY) && (alive == 1))
				{
					if (phase % 2 == 0)
					{
						drawX = screenX;
					}
					else
					{
						drawX = screenX - 9;
					}
					phase++;
				}
				break;
			case 2:
				if (phase == 0)
				{
					drawX = screenX;
				}
				else if (phase >= 1)
				{
					drawX = screenX;
					alive = 0;
				}
				phase++;
				break;
			default:
				break;
		}
	}

	public void move()
	{
		switch (kind)
		{
			case 1:
				if (direction == DIR_LEFT)
				{
					if (alive == 1)
					{
						// If fewer than 6 pixels are free ahead, the walker switches to state 2
						// instead of moving.
						if (blockedLeft(6) < 6)
						{
							state = 2;
						}
						else
						{
							// moveSteps is indexed by phase and holds at its last entry once phase
							// passes the end; each step is clipped by the tile probe.
							if (phase <= GameWorld.moveSteps.length - 1)
							{
								posX -= blockedLeft(GameWorld.moveSteps[phase]);
							}
							else
							{
								posX -= blockedLeft(GameWorld.moveSteps[GameWorld.moveSteps.length - 1]);
							}
						}
					}
				} else
				if (direction == DIR_RIGHT)
				{
					if (alive == 1)
					{
						if (blockedRight(6) < 6)
						{
							state = 2;
						}
						else
						{
							if (phase <= GameWorld.moveSteps.length - 1)
							{
								posX += blockedRight(GameWorld.moveSteps[phase]);
							}
							else
							{
								posX += blockedRight(GameWorld.moveSteps[GameWorld.moveSteps.length - 1]);
							}
						}
					}
				}
				// A walker dies once screenX is -9 or less, or 240 or more.
				if (!((screenX > -9) & (screenX < 240)))
				{
					alive = 0;
				}
				break;
			case 2:
				if (alive == 1)
				{
					posX += stepX;
					posY += stepY;
					distance += Math.abs(stepX) + Math.abs(stepY);
					if (distance >= 480)
					{
						alive = 0;
					}
				}
				break;
			default:
				break;
		}
	}

	public void update()
	{
		syncState();
		move();
		commitState();
	}
}
