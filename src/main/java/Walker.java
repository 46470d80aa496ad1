/**
 * Moves a body through the world's tile grid in world pixels, as a box of bodyWidth by bodyHeight
 * with its top-left at worldX, worldY. On each update, updateState reads state, shifts the body
 * and writes nextState; commitState then adopts nextState and zeroes stepIndex and frameTime only
 * when the state really changes. Most horizontal and vertical steps first pass through a probe
 * helper that reads world.getTileAt and shortens the step with world.snapToGrid at the first
 * blocking tile code. The overlap helpers test this body against other boxes for hits and
 * contacts.
 */
class Walker {
	int screenX;
	int screenY;
	int frameTime;
	int stepIndex;
	int facing;
	/**
	 * The facing values equal MODE_LEFT and MODE_RIGHT, so one int can be compared against either
	 * pair.
	 */
	static final int FACING_LEFT = 102;
	static final int FACING_RIGHT = 202;
	static final int STATE_STAND = 1;
	static final int STATE_HOLD = 2;
	int drawX;
	int state;
	int nextState;
	int worldX;
	int worldY;
	int maxHealth;
	int health;
	int stance;
	int hitboxWidth = 30;
	int hitboxOffsetY = 0;
	int bodyWidth;
	int bodyHeight;
	int lookAheadHead = 10;
	int lookAheadFoot = 18;
	int pendingOffsetX;
	int targetOffsetY;
	int aiMode;
	int score;
	/**
	 * Several state values repeat (7, 13, 14), so a switch can carry only one label per value.
	 * STATE_FALL is the fall that updateState runs as STATE_TURN.
	 */
	static final int STATE_ATTACK = 11;
	static final int STATE_FALL = 7;
	static final int STATE_CLIMB = 13;
	static final int STATE_HURT = 14;
	int maxX = 320;
	int spriteHeight = 28;
	int jumpLimit = 120;
	boolean jumping;
	boolean sliding;
	int speed;
	int maxFrameIndex;
	int moveType;
	boolean ascending;
	boolean descending;
	static final int MODE_LEFT = 102;
	static final int MODE_RIGHT = 202;
	static final int MODE_BLOCKED = 302;
	static final int STEP_ONE = 1;
	static final int STEP_TWO = 2;
	static final int STEP_FOUR = 4;
	/**
	 * Per-step knockback distances read in states 4 and 51; lastFrameIndex bounds stepIndex to
	 * 0..2 for both tables.
	 */
	int[] hitFrames = { 2, 2, 2 };
	int[] idleFrames = { 6, 6, 8 };
	int lastFrameIndex;
	int animationSet;
	static final int ANIM_RIGHT = 41;
	static final int ANIM_LEFT = 42;
	int arrayType;
	static final int ARRAY_NEW = 51;
	static final int ARRAY_OLD = 52;
	/**
	 * The _ALT constants have the same values as ARRAY_NEW and ARRAY_OLD, so either name matches
	 * arrayType.
	 */
	static final int ARRAY_NEW_ALT = 51;
	static final int ARRAY_OLD_ALT = 52;
	static final int STATE_WALK = 6;
	static final int STATE_JUMP_ROLL = 13;
	static final int STATE_LAND = 14;
	static final int STATE_TURN = 7;
	static final int STATE_DEATH = 21;
	static final int STATE_SLIDE = 8;
	static final int STATE_PUSH = 9;
	static final int STATE_CHECK_FLOOR = 91;
	static final int STATE_BRAKE = 92;
	static final int STATE_SWIM = 93;
	static final int STATE_IDLE_ALT = 10;
	static final int STATE_RECOIL = 101;
	static final int STATE_SPRING = 111;
	static final int STATE_IDLE = 12;
	boolean freezeImmune;
	int freezeTimer;
	static final int STATE_CROUCH = 15;
	public boolean hasTarget;
	public boolean returnToBase;
	public int targetIndex = 0;
	public GameWorld world = null;

	public Walker(GameWorld world) {
		this.world = world;
		// The jump states index GameWorld.hitFrames with the same stepIndex they use for
		// stepCounts, so hitFrames needs at least as many entries, and at least 8 because the fall
		// reads index 7.
		maxFrameIndex = GameWorld.stepCounts.length - 1;
		lastFrameIndex = hitFrames.length - 1;
	}

