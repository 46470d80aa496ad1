/*
 * Starts the Game MIDlet through GameHarness and follows it to the main menu. It records each
 * screen number it polls until screen 0 shows, answers the loading screen's sound question with
 * both soft keys, then waits for screen 3 with no transition running and checks that the menu's
 * images and actor are loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/** The splash chain, the loading screen's sound question, the main menu. */
public class StartTest {
    GameHarness harness = new GameHarness();

    @After
    public void stop() throws InterruptedException {
        harness.stop();
    }

    @Test
    public void splashChainLoadingScreenAndMenu() throws Exception {
        GameScreen s = harness.start();
        // A LinkedHashSet keeps first-seen order and drops repeats, so the screens must appear
        // from -4 up to 0 in that order; a screen polled many times counts once.
        Set<Integer> seen = new LinkedHashSet<Integer>();
        assertTrue(harness.waitFor(20000, () -> {
            seen.add(s.currentScreen);
            return s.currentScreen == 0;
        }));
        assertEquals("[-4, -3, -2, -1, 0]", seen.toString());

        // Right soft key: sound off; left soft key: sound on.
        assertTrue(harness.waitFor(2000, () -> s.loadPercent > 2));
        harness.tap(-7);
        assertTrue(harness.waitFor(2000, () -> !s.soundThread.bgMusicPlay));
        harness.tap(-6);
        assertTrue(harness.waitFor(2000, () -> s.soundThread.bgMusicPlay));
        assertEquals(0, s.currentScreen);

        assertTrue(harness.waitFor(20000, () -> s.currentScreen == 3 && s.phase == 0));
        for (int i = 0; i < s.menuImages.length; i++) {
            assertNotNull("Menu (" + i + ")", s.menuImages[i]);
        }
        assertNotNull(s.world.roleImages[11]);
        assertNotNull(s.world.focusActor);
        assertFalse(s.overlayVisible);
    }
}
