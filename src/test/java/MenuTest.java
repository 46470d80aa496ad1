import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menu, its pages, sound, quit, pause and leave/resume through the real key handling.
 * Keys: up -1, down -2, left -3, right -4.
 */
public class MenuTest {
    GameHarness h = new GameHarness();
    GameScreen s;

    @After
    public void stop() throws InterruptedException {
        h.stop();
    }

    void tap(int key, BooleanSupplier effect) throws InterruptedException {
        h.tap(key);
        assertTrue(h.waitFor(2000, effect));
    }

    /** From the settled menu: cursor down to item, select with Enter, settle on screen. */
    void open(int item, int screen) throws InterruptedException {
        h.settle(3);
        while (s.menuSelection != item) {
            int next = (s.menuSelection + 1) % 6;
            tap(-2, () -> s.menuSelection == next);
        }
        h.tap(-5);
        if (screen != 99) {
            h.settle(screen);
        }
    }

    int music() {
        return s.soundThread.player == null ? -1 : s.soundThread.player.getState();
    }

    @Test
    public void job3MenuCursorMovesAndWraps() throws Exception {
        s = h.toMenu();
        tap(-1, () -> s.menuSelection == 5);
        tap(-4, () -> s.menuSelection == 0);
        tap(-2, () -> s.menuSelection == 1);
        tap(-3, () -> s.menuSelection == 0);
        // The menu ninja lands on the floor (row 19) and throws at the cursor, also from its spot right of it.
        Creature c = s.world.focusActor;
        assertTrue(h.waitFor(30000, () -> c.state == 111 && c.worldY == 304 - c.bodyHeight && c.screenX > 120));
    }

    /** Help (item 2, screen 8) or promo (item 4, screen 9): wrapped to the box, paged, back with the right soft key. */
    void textPage(int item, int screen, String text) throws Exception {
        open(item, screen);
        int n = s.lineCount, page = s.linesPerPage, last = (n - 1) / page * page;
        assertTrue(n > page);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < n; i++) {
            assertTrue(s.textLines[i], s.font.stringWidth(s.textLines[i]) <= 136);
            all.append(s.textLines[i]);
        }
        assertEquals(text.replace("\n", ""), all.toString());
        while (s.textOffset < last) {
            int next = s.textOffset + page;
            tap(-2, () -> s.textOffset == next);
        }
        h.tap(-2);
        Thread.sleep(100);
        assertEquals(last, s.textOffset);
        tap(-1, () -> s.textOffset == last - page);
        h.tap(-7);
        h.settle(3);
        assertEquals(0, s.menuSelection); // the cursor starts again at the top
    }

    @Test
    public void job6HelpPage() throws Exception {
        s = h.toMenu();
        textPage(2, 8, s.helpText);
    }

    @Test
    public void job8PromoPage() throws Exception {
        s = h.toMenu();
        textPage(4, 9, s.promoText);
    }

    /** Sound setting (item 3, screen 10): the right soft key leaves it, select applies it; play then stays silent. */
    @Test
    public void job7SoundSetting() throws Exception {
        s = h.toMenu();
        open(3, 10);
        assertEquals(0, s.optionCursor);
        tap(-4, () -> s.optionCursor == 1);
        h.tap(-7);
        h.settle(3);
        assertTrue(s.soundThread.bgMusicPlay);
        open(3, 10);
        assertEquals(0, s.optionCursor);
        tap(-3, () -> s.optionCursor == 1);
        h.tap(-6);
        h.settle(3);
        assertFalse(s.soundThread.bgMusicPlay);
        open(0, 1);
        Thread.sleep(300);
        assertEquals(300, music()); // PREFETCHED, never started
    }

    /** Quit (item 5): the map index is stored in "xxxxsave" and the MIDlet is destroyed. */
    @Test
    public void job9QuitSavesAndEnds() throws Exception {
        s = h.toMenu();
        Game game = h.game;
        s.savedValue = 4; // as a finished map leaves it
        open(5, 99);
        assertTrue(h.waitFor(2000, () -> game.engine == null && MIDletBridge.getMIDletContext(game) == null));
        assertFalse(s.visible);
        RecordStore rs = RecordStore.openRecordStore("xxxxsave", false);
        assertEquals(1, rs.getNumRecords());
        byte[] rec = rs.enumerateRecords(null, null, false).nextRecord();
        assertEquals(4, new DataInputStream(new ByteArrayInputStream(rec)).readInt());
    }

    /** Pause: the right soft key in play opens the overlay and stops the tune, again resumes; pauseApp/startApp too. */
    @Test
    public void job16PauseOverlay() throws Exception {
        s = h.toMenu();
        open(0, 1);
        assertTrue(h.waitFor(2000, () -> music() == 400));
        tap(-7, () -> s.overlayVisible && music() == -1);
        tap(-7, () -> !s.overlayVisible && music() == 400);
        h.game.pauseApp();
        assertTrue(s.overlayVisible);
        assertEquals(-1, music());
        h.game.startApp(); // the screen is shown again: showNotify rebuilds the player, the overlay stays
        assertTrue(h.waitFor(2000, () -> music() == 300));
        assertTrue(s.overlayVisible);
        tap(-7, () -> !s.overlayVisible && music() == 400);
    }

    /** Leave and resume: the left soft key in play returns to the menu; its right soft key goes back to the same game. */
    @Test
    public void job17LeaveAndResume() throws Exception {
        s = h.toMenu();
        open(0, 1);
        s.keyPressed(-4);
        Thread.sleep(500);
        s.keyReleased(-4);
        h.tap(-6);
        h.settle(3);
        int x = s.world.hero.worldX;
        assertTrue(x > 16);
        assertTrue(s.showSecondary);
        h.tap(-7);
        h.settle(1);
        assertEquals(x, s.world.hero.worldX);
    }
}
