/*
 * Runs the game's update loop on its own thread: each tick of run sleeps, then either steps a
 * screen transition through advanceGameState or handles the current screen's input and logic, then
 * repaints the canvas. Nearly all state lives in fields of the shared GameScreen, so the screen
 * code and this loop talk only through its flags, counters and key states. A transition is set up
 * by writing nextScreen and phase; phase then counts down 3, 2, 1, 0, and the screen switch itself
 * happens at phase 2. Music is one looping MIDI player that controlMusic builds, starts, stops and
 * frees.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameLoopThread extends Thread {
    GameScreen canvas = null;
    Game game = null;
    long timeStart;
    long timeEnd;
    Player player = null;
    /**
     * bgMusicPlay is the music on/off setting; it gates command 1 of controlMusic and is changed
     * on the loading screen and by the options screen.
     */
    boolean bgMusicPlay = true;
    /**
     * Frame length in ms for frameDelay and the splash screens' sleep.
     */
    public static final int FRAME_MS = 80;

    /**
     * The player is built here, so it exists before the first tick, but it is only prepared and
     * not started.
     */
    public GameLoopThread(GameScreen canvas, Game game) {
        this.canvas = null;
        this.game = null;
        this.player = null;
        this.bgMusicPlay = true;
        this.canvas = canvas;
        this.game = game;
        controlMusic(0);
    }

    /**
     * Command 0 creates the player if it is absent, looping the tune. Command 1 starts it if
     * music is enabled.
     * Command 2 stops it only when it is STARTED (400). Command 3 frees it and nulls it so that
     * command 0 can rebuild it. Every exception is printed and swallowed.
     */
    public void controlMusic(int s) {
        try {
            switch (s) {
                case 0:
                    if (this.player == null) {
                        // realize and prefetch take the new player to the PREFETCHED state, where
                        // it waits until command 1 starts it.
                        this.player = Manager.createPlayer(getClass().getResourceAsStream("/gameBack.mid"), "audio/midi");
                        this.player.realize();
                        this.player.prefetch();
                        this.player.setLoopCount(-1);
                    }
                    break;
                case 1:
                    if (this.player != null && this.bgMusicPlay) {
                        this.player.start();
                    }
                    break;
                case 2:
                    if (this.player != null && this.player.getState() == 400) {
                        this.player.stop();
                    }
                    break;
                case 3:
                    if (this.player != null) {
                        this.player.deallocate();
                        this.player.close();
                        this.player = null;
                        // A closed player cannot be reused, so the field is nulled; System.gc only
                        // asks the VM to collect.
                        System.gc();
                    }
                    break;
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            System.out.println("111");
        }
    }

    /**
     * Thread.sleep is static and pauses the calling thread, which is the loop thread when called
     * from run; an interrupt prints its trace and ends the wait early.
     */
    public void sleepFor(long timeout) {
        try {
            java.lang.Thread.currentThread().sleep(timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paces frames to FRAME_MS since the last call: with timeStart 1000 and now 1030 it sleeps 80
     * - 30 = 50 ms, while past 80 ms it sleeps a fixed 16 ms. timeStart starts at 0, so the first
     * call takes the 16 ms branch.
     */
    public void frameDelay() {
        this.timeEnd = System.currentTimeMillis();
        int interval = this.timeEnd - this.timeStart > FRAME_MS ? 16 : FRAME_MS - ((int) (this.timeEnd - this.timeStart));
        try {
            java.lang.Thread.currentThread().sleep(interval);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // timeStart takes the time read before the sleep, so the next interval counts this sleep
        // as elapsed time.
        this.timeStart = this.timeEnd;
    }

    /**
     * One tick of a transition: phase 3 runs animFrame up to the type's limit, phase 2 swaps
     * currentScreen for nextScreen and prepares it, and phase 1 runs the animation again before
     * phase 0 ends it.
     */
    public void advanceGameState() {
        // Both tables are indexed by transitionType, so it must be 0 to 8. A half lasts until
        // animFrame passes the limit: type 2 steps 4 a tick and passes 33 at 36, after 9 ticks;
        // type 0 steps 1 and passes 8 after 9 ticks.
        int[] iChangeStepMax = {8, 5, 33, 16, 8, 16, 32, 32, 16};
        int[] iChangeStepInc = {1, 1, 4, 1, 1, 1, 1, 1, 1};
        if (this.canvas.phase == 3) {
            this.canvas.animFrame += iChangeStepInc[this.canvas.transitionType];
            if (this.canvas.animFrame > iChangeStepMax[this.canvas.transitionType]) {
                this.canvas.phase--;
            }
        } else if (this.canvas.phase == 2) {
            // Saves and resets the world once when leaving a busy screen.
            if (this.canvas.busy) {
                this.canvas.storeSaveData();
                this.canvas.world.clearLevel();
                this.canvas.busy = false;
            }
            // This moves on to phase 1, but nextScreen 0 overrides it to phase 0, skipping the
            // second half.
            this.canvas.phase--;
            if (this.canvas.nextScreen == 0) {
                this.canvas.phase = 0;
            } else if (this.canvas.nextScreen == 1) {
                // With showSecondary set, neither scene call runs and the world is entered as it
                // stands. Otherwise pendingFlag chooses loadScene with savedValue over beginScene;
                // the menu sets it for entry 1 and clears it for entry 0.
                if (!this.canvas.showSecondary) {
                    if (this.canvas.pendingFlag) {
                        this.canvas.loadScene(this.canvas.savedValue);
                    } else {
                        this.canvas.beginScene();
                    }
                }
            } else if (this.canvas.nextScreen == 3) {
                this.canvas.menuOffset = 0;
                this.canvas.menuSelection = 0;
            } else if (this.canvas.nextScreen == 10) {
                if (this.bgMusicPlay) {
                    this.canvas.optionCursor = 0;
                } else {
                    this.canvas.optionCursor = 1;
                }
            } else if (this.canvas.nextScreen == 7) {
                this.canvas.optionCursor = this.canvas.stepSize;
            } else if (this.canvas.nextScreen == 6) {
                this.canvas.optionCursor = this.canvas.transitionType;
            } else if (this.canvas.nextScreen == 11) {
                // screen 11 needs no preparation
            } else if (this.canvas.nextScreen == 8) {
                this.canvas.layoutText(this.canvas.helpText, 136);
            } else if (this.canvas.nextScreen == 9) {
                this.canvas.layoutText(this.canvas.promoText, 136);
            }
            this.canvas.currentScreen = this.canvas.nextScreen;
            // -99 matches none of the screens handled here, so the switch is not repeated.
            this.canvas.nextScreen = -99;
            this.canvas.animFrame = 0;
            // Each switch discards the player and builds a new, unstarted one; run sends command 1
            // only on screen 1.
            controlMusic(3);
            controlMusic(0);
        } else if (this.canvas.phase == 1) {
            this.canvas.animFrame += iChangeStepInc[this.canvas.transitionType];
            if (this.canvas.animFrame > iChangeStepMax[this.canvas.transitionType]) {
                this.canvas.animFrame = 0;
                this.canvas.phase--;
            }
        }
    }

    /**
     * Loops until canvas.visible turns false. Each tick sleeps first, so logic runs about every 32
     * ms, or every 80 ms on the splash screens -4 to -1, plus the time the work takes.
     */
    public void run() {
        while (this.canvas.visible) {
            if (this.canvas.loading) {
                System.out.println(new StringBuffer().append("runStatus = ").append(this.canvas.currentScreen).toString());
                System.out.println(new StringBuffer().append("intChangeStep = ").append(this.canvas.animFrame).toString());
            }
            this.canvas.blinkTick++;
            // Keeps blinkTick within 0..9999.
            if (this.canvas.blinkTick > 9999) {
                this.canvas.blinkTick = 0;
            }
            if (this.canvas.currentScreen == -4 || this.canvas.currentScreen == -3 || this.canvas.currentScreen == -2 || this.canvas.currentScreen == -1) {
                sleepFor(FRAME_MS);
            } else {
                sleepFor(32);
            }
            // While a transition runs, no screen logic or input handling takes place, though
            // resetKeys below still runs.
            if (this.canvas.phase != 0) {
                advanceGameState();
            } else if (this.canvas.currentScreen == 99) {
                // Screen 99 is the exit: music is freed before game.quit, and the return skips the
                // resetKeys and repaint calls that follow.
                this.canvas.visible = false;
                controlMusic(3);
                this.game.quit();
                return;
            } else if (this.canvas.overlayVisible) {
                if (this.canvas.softRightHeld == 1) {
                    this.canvas.overlayVisible = false;
                    controlMusic(3);
                    controlMusic(0);
                }
            } else if (this.canvas.currentScreen == -4) {
                // Splash screens -4 and -3 switch currentScreen directly, with no transition: -4
                // moves on once loadPercent passes 20 and -3 once it passes 10, each time
                // resetting it to 0.
                this.canvas.loadPercent++;
                if (this.canvas.loadPercent > 20) {
                    this.canvas.currentScreen = -3;
                    this.canvas.loadPercent = 0;
                }
            } else if (this.canvas.currentScreen == -3) {
                this.canvas.loadPercent++;
                if (this.canvas.loadPercent > 10) {
                    this.canvas.currentScreen = -2;
                    this.canvas.loadPercent = 0;
                }
            } else if (this.canvas.currentScreen == -2) {
                this.canvas.loadPercent++;
                // Screens -2 and -1 also advance exitAnimFrame and, once loadPercent passes 15,
                // hand over through a full transition starting at phase 3, -2 to -1 and -1 to 0.
                this.canvas.exitAnimFrame++;
                if (this.canvas.loadPercent > 15) {
                    this.canvas.nextScreen = -1;
                    this.canvas.loadPercent = 0;
                    this.canvas.phase = 3;
                }
            } else if (this.canvas.currentScreen == -1) {
                this.canvas.loadPercent++;
                this.canvas.exitAnimFrame++;
                if (this.canvas.loadPercent > 15) {
                    this.canvas.nextScreen = 0;
                    this.canvas.loadPercent = 0;
                    this.canvas.phase = 3;
                }
            } else if (this.canvas.currentScreen == 0) {
                // runLoadStep receives 1, 2, up to 52, one step a tick; at 52 the menu is entered
                // at phase 2, skipping the first half of the transition.
                this.canvas.loadPercent++;
                this.canvas.runLoadStep(this.canvas.loadPercent);
                if (this.canvas.loadPercent >= 52) {
                    this.canvas.nextScreen = 3;
                    this.canvas.loadPercent = 0;
                    this.canvas.phase = 2;
                }
                // Soft keys here turn music off (right) or on (left) before the menu appears.
                if (this.canvas.softRightHeld == 1) {
                    this.bgMusicPlay = false;
                } else if (this.canvas.softLeftHeld == 1) {
                    this.bgMusicPlay = true;
                }
            } else if (this.canvas.currentScreen == 3) {
                // The argument grows with the selection: entry 0 gives 20, entry 2 gives 82.
                this.canvas.world.updateProjectiles(20 + (this.canvas.menuSelection * 31));
                // menuOffset records the last move (1 up, 2 down) and clears after 7 ticks.
                if (this.canvas.menuOffset > 0) {
                    this.canvas.loadPercent++;
                }
                if (this.canvas.loadPercent > 6) {
                    this.canvas.loadPercent = 0;
                    this.canvas.menuOffset = 0;
                }
                // Only one action is taken per tick, with moves ahead of selection. Moves wrap: up
                // from entry 0 goes to the last label, and down from the last goes to 0.
                if (this.canvas.upPressed == 1 || this.canvas.leftPressed == 1) {
                    this.canvas.menuSelection--;
                    this.canvas.menuOffset = 1;
                    this.canvas.loadPercent = 0;
                    if (this.canvas.showSecondary) {
                    }
                    if (this.canvas.menuSelection < 0) {
                        this.canvas.menuSelection = this.canvas.menuLabels.length - 1;
                    }
                } else if (this.canvas.downPressed == 1 || this.canvas.rightPressed == 1) {
                    this.canvas.menuSelection++;
                    this.canvas.menuOffset = 2;
                    this.canvas.loadPercent = 0;
                    if (this.canvas.showSecondary) {
                    }
                    if (this.canvas.menuSelection > this.canvas.menuLabels.length - 1) {
                        this.canvas.menuSelection = 0;
                    }
                } else if (this.canvas.softLeftHeld == 1 || this.canvas.actionHeld == 1) {
                    // Entries 0 and 1 both enter screen 1, differing only in pendingFlag. Entry 5
                    // saves and jumps to screen 99 with no transition, so the next tick quits. Any
                    // other index does nothing.
                    if (this.canvas.menuSelection == 0) {
                        this.canvas.nextScreen = 1;
                        this.canvas.pendingFlag = false;
                        this.canvas.showSecondary = false;
                        this.canvas.phase = 3;
                    } else if (this.canvas.menuSelection == 1) {
                        this.canvas.nextScreen = 1;
                        this.canvas.pendingFlag = true;
                        this.canvas.showSecondary = false;
                        this.canvas.phase = 3;
                    } else if (this.canvas.menuSelection == 2) {
                        this.canvas.nextScreen = 8;
                        this.canvas.phase = 3;
                    } else if (this.canvas.menuSelection == 3) {
                        this.canvas.nextScreen = 10;
                        this.canvas.phase = 3;
                    } else {
                        if (this.canvas.menuSelection == 4) {
                            this.canvas.nextScreen = 9;
                            this.canvas.phase = 3;
                        } else if (this.canvas.menuSelection == 5) {
                            this.canvas.storeSaveData();
                            this.canvas.currentScreen = 99;
                        }
                    }
                } else if (this.canvas.showSecondary && this.canvas.softRightHeld == 1) {
                    this.canvas.nextScreen = 1;
                    this.canvas.phase = 3;
                }
            } else if (this.canvas.currentScreen == 8 || this.canvas.currentScreen == 9) {
                // Soft-right goes back to the menu, where phase 2 resets the cursor to entry 0.
                if (this.canvas.upPressed == 1) {
                    this.canvas.scrollLeft();
                } else if (this.canvas.downPressed == 1) {
                    this.canvas.scrollRight();
                } else if (this.canvas.softRightHeld == 1) {
                    this.canvas.nextScreen = 3;
                    this.canvas.phase = 3;
                }
            } else if (this.canvas.currentScreen == 10) {
                if (this.canvas.leftPressed == 1 || this.canvas.rightPressed == 1) {
                    // optionCursor toggles between 0 and 1. It becomes bgMusicPlay only on select, and
                    // soft-right leaves without applying it.
                    this.canvas.optionCursor = (this.canvas.optionCursor + 1) % 2;
                    if (this.canvas.optionCursor == 0) {
                    }
                }
                if (this.canvas.softRightHeld == 1) {
                    this.canvas.nextScreen = 3;
                    this.canvas.phase = 3;
                } else if (this.canvas.softLeftHeld == 1 || this.canvas.actionHeld == 1) {
                    this.canvas.nextScreen = 3;
                    this.canvas.phase = 3;
                    if (this.canvas.optionCursor == 0) {
                        this.bgMusicPlay = true;
                    } else {
                        this.bgMusicPlay = false;
                    }
                }
            } else if (this.canvas.currentScreen == 1) {
                // Opening the overlay frees the player, which silences the music while the overlay
                // is open.
                if (this.canvas.softRightHeld == 1 && !this.canvas.overlayVisible) {
                    this.canvas.overlayVisible = true;
                    controlMusic(3);
                } else if (this.canvas.softLeftHeld == 1) {
                    this.canvas.nextScreen = 3;
                    this.canvas.loadPercent = 0;
                    this.canvas.phase = 3;
                } else {
                    if (!this.canvas.overlayVisible) {
                        // Command 1 is sent on every tick here; with music turned off it does
                        // nothing.
                        controlMusic(1);
                    }
                    // Only the first held key in this order reaches the world. Codes follow the
                    // keypad layout, with up 2, left 4, fire 5, right 6 and down 8.
                    if (this.canvas.key1Pressed == 1) {
                        this.canvas.world.setPendingAction(1);
                    } else if (this.canvas.upHeld == 1) {
                        this.canvas.world.setPendingAction(2);
                    } else if (this.canvas.key3Pressed == 1) {
                        this.canvas.world.setPendingAction(3);
                    } else if (this.canvas.leftHeld == 1) {
                        this.canvas.world.setPendingAction(4);
                    } else if (this.canvas.fireHeld == 1) {
                        this.canvas.world.setPendingAction(5);
                    } else if (this.canvas.rightHeld == 1) {
                        this.canvas.world.setPendingAction(6);
                    } else if (this.canvas.key7Pressed == 1) {
                        this.canvas.world.setPendingAction(7);
                    } else if (this.canvas.downHeld == 1) {
                        this.canvas.world.setPendingAction(8);
                    } else if (this.canvas.key9Pressed == 1) {
                        this.canvas.world.setPendingAction(9);
                    }
                    // Pressed keys, unlike the held keys above, send one value through
                    // setPendingInput with the same codes: down first, then left, right and
                    // action. No up press is sent.
                    if (this.canvas.downPressed == 1) {
                        this.canvas.world.setPendingInput(8);
                    } else if (this.canvas.leftPressed == 1) {
                        this.canvas.world.setPendingInput(4);
                    } else if (this.canvas.rightPressed == 1) {
                        this.canvas.world.setPendingInput(6);
                    } else if (this.canvas.actionHeld == 1) {
                        this.canvas.world.setPendingInput(5);
                    }
                    this.canvas.world.update();
                }
            }
            // Input is handled before resetKeys. serviceRepaints waits for the paint to finish, so
            // each tick's frame is drawn before the next sleep.
            this.canvas.resetKeys();
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            if (this.canvas.loading) {
                System.out.println("runFinish");
            }
        }
    }
}
