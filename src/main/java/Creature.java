/*
 * Runs one enemy per instance as a per-frame state machine. tick calls updateState to move the
 * creature for its current state, think to choose a score from aiMode, updateState2 to turn that
 * score into nextState, facing and movement flags, and updateAnimation to place the sprite and
 * advance stepIndex, with the inherited commitState called between these stages. The fields state,
 * nextState, score, phase and stepIndex form the channel between stages: think writes score,
 * updateState2 reads and clears it, and the animation and movement code write nextState when a
 * sequence ends. drawSprite reads the same state, stance and drawX to pick and clip a strip from
 * world.redNinjaImages. Three constructors set stance, health and aiMode for the different kinds.
 */
import javax.microedition.lcdui.Graphics;

class Creature extends Walker {

	int aux;
	/**
	 * 1 lets tick and drawSprite do work. The five-argument constructor starts it at 0, and
	 * updateAnimation sets it to 0 once the state 12 sequence passes stepIndex 4.
	 */
	int active;
	int variant;
	int pathTimer = 0;
	int viewRange = 120;
	/**
	 * Frame counter for action 6 in think. It is reset to -1 so that the next increment starts at
	 * 0; phase 2 ends when it passes 40 and phase 3 when it passes 35.
	 */
	int stepCounter = 0;

	/**
	 * 1 lets drawSprite draw the body. States 20 and 21 toggle it frame by frame while the effect
	 * strip is shown.
	 */
	int visible = 0;
	int effectX;
	/**
	 * 1 makes drawSprite draw strip 4 at effectX. It is set at stepIndex 0 of states 20 and 21,
	 * and cleared at stepIndex 4 of those states and on every animation frame of state 4.
	 */
	int effectShown;
	/**
	 * The move that aiMode 11 is running, 1 to 6. The starting value 0 is treated as if the last
	 * move were 6.
	 */
	int action;

	/**
	 * Step within the current action. It restarts at 1 whenever a new action is picked.
	 */
	int phase;
	/**
	 * Set when an action finishes or aiMode switches to 11. The next think call then picks the
	 * following action and clears it.
	 */
	boolean needsNewAction;
	/**
	 * 1 makes drawSprite draw a health bar for a stance 9 creature. Only the six-argument
	 * constructor sets a value other than 0.
	 */
	int subtype = 0;

	static final int STATE_RETREAT = 22;
	static final int STATE_PREPARE = 20;
	static final int STATE_ATTACK2 = 21;

	/**
	 * Right limit for x: world.levelWidth, or world.mapPixelWidth in the type 99 constructor.
	 */
	int maxX2;

	/**
	 * The creature starts with active 0 and visible 0, so tick and drawSprite do nothing until
	 * active is set to 1 elsewhere. The final visible value is 0, because the early assignment of
	 * 1 is overwritten.
	 */
	public Creature(GameWorld gameWorld, int startX, int startY, int stance, int variant) {
		super(gameWorld);
		visible = 1;
		this.variant = variant;
		maxHealth = 4;
		health = maxHealth;
		this.stance = stance;
		maxX2 = world.levelWidth;
		worldX = startX;
		worldY = startY;
		// Faces opposite to the hero's direction: hero 202 gives 102, and hero 102 gives 202. Any
		// other direction keeps the inherited facing.
		if (world.hero.direction == 202) {
			facing = 102;
		} else if (world.hero.direction == 102) {
			facing = 202;
		}

		hitboxWidth = 28;
		hitboxOffsetY = 28;
		bodyHeight = 28;
		bodyWidth = 28;
		speed = 6;
		targetIndex = 6;
		lookAheadHead = 10;
		lookAheadFoot = 18;
		visible = 0;
		state = 2;
		nextState = 20;
		aiMode = 12;
		active = 0;
		spriteHeight = 320;
		maxX = 320;
		subtype = 0;
	}

	/**
	 * Type 3 gives a stance 3 creature with 2 health that first walks in aiMode 12. Type 99 gives
	 * a stance 9 creature with 12 health that starts in aiMode 11 and may move up to
	 * mapPixelWidth. For any other type, stance, maxHealth and aiMode stay inherited and maxX2
	 * stays 0, so canStandAt returns false for every x.
	 */
	public Creature(GameWorld gameWorld, int startX, int startY, int type) {
		super(gameWorld);
		visible = 1;
		if (type == 3) {
			stance = type;
			maxHealth = 2;
			state = 2;
			nextState = 20;
			aiMode = 12;
			maxX2 = world.levelWidth;
		} else if (type == 99) {
			stance = 9;
			maxHealth = 12;
			state = 2;
			nextState = 20;
			aiMode = 11;
			needsNewAction = true;
			maxX2 = world.mapPixelWidth;
		}

		health = maxHealth;
		worldX = startX;
		worldY = startY;
		if (world.hero.direction == 202) {
			facing = 102;
		} else if (world.hero.direction == 102) {
			facing = 202;
		} else {
			facing = 202;
		}

		hitboxWidth = 28;
		hitboxOffsetY = 28;
		bodyHeight = 28;
		bodyWidth = 28;
		speed = 6;
		targetIndex = 6;
		lookAheadHead = 10;
		lookAheadFoot = 18;
		active = 1;
		spriteHeight = 320;
		maxX = 320;
		subtype = 0;
	}

