/*
 * Runs one enemy through a tick-based state machine. update() calls four steps in turn:
 * updateState moves the body for the current state, updateAi picks an input code in score,
 * handleInput turns that code into nextState and facing, and updatePose sets sprite columns and
 * weapon anchors and advances stepIndex. score is the only link from the AI to the input step, and
 * it is cleared after every handleInput call. Stance 2 walks up to the x in pendingOffsetX and
 * attacks within reach. Stance 8 mixes a long charge with a close item attack, chosen by a random
 * roll. draw and draw2 render the body column, an optional 17 px item frame and a weapon strip
 * from the values updatePose left behind.
 */
import javax.microedition.lcdui.Graphics;

class Enemy2 extends Walker {
  /**
   * Set when stance 8 should roll a new mode on its next AI tick. It starts false, so the first
   * mode is the initial mode 1.
   */
  boolean needsRoll;
  static final int STATE_ATTACK_B = 24;
  static final int STATE_ATTACK_C = 25;
  /**
   * Incremented at the end of every updateAi call, on every path, while actionDelay is reset to 0
   * beside it.
   */
  int tickCount;
  int actionDelay;
  int stepSize = 2;
  int hitboxOffset;
  /**
   * subX and subY are the screen anchor of the weapon strip and icon drawn by draw2, taken from
   * one of the offset tables relative to screenX and screenY.
   */
  int subX;
  int subY;
  /**
   * Pixels moved per tick in state 23. Only the stance 8 constructor sets it (to 8); otherwise it
   * keeps its default of 0.
   */
  int itemType;
  /**
   * Horizontal middle of the body in world coordinates, recomputed at the start of every updateAi
   * and compared with pendingOffsetX by stance 8.
   */
  int centerX;
  /**
   * When 1, draw overlays a 17 px item frame on the body. States 24 set it, and states 2, 7, 12
   * and the end of state 24 clear it.
   */
  int hasItem;
  /**
   * One-based column of the 17 px strip in heavyKnightImages[4]. Frame n is shown by shifting the
   * image (n - 1) * 17 px left, so frame 3 shows the strip from x 34.
   */
  int itemFrame;
  /**
   * When 1, draw2 adds the icon above the weapon. Only state 22 turns it on.
   */
  int showIcon;
  /**
   * Once 0, update and draw both return at once, so the enemy neither moves nor renders. Only
   * state 12 sets it to 0.
   */
  int visible = 1;
  /**
   * counter counts actions in the current stance 8 mode, and mode (1 or 2) picks charging or close
   * approach. Each roll resets both.
   */
  int counter = 1;
  int mode = 1;
  /**
   * Equals the 80 px that mode 2 of stance 8 writes out as a literal when it splits the distance
   * to the target into bands.
   */
  static final int RANGE = 80;
  static final int STATE_DEFEND = 22;
  static final int STATE_HURT3 = 23;
  /**
   * Four x,y pairs for the upright weapon. The first two are for facing 202 at rest and mid-step;
   * the last two are for facing 102, likewise.
   */
  static final int[] defaultOffsets = {5, -22, 5, -21, 18, -22, 18, -21};
  /**
   * Used while facing 102. The first pair anchors the upright weapon in states 10, 22 and 24; the
   * second anchors the level weapon in states 23, 25 and 101.
   */
  static final int[] offsetsFacingLeft = {20, -21, -29, 20};
  /**
   * The same two roles as the table above, used while facing 202.
   */
  static final int[] offsetsFacingRight = {2, -21, 12, 20};
  /**
   * State 4 weapon anchor: the first pair is for facing 202, the second for facing 102.
   */
  static final int[] attackOffsets = {13, -20, 10, -20};

