/*
 * Drives the story levels the way the menu starts them, using GameHarness: a new game, a continued
 * one, walking with the camera, a trigger dialog, exits between maps, the final letter and losing
 * lives. Most checks hold keys on the running game and poll its fields. The wall-climb check
 * instead pauses the world and ticks GameWorld.update by hand. Positions are pixels built from
 * 16-pixel tiles, so 53 * 16 is tile column 53.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** The story levels as the menu starts them. */
public class StoryTest {
    GameHarness harness = new GameHarness();

    @After
    public void stop() throws InterruptedException {
        harness.stop();
    }

    @Test
    public void newGameLoadsMapZeroWithTheHeroOnItsStart() throws Exception {
        harness.toMenu();
        GameWorld w = harness.play(0);
        GameScreen s = harness.screen();
        assertEquals(0, s.savedValue);
        assertEquals(60 * 16, w.levelWidth);
        assertEquals(2 * 16, w.hero.worldX);
        assertTrue(harness.waitFor(2000, () -> w.hero.state == 2 && w.hero.isStanding()));
    }

    @Test
    public void continueLoadsTheMapIndexSavedInTheRecordStore() throws Exception {
        GameScreen first = harness.toMenu();
        // storeSaveData writes 4 to the record store. The harness keeps the emulator and its
        // in-memory store across stop and toMenu, so the restarted MIDlet reads 4 back.
        first.savedValue = 4;
        first.storeSaveData();
        harness.stop();
        harness.toMenu();
        assertEquals(4, harness.screen().savedValue);
        GameWorld w = harness.play(1);
        assertEquals(4, harness.screen().savedValue);
        assertEquals(8 * 16, w.hero.worldX);
        assertEquals(1, w.background.stage);
    }

    @Test
    public void theHeroWalksAndTheCameraFollows() throws Exception {
        harness.toMenu();
        GameWorld w = harness.play(0);
        // cameraX is read after the respawn, so any camera change measured comes from the walk
        // alone.
        w.hero.respawn(10 * 16, 19 * 16 + 4);
        int camera = w.cameraX;
        GameScreen s = harness.screen();
        s.keyPressed(s.getKeyCode(Canvas.RIGHT));
        assertTrue(harness.waitFor(5000, () -> w.hero.worldX > 10 * 16 + 40 && w.cameraX > camera));
        s.keyReleased(s.getKeyCode(Canvas.RIGHT));
        int x = w.hero.worldX;
        s.keyPressed(s.getKeyCode(Canvas.LEFT));
        assertTrue(harness.waitFor(5000, () -> w.hero.worldX < x));
        s.keyReleased(s.getKeyCode(Canvas.LEFT));
        assertEquals(2, w.background.stage);
        // Climbing the wall at column 46, the hero stops under the cap above it (tile 11).
        harness.pause();
        // The hero is put in state 9, facing right, beside column 46's wall and 2 px below row 16.
        // After one tick with pending action 2, worldY must be 16 * 16 = 256, which shows the
        // climb stopped at the cap.
        w.hero.worldX = 46 * 16 - 28;
        w.hero.worldY = 16 * 16 + 2;
        w.hero.facing = 202;
        w.hero.state = w.hero.nextState = 9;
        w.hero.hasTarget = true;
        w.setPendingAction(2);
        GameHarness.tick(w, 1);
        assertEquals(16 * 16, w.hero.worldY);
    }