	/**
	 * health and maxHealth feed the progress bar drawn for subtype 1. A type other than 9 or
	 * 10 keeps the inherited stance.
	 */
	public Creature(GameWorld gameWorld, int startX, int startY, int type, int health, int maxHealth) {
		super(gameWorld);
		visible = 1;
		// Types 9 and 10 share stance 9 and differ only in subtype.
		if (type == 9) {
			stance = 9;
			subtype = 1;
		} else if (type == 10) {
			stance = 9;
			subtype = 2;
		}
		// health is taken as given, so for example health 3 with maxHealth 12 starts the creature
		// at a quarter of its full health.
		this.maxHealth = maxHealth;
		this.health = health;
		state = 2;
		nextState = 20;
		maxX2 = world.levelWidth;
		worldX = startX;
		worldY = startY;
		if (world.hero.direction == 202) {
			facing = 102;
		} else if (world.hero.direction == 102) {
			facing = 202;
		}

		hitboxWidth = 28;
		hitboxOffsetY = 28;
		bodyHeight = 28;
		bodyWidth = 28;
		speed = 6;
		targetIndex = 6;
		lookAheadHead = 10;
		lookAheadFoot = 18;
		// Starts in aiMode 11 with needsNewAction set, so the first think call picks an action at
		// once.
		aiMode = 11;
		needsNewAction = true;
		active = 1;
		spriteHeight = 320;
		maxX = 320;
	}