  /**
   * Builds an enemy with a caller-chosen stance and maxHealth, starting at full health. Unlike the
   * other constructor, it leaves speed as inherited and itemType at 0. It starts in state 1 with
   * nextState 7 pending, in patrol mode 12.
   */
  public Enemy2(GameWorld world, int x, int y, int stance, int maxHealth) {
    super(world);
    this.stance = stance;
    this.maxHealth = maxHealth;
    this.health = this.maxHealth;
    bodyWidth = 32;
    bodyHeight = 32;
    lookAheadHead = 10;
    lookAheadFoot = 22;
    worldX = x;
    worldY = y;
    screenX = worldX - this.world.cameraX;
    screenY = worldY - this.world.cameraY;
    spriteHeight = 32;
    hitboxWidth = 52;
    hitboxOffsetY = 40;
    state = 1;
    nextState = 7;
    // Start facing the hero.
    if (this.world.hero.direction == 202) {
      facing = 102;
    } else if (this.world.hero.direction == 102) {
      facing = 202;
    }
    // If the hero's direction is neither 102 nor 202, facing keeps its inherited value, and drawX
    // and the weapon anchor may stay unset until updatePose runs.
    if (facing == 202) {
      drawX = screenX - bodyWidth * 2;
      subX = screenX + defaultOffsets[0];
      subY = screenY + defaultOffsets[1];
    } else if (facing == 102) {
      drawX = screenX;
      subX = screenX + defaultOffsets[4];
      subY = screenY + defaultOffsets[5];
    }
    aiMode = 12;
    visible = 1;
  }

  /**
   * Stance 2 gets 6 health at speed 2. Stance 8 gets 36 health, speed 5 and a state 23 step of 8
   * px. The rest of the setup matches the other constructor.
   */
  public Enemy2(GameWorld world, int x, int y, int stance) {
    super(world);
    if (stance == 2) {
      this.stance = stance;
      maxHealth = 6;
      speed = 2;
    } else if (stance == 8) {
      this.stance = stance;
      maxHealth = 36;
      itemType = 8;
      speed = 5;
    }
    // Stances other than 2 and 8 keep the inherited stance, maxHealth and speed. The health bar
    // shows health out of maxHealth, so it starts full.
    this.health = maxHealth;
    bodyWidth = 32;
    bodyHeight = 32;
    lookAheadHead = 10;
    lookAheadFoot = 22;
    worldX = x;
    worldY = y;
    screenX = worldX - this.world.cameraX;
    screenY = worldY - this.world.cameraY;
    spriteHeight = 32;
    hitboxWidth = 52;
    hitboxOffsetY = 40;
    state = 1;
    nextState = 7;
    if (this.world.hero.direction == 202) {
      facing = 102;
    } else if (this.world.hero.direction == 102) {
      facing = 202;
    }
    if (facing == 202) {
      drawX = screenX - bodyWidth * 2;
      subX = screenX + defaultOffsets[0];
      subY = screenY + defaultOffsets[1];
    } else if (facing == 102) {
      drawX = screenX;
      subX = screenX + defaultOffsets[4];
      subY = screenY + defaultOffsets[5];
    }
    aiMode = 12;
    visible = 1;
  }