	public void selectAnimation() {
		// Any other facing value leaves animationSet unchanged.
		if (facing == FACING_LEFT)
			animationSet = ANIM_LEFT;
		else if (facing == FACING_RIGHT)
			animationSet = ANIM_RIGHT;
	}

	public void setOffsets(int offsetX, int offsetY) {
		pendingOffsetX = offsetX + 14;
		targetOffsetY = offsetY;
	}

	public boolean isInRange(int top, int height) {
		// Vertical span overlap: with worldY 100 and bodyHeight 12, a span from top 90 with height
		// 15 reaches 105 > 100 and starts at 90, so it overlaps.
		if (top + height > worldY & top - worldY < bodyHeight)
			return true;
		else
			return false;
	}

	public boolean isTargetAhead(int targetX, int targetWidth) {
		if (facing == FACING_RIGHT) {
			// Compares centres: worldX 100 and bodyWidth 20 give 110, and a target at 120 with
			// width 10 gives 125, so it is ahead only when facing right. Equal centres are never
			// ahead.
			if (targetX + targetWidth / 2 - (worldX + bodyWidth / 2) > 0)
				return true;
			else
				return false;
		} else if (facing == FACING_LEFT) {
			if (targetX + targetWidth / 2 - (worldX + bodyWidth / 2) < 0)
				return true;
			else
				return false;
		} else
			return false;
	}

	public boolean hasFloorAt(int offsetX) {
		// Probes 8 pixels below the feet, and unlike isStanding it treats any positive tile code
		// as floor.
		if (world.getTileAt(worldX - offsetX, worldY + bodyHeight + 8) > 0)
			return true;
		else
			return false;
	}

	public boolean overlaps(int aX, int aY, int aWidth, int aHeight, int bX, int bY, int bWidth, int bHeight) {
		// Strict comparisons, so boxes that only share an edge do not overlap.
		if (aX - bX < bWidth & aX + aWidth > bX & aY - bY < bHeight & aY + aHeight > bY)
			return true;
		else
			return false;
	}

	public boolean hasFloorAhead(int offsetX) {
		if (world.getTileAt(worldX + bodyWidth + offsetX, worldY + bodyHeight + 8) > 0)
			return true;
		else
			return false;
	}

	public boolean overlapsBox(int boxX, int boxY, int boxWidth, int boxHeight) {
		int left = worldX + 14 - boxWidth;
		int top = worldY - boxHeight;
		// Same test as overlaps, with a probe of boxWidth by boxHeight + bodyWidth that ends at
		// worldX + 14, checked against a 28 by 28 square at boxX, boxY.
		if (left - boxX < 28 & left + boxWidth > boxX & top - boxY < 28 & top + (boxHeight + bodyWidth) > boxY)
			return true;
		else
			return false;
	}

	public boolean overlapsRect(int rectX, int rectY, int rectWidth, int rectHeight) {
		int left = worldX + 14;
		// Like overlapsBox, but the probe starts at worldX + 14 and extends rectWidth to the
		// right.
		int top = worldY - rectHeight;
		if (left - rectX < 28 & left + rectWidth > rectX & top - rectY < 28 & top + (rectHeight + bodyWidth) > rectY)
			return true;
		else
			return false;
	}

	public boolean checkHit(int attackKind, int hitX, int hitY) {
		int hitWidth = 0;
		int hitHeight = 0;
		// Square target sizes by kind: 3 is 24, 1 and 4 are 28, 2 is 32, and any other kind keeps
		// 0.
		if (attackKind == 3) {
			hitWidth = 24;
			hitHeight = 24;
		} else if (attackKind == 1 || attackKind == 4) {
			hitWidth = 28;
			hitHeight = 28;
		} else if (attackKind == 2) {
			hitWidth = 32;
			hitHeight = 32;
		}
		int boxLeft;
		// The attack box is hitboxWidth by hitboxOffsetY at worldY, placed at worldX + hitWidth /
		// 2 facing right or hitboxWidth further left facing left. For example, facing right with
		// kind 2 at worldX 100 puts it at 116. Kind 3 also shifts the target 2 pixels right.
		switch (facing) {
		case FACING_LEFT:
			boxLeft = worldX + hitWidth / 2 - hitboxWidth;
			break;
		case FACING_RIGHT:
			boxLeft = worldX + hitWidth / 2;
			break;
		default:
			return false;
		}
		int boxTop = worldY;
		if (attackKind == 3)
			return overlaps(boxLeft, boxTop, hitboxWidth, hitboxOffsetY, hitX + 2, hitY, hitWidth, hitHeight);
		else
			return overlaps(boxLeft, boxTop, hitboxWidth, hitboxOffsetY, hitX, hitY, hitWidth, hitHeight);
	}

