/*
 * A character on a J2ME Graphics canvas, driven by input codes and clamped against the world's
 * tile grid, which also draws its own status panel. Each update() runs updateState for per-state
 * movement, then handleInput to turn the latched code in score into nextState and movement flags,
 * with commitState called before and after each, then updateCamera, updateFrame and updateTimers.
 * updateFrame picks the sprite-sheet column (drawX) and advances stepIndex, and render reads
 * drawX, state and the timers' blink flags. When the state 12 animation ends, updateFrame sets
 * moving, and updateTimers then relocates the body through jumpTo to one of the stored
 * xPositions/yPositions points.
 */
import javax.microedition.lcdui.Graphics;

class Player2 extends Walker
{
	/**
	 * Set by respawn. updateTimers clears it 21 updates later. While it is set, render draws a
	 * roleImages[11] overlay whose position depends on direction.
	 */
	public boolean effectActive;
	/**
	 * Counts 0 to 20 while effectActive is set. The call after it reaches 20 clears both fields.
	 */
	public int effectTimer;
	/**
	 * Only read by render, which then draws roleImages[4] above the head, and only in scenes 3 and
	 * 4 while the body is visible.
	 */
	public boolean showMarker;
	static final int MAX_SPEED = 31;
	/**
	 * World coordinates {x, y}. When non-null, render draws dialogImages[2] there, offset by the
	 * camera.
	 */
	public int[] targetPos;
	public int slot;
	/**
	 * Parallel to yPositions, and both need at least one entry. Read only while moving is set, to
	 * choose the point that updateTimers passes to jumpTo.
	 */
	public int[] xPositions;
	public int[] yPositions;
	/**
	 * Set by updateFrame when the state 12 animation ends with digits[0] above zero. Cleared by
	 * jumpTo, so the relocation in updateTimers happens once.
	 */
	public boolean moving;
	public int gap;
	/**
	 * Uses the same 102/202 codes as facing. It picks the search order in updateTimers, the fixed
	 * screenX in jumpTo and the overlay position in render. Any other value makes all three do
	 * nothing.
	 */
	public int direction;
	/**
	 * Counts blink ticks up to 20, then updateTimers resets it to 0.
	 */
	public int phaseTimer;
	static final int EFFECT_FRAMES = 20;
	/**
	 * render draws the body only when this is 1, so setting it to 0 hides the sprite.
	 */
	public int blinkState;
	public boolean blinking;
	static final int SPECIAL_STATE = 112;
	/**
	 * Vertical offset (0, 28 or 56) into roleImages[2], chosen per step in state 101 and applied
	 * in render.
	 */
	public int offsetX;
	/**
	 * Four counters, each drawn as two digits in the status panel. digits[0] drops by one at each
	 * death-animation end. When it is already 0, the world restarts instead.
	 */
	int[] digits;
	/**
	 * Pixels of health bar per health point, for partial health only.
	 */
	int stepWidth;
	/**
	 * Ticks since stunned was set. updateTimers clears stunned on the second tick.
	 */
	int hitTimer;
	/**
	 * Same two-tick countdown as hitTimer, but for knockedBack.
	 */
	int flashTimer;
	boolean stunned;
	boolean knockedBack;	
	int hitDamage = 2;
    /**
     * Order matters: stepWidth and health read maxHealth, and hitboxOffsetY reads bodyWidth,
     * so those fields must be set first. digits[0] starts at 0.
     */
    public Player2(GameWorld world)
    {
		super(world);
		showMarker = false;
		moving = false;
		// Overwritten to 1 further down, so the body starts visible.
		blinkState = 0;
		effectActive = false;
		effectTimer = 0;
		digits = new int[] {0, 99, 99, 99};
		stepWidth = 0;
		hitTimer = 0;
		flashTimer = 0;
		stunned = false;
		knockedBack = false;
		// Pixels per update while walking in state 1, trimmed by the block-edge probes.
		speed = 6;
        // Step size for ladder movement in states 9 and 91, passed to clampToCeiling and
        // findFallDistance.
        targetIndex = 4;
        maxHealth = 6;
		stepWidth = 80 / maxHealth;
		health = maxHealth;
        state = 2;
        nextState = state;
		// Starts facing 202, the same facing respawn picks for the level's left half.
		facing = 202;
        bodyWidth = 28;
		bodyHeight = 28;
        worldX = 16;
		worldY = 352;
		stance = 4;
		blinkState = 1;
		hitboxWidth = 38;
		lookAheadHead = 13;
		lookAheadFoot = 15;
		// Used by hitTest as the hitbox height, so it equals 28 here.
		hitboxOffsetY = bodyWidth;
    }
	/**
	 * anim picks the target box size: 1 or 3 gives 28, 2 gives 32, 5 gives 26, and any other value
	 * misses outright. The attack box is hitboxWidth wide and starts at worldX + 14, extending
	 * toward the facing side. For worldX = 100 it spans 76..114 when facing 102 and 114..152 when
	 * facing 202. With any other facing, left stays 0. width and height are passed through
	 * unchanged to overlaps.
	 */
	public boolean hitTest(int anim, int width, int height)
	{
		int left = 0;
		int targetWidth;
		int targetHeight;
		if(anim == 1 || anim == 3)
		{
			targetWidth = 28;
			targetHeight = 28;
		}
		else if(anim == 2)
		{
			targetWidth = 32;
			targetHeight = 32;
		}
		else
		{
			if(anim != 5)
				return false;

			targetWidth = 26;
			targetHeight = 26;
		}
		switch(facing)
		{
		case 102: 
			{
				left = worldX + 14 - hitboxWidth;
			}
			break;
		case 202: 
			{
				left = worldX + 14;
			}
			break;
		}
		return overlaps(left, worldY, hitboxWidth, hitboxOffsetY, width, height, targetWidth, targetHeight);
	}
	/**
	 * Runs last in update, so timers count whole updates. effectTimer needs 21 calls to clear, and
	 * phaseTimer ends blinking on its 20th call. stunned and knockedBack each last two calls. The
	 * relocation search can return early, but it is the final block.
	 */
	public void updateTimers()
	{
		if(effectActive)
			if(effectTimer < 20)
				effectTimer++;
			else
			{
				effectActive = false;
				effectTimer = 0;
			}
		if(blinking)
		{
			if(phaseTimer < 20)
			{
				phaseTimer++;
				// During the 20-tick blink, ticks 3, 6, …, 18 set blinkState 0, hiding the body on
				// every third tick.
				if(phaseTimer % 3 == 0)
					blinkState = 0;
				else
					blinkState = 1;
			}
			// Checked again after the increment, so the 20th tick both counts and ends the blink,
			// leaving the body visible.
			if(phaseTimer >= 20)
			{
				blinking = false;
				blinkState = 1;
				phaseTimer = 0;
			}
		}
		if(stunned)
		{
			hitTimer++;
			if(hitTimer >= 2)
			{
				stunned = false;
				hitTimer = 0;
			}
		}
		if(knockedBack)
		{
			flashTimer++;
			if(flashTimer >= 2)
			{
				flashTimer = 0;
				knockedBack = false;
			}
		}
		// With direction neither 102 nor 202, nothing is chosen and moving stays set.
		if(moving)
			if(direction == 102)
			{
				if(xPositions.length == 1)
					jumpTo(xPositions[0], yPositions[0]);
				else
				{
					for(int i = xPositions.length - 1; i >= 0; i--)
					{
						if(i == xPositions.length - 1)
						{
							if(xPositions[i] < worldX)
							{
								jumpTo(xPositions[i], yPositions[i]);
								return;
							}
							continue;
						}
						if((i > 0) & (i < xPositions.length - 1))
						{
							if(xPositions[i] < worldX)
							{
								jumpTo(xPositions[i + 1], yPositions[i + 1]);
								return;
							}
							continue;
						}
						if(i == 0)
							if(xPositions[i] < worldX)
							{
								jumpTo(xPositions[i + 1], yPositions[i + 1]);
								return;
							} else
							{
								jumpTo(xPositions[i], yPositions[i]);
								return;
							}
					}
				}
			} else
			if(direction == 202)
				if(xPositions.length == 1)
					jumpTo(xPositions[0], yPositions[0]);
				else
					for(int i = 0; i < xPositions.length; i++)
					{
						if(i == 0)
						{
							if(xPositions[0] > worldX)
							{
								jumpTo(xPositions[0], yPositions[0]);
								return;
							}
							continue;
						}
						if((i > 0) & (i < xPositions.length - 1))
						{
							if(xPositions[i] > worldX)
							{
								jumpTo(xPositions[i - 1], yPositions[i - 1]);
								return;
							}
							continue;
						}
						if(i == xPositions.length - 1)
							if(xPositions[i] > worldX)
								jumpTo(xPositions[i - 1], yPositions[i - 1]);
							else
								jumpTo(xPositions[i], yPositions[i]);
					}

	}
	/**
	 * Overwrites all four counters, including digits[0].
	 */
	public void resetDigitsFull()
	{
		int[] values = {
			5, 0, 6, 3
		};
		for(int i = 0; i < digits.length; i++)
			digits[i] = values[i];
	}
	/**
	 * Starts at index 1, so digits[0] is kept and values[0] is never read.
	 */
	public void resetDigitsPartial()
	{
		int[] values = {
			0, 0, 6, 3
		};
		for(int i = 1; i < digits.length; i++)
			digits[i] = values[i];
	}
	/**
	 * Places the body at (anim, width) and faces it toward the level's horizontal middle: the
	 * right half faces 102. Screen position is derived only after updateCamera. health is
	 * restored to maxHealth, which render draws as the full bar.
	 */
	public void respawn(int anim, int width)
	{
		worldX = anim;
		worldY = width;
		if(worldX > world.levelWidth / 2)
			facing = 102;
             else if(worldX <= world.levelWidth / 2)
			facing = 202;
		world.updateCamera();
		screenX = worldX - world.cameraX;
		screenY = worldY - world.cameraY;
		health = maxHealth;
		state = 2;
		nextState = 2;
		blinkState = 1;
		// Starts the 20-tick blink, and effectActive starts the 21-tick overlay, both counted down
		// by updateTimers.
		blinking = true;
		moving = false;
		effectActive = true;
	}
	/**
	 * Places the body at (anim, width) and pins it on screen at x 107 for direction 102 or x 55
	 * for direction 202. The camera is shifted so that worldX minus cameraX equals that screenX.
	 * The current screenY is kept, and cameraY is derived from it. With any other direction, the
	 * camera and screenX are left untouched. Either way, the body returns to state 2 at full
	 * health, blinks, and clears moving, which ends the relocation started from state 12.
	 */
	public void jumpTo(int anim, int width)
	{
		worldX = anim;
		worldY = width;
		if(direction == 102)
		{
			screenX = 107;
			world.cameraX = worldX - screenX;
			world.cameraY = worldY - screenY;
		}else
		{
            if(direction == 202)
			 {
			    screenX = 55;
			    world.cameraX = worldX - screenX;
			    world.cameraY = worldY - screenY;
		      }
		}
		resetDigitsPartial();
		health = maxHealth;
		state = 2;
		nextState = 2;
		blinkState = 1;
		blinking = true;
		moving = false;
	}
	/**
	 * Shows a as two digits: negatives show 00, 0–9 show a zero tens digit, 10–99 split into tens
	 * and ones, and 100 or more shows 99. For a = 47, places = {4, 7}. Each glyph is a 4×5 window
	 * over the digit strip in roleImages[8], with the strip shifted left by 4 px per digit value.
	 * The ones digit sits 5 px right of the tens digit. Anchor 20 is TOP|LEFT.
	 */
	public void drawDigit(Graphics g, int a, int x, int y)
	{
		int[] places = new int[2];
		if(a < 0)
			places[1] = 0;
		else if((a >= 0) & (a < 10))
			places[1] = a;
		else if(((a >= 10) & (a < 100)))
		{
			places[1] = a % 10;
			places[0] = a / 10 % 10;
		}else
		{
			if(a >= 100)
			{
				places[1] = 9;
				places[0] = 9;
			}
		}
		g.setClip(x + 5, y, 4, 5);
		g.drawImage(world.roleImages[8], x + 5 - places[1] * 4, y, 20);
		g.setClip(x, y, 4, 5);
		g.drawImage(world.roleImages[8], x - places[0] * 4, y, 20); 
	}
	public void render(Graphics g)
	{  
		final int kOffy = 7;
		final int kOffx = 20;
		// Clips to the 102×21 status panel so the bar and digits cannot draw outside it.
		g.setClip(0, 0, 102, 21);
		g.setColor(0xff0000);
		// stepWidth is 80 / maxHealth rounded down (13 for 6), so partial counts draw at most 65.
		// The exact full count is drawn as 80. Counts above maxHealth draw nothing.
		if(health < maxHealth)
			g.fillRect(kOffx, kOffy, health * stepWidth, 3);
		else
		{
			if(health == maxHealth)
				g.fillRect(kOffx, kOffy, 80, 3);
		}
		// The panel frame is drawn after the bar so it overlays the red fill.
		g.drawImage(world.roleImages[7], 0, 0, 20);
		drawDigit(g, digits[0], 19, 13);
		drawDigit(g, digits[1], 40, 13);
		drawDigit(g, digits[2], 60, 13);
		drawDigit(g, digits[3], 86, 13);
		// A 27×21 window at y 28. For direction 202 it sits at x 176 and the image is shifted left
		// 27 px, showing its second frame. For direction 102 it sits at x 37 and shows the first
		// frame.
		if(effectActive)
		{
			final int kClipY = 28;
			final int kClipW = 27;
			final int kClipH = 21;
			if(direction == 202)
			{
				final int kClipX = 176;
				g.setClip(kClipX, kClipY, kClipW, kClipH);
				g.drawImage(world.roleImages[11], kClipX - kClipW, kClipY, 20);
			}else
			{
               if(direction == 102)
				{
					final int kClipX = 37;
					g.setClip(kClipX, kClipY, kClipW, kClipH);
					g.drawImage(world.roleImages[11], kClipX, kClipY, 20);
				}
               
			}
		}		
        if(targetPos != null)
		{
			int x = targetPos[0] - world.cameraX;
			int y = targetPos[1] - world.cameraY;
			// Drawn only when some part of its 28 px width lies within screen x 0..239. The
			// vertical position is not tested.
			if(((x + 28 >= 0) & (x < 240)))
			{
				g.setClip(x, y, 28, 27);
				g.drawImage(world.dialogImages[2], x, y, 20);
			}
		}
		// Each case clips to the body rectangle at screen position. The sheet is offset by drawX,
		// set in updateFrame as screenX minus a multiple of bodyWidth, which selects the column. A
		// y shift of 0, −28 or −56 selects the row. State 2, for example, uses drawX − 112 and
		// screenY − 56: four more columns, row 2.
		if(blinkState == 1)
		{
			if(showMarker)
			{
				if((world.scene == 4) | (world.scene == 3))
				{
					g.setClip(screenX + 16, screenY - 20, 23, 19);
					g.drawImage(world.roleImages[4], screenX + 16, screenY - 20, 20);
				}
			}
			switch(state)
			{
			case 2: // '\002'
			case 93: // ']'
				g.setClip(screenX, screenY, bodyWidth, bodyHeight);
				g.drawImage(world.roleImages[0], drawX - 112, screenY - 56, 20);
				break;
			case 1: // '\001'
				g.setClip(screenX, screenY, bodyWidth, bodyHeight);
				g.drawImage(world.roleImages[0], drawX, screenY, 20);
				break;
			case 4: // '\004'
			case 51: // '3'
				g.setClip(screenX, screenY, bodyWidth, bodyHeight);
				g.drawImage(world.roleImages[0], drawX - 168, screenY, 20);
				break;
			case 8: // '\b'
				g.setClip(screenX, screenY, bodyWidth, bodyHeight);
				g.drawImage(world.roleImages[1], drawX, screenY, 20);
				break;

			case 6: // '\006'
			case 13: // '\r'
				// While stunned or knockedBack is set, roleImages[1] column 4 (facing 102) or 5
				// (facing 202) replaces the normal frame and ignores drawX.
				if(!stunned & !knockedBack)
				{
					g.setClip(screenX, screenY, bodyWidth, bodyHeight);
					g.drawImage(world.roleImages[0], drawX, screenY - 28, 20);
				}
				else if(facing == 102)
				{
					g.setClip(screenX, screenY, bodyWidth, bodyHeight);
					g.drawImage(world.roleImages[1], screenX - bodyWidth * 4, screenY, 20);
				}
                    else if(facing == 202)
				{
					g.setClip(screenX, screenY, bodyWidth, bodyHeight);
					g.drawImage(world.roleImages[1], screenX - bodyWidth * 5, screenY, 20);
				}
				break;
			case 7: // '\007' 落
			case 14: // '\016' 落
			case 21: // '\025' 落
				if(!stunned & !knockedBack)
				{
					g.setClip(screenX, screenY, bodyWidth, bodyHeight);
					g.drawImage(world.roleImages[0], drawX - 224, screenY - 56, 20);
				}
                     else if(facing == 102)
				{
					g.setClip(screenX, screenY, bodyWidth, bodyHeight);
					g.drawImage(world.roleImages[1], screenX - bodyWidth * 4, screenY, 20);
				}
                     else if(facing == 202)
				{
					g.setClip(screenX, screenY, bodyWidth, bodyHeight);
					g.drawImage(world.roleImages[1], screenX - bodyWidth * 5, screenY, 20);
				}
				break;
			case 9: // '\t'   攀岩
			case 91: // '['
			case 92: // '\\'
               g.setClip(screenX, screenY, bodyWidth, bodyHeight);
				g.drawImage(world.roleImages[1], drawX, screenY - 28, 20); 
				break;
			case 52: // '4'
				// The 28×19 overlay above the head takes its y from drawX. Even steps, where drawX
				// equals screenX, use the first row. Odd steps, where drawX equals screenX −
				// bodyWidth, show the image 19 px higher. If neither matches, x1 stays 0.
				int x1 = 0;
				g.setClip(screenX, screenY, bodyWidth, bodyHeight);
				g.drawImage(world.roleImages[0], drawX, screenY - 56, 20);
				if(drawX == screenX)
					x1 = screenY - 28;
				else
					if(drawX == screenX - bodyWidth)
						x1 = (screenY - 28) - 19;
				g.setClip(screenX, screenY - 28, 28, 19);
				g.drawImage(world.roleImages[10], screenX, x1, 20);
				break;
			case 10: // '\n'
				g.setClip(screenX, screenY, bodyWidth, bodyHeight);
				g.drawImage(world.roleImages[0], drawX - 112, screenY - 28, 20);
				break;
			case 12: // '\f'    死亡
				g.setClip(screenX, screenY, bodyWidth, bodyHeight);
				g.drawImage(world.roleImages[0], drawX - bodyWidth * 2, screenY - bodyHeight * 2, 20);
				break;
			case 101: // 'e'     射击
                     g.setClip(screenX, screenY, bodyWidth, bodyHeight);
				g.drawImage(world.roleImages[0], drawX - 112, screenY - 28, 20);
				// The 60×28 effect window lies right of the body when facing 202, with the image
				// shifted 60 px left. When facing 102, the window starts 32 px left of the body.
				// offsetX picks the row for each step.
				int m = screenX - 32;
				if(facing == 202)
				{
					g.setClip(screenX, screenY, 60, 28);
					g.drawImage(world.roleImages[2], screenX - 60, screenY - offsetX, 20);
				}
                     else if(facing == 102)
				{
					g.setClip(m, screenY, 60, 28);
					g.drawImage(world.roleImages[2], m, screenY - offsetX, 20);
				}
				break;
			case 31: // '\037'
				g.setClip(screenX, screenY, bodyWidth, bodyHeight);
				g.drawImage(world.roleImages[1], drawX, screenY, 20);
				break;
			case 111: // 'o'
			case 112: // 'p'
				g.setClip(screenX, screenY, bodyWidth, bodyHeight);
				g.drawImage(world.roleImages[0], drawX, screenY - 28, 20);
				break;
			}
		}
          
	}
	/**
	 * The stored code is read by the next handleInput and cleared at its end, so each code affects
	 * one update only.
	 */
	public void setInput(int anim)
	{
		score = anim;
	}
	/**
	 * Probes one pixel above the feet at x = worldX + 10 − offsetX. Tile kinds 10, 6, 3 and 12
	 * block. On a block it returns (worldX + 10) − (snapToGrid(probe) + 16). With worldX = 100 and
	 * offsetX = 6, the probe is at 104. If snapToGrid returns 96, the result is 110 − 112 = −2. A
	 * clear probe returns offsetX unchanged. States 2, 31 and 52 call moveLeft only when the
	 * result is negative.
	 */
	public int findLeftBlockEdge(int offsetX)
	{
		int edge = 0;
		int probeOffset = 10;
		int tile = world.getTileAt((worldX + probeOffset) - offsetX, worldY + bodyHeight - 1);
		if(tile == 10 || tile == 6 || tile == 3 || tile == 12)
		{
			edge = world.snapToGrid((worldX + probeOffset) - offsetX);
			return (worldX + probeOffset) - (edge + 16);
		} else
		{
			return offsetX;
		}
	}
	/**
	 * Mirror of findLeftBlockEdge, probing at worldX + 18 + offsetX and returning
	 * snapToGrid(probe) − (worldX + 18). With worldX = 100 and offsetX = 6, the probe is at 124.
	 * If snapToGrid returns 112, the result is 112 − 118 = −6. A clear probe returns offsetX.
	 */
	public int findRightBlockEdge(int offsetX)
	{
		int edge = 0;
		int probeOffset = 18;
		int tile = world.getTileAt(worldX + probeOffset + offsetX, worldY + bodyHeight - 1);
		if(tile == 10 || tile == 6 || tile == 3 || tile == 12)
		{
			edge = world.snapToGrid(worldX + probeOffset + offsetX);
			return edge - (worldX + probeOffset);
		} else
		{
			return offsetX;
		}
	}
	/**
	 * Probes anim pixels below the feet at the lookAheadHead and lookAheadFoot columns. For tile
	 * kinds 7, 2, 3, 5, 6, 10 and 12, the drop is snapToGrid(probe row) minus the feet row. A
	 * negative drop is returned first, head before foot. If both drops are zero, whether clear or
	 * exactly level, it returns anim. Otherwise it returns the larger drop. With feet at 380 and
	 * anim 8, a blocking tile that snaps to 384 returns 4, so the fall stops on the surface
	 * instead of moving 8.
	 */
	public int findFallDistance(int anim)
	{        
		int headDrop = 0;
		int footDrop = 0;
		int headTile = world.getTileAt(worldX + lookAheadHead, worldY + bodyHeight + anim);
		int footTile = world.getTileAt(worldX + lookAheadFoot, worldY + bodyHeight + anim);
		if(headTile == 7 || headTile == 2 || headTile == 3 || headTile == 5 || headTile == 6 || headTile == 10 || headTile == 12)
			headDrop = world.snapToGrid(worldY + bodyHeight + anim) - (worldY + bodyHeight);
		if(footTile == 7 || footTile == 2 || footTile == 3 || footTile == 5 || footTile == 6 || footTile == 10 || footTile == 12)
			footDrop = world.snapToGrid(worldY + bodyHeight + anim) - (worldY + bodyHeight);
		if(headDrop < 0)
			return headDrop;
		if(footDrop < 0)
			return footDrop;
		if((headDrop == 0) & (footDrop == 0))
			return anim;
		if(headDrop >= footDrop)
			return headDrop;
		if(headDrop < footDrop)
			return footDrop;
		else
			return 0;
	}
	/**
	 * Applies movement for the current state and sets nextState. It does not read score, since
	 * handleInput runs afterwards in update.
	 */
	public void updateState()
	{
		int i;
		int j;
		switch(state)
		{
			case 1: // '\001'
				if(!isStanding())
					nextState = 7;
				else 
				{
           			// handleInput sets jumping for code 6 and sliding for code 4. jumping moves
           			// right and sliding moves left, each by speed trimmed at block edges.
           			if(jumping)
					{
						j = findRightBlockEdge(speed);
						moveRight(j);
					}else if(sliding == true)
					{
						j = findLeftBlockEdge(speed);
						moveLeft(j);
					}
					// A negative fall distance from the 1 px probe is passed to descend. The same
					// settling step appears in states 2, 31, 52 and 12.
					if(findFallDistance(1) < 0)
					{
						int k = findFallDistance(1);
						descend(k);
					}  
				}
				
			break;
			case 31: // '\037'
				if(!isStanding())
					nextState = 7;
				else
				{
					if(findLeftBlockEdge(1) < 0)
					{
						i = findLeftBlockEdge(1);
						moveLeft(i);
					}
					if(findRightBlockEdge(1) < 0)
					{
						i = findRightBlockEdge(1);
						moveRight(i);
					}
					if(findFallDistance(1) < 0)
					{
						int k = findFallDistance(1);
						descend(k);
					}
					nextState = 31; 
				}               
			break; 
			case 7: // '\007'  落
				if(isStanding())
				{
					nextState = 2;
					ascending = false;
					descending = false;
					break;
				}
				// Steering while falling uses the last hitFrames entry. If moveUpIfClear or
				// moveDownIfClear left nextState at 9, the body grabs the ladder when isOnLadder
				// holds, else it goes to state 13.
				if(ascending == true)
				{
					i = GameWorld.hitFrames[GameWorld.hitFrames.length - 1];
					moveUpIfClear(i);
					if(nextState != 9)
					{
						i = GameWorld.hitFrames[GameWorld.hitFrames.length - 1];
						j = findRightBlockEdge(i);
						moveRight(j);
					}else if(isOnLadder())
						nextState = 9;
					else
						nextState = 13;
				} else if(descending == true)
				{
					i = GameWorld.hitFrames[GameWorld.hitFrames.length - 1];
					moveDownIfClear(i);
					if(nextState != 9)
					{
						i = GameWorld.hitFrames[GameWorld.hitFrames.length - 1];
						j = findLeftBlockEdge(i);
						moveLeft(j);
					}else if(isOnLadder())
						nextState = 9;
					else
						nextState = 13;
				}
				// Falls at most 8 px per update, shortened to land on a surface.
				descend(findFallDistance(8));
				
			break;
			case 21: // '\025'
				if(isStanding())
				{
					nextState = 2;
					ascending = false;
					descending = false;
					break;
				}
				if(ascending == true)
				{
					i = GameWorld.hitFrames[GameWorld.hitFrames.length - 1];
					j = findRightBlockEdge(i);
					moveRight(j);
				} else if(descending == true)
				{
					i = GameWorld.hitFrames[GameWorld.hitFrames.length - 1];
					j = findLeftBlockEdge(i);
					moveLeft(j);
				}
				// Fixed-length drift: after step 4 the body switches to ordinary falling in state
				// 7.
				if(stepIndex >= 4)
					nextState = 7;
				descend(findFallDistance(8));
			break;
			case 9: // '\t'   攀岩
			case 91: // '['
				if(!isOnLadder())
					nextState = 7;
				else
				{
					// hasTarget climbs by targetIndex, capped by clampToCeiling. returnToBase
					// descends. Standing with neither flag ends the climb in state 2.
					if(hasTarget)
						ascend(clampToCeiling(targetIndex));
					else if(isStanding())
						nextState = 2;
					else if(returnToBase)
						descend(findFallDistance(targetIndex));
				}
			break;
				
			case 4: // '\004'
				// animationSet 41 moves left and 42 moves right. arrayType 51 takes per-step
				// distances from hitFrames and 52 from idleFrames, for steps 0..lastFrameIndex
				// only.
				if(animationSet == 41)
				{
					if(arrayType == 51)
					{ 
						if((stepIndex >= 0) & (stepIndex <= lastFrameIndex))
							moveLeft(findLeftBlockEdge(hitFrames[stepIndex]));
					}  
					else if(arrayType == 52 && (stepIndex >= 0) & (stepIndex <= lastFrameIndex))
                    {
						moveLeft(findLeftBlockEdge(idleFrames[stepIndex]));
                    } 
                    		
                }else
				{
					if(animationSet == 42)
					{
						if(arrayType == 51)
						{
							if((stepIndex >= 0) & (stepIndex <= lastFrameIndex))
								moveRight(findRightBlockEdge(hitFrames[stepIndex]));
						}
                            else if(arrayType == 52 && (stepIndex >= 0) & (stepIndex <= lastFrameIndex)) 
						 moveRight(findRightBlockEdge(idleFrames[stepIndex]));
					}
				}
				if(stepIndex == 0)
                {
					blinking = true;
                }
                    else if(stepIndex > lastFrameIndex)
				{
					// Past the last step, a positive health returns to state 2; at zero the
					// state goes to 12.
					if(health > 0)
					{

						ascending = false;
						descending = false;
						nextState = 2;
					}else
					{    
						nextState = 12;
					}
				}
			break;
			// Same per-step push as state 4 but only from idleFrames. With health left, it
			// continues to state 52 instead of 2.
			case 51: // '3'
				if(animationSet == 41)
				{
					if(arrayType == 52 && (stepIndex >= 0) & (stepIndex <= lastFrameIndex))                
                        moveLeft(findLeftBlockEdge(idleFrames[stepIndex]));
				}
				else if(animationSet == 42)
				{
					if(arrayType == 52 && (stepIndex >= 0) & (stepIndex <= lastFrameIndex))
						moveRight(findRightBlockEdge(idleFrames[stepIndex]));
				}
				if(stepIndex == 0)
					blinking = true;
				else if(stepIndex > lastFrameIndex)
					if(health > 0)
					{
						nextState = 52;
					}else
					{ 
						nextState = 12;
					}  
			break;
			case 2: // '\002'  静止
				if(!isStanding())
					nextState = 7;
				else
				{
					// The 1 px probes return a negative value only when already overlapping a
					// block, so idle state pushes out of walls without moving otherwise.
					if(findLeftBlockEdge(1) < 0)
					{
						int var3 = findLeftBlockEdge(1);
						moveLeft(var3);
					}
					if(findRightBlockEdge(1) < 0)
					{
						int var4 = findRightBlockEdge(1);
						moveRight(var4);                        
					}
					if(findFallDistance(1) < 0)
					{
						j = findFallDistance(1);
						descend(j);
					}     
					nextState = 2;
				}
               	
			break;
			case 12: // '\f'  死亡
				// Death never leaves state 12 here. updateFrame ends it by relocating or
				// restarting the world.
				if(isStanding())
				{
					if(findFallDistance(1) < 0)
						descend(findFallDistance(1));
					nextState = 12;
				}else
				{
					nextState = 12;
					descend(findFallDistance(8));
				}
			break;
			case 15:
				if(isStanding())
					nextState = 15;
				else
					nextState = 7;
			break;
 
			case 52: // '4'
				if(!isStanding())
					nextState = 7;
				else 
				{
					if(findLeftBlockEdge(1) < 0)
					{
						j = findLeftBlockEdge(1);
						moveLeft(j);
					}
					if(findRightBlockEdge(1) < 0)
					{
						int k = findRightBlockEdge(1);
						moveRight(k);
					}
					if(findFallDistance(1) < 0)
					{
						i = findFallDistance(1);
						descend(i);
					} 
					// Behaves like idle until step 15, then returns to state 2.
					if(stepIndex < 15)
						nextState = 52;
					else
						nextState = 2;    
				}   
			break;
			case 111: // 'o'
			case 112: // 'p'
				if(!isStanding())
					nextState = 7;
				else
					nextState = state;   
                    
			break;
			case 13: // '\r'
				// moveType 302 rises straight by stepCounts per step, then falls in state 7. 202
				// and 102 also steer right or left by hitFrames with the same ladder check as
				// state 7. Past maxFrameIndex they continue into state 14.
				if(moveType == 302)
				{
					if(stepIndex >= 0 & stepIndex <= maxFrameIndex)
						ascend(GameWorld.stepCounts[stepIndex]);
					else if(stepIndex > maxFrameIndex)
						nextState = 7;
				} else
					if(moveType == 202)
					{
						if(stepIndex >= 0 & stepIndex <= maxFrameIndex)
						{
							i = GameWorld.hitFrames[stepIndex];
							moveUpIfClear(i);
							if(nextState != 9)
							{
								i = GameWorld.hitFrames[stepIndex];
								j = findRightBlockEdge(i);
								moveRight(j);
							}else if(isOnLadder())
								nextState = 9;
							else
								nextState = 13;
							ascend(GameWorld.stepCounts[stepIndex]);
						}else if((nextState != 9) & (stepIndex > maxFrameIndex))
							nextState = 14;
					} else
						if(moveType == 102)
						{
							if((stepIndex >= 0) & (stepIndex <= maxFrameIndex))
							{
								i = GameWorld.hitFrames[stepIndex];
								moveDownIfClear(i);
								if(nextState != 9)
								{
									i = GameWorld.hitFrames[stepIndex];
									j = findLeftBlockEdge(i);
									moveLeft(j);
								}else if(isOnLadder())
									nextState = 9;
								else
									nextState = 13;
								ascend(GameWorld.stepCounts[stepIndex]);
							}else if((nextState != 9) & (stepIndex > maxFrameIndex))
								nextState = 14;
						}
			break;
			case 14: // '\016'
				if(moveType == 202)
				{
					// Uses stepIndex − 1. The descent replays stepCounts backwards, at index
					// maxFrameIndex − (stepIndex − 1). With maxFrameIndex 5, stepIndex 1 reads
					// stepCounts[5], stepIndex 2 reads stepCounts[4], and so on.
					if((stepIndex - 1 >= 0) & (stepIndex - 1 <= maxFrameIndex))
					{
						if(isStanding())
						{
							nextState = 2;
							break;
						}
						i = GameWorld.hitFrames[stepIndex - 1];
						moveUpIfClear(i);
						if(nextState != 9)
						{
							i = GameWorld.hitFrames[stepIndex - 1];
							j = findRightBlockEdge(i);
							moveRight(j);
						}else if(isOnLadder())
							nextState = 9;
						else
							nextState = 13;
						descend(findFallDistance(GameWorld.stepCounts[maxFrameIndex - (stepIndex - 1)]));
					}else if(stepIndex - 1 > maxFrameIndex)
						nextState = 7;
				} else
					if(moveType == 102)
					{
						if((stepIndex - 1 >= 0) & (stepIndex - 1 <= maxFrameIndex))
						{
							if(isStanding())
							{
								nextState = 2;
								break;
							}
							i = GameWorld.hitFrames[stepIndex - 1];
							moveDownIfClear(i);
							if(nextState != 9)
							{
								i = GameWorld.hitFrames[stepIndex - 1];
								j = findLeftBlockEdge(i);
								moveLeft(j);
							}else if(isOnLadder())
								nextState = 9;
							else
								nextState = 13;
							descend(findFallDistance(GameWorld.stepCounts[maxFrameIndex - (stepIndex - 1)]));
						}else if((nextState != 9) & (stepIndex - 1 > maxFrameIndex))
							nextState = 7;
					}
			break;
			case 93: // ']'
				// Second half of the ledge climb. Entering 92 from 91 shifts 16 px sideways and 12
				// px up, and this adds 12 and 20, for 28 sideways and 32 up in total. updateFrame
				// moves 92 to 93 after two steps and 93 to 2 at once.
				if(facing == 102)
				{
					worldX = worldX - 12;
					worldY = worldY - 20;
				}else if(facing == 202)
				{
					worldX = worldX + 12;
					worldY = worldY - 20;
				}     
			break;
			
		}
	}
	/**
	 * Only states 2, 1, 31, 13, 14, 7, 9 and 91 react to codes. Any other state ignores them, but
	 * the code is still cleared.
	 */
	public void handleInput()
	{
		if(state == 2)
		{
			// From idle, codes map as follows: 4 and 6 walk facing 102 and 202, and 8 enters 31.
			// 1, 2 and 3 enter 6 with moveType 102, 302 and 202. 5 enters 10, 7 enters 111 and 9
			// enters 112.
			if(score == 4)
			{
				nextState = 1;
				facing = 102;
			}else
              		if(score == 6)
              		{
              			nextState = 1;
              			facing = 202;
              		}else
						if(score == 8)
							nextState = 31;
                    		else
								if(score == 1)
								{
									nextState = 6;
									facing = 102;
									moveType = 102;
								}else
								if(score == 2)
								{
									nextState = 6;
									moveType = 302;
								}else
								if(score == 3)
								{
									nextState = 6;
									facing = 202;
									moveType = 202;
								}else
								if(score == 5)
									nextState = 10;
                    			else
									if(score == 7)
										nextState = 111;
									else if(score == 9)
										nextState = 112;
		}else
		if(state == 1)
		{
			// Walking lasts only while 4 or 6 arrives every update. Any other code, including the
			// cleared 0, stops it. jumping and sliding are kept mutually exclusive.
			if(score == 4 || score == 6)
			{
               	if(score == 4)
				{
					facing = 102;
					if(sliding == false)
					{
						sliding = true;
						if(jumping == true)
							jumping = false;
					}
				}else if(score == 6)
				{
					facing = 202;
					if(jumping == false)
					{
						jumping = true;
						if(sliding == true)
							sliding = false;
					}
				}
			}else
			{
				jumping = false;
				sliding = false;
				nextState = 2;
			}
		}else
		if(state == 31)
		{
			if(score == 8)
				nextState = 31;
			else
				nextState = 2;
		}else
		if(state == 13)
		{
			// While in states 13, 14 or 7, codes 7 and 9 set stunned or knockedBack for two
			// updates, which swaps the sprite in render.
			if(score == 7)
			    stunned = true;
			else
			if(score == 9)
			    knockedBack = true;
		}else
		if(state == 14)
		{
			if(score == 6)
			{
                facing = 202;
               	if(ascending == false)
				{
		            ascending = true;
					if(descending == true)
						descending = false;
				}
				nextState = 7;
			}else
			if(score == 4)
			{
                facing = 102;
				if(descending == false)
				{
					descending = true;
					if(ascending == true)
						ascending = false;
				}
				nextState = 7;
			}else
            if(score == 7)
            	stunned = true;
            else if(score == 9)
            	knockedBack = true;
		}else
		if(state == 7)
		{
			if(score == 6)
			{
               	facing = 202;
				if(ascending == false)
				{
					ascending = true;
					if(descending == true)
					descending = false;
				}
			}else
			if(score == 4)
			{
               	facing = 102;
				if(descending == false)
				{
					descending = true;
					if(ascending == true)
						ascending = false;
				}
			}else
			if(score == 7)
    			stunned = true;
			else
				if(score == 9)
					knockedBack = true;
		}else
		if(state == 9)
		{
			// On the ladder, 2 and 8 choose up (hasTarget) or down (returnToBase). Any other code
			// clears both and moves to the hold state 91.
			if(score == 2)
			{
				if(hasTarget == false)
				{
					hasTarget = true;
					if(returnToBase == true)
						returnToBase = false;
				}
			}else
				if(score == 8)
				{
					if(returnToBase == false)
					{
						returnToBase = true;
						if(hasTarget == true)
							hasTarget = false;
					}
				}else
				{
					returnToBase = false;
					hasTarget = false;
					nextState = 91;
				}
		}else
		if(state == 91)
		{
			if(score == 2)
				nextState = 9;
			else if(score == 8)
				nextState = 9;
			else
			if(score == 4)
			{
				// Facing the wall side, the tile just left of the body decides the exit: kinds 5
				// and 6 start the ledge climb (92), and kind 4 drops off sideways (21). Pressing
				// away from the facing side turns around and falls in state 7.
				if(facing == 102)
				{
					int tile = world.getTileAt(worldX - 15, worldY + 1);
					if((tile == 5) || (tile == 6))
					{
						nextState = 92;
						worldX = worldX - 16;
						worldY = worldY - 12;
					}else 
                     if(tile == 4)
					{
						nextState = 21;
						if(descending == false)
						{
							descending = true;
							if(ascending == true)
								ascending = false;
						}
					}
				}else if(facing == 202)
				{
               		facing = 102;
                 	nextState = 7;                    
					if(descending == false)
					{
						descending = true;
						if(ascending == true)
							ascending = false;
					}
				}
			}else
			if(score == 6)
			{
				if(facing == 102)
				{
					facing = 202;
                 	nextState = 7;                    
					if(ascending == false)
					{
						ascending = true;
						if(descending == true)
							descending = false;
					}
				}else
					if(facing == 202)
					{
						// Mirror check one pixel right of the body. Kinds 2 and 3 start the ledge
						// climb, and kind 1 drops off in state 21.
						int tile = world.getTileAt(worldX + bodyWidth + 1, worldY + 1);
						if(tile == 2 || tile == 3)
						{
							nextState = 92;
							worldX = worldX + 16;
							worldY = worldY - 12;
						}else if(tile == 1)
						{
							nextState = 21;
							if(ascending == false)
							{
								ascending = true;
								if(descending == true)
									descending = false;
							}
						}
					}
			}
		}
		score = 0;
	}
	public void update()
	{
		// Movement runs before input, so a code read this update first changes motion on the next
		// one. Both settle before updateCamera.
		commitState();
		updateState();
		commitState();
		handleInput();
		commitState();
		world.updateCamera();
		updateFrame();
		updateTimers();
	}
	/**
	 * Sets drawX to screenX − k × bodyWidth to select sheet column k for the state, then always
	 * increments stepIndex. Setting stepIndex to −1 therefore restarts a loop at 0 on the next
	 * call. Some states also end themselves here by setting nextState.
	 */
	public void updateFrame()
	{
		switch(state)
		{
		case 2: // '\002' 静止
			if(facing == 202)
			{
				// Idle holds one column for steps 0–29. It then alternates for 30–32 and returns
				// for 33–36. At 36 stepIndex is reset to 29, and the increment brings it to 30, so
				// the 7-step blink cycle repeats.
				if(stepIndex < 30)
					drawX = screenX - 2 * bodyWidth;
				else if(((stepIndex >= 30) & (stepIndex < 33)))
					drawX = screenX - 3 * bodyWidth;
				else if(((stepIndex >= 33) & (stepIndex < 36)))
					drawX = screenX - 2 * bodyWidth;
				else if(stepIndex >= 36)
				{
					drawX = screenX - 2 * bodyWidth;
					stepIndex = 29;
				}
			}else if(facing == 102)
			{
				if(stepIndex < 30)
					drawX = screenX - 0 * bodyWidth;
				else if(((stepIndex >= 30) & (stepIndex < 33)))
					drawX = screenX - 1 * bodyWidth;
				else if(((stepIndex >= 33) & (stepIndex < 36)))
					drawX = screenX - 0 * bodyWidth;
				else if(stepIndex >= 36)
				{
					drawX = screenX - 0 * bodyWidth;
					stepIndex = 29;
				}
			}
		break;
        
		case 1: 
			if(facing == 202)
			{
				// Three walking frames: steps 0, 1 and 2, then reset to −1, so the cycle is 0, 1,
				// 2, 0, and so on.
				if(stepIndex <= 0)
					drawX = screenX - 3 * bodyWidth;
				else if(stepIndex == 1)
					drawX = screenX - 4 * bodyWidth;
				else if(stepIndex >= 2)
				{
					drawX = screenX - 5 * bodyWidth;
					stepIndex = -1;
				}
			}
                    else if(facing == 102)
			{
				if(stepIndex <= 0)
					drawX = screenX - 0 * bodyWidth;
				else if(stepIndex == 1)
					drawX = screenX - 1 * bodyWidth;
				else if(stepIndex >= 2)
				{
					drawX = screenX - 2 * bodyWidth;
					stepIndex = -1;
				}
			}
		break;
		case 9: // '\t'   攀岩
			if(facing == 102)
			{
				if(stepIndex == 0)
					drawX = screenX - 0 * bodyWidth;
				else if(stepIndex >= 1)
				{
					drawX = screenX - 1 * bodyWidth;
					stepIndex = -1;
				}
            }else if(facing == 202)
			{
				if(stepIndex == 0)
					drawX = screenX - 3 * bodyWidth;
				else if(stepIndex >= 1)
				{
					drawX = screenX - 4 * bodyWidth;
					stepIndex = -1;
				}
			}
		break;
		case 52: // '4'
			// Alternates between two columns on even and odd steps. render uses the same parity to
			// place the overlay.
			if(stepIndex % 2 == 0)
				drawX = screenX;
			else
				drawX = screenX - bodyWidth;
		break;
		case 111: // 'o'
		case 112: // 'p'
			if(facing == 102)
				drawX = screenX - 8 * bodyWidth;
			else
				if(facing == 202)
					drawX = screenX - 9 * bodyWidth;
			if(stepIndex > 2)
				nextState = 2;
		break;
		case 10: // '\n'
			if(facing == 102)
			{
				drawX = screenX - 0 * bodyWidth;
				if(stepIndex >= 1)
					nextState = 101;
			}else
               	if(facing == 202)
				{
					drawX = screenX - 2 * bodyWidth;
					if(stepIndex >= 1)
						nextState = 101;
				}              
			break;

		case 4: // '\004'
		case 51: // '3'
			if(facing == 102)
			{
				if(stepIndex <= 0)
					drawX = screenX - 0 * bodyWidth;
				else
				if(stepIndex >= 1)
					drawX = screenX - 1 * bodyWidth;

			}else if(facing == 202)
				if(stepIndex <= 0)
					drawX = screenX - 2 * bodyWidth;
				else
				if(stepIndex >= 1)
					drawX = screenX - 3 * bodyWidth;
		break;
		// State 6 lasts one update. It passes to 13 with stepIndex reset, so 13 starts at step 0.
		case 6: // '\006'
			if(facing == 102)
			{
				drawX = screenX - 0 * bodyWidth;
				stepIndex = -1;
				nextState = 13;
			}else if(facing == 202)
			{
				drawX = screenX - 2 * bodyWidth;
				stepIndex = -1;
				nextState = 13;
			}
		break;
		case 7: // '\007
		case 14: // '\016
		case 21: // '\025
			if(facing == 102)
				drawX = screenX - 0 * bodyWidth;
			else if(facing == 202)
				drawX = screenX - 1 * bodyWidth;
		break;
		case 93: // ']'
            if(facing == 102)
			{
				drawX = screenX - 0 * bodyWidth;
					nextState = 2;
			}else
            	 if(facing == 202)
			{
				drawX = screenX - 2 * bodyWidth;
				nextState = 2;
			}
            
		break;
		case 92: // '\\'
			if(facing == 102)
			{
				if(((stepIndex >= 0) & (stepIndex < 2)))
					drawX = screenX - 2 * bodyWidth;
				else
				if(stepIndex >= 2)
					nextState = 93;
			}
			else if(facing == 202)
			{
				if(((stepIndex >= 0) & (stepIndex < 2)))
					drawX = screenX - 5 * bodyWidth;
				else
					if(stepIndex >= 2)
						nextState = 93;
			}
		break;
		case 13: // '\r'
			if(facing == 102)
				drawX = screenX - 1 * bodyWidth;
			else if(facing == 202)
				drawX = screenX - 3 * bodyWidth;
		break;
		case 31: // '\037'
			if(facing == 202)
			{
				if(stepIndex < 3)
					drawX = screenX - 2 * bodyWidth;
				else
					
					if(((stepIndex >= 3) & (stepIndex < 5)))
						drawX = screenX - 3 * bodyWidth;
					else
						
						if(stepIndex >= 5)
						{
							drawX = screenX - 3 * bodyWidth;
							stepIndex = -1;
						}
			}
			else if(facing == 102)
			{
				if(stepIndex < 3)
					drawX = screenX - 0 * bodyWidth;
				else
					if(((stepIndex >= 3) & (stepIndex < 5)))
						drawX = screenX - 1 * bodyWidth;
					else
						if(stepIndex >= 5)
						{
							drawX = screenX - 1 * bodyWidth;
							stepIndex = -1;
						}
			}
		break;
		case 12: // '\f'  死亡
			if(facing == 102)
				drawX = screenX - 0 * bodyWidth;
			else if(facing == 202)
				drawX = screenX - 1 * bodyWidth;
			// After step 20, a remaining digits[0] is decremented and moving is set, with the body
			// hidden. updateTimers runs next in the same update, and when direction is 102 or 202
			// it calls jumpTo, which sets state 2 so this fires once. With digits[0] at 0,
			// resetAndStartStory is called instead.
			if(stepIndex > 20)
           	 {
				if(digits[0] > 0)
				{
				  	moving = true;
				 	blinkState = 0;
				 	digits[0]--;
				}else
					world.resetAndStartStory();
			}
		break;
		case 101: // 'e'  射击  
           if(facing == 102)
			{
				drawX = screenX - 1 * bodyWidth;
				// Three shot frames select roleImages[2] rows 0, 28 and 56. Step 3 keeps the last
				// row and returns to idle.
				if(stepIndex == 0)
					offsetX = 0;
				else if(stepIndex == 1)
					offsetX = 28;
				else if(stepIndex == 2)
					offsetX = 56;
				else if(stepIndex >= 3)
				{
					offsetX = 56;
					nextState = 2;
				}
			}else if(facing == 202)
			{
				drawX = screenX - 3 * bodyWidth;
				if(stepIndex == 0)
					offsetX = 0;
				else if(stepIndex == 1)
					offsetX = 28;
				else if(stepIndex == 2)
					offsetX = 56;
				else if(stepIndex >= 3)
				{
					offsetX = 56;
					nextState = 2;
				}
			}
                break;
		case 91: // '['
			if(facing == 102)
			{
				drawX = screenX - 1 * bodyWidth;
			}else if(facing == 202)
			{
				drawX = screenX - 4 * bodyWidth;
			}
		break;
		}
		stepIndex++;
	}
}