  /**
   * Picks the sprite column and weapon anchor for the current state and facing. drawX is screenX
   * minus bodyWidth times a column, so with the clip on the body that column shows. For example,
   * column 6 at bodyWidth 32 draws the sheet 192 px left. nextState set here is taken up by the
   * first commitState of the next update.
   */
  public void updatePose() {
    switch (state) {
      case 2:
      case 7:
        // Standing and airborne share the rest column, 2 when facing 202 and 0 when facing 102.
        // Any item or icon left from an attack is dropped.
        showIcon = 0;
        hasItem = 0;
        if (facing == 202) {
          drawX = screenX - bodyWidth * 2;
          subX = screenX + defaultOffsets[0];
          subY = screenY + defaultOffsets[1];
        } else if (facing == 102) {
          drawX = screenX;
          subX = screenX + defaultOffsets[4];
          subY = screenY + defaultOffsets[5];
        }
        break;
      case 1:
        // Walking alternates two columns each tick. Step 0 shows the rest column and step 1 the
        // next one. stepIndex is then set to -1, so the increment at the end brings it back to 0.
        // Facing 202 alternates columns 2 and 3.
        if (facing == 202) {
          if (stepIndex == 0) {
            drawX = screenX - bodyWidth * 2;
            subX = screenX + defaultOffsets[0];
            subY = screenY + defaultOffsets[1];
          } else if (stepIndex >= 1) {
            drawX = screenX - bodyWidth * 3;
            subX = screenX + defaultOffsets[2];
            subY = screenY + defaultOffsets[3];
            stepIndex = -1;
          }
        } else if (facing == 102) {
          if (stepIndex == 0) {
            drawX = screenX;
            subX = screenX + defaultOffsets[4];
            subY = screenY + defaultOffsets[5];
          } else if (stepIndex >= 1) {
            drawX = screenX - bodyWidth * 1;
            subX = screenX + defaultOffsets[6];
            subY = screenY + defaultOffsets[7];
            stepIndex = -1;
          }
        }
        break;
      case 22:
        // Wind-up before the charge, at column 6 or 4, with the icon counting down from frame 3 to
        // frame 1. At step 10 the icon hides and state 23 follows. When facing 202, steps 1 to 3
        // match no branch and keep frame 3.
        if (facing == 202) {
          drawX = screenX - bodyWidth * 2 - bodyWidth * 4;
          subX = screenX + offsetsFacingRight[0];
          subY = screenY + offsetsFacingRight[1];
          if (stepIndex == 0) {
            showIcon = 1;
            itemFrame = 3;
          } else if (stepIndex > 3 & stepIndex <= 5) {
            itemFrame = 2;
          } else if (stepIndex > 5 & stepIndex <= 9) {
            itemFrame = 1;
          } else if (stepIndex >= 10) {
            showIcon = 0;
            itemFrame = 0;
            nextState = 23;
          }
        } else if (facing == 102) {
          drawX = screenX - bodyWidth * 4;
          subX = screenX + offsetsFacingLeft[0];
          subY = screenY + offsetsFacingLeft[1];
          if (stepIndex >= 0 & stepIndex <= 2) {
            showIcon = 1;
            itemFrame = 3;
          } else if (stepIndex > 3 & stepIndex <= 5) {
            itemFrame = 2;
          } else if (stepIndex > 5 & stepIndex <= 9) {
            itemFrame = 1;
          } else if (stepIndex >= 10) {
            showIcon = 0;
            itemFrame = 0;
            nextState = 23;
          }
        }
        break;
      case 24:
        // Shows item frames 1, 2 and 3 on steps 0 to 2. At step 3 it hides the item and requests
        // state 25.
        if (facing == 202) {
          drawX = screenX - bodyWidth * 2 - bodyWidth * 4;
          subX = screenX + offsetsFacingRight[0];
          subY = screenY + offsetsFacingRight[1];
          if (stepIndex == 0) {
            hasItem = 1;
            itemFrame = 1;
          } else if (stepIndex == 1) {
            itemFrame = 2;
          } else if (stepIndex == 2) {
            itemFrame = 3;
          } else if (stepIndex >= 3) {
            hasItem = 0;
            nextState = 25;
          }
        } else if (facing == 102) {
          drawX = screenX - bodyWidth * 4;
          subX = screenX + offsetsFacingLeft[0];
          subY = screenY + offsetsFacingLeft[1];
          if (stepIndex == 0) {
            hasItem = 1;
            itemFrame = 1;
          } else if (stepIndex == 1) {
            itemFrame = 2;
          } else if (stepIndex == 2) {
            itemFrame = 3;
          } else if (stepIndex >= 3) {
            hasItem = 0;
            nextState = 25;
          }
        }
        break;
      case 10:
        // Holds column 6 or 4 for steps 0 to 2, then hands over to state 101 at step 3.
        if (facing == 202) {
          drawX = screenX - bodyWidth * 2 - bodyWidth * 4;
          subX = screenX + offsetsFacingRight[0];
          subY = screenY + offsetsFacingRight[1];
          if (stepIndex >= 3) {
            nextState = 101;
          }
        } else if (facing == 102) {
          drawX = screenX - bodyWidth * 4;
          subX = screenX + offsetsFacingLeft[0];
          subY = screenY + offsetsFacingLeft[1];
          if (stepIndex >= 3) {
            nextState = 101;
          }
        }
        break;
      case 101:
        // Columns 7 or 5 with the level weapon. After one step it goes back to rest.
        if (facing == 202) {
          drawX = screenX - bodyWidth * 3 - bodyWidth * 4;
          subX = screenX + offsetsFacingRight[2];
          subY = screenY + offsetsFacingRight[3];
          if (stepIndex >= 1) {
            nextState = 2;
          }
        } else if (facing == 102) {
          drawX = screenX - bodyWidth * 1 - bodyWidth * 4;
          subX = screenX + offsetsFacingLeft[2];
          subY = screenY + offsetsFacingLeft[3];
          if (stepIndex >= 1) {
            nextState = 2;
          }
        }
        break;
      case 23:
        // The same pose as state 101, held for the whole charge. updateState decides when the
        // charge ends.
        if (facing == 202) {
          drawX = screenX - bodyWidth * 3 - bodyWidth * 4;
          subX = screenX + offsetsFacingRight[2];
          subY = screenY + offsetsFacingRight[3];
        } else if (facing == 102) {
          drawX = screenX - bodyWidth * 1 - bodyWidth * 4;
          subX = screenX + offsetsFacingLeft[2];
          subY = screenY + offsetsFacingLeft[3];
        }
        break;
      case 25:
        // The same pose again, held until step 5, then back to rest.
        if (facing == 202) {
          drawX = screenX - bodyWidth * 3 - bodyWidth * 4;
          subX = screenX + offsetsFacingRight[2];
          subY = screenY + offsetsFacingRight[3];
          if (stepIndex >= 5) {
            nextState = 2;
          }
        } else if (facing == 102) {
          drawX = screenX - bodyWidth * 1 - bodyWidth * 4;
          subX = screenX + offsetsFacingLeft[2];
          subY = screenY + offsetsFacingLeft[3];
          if (stepIndex >= 5) {
            nextState = 2;
          }
        }
        break;
      case 12:
        // Collapse frames: columns 10 then 11 when facing 102, and 12 then 13 when facing 202.
        // stepIndex is not reset here, so the second column stays until the body hides.
        hasItem = 0;
        showIcon = 0;
        if (facing == 102) {
          if (stepIndex == 0) {
            drawX = screenX - bodyWidth * 10;
          } else if (stepIndex >= 1) {
            drawX = screenX - bodyWidth * 11;
          }
        } else if (facing == 202) {
          if (stepIndex == 0) {
            drawX = screenX - bodyWidth * 12;
          } else if (stepIndex >= 1) {
            drawX = screenX - bodyWidth * 13;
          }
        }
        // Hide after ten frames of this state.
        if (stepIndex >= 10) {
          visible = 0;
        }
        break;
      case 4:
        // Hit pose: column 8 when facing 102 and column 9 when facing 202, with the weapon placed
        // from attackOffsets.
        if (facing == 102) {
          drawX = screenX - bodyWidth * 8;
          subX = screenX + attackOffsets[2];
          subY = screenY + attackOffsets[3];
        } else if (facing == 202) {
          drawX = screenX - bodyWidth * 9;
          subX = screenX + attackOffsets[0];
          subY = screenY + attackOffsets[1];
        }
    }
    // Runs in every state, including those without a case, so the step thresholds above are
    // reached one tick at a time.
    stepIndex++;
  }