	public boolean isStanding() {
		int headHit = 0;
		int footHit = 0;
		int headTile = world.getTileAt(worldX + lookAheadHead, worldY + bodyHeight + 1);
		int footTile = world.getTileAt(worldX + lookAheadFoot, worldY + bodyHeight + 1);
		// Samples one pixel under the feet at x offsets lookAheadHead and lookAheadFoot; either
		// probe landing on codes 2, 3, 5, 6, 7, 10 or 12 counts as standing.
		if (headTile == 7 || headTile == 2 || headTile == 3 || headTile == 5 || headTile == 6 || headTile == 10 || headTile == 12) {
			headHit = 1;
		}
		if (footTile == 7 || footTile == 2 || footTile == 3 || footTile == 5 || footTile == 6 || footTile == 10 || footTile == 12) {
			footHit = 1;
		}
		if (headHit == 1)
			return true;
		else if (footHit == 1)
			return true;
		else if (headHit == 0 & footHit == 0)
			return false;
		else
			return true;
	}

	public boolean isOnLadder() {
		if (facing == FACING_LEFT) {
			// Probes 2 pixels beside the body, 8 below its top, on the facing side: codes 4–6 to
			// the left, 1–3 to the right, the same sets the wall clamps use.
			int tile = world.getTileAt(worldX - 2, worldY + 8);
			if (tile != 6) {
				if (tile != 5) {
					if (tile != 4)
						return false;
				}
			}
			return true;
		} else if (facing == FACING_RIGHT) {
			int tile = world.getTileAt(worldX + bodyWidth + 2, worldY + 8);
			if (tile != 3) {
				if (tile != 1) {
					if (tile != 2)
						return false;
				}
			}
			return true;
		} else
			return false;
	}

	public boolean isOnScreen() {
		// Any partial overlap with the 240 by 320 screen counts as visible.
		if (screenX + bodyWidth >= 0) {
			int left = screenX;
			if (left <= 240) {
				int bottomVisible = screenY + bodyHeight >= 0 ? 1 : 0;
				int top = screenY;
				if ((bottomVisible & (top < 320 ? 1 : 0)) != 0)
					return true;
			}
		}
		return false;
	}

	public int clampToLeftWall(int distance) {
		int tile = world.getTileAt(worldX - distance, worldY + 1);
		if (tile != 6) {
			if (tile != 5) {
				if (tile != 4)
					return distance;
			}
		}
		// A wall code 4–6 at the probe shortens the step to the gap between worldX and 16 pixels
		// past snapToGrid of the probe x; callers take it only when it is at least 0 and less than
		// distance.
		int snapped = world.snapToGrid(worldX - distance);
		return worldX - (snapped + 16);
	}

	public int clampToRightWall(int distance) {
		// Mirror of clampToLeftWall for codes 1–3, measured from the right edge of the body to the
		// snapped probe x.
		int tile = world.getTileAt(worldX + bodyWidth + distance, worldY + 1);
		if (tile != 3 && tile != 1 && tile != 2)
			return distance;
		else
			return world.snapToGrid(worldX + bodyWidth + distance) - (worldX + bodyWidth);
	}

	public void moveUpIfClear(int distance) {
		// Moves right, despite the name, and only when a wall cuts the step short; STATE_PUSH then
		// signals callers to skip their normal move. A clear path leaves both worldX and nextState
		// unchanged.
		if (clampToRightWall(distance) >= 0 & clampToRightWall(distance) < distance) {
			nextState = STATE_PUSH;
			moveRight(clampToRightWall(distance));
		}
	}

	public void moveDownIfClear(int distance) {
		if (clampToLeftWall(distance) >= 0 & clampToLeftWall(distance) < distance) {
			nextState = STATE_PUSH;
			moveLeft(clampToLeftWall(distance));
		}
	}

