/*
 * Holds the play field for one level plus a small menu map: tile grids, every actor list with its
 * live count, the camera and one-shot trigger flags. loadStoryMap rebuilds a level from a binary
 * map resource, first counting each kind of record and then filling arrays sized to those counts.
 * Each play tick, update moves the hero and every actor, fires dialog triggers, spawns shots,
 * applies damage and compacts the growing lists. updateCamera turns world pixels into screen
 * pixels, and drawLevel paints back to front. While scene is nonzero, update only advances a fade
 * or the dialog.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameWorld {
	static final int[] moveSteps = new int[] {
		6, 6, 8, 8, 10, 10, 12, 14
	};
	static final int[] stepCounts = new int[] {
		12, 13, 13, 13, 13
	};
	static final int[] hitFrames = new int[] {
		9, 9, 10, 10, 10
	};
	static final int SCENE_MENU = 1;
	static final int SCENE_STORY = 1;
	static final int SCENE_DIALOG = 2;
	static final int SCENE_LOAD = 1;
	static final int SCENE_FADE = 2;
	static final int SCENE_END = 2;
	int switchCount;
	int wheelCount;
	int lanceCount;
	int trapCount;
	int blockCount;
	int thornCount;
	int coinCount;
	int enemyCount;
	int spearmanCount;
	int soldierCount;
	int monsterCount;
	int crowCount;
	int crowTimer;
	int dogCount;
	int missileCount;
	int shotCount;
	int enemyShotCount;
	int flameCount;
	/**
	 * Transition phase, where 0 is normal play. updateTransition walks 4 to 3 to 2, where the
	 * dialog takes keys, and 1 back to 0, while paint draws the matching fade or dialog.
	 * handleInput sets 4 whenever a trigger fires.
	 */
	int scene;
	/**
	 * Tick counter within a timed transition phase. updateTransition resets it to 0 as soon as it
	 * passes 8, so paint sees values 0 to 8, which drawFade uses as a strip width in pixels.
	 */
	int animFrame;
	static final int SCENE_TITLE = 1;
	static final int TILE_SIZE = 8;
	/**
	 * One-shot dialog flags, one per trigger. handleInput sets a slot to 1 when its trigger fires
	 * so the same tile cannot fire again, and clearLevel zeroes all 18 on each story load. Tiles
	 * 30 to 37 use slots 0 to 7, tile 40 slot 10, 93 slot 11, 41 slot 12, 94 slot 13, 43 slot 14,
	 * 95 slot 15, 44 slot 16 and 96 slot 17.
	 */
	int[] sceneFlags;
	/**
	 * For story maps tileCols holds the level width in tiles and tileRows its height. tileGrid is
	 * therefore indexed [row][col], with tileRows rows and tileCols columns, and levelWidth =
	 * tileCols * 16.
	 */
	public int tileRows;
	public int tileCols;
	/**
	 * Left edge of the view in world pixels; each actor's screen x is its world x minus this.
	 * updateCamera sets it from the hero's position.
	 */
	public int cameraX;
	/**
	 * Top edge of the view in world pixels, set by updateCamera from the hero's worldY and
	 * subtracted from each world y to get a screen y.
	 */
	public int cameraY;
	/**
	 * Level size in pixels (tileRows * 16 and tileCols * 16), set by loadStoryMap. getTileAt
	 * treats points outside 0..size-1 as tile 0, updateCamera pins the camera against these edges,
	 * and checkCollisions compares the bottom of the hero's body with levelHeight.
	 */
	int levelHeight;
	int levelWidth;
	/**
	 * Shared by loadMenuMap, loadStoryMap and loadBgMap. Each opens it, reads, and closes it
	 * through closeMapStream in a finally block, so loads must not overlap.
	 */
	InputStream mapStream;
	GameScreen game;
	/**
	 * Obstacle list grown by updateCrowSpawns, with crowCount live entries. compactArrays removes
	 * dead ones; clearLevel nulls the array and allocateLists gives 100 fresh slots.
	 */
	Obstacle[] crows;
	Image corbieImage;
	/**
	 * missiles, shots, enemyShots and flames grow during play: a spawn writes at index count and
	 * then increments count. update and drawLevel walk indices 0..count inclusive and skip null or
	 * dead slots, and compactArrays drops dead entries. Each is null between clearLevel and
	 * allocateLists.
	 */
	Monster[] missiles;
	Enemy[] shots;
	Enemy[] enemyShots;
	Blast[] flames;
	/**
	 * coins, blocks, traps, lances, thorns, wheels and switches, like the creature lists further
	 * down, are built once by loadStoryMap and sized exactly to the number of matching map
	 * records. A list stays null when its count is 0; every loop over it is bounded by that count,
	 * so it is then never read.
	 */
	Sprite[] coins;
	Image[] dialogImages;
	DialogScreen dialog;
	Image[] bellImages;
	Digger[] blocks;
	Image[] jumpBoardImages;
	CollapsingBridge[] traps;
	Image[] lanceImages;
	Projectile[] lances;
	Image[] extraImages;
	Projectile2[] thorns;
	Image[] idlerWheelImages;
	Pickup[] wheels;
	WorldObject[] switches;
	/**
	 * Raw hit-box records from the map's second section. loadStoryMap scans them twice, once to
	 * count each tileLayer code and once to build the object lists, and stamps some codes straight
	 * into tileGrid.
	 */
	HitBox[] mapObjects;
	TriggerHandler triggerHandler;
	Image[] nocturneImages;
	Image[] duskImages;
	BackgroundScene background;
	Image dogImage;
	PlayerSprite[] dogs;
	Image[] heavyKnightImages;
	Enemy2[] soldiers;
	Image[] redNinjaImages;
	Creature[] monsters;
	Creature[] enemies;
	Image[] spearmanImages;
	Fighter[] spearmen;
	Player2 hero;
	/**
	 * Story tile codes indexed [row][col], one byte per 16-pixel cell, with 0 meaning empty.
	 * loadStoryMap writes codes from object records, trigger codes 30 to 45 and 93 to 96, and some
	 * hit-box codes; getTileAt and getMapTileAt return the absolute value.
	 */
	public byte[][] tileGrid;
	/**
	 * Decoration draw list. Entries built by loadStoryMap carry pixel positions (tile index times
	 * 16 plus a small nudge) in tileCol and tileRow and the draw kind in tileLayer; unused
	 * trailing slots stay null and drawLevel skips them.
	 */
	public TilePos[] sprites;
	/**
	 * Spawn records in tile units; the creature lists are built from these with positions
	 * multiplied by 16.
	 */
	public TilePos[] spawnEntries;
	Image[] nightGroundImages;
	Image[] duskGroundImages;
	static final int SCREEN_WIDTH = 240;
	static final int SCREEN_HEIGHT = 320;
	static final int SCENE_MAP = 1;
	static final int SCENE_PAUSE = 2;
	static final int SCENE_OVER = 3;
	static final int SCENE_WIN = 4;
	static final int SCENE_CREDITS = 5;
	static final int SCENE_TRANSITION = 6;
	static final int SCENE_HELP = 7;
	static final int STATE_IDLE = 10;
	static final int STATE_WALK = 11;
	static final int STATE_ATTACK = 12;
	static final int STATE_HIT = 13;
	/**
	 * Key values latched between ticks by the two setters. update passes pendingInput to the
	 * transition and pendingAction to the hero, then zeroes both, so each latched value acts on
	 * one tick only.
	 */
	int pendingInput = 0;
	int pendingAction = 0;
	public Random random = new Random();
	/**
	 * An actor and a shot list of its own, driven by updateProjectiles and drawn by
	 * drawProjectiles. They use fixed offsets rather than the camera and clearLevel does not touch
	 * them, so they survive level loads.
	 */
	Creature focusActor;
	Enemy[] projectiles;
	int projectileCount;
	/**
	 * Menu map tile codes indexed [row][col], filled by loadMenuMap; getTileAt reads it whenever
	 * game.currentScreen is not 1.
	 */
	public byte[][] mapGrid;
	public int mapCols;
	public int mapRows;
	public int mapPixelWidth;
	public int mapPixelHeight;

	/**
	 * The constructor loads the menu map but no story map, so story arrays stay null and their
	 * counts 0 until loadStoryMap. crows starts with 10 slots, but allocateLists replaces it
	 * with 100 on every story load.
	 */
	public GameWorld(GameScreen game) {
		this.projectileCount = 0;
		// 18 slots, matching the flag indices 0 to 17 that handleInput uses.
		this.sceneFlags = new int[18];
		this.animFrame = 0;
		this.switchCount = 0;
		this.wheelCount = 0;
		this.lanceCount = 0;
		this.trapCount = 0;
		this.blockCount = 0;
		this.thornCount = 0;
		this.coinCount = 0;
		this.enemyCount = 0;
		this.spearmanCount = 0;
		this.soldierCount = 0;
		this.monsterCount = 0;
		this.crowCount = 0;
		this.crowTimer = 0;
		this.dogCount = 0;
		this.scene = 0;
		this.game = game;
		this.nightGroundImages = new Image[20];
		this.duskGroundImages = new Image[19];
		this.roleImages = new Image[12];
		this.spearmanImages = new Image[4];
		this.redNinjaImages = new Image[9];
		this.heavyKnightImages = new Image[5];
		this.nocturneImages = new Image[9];
		this.duskImages = new Image[6];
		this.idlerWheelImages = new Image[3];
		this.lanceImages = new Image[4];
		this.jumpBoardImages = new Image[4];
		this.bellImages = new Image[9];
		this.dialogImages = new Image[5];
		// update reads shots and the other growing lists, which stay null until allocateLists, so
		// a story map must be loaded before play ticks run.
		this.crows = new Obstacle[10];
		this.hero = new Player2(this);
		// The dialog is sized from game.screenWidth and game.screenHeight, so those must already
		// be set on the GameScreen when this constructor runs.
		this.dialog = new DialogScreen(game, this, this.game.screenWidth, this.game.screenHeight);
		this.background = new BackgroundScene(this);
		this.triggerHandler = new TriggerHandler(this);
		// Runs after hero, dialog, background and triggerHandler exist; it fills only mapGrid and
		// its sizes, leaving every story field empty.
		this.loadMenuMap();
		this.focusActor = new Creature(this, 80, 80, 99);
		// Capacity 40; updateProjectiles adds three per volley and reads one slot past the count
		// while compacting.
		this.projectiles = new Enemy[40];
	}

	/**
	 * Declared after the constructor, which still gives it 12 slots, because Java field order does
	 * not affect the constructor body.
	 */
	Image[] roleImages;

	/**
	 * Result lies in min..max. nextInt() * 1234 may wrap around int; the remainder by n = max -
	 * min + 1 lies in -(n-1)..n-1 and Math.abs folds it into 0..n-1. Example: min 3, max 5 gives n
	 * 3 and results 3 to 5. max must not equal min - 1, or the remainder is by zero and throws
	 * ArithmeticException.
	 */
	public int randomInRange(int min, int max) {
		return min + Math.abs(this.random.nextInt() * 1234 % (max - min + 1));
	}

	/**
	 * Draws from min..max-1 and moves every value at or above excluded up by one, so the result
	 * covers min..max without excluded whenever excluded lies in that range. Example: min 0, max
	 * 4, excluded 2: draws 0, 1, 2, 3 become 0, 1, 3, 4.
	 */
	public int randomExcluding(int min, int max, int excluded) {
		int value = this.randomInRange(min, max - 1);
		if(excluded <= value) {
			if (excluded == value) {
				value ++;
			} else {
				value ++;
			}
		}
		return value;
	}

	/**
	 * File names are numbered from 0 up to each array's length, so resizing an array in the
	 * constructor changes how many files are loaded. Image.createImage throws IOException for a
	 * missing resource, and the single catch then skips every load after it, leaving those slots
	 * null.
	 */
	public void loadImages() {
		try {
			for(int i = 0; i < this.dialogImages.length; ++i) {
				this.dialogImages[i] = Image.createImage("/Dialog (" + i + ").png");
			}
			for(int i = 0; i < this.bellImages.length; ++i) {
				this.bellImages[i] = Image.createImage("/Bell (" + i + ").png");
			}
			for(int i = 0; i < this.jumpBoardImages.length; ++i) {
				this.jumpBoardImages[i] = Image.createImage("/JumpBoard (" + i + ").png");
			}
			for(int i = 0; i < this.duskImages.length; ++i) {
				this.duskImages[i] = Image.createImage("/Dusk (" + i + ").png");
			}
			for(int i = 0; i < this.nightGroundImages.length; ++i) {
				this.nightGroundImages[i] = Image.createImage("/Night_Ground (" + i + ").png");
			}
			for(int i = 0; i < this.duskGroundImages.length; ++i) {
				this.duskGroundImages[i] = Image.createImage("/Dusk_Ground (" + i + ").png");
			}
			for(int i = 0; i < this.lanceImages.length; ++i) {
				this.lanceImages[i] = Image.createImage("/Lance_" + i + ".png");
			}
			for(int i = 0; i < this.idlerWheelImages.length; ++i) {
				this.idlerWheelImages[i] = Image.createImage("/IdlerWheel_" + i + ".png");
			}
			for(int i = 0; i < this.nocturneImages.length; ++i) {
				this.nocturneImages[i] = Image.createImage("/Nocturne_" + i + ".png");
			}
			for(int i = 0; i < this.roleImages.length; ++i) {
				this.roleImages[i] = Image.createImage("/Role (" + i + ").png");
			}
			for(int i = 0; i < this.spearmanImages.length; ++i) {
				this.spearmanImages[i] = Image.createImage("/Spearman_" + i + ".png");
			}
			for(int i = 0; i < this.redNinjaImages.length; ++i) {
				this.redNinjaImages[i] = Image.createImage("/RedNinjan (" + i + ").png");
			}
			for(int i = 0; i < this.heavyKnightImages.length; ++i) {
				this.heavyKnightImages[i] = Image.createImage("/HeavyKnight (" + i + ").png");
			}
			this.corbieImage = Image.createImage("/Corbie.png");
			this.dogImage = Image.createImage("/dog.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Covers the 240-pixel width with 30 full-height strips 8 pixels apart in the current colour.
	 * Mode 0 draws strips amount pixels wide, so the screen closes as amount grows; mode 1 draws 8
	 * - amount, so it opens. Example: mode 0, amount 3 fills x 0..2, 8..10 and so on up to
	 * 232..234. Other modes draw nothing.
	 */
	public void drawFade(Graphics graphics, int mode, int amount) {
		if (mode == 0) {
			for (int col = 0; col < 30; ++ col) {
				graphics.fillRect(col * 8, 0, amount, 320);
			}
		} else if (mode == 1) {
			for (int col = 0; col < 30; ++ col) {
				graphics.fillRect(col * 8, 0, 8 - amount, 320);
			}
		}
	}

	/**
	 * Sets the same three GameScreen fields as resetAndStartStory, which additionally calls
	 * game.storeSaveData.
	 */
	void resetState() {
		this.game.showSecondary = false;
		this.game.nextScreen = 3;
		this.game.phase = 3;
	}

	void resetAndStartStory() {
		this.game.showSecondary = false;
		this.game.nextScreen = 3;
		this.game.phase = 3;
		this.game.storeSaveData();
	}

	/**
	 * Loads story map sceneId, then picks the background stage: ids 0 to 3 and 6 to 9 use stage 2,
	 * ids 4 and 5 stage 1, and any other id leaves the stage unchanged. An id outside 0..9 fails
	 * inside loadStoryMap after the level was already cleared. One hero and one background update
	 * run against the new map, and savedValue records the id that handleInput uses for its
	 * per-level checks.
	 */
	void changeScene(int sceneId) {
		this.loadStoryMap(sceneId);
		if (((sceneId >= 0 ? 1 : 0) & (sceneId <= 3 ? 1 : 0)) != 0 || ((sceneId >= 6 ? 1 : 0) & (sceneId <= 9 ? 1 : 0)) != 0) {
			this.background.setStage(2);
		} else if (sceneId == 4 || sceneId == 5) {
			this.background.setStage(1);
		}
		this.hero.update();
		this.background.update();
		this.game.savedValue = sceneId;
	}

	/**
	 * Runs each play tick after hero.update. It first looks for a qualifying dog, then applies
	 * per-level checks, then reads the tile under a probe point and fires at most one dialog
	 * trigger per call.
	 */
	void handleInput() {
		int dogIndex = 0;
		int dogNear = 0;
		// The dog search runs only when hero.digits[1] is at least 1. Because of the break,
		// dogIndex keeps the index of the first match. When none matches it ends at dogCount,
		// but dogNear stays 0, so that index is never used.
		if (this.hero.digits[1] >= 1) {
			for(dogIndex = 0; dogIndex < this.dogCount; ++ dogIndex) {
				// A dog qualifies when it is not in state 12, its frameCount is 0, and its
				// screen position lies within 0..150 by 0..180.
				if (this.dogs[dogIndex].state != 12 && this.dogs[dogIndex].frameCount == 0 &&
					((this.dogs[dogIndex].screenX >= 0 ? 1 : 0) & (this.dogs[dogIndex].screenX <= 150 ? 1 : 0) &
					(this.dogs[dogIndex].screenY >= 0 ? 1 : 0) & (this.dogs[dogIndex].screenY <= 180 ? 1 : 0)) != 0) {
					dogNear = 1;
					break;
				}
			}
		}
		// Per-level checks keyed by game.savedValue, which changeScene sets: level 1 needs a
		// stance-2 soldier in state 12, level 3 a stance-8 one, level 6 a subtype-1 stance-9
		// monster in state 12, and level 8 both of the last two. A match sets hero.effectActive;
		// nothing here clears it, and other levels skip these checks.
		if (this.game.savedValue == 1) {
			for(int idx = 0; idx < this.soldierCount; ++ idx) {
				if (this.soldiers[idx].stance == 2 && this.soldiers[idx].state == 12) {
					this.hero.effectActive = true;
				}
			}
		} else if (this.game.savedValue == 3) {
			for(int idx = 0; idx < this.soldierCount; ++ idx) {
				if (this.soldiers[idx].stance == 8 && this.soldiers[idx].state == 12) {
					this.hero.effectActive = true;
				}
			}
		} else if (this.game.savedValue == 6) {
			for(int idx = 0; idx < this.monsterCount; ++ idx) {
				if (this.monsters[idx].stance == 9 && this.monsters[idx].state == 12 &&
					this.monsters[idx].subtype == 1) {
					this.hero.effectActive = true;
				}
			}
		} else if (this.game.savedValue == 8) {
			for(int idx = 0; idx < this.monsterCount; ++ idx) {
				if (this.monsters[idx].stance == 9 && this.monsters[idx].state == 12 &&
					this.monsters[idx].subtype == 1) {
					for(int idx2 = 0; idx2 < this.soldierCount; ++ idx2) {
						if (this.soldiers[idx2].stance == 8 && this.soldiers[idx2].state == 12) {
							this.hero.effectActive = true;
						}
					}
				}
			}
		}
		// The probe is 14 pixels right of and 20 below the hero's origin. Example: a hero at (100,
		// 60) reads the cell at row 5, column 7.
		int tile = this.getTileAt(this.hero.worldX + 14, this.hero.worldY + 20);
		// The chain is else-if, so one trigger fires per tick. Tiles 30 to 37 call
		// dialog.enterState, while 40, 41, 43, 44 and 93 to 96 call setStateQuiet. The dog branch
		// sits after tile 37, so a fresh trigger tile under the hero wins over a waiting dog on
		// the same tick.
		if (((tile == 30 ? 1 : 0) & (this.sceneFlags[0] == 0 ? 1 : 0)) != 0) {
			this.scene = 4;
			this.sceneFlags[0] = 1;
			this.dialog.enterState(tile);
		} else if (((tile == 31 ? 1 : 0) & (this.sceneFlags[1] == 0 ? 1 : 0)) != 0) {
			this.scene = 4;
			this.sceneFlags[1] = 1;
			this.dialog.enterState(tile);
		} else if (((tile == 32 ? 1 : 0) & (this.sceneFlags[2] == 0 ? 1 : 0)) != 0) {
			this.scene = 4;
			this.sceneFlags[2] = 1;
			this.dialog.enterState(tile);
		} else if (((tile == 34 ? 1 : 0) & (this.sceneFlags[4] == 0 ? 1 : 0)) != 0) {
			this.scene = 4;
			this.sceneFlags[4] = 1;
			this.dialog.enterState(tile);
		} else if (((tile == 35 ? 1 : 0) & (this.sceneFlags[5] == 0 ? 1 : 0)) != 0) {
			this.scene = 4;
			this.sceneFlags[5] = 1;
			this.dialog.enterState(tile);
		} else if (((tile == 36 ? 1 : 0) & (this.sceneFlags[6] == 0 ? 1 : 0)) != 0) {
			this.scene = 4;
			this.sceneFlags[6] = 1;
			this.dialog.enterState(tile);
		} else if (((tile == 37 ? 1 : 0) & (this.sceneFlags[7] == 0 ? 1 : 0)) != 0) {
			this.scene = 4;
			this.sceneFlags[7] = 1;
			this.dialog.enterState(tile);
		} else if (this.hero.digits[1] >= 1 && dogNear == 1 && this.hero.isStanding()) {
			this.scene = 4;
			// Setting frameCount to 1 stops this dog from qualifying again, since the search
			// requires frameCount 0.
			this.dogs[dogIndex].frameCount = 1;
			this.dialog.enterStateWithIndex(38, dogIndex);
		} else if (((tile == 40 ? 1 : 0) & (this.sceneFlags[10] == 0 ? 1 : 0)) != 0) {
			this.sceneFlags[10] = 1;
			this.scene = 4;
			this.dialog.setStateQuiet(tile);
		} else if (((tile == 93 ? 1 : 0) & (this.sceneFlags[11] == 0 ? 1 : 0)) != 0) {
			for(int idx = 0; idx < this.soldierCount; ++idx) {
				if (this.soldiers[idx].stance == 2 && this.soldiers[idx].state == 12) {
					this.sceneFlags[11] = 1;
					this.scene = 4;
					this.dialog.setStateQuiet(tile);
				}
			}
		} else if (((tile == 41 ? 1 : 0) & (this.sceneFlags[12] == 0 ? 1 : 0)) != 0) {
			this.sceneFlags[12] = 1;
			this.scene = 4;
			this.dialog.setStateQuiet(tile);
		} else if (((tile == 94 ? 1 : 0) & (this.sceneFlags[13] == 0 ? 1 : 0)) != 0) {
			for(int idx = 0; idx < this.soldierCount; ++idx) {
				if (this.soldiers[idx].stance == 8 && this.soldiers[idx].state == 12) {
					this.sceneFlags[13] = 1;
					this.scene = 4;
					this.dialog.setStateQuiet(tile);
				}
			}
		} else if (((tile == 33 ? 1 : 0) & (this.sceneFlags[3] == 0 ? 1 : 0)) != 0) {
			this.scene = 4;
			this.sceneFlags[3] = 1;
			this.dialog.enterState(tile);
		} else if (((tile == 43 ? 1 : 0) & (this.sceneFlags[14] == 0 ? 1 : 0)) != 0) {
			this.sceneFlags[14] = 1;
			this.scene = 4;
			this.dialog.setStateQuiet(tile);
		} else if (((tile == 95 ? 1 : 0) & (this.sceneFlags[15] == 0 ? 1 : 0)) != 0) {
			for(int idx = 0; idx < this.monsterCount; ++idx) {
				if (this.monsters[idx].stance == 9 && this.monsters[idx].state == 12 &&
					this.monsters[idx].subtype == 1) {
					this.sceneFlags[15] = 1;
					this.scene = 4;
					this.dialog.setStateQuiet(tile);
				}
			}
		} else if (((tile == 44 ? 1 : 0) & (this.sceneFlags[16] == 0 ? 1 : 0)) != 0) {
			this.sceneFlags[16] = 1;
			this.scene = 4;
			this.dialog.setStateQuiet(tile);
		} else if (((tile == 96 ? 1 : 0) & (this.sceneFlags[17] == 0 ? 1 : 0)) != 0) {
			for(int idx = 0; idx < this.monsterCount; ++idx) {
				if (this.monsters[idx].stance == 9 && this.monsters[idx].state == 12 &&
					this.monsters[idx].subtype == 1) {
					for(int idx2 = 0; idx2 < this.soldierCount; ++idx2) {
						if (this.soldiers[idx2].stance == 8 && this.soldiers[idx2].state == 12) {
							this.sceneFlags[17] = 1;
							this.scene = 4;
							this.dialog.setStateQuiet(tile);
						}
					}
				}
			}
		} else if (((tile == 37 ? 1 : 0) & (this.sceneFlags[7] == 0 ? 1 : 0)) != 0) {
			this.scene = 4;
			this.sceneFlags[7] = 1;
			this.dialog.enterState(tile);
		}
	}

	/**
	 * Draws only the overlay for the current phase: nothing in phase 4, closing strips in 3, the
	 * dialog in 2 and opening strips in 1. The clip is reset to the full 240 by 320 screen because
	 * drawLevel can leave a small clip from its last decoration, and colour 0 is black.
	 */
	public void paint(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		if (this.scene != 4) {
			if (this.scene == 3) {
				this.drawFade(graphics, 0, this.animFrame);
			} else if (this.scene == 2) {
				this.dialog.paint(graphics);
			} else if (this.scene == 1) {
				drawFade(graphics, 1, this.animFrame);
			}
		}
	}

	/**
	 * Timed phases last nine ticks: animFrame counts 1 to 9 and the phase moves on when it passes
	 * 8. Example: scene set to 4 on tick t becomes 3 on tick t + 9 and 2 on tick t + 18. Phase 2
	 * has no timer here and lasts until something else changes scene; phase 1 counts back to
	 * normal play.
	 */
	void updateTransition(int input) {
		if (this.scene == 4) {
			this.animFrame ++;
			if (this.animFrame > 8) {
				this.scene = 3;
				this.animFrame = 0;
			}
		} else if (this.scene == 3) {
			this.animFrame ++;
			if (this.animFrame > 8) {
				this.scene = 2;
				this.animFrame = 0;
			}
		} else if (this.scene == 2) {
			this.dialog.handleKey(input);
		} else if (this.scene == 1) {
			this.animFrame ++;
			if (this.animFrame > 8) {
				this.scene = 0;
				this.animFrame = 0;
			}
		}
	}

	/**
	 * Latches a key value; update consumes it on the next tick and then clears it.
	 */
	void setPendingInput(int pendingInput) {
		this.pendingInput = pendingInput;
	}

	void setPendingAction(int action) {
		this.pendingAction = action;
	}

	/**
	 * Adds one Obstacle every 1001 ticks, since the timer must exceed 1000. crows holds 100
	 * entries after allocateLists, and compactArrays removes dead ones.
	 */
	void updateCrowSpawns() {
		this.crowTimer ++;
		if (this.crowTimer > 1000) {
			this.crows[this.crowCount] = new Obstacle(this);
			this.crowCount ++;
			this.crowTimer = 0;
		}
	}

	/**
	 * Drives the separate focusActor display. Positions use fixed offsets instead of the camera:
	 * screen x is world x minus 64. The actor is aimed at (128, targetY), and while it is in state
	 * 111 at stepIndex 3 it fires a volley.
	 */
	void updateProjectiles(int targetY) {
		int targetX = 128;
		int halfHeight = 64;
		this.focusActor.screenX = this.focusActor.worldX - halfHeight;
		this.focusActor.screenY = this.focusActor.worldY;
		this.focusActor.setOffsets(targetX, targetY);
		this.focusActor.tick();
		for(int index = 0; index < this.projectileCount; ++ index) {
			this.projectiles[index].screenX = this.projectiles[index].posX - halfHeight;
			this.projectiles[index].screenY = this.projectiles[index].posY;
		}
		for(int index = 0; index < this.projectileCount; ++ index) {
			this.projectiles[index].update();
		}
		int state = this.focusActor.state;
		// A volley is three shots: one straight at the target and two aimed 40 pixels to either
		// side, split vertically when the horizontal gap is the larger and horizontally otherwise.
		// Example: origin (60, 100), target (128, 90): the x gap 68 beats the y gap 10, so the
		// side shots aim at (128, 130) and (128, 50).
		if (state == 111 && this.focusActor.stepIndex == 3) {
			int originX = this.focusActor.worldX + 14;
			int originY = this.focusActor.worldY + 14;
			int spread = 40;
			if (Math.abs(originX - targetX) >= Math.abs(originY - targetY)) {
				this.projectiles[this.projectileCount] = new Enemy(this, originX, originY, targetX, targetY + spread, 2);
				++ this.projectileCount;
				this.projectiles[this.projectileCount] = new Enemy(this, originX, originY, targetX, targetY - spread, 2);
				++ this.projectileCount;
			} else {
				this.projectiles[this.projectileCount] = new Enemy(this, originX, originY, targetX + spread, targetY, 2);
				++ this.projectileCount;
				this.projectiles[this.projectileCount] = new Enemy(this, originX, originY, targetX - spread, targetY, 2);
				++ this.projectileCount;
			}
			this.projectiles[this.projectileCount] = new Enemy(this, originX, originY, targetX, targetY, 2);
			++ this.projectileCount;
		}
		// Same removal rule as compactArrays: with two or more entries each dead one is cut by
		// shifting later slots down one; with a single entry only slot 0 is checked; with none
		// nothing happens.
		if (this.projectileCount + 1 > 2) {
			for(int index = 0; index < this.projectileCount + 1; ++ index) {
				if (this.projectiles[index] != null && this.projectiles[index].alive == 0) {
					for(int index2 = index; index2 < this.projectileCount + 1; ++ index2) {
						this.projectiles[index2] = this.projectiles[index2 + 1];
					}
					this.projectileCount --;
				}
			}
		} else if (this.projectileCount + 1 > 1) {
			if (this.projectiles[0] != null && this.projectiles[0].alive == 0) {
				-- this.projectileCount;
			}
		}
	}

	/**
	 * Order matters. The hero takes input and moves first, then triggers and the background run,
	 * and every creature list gets the hero's position through setOffsets before it ticks.
	 * Spawning follows movement so shots start from the new positions, hits and damage are
	 * resolved next, and compactArrays runs last so dead entries are gone before the next draw.
	 */
	void update() {
		if (this.scene != 0) {
			this.updateTransition(this.pendingInput);
		} else {
			this.hero.setInput(this.pendingAction);
			this.hero.update();
			this.handleInput();
			this.background.update();
			for(int idx = 0; idx < this.spearmanCount; ++ idx) {
				this.spearmen[idx].setOffsets(this.hero.worldX, this.hero.worldY);
				this.spearmen[idx].tick();
			}
			for(int idx = 0; idx < this.soldierCount; ++ idx) {
				this.soldiers[idx].setOffsets(this.hero.worldX, this.hero.worldY);
				this.soldiers[idx].update();
			}
			// When a subtype-1 monster reaches state 12, every subtype-2 monster is told to enter
			// state 12 as well.
			for(int idx = 0; idx < this.monsterCount; ++ idx) {
				this.monsters[idx].setOffsets(this.hero.worldX, this.hero.worldY);
				this.monsters[idx].tick();
				if (this.monsters[idx].subtype == 1) {
					int condition = this.monsters[idx].state;
					if (condition == 12) {
						for(int idx2 = 0; idx2 < this.monsterCount; ++ idx2) {
							if (this.monsters[idx2].subtype == 2) {
								Walker walkerObj = this.monsters[idx2];
								walkerObj.nextState = 12;
							}
						}
					}
				}
			}
			for(int idx = 0; idx < this.enemyCount; ++ idx) {
				this.enemies[idx].setOffsets(this.hero.worldX, this.hero.worldY);
				this.enemies[idx].tick();
			}
			for(int idx = 0; idx < this.wheelCount; ++ idx) {
				this.wheels[idx].update();
			}
			for(int idx = 0; idx < this.lanceCount; ++ idx) {
				this.lances[idx].update();
			}
			for(int idx = 0; idx < this.trapCount; ++ idx) {
				this.traps[idx].updateCollapse();
			}
			for(int idx = 0; idx < this.blockCount; ++ idx) {
				this.blocks[idx].step();
			}
			for(int idx = 0; idx < this.thornCount; ++ idx) {
				this.thorns[idx].update();
			}
			for(int idx = 0; idx < this.dogCount; ++ idx) {
				this.dogs[idx].setOffsets(this.hero.worldX, this.hero.worldY);
				this.dogs[idx].step();
			}
			this.updateCrowSpawns();
			for(int idx = 0; idx < this.crowCount; ++ idx) {
				this.crows[idx].update();
			}
			// The growing lists are walked up to and including their count, skipping null or dead
			// slots; slot count is where the next spawn lands.
			for(int idx = 0; idx < this.shotCount + 1; ++ idx) {
				if (this.shots[idx] != null && this.shots[idx].alive != 0) {
					this.shots[idx].update();
				}
			}
			for(int idx = 0; idx < this.missileCount + 1; ++ idx) {
				if (this.missiles[idx] != null && this.missiles[idx].isActive != 0) {
					this.missiles[idx].DoAction();
				}
			}
			for(int idx = 0; idx < this.enemyShotCount + 1; ++ idx) {
				if (this.enemyShots[idx] != null && this.enemyShots[idx].alive != 0) {
					this.enemyShots[idx].update();
				}
			}
			for(int idx = 0; idx < this.flameCount + 1; ++ idx) {
				if (this.flames[idx] != null && this.flames[idx].state != 0) {
					this.flames[idx].tick();
				}
			}
			this.triggerHandler.update();
			this.spawnHeroShots();
			this.spawnEnemyShots();
			this.checkHeroHits();
			this.checkCollisions();
			this.compactArrays();
		}
		// Cleared on every tick, whether or not a transition ran, so a key latched during a
		// transition never reaches the hero later.
		this.pendingAction = 0;
		this.pendingInput = 0;
	}

	/**
	 * Drops every per-level array and zeroes every count and trigger flag. loadStoryMap depends on
	 * this: its spawn counts (enemyCount, dogCount, spearmanCount, soldierCount, monsterCount) only
	 * increment and are not reset there. After this call, crows, missiles, shots, enemyShots and
	 * flames stay null until allocateLists.
	 */
	public void clearLevel() {
		this.tileGrid = null;
		this.sprites = null;
		this.spawnEntries = null;
		this.mapObjects = null;
		this.switches = null;
		this.wheels = null;
		this.lances = null;
		this.traps = null;
		this.blocks = null;
		this.thorns = null;
		this.coins = null;
		this.enemies = null;
		this.dogs = null;
		this.spearmen = null;
		this.soldiers = null;
		this.monsters = null;
		// Dropped so that a map without an object of type 46 leaves it null.
		this.hero.targetPos = null;
		this.switchCount = 0;
		this.wheelCount = 0;
		this.lanceCount = 0;
		this.trapCount = 0;
		this.blockCount = 0;
		this.thornCount = 0;
		this.coinCount = 0;
		this.spearmanCount = 0;
		this.soldierCount = 0;
		this.monsterCount = 0;
		this.enemyCount = 0;
		this.dogCount = 0;
		this.missileCount = 0;
		this.shotCount = 0;
		this.enemyShotCount = 0;
		this.flameCount = 0;
		this.crowCount = 0;
		this.crowTimer=0;
		this.crows=null;
		// Zeroing the flags lets the trigger tiles of the next level fire again.
		for(int idx = 0; idx < this.sceneFlags.length; ++ idx) {
			this.sceneFlags[idx] = 0;
		}
		this.missiles = null;
		this.shots = null;
		this.enemyShots = null;
		this.flames = null;
	}

	/**
	 * Capacities: crows 100, missiles 50, shots 20, enemyShots 100, flames 50. Spawning writes
	 * at index count and compactArrays reads index count + 1, so each list needs room beyond its
	 * live count. spawnEnemyShots is the only spawner that catches ArrayIndexOutOfBoundsException.
	 */
	public void allocateLists() {
		this.crows = new Obstacle[100];
		this.missiles = new Monster[50];
		this.shots = new Enemy[20];
		this.enemyShots = new Enemy[100];
		this.flames = new Blast[50];
	}

	/**
	 * Reads /Menu.map: width and height in pixels as 4-byte big-endian values, divided by 16 into
	 * tile counts, then a 2-byte record count, six skipped bytes and 3-byte records of type,
	 * column and row. Only types 1, 12 and 13 mark mapGrid; other records are read and ignored.
	 * Exceptions are swallowed, so a bad file leaves a partial grid.
	 */
	public void loadMenuMap() {
		try {
			this.mapStream = this.getClass().getResourceAsStream("/Menu.map");
			if (this.mapStream == null) {
				System.out.println("read file fail!!");
			} else {
				byte[] buf = new byte[1];
				// read() returns one unsigned byte 0..255, so the four shifted values add up to a
				// big-endian int. Example: bytes 00 00 01 E0 give 480 pixels, or 30 columns.
				this.mapCols = (this.mapStream.read() << 24) + (this.mapStream.read() << 16)
                                   + (this.mapStream.read() << 8) + (this.mapStream.read() << 0);
				this.mapCols /= 16;
				this.mapRows = (this.mapStream.read() << 24) + (this.mapStream.read() << 16)
                                   + (this.mapStream.read() << 8) + (this.mapStream.read() << 0);
				this.mapRows /= 16;
				this.mapPixelHeight = this.mapRows * 16;
				this.mapPixelWidth = this.mapCols * 16;
				int entryCount = (this.mapStream.read() << 8) + (this.mapStream.read() << 0);
				// The six skipped bytes fill the place of the story format's last three 2-byte
				// counts, so both headers are 16 bytes long.
				this.mapStream.read();
				this.mapStream.read();
				this.mapStream.read();
				this.mapStream.read();
				this.mapStream.read();
				this.mapStream.read();
				this.mapGrid = new byte[this.mapRows][this.mapCols];
				for(int row = 0; row < this.mapRows; ++ row) {
					for(int col = 0; col < this.mapCols; ++ col) {
						this.mapGrid[row][col] = 0;
					}
				}
				for(int entry = 0; entry < entryCount; ++ entry) {
					this.mapStream.read(buf, 0, 1);
					byte type = buf[0];
					this.mapStream.read(buf, 0, 1);
					// Coordinates are stored as signed bytes; adding 128 maps -128..127 onto
					// 0..255. Example: byte -128 gives column 0 and byte 0 gives column 128.
					int col = buf[0] + 128;
					this.mapStream.read(buf, 0, 1);
					int row = buf[0] + 128;
					// Type 13 also writes the cell to its right, so such a record cannot sit in
					// the last column without throwing.
					if (type == 1) {
						this.mapGrid[row][col] = 10;
					} else if (type == 12) {
						this.mapGrid[row][col] = 7;
					} else if (type == 13) {
						this.mapGrid[row][col] = 7;
						this.mapGrid[row][col + 1] = 7;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			this.closeMapStream();
		}
	}

	/**
	 * Story map format, read in this exact order. First a 16-byte header: width and height in
	 * pixels as 4-byte big-endian values, then 2-byte counts of objects, hit boxes, sprites and
	 * spawns. Then objects (3 bytes each), hit boxes (4 bytes: type, column, row, unsigned extra
	 * byte), sprites (3 bytes) and spawns (3 bytes). Reordering any read shifts everything after
	 * it. An exception is printed, and a bad map leaves the level partly built.
	 */
	public void loadStoryMap(int mapIndex) {
		// Clearing first resets every count that the passes below increment, and allocating the
		// growing lists here means they exist even when the file fails to load.
		this.clearLevel();
		this.allocateLists();
		// Ten resources, so mapIndex must be 0..9; a bad index throws inside the try and is
		// printed after the level was already cleared.
		String[] storyMaps = new String[] {
			"/StoryMap_1.map", "/StoryMap_boss1.map", "/StoryMap_2.map", "/StoryMap_boss2.map",
			"/StoryMap_3.map", "/StoryMap_4.map", "/StoryMap_boss4.map", "/StoryMap_5.map",
			"/StoryMap_boss5.map", "/StoryMap_6.map"
		};

		try {
			this.mapStream = this.getClass().getResourceAsStream(storyMaps[mapIndex]);
			if (this.mapStream == null) {
				System.out.println("read file fail!!");
			} else {
				byte[] buf = new byte[1];
				this.tileCols = (this.mapStream.read() << 24) + (this.mapStream.read() << 16)
		                        + (this.mapStream.read() << 8) + (this.mapStream.read() << 0);
				this.tileCols /= 16;
				this.tileRows = (this.mapStream.read() << 24) + (this.mapStream.read() << 16)
		                        + (this.mapStream.read() << 8) + (this.mapStream.read() << 0);
				this.tileRows /= 16;
				int objectCount = (this.mapStream.read() << 8) + (this.mapStream.read() << 0);
				int hitBoxCount = (this.mapStream.read() << 8) + (this.mapStream.read() << 0);
				int spriteCount = (this.mapStream.read() << 8) + (this.mapStream.read() << 0);
				int spawnCount = (this.mapStream.read() << 8) + (this.mapStream.read() << 0);
				// sprites is sized objectCount + spriteCount as an upper bound: some records add
				// no entry, for example objects 30 to 45 and 47 and sprite records 93 to 96, and
				// those trailing slots stay null.
				this.tileGrid = new byte[this.tileRows][this.tileCols];
				this.sprites = new TilePos[objectCount + spriteCount];
				this.spawnEntries = new TilePos[spawnCount];
				int spriteIndex = 0;
				this.levelWidth = this.tileCols * 16;
				this.levelHeight = this.tileRows * 16;
				for(int row = 0; row < this.tileRows; ++ row) {
					for(int col = 0; col < this.tileCols; ++ col) {
						this.tileGrid[row][col] = 0;
					}
				}
				// Each object record first stamps codes into tileGrid and then, in the second
				// chain below, may add a draw entry. Several types write neighbouring cells, such
				// as a 2x2 block of 10 for types 2, 3, 17 and 18, a column of four for 5 and 6,
				// and a row of 7s one row lower for 23 to 27, so an object at the grid edge throws
				// and ends the load.
				for(int entry = 0; entry < objectCount; ++ entry) {
					this.mapStream.read(buf, 0, 1);
					byte type = buf[0];
					this.mapStream.read(buf, 0, 1);
					int col = buf[0] + 128;
					this.mapStream.read(buf, 0, 1);
					int row = buf[0] + 128;
					if (type == 1) {
						this.tileGrid[row][col] = 10;
					} else if (type == 2) {
						this.tileGrid[row][col] = 10;
						this.tileGrid[row][col + 1] = 10;
						this.tileGrid[row + 1][col] = 10;
						this.tileGrid[row + 1][col + 1] = 10;
					} else if (type == 3) {
						this.tileGrid[row][col] = 10;
						this.tileGrid[row][col + 1] = 10;
						this.tileGrid[row + 1][col] = 10;
						this.tileGrid[row + 1][col + 1] = 10;
					} else if (type == 4) {
					} else if (type == 5) {
						this.tileGrid[row][col] = 1;
						this.tileGrid[row + 1][col] = 1;
						this.tileGrid[row + 2][col] = 1;
						this.tileGrid[row + 3][col] = 1;
					} else if (type == 6) {
						this.tileGrid[row][col] = 4;
						this.tileGrid[row + 1][col] = 4;
						this.tileGrid[row + 2][col] = 4;
						this.tileGrid[row + 3][col] = 4;
					} else if (type == 7) {
					} else if (type == 8) {
						this.tileGrid[row][col + 1] = 2;
					} else if (type == 9) {
						this.tileGrid[row][col] = 5;
					} else if (type == 10) {
						this.tileGrid[row - 1][col] = 11;
						this.tileGrid[row][col + 1] = 3;
					} else if (type == 11) {
						this.tileGrid[row - 1][col + 1] = 11;
						this.tileGrid[row][col] = 6;
					} else if (type == 12) {
						this.tileGrid[row][col] = 7;
					} else if (type == 13) {
						this.tileGrid[row][col] = 7;
						this.tileGrid[row][col + 1] = 7;
					} else if (type == 14) {
						this.tileGrid[row][col] = 12;
					} else if (type == 15) {
						this.tileGrid[row][col] = 12;
					} else if (type == 16) {
						this.tileGrid[row][col] = 10;
					} else if (type == 17) {
						this.tileGrid[row][col] = 10;
						this.tileGrid[row][col + 1] = 10;
						this.tileGrid[row + 1][col] = 10;
						this.tileGrid[row + 1][col + 1] = 10;
					} else if (type == 18) {
						this.tileGrid[row][col] = 10;
						this.tileGrid[row][col + 1] = 10;
						this.tileGrid[row + 1][col] = 10;
						this.tileGrid[row + 1][col + 1] = 10;
					} else if (type == 19) {
						this.tileGrid[row][col - 1] = 11;
						this.tileGrid[row + 1][col] = 1;
						this.tileGrid[row + 2][col] = 1;
						this.tileGrid[row][col + 2] = 11;
						this.tileGrid[row + 1][col + 1] = 4;
						this.tileGrid[row + 2][col + 1] = 4;
					} else if (type == 20) {
						this.tileGrid[row][col] = 1;
						this.tileGrid[row + 1][col] = 1;
						this.tileGrid[row + 2][col] = 1;
						this.tileGrid[row][col + 1] = 4;
						this.tileGrid[row + 1][col + 1] = 4;
						this.tileGrid[row + 2][col + 1] = 4;
					} else if (type == 21) {
					} else if (type == 22) {
					} else if (type == 23) {
						this.tileGrid[row + 1][col] = 7;
						this.tileGrid[row + 1][col + 1] = 7;
						this.tileGrid[row + 1][col + 2] = 7;
						this.tileGrid[row + 1][col + 3] = 7;
					} else if (type == 24) {
						this.tileGrid[row + 1][col] = 7;
						this.tileGrid[row + 1][col + 1] = 7;
						this.tileGrid[row + 1][col + 2] = 7;
					} else if (type == 25) {
						this.tileGrid[row + 1][col] = 7;
						this.tileGrid[row + 1][col + 1] = 7;
						this.tileGrid[row + 1][col + 2] = 7;
					} else if (type == 26) {
						this.tileGrid[row + 1][col] = 7;
						this.tileGrid[row + 1][col + 1] = 7;
						this.tileGrid[row + 1][col + 2] = 7;
						this.tileGrid[row + 1][col + 3] = 7;
					} else if (type == 27) {
						this.tileGrid[row + 1][col] = 7;
						this.tileGrid[row + 1][col + 1] = 7;
						this.tileGrid[row + 1][col + 2] = 7;
					} else if (type == 28) {
						this.tileGrid[row][col] = 12;
					} else if (type == 29) {
						this.tileGrid[row][col] = 12;
					} else if (type >= 30 & type < 46) {
						this.tileGrid[row][col] = type;
					}  else if (type == 46) {
						this.hero.targetPos = new int[2];
						this.hero.targetPos[0] = col * 16;
						this.hero.targetPos[1] = row * 16 + 5;
					} else if (type == 47) {
						if (col < this.tileCols / 2) {
							this.hero.direction = 202;
						} else if (col >= this.tileCols / 2) {
							this.hero.direction = 102;
						}
						this.hero.respawn(col * 16, row * 16 + 4);
					}
					// Maps the object type to the draw kind that drawLevel reads: 1 to 4 keep
					// their type, 5 to 7 become 5, 8 and 10 become 6, 9 and 11 become 7, 12 to 15
					// become 8 to 11, 16 to 29 keep their type with small pixel nudges for 23 to
					// 27, and 46 stays 46. Kinds 1 to 15 index nightGroundImages at kind - 1 and
					// 16 to 29 index duskGroundImages.
					if (type >= 1 & type <= 4) {
						this.sprites[spriteIndex] = new TilePos(col * 16, row * 16, type);
						++ spriteIndex;
					} else if (type >= 5 & type <= 7) {
						this.sprites[spriteIndex] = new TilePos(col * 16, row * 16, 5);
						++ spriteIndex;
					} else if (type == 8 || type == 10) {
						this.sprites[spriteIndex] = new TilePos(col * 16, row * 16, 6);
						++ spriteIndex;
					} else if (type == 9 || type == 11) {
						this.sprites[spriteIndex] = new TilePos(col * 16, row * 16, 7);
						++ spriteIndex;
				    } else if (type >= 12 & type <= 15) {
						this.sprites[spriteIndex] = new TilePos(col * 16, row * 16, type - 4);
						++ spriteIndex;
				    } else if (type >= 16 & type < 23) {
						this.sprites[spriteIndex] = new TilePos(col * 16, row * 16, type);
						++ spriteIndex;
				    } else if (type == 23) {
						this.sprites[spriteIndex] = new TilePos(col * 16, row * 16 + 8, type);
						++ spriteIndex;
				    } else if (type == 24) {
						this.sprites[spriteIndex] = new TilePos(col * 16 - 5, row * 16 + 10, type);
						++ spriteIndex;
				    } else if (type == 25) {
						this.sprites[spriteIndex] = new TilePos(col * 16 - 4, row * 16 + 10, type);
						++ spriteIndex;
				    } else if (type >= 26 & type <= 27) {
						this.sprites[spriteIndex] = new TilePos(col * 16, row * 16 + 8, type);
						++ spriteIndex;
					} else if (type >= 28 & type <= 29) {
						this.sprites[spriteIndex] = new TilePos(col * 16, row * 16, type);
						++ spriteIndex;
					} else if (type == 46) {
						this.sprites[spriteIndex] = new TilePos(col * 16, row * 16 + 2, type);
						++ spriteIndex;
					}
				}
				this.mapObjects = new HitBox[hitBoxCount];
				for(int hitBoxIdx = 0; hitBoxIdx < hitBoxCount; ++ hitBoxIdx) {
					this.mapStream.read(buf, 0, 1);
					byte type = buf[0];
					this.mapStream.read(buf, 0, 1);
					int tileX = buf[0] + 128;
					this.mapStream.read(buf, 0, 1);
					int tileY = buf[0] + 128;
					int extra = this.mapStream.read() << 0;
					this.mapObjects[hitBoxIdx] = new HitBox(tileX, tileY, type, extra);
				}
				int enemyIndex = 0;
				int markerCount = 0;
				int markerIndex = 0;
				this.switchCount = 0;
				int switchIndex = 0;
				this.wheelCount = 0;
				int wheelIndex = 0;
				this.lanceCount = 0;
				int lanceIndex = 0;
				this.trapCount = 0;
				int trapIndex = 0;
				this.blockCount = 0;
				int blockIndex = 0;
				this.thornCount = 0;
				int thornIndex = 0;
				this.coinCount = 0;
				int coinIndex = 0;
				// The first pass over the hit boxes only counts each code so every object array
				// can be sized exactly; the pass below fills them with running indices. Both
				// passes must test the same codes in the same order, or an index runs past its
				// array. Switch codes and coin codes 63 to 66 are also stamped into tileGrid here.
				for(int idx = 0; idx < this.mapObjects.length; ++ idx) {
					if (this.mapObjects[idx].tileLayer == 50 || this.mapObjects[idx].tileLayer == 52 ||
						this.mapObjects[idx].tileLayer == 54 || this.mapObjects[idx].tileLayer == 55 ||
						this.mapObjects[idx].tileLayer == 57 || this.mapObjects[idx].tileLayer == 59) {
						this.tileGrid[this.mapObjects[idx].tileRow][this.mapObjects[idx].tileCol] = (byte) this.mapObjects[idx].tileLayer;
						++ this.switchCount;
					} else if (this.mapObjects[idx].tileLayer == 51) {
						++ this.wheelCount;
					} else if (this.mapObjects[idx].tileLayer == 56) {
						++ this.lanceCount;
					} else if (this.mapObjects[idx].tileLayer == 53) {
						++ this.trapCount;
					} else if (this.mapObjects[idx].tileLayer == 58) {
						++ this.blockCount;
					} else if (this.mapObjects[idx].tileLayer == 59) {
					} else if (this.mapObjects[idx].tileLayer == 60) {
						++ this.enemyCount;
					} else if (this.mapObjects[idx].tileLayer == 61 || this.mapObjects[idx].tileLayer == 62) {
						++ this.thornCount;
					} else if (this.mapObjects[idx].tileLayer == 63 || this.mapObjects[idx].tileLayer == 64 ||
						       this.mapObjects[idx].tileLayer == 65 || this.mapObjects[idx].tileLayer == 66) {
						this.tileGrid[this.mapObjects[idx].tileRow][this.mapObjects[idx].tileCol] = (byte) this.mapObjects[idx].tileLayer;
						++ this.coinCount;
					} else if (this.mapObjects[idx].tileLayer == 67) {
						++ markerCount;
					}
				}
				// A list is allocated only when its count is nonzero; the fill pass and every
				// later loop reach it only through that count.
				if (this.enemyCount != 0) {
					this.enemies = new Creature[this.enemyCount];
				}
				// The marker arrays are always rebuilt, with length 0 when the map has no code-67
				// box.
				this.hero.xPositions = null;
				this.hero.yPositions = null;
				this.hero.xPositions = new int[markerCount];
				this.hero.yPositions = new int[markerCount];
				if (this.switchCount != 0) {
					this.switches = new WorldObject[this.switchCount];
				}
				if (this.wheelCount != 0) {
					this.wheels = new Pickup[this.wheelCount];
				}
				if (this.lanceCount != 0) {
					this.lances = new Projectile[this.lanceCount];
				}
				if (this.trapCount != 0) {
					this.traps = new CollapsingBridge[this.trapCount];
				}
				if (this.blockCount != 0) {
					this.blocks = new Digger[this.blockCount];
				}
				if (this.thornCount != 0) {
					this.thorns = new Projectile2[this.thornCount];
				}
				if (this.coinCount != 0) {
					this.coins = new Sprite[this.coinCount];
				}
				for(int idx = 0; idx < this.mapObjects.length; ++ idx) {

					if (this.mapObjects[idx].tileLayer == 50 || this.mapObjects[idx].tileLayer == 52 ||
						this.mapObjects[idx].tileLayer == 54 || this.mapObjects[idx].tileLayer == 55 ||
						this.mapObjects[idx].tileLayer == 57 || this.mapObjects[idx].tileLayer == 59) {
						// Switches, thorns and coins receive tile coordinates, while wheels,
						// lances, traps, blocks and enemies get pixels, tile index times 16.
						this.switches[switchIndex] = new WorldObject(this, this.mapObjects[idx].tileCol,
							this.mapObjects[idx].tileRow, this.mapObjects[idx].tileLayer, this.mapObjects[idx].height);
						++ switchIndex;
					} else if (this.mapObjects[idx].tileLayer == 51) {
						this.wheels[wheelIndex] = new Pickup(this, this.mapObjects[idx].tileCol * 16,
							this.mapObjects[idx].tileRow * 16, this.mapObjects[idx].height);
						++ wheelIndex;
					} else if (this.mapObjects[idx].tileLayer == 56) {
						this.lances[lanceIndex] = new Projectile(this, this.mapObjects[idx].tileCol * 16,
							this.mapObjects[idx].tileRow * 16, this.mapObjects[idx].height);
						++ lanceIndex;
					} else if (this.mapObjects[idx].tileLayer == 53) {
						this.traps[trapIndex] = new CollapsingBridge(this, this.mapObjects[idx].tileCol * 16,
							this.mapObjects[idx].tileRow * 16, this.mapObjects[idx].height);
						// A trap also marks three cells of 10 from its own column rightward, so it
						// must sit at least three cells from the right edge.
						this.tileGrid[this.mapObjects[idx].tileRow][this.mapObjects[idx].tileCol] = 10;
						this.tileGrid[this.mapObjects[idx].tileRow][this.mapObjects[idx].tileCol + 1] = 10;
						this.tileGrid[this.mapObjects[idx].tileRow][this.mapObjects[idx].tileCol + 2] = 10;
						++ trapIndex;
					} else if (this.mapObjects[idx].tileLayer == 58) {
						this.blocks[blockIndex] = new Digger(this, this.mapObjects[idx].tileCol * 16,
							this.mapObjects[idx].tileRow * 16, this.mapObjects[idx].height);
						++ blockIndex;
					} else if (this.mapObjects[idx].tileLayer == 59) {
					} else if (this.mapObjects[idx].tileLayer == 60) {
						// Enemies from hit boxes pass the box's height as a fourth argument, while
						// monsters from spawn records pass only 3.
						this.enemies[enemyIndex] = new Creature(this, this.mapObjects[idx].tileCol * 16,
							this.mapObjects[idx].tileRow * 16, 3, this.mapObjects[idx].height);
						++ enemyIndex;
					} else if (this.mapObjects[idx].tileLayer == 61 || this.mapObjects[idx].tileLayer == 62) {
						this.thorns[thornIndex] = new Projectile2(this, this.mapObjects[idx].tileCol,
							this.mapObjects[idx].tileRow, this.mapObjects[idx].tileLayer);
						++ thornIndex;
					} else if (this.mapObjects[idx].tileLayer == 63 || this.mapObjects[idx].tileLayer == 64 ||
					       	   this.mapObjects[idx].tileLayer == 65 || this.mapObjects[idx].tileLayer == 66) {
						this.coins[coinIndex] = new Sprite(this, this.mapObjects[idx].tileCol,
							this.mapObjects[idx].tileRow, this.mapObjects[idx].tileLayer);
						++ coinIndex;
					} else if (this.mapObjects[idx].tileLayer == 67) {
						// Markers are stored in pixels for the hero, then sorted by x below.
						this.hero.xPositions[markerIndex] = this.mapObjects[idx].tileCol * 16;
						this.hero.yPositions[markerIndex] = this.mapObjects[idx].tileRow * 16;
						++ markerIndex;
					}
				}
				// Bubble sort of the markers by x, swapping the y beside each x so pairs stay
				// together. Example: x values 48, 16, 32 become 16, 32, 48 after the first pass.
				for(int idx = 0; idx < this.hero.xPositions.length; ++ idx) {
					for(int idx2 = 0; idx2 < this.hero.xPositions.length - 1; ++ idx2) {
						if (this.hero.xPositions[idx2] > this.hero.xPositions[idx2 + 1]) {
							int tmpX = this.hero.xPositions[idx2];
							int tmpY = this.hero.yPositions[idx2];
							this.hero.xPositions[idx2] = this.hero.xPositions[idx2 + 1];
							this.hero.yPositions[idx2] = this.hero.yPositions[idx2 + 1];
							this.hero.xPositions[idx2 + 1] = tmpX;
							this.hero.yPositions[idx2 + 1] = tmpY;
						}
					}
				}
				// Sprite records: types 71 to 92 add draw entries with per-type pixel nudges,
				// while 93 to 96 are stamped into tileGrid as the conditional trigger tiles
				// handleInput reads and add no entry. Other types are read and skipped.
				for(int idx = 0; idx < spriteCount; ++ idx) {
					this.mapStream.read(buf, 0, 1);
					byte type = buf[0];
					this.mapStream.read(buf, 0, 1);
					int col = buf[0] + 128;
					this.mapStream.read(buf, 0, 1);
					int row = buf[0] + 128;
					if (type >= 71 & type <= 80) {
						if (type == 71 || type == 72 || type == 73) {
							this.sprites[spriteIndex] = new TilePos(col * 16 + 3, row * 16, type);
							++ spriteIndex;
						} else if (type == 74 || type == 75) {
							this.sprites[spriteIndex] = new TilePos(col * 16, row * 16, type);
							++ spriteIndex;
						} else if (type == 76) {
							this.sprites[spriteIndex] = new TilePos(col * 16, row * 16 + 3, type);
							++ spriteIndex;
						} else if (type == 77 || type == 78) {
							this.sprites[spriteIndex] = new TilePos(col * 16, row * 16 + 4, type);
							++ spriteIndex;
						} else if (type == 79) {
							this.sprites[spriteIndex] = new TilePos(col * 16 + 8, row * 16 - 2, type);
							++ spriteIndex;
						} else if (type == 80) {
							this.sprites[spriteIndex] = new TilePos(col * 16, row * 16 - 2, type);
							++ spriteIndex;
						}
					} else if (type >= 81 & type <= 96) {
						if (type == 81 || type == 82) {
							this.sprites[spriteIndex] = new TilePos(col * 16 + 5, row * 16, type);
							++ spriteIndex;
						} else if (type == 83) {
							this.sprites[spriteIndex] = new TilePos(col * 16 + 3, row * 16, type);
							++ spriteIndex;
						} else if (type == 84) {
							this.sprites[spriteIndex] = new TilePos(col * 16 + 4, row * 16, type);
							++ spriteIndex;
						} else if (type == 85) {
							this.sprites[spriteIndex] = new TilePos(col * 16 + 2, row * 16, type);
							++ spriteIndex;
						} else if (type == 86) {
							this.sprites[spriteIndex] = new TilePos(col * 16 + 7, row * 16, type);
							++ spriteIndex;
						} else if (type == 87) {
							this.sprites[spriteIndex] = new TilePos(col * 16, row * 16 + 7, type);
							++ spriteIndex;
						} else if (type == 88 || type == 89 || type == 90) {
							this.sprites[spriteIndex] = new TilePos(col * 16, row * 16 + 13, type);
							++ spriteIndex;
						} else if (type == 91 || type == 92) {
							this.sprites[spriteIndex] = new TilePos(col * 16, row * 16, type);
							++ spriteIndex;
						} else if (type >= 93 & type <= 96) {
							this.tileGrid[row][col] = type;
						}
					}
				}
				// Spawn records keep tile coordinates; the next loop counts them per code before
				// any creature array is made.
				for(int idx = 0; idx < spawnCount; ++ idx) {
					this.mapStream.read(buf, 0, 1);
					byte type = buf[0];
					this.mapStream.read(buf, 0, 1);
					int col = buf[0] + 128;
					this.mapStream.read(buf, 0, 1);
					int row = buf[0] + 128;
					this.spawnEntries[idx] = new TilePos(col, row, type);
				}
				// Counting per code: 104 is a dog, 105 a spearman, 106 and 110 soldiers, 107 to
				// 109 one monster each, 111 two monsters, and 103 nothing. Example: codes 104,
				// 111, 106 give dogCount 1, monsterCount 2 and soldierCount 1.
				for(int idx = 0; idx < this.spawnEntries.length; ++ idx) {
					if (this.spawnEntries[idx].tileLayer != 103) {
						if (this.spawnEntries[idx].tileLayer == 104) {
							++ this.dogCount;
						} else if (this.spawnEntries[idx].tileLayer == 105) {
							++ this.spearmanCount;
						} else if (this.spawnEntries[idx].tileLayer == 106 || this.spawnEntries[idx].tileLayer == 110) {
							++ this.soldierCount;
						} else if (this.spawnEntries[idx].tileLayer == 107) {
							++ this.monsterCount;
						} else if (this.spawnEntries[idx].tileLayer == 108) {
							++ this.monsterCount;
						} else if (this.spawnEntries[idx].tileLayer == 109) {
							++ this.monsterCount;
						} else if (this.spawnEntries[idx].tileLayer == 111) {
							this.monsterCount += 2;
						}
					}
				}
				if (this.dogCount != 0) {
					this.dogs = new PlayerSprite[this.dogCount];
				}
				int dogIdx = 0;
				if (this.spearmanCount != 0) {
					this.spearmen = new Fighter[this.spearmanCount];
				}
				int spearmanIdx = 0;
				if (this.soldierCount != 0) {
					this.soldiers = new Enemy2[this.soldierCount];
				}
				int soldierIdx = 0;
				if (this.monsterCount != 0) {
					this.monsters = new Creature[this.monsterCount];
				}
				int monsterIdx = 0;
				// Fill pass in record order, matching the counting pass above. Codes 106 and 110
				// both fill soldiers and differ only in the last constructor argument, 2 or 8.
				for(int idx = 0; idx < this.spawnEntries.length; ++ idx) {
					if (this.spawnEntries[idx].tileLayer != 103) {
						if (this.spawnEntries[idx].tileLayer == 104) {
							this.dogs[dogIdx] = new PlayerSprite(this, this.spawnEntries[idx].tileCol * 16,
								this.spawnEntries[idx].tileRow * 16);
							++ dogIdx;
						} else if (this.spawnEntries[idx].tileLayer == 105) {
							this.spearmen[spearmanIdx] = new Fighter(this, this.spawnEntries[idx].tileCol * 16,
								this.spawnEntries[idx].tileRow * 16);
							++ spearmanIdx;
						} else if (this.spawnEntries[idx].tileLayer == 106) {
							this.soldiers[soldierIdx] = new Enemy2(this, this.spawnEntries[idx].tileCol * 16,
								this.spawnEntries[idx].tileRow * 16, 2);
							++ soldierIdx;
						} else if (this.spawnEntries[idx].tileLayer == 107) {
							this.monsters[monsterIdx] = new Creature(this, this.spawnEntries[idx].tileCol * 16,
								this.spawnEntries[idx].tileRow * 16, 3);
							++ monsterIdx;
						} else if (this.spawnEntries[idx].tileLayer == 108) {
							this.monsters[monsterIdx] = new Creature(this, this.spawnEntries[idx].tileCol * 16,
								this.spawnEntries[idx].tileRow * 16, 3);
							++ monsterIdx;
						} else if (this.spawnEntries[idx].tileLayer == 109) {
							this.monsters[monsterIdx] = new Creature(this, this.spawnEntries[idx].tileCol * 16,
								this.spawnEntries[idx].tileRow * 16, 3);
							++ monsterIdx;
						} else if (this.spawnEntries[idx].tileLayer == 110) {
							this.soldiers[soldierIdx] = new Enemy2(this, this.spawnEntries[idx].tileCol * 16,
								this.spawnEntries[idx].tileRow * 16, 8);
							++ soldierIdx;
						} else if (this.spawnEntries[idx].tileLayer == 111) {
							// Code 111 puts two creatures on the same cell, which is why the
							// counting pass adds 2 for it.
							this.monsters[monsterIdx] = new Creature(this, this.spawnEntries[idx].tileCol * 16,
								this.spawnEntries[idx].tileRow * 16, 9, 12, 12);
							++ monsterIdx;
							this.monsters[monsterIdx] = new Creature(this, this.spawnEntries[idx].tileCol * 16,
								this.spawnEntries[idx].tileRow * 16, 10, 120, 120);
							++ monsterIdx;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.closeMapStream();
		}
	}

	/**
	 * Replaces background.sprites with the decorations of /BgMap_<bgIndex>.map. The list is
	 * cleared first, so a missing or bad file leaves it null or partly filled; exceptions are
	 * swallowed.
	 */
	public void loadBgMap(int bgIndex) {
		this.background.sprites = null;

		try {
			this.mapStream = this.getClass().getResourceAsStream("/BgMap_" + bgIndex + ".map");
			if (this.mapStream == null) {
				System.out.println("read file fail!!");
			} else {
				// Skips the 8-byte pixel size; then come a 2-byte count and 5-byte records of
				// type, x and y, the last two big-endian. Casting to short lets x or y be
				// negative: bytes FF F0 give -16.
				this.mapStream.skip(8L);
				int count = (this.mapStream.read() << 8) + (this.mapStream.read() << 0);
				this.background.sprites = new TilePos[count];
				for(int idx = 0; idx < count; ++ idx) {
					short type = (short) this.mapStream.read();
					short px = (short) ((this.mapStream.read() << 8) + (this.mapStream.read() << 0));
					short py = (short) ((this.mapStream.read() << 8) + (this.mapStream.read() << 0));
					this.background.sprites[idx] = new TilePos(px, py, type);
				}
			}
		} catch (Exception e) {
		} finally {
			this.closeMapStream();
		}
	}

	/** Closes the stream that a map load opened, if the file was found. */
	void closeMapStream() {
		try {
			if (this.mapStream != null) {
				this.mapStream.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Converts pixels to a cell by dividing by 16, reading the story grid when game.currentScreen
	 * is 1 and the menu grid otherwise. Points outside the level return 0, the same as an empty
	 * cell. Example: (35, 100) reads row 6, column 2.
	 */
	int getTileAt(int x, int y) {
		int mode = this.game.currentScreen;
		GameScreen game = this.game;
		if (mode == 1) {
			if (x >= 0 && x < this.levelWidth && y >= 0 && y < this.levelHeight) {
				return Math.abs(this.tileGrid[y / 16][x / 16]);
			} else {
				return 0;
			}
		} else if (x >= 0 && x < this.mapPixelWidth && y >= 0 && y < this.mapPixelHeight) {
			return Math.abs((int) this.mapGrid[y / 16][x / 16]);
		} else {
			return 0;
		}
	}

	/**
	 * Same lookup as getTileAt but in cell units, bounded by the grid sizes instead of the pixel
	 * sizes.
	 */
	int getMapTileAt(int col, int row) {
		int mode = this.game.currentScreen;
		GameScreen game = this.game;
		if (mode == 1) {
			if (col >= 0 && col < this.tileCols && row >= 0 && row < this.tileRows) {
				return Math.abs(this.tileGrid[row][col]);
			} else {
				return 0;
			}
		} else if (col >= 0 && col < this.mapCols && row >= 0 && row < this.mapRows) {
			return Math.abs((int) this.mapGrid[row][col]);
		} else {
			return 0;
		}
	}

	/**
	 * Rounds down to a multiple of 16 for non-negative values, so 37 gives 32; integer division
	 * truncates toward zero, so -5 gives 0.
	 */
	int snapToGrid(int value) {
		return value / 16 * 16;
	}

	/**
	 * Step size for easing the hero's screen x: 3 for gaps of 10 or more, 2 for 3 to 9, and 1
	 * below 3, including 0 and negatives. Example: a gap of 12 gives 3.
	 */
	int moveStepFor(int distance) {
		int step;
		if (distance >= 20) {
			step = 3;
		} else if (((distance >= 10 ? 1 : 0) & (distance < 20 ? 1 : 0)) != 0) {
			step = 3;
		} else if (((distance >= 3 ? 1 : 0) & (distance < 10 ? 1 : 0)) != 0) {
			step = 2;
		} else {
			step = 1;
		}
		return step;
	}

	/**
	 * Horizontal camera in three zones: near the left edge the camera stays at 0; in the middle
	 * the hero's screen x eases toward 55 when facing 202 or 107 when facing 102, and the camera
	 * follows; near the right edge the camera is pinned at levelWidth - 240. Example: worldX 300,
	 * facing 202, screenX 70: the gap 15 gives step 3, so screenX becomes 67 and cameraX 233.
	 */
	public void updateCamera() {
		int pivotX = 107;
		int pivotOffset = 55;
		if (((this.hero.worldX >= 0 ? 1 : 0) & (this.hero.worldX < pivotX ? 1 : 0)) != 0) {
			this.hero.screenX = this.hero.worldX;
			this.cameraX = 0;
		} else if (((this.hero.worldX >= pivotX ? 1 : 0) & (this.hero.worldX + (240 - pivotOffset) < this.levelWidth ? 1 : 0)) != 0) {
			int facing = this.hero.facing;
			Player2 hero = this.hero;
			if (facing == 202) {
				if (pivotOffset > this.hero.screenX) {
					int abs = Math.abs(pivotOffset - this.hero.screenX);
					this.hero.screenX = this.hero.screenX + this.moveStepFor(abs);
				} else if (pivotOffset != this.hero.screenX && pivotOffset < this.hero.screenX) {
					int abs = Math.abs(pivotOffset - this.hero.screenX);
					this.hero.screenX = this.hero.screenX - this.moveStepFor(abs);
				}
			} else {
				int facing1 = this.hero.facing;
				Player2 hero1 = this.hero;
				if (facing1 == 102) {
					if (pivotX > this.hero.screenX) {
						int abs = Math.abs(this.hero.screenX - pivotX);
						this.hero.screenX = this.hero.screenX + this.moveStepFor(abs);
					} else if (pivotX != this.hero.screenX && pivotX < this.hero.screenX) {
						int abs = Math.abs(this.hero.screenX - pivotX);
						this.hero.screenX = this.hero.screenX - this.moveStepFor(abs);
					}
				}
			}
			this.cameraX = this.hero.worldX - this.hero.screenX;
		} else if (((this.hero.worldX + (240 - pivotOffset) >= this.levelWidth ? 1 : 0) & (this.hero.worldX <= this.levelWidth ? 1 : 0)) != 0) {
			this.cameraX = this.levelWidth - 240;
			this.hero.screenX = this.hero.worldX - this.cameraX;
		}
		// Vertically the hero sits at screen y 160 in the middle of tall levels; within 160 pixels
		// of the top the camera stays at 0, and near the bottom it is pinned at levelHeight - 320.
		// Example: levelHeight 640, worldY 300 gives cameraY 140.
		if (this.hero.worldY < 160) {
			this.hero.screenY = this.hero.worldY;
			this.cameraY = 0;
		} else if (this.hero.worldY == 160) {
			this.hero.screenY = this.hero.worldY;
			this.cameraY = 0;
		} else if (((this.hero.worldY > 160 ? 1 : 0) & (this.hero.worldY < this.levelHeight - 160 ? 1 : 0)) != 0) {
			this.hero.screenY = 160;
			this.cameraY = this.hero.worldY - this.hero.screenY;
		} else if (((this.hero.worldY > this.levelHeight - 160 ? 1 : 0) & (this.hero.worldY < this.levelHeight ? 1 : 0)) != 0) {
			this.cameraY = this.levelHeight - 320;
			this.hero.screenY = this.hero.worldY - this.cameraY;
		}
		// Converts each actor's world position to a screen position with the camera just set. The
		// field names differ by type: crows write baseX and drawY, missiles targetX and targetY
		// from baseX and baseY, and flames clipX and clipY. These loops stop below each count,
		// unlike the inclusive walks in update.
		for(int idx = 0; idx < this.wheelCount; ++ idx) {
			this.wheels[idx].screenX = this.wheels[idx].worldX - this.cameraX;
			this.wheels[idx].screenY = this.wheels[idx].worldY - this.cameraY;
		}
		for(int idx = 0; idx < this.lanceCount; ++ idx) {
			this.lances[idx].screenX = this.lances[idx].worldX - this.cameraX;
			this.lances[idx].screenY = this.lances[idx].worldY - this.cameraY;
		}
		for(int idx = 0; idx < this.trapCount; ++ idx) {
			this.traps[idx].screenX = this.traps[idx].worldX - this.cameraX;
			this.traps[idx].screenY = this.traps[idx].worldY - this.cameraY;
		}
		for(int idx = 0; idx < this.blockCount; ++ idx) {
			this.blocks[idx].screenX = this.blocks[idx].worldX - this.cameraX;
			this.blocks[idx].screenY = this.blocks[idx].worldY - this.cameraY;
		}
		for(int idx = 0; idx < this.thornCount; ++ idx) {
			this.thorns[idx].screenX = this.thorns[idx].worldX - this.cameraX;
			this.thorns[idx].screenY = this.thorns[idx].worldY - this.cameraY;
		}
		for(int idx = 0; idx < this.spearmanCount; ++ idx) {
			this.spearmen[idx].screenX = this.spearmen[idx].worldX - this.cameraX;
			this.spearmen[idx].screenY = this.spearmen[idx].worldY - this.cameraY;
		}
		for(int idx = 0; idx < this.soldierCount; ++ idx) {
			this.soldiers[idx].screenX = this.soldiers[idx].worldX - this.cameraX;
			this.soldiers[idx].screenY = this.soldiers[idx].worldY - this.cameraY;
		}
		for(int idx = 0; idx < this.monsterCount; ++ idx) {
			this.monsters[idx].screenX = this.monsters[idx].worldX - this.cameraX;
			this.monsters[idx].screenY = this.monsters[idx].worldY - this.cameraY;
		}
		for(int idx = 0; idx < this.enemyCount; ++ idx) {
			this.enemies[idx].screenX = this.enemies[idx].worldX - this.cameraX;
			this.enemies[idx].screenY = this.enemies[idx].worldY - this.cameraY;
		}
		for(int idx = 0; idx < this.crowCount; ++ idx) {
			this.crows[idx].baseX = this.crows[idx].worldX - this.cameraX;
			this.crows[idx].drawY = this.crows[idx].worldY - this.cameraY;
		}
		for(int idx = 0; idx < this.dogCount; ++ idx) {
			this.dogs[idx].screenX = this.dogs[idx].worldX - this.cameraX;
			this.dogs[idx].screenY = this.dogs[idx].worldY - this.cameraY;
		}
		for(int idx = 0; idx < this.shotCount; ++ idx) {
			this.shots[idx].screenX = this.shots[idx].posX - this.cameraX;
			this.shots[idx].screenY = this.shots[idx].posY - this.cameraY;
		}
		for(int idx = 0; idx < this.missileCount; ++ idx) {
			this.missiles[idx].targetX = this.missiles[idx].baseX - this.cameraX;
			this.missiles[idx].targetY = this.missiles[idx].baseY - this.cameraY;
		}
		for(int idx = 0; idx < this.enemyShotCount; ++ idx) {
			this.enemyShots[idx].screenX = this.enemyShots[idx].posX - this.cameraX;
			this.enemyShots[idx].screenY = this.enemyShots[idx].posY - this.cameraY;
		}
		for(int idx = 0; idx < this.flameCount; ++ idx) {
			this.flames[idx].clipX = this.flames[idx].worldX - this.cameraX;
			this.flames[idx].clipY = this.flames[idx].worldY - this.cameraY;
		}
	}

	/**
	 * Draws a framed bar 144 pixels long at (baseX + 38, baseY + 115): a rounded outline and, when
	 * value is above 0, nested fills from outside in, the innermost being value / max of the
	 * length. Example: value 30, max 120 gives 144 * 3000 / 120 / 100 = 36 pixels. Styles 8 and 9
	 * differ only in fill colours; other styles draw nothing. max must not be 0.
	 */
	void drawProgressBar(Graphics graphics, int baseX, int baseY, int style, int value, int max) {
		int barWidth = 144;
		// The clip reaches 112 pixels above the screen top and down to y 320.
		graphics.setClip(0, -112, 240, 432);
		int left = baseX + 6 + 32;
		int top = baseY + 7 + 108;
		if (style == 8) {
			if (value > 0) {
				HitBox bar = new HitBox(left, top, barWidth * (value * 100) / max / 100, 1);
				graphics.setColor(15194045);
				graphics.drawRoundRect(bar.tileCol - 6, bar.tileRow - 7, barWidth + 12, bar.height + 13, 8, 8);
				graphics.setColor(1261592);
				graphics.fillRoundRect(bar.tileCol - 4, bar.tileRow - 5, bar.tileLayer + 8, bar.height + 10, 8, 8);
				graphics.setColor(2121762);
				graphics.fillRoundRect(bar.tileCol - 3, bar.tileRow - 4, bar.tileLayer + 6, bar.height + 8, 8, 8);
				graphics.setColor(3973447);
				graphics.fillRoundRect(bar.tileCol - 2, bar.tileRow - 3, bar.tileLayer + 4, bar.height + 6, 8, 8);
				graphics.setColor(5029977);
				graphics.fillRect(bar.tileCol - 1, bar.tileRow - 2, bar.tileLayer + 2, bar.height + 4);
				graphics.setColor(13027014);
				graphics.fillRect(bar.tileCol, bar.tileRow, bar.tileLayer, bar.height);
			} else {
				HitBox bar = new HitBox(left, top, barWidth * (value * 100) / max / 100, 1);
				graphics.setColor(15194045);
				graphics.drawRoundRect(bar.tileCol - 6, bar.tileRow - 7, barWidth + 12, bar.height + 13, 8, 8);
			}
		} else if (style == 9) {
			if (value > 0) {
				HitBox bar = new HitBox(left, top, barWidth * (value * 100) / max / 100, 1);
				graphics.setColor(15194045);
				graphics.drawRoundRect(bar.tileCol - 6, bar.tileRow - 7, barWidth + 12, bar.height + 13, 8, 8);
				graphics.setColor(3609927);
				graphics.fillRoundRect(bar.tileCol - 4, bar.tileRow - 5, bar.tileLayer + 8, bar.height + 10, 8, 8);
				graphics.setColor(5251946);
				graphics.fillRoundRect(bar.tileCol - 3, bar.tileRow - 4, bar.tileLayer + 6, bar.height + 8, 8, 8);
				graphics.setColor(9454258);
				graphics.fillRoundRect(bar.tileCol - 2, bar.tileRow - 3, bar.tileLayer + 4, bar.height + 6, 8, 8);
				graphics.setColor(11424981);
				graphics.fillRect(bar.tileCol - 1, bar.tileRow - 2, bar.tileLayer + 2, bar.height + 4);
				graphics.setColor(14474460);
				graphics.fillRect(bar.tileCol, bar.tileRow, bar.tileLayer, bar.height);
			} else {
				HitBox bar = new HitBox(left, top, barWidth * (value * 100) / max / 100, 1);
				graphics.setColor(15194045);
				graphics.drawRoundRect(bar.tileCol - 6, bar.tileRow - 7, barWidth + 12, bar.height + 13, 8, 8);
			}
		}
	}

	/**
	 * Draws the separate projectile list, then the focus actor on top of it.
	 */
	void drawProjectiles(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		for(int index = 0; index < this.projectileCount; ++ index) {
			this.projectiles[index].paint(graphics);
		}
		this.focusActor.drawSprite(graphics);
	}

	/**
	 * Paints back to front, so later calls appear on top: background, decorations, coins, thorns,
	 * switches, wheels, lances, traps, blocks, creatures, crows, the hero, then the growing shot
	 * lists and finally the transition overlay.
	 */
	void drawLevel(Graphics graphics) {
		this.background.render(graphics);

		for(int idx = 0; idx < this.sprites.length; ++ idx) {
			if (this.sprites[idx] != null) {
				short tileLayer = this.sprites[idx].tileLayer;
				int screenX = this.sprites[idx].tileCol - this.cameraX;
				int screenY = this.sprites[idx].tileRow - this.cameraY;
				// Only horizontal culling: a decoration is drawn when its screen x lies within
				// -96..240, so wide pieces starting up to 96 pixels left of the view still show.
				// There is no vertical test.
				if (((screenX >= -96 ? 1 : 0) & (screenX <= 240 ? 1 : 0)) != 0) {
					if (tileLayer > 0 & tileLayer < 16) {
						// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the coordinates give the
						// image's top-left corner.
						graphics.drawImage(this.nightGroundImages[tileLayer - 1], screenX, screenY, 20);
					} else if (tileLayer >= 16 & tileLayer <= 29) {
						if (tileLayer >= 16 & tileLayer <= 19) {
							graphics.drawImage(this.duskGroundImages[tileLayer - 16], screenX, screenY, 20);
						} else if (tileLayer == 20) {
							graphics.drawImage(this.duskGroundImages[3], screenX, screenY, 20);
						} else if (tileLayer >= 21 & tileLayer <= 29) {
							graphics.drawImage(this.duskGroundImages[tileLayer - 17], screenX, screenY, 20);
						}
					} else if (tileLayer >= 71 & tileLayer <= 92) {
						// Kinds 71 to 80 show one slice of a shared image: the clip is a small
						// window at the decoration's position and the image is drawn offset so the
						// wanted part lands in it. Example: kind 71 draws bellImages[6] 64 pixels
						// higher under a 10 by 32 clip, showing the image's rows 64 to 95.
						int imageX = 0;
						int imageY = 0;
						if (tileLayer == 71) {
							imageX = screenX;
							imageY = screenY - 64;
						} else if (tileLayer == 72) {
							imageX = screenX;
							imageY = screenY - 32;
						} else if (tileLayer == 73) {
							imageX = screenX;
							imageY = screenY;
						} else if (tileLayer == 74) {
							imageX = screenX - 64;
							imageY = screenY;
						} else if (tileLayer == 75) {
							imageX = screenX - 32;
							imageY = screenY;
						} else if (tileLayer == 76) {
							imageX = screenX;
							imageY = screenY;
						} else if (tileLayer == 77) {
							imageX = screenX;
							imageY = screenY;
						} else if (tileLayer == 78) {
							imageX = screenX - 16;
							imageY = screenY;
						} else if (tileLayer == 79) {
							imageX = screenX;
							imageY = screenY;
						} else if (tileLayer == 80) {
							imageX = screenX - 8;
							imageY = screenY;
						} else if (tileLayer >= 81 & tileLayer <= 92) {
							imageX = screenX;
							imageY = screenY;
						}
						if (tileLayer == 71 || tileLayer == 72 || tileLayer == 73) {
							graphics.setClip(screenX, screenY, 10, 32);
							graphics.drawImage(this.bellImages[6], imageX, imageY, 20);
						} else if (tileLayer == 74 || tileLayer == 75 || tileLayer == 76) {
							graphics.setClip(screenX, screenY, 32, 10);
							graphics.drawImage(this.bellImages[4], imageX, imageY, 20);
						} else if (tileLayer == 77 || tileLayer == 78) {
							graphics.setClip(screenX, screenY, 16, 8);
							graphics.drawImage(this.bellImages[5], imageX, imageY, 20);
						} else if (tileLayer == 79 || tileLayer == 80) {
							graphics.setClip(screenX, screenY, 8, 12);
							graphics.drawImage(this.bellImages[7], imageX, imageY, 20);
						} else if (tileLayer == 81) {
							graphics.setClip(screenX, screenY, 22, 15);
							graphics.drawImage(this.nightGroundImages[12], imageX, imageY, 20);
						} else if (tileLayer == 82) {
							graphics.setClip(screenX, screenY, 22, 22);
							graphics.drawImage(this.nightGroundImages[13], imageX, imageY, 20);
						} else if (tileLayer == 83) {
							graphics.setClip(screenX, screenY, 10, 10);
							graphics.drawImage(this.nightGroundImages[14], imageX, imageY, 20);
						} else if (tileLayer == 84) {
							graphics.setClip(screenX, screenY, 24, 31);
							graphics.drawImage(this.nightGroundImages[15], imageX, imageY, 20);
						} else if (tileLayer == 85) {
							graphics.setClip(screenX, screenY, 12, 17);
							// Kind 85 alternates two frames on a 10-tick cycle: 6 ticks of the
							// first, then 4 of the second.
							if (this.game.blinkTick % 10 < 6) {
								graphics.drawImage(this.nightGroundImages[16], imageX, imageY, 20);
							} else {
								graphics.drawImage(this.nightGroundImages[17], imageX, imageY, 20);
							}
						} else if (tileLayer == 86) {
							graphics.setClip(screenX, screenY, 18, 9);
							graphics.drawImage(this.nightGroundImages[18], imageX, imageY, 20);
						} else if (tileLayer == 87) {
							graphics.setClip(screenX, screenY, 16, 9);
							graphics.drawImage(this.nightGroundImages[19], imageX, imageY, 20);
						} else if (tileLayer == 88) {
							graphics.setClip(screenX, screenY, 32, 11);
							graphics.drawImage(this.duskGroundImages[13], imageX, imageY, 20);
						} else if (tileLayer == 89) {
							graphics.setClip(screenX, screenY, 32, 11);
							graphics.drawImage(this.duskGroundImages[14], imageX, imageY, 20);
						} else if (tileLayer == 90) {
							graphics.setClip(screenX, screenY, 16, 10);
							graphics.drawImage(this.duskGroundImages[15], imageX, imageY, 20);
						} else if (tileLayer == 91) {
							graphics.setClip(screenX, screenY, 16, 18);
							graphics.drawImage(this.duskGroundImages[16], imageX, imageY, 20);
						} else if (tileLayer == 92) {
							graphics.setClip(screenX, screenY, 16, 18);
							graphics.drawImage(this.duskGroundImages[17], imageX, imageY, 20);
						}
					}
				}
			}
		}
		for(int idx = 0; idx < this.coinCount; ++ idx) {
			this.coins[idx].paint(graphics);
		}
		for(int idx = 0; idx < this.thornCount; ++ idx) {
			this.thorns[idx].drawEffect(graphics);
		}
		for(int idx = 0; idx < this.switchCount; ++ idx) {
			this.switches[idx].draw(graphics);
		}
		for(int idx = 0; idx < this.wheelCount; ++ idx) {
			this.wheels[idx].drawBlock(graphics);
		}
		for(int idx = 0; idx < this.lanceCount; ++ idx) {
			this.lances[idx].paint(graphics);
		}
		for(int idx = 0; idx < this.trapCount; ++ idx) {
			this.traps[idx].drawBridge(graphics);
		}
		for(int idx = 0; idx < this.blockCount; ++ idx) {
			this.blocks[idx].paint(graphics);
		}
		for(int idx = 0; idx < this.spearmanCount; ++ idx) {
			this.spearmen[idx].drawSprite(graphics);
		}
		for(int idx = 0; idx < this.soldierCount; ++ idx) {
			this.soldiers[idx].draw(graphics);
		}
		for(int idx = 0; idx < this.monsterCount; ++ idx) {
			this.monsters[idx].drawSprite(graphics);
		}
		for(int idx = 0; idx < this.enemyCount; ++ idx) {
			this.enemies[idx].drawSprite(graphics);
		}
		for(int idx = 0; idx < this.dogCount; ++ idx) {
			this.dogs[idx].paintSprite(graphics);
		}
		for(int idx = 0; idx < this.crowCount; ++ idx) {
			this.crows[idx].draw(graphics);
		}
		this.hero.render(graphics);
		// The growing lists are drawn over the hero, walking through index count and skipping null
		// and dead slots the same way update does.
		for(int idx = 0; idx < this.shotCount + 1; ++ idx) {
			if (this.shots[idx] != null && this.shots[idx].alive != 0) {
				this.shots[idx].paint(graphics);
			}
		}
		for(int idx = 0; idx < this.missileCount + 1; ++ idx) {
			if (this.missiles[idx] != null && this.missiles[idx].isActive != 0) {
				this.missiles[idx].Paint(graphics);
			}
		}
		for(int idx = 0; idx < this.enemyShotCount + 1; ++ idx) {
			if (this.enemyShots[idx] != null && this.enemyShots[idx].alive != 0) {
				this.enemyShots[idx].paint(graphics);
			}
		}
		for(int idx = 0; idx < this.flameCount + 1; ++ idx) {
			if (this.flames[idx] != null && this.flames[idx].state != 0) {
				this.flames[idx].paint(graphics);
			}
		}
		// The overlay is drawn last so fade strips and dialog cover the level.
		if (this.scene != 0) {
			this.paint(graphics);
		}
	}

	/**
	 * Turns hero attack states into spawns, at most one per tick because the four cases are
	 * else-if. hero.digits[2] pays for missiles and digits[3] for shots, one per spawn, and
	 * nothing spawns at 0. Missiles come from state 112 at stepIndex 1 or knockedBack with
	 * flashTimer 1; shots from state 111 at stepIndex 1 or stunned with hitTimer 1. Every spawn
	 * starts at the hero's origin plus 14 on each axis.
	 */
	public void spawnHeroShots() {
		int condition = this.hero.state;
		if (condition == 112 && this.hero.stepIndex == 1) {
			if (this.hero.digits[2] >= 1) {
				this.missiles[this.missileCount] = new Monster(this, this.hero.worldX + 14, this.hero.worldY + 14, this.hero.facing);
				++ this.missileCount;
				-- this.hero.digits[2];
			}
		} else if (((this.hero.stunned ? 1 : 0) & (this.hero.hitTimer == 1 ? 1 : 0)) != 0) {
			if (this.hero.digits[3] >= 1) {
				this.shots[this.shotCount] = new Enemy(this, this.hero.worldX + 14, this.hero.worldY + 14, this.hero.facing);
				++ this.shotCount;
				-- this.hero.digits[3];
			}
		} else if (((this.hero.knockedBack ? 1 : 0) & (this.hero.flashTimer == 1 ? 1 : 0)) != 0) {
			if (this.hero.digits[2] >= 1) {
				this.missiles[this.missileCount] = new Monster(this, this.hero.worldX + 14, this.hero.worldY + 14, this.hero.facing);
				++ this.missileCount;
				-- this.hero.digits[2];
			}
		} else {
			int condition2 = this.hero.state;
			if (condition2 == 111 && this.hero.stepIndex == 1) {
				if (this.hero.digits[3] >= 1) {
					this.shots[this.shotCount] = new Enemy(this, this.hero.worldX + 14, this.hero.worldY + 14, this.hero.facing);
					++ this.shotCount;
					-- this.hero.digits[3];
				}
			}
		}
	}

	/**
	 * Turns creature attack states into shots aimed at the hero's origin plus 14. Monsters in
	 * state 111 at stepIndex 5 fire one shot for stance 3, a three-shot volley with a 90-pixel
	 * spread for stance 9 subtype 1, and one shot for stance 9 subtype 2. Enemies fire one at
	 * stepIndex 3, and soldiers in state 25 at stepIndex 3 place three flames in a row ahead of
	 * them.
	 */
	public void spawnEnemyShots() {
		try {
			for(int idx = 0; idx < this.monsterCount; ++ idx) {
				int condition = this.monsters[idx].state;
				if (condition == 111 && this.monsters[idx].stepIndex == 5) {
					if (this.monsters[idx].stance == 3) {
						this.enemyShots[this.enemyShotCount] = new Enemy(this, this.monsters[idx].worldX + 14,
							this.monsters[idx].worldY + 14, this.hero.worldX + 14, this.hero.worldY + 14, 2);
						++ this.enemyShotCount;
					} else if (this.monsters[idx].stance == 9) {
						if (this.monsters[idx].subtype == 1) {
							int originX = this.monsters[idx].worldX + 14;
							int originY = this.monsters[idx].worldY + 14;
							int targetX = this.hero.worldX + 14;
							int targetY = this.hero.worldY + 14;
							int spread = 90;
							// Example: monster origin (300, 100), hero target (200, 110): the x
							// gap 100 beats the y gap 10, so the side shots aim at (200, 200) and
							// (200, 20).
							if (Math.abs(originX - targetX) >= Math.abs(originY - targetY)) {
								this.enemyShots[this.enemyShotCount] = new Enemy(this, originX, originY, targetX, targetY + spread, 2);
								++ this.enemyShotCount;
								this.enemyShots[this.enemyShotCount] = new Enemy(this, originX, originY, targetX, targetY - spread, 2);
								++ this.enemyShotCount;
							} else {
								this.enemyShots[this.enemyShotCount] = new Enemy(this, originX, originY, targetX + spread, targetY, 2);
								++ this.enemyShotCount;
								this.enemyShots[this.enemyShotCount] = new Enemy(this, originX, originY, targetX - spread, targetY, 2);
								++ this.enemyShotCount;
							}
							this.enemyShots[this.enemyShotCount] = new Enemy(this, originX, originY, targetX, targetY, 2);
							++ this.enemyShotCount;
						} else if (this.monsters[idx].subtype == 2) {
							int originX = this.monsters[idx].worldX + 14;
							int originY = this.monsters[idx].worldY + 14;
							int targetX = this.hero.worldX + 14;
							int targetY = this.hero.worldY + 14;
							this.enemyShots[this.enemyShotCount] = new Enemy(this, originX, originY, targetX, targetY, 2);
							++ this.enemyShotCount;
						}
					}
				}
			}
			for(int idx = 0; idx < this.enemyCount; ++ idx) {
				int condition = this.enemies[idx].state;
				if (condition == 111 && this.enemies[idx].stepIndex == 3) {
					this.enemyShots[this.enemyShotCount] = new Enemy(this, this.enemies[idx].worldX + 14,
						this.enemies[idx].worldY + 14, this.hero.worldX + 14, this.hero.worldY + 14, 2);
					++ this.enemyShotCount;
				}
			}
			for(int idx = 0; idx < this.soldierCount; ++ idx) {
				int condition = this.soldiers[idx].state;
				if (condition == 25 && this.soldiers[idx].stepIndex == 3) {
					int facing = this.soldiers[idx].facing;
					// Example: a soldier at worldX 400 facing 102 places flames at x 368, 314 and
					// 260; facing 202 it places them at 432, 492 and 552, all 4 below its worldY.
					if (facing == 102) {
						this.flames[this.flameCount] = new Blast(this, this.soldiers[idx].worldX - 32, this.soldiers[idx].worldY + 4, -1);
						++ this.flameCount;
						this.flames[this.flameCount] = new Blast(this, this.soldiers[idx].worldX - 32 - 28 - 26, this.soldiers[idx].worldY + 4, -5);
						++ this.flameCount;
						this.flames[this.flameCount] = new Blast(this, this.soldiers[idx].worldX - 32 - 28 - 26 - 28 - 26, this.soldiers[idx].worldY + 4, -9);
						++ this.flameCount;
					} else {
						int facing2 = this.soldiers[idx].facing;
						if (facing2 == 202) {
							this.flames[this.flameCount] = new Blast(this, this.soldiers[idx].worldX + 32, this.soldiers[idx].worldY + 4, -1);
							++ this.flameCount;
							this.flames[this.flameCount] = new Blast(this, this.soldiers[idx].worldX + 32 + 28 + 32, this.soldiers[idx].worldY + 4, -5);
							++ this.flameCount;
							this.flames[this.flameCount] = new Blast(this, this.soldiers[idx].worldX + 32 + 28 + 32 + 28 + 32, this.soldiers[idx].worldY + 4, -9);
							++ this.flameCount;
						}
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// A full list throws on the write before its count is incremented, and every spawn
			// still pending this tick is skipped.
			e.printStackTrace();
		}
	}

	/**
	 * Five lists share one removal rule. With two or more entries each dead one is cut by shifting
	 * the following slots, up to index count + 1, down by one and decrementing the count. With a
	 * single entry only slot 0 is checked, and the count drops without clearing the slot; loops
	 * skip it because it is dead, and the next spawn overwrites it. Example: shots A, dead B, C
	 * with slot 3 null become A, C with count 2.
	 */
	public void compactArrays() {
		// Dead means alive 0 for shots, enemyShots and crows, isActive 0 for missiles and state 0
		// for flames.
		if (this.shotCount + 1 > 2) {
			for(int idx = 0; idx < this.shotCount + 1; ++ idx) {
				if (this.shots[idx] != null && this.shots[idx].alive == 0) {
					for(int idx2 = idx; idx2 < this.shotCount + 1; ++ idx2) {
						this.shots[idx2] = this.shots[idx2 + 1];
					}
					-- this.shotCount;
				}
			}
		} else if (this.shotCount + 1 > 1) {
			if (this.shots[0] != null && this.shots[0].alive == 0) {
				-- this.shotCount;
			}
		}
		if (this.missileCount + 1 > 2) {
			for(int idx = 0; idx < this.missileCount + 1; ++ idx) {
				if (this.missiles[idx] != null && this.missiles[idx].isActive == 0) {
					for(int idx2 = idx; idx2 < this.missileCount + 1; ++ idx2) {
						this.missiles[idx2] = this.missiles[idx2 + 1];
					}
					-- this.missileCount;
				}
			}
		} else if (this.missileCount + 1 > 1) {
			if (this.missiles[0] != null && this.missiles[0].isActive == 0) {
				-- this.missileCount;
			}
		}
		if (this.enemyShotCount + 1 > 2) {
			for(int idx = 0; idx < this.enemyShotCount + 1; ++ idx) {
				if (this.enemyShots[idx] != null && this.enemyShots[idx].alive == 0) {
					for(int idx2 = idx; idx2 < this.enemyShotCount + 1; ++ idx2) {
						this.enemyShots[idx2] = this.enemyShots[idx2 + 1];
					}
					-- this.enemyShotCount;
				}
			}
		} else if (this.enemyShotCount + 1 > 1) {
			if (this.enemyShots[0] != null && this.enemyShots[0].alive == 0) {
				-- this.enemyShotCount;
			}
		}
		if (this.flameCount + 1 > 2) {
			for(int idx = 0; idx < this.flameCount + 1; ++ idx) {
				if (this.flames[idx] != null && this.flames[idx].state == 0) {
					for(int idx2 = idx; idx2 < this.flameCount + 1; ++ idx2) {
						this.flames[idx2] = this.flames[idx2 + 1];
					}
					-- this.flameCount;
				}
			}
		} else if (this.flameCount + 1 > 1) {
			if (this.flames[0] != null && this.flames[0].state == 0) {
				-- this.flameCount;
			}
		}
		if (this.crowCount + 1 > 2) {
			for(int idx = 0; idx < this.crowCount + 1; ++ idx) {
				if (this.crows[idx] != null && this.crows[idx].alive == 0) {
					for(int idx2 = idx; idx2 < this.crowCount + 1; ++ idx2) {
						this.crows[idx2] = this.crows[idx2 + 1];
					}
					-- this.crowCount;
				}
			}
		} else if (this.crowCount + 1 > 1) {
			if (this.crows[0] != null && this.crows[0].alive == 0) {
				-- this.crowCount;
			}
		}
	}

	/**
	 * While the hero is in state 101, each target is first tested against a band: its x span must
	 * overlap the hero's centre ± 50. For example, hero worldX 100 gives 64..164. hitTest then
	 * decides. Targets already in state 4 (the state a hit sets) or 12 are skipped, so one strike
	 * does not drain health every tick. Soldiers also skip state 22 and dogs state 15, and
	 * monsters and enemies must be visible. A hit lowers health by 1, turns the target toward
	 * the hero and sets arrayType 52.
	 */
	public void checkHeroHits() {
		if (this.hero.state == 101) {
			for(int idx = 0; idx < this.soldierCount; ++ idx) {
				if (((this.hero.worldX + 14 - 50 < this.soldiers[idx].worldX + this.soldiers[idx].bodyWidth ? 1 : 0) & (this.hero.worldX + 14 + 50 > this.soldiers[idx].worldX ? 1 : 0)) != 0) {
					int state = this.soldiers[idx].state;
					if (((state != 4 ? 1 : 0) & (state != 12 ? 1 : 0) & (state != 22 ? 1 : 0)) != 0 &&
						this.hero.hitTest(2, this.soldiers[idx].worldX, this.soldiers[idx].worldY)) {
						Walker walkerObj = this.soldiers[idx];
						walkerObj.nextState = 4;
						this.soldiers[idx].health = this.soldiers[idx].health - 1;
						if (this.hero.facing == 102) {
							walkerObj.facing = 202;
							walkerObj.animationSet = 41;
						} else if (this.hero.facing == 202) {
							walkerObj.facing = 102;
							walkerObj.animationSet = 42;
						}
						walkerObj.arrayType = 52;
					}
				}
			}
			for(int idx = 0; idx < this.spearmanCount; ++ idx) {
				if (((this.hero.worldX + 14 - 50 < this.spearmen[idx].worldX + this.spearmen[idx].bodyWidth ? 1 : 0) & (this.hero.worldX + 14 + 50 > this.spearmen[idx].worldX ? 1 : 0)) != 0) {
					int state = this.spearmen[idx].state;
					if (((state != 4 ? 1 : 0) & (state != 12 ? 1 : 0)) != 0 &&
						this.hero.hitTest(1, this.spearmen[idx].worldX, this.spearmen[idx].worldY)) {
						Walker walkerObj = this.spearmen[idx];
						walkerObj.nextState = 4;
						this.spearmen[idx].health = this.spearmen[idx].health - 1;
						if (this.hero.facing == 102) {
							walkerObj.facing = 202;
							walkerObj.animationSet = 41;
						} else if (this.hero.facing == 202) {
							walkerObj.facing = 102;
							walkerObj.animationSet = 42;
						}
						walkerObj.arrayType = 52;
					}
				}
			}
			for(int idx = 0; idx < this.monsterCount; ++ idx) {
				if (((this.hero.worldX + 14 - 50 < this.monsters[idx].worldX + this.monsters[idx].bodyWidth ? 1 : 0) & (this.hero.worldX + 14 + 50 > this.monsters[idx].worldX ? 1 : 0)) != 0) {
					int state = this.monsters[idx].state;
					if (((state != 4 ? 1 : 0) & (state != 12 ? 1 : 0) & (this.monsters[idx].visible == 1 ? 1 : 0)) != 0 &&
						this.hero.hitTest(3, this.monsters[idx].worldX, this.monsters[idx].worldY)) {
						Walker walkerObj = this.monsters[idx];
						walkerObj.nextState = 4;
						this.monsters[idx].health = this.monsters[idx].health - 1;
						if (this.hero.facing == 102) {
							walkerObj.facing = 202;
							walkerObj.animationSet = 41;
						} else if (this.hero.facing == 202) {
							walkerObj.facing = 102;
							walkerObj.animationSet = 42;
						}
						walkerObj.arrayType = 52;
					}
				}
			}
			for(int idx = 0; idx < this.enemyCount; ++ idx) {
				if (((this.hero.worldX + 14 - 50 < this.enemies[idx].worldX + this.enemies[idx].bodyWidth ? 1 : 0) & (this.hero.worldX + 14 + 50 > this.enemies[idx].worldX ? 1 : 0)) != 0) {
					int state = this.enemies[idx].state;
					if (((state != 4 ? 1 : 0) & (state != 12 ? 1 : 0) & (this.enemies[idx].visible == 1 ? 1 : 0)) != 0 &&
						this.hero.hitTest(3, this.enemies[idx].worldX, this.enemies[idx].worldY)) {
						Walker walkerObj = this.enemies[idx];
						walkerObj.nextState = 4;
						this.enemies[idx].health = this.enemies[idx].health - 1;
						if (this.hero.facing == 102) {
							walkerObj.facing = 202;
							walkerObj.animationSet = 41;
						} else if (this.hero.facing == 202) {
							walkerObj.facing = 102;
							walkerObj.animationSet = 42;
						}
						walkerObj.arrayType = 52;
					}
				}
			}
			for(int idx = 0; idx < this.dogCount; ++ idx) {
				if (((this.hero.worldX + 14 - 50 < this.dogs[idx].worldX + this.dogs[idx].bodyWidth ? 1 : 0) & (this.hero.worldX + 14 + 50 > this.dogs[idx].worldX ? 1 : 0)) != 0) {
					int state = this.dogs[idx].state;
					if (((state != 4 ? 1 : 0) & (state != 12 ? 1 : 0) & (state != 15 ? 1 : 0)) != 0 &&
						this.hero.hitTest(5, this.dogs[idx].worldX, this.dogs[idx].worldY)) {
						Walker walkerObj = this.dogs[idx];
						walkerObj.nextState = 4;
						this.dogs[idx].health = this.dogs[idx].health - 1;
						if (this.hero.facing == 102) {
							walkerObj.facing = 202;
							walkerObj.animationSet = 41;
						} else if (this.hero.facing == 202) {
							walkerObj.facing = 102;
							walkerObj.animationSet = 42;
						}
						walkerObj.arrayType = 52;
					}
				}
			}
			// Crows lose no health from a strike; any crow not already in state 2 is asked to
			// enter it.
			for(int idx = 0; idx < this.crowCount; ++ idx) {
				if (((this.hero.worldX + 14 - 50 < this.crows[idx].worldX + this.crows[idx].spriteWidth ? 1 : 0) & (this.hero.worldX + 14 + 50 > this.crows[idx].worldX ? 1 : 0)) != 0) {
					if (this.crows[idx].currentState != 2 &&
						this.hero.hitTest(5, this.crows[idx].worldX, this.crows[idx].worldY)) {
						this.crows[idx].requestedState = 2;
					}
				}
			}
		}
		// Live shots whose prevState is not 2 test a 4 by 4 box inset 2 pixels: 26 by 26 for
		// crows, 14 by 28 from worldX + 7 for spearmen, monsters and enemies, and 14 by 32 from
		// worldX + 9 for soldiers. A creature hit costs 1 health, turns the target against the
		// shot's direction and sets the shot to state 2. The loops continue after a hit, so one
		// shot can strike several targets in the same tick.
		for(int idx = 0; idx < this.shotCount + 1; ++ idx) {
			if (this.shots[idx] != null && this.shots[idx].alive == 1) {
				if (this.shots[idx].prevState != 2) {
					for(int idx2 = 0; idx2 < this.crowCount; ++ idx2) {
						if (this.crows[idx2].currentState != 2 &&
							this.hero.overlaps(this.shots[idx].posX + 2, this.shots[idx].posY + 2, 4, 4, this.crows[idx2].worldX, this.crows[idx2].worldY, 26, 26)) {
							this.crows[idx2].requestedState = 2;
							this.shots[idx].state = 2;
						}
					}
					for(int idx2 = 0; idx2 < this.spearmanCount; ++ idx2) {
						int hit = this.hero.overlaps(this.shots[idx].posX + 2, this.shots[idx].posY + 2, 4, 4, this.spearmen[idx2].worldX + 7, this.spearmen[idx2].worldY, 14, 28) ? 1 : 0;
						int state = this.spearmen[idx2].state;
						if ((hit & (state != 4 ? 1 : 0) & (state != 12 ? 1 : 0)) != 0) {
							Walker walkerObj = this.spearmen[idx2];
							walkerObj.nextState = 4;
							this.spearmen[idx2].health = this.spearmen[idx2].health - 1;
							this.shots[idx].state = 2;
							if (this.shots[idx].direction == 102) {
								walkerObj.facing = 202;
								walkerObj.animationSet = 41;
							} else if (this.shots[idx].direction == 202) {
								walkerObj.facing = 102;
								walkerObj.animationSet = 42;
							}
							walkerObj.arrayType = 51;
						}
					}
					for(int idx2 = 0; idx2 < this.soldierCount; ++ idx2) {
						int hit = this.hero.overlaps(this.shots[idx].posX + 2, this.shots[idx].posY + 2, 4, 4, this.soldiers[idx2].worldX + 9, this.soldiers[idx2].worldY, 14, 32) ? 1 : 0;
						int state = this.soldiers[idx2].state;
						if ((hit & (state != 4 ? 1 : 0) & (state != 12 ? 1 : 0)) != 0) {
							Walker walkerObj = this.soldiers[idx2];
							walkerObj.nextState = 4;
							this.soldiers[idx2].health = this.soldiers[idx2].health - 1;
							this.shots[idx].state = 2;
							if (this.shots[idx].direction == 102) {
								walkerObj.facing = 202;
								walkerObj.animationSet = 41;
							} else if (this.shots[idx].direction == 202) {
								walkerObj.facing = 102;
								walkerObj.animationSet = 42;
							}
							walkerObj.arrayType = 51;
						}
					}
					for(int idx2 = 0; idx2 < this.monsterCount; ++ idx2) {
						if (this.monsters[idx2].state != 4) {
							if (this.monsters[idx2].state != 12 && ((this.monsters[idx2].visible == 1 ? 1 : 0) &
								(this.hero.overlaps(this.shots[idx].posX + 2, this.shots[idx].posY + 2, 4, 4, this.monsters[idx2].worldX + 7, this.monsters[idx2].worldY, 14, 28) ? 1 : 0)) != 0) {
								Walker walkerObj = this.monsters[idx2];
								walkerObj.nextState = 4;
								this.monsters[idx2].health = this.monsters[idx2].health - 1;
								this.shots[idx].state = 2;
								if (this.shots[idx].direction == 102) {
									walkerObj.facing = 202;
									walkerObj.animationSet = 41;
								} else if (this.shots[idx].direction == 202) {
									walkerObj.facing = 102;
									walkerObj.animationSet = 42;
								}
								walkerObj.arrayType = 51;
							}
						}
					}
					for(int idx2 = 0; idx2 < this.enemyCount; ++ idx2) {
						if (this.enemies[idx2].state != 4) {
							if (this.enemies[idx2].state != 12 && ((this.enemies[idx2].visible == 1 ? 1 : 0) &
								(this.hero.overlaps(this.shots[idx].posX + 2, this.shots[idx].posY + 2, 4, 4, this.enemies[idx2].worldX + 7, this.enemies[idx2].worldY, 14, 28) ? 1 : 0)) != 0) {
								Walker walkerObj = this.enemies[idx2];
								walkerObj.nextState = 4;
								this.enemies[idx2].health = this.enemies[idx2].health - 1;
								this.shots[idx].state = 2;
								if (this.shots[idx].direction == 102) {
									walkerObj.facing = 202;
									walkerObj.animationSet = 41;
								} else if (this.shots[idx].direction == 202) {
									walkerObj.facing = 102;
									walkerObj.animationSet = 42;
								}
								walkerObj.arrayType = 51;
							}
						}
					}
					// Dogs use a 6 by 6 shot box against 14 by 26 from worldX + 6, and skip state
					// 15 like the melee check.
					for(int idx2 = 0; idx2 < this.dogCount; ++ idx2) {
						int state = this.dogs[idx2].state;
						if (((state != 4 ? 1 : 0) & (state != 12 ? 1 : 0) & (this.dogs[idx2].state != 15 ? 1 : 0)) != 0 &&
							this.hero.overlaps(this.shots[idx].posX + 2, this.shots[idx].posY + 2, 6, 6, this.dogs[idx2].worldX + 6, this.dogs[idx2].worldY, 14, 26)) {
							Walker walkerObj = this.dogs[idx2];
							walkerObj.nextState = 4;
							this.dogs[idx2].health = this.dogs[idx2].health - 1;
							this.shots[idx].state = 2;
							if (this.shots[idx].direction == 102) {
								walkerObj.facing = 202;
								walkerObj.animationSet = 41;
							} else if (this.shots[idx].direction == 202) {
								walkerObj.facing = 102;
								walkerObj.animationSet = 42;
							}
							walkerObj.arrayType = 51;
						}
					}
					// A shot touching an active flame's 28 by 32 box is set to state 2 without
					// damaging anything.
					for(int idx2 = 0; idx2 < this.flameCount; ++ idx2) {
						if (this.flames[idx2] != null && this.flames[idx2].state != 0 &&
							this.hero.overlaps(this.flames[idx2].worldX, this.flames[idx2].worldY, 28, 32, this.shots[idx].posX,
							this.shots[idx].posY, 9, 9)) {
							this.shots[idx].state = 2;
						}
					}
				}
			}
		}
		// Missiles at stage 3 cover a 32x64 area starting 16 pixels right of areaX. They set
		// aiMode 14 on every non-frozen target inside it; no health is taken here.
		for(int idx = 0; idx < this.missileCount; ++ idx) {
			if (this.missiles[idx] != null) {
				if (this.missiles[idx].state == 3) {
					for(int idx2 = 0; idx2 < this.spearmanCount; ++ idx2) {
						if (this.hero.overlaps(this.missiles[idx].attackX + 16, this.missiles[idx].attackY, 32, 64, this.spearmen[idx2].worldX, this.spearmen[idx2].worldY, this.spearmen[idx2].bodyWidth, this.spearmen[idx2].bodyHeight) && !this.spearmen[idx2].freezeImmune) {
							Walker walkerObj = this.spearmen[idx2];
							walkerObj.aiMode = 14;
						}
					}
					for(int idx2 = 0; idx2 < this.soldierCount; ++ idx2) {
						if (this.hero.overlaps(this.missiles[idx].attackX + 16, this.missiles[idx].attackY, 32, 64, this.soldiers[idx2].worldX, this.soldiers[idx2].worldY, this.soldiers[idx2].bodyWidth, this.soldiers[idx2].bodyHeight) && !this.soldiers[idx2].freezeImmune) {
							Walker walkerObj = this.soldiers[idx2];
							walkerObj.aiMode = 14;
						}
					}
					for(int idx2 = 0; idx2 < this.enemyCount; ++ idx2) {
						if (this.hero.overlaps(this.missiles[idx].attackX + 16, this.missiles[idx].attackY, 32, 64, this.enemies[idx2].worldX, this.enemies[idx2].worldY, this.enemies[idx2].bodyWidth, this.enemies[idx2].bodyHeight) && !this.enemies[idx2].freezeImmune && this.enemies[idx2].visible == 1) {
							Walker walkerObj = this.enemies[idx2];
							walkerObj.aiMode = 14;
						}
					}
					for(int idx2 = 0; idx2 < this.monsterCount; ++ idx2) {
						if (this.hero.overlaps(this.missiles[idx].attackX + 16, this.missiles[idx].attackY, 32, 64, this.monsters[idx2].worldX, this.monsters[idx2].worldY, this.monsters[idx2].bodyWidth, this.monsters[idx2].bodyHeight) && !this.monsters[idx2].freezeImmune
							&& this.monsters[idx2].visible == 1) {
							Walker walkerObj = this.monsters[idx2];
							walkerObj.aiMode = 14;
						}
					}
				}
			}
		}
	}

	/**
	 * Damage to the hero. The hero can be hit only outside states 51, 4 and 12 and while not
	 * blinking; the same test guards every source below. Contact hits come from creatures on
	 * aiMode 11 of an attack state. Spearmen take spearman.active from health, soldiers
	 * take 2, and monsters and dogs 1.
	 */
	public void checkCollisions() {
		// Each source below tests hero.state but writes only hero.nextState, so within one call
		// several sources can each take health before the hero's state changes.
		for(int idx = 0; idx < this.spearmanCount; ++ idx) {
			// A spearman hurts on contact only with aiMode 11 and state 101 or 22; soldiers below
			// need 101 or 23, and monsters and dogs 101. The hero turns to face the attacker: an
			// attacker facing 102 leaves the hero facing 202.
			if (this.spearmen[idx].aiMode == 11) {
				if (this.spearmen[idx].state != 101) {
					if (this.spearmen[idx].state != 22) {
						continue;
					}
				}
				if (((this.hero.state != 51 ? 1 : 0) & (this.hero.state != 4 ? 1 : 0) & (this.hero.state != 12 ? 1 : 0) & (!this.hero.blinking ? 1 : 0)) != 0 &&
					this.spearmen[idx].checkHit(4, this.hero.worldX, this.hero.worldY)) {
					Walker walkerObj = this.hero;
					walkerObj.nextState = 4;
					this.hero.health = this.hero.health - this.spearmen[idx].active;
					if (this.spearmen[idx].facing == 102) {
						this.hero.facing = 202;
						this.hero.animationSet = 41;
						this.hero.arrayType = 51;
					} else if (this.spearmen[idx].facing == 202) {
						this.hero.facing = 102;
						this.hero.animationSet = 42;
						this.hero.arrayType = 51;
					}
				}
			}
		}
		// Soldier contact sets arrayType 52, where spearmen, monsters and dogs set 51.
		for(int idx = 0; idx < this.soldierCount; ++ idx) {
			if (this.soldiers[idx].aiMode == 11) {
				if (this.soldiers[idx].state != 101) {
					if (this.soldiers[idx].state != 23) {
						continue;
					}
				}
				if (((this.hero.state != 51 ? 1 : 0) & (this.hero.state != 4 ? 1 : 0) & (this.hero.state != 12 ? 1 : 0) & (!this.hero.blinking ? 1 : 0)) != 0 &&
					this.soldiers[idx].checkHit(4, this.hero.worldX, this.hero.worldY)) {
					this.hero.nextState = 4;
					this.hero.health = this.hero.health - 2;
					if (this.soldiers[idx].facing == 102) {
						this.hero.facing = 202;
						Walker walkerObj = this.hero;
						walkerObj.animationSet = 41;
					} else if (this.soldiers[idx].facing == 202) {
						this.hero.facing = 102;
						this.hero.animationSet = 42;
					}
					this.hero.arrayType = 52;
				}
			}
		}
		for(int idx = 0; idx < this.monsterCount; ++ idx) {
			if (this.monsters[idx].aiMode == 11) {
				if (this.monsters[idx].state == 101) {
					if (((this.hero.state != 51 ? 1 : 0) & (this.hero.state != 4 ? 1 : 0) & (this.hero.state != 12 ? 1 : 0) & (!this.hero.blinking ? 1 : 0)) != 0 &&
						this.monsters[idx].checkHit(4, this.hero.worldX, this.hero.worldY)) {
						Walker walkerObj = this.hero;
						walkerObj.nextState = 4;
						this.hero.health = this.hero.health - 1;
						if (this.monsters[idx].facing == 102) {
							walkerObj.facing = 202;
							this.hero.animationSet = 41;
						} else if (this.monsters[idx].facing == 202) {
							walkerObj.facing = 102;
							walkerObj.animationSet = 42;
						}
						walkerObj.arrayType = 51;
					}
				}
			}
		}
		for(int idx = 0; idx < this.dogCount; ++ idx) {
			if (this.dogs[idx].aiMode == 11) {
				if (this.dogs[idx].state == 101 && ((this.hero.state != 51 ? 1 : 0) & (this.hero.state != 4 ? 1 : 0) & (this.hero.state != 12 ? 1 : 0) & (!this.hero.blinking ? 1 : 0)) != 0
					&& this.dogs[idx].checkHit(4, this.hero.worldX, this.hero.worldY)) {
					this.hero.nextState = 4;
					this.hero.health = this.hero.health - 1;
					Walker walkerObj = this.hero;
					if (this.dogs[idx].facing == 102) {
						walkerObj.facing = 202;
						walkerObj.animationSet = 41;
					} else if (this.dogs[idx].facing == 202) {
						walkerObj.facing = 102;
						walkerObj.animationSet = 42;
					}
					walkerObj.arrayType = 51;
				}
			}
		}
		// Only kind-2 enemy shots hurt. The hero's box is 22 by 28 from worldX + 3 against the
		// shot's 9 by 9; a hit sets the shot to state 2, and the hero keeps its facing and picks
		// animationSet from it.
		for(int idx = 0; idx < this.enemyShotCount + 1; ++ idx) {
			if (this.enemyShots[idx] != null && this.enemyShots[idx].alive == 1) {
				if (this.enemyShots[idx].prevState != 2 && this.enemyShots[idx].kind == 2
					&& ((this.hero.state != 51 ? 1 : 0) & (this.hero.state != 4 ? 1 : 0) & (this.hero.state != 12 ? 1 : 0) & (!this.hero.blinking ? 1 : 0)) != 0
					&& this.hero.overlaps(this.hero.worldX + 3, this.hero.worldY, 22, 28, this.enemyShots[idx].posX, this.enemyShots[idx].posY, 9, 9)) {
					Walker walkerObj = this.hero;
					walkerObj.nextState = 4;
					this.hero.health = this.hero.health - 1;
					this.enemyShots[idx].state = 2;
					if (this.hero.facing == 102) {
						this.hero.animationSet = 42;
					} else if (this.hero.facing == 202) {
						this.hero.animationSet = 41;
					}
					this.hero.arrayType = 51;
				}
			}
		}
		// Only flames in state 1 hurt, although update and drawLevel run every nonzero state. The
		// hit sends the hero to state 51 instead of 4, and selectAnimation runs at once.
		for(int idx = 0; idx < this.flameCount + 1; ++ idx) {
			if (this.flames[idx] != null && this.flames[idx].state == 1
				&& ((this.hero.state != 51 ? 1 : 0) & (this.hero.state != 4 ? 1 : 0) & (this.hero.state != 12 ? 1 : 0) & (!this.hero.blinking ? 1 : 0)) != 0
				&& this.hero.overlaps(this.hero.worldX, this.hero.worldY, this.hero.bodyWidth, this.hero.bodyHeight, this.flames[idx].worldX + 3, this.flames[idx].worldY, 22, 30)) {
				Walker walkerObj = this.hero;
				walkerObj.nextState = 51;
				this.hero.health = this.hero.health - 1;
				this.hero.selectAnimation();
				walkerObj.arrayType = 52;
			}
		}
		// falling below the level
		if (this.hero.state != 12 && this.hero.worldY + this.hero.bodyHeight > this.levelHeight) {
			Walker walkerObj = this.hero;
			walkerObj.nextState = 12;
		}
		// Spike check through overlapsTiles: a cell with code 12 or 13 just below the hero's feet
		// costs 1. loadStoryMap writes 12 for object types 14, 15, 28 and 29.
		if (((this.hero.state != 51 ? 1 : 0) & (this.hero.state != 4 ? 1 : 0) & (this.hero.state != 12 ? 1 : 0) & (!this.hero.blinking ? 1 : 0)) != 0 &&
			this.overlapsTiles(this.hero.worldX, this.hero.worldY, this.hero.bodyHeight, this.hero.lookAheadHead, this.hero.lookAheadFoot)) {
			Walker walkerObj = this.hero;
			walkerObj.nextState = 4;
			this.hero.health = this.hero.health - 1;
			if (this.hero.facing == 102) {
				walkerObj.animationSet = 42;
			} else if (this.hero.facing == 202) {
				walkerObj.animationSet = 41;
			}
			walkerObj.arrayType = 51;
		}
		// Blocks in state 2 cost the hero 2. They also hit every creature overlapping a 9x9 box
		// at the block's position, for 2 each.
		for(int blockIdx = 0; blockIdx < this.blockCount; ++ blockIdx) {
			if (this.blocks[blockIdx].state == 2) {
				if (((this.hero.state != 51 ? 1 : 0) & (this.hero.state != 4 ? 1 : 0) & (this.hero.state != 12 ? 1 : 0) & (!this.hero.blinking ? 1 : 0)) != 0 &&
					this.blocks[blockIdx].overlaps(this.blocks[blockIdx].worldX, this.blocks[blockIdx].worldY, this.blocks[blockIdx].bodyWidth, this.blocks[blockIdx].bodyHeight, this.hero.worldX, this.hero.worldY, this.hero.bodyWidth, this.hero.bodyHeight)) {
					Walker walkerObj = this.hero;
					walkerObj.nextState = 51;
					this.hero.health = this.hero.health - 2;
					this.hero.selectAnimation();
					walkerObj.arrayType = 52;
				}
				for(int idx = 0; idx < this.spearmanCount; ++ idx) {
					if (this.hero.overlaps(this.blocks[blockIdx].worldX, this.blocks[blockIdx].worldY, 9, 9, this.spearmen[idx].worldX, this.spearmen[idx].worldY, 28, 28)) {
						if (this.spearmen[idx].state != 4) {
							if (this.spearmen[idx].state != 12) {
								Walker walkerObj = this.spearmen[idx];
								walkerObj.nextState = 4;
								this.spearmen[idx].health = this.spearmen[idx].health - 2;
								this.spearmen[idx].selectAnimation();
								walkerObj.arrayType = 51;
							}
						}
					}
				}
				for(int idx = 0; idx < this.soldierCount; ++ idx) {
					int hit = this.hero.overlaps(this.blocks[blockIdx].worldX, this.blocks[blockIdx].worldY, 9, 9, this.soldiers[idx].worldX, this.soldiers[idx].worldY, 32, 32) ? 1 : 0;
					int state = this.soldiers[idx].state;
					if ((hit & (state != 4 ? 1 : 0) & (state != 12 ? 1 : 0)) != 0) {
						Walker walkerObj = this.soldiers[idx];
						walkerObj.nextState = 4;
						this.soldiers[idx].health = this.soldiers[idx].health - 2;
						this.soldiers[idx].selectAnimation();
						walkerObj.arrayType = 51;
					}
				}
				for(int idx = 0; idx < this.monsterCount; ++ idx) {
					if (this.monsters[idx].state != 4) {
						if (this.monsters[idx].state != 12 && ((this.monsters[idx].visible == 1 ? 1 : 0)
							& (this.hero.overlaps(this.blocks[blockIdx].worldX, this.blocks[blockIdx].worldY, 9, 9, this.monsters[idx].worldX, this.monsters[idx].worldY, 32, 32) ? 1 : 0)) != 0) {
							Walker walkerObj = this.monsters[idx];
							walkerObj.nextState = 4;
							this.monsters[idx].health = this.monsters[idx].health - 2;
							this.monsters[idx].selectAnimation();
							walkerObj.arrayType = 51;
						}
					}
				}
				for(int idx = 0; idx < this.dogCount; ++ idx) {
					int state = this.dogs[idx].state;
					if (((state != 4 ? 1 : 0) & (state != 12 ? 1 : 0) & (this.dogs[idx].state != 15 ? 1 : 0)) != 0
						&& this.hero.overlaps(this.blocks[blockIdx].worldX, this.blocks[blockIdx].worldY, 9, 9, this.dogs[idx].worldX, this.dogs[idx].worldY, 32, 32)) {
						Walker walkerObj = this.dogs[idx];
						walkerObj.nextState = 4;
						this.dogs[idx].health = this.dogs[idx].health - 2;
						this.dogs[idx].selectAnimation();
						walkerObj.arrayType = 51;
					}
				}
			}
		}
		// Lances in mode 1 cost the hero 1 and each creature 2, tested against fixed creature
		// boxes: 28 by 28 for spearmen and monsters, 32 by 32 for soldiers and 26 by 26 for dogs.
		for(int lanceIdx = 0; lanceIdx < this.lanceCount; ++ lanceIdx) {
			if (this.lances[lanceIdx].mode == 1) {
				if (((this.hero.state != 51 ? 1 : 0) & (this.hero.state != 4 ? 1 : 0) & (this.hero.state != 12 ? 1 : 0) & (!this.hero.blinking ? 1 : 0)) != 0 &&
					this.hero.overlaps(this.lances[lanceIdx].worldX, this.lances[lanceIdx].worldY, this.lances[lanceIdx].bodyWidth, this.lances[lanceIdx].bodyHeight, this.hero.worldX, this.hero.worldY, this.hero.bodyWidth, this.hero.bodyHeight)) {
					Walker walkerObj = this.hero;
					walkerObj.nextState = 4;
					this.hero.health = this.hero.health - 1;
					if (this.hero.facing == 102) {
						walkerObj.animationSet = 42;
					} else if (this.hero.facing == 202) {
						walkerObj.animationSet = 41;
					}
					walkerObj.arrayType = 51;
				}
				for(int idx = 0; idx < this.spearmanCount; ++ idx) {
					if (this.hero.overlaps(this.lances[lanceIdx].worldX, this.lances[lanceIdx].worldY, this.lances[lanceIdx].bodyWidth, this.lances[lanceIdx].bodyHeight, this.spearmen[idx].worldX, this.spearmen[idx].worldY, 28, 28)) {
						if (this.spearmen[idx].state != 4) {
							if (this.spearmen[idx].state != 12) {
								Walker walkerObj = this.spearmen[idx];
								walkerObj.nextState = 4;
								this.spearmen[idx].health = this.spearmen[idx].health - 2;
								this.spearmen[idx].selectAnimation();
								walkerObj.arrayType = 51;
							}
						}
					}
				}
				for(int idx = 0; idx < this.soldierCount; ++ idx) {
					int hit = this.hero.overlaps(this.lances[lanceIdx].worldX, this.lances[lanceIdx].worldY, this.lances[lanceIdx].bodyWidth, this.lances[lanceIdx].bodyHeight, this.soldiers[idx].worldX, this.soldiers[idx].worldY, 32, 32)
						? 1 : 0;
					int state = this.soldiers[idx].state;
					if ((hit & (state != 4 ? 1 : 0) & (state != 12 ? 1 : 0)) != 0) {
						Walker walkerObj = this.soldiers[idx];
						walkerObj.nextState = 4;
						this.soldiers[idx].health = this.soldiers[idx].health - 2;
						this.soldiers[idx].selectAnimation();
						walkerObj.arrayType = 51;
					}
				}
				for(int idx = 0; idx < this.monsterCount; ++ idx) {
					if (this.hero.overlaps(this.lances[lanceIdx].worldX, this.lances[lanceIdx].worldY, this.lances[lanceIdx].bodyWidth, this.lances[lanceIdx].bodyHeight, this.monsters[idx].worldX, this.monsters[idx].worldY, 28, 28)) {
						if (this.monsters[idx].state != 4) {
							if (this.monsters[idx].state != 12 && this.monsters[idx].visible == 1) {
								Walker walkerObj = this.monsters[idx];
								walkerObj.nextState = 4;
								this.monsters[idx].health = this.monsters[idx].health - 2;
								this.monsters[idx].selectAnimation();
								walkerObj.arrayType = 51;
							}
						}
					}
				}
				for(int idx = 0; idx < this.dogCount; ++ idx) {
					if (this.hero.overlaps(this.lances[lanceIdx].worldX, this.lances[lanceIdx].worldY, this.lances[lanceIdx].bodyWidth, this.lances[lanceIdx].bodyHeight, this.dogs[idx].worldX, this.dogs[idx].worldY, 26, 26)) {
						int state = this.dogs[idx].state;
						if (((state != 4 ? 1 : 0) & (state != 12 ? 1 : 0) & (this.dogs[idx].state != 15 ? 1 : 0)) != 0) {
							Walker walkerObj = this.dogs[idx];
							walkerObj.nextState = 4;
							this.dogs[idx].health = this.dogs[idx].health - 2;
							this.dogs[idx].selectAnimation();
							walkerObj.arrayType = 51;
						}
					}
				}
			}
		}
		// Turrets in spawnStage 2 cost hero.hitDamage. Outside state 31 the hero's whole body is
		// tested. In state 31 only a 28x16 box starting 14 pixels below worldY is tested, so only
		// overlap with that lower part counts.
		for(int idx = 0; idx < this.wheelCount; ++ idx) {
			if (this.wheels[idx].spawnStage == 2) {
				int canBeHit = (this.hero.state != 51 ? 1 : 0) & (this.hero.state != 4 ? 1 : 0) & (this.hero.state != 12 ? 1 : 0) & (!this.hero.blinking ? 1 : 0);
				if ((canBeHit & (this.hero.state != 31 ? 1 : 0)) != 0) {
					if (this.wheels[idx].overlaps(this.wheels[idx].worldX, this.wheels[idx].worldY, this.wheels[idx].bodyWidth, this.wheels[idx].bodyHeight, this.hero.worldX, this.hero.worldY, this.hero.bodyWidth, this.hero.bodyHeight)) {
						Walker walkerObj = this.hero;
						walkerObj.nextState = 4;
						this.hero.health = this.hero.health - this.hero.hitDamage;
						if (this.hero.facing == 102) {
							walkerObj.animationSet = 42;
						} else if (this.hero.facing == 202) {
							walkerObj.animationSet = 41;
						}
						walkerObj.arrayType = 52;
					}
				} else {
					int canBeHitLow = (this.hero.state != 51 ? 1 : 0) & (this.hero.state != 4 ? 1 : 0) & (this.hero.state != 12 ? 1 : 0) & (!this.hero.blinking ? 1 : 0);
					if ((canBeHitLow & (this.hero.state == 31 ? 1 : 0)) != 0
						&& this.wheels[idx].overlaps(this.wheels[idx].worldX, this.wheels[idx].worldY, this.wheels[idx].bodyWidth, this.wheels[idx].bodyHeight, this.hero.worldX, this.hero.worldY + 14, 28, 16)) {
						Walker walkerObj = this.hero;
						walkerObj.nextState = 4;
						this.hero.health = this.hero.health - this.hero.hitDamage;
						if (this.hero.facing == 102) {
							walkerObj.animationSet = 42;
						} else if (this.hero.facing == 202) {
							walkerObj.animationSet = 41;
						}
						walkerObj.arrayType = 52;
					}
				}
			}
		}
	}

	/**
	 * Probes two points one pixel below the body's bottom edge, at x + leftOffset and x +
	 * rightOffset, and reports true when either cell holds 12 or 13. Example: x 100, y 200, height
	 * 28, offsets 4 and 24 read row 14, columns 6 and 7. Points outside the level read 0, so they
	 * never match.
	 */
	public boolean overlapsTiles(int x, int y, int height, int leftOffset, int rightOffset) {
		int tileRightHead = getTileAt(x + leftOffset, y + height + 1);
		int tileRightFoot = getTileAt(x + rightOffset, y + height + 1);
		if (tileRightHead == 12 || tileRightHead == 13) {
			return true;
		} else {
			if (tileRightFoot == 12 || tileRightFoot == 13) {
				return true;
			} else {
				return false;
			}
		}
	}

}