  /**
   * Hidden enemies draw nothing. Otherwise the stance 8 health bar is drawn even when the body is
   * off screen, while the body, item and weapon need isOnScreen.
   */
  public void draw(Graphics graphics) {
    if (visible != 1) {
      return;
    }
    // Stance 8 also shows a health bar.
    if (stance == 8) {
      world.drawProgressBar(graphics, 6, 194, 8, this.health, this.maxHealth);
    }
    if (!isOnScreen()) {
      return;
    }
    // Each body draw clips to a bodyWidth by bodyHeight box at screenX, screenY and places the
    // sheet at drawX. Stance 2 uses heavyKnightImages[0] and stance 8 uses [3]. Anchor 20 is TOP |
    // LEFT in MIDP Graphics.
    switch (state) {
      case 2:
        if (stance == 2) {
          graphics.setClip(screenX, screenY, bodyWidth, bodyHeight);
          graphics.drawImage(world.heavyKnightImages[0], drawX, screenY, 20);
        } else if (stance == 8) {
          graphics.setClip(screenX, screenY, bodyWidth, bodyHeight);
          graphics.drawImage(world.heavyKnightImages[3], drawX, screenY, 20);
        }
        if (hasItem == 1) {
          // The item sits in a 17 px square 9 px right and 10 px below the body origin. For
          // example, itemFrame 2 places the strip at screenX - 8, so its second frame falls inside
          // the clip.
          graphics.setClip(screenX + 9, screenY + 10, 17, 17);
          graphics.drawImage(world.heavyKnightImages[4], screenX + 9 - (itemFrame - 1) * 17, screenY + 10, 20);
        }
        // Only the rest state draws the icon shown during aiMode 14, 19 px above the body.
        if (aiMode == 14) {
          graphics.setClip(screenX, screenY - 19, 28, 19);
          // freezeTimer rises by one each tick of frame 14, so this 19 px icon alternates
          // between its two rows every tick.
          graphics.drawImage(world.roleImages[10], screenX, screenY - 19 - 19 * (freezeTimer % 2), 20);
        }
        draw2(graphics);
        return;
      // These states draw the body and item, then fall out to draw2. Any other state goes straight
      // to draw2.
      case 1:
      case 4:
      case 7:
      case 10:
      case 12:
      case 22:
      case 23:
      case 24:
      case 25:
      case 101:
        if (stance == 2) {
          graphics.setClip(screenX, screenY, bodyWidth, bodyHeight);
          graphics.drawImage(world.heavyKnightImages[0], drawX, screenY, 20);
        } else if (stance == 8) {
          graphics.setClip(screenX, screenY, bodyWidth, bodyHeight);
          graphics.drawImage(world.heavyKnightImages[3], drawX, screenY, 20);
        }
        if (hasItem == 1) {
          graphics.setClip(screenX + 9, screenY + 10, 17, 17);
          graphics.drawImage(world.heavyKnightImages[4], screenX + 9 - (itemFrame - 1) * 17, screenY + 10, 20);
        }
    }
    draw2(graphics);
  }