	public int clampToCeiling(int distance) {
		// Only code 11 stops an upward step, which ends 16 pixels past the snapped probe y.
		int tile = world.getTileAt(worldX + 12, worldY - distance);
		if (tile == 11)
			return worldY - (world.snapToGrid(worldY - distance) + 16);
		else
			return distance;
	}

	public void updateState() {
		// Falls (STATE_TURN), holds and idles switch to state 2 once standing, and lose footing to
		// STATE_TURN. Staying put sets nextState to the current state, so commitState keeps
		// stepIndex counting.
		switch (state) {
		case 1:
			if (isStanding()) {
				if (jumping)
					moveRight(findRightBlockEdge(speed));
				else if (sliding)
					moveLeft(findLeftBlockEdge(speed));
				// A negative result means the feet are below the snapped floor line; descending by
				// it lifts the body back up.
				if (findFallDistance(STEP_ONE) < 0)
					descend(findFallDistance(STEP_ONE));
			} else {
				nextState = STATE_TURN;
			}
			break;

		case 2:
			if (isStanding())
				nextState = 2;
			else
				nextState = STATE_TURN;
			break;

		case 4:
			// Knockback goes against animationSet: ANIM_RIGHT pushes left. With idleFrames that is
			// 6, 6 and 8 over steps 0 to 2, a total of 20 pixels unless a block clamps it.
			if (animationSet == ANIM_RIGHT) {
				if (arrayType == ARRAY_NEW_ALT) {
					if (stepIndex >= 0 & stepIndex <= lastFrameIndex)
						moveLeft(findLeftBlockEdge(hitFrames[stepIndex]));
				} else if (arrayType == ARRAY_OLD_ALT) {
					if (stepIndex >= 0 & stepIndex <= lastFrameIndex)
						moveLeft(findLeftBlockEdge(idleFrames[stepIndex]));
				}
			} else if (animationSet == ANIM_LEFT)
				if (arrayType == ARRAY_NEW_ALT) {
					if (stepIndex >= 0 & stepIndex <= lastFrameIndex)
						moveRight(findRightBlockEdge(hitFrames[stepIndex]));
				} else if (arrayType == ARRAY_OLD_ALT) {
					if (stepIndex >= 0 & stepIndex <= lastFrameIndex)
						moveRight(findRightBlockEdge(idleFrames[stepIndex]));
				}
			// After the last table step, state 2 is chosen if health remains, otherwise
			// STATE_IDLE.
			if (stepIndex > lastFrameIndex)
				if (health > 0)
					nextState = 2;
				else
					nextState = STATE_IDLE;
			break;

		case STATE_TURN:
			if (isStanding()) {
				nextState = 2;
				ascending = false;
				descending = false;
			} else {
				// Sideways drift during a fall uses GameWorld.hitFrames[7] and is skipped when the
				// wall clamp already moved the body.
				if (ascending) {
					moveUpIfClear(GameWorld.hitFrames[7]);
					if (nextState != STATE_PUSH)
						moveRight(findRightBlockEdge(GameWorld.hitFrames[7]));
				} else if (descending) {
					moveDownIfClear(GameWorld.hitFrames[7]);
					if (nextState != STATE_PUSH)
						moveLeft(findLeftBlockEdge(GameWorld.hitFrames[7]));
				}
				// Falls 8 pixels per call, or less if findFallDistance finds floor within that
				// range.
				descend(findFallDistance(8));
			}
			break;

		case STATE_PUSH:
			// Only stances 3 and 4 act here; on a wall tile, targetIndex is used as a pixel
			// distance for climbing up or down.
			if (stance == 3 || stance == 4) {
				if (isStanding()) {
					nextState = 2;
				} else if (isOnLadder()) {
					if (hasTarget)
						ascend(clampToCeiling(targetIndex));
					else if (returnToBase)
						descend(findFallDistance(targetIndex));
				} else {
					nextState = STATE_TURN;
				}
			}
			break;

		case STATE_JUMP_ROLL:
			// MODE_BLOCKED rises straight up; the other modes also drift sideways by
			// GameWorld.hitFrames at the same index. Once stepIndex passes maxFrameIndex, the next
			// phase begins.
			if (moveType == MODE_BLOCKED) {
				if (stepIndex >= 0 & stepIndex <= maxFrameIndex) {
					ascend(GameWorld.stepCounts[stepIndex]);
				} else if (stepIndex > maxFrameIndex) {
					nextState = STATE_TURN;
				}
			} else if (moveType == MODE_RIGHT) {
				if (stepIndex >= 0 & stepIndex <= maxFrameIndex) {
					moveUpIfClear(GameWorld.hitFrames[stepIndex]);
					if (nextState != STATE_PUSH)
						moveRight(findRightBlockEdge(GameWorld.hitFrames[stepIndex]));
					ascend(GameWorld.stepCounts[stepIndex]);
				} else if (nextState != STATE_PUSH & stepIndex > maxFrameIndex) {
					nextState = STATE_LAND;
				}
			} else if (moveType == MODE_LEFT) {
				if (stepIndex >= 0 & stepIndex <= maxFrameIndex) {
					moveDownIfClear(GameWorld.hitFrames[stepIndex]);
					if (nextState != STATE_PUSH)
						moveLeft(findLeftBlockEdge(GameWorld.hitFrames[stepIndex]));
					ascend(GameWorld.stepCounts[stepIndex]);
				} else if (nextState != STATE_PUSH & stepIndex > maxFrameIndex) {
					nextState = STATE_LAND;
				}
			}
			break;

		case STATE_LAND:
			if (moveType == MODE_RIGHT) {
				if (stepIndex >= 0 & stepIndex <= maxFrameIndex) {
					if (isStanding()) {
						nextState = 2;
					} else {
						moveUpIfClear(GameWorld.hitFrames[stepIndex]);
						if (nextState != STATE_PUSH)
							moveRight(findRightBlockEdge(GameWorld.hitFrames[stepIndex]));
						// The descent reads stepCounts backwards, the last entry at step 0 and the
						// first at maxFrameIndex, so the fall replays the rise's speeds in
						// reverse.
						descend(findFallDistance(GameWorld.stepCounts[maxFrameIndex - stepIndex]));
					}
				} else if (stepIndex > maxFrameIndex) {
					nextState = STATE_TURN;
				}
			} else if (moveType == MODE_LEFT) {
				if (stepIndex >= 0 & stepIndex <= maxFrameIndex) {
					if (isStanding()) {
						nextState = 2;
					} else {
						moveDownIfClear(GameWorld.hitFrames[stepIndex]);
						if (nextState != STATE_PUSH)
							moveLeft(findLeftBlockEdge(GameWorld.hitFrames[stepIndex]));
						descend(findFallDistance(GameWorld.stepCounts[maxFrameIndex - stepIndex]));
					}
				} else if (nextState != STATE_PUSH & stepIndex > maxFrameIndex) {
					nextState = STATE_TURN;
				}
			}
			break;

		case STATE_CROUCH:
			if (isStanding())
				nextState = STATE_CROUCH;
			else
				nextState = STATE_TURN;
			break;

		// Like state 4 but uses only idleFrames, and it hands over to state 52 rather than 2.
		case 51:
			if (animationSet == ANIM_RIGHT) {
				if (arrayType == ARRAY_OLD_ALT && (stepIndex >= 0 & stepIndex <= lastFrameIndex))
					moveLeft(findLeftBlockEdge(idleFrames[stepIndex]));
			} else if (animationSet == ANIM_LEFT && arrayType == ARRAY_OLD_ALT
					&& (stepIndex >= 0 & stepIndex <= lastFrameIndex)) {
				moveRight(findRightBlockEdge(idleFrames[stepIndex]));
			}
			if (stepIndex > lastFrameIndex)
				if (health > 0)
					nextState = 52;
				else
					nextState = STATE_IDLE;
			break;

		case 52:
			if (isStanding()) {
				// A negative edge result means the body already overlaps a block; moveLeft with a
				// negative value moves right, pushing it out, and the same holds in reverse for
				// the right edge.
				if (findLeftBlockEdge(1) < 0)
					moveLeft(findLeftBlockEdge(1));
				if (findRightBlockEdge(1) < 0)
					moveRight(findRightBlockEdge(1));
				if (findFallDistance(1) < 0)
					descend(findFallDistance(1));
				// Staying in 52 leaves stepIndex unreset, so this ends after stepIndex reaches 30.
				if (stepIndex < 30)
					nextState = 52;
				else
					nextState = 2;
			} else {
				nextState = STATE_TURN;
			}
			break;

		case STATE_CHECK_FLOOR:
			if (stance == 3 || stance == 4) {
				if (isStanding())
					nextState = 2;
			}
			break;

		case STATE_SWIM:
			// Shifts the body directly without any tile probe, and nextState is left alone, so the
			// jump repeats on every call while in this state.
			if (stance == 4) {
				if (facing == FACING_LEFT) {
					worldX -= 22;
					worldY -= 30;
				} else if (facing == FACING_RIGHT) {
					worldX += 22;
					worldY -= 30;
				}
			} else if (stance == 3)
				if (facing == FACING_LEFT) {
					worldX -= 12;
					worldY -= 8;
				} else if (facing == FACING_RIGHT) {
					worldX += 12;
					worldY -= 8;
				}
			break;

		case STATE_SPRING:
			if (isStanding())
				nextState = STATE_SPRING;
			else
				nextState = STATE_TURN;
			break;

		default:
			break;
		}
	}