    @Test
    public void aTriggerTileOpensADialogThatKeysPageThrough() throws Exception {
        harness.toMenu();
        GameWorld w = harness.play(0);
        GameScreen s = harness.screen();
        s.keyPressed(s.getKeyCode(Canvas.RIGHT));
        assertTrue(harness.waitFor(5000, () -> w.scene != 0));
        s.keyReleased(s.getKeyCode(Canvas.RIGHT));
        assertEquals(30, w.dialog.state);
        assertTrue(harness.waitFor(3000, () -> w.scene == 2));
        int x = w.hero.worldX;
        // Fire and down alternate, each tap waiting for a new tick, for at most 40 taps. The
        // hero's worldX must not change while the dialog is open.
        for (int i = 0; i < 40 && w.scene == 2; i++) {
            harness.tap(i % 2 == 0 ? -5 : s.getKeyCode(Canvas.DOWN));
            assertEquals(x, w.hero.worldX);
        }
        assertTrue(harness.waitFor(3000, () -> w.scene == 0));
        assertEquals(1, w.sceneFlags[0]);
        // The dog's bribe dialog (38) draws its panel under the right end of its text.
        w.dialog.enterStateWithIndex(38, 0);
        Image frame = Image.createImage(240, 320);
        w.dialog.paint(frame.getGraphics());
        int[] pixel = new int[1];
        frame.getRGB(pixel, 0, 1, 196, 110, 1, 1);
        assertEquals(0xffc500, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void anExitLoadsTheNextMapAndABossExitWaitsForTheBoss() throws Exception {
        harness.toMenu();
        GameWorld w = harness.play(0);
        GameScreen s = harness.screen();
        int right = s.getKeyCode(Canvas.RIGHT);
        // From column 53, walking right reaches map 0's exit. savedValue becomes 1 and map 1 puts
        // the hero left of column 6.
        w.hero.respawn(53 * 16, 19 * 16 + 4);
        s.keyPressed(right);
        assertTrue(harness.waitFor(5000, () -> s.savedValue == 1));
        s.keyReleased(right);
        assertTrue(harness.waitFor(5000, () -> w.scene == 0));
        assertTrue(w.hero.worldX < 6 * 16);

        // Map 1: exit 93 stays shut while the stance-2 knight lives.
        w.hero.respawn(53 * 16, 19 * 16 + 4);
        s.keyPressed(right);
        Thread.sleep(1500);
        s.keyReleased(right);
        assertEquals(1, s.savedValue);
        assertEquals(0, w.scene);
        // With the first soldier's state and nextState set to 12, the same walk opens the exit and
        // savedValue reaches 2.
        w.soldiers[0].state = w.soldiers[0].nextState = 12;
        w.hero.respawn(53 * 16, 19 * 16 + 4);
        s.keyPressed(right);
        assertTrue(harness.waitFor(8000, () -> s.savedValue == 2));
        s.keyReleased(right);
    }

    @Test
    public void theLetterOnTheLastMapEndsTheStoryInTheMenu() throws Exception {
        GameScreen s = harness.toMenu();
        s.savedValue = 9;
        GameWorld w = harness.play(1);
        w.hero.respawn(47 * 16, 19 * 16 + 4);
        s.keyPressed(s.getKeyCode(Canvas.RIGHT));
        assertTrue(harness.waitFor(5000, () -> w.scene == 2));
        s.keyReleased(s.getKeyCode(Canvas.RIGHT));
        assertEquals(37, w.dialog.state);
        // Up to 300 fire taps page through dialog 37 until the screen leaves play (1).
        for (int i = 0; i < 300 && s.currentScreen == 1; i++) {
            harness.tap(-5);
        }
        assertTrue(harness.waitFor(5000, () -> s.currentScreen == 3 && s.phase == 0));
    }

    @Test
    public void losingHealthReturnsToACheckpointUntilNoLivesRemain() throws Exception {
        harness.toMenu();
        GameWorld w = harness.play(0);
        GameScreen s = harness.screen();
        int lives = w.hero.digits[0];
        assertTrue(lives > 0);
        w.hero.respawn(10 * 16, 19 * 16 + 4);
        w.hero.health = 0;
        w.hero.blinking = false;
        // Health 0, blinking off and nextState 4 let the running loop take the death. One life is
        // lost, and full health returns at column 4 while still in play.
        w.hero.nextState = 4;
        assertTrue(harness.waitFor(10000, () -> w.hero.digits[0] == lives - 1));
        assertTrue(harness.waitFor(10000, () -> w.hero.health == w.hero.maxHealth));
        assertEquals(4 * 16, w.hero.worldX);
        assertEquals(1, s.currentScreen);

        // With no lives left, the same death ends at the settled menu with no pause overlay.
        w.hero.digits[0] = 0;
        w.hero.health = 0;
        w.hero.blinking = false;
        w.hero.nextState = 4;
        assertTrue(harness.waitFor(10000, () -> s.currentScreen == 3 && s.phase == 0));
        assertFalse(s.overlayVisible);
    }
}