  // Draws the weapon sprite, upright or level depending on the state.
  void draw2(Graphics graphics) {
    // The upright strip is 9 by 49 px from heavyKnightImages[1]. Facing 202 shifts the image 9 px
    // left so that its second 9 px column fills the clip.
    switch (state) {
      case 1:
      case 2:
      case 4:
      case 7:
      case 10:
      case 22:
      case 24:
        if (facing == 102) {
          graphics.setClip(subX, subY, 9, 49);
          graphics.drawImage(world.heavyKnightImages[1], subX, subY, 20);
        } else if (facing == 202) {
          graphics.setClip(subX, subY, 9, 49);
          graphics.drawImage(world.heavyKnightImages[1], subX - 9, subY, 20);
        }
        if (showIcon != 1) {
          break;
        }
        // Both facings place the icon the same way. The clip and image rise by (itemFrame - 1) *
        // 17 px and the image also shifts left by that much, so frame 3 shows the third 17 px
        // column 34 px above subY.
        if (facing == 102) {
          graphics.setClip(subX, subY - (itemFrame - 1) * 17, 17, 17);
          graphics.drawImage(world.heavyKnightImages[4],
              subX - (itemFrame - 1) * 17, subY - (itemFrame - 1) * 17, 20);
        } else if (facing == 202) {
          graphics.setClip(subX, subY - (itemFrame - 1) * 17, 17, 17);
          graphics.drawImage(world.heavyKnightImages[4],
              subX - (itemFrame - 1) * 17, subY - (itemFrame - 1) * 17, 20);
        }
        break;
      case 23:
      case 25:
      case 101:
        // The level strip is 49 by 9 px from heavyKnightImages[2]. Facing 202 shows its second 9
        // px row, and any other facing draws nothing.
        if (facing == 102) {
          graphics.setClip(subX, subY, 49, 9);
          graphics.drawImage(world.heavyKnightImages[2], subX, subY, 20);
        } else {
          if (facing != 202) {
            return;
          }
          graphics.setClip(subX, subY, 49, 9);
          graphics.drawImage(world.heavyKnightImages[2], subX, subY - 9, 20);
        }
    }
  }