	public void commitState() {
		// Re-setting the same state keeps stepIndex and frameTime, which the step-counted states
		// rely on.
		if (nextState != state) {
			state = nextState;
			stepIndex = 0;
			frameTime = 0;
		}
	}

	public void ascend(int distance) {
		// No collision check here; callers pass distances that are already clamped.
		worldY -= distance;
	}

	public void descend(int distance) {
		worldY += distance;
	}

	public void moveLeft(int distance) {
		// A step that would cross x 0 is dropped entirely rather than shortened.
		if (worldX - distance >= 0)
			worldX -= distance;
	}

	public void moveRight(int distance) {
		// Dropped when the right edge would reach levelWidth.
		if (worldX + bodyWidth + distance < world.levelWidth)
			worldX += distance;
	}

	public int passThrough(int value) {
		return value;
	}

	public int findLeftBlockEdge(int distance) {
		// Probes one pixel above the feet for codes 3, 6, 10 and 12 and shortens the step to 16
		// pixels past the snapped probe x. The result can be negative when already inside a block.
		int tile = world.getTileAt(worldX - distance, worldY + bodyHeight - 1);
		if (tile != 10) {
			if (tile != 6) {
				if (tile != 3) {
					if (tile != 12)
						return distance;
				}
			}
		}
		int snapped = world.snapToGrid(worldX - distance);
		return worldX - (snapped + 16);
	}