	/**
	 * Returns true when the 28-px body fits in 0 to maxX2 and neither probe tile is tile 10 or 12.
	 * The probes sit at x+10 and x+18, on the row y+14 (bodyHeight 28 minus 14). Example: with
	 * maxX2 640, x 612 fails because 612+28 is not below 640.
	 */
	public boolean canStandAt(int x, int y) {
		if (x >= 0 & x + bodyWidth < maxX2) {
			int leftTile = world.getTileAt(x + lookAheadHead, y + bodyHeight - 14);
			int rightTile = world.getTileAt(x + lookAheadFoot, y + bodyHeight - 14);
			if (leftTile != 10 && leftTile != 12) {
				if (rightTile != 10 && rightTile != 12) {
					return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * aiMode 11 runs the vanish-and-reappear pattern, 12 walks until the target box is reached,
	 * and 14 waits, which also makes drawSprite show an icon.
	 */
	public void think() {
		// pendingOffsetX and targetOffsetY are inherited and never assigned in this class. Every
		// action measures its placement and facing from them.
		int centerX = worldX + bodyWidth / 2;
		// freezeImmune clears itself once freezeTimer passes 15; mode 14 counts with the same field.
		if (freezeImmune) {
			freezeTimer++;
			if (freezeTimer > 15) {
				freezeTimer = 0;
				freezeImmune = false;
			}
		}

		switch (aiMode) {
			case 11:
				// Stance 3 alternates. After action 6, the next action comes from
				// world.randomExcluding(1, 6, 6); after any of 1 to 5, the action is set back to
				// 6.
				if (stance == 3) {
					if (needsNewAction) {
						int lastAction;
						if (action > 0) {
							lastAction = action;
						} else {
							lastAction = 6;
						}

						phase = 1;
						if (lastAction == 6) {
							action = world.randomExcluding(1, 6, lastAction);
						} else if (lastAction >= 1 & lastAction < 6) {
							action = 6;
						}

						needsNewAction = false;
					}
				} else if (stance == 9) {
					if (needsNewAction) {
						int lastAction;
						if (action > 0) {
							lastAction = action;
						} else {
							lastAction = 6;
						}

						phase = 1;
						action = world.randomExcluding(1, 6, lastAction);
						needsNewAction = false;
					}
				}

				// Actions 1 to 5 share four phases. Phase 1 posts score 8 until updateState2 has
				// set nextState 21. Phase 2 moves the creature beside pendingOffsetX once
				// canStandAt accepts the spot. Phase 3 sets nextState 20 and advances. Phase 4
				// faces the point, posts an attack score, and asks for a new action when nextState
				// reaches the follow-up state.
				if (action == 1) {
					if (phase == 1) {
						score = 8;
						if (nextState == 21) {
							++phase;
						}
					} else if (phase == 2) {
						if (world.hero.facing == 202) {
							// Action 1 lands one body width from the point, on a side chosen by
							// the hero's facing. With the hero facing 202 and pendingOffsetX 300,
							// worldX becomes 272. If canStandAt refuses, phase stays 2 and the
							// spot is tried again on the next frame.
							if (canStandAt(pendingOffsetX - bodyWidth, targetOffsetY)) {
								worldX = pendingOffsetX - bodyWidth;
								worldY = targetOffsetY;
								++phase;
							}

						} else if (world.hero.facing == 102 && canStandAt(pendingOffsetX + bodyWidth, targetOffsetY)) {
							worldX = pendingOffsetX + bodyWidth;
							worldY = targetOffsetY;
							++phase;
						}
					} else if (phase == 3) {
						nextState = 20;
						// The check right after the assignment always passes, so phase 3 lasts a
						// single call.
						if (nextState == 20) {
							++phase;
						}

					} else if (phase == 4) {
						if (centerX > pendingOffsetX) {
							facing = 102;
							// Score 5 becomes nextState 10 in updateState2 while state is 2. From
							// state 10, updateAnimation sets nextState 101 once stepIndex reaches
							// 1, and seeing 101 here ends the action.
							score = 5;
						} else if (centerX <= pendingOffsetX) {
							facing = 202;
							score = 5;
						}

						if (nextState == 101) {
							needsNewAction = true;
						}

					}
				} else if (action == 2) {
					if (phase == 1) {
						score = 8;
						if (nextState == 21) {
							++phase;
						}
					} else if (phase == 2) {
						if (world.hero.facing == 202) {
							// Actions 2 and 3 land 78 px from the point (bodyWidth 28 plus 50), on
							// opposite sides. With the hero facing 202 and pendingOffsetX 300,
							// action 2 gives worldX 222 and action 3 gives 378.
							if (canStandAt(pendingOffsetX - (bodyWidth + 50), targetOffsetY)) {
								worldX = pendingOffsetX - (bodyWidth + 50);
								worldY = targetOffsetY;
								++phase;
							}

						} else if (world.hero.facing == 102 && canStandAt(pendingOffsetX + (bodyWidth + 50), targetOffsetY)) {
							worldX = pendingOffsetX + (bodyWidth + 50);
							worldY = targetOffsetY;
							++phase;
						}
					} else if (phase == 3) {
						nextState = 20;
						if (nextState == 20) {
							++phase;
						}

					} else if (phase == 4) {
						if (centerX > pendingOffsetX) {
							facing = 102;
							// Score 7 becomes nextState 111. updateAnimation returns state 111 to
							// nextState 2 once stepIndex passes 10, and seeing 111 here ends the
							// action.
							score = 7;
						} else if (centerX <= pendingOffsetX) {
							facing = 202;
							score = 7;
						}

						if (nextState == 111) {
							needsNewAction = true;
						}

					}
				} else if (action == 3) {
					if (phase == 1) {
						score = 8;
						if (nextState == 21) {
							++phase;
						}
					} else if (phase == 2) {
						if (world.hero.facing == 202) {
							if (canStandAt(pendingOffsetX + (bodyWidth + 50), targetOffsetY)) {
								worldX = pendingOffsetX + (bodyWidth + 50);
								worldY = targetOffsetY;
								++phase;
							}

						} else if (world.hero.facing == 102 && canStandAt(pendingOffsetX - (bodyWidth + 50), targetOffsetY)) {
							worldX = pendingOffsetX - (bodyWidth + 50);
							worldY = targetOffsetY;
							++phase;
						}
					} else if (phase == 3) {
						nextState = 20;
						if (nextState == 20) {
							++phase;
						}

					} else if (phase == 4) {
						if (centerX > pendingOffsetX) {
							facing = 102;
							score = 7;
						} else if (centerX <= pendingOffsetX) {
							facing = 202;
							score = 7;
						}

						if (nextState == 111) {
							needsNewAction = true;
						}

					}
				} else if (action == 4) {
					if (phase == 1) {
						score = 8;
						if (nextState == 21) {
							++phase;
						}
					} else if (phase == 2) {
						if (world.hero.facing == 202) {
							// Actions 4 and 5 place the creature like actions 3 and 2
							// respectively, but 100 px higher, at targetOffsetY - 100.
							if (canStandAt(pendingOffsetX + (bodyWidth + 50), targetOffsetY - 100)) {
								worldX = pendingOffsetX + (bodyWidth + 50);
								worldY = targetOffsetY - 100;
								++phase;
							}

						} else if (world.hero.facing == 102 && canStandAt(pendingOffsetX - (bodyWidth + 50), targetOffsetY - 100)) {
							worldX = pendingOffsetX - (bodyWidth + 50);
							worldY = targetOffsetY - 100;
							++phase;
						}
					} else if (phase == 3) {
						nextState = 20;
						if (nextState == 20) {
							++phase;
						}

					} else if (phase == 4) {
						if (centerX > pendingOffsetX) {
							facing = 102;
							score = 7;
						} else if (centerX <= pendingOffsetX) {
							facing = 202;
							score = 7;
						}

						if (nextState == 111) {
							needsNewAction = true;
						}

					}
				} else if (action == 5) {
					if (phase == 1) {
						score = 8;
						if (nextState == 21) {
							++phase;
						}
					} else if (phase == 2) {
						if (world.hero.facing == 202) {
							if (canStandAt(pendingOffsetX - (bodyWidth + 50), targetOffsetY - 100)) {
								worldX = pendingOffsetX - (bodyWidth + 50);
								worldY = targetOffsetY - 100;
								++phase;
							}

						} else if (world.hero.facing == 102 && canStandAt(pendingOffsetX + (bodyWidth + 50), targetOffsetY - 100)) {
							worldX = pendingOffsetX + (bodyWidth + 50);
							worldY = targetOffsetY - 100;
							++phase;
						}
					} else if (phase == 3) {
						nextState = 20;
						if (nextState == 20) {
							++phase;
						}

					} else if (phase == 4) {
						if (centerX > pendingOffsetX) {
							facing = 102;
							score = 7;
						} else if (centerX <= pendingOffsetX) {
							facing = 202;
							score = 7;
						}

						if (nextState == 111) {
							needsNewAction = true;
						}

					}
				} else if (action == 6) {
					// Action 6 does not relocate the creature. Phase 1 posts score 9 if it is
					// already in state 21 and then advances. Phase 2 moves toward pendingOffsetX
					// with score 1 or 3 for 42 calls (counter 0 to 41). Phase 3 faces the point
					// with score 7 for 37 calls and then asks for a new action.
					if (phase != 1) {
						if (phase == 2) {
							if (centerX > pendingOffsetX) {
								score = 1;
							} else if (centerX <= pendingOffsetX) {
								score = 3;
							}

							// Score 1 or 3 becomes state 6 with moveType 102 or 202 in
							// updateState2, which leads into the state 13 and 14 sequence.
							++stepCounter;
							if (stepCounter > 40) {
								stepCounter = -1;
								++phase;
							}

						} else if (phase == 3) {
							++stepCounter;
							if (stepCounter > 35) {
								stepCounter = -1;
								needsNewAction = true;
							}

							if (centerX > pendingOffsetX) {
								facing = 102;
								score = 7;
							} else if (centerX <= pendingOffsetX) {
								facing = 202;
								score = 7;
							}

						}
					} else {
						if (state != 21) {
							++phase;
						} else {
							score = 9;
							++phase;
						}

						stepCounter = -1;
					}
				}
				break;
			// Walks until the target box is reached: score 4 moves left and score 6 moves right,
			// per updateState2. Facing 102 keeps score 4 only when findLeftBlockEdge(speed)
			// returns the full 6 and hasFloorAt allows it; otherwise it turns with score 6. Facing
			// 202 mirrors this. The box is 320 by 320 (maxX by spriteHeight) at pendingOffsetX,
			// targetOffsetY.
			case 12:
				if (facing == 102) {
					if (findLeftBlockEdge(speed) == speed) {
						if (hasFloorAt(speed)) {
							score = 4;
						} else {
							score = 6;
						}
					} else {
						score = 6;
					}

					if (overlapsBox(pendingOffsetX, targetOffsetY, maxX, spriteHeight)) {
						aiMode = 11;
						needsNewAction = true;
					}
				} else if (facing == 202) {
					if (findRightBlockEdge(speed) == speed) {
						if (hasFloorAhead(speed)) {
							score = 6;
						} else {
							score = 4;
						}
					} else {
						score = 4;
					}

					if (overlapsRect(pendingOffsetX, targetOffsetY, maxX, spriteHeight)) {
						aiMode = 11;
						needsNewAction = true;
					}
				}
				break;
			// Leaves the wait once freezeTimer passes 60, or at once on entering state 4. In the
			// state 4 case it sets freezeImmune, so counting restarts from 0.
			case 14:
				freezeTimer++;
				if (freezeTimer > 60) {
					freezeTimer = 0;
					aiMode = 11;
				}

				if (state == 4) {
					freezeTimer = 0;
					freezeImmune = true;
					aiMode = 11;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Reads the score from think and acts on it according to state, then clears it. In state 2: 4
	 * and 6 start walking (nextState 1); 1, 2 and 3 set nextState 6 with moveType 102, 302 or 202;
	 * 5 gives 10, 7 gives 111 and 8 gives 21. In state 21, only 9 has an effect, giving 20. Any
	 * other pairing is dropped.
	 */
	public void updateState2() {
		if (state == 2) {
			if (this.score == 4) {
				this.nextState = 1;
				this.facing = 102;
			} else if (this.score == 6) {
				this.nextState = 1;
				this.facing = 202;
			} else if (this.score == 1) {
				this.nextState = 6;
				this.facing = 102;
				this.moveType = 102;
			} else if (this.score == 2) {
				this.nextState = 6;
				this.moveType = 302;
			} else if (this.score == 3) {
				this.nextState = 6;
				this.facing = 202;
				this.moveType = 202;
			} else if (this.score == 5) {
				this.nextState = 10;
			} else if (this.score == 7) {
				this.nextState = 111;
			} else if (this.score == 8) {
				this.nextState = 21;
			}
		} else if (state == 21) {
			if (this.score == 9) {
				this.nextState = 20;
			}
		} else if (state == 1) {
			// In state 1, a repeated 4 or 6 keeps walking, setting sliding for left or jumping for
			// right, and updateState reads these flags as the direction. Any other score,
			// including the 0 left when think posted nothing, clears both flags and returns to
			// state 2.
			if (this.score == 4 || this.score == 6) {
				if (this.score == 4) {
					this.facing = 102;
					if (!this.sliding) {
						this.sliding = true;
						if (this.jumping) {
							this.jumping = false;
						}
					}
				} else if (this.score == 6) {
					this.facing = 202;
					if (!this.jumping) {
						this.jumping = true;
						if (this.sliding) {
							this.sliding = false;
						}
					}
				}
			} else {
				this.jumping = false;
				this.sliding = false;
				this.nextState = 2;
			}
		} else if (state != 14) {
			if (state == 7) {
				if (this.score == 6) {
					this.facing = 202;
					if (!this.ascending) {
						this.ascending = true;
						if (this.descending) {
							this.descending = false;
						}
					}
				} else if (this.score == 4) {
					this.facing = 102;
					if (!this.descending) {
						this.descending = true;
						if (this.ascending) {
							this.ascending = false;
						}
					}
				}
			}
		}

		// Clearing here means each score acts in one frame only, so think has to post it again
		// every frame.
		this.score = 0;
	}

	/**
	 * ascend subtracts from worldY and descend adds to it, with no bounds check. A negative amount
	 * therefore moves the creature the other way.
	 */
	public void ascend(int amount) {
		this.worldY -= amount;
	}

	public void descend(int amount) {
		this.worldY += amount;
	}

	/**
	 * A step that would take worldX below 0 is dropped whole rather than shortened: worldX 4 with
	 * amount 6 stays at 4.
	 */
	public void moveLeft(int amount) {
		if (this.worldX - amount >= 0) {
			this.worldX -= amount;
		}

	}

	/**
	 * The same all-or-nothing rule applies to the body's right edge against maxX2. With maxX2 640,
	 * worldX 600 moves by 6 because 634 < 640, but worldX 606 stays put.
	 */
	public void moveRight(int amount) {
		if (this.worldX + this.bodyWidth + amount < maxX2) {
			this.worldX += amount;
		}

	}

	/**
	 * Runs before think in tick, so the movement here applies decisions made on earlier frames.
	 */
	public void updateState() {
		switch (this.state) {
			case 1:
				// Leaves the ground into state 7 when isStanding fails. A negative
				// findFallDistance(1) is passed to descend, which raises the creature by that
				// amount.
				if (this.isStanding()) {
					if (this.jumping) {
						this.moveRight(this.findRightBlockEdge(speed));
					} else if (this.sliding) {
						this.moveLeft(this.findLeftBlockEdge(speed));
					}

					if (this.findFallDistance(1) < 0) {
						this.descend(this.findFallDistance(1));
					}
				} else {
					this.nextState = 7;
				}
				break;
			case 2:
				if (this.isStanding()) {
					this.nextState = 2;
				} else {
					this.nextState = 7;
				}
				break;
			case 4:
				// animationSet 41 moves left and 42 moves right, by the entry for stepIndex in
				// hitFrames (arrayType 51) or idleFrames (arrayType 52). The 0 to lastFrameIndex
				// range test keeps the array read in bounds.
				if (this.animationSet == 41) {
					if (this.arrayType == 51 && this.stepIndex >= 0 & this.stepIndex <= this.lastFrameIndex) {
						this.moveLeft(this.findLeftBlockEdge(this.hitFrames[this.stepIndex]));
					} else if (this.arrayType == 52 && this.stepIndex >= 0 & this.stepIndex <= this.lastFrameIndex) {
						this.moveLeft(this.findLeftBlockEdge(this.idleFrames[this.stepIndex]));
					}
				} else if (this.animationSet == 42) {
					if (this.arrayType == 51 && this.stepIndex >= 0 & this.stepIndex <= this.lastFrameIndex) {
						this.moveRight(this.findRightBlockEdge(this.hitFrames[this.stepIndex]));
					} else if (this.arrayType == 52 && this.stepIndex >= 0 & this.stepIndex <= this.lastFrameIndex) {
						this.moveRight(this.findRightBlockEdge(this.idleFrames[this.stepIndex]));
					}
				}

				// After the last frame, a health above 0 returns to standing. Otherwise the
				// creature goes to state 12, whose animation sets active to 0 once stepIndex
				// passes 4.
				if (this.stepIndex > this.lastFrameIndex) {
					if (this.health > 0) {
						this.nextState = 2;
					} else {
						this.nextState = 12;
					}
				}
				break;
			// While airborne, ascending or descending drifts the creature by the last entry of
			// GameWorld.hitFrames, and findFallDistance(8) is applied every frame until isStanding
			// holds. Landing clears both flags.
			case 7:
				if (this.isStanding()) {
					this.nextState = 2;
					this.ascending = false;
					this.descending = false;
				} else {
					if (this.ascending) {
						this.moveRight(this.findRightBlockEdge(GameWorld.hitFrames[GameWorld.hitFrames.length - 1]));
					} else if (this.descending) {
						this.moveLeft(this.findLeftBlockEdge(GameWorld.hitFrames[GameWorld.hitFrames.length - 1]));
					}

					this.descend(this.findFallDistance(8));
				}
				break;
			// Rises by GameWorld.stepCounts[stepIndex] each frame, and also drifts sideways for
			// moveType 202 or 102. After maxFrameIndex, moveType 302 goes to state 7, while 202
			// and 102 go to state 14 unless nextState is already 9.
			case 13:
				if (this.moveType == 302) {
					if (this.stepIndex >= 0 & this.stepIndex <= this.maxFrameIndex) {
						this.ascend(GameWorld.stepCounts[this.stepIndex]);
					} else if (this.stepIndex > this.maxFrameIndex) {
						this.nextState = 7;
					}
				} else if (this.moveType == 202) {
					if (this.stepIndex >= 0 & this.stepIndex <= this.maxFrameIndex) {
						this.moveRight(this.findRightBlockEdge(GameWorld.hitFrames[this.stepIndex]));
						this.ascend(GameWorld.stepCounts[this.stepIndex]);
					} else if (this.nextState != 9 & this.stepIndex > this.maxFrameIndex) {
						this.nextState = 14;
					}
				} else if (this.moveType == 102) {
					if (this.stepIndex >= 0 & this.stepIndex <= this.maxFrameIndex) {
						this.moveLeft(this.findLeftBlockEdge(GameWorld.hitFrames[this.stepIndex]));
						this.ascend(GameWorld.stepCounts[this.stepIndex]);
					} else if (this.nextState != 9 & this.stepIndex > this.maxFrameIndex) {
						this.nextState = 14;
					}
				}
				break;
			// Mirrors the rise: the fall amount reads stepCounts from the end. With maxFrameIndex
			// 4, frame 0 uses stepCounts[4] and frame 4 uses stepCounts[0]. Landing mid-sequence
			// ends in state 2; running out of frames in the air goes to state 7. moveType 302 does
			// nothing here.
			case 14:
				if (this.moveType == 202) {
					if (this.stepIndex >= 0 & this.stepIndex <= this.maxFrameIndex) {
						if (this.isStanding()) {
							this.nextState = 2;
						} else {
							this.moveRight(this.findRightBlockEdge(GameWorld.hitFrames[this.stepIndex]));
							this.descend(this.findFallDistance(GameWorld.stepCounts[this.maxFrameIndex - this.stepIndex]));
						}
					} else if (this.nextState != 9 & this.stepIndex > this.maxFrameIndex) {
						this.nextState = 7;
					}
				} else if (this.moveType == 102) {
					if (this.stepIndex >= 0 & this.stepIndex <= this.maxFrameIndex) {
						if (this.isStanding()) {
							this.nextState = 2;
						} else {
							this.moveLeft(this.findLeftBlockEdge(GameWorld.hitFrames[this.stepIndex]));
							this.descend(this.findFallDistance(GameWorld.stepCounts[this.maxFrameIndex - this.stepIndex]));
						}
					} else if (this.nextState != 9 & this.stepIndex > this.maxFrameIndex) {
						this.nextState = 7;
					}
				}
				break;
			case 111:
				if (this.isStanding()) {
					this.nextState = 111;
				} else {
					this.nextState = 7;
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Movement comes first, so think sees the position after this frame's move. updateAnimation
	 * runs last, so its nextState writes and the stepIndex increment are what the first
	 * commitState of the next tick sees.
	 */
	public void tick() {
		if (this.active == 1) {

			this.commitState();
			this.updateState();
			this.commitState();
			this.think();
			this.updateState2();
			this.commitState();
			this.updateAnimation();
		}
	}

	/**
	 * Each body frame is drawn by clipping to the 28x28 body box at screenX, screenY and placing a
	 * whole strip at drawX. The frame shown therefore depends on how far left updateAnimation
	 * shifted drawX. Anchor 20 is Graphics.TOP | Graphics.LEFT.
	 */
	public void drawSprite(Graphics g) {
		if (active == 1) {
			// The bar is drawn before the on-screen test, so it appears even while the creature is
			// off screen.
			if(subtype==1&stance==9)
				world.drawProgressBar(g, 6, 178, 9, health, maxHealth);

			if (this.isOnScreen()) {
				if (this.visible == 1) {
					switch (this.state) {
					case 1:
					case 10:
					case 93:
						// Stance 3 uses strips 0 and 1, and stance 9 uses strips 5 and 6. Here
						// stances 10 and 11 also use strip 0; in the other states, any other
						// stance draws no body.
						if (this.stance == 3 || this.stance == 10 || this.stance == 11) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[0], this.drawX, this.screenY, 20);
						} else if (this.stance == 9) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[5], this.drawX, this.screenY, 20);
						}
						break;
					case 2:
						if (this.stance == 3) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[0], this.drawX, this.screenY, 20);
						} else if (this.stance == 9) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[5], this.drawX, this.screenY, 20);
						}

						if (this.aiMode == 14) {
							int iconX = this.screenX;
							int iconY = this.screenY - 19;
							g.setClip(iconX, iconY, 28, 19);
							// Shifting the image up 19 px on odd freezeTimer alternates between
							// two icon frames.
							g.drawImage(world.roleImages[10], iconX, iconY - 19 * (super.freezeTimer % 2), 20);
						}
						break;
					case 4:
					case 6:
					case 12:
						if (this.stance == 3) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[1], this.drawX, this.screenY, 20);
						} else if (this.stance == 9) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[6], this.drawX, this.screenY, 20);
						}
						break;
					case 7:
					case 13:
					case 14:
						// Airborne states draw the strip 28 px higher, so the clip shows its
						// second row.
						if (this.stance == 3) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[0], this.drawX, this.screenY - 28, 20);
						} else if (this.stance == 9) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[5], this.drawX, this.screenY - 28, 20);
						}
						break;
					case 9:
					case 91:
					case 92:
					case 111:
						if (this.stance == 3) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[0], this.drawX, this.screenY - 28, 20);
						} else if (this.stance == 9) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[5], this.drawX, this.screenY - 28, 20);
						}
						break;
					case 20:
					case 21:
						if (this.stance == 3) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[1], this.drawX, this.screenY, 20);
						} else if (this.stance == 9) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[6], this.drawX, this.screenY, 20);
						}
						break;
					case 101:
						// Also draws a 16x5 slice of strip 2 beside the body: 21 px right when
						// facing 202, or 9 px left when facing 102. Only the 202 case shifts the
						// image up 5 px, so the two sides show different rows of the strip.
						if (this.facing == 202) {
							g.setClip(this.screenX + 21, this.screenY + 12, 16, 5);
							g.drawImage(world.redNinjaImages[2], this.screenX + 21, this.screenY + 12 - 5, 20);
						} else if (this.facing == 102) {
							g.setClip(this.screenX - 9, this.screenY + 12, 16, 5);
							g.drawImage(world.redNinjaImages[2], this.screenX - 9, this.screenY + 12, 20);
						}

						if (this.stance == 3) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[0], this.drawX, this.screenY, 20);
						} else if (this.stance == 9) {
							g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
							g.drawImage(world.redNinjaImages[5], this.drawX, this.screenY, 20);
						}
					}
				}

				// effectX is set frame by frame in states 20 and 21.
				if (this.effectShown == 1) {
					g.setClip(this.screenX, this.screenY, this.bodyWidth, this.bodyHeight);
					g.drawImage(world.redNinjaImages[4], this.effectX, this.screenY, 20);
				}
			}
		}

	}

	/**
	 * Sets drawX to screenX minus a multiple of bodyWidth, and that multiple selects the 28-px
	 * frame. In state 2 facing 202, drawX = screenX - 112 shows frame 4. Timed states end here by
	 * writing nextState, and stepIndex is incremented once at the end of every call.
	 */
	public void updateAnimation() {
		switch (this.state) {
			case 1:
				// Walk cycle of three frames: facing 202 uses frames 3 to 5 and facing 102 uses
				// frames 0 to 2. On the third frame stepIndex is set to -1, so the increment below
				// brings it back to 0.
				if (this.facing == 202) {
					if (this.stepIndex <= 0) {
						this.drawX = this.screenX - this.bodyWidth * 3;
					} else if (this.stepIndex == 1) {
						this.drawX = this.screenX - this.bodyWidth * 4;
					} else if (this.stepIndex >= 2) {
						this.drawX = this.screenX - this.bodyWidth * 5;
						this.stepIndex = -1;
					}
				} else if (this.facing == 102) {
					if (this.stepIndex <= 0) {
						this.drawX = this.screenX - this.bodyWidth * 0;
					} else if (this.stepIndex == 1) {
						this.drawX = this.screenX - this.bodyWidth * 1;
					} else if (this.stepIndex >= 2) {
						this.drawX = this.screenX - this.bodyWidth * 2;
						this.stepIndex = -1;
					}
				}
				break;
			case 2:
				if (this.facing == 202) {
					this.drawX = this.screenX - this.bodyWidth * 4;
				} else if (this.facing == 102) {
					this.drawX = this.screenX - this.bodyWidth * 1;
				}
				break;
			case 4:
				this.effectShown = 0;
				if (this.facing == 102) {
					if (this.stepIndex == 0) {
						this.drawX = this.screenX;
					} else if (this.stepIndex == 1) {
						this.drawX = this.screenX - this.bodyWidth;
					} else if (this.stepIndex >= 2) {
						this.drawX = this.screenX - this.bodyWidth;
					}
				} else if (this.facing == 202) {
					if (this.stepIndex == 0) {
						this.drawX = this.screenX - this.bodyWidth * 2;
					} else if (this.stepIndex == 1) {
						this.drawX = this.screenX - this.bodyWidth * 2;
					} else if (this.stepIndex >= 2) {
						this.drawX = this.screenX - this.bodyWidth * 3;
					}
				}
				break;
			// Lasts one call: stepIndex is set to -1, so the increment leaves it at 0 for state
			// 13. Facing 202 shows frame 7 and facing 102 shows frame 6.
			case 6:
				if (this.facing == 102) {
					this.drawX = this.screenX - this.bodyWidth * 6;
					this.stepIndex = -1;
					this.nextState = 13;
				} else if (this.facing == 202) {
					this.drawX = this.screenX - this.bodyWidth - this.bodyWidth * 6;
					this.stepIndex = -1;
					this.nextState = 13;
				}
				break;
			case 7:
			case 13:
			case 14:
				if (this.facing == 102) {
					this.drawX = this.screenX - this.bodyWidth * 6;
				} else if (this.facing == 202) {
					this.drawX = this.screenX - this.bodyWidth * 9;
				}
				break;
			case 10:
				if (this.facing == 102) {
					this.drawX = this.screenX - this.bodyWidth * 6;
					if (this.stepIndex >= 1) {
						this.nextState = 101;
					}
				} else if (this.facing == 202) {
					this.drawX = this.screenX - this.bodyWidth * 8;
					if (this.stepIndex >= 1) {
						this.nextState = 101;
					}
				}
				break;
			case 12:
				if (this.facing == 202) {
					this.drawX = this.screenX - this.bodyWidth * 4;
				} else if (this.facing == 102) {
					this.drawX = this.screenX - this.bodyWidth * 5;
				}
				if (this.stepIndex > 4) {
					this.active = 0;
				}
				break;
			// Hides the body for stepIndex 0 and 1 and shows it for 2 and 3, while effectX slides
			// one frame per step. At stepIndex 4 it returns to state 2 and hides the effect.
			case 20:
				if (this.facing == 102 || this.facing == 202) {
					this.drawX = this.screenX - this.bodyWidth * 6;
				}

				if (this.stepIndex == 0) {
					this.effectX = this.screenX;
					this.visible = 0;
					this.effectShown = 1;
				} else if (this.stepIndex == 1) {
					this.effectX = this.screenX - this.bodyWidth;
					this.visible = 0;
				} else if (this.stepIndex == 2) {
					this.effectX = this.screenX - this.bodyWidth * 2;
					this.visible = 1;
				} else if (this.stepIndex == 3) {
					this.effectX = this.screenX - this.bodyWidth * 3;
					this.visible = 1;
				} else if (this.stepIndex >= 4) {
					this.nextState = 2;
					this.effectShown = 0;
				}
				break;
			// Runs the visibility in reverse, shown and then hidden, and sets no nextState.
			// think's phase 3 or a score of 9 in updateState2 moves the creature on to state 20.
			case 21:
				if (this.facing == 102 || this.facing == 202) {
					this.drawX = this.screenX - this.bodyWidth * 6;
				}

				if (this.stepIndex == 0) {
					this.effectX = this.screenX;
					this.visible = 1;
					this.effectShown = 1;
				} else if (this.stepIndex == 1) {
					this.effectX = this.screenX - this.bodyWidth;
					this.visible = 1;
				} else if (this.stepIndex == 2) {
					this.effectX = this.screenX - this.bodyWidth * 2;
					this.visible = 0;
				} else if (this.stepIndex == 3) {
					this.effectX = this.screenX - this.bodyWidth * 3;
					this.visible = 0;
				} else if (this.stepIndex >= 4) {
					this.effectShown = 0;
				}
				break;
			case 101:
				if (this.facing == 102) {
					this.drawX = this.screenX - this.bodyWidth * 7;
					if (this.stepIndex >= 1) {
						this.nextState = 2;
					}
				} else if (this.facing == 202) {
					this.drawX = this.screenX - this.bodyWidth * 9;
					if (this.stepIndex >= 1) {
						this.nextState = 2;
					}
				}
				break;
			// Shows frame 0 (frame 2 when facing 202) for stepIndex 0 to 5 and the next frame for
			// 6 to 10, then returns to state 2 once stepIndex passes 10.
			case 111:
				if (this.facing == 102) {
					if (this.stepIndex >= 0 & this.stepIndex <= 5) {
						this.drawX = this.screenX;
					} else if (this.stepIndex > 5 & this.stepIndex <= 10) {
						this.drawX = this.screenX - this.bodyWidth;
					} else if (this.stepIndex > 10) {
						this.drawX = this.screenX - this.bodyWidth;
						this.nextState = 2;
					}
				} else if (this.facing == 202) {
					if (this.stepIndex >= 0 & this.stepIndex <= 5) {
						this.drawX = this.screenX - this.bodyWidth * 2;
					} else if (this.stepIndex > 5 & this.stepIndex <= 10) {
						this.drawX = this.screenX - this.bodyWidth * 3;
					} else if (this.stepIndex > 10) {
						this.drawX = this.screenX - this.bodyWidth * 3;
						this.nextState = 2;
					}
				}
		}

		// Runs after every state, including those that set stepIndex to -1 above, so their next
		// frame starts at 0.
		++this.stepIndex;
	}
}