  /**
   * Acts on score only in states 1 and 2; in every other state the code is just cleared. Codes 4
   * and 6 walk with facing 102 or 202. From rest, 5 starts state 10, 7 starts state 22 and 8
   * starts state 24.
   */
  public void handleInput() {
    switch (state) {
      case 1:
        // Any input other than 4 or 6, including none, stops the walk. score is cleared
        // after every call, so walking needs input 4 or 6 on each tick.
        if (score != 4 && score != 6) {
          jumping = false;
          sliding = false;
          nextState = 2;
          break;
        }
        // Facing 102 walks by setting sliding and facing 202 by setting jumping. The two are kept
        // exclusive because updateState's walk checks jumping first and moves right.
        if (score == 4) {
          facing = 102;
          if (!sliding) {
            sliding = true;
            if (jumping) {
              jumping = false;
            }
          }
        } else if (score == 6) {
          facing = 202;
          if (!jumping) {
            jumping = true;
            if (sliding) {
              sliding = false;
            }
          }
        } else if (score == 5) {
          nextState = 10;
        } else if (score == 7) {
          nextState = 22;
        } else if (score == 8) {
          nextState = 24;
        }
        break;
      case 2:
        if (score == 4) {
          nextState = 1;
          facing = 102;
        } else if (score == 6) {
          nextState = 1;
          facing = 202;
        } else if (score == 5) {
          nextState = 10;
        } else if (score == 7) {
          nextState = 22;
        } else if (score == 8) {
          nextState = 24;
        }
        break;
    }
    score = 0;
  }