	public int findRightBlockEdge(int distance) {
		int tile = world.getTileAt(worldX + bodyWidth + distance, worldY + bodyHeight - 1);
		if (tile != 10) {
			if (tile != 6) {
				if (tile != 3) {
					if (tile != 12)
						return distance;
				}
			}
		}
		return world.snapToGrid(worldX + bodyWidth + distance) - (worldX + bodyWidth);
	}

	public int findFallDistance(int distance) {
		int headHit = 0;
		int headDist = 0;
		int footDist = 0;
		// Probes distance pixels below the feet at both x offsets, with the same solid codes as
		// isStanding; returns distance unchanged when neither probe snaps to a nonzero offset.
		int headTile = world.getTileAt(worldX + lookAheadHead, worldY + bodyHeight + distance);
		int footTile = world.getTileAt(worldX + lookAheadFoot, worldY + bodyHeight + distance);
		label0: {
			if (headTile != 7) {
				if (headTile != 2) {
					if (headTile != 3) {
						if (headTile != 5) {
							if (headTile != 6) {
								if (headTile != 10) {
									if (headTile != 12)
										break label0;
								}
							}
						}
					}
				}
			}
			headDist = world.snapToGrid(worldY + bodyHeight + distance) - (worldY + bodyHeight);
		}
		label1: {
			if (footTile != 7) {
				if (footTile != 2) {
					if (footTile != 3) {
						if (footTile != 5) {
							if (footTile != 6) {
								if (footTile != 10) {
									if (footTile != 12)
										break label1;
								}
							}
						}
					}
				}
			}
			footDist = world.snapToGrid(worldY + bodyHeight + distance) - (worldY + bodyHeight);
		}
		// Both offsets come from the same Y, so whenever both probes hit they are equal. A hit
		// whose snapped offset is 0 counts as a miss; one hit alone is enough to land.
		if (headDist != 0 || footDist != 0)
			if (headDist >= footDist)
				return headDist;
			else if (headDist < footDist)
				return footDist;
			else
				return 0;
		else
			return distance;
	}
}