  /**
   * Chooses score for handleInput. aiMode 12 patrols, 11 acts by stance, and 14
   * counts freezeTimer past 60 before going back to 12. Other values only tick.
   */
  public void updateAi() {
    centerX = worldX + bodyWidth / 2;
    // While freezeImmune is set, freezeTimer counts up and clears the flag once it passes 15. The
    // aiMode 14 count shares the same timer and resets it to 0 before setting the flag.
    if (freezeImmune) {
      this.freezeTimer++;
      if (this.freezeTimer > 15) {
        this.freezeTimer = 0;
        freezeImmune = false;
      }
    }
    switch (aiMode) {
      case 11:
        break;
      // Patrol keeps walking while a full speed step is free and has floor; otherwise it sends the
      // opposite code, which turns the enemy around. Meeting the target box switches to mode 11.
      // Either way, the stance code below may overwrite score on the same tick.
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
          }
        }
        break;
      case 14:
        this.freezeTimer++;
        if (this.freezeTimer > 60) {
          this.freezeTimer = 0;
          aiMode = 12;
        }
        // Entering state 4 during frame 14 starts a 16-tick freezeImmune count and goes to frame
        // 11.
        if (state == 4) {
          this.freezeTimer = 0;
          freezeImmune = true;
          aiMode = 11;
        }
        this.actionDelay = 0;
        this.tickCount++;
        return;
      default:
        this.actionDelay = 0;
        this.tickCount++;
        return;
    }
    // Frames 11 and 12 go on to pick an action for the stance.
    switch (stance) {
      case 2:
        // Stance 2 drops back to patrol when the target is more than jumpLimit away horizontally,
        // and score then keeps the patrol choice.
        if (Math.abs(worldX + bodyWidth / 2 - pendingOffsetX) > jumpLimit) {
          aiMode = 12;
          break;
        }
        // Target at smaller x. With the center at 200 and hitboxWidth 52, a target at 140 lies
        // past 148, so the enemy walks with code 4 if the step is clear, else sends 0, which stops
        // a walk. A target at 160 is within reach and gives attack code 5 if
        // isInRange(targetOffsetY, 28) holds, otherwise 0.
        if (worldX + bodyWidth / 2 > pendingOffsetX) {
          if (worldX + bodyWidth / 2 - hitboxWidth > pendingOffsetX) {
            if (findLeftBlockEdge(speed) == speed) {
              if (hasFloorAt(speed)) {
                score = 4;
              } else {
                score = 0;
              }
            } else {
              score = 0;
            }
            break;
          }
          if (isInRange(targetOffsetY, 28)) {
            score = 5;
          } else {
            score = 0;
          }
          facing = 102;
          break;
        }
        // The mirror case for a target at larger x, using code 6, findRightBlockEdge and
        // hasFloorAhead, and setting facing 202 when within reach.
        if (worldX + bodyWidth / 2 < pendingOffsetX) {
          if (worldX + bodyWidth / 2 + hitboxWidth < pendingOffsetX) {
            if (findRightBlockEdge(speed) == speed) {
              if (hasFloorAhead(speed)) {
                score = 6;
              } else {
                score = 0;
              }
            } else {
              score = 0;
            }
            break;
          }
          if (isInRange(targetOffsetY, 28)) {
            score = 5;
          } else {
            score = 0;
          }
          facing = 202;
        }
        break;
      case 8:
        // Within 40 px of either level edge, stance 8 only charges. At rest it first turns toward
        // the target, and on a later tick, with the facing matching, it sends 7 to start state 22.
        if (worldX < 40 | worldX > world.levelWidth - 40) {
          if (centerX > pendingOffsetX) {
            if (state == 2) {
              if (facing == 102) {
                score = 7;
              } else {
                facing = 102;
              }
            }
          } else if (centerX <= pendingOffsetX && state == 2) {
            if (facing == 202) {
              score = 7;
            } else {
              facing = 202;
            }
          }
          break;
        }

        if (this.needsRoll) {
          // A roll of 4 or less picks mode 1 and a higher roll picks mode 2. counter restarts at 1
          // with each roll.
          int roll = world.randomInRange(2, 10);
          this.counter = 1;
          if (roll <= 4) {
            this.mode = 1;
          } else if (roll >= 5) {
            this.mode = 2;
          }
          this.needsRoll = false;
        }
        // Mode 1 charges the same way as near the level edges.
        if (this.mode == 1) {
          if (centerX > pendingOffsetX) {
            if (state == 2) {
              if (facing == 102) {
                score = 7;
              } else {
                facing = 102;
              }
            }
          } else if (centerX <= pendingOffsetX && state == 2) {
            if (facing == 202) {
              score = 7;
            } else {
              facing = 202;
            }
          }
          if (state == 23 & stepIndex == 1) {
            this.counter++;
          }
          if (this.counter >= 1) {
            this.needsRoll = true;
          }
        } else if (this.mode == 2) {
          // Bands of 80 px around centerX. Beyond 80 px the enemy walks toward the target; within
          // 80 px it sends 8 if already facing that way, else the walk code that turns it. For
          // example, center 300 and target 250 give 220 <= 250 <= 300, so facing 102 sends 8 and
          // facing 202 sends 4. Exact boundaries go to the earlier band.
          if (centerX - 80 >= pendingOffsetX) {
            score = 4;
          } else if (centerX >= pendingOffsetX & centerX - 80 <= pendingOffsetX) {
            if (facing == 102) {
              score = 8;
            } else if (facing == 202) {
              score = 4;
            }
          } else if (centerX + 80 >= pendingOffsetX & centerX <= pendingOffsetX) {
            if (facing == 102) {
              score = 6;
            } else if (facing == 202) {
              score = 8;
            }
          } else if (centerX + 80 <= pendingOffsetX) {
            score = 6;
          }
          // Each tick in state 25 adds one, so the first such tick pushes counter past 1 and asks
          // for a new roll.
          if (state == 25) {
            this.counter++;
          }
          if (this.counter > 1) {
            this.needsRoll = true;
          }
        }
        break;
    }
    // Reached by modes 11 and 12, after the stance logic.
    this.actionDelay = 0;
    this.tickCount++;
  }

  /**
   * Moves the body for the current state and requests a new state when footing is gained or lost,
   * or when an animation runs out.
   */
  public void updateState() {
    switch (state) {
      case 7:
        // Airborne: landing returns to rest and clears the drift flags. Otherwise ascending drifts
        // right or descending drifts left by the last entry of GameWorld.hitFrames, and the body
        // falls by findFallDistance(8).
        if (isStanding()) {
          nextState = 2;
          ascending = false;
          descending = false;
          break;
        }
        if (ascending) {
          moveRight(findRightBlockEdge(GameWorld.hitFrames[GameWorld.hitFrames.length - 1]));
        } else if (descending) {
          moveLeft(findLeftBlockEdge(GameWorld.hitFrames[GameWorld.hitFrames.length - 1]));
        }
        descend(findFallDistance(8));
        break;
      case 1:
        // A walk moves speed px in the direction chosen by jumping or sliding. Losing footing
        // sends the enemy to state 7.
        if (isStanding()) {
          if (jumping) {
            moveRight(findRightBlockEdge(speed));
          } else if (sliding) {
            moveLeft(findLeftBlockEdge(speed));
          }
          // descend is applied only when findFallDistance(1) is negative.
          if (findFallDistance(1) < 0) {
            descend(findFallDistance(1));
          }
        } else {
          nextState = 7;
        }
        break;
      case 2:
        if (isStanding()) {
          nextState = 2;
        } else {
          nextState = 7;
        }
        break;
      case 23:
        // The charge moves itemType px per tick toward facing and ends at step 19, unless footing
        // is lost first.
        if (isStanding()) {
          if (facing == 202) {
            moveRight(findRightBlockEdge(itemType));
          } else if (facing == 102) {
            moveLeft(findLeftBlockEdge(itemType));
          }
          if (findFallDistance(1) < 0) {
            descend(findFallDistance(1));
          }
          if (stepIndex >= 19) {
            nextState = 2;
          }
        } else {
          nextState = 7;
        }
        break;
      case 4:
        // Knockback: animationSet 41 pushes left and 42 pushes right. Each step moves by hitFrames
        // (arrayType 51) or idleFrames (52), and the range test keeps stepIndex inside the table.
        if (animationSet == 41) {
          if (arrayType == 51) {
            if (stepIndex >= 0 & stepIndex <= lastFrameIndex) {
              moveLeft(findLeftBlockEdge(hitFrames[stepIndex]));
            }
          } else if (arrayType == 52 && stepIndex >= 0 & stepIndex <= lastFrameIndex) {
            moveLeft(findLeftBlockEdge(idleFrames[stepIndex]));
          }
        } else if (animationSet == 42) {
          if (arrayType == 51) {
            if (stepIndex >= 0 & stepIndex <= lastFrameIndex) {
              moveRight(findRightBlockEdge(hitFrames[stepIndex]));
            }
          } else if (arrayType == 52 && stepIndex >= 0 & stepIndex <= lastFrameIndex) {
            moveRight(findRightBlockEdge(idleFrames[stepIndex]));
          }
        }
        // After the last step of the move table, a positive health goes back to standing. At
        // zero the enemy enters state 12, which sets visible to 0 after ten steps and so ends both
        // update and draw.
        if (stepIndex > lastFrameIndex) {
          if (this.health > 0) {
            nextState = 2;
            return;
          } else {
            nextState = 12;
            return;
          }
        }
        break;
    }
  }

  /**
   * Runs commitState after each step that can set nextState, so physics, AI and input each work
   * from the state the previous step asked for. updatePose runs last, so draw uses offsets
   * computed on this tick.
   */
  public void update() {
    if (visible != 1) {
      return;
    }
    commitState();
    updateState();
    commitState();
    updateAi();
    handleInput();
    commitState();
    updatePose();
  }
}
