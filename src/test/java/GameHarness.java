import java.io.InputStream;
import java.util.ArrayList;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the real Game MIDlet the way org.microemu.app.Headless does: no window, the 240x320
 * device, the record store in memory. The emulator is kept, so a restart sees the same store.
 */
class GameHarness {
    /** A colour no blank placeholder has: marks a stand-in image in a drawn frame. */
    static final int MARK = 0x12AB34;
    final Common emulator;
    Game game;

    GameHarness() {
        EmulatorContext context = new EmulatorContext() {
            DisplayComponent displayComponent = new NoUiDisplayComponent();
            InputMethod inputMethod = new J2SEInputMethod();
            DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public boolean platformRequest(String url) { return false; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
        };
        emulator = new Common(context);
        ArrayList<String> params = new ArrayList<String>();
        String[] args = { "--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/large/device.xml", "Game" };
        for (String a : args) {
            params.add(a);
        }
        emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
    }

    /** Starts (or starts again) the MIDlet and returns its screen. */
    GameScreen start() {
        emulator.initMIDlet(true);
        game = (Game) MIDletBridge.getCurrentMIDlet();
        return game.engine;
    }

    GameScreen screen() {
        return game.engine;
    }

    /** Waits up to ms for the condition, polling the running game. */
    boolean waitFor(long ms, java.util.function.BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return cond.getAsBoolean();
    }

    /** Runs from start to the main menu (screen 3). */
    GameScreen toMenu() throws InterruptedException {
        start();
        return settle(3);
    }

    /** Stops the running MIDlet's loop. */
    void stop() throws InterruptedException {
        if (game != null && game.engine != null) {
            game.engine.visible = false;
            Thread.sleep(100);
        }
    }

    /** From the menu, picks item 0 or 1 with fire and waits until the level plays. */
    GameWorld play(int item) throws InterruptedException {
        GameScreen s = screen();
        for (int i = 0; i < item; i++) {
            tap(s.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
        }
        tap(-5);
        if (!waitFor(20000, () -> s.currentScreen == 1 && s.phase == 0 && s.world.scene == 0)) {
            throw new AssertionError("play not reached: " + s.currentScreen);
        }
        return s.world;
    }

    /** Waits for screen with no transition running (a key pressed during one is dropped). */
    GameScreen settle(int screen) throws InterruptedException {
        GameScreen s = screen();
        if (!waitFor(20000, () -> s.currentScreen == screen && s.phase == 0)) {
            throw new AssertionError("screen " + screen + " not reached: " + s.currentScreen);
        }
        return s;
    }

    /** A press and release just after a tick starts, so the loop reads it before its resetKeys. */
    void tap(int keyCode) throws InterruptedException {
        GameScreen s = screen();
        int tick = s.blinkTick;
        waitFor(2000, () -> s.blinkTick != tick);
        s.keyPressed(keyCode);
        Thread.sleep(60);
        s.keyReleased(keyCode);
    }

    /** From the menu, continues at story map index as the saved index says; returns in play. */
    GameScreen playMap(int index) throws InterruptedException {
        GameScreen s = toMenu();
        s.savedValue = index;
        play(1);
        if (!waitFor(20000, () -> s.world.hero.state == 2)) {
            throw new AssertionError("map " + index + " not in play");
        }
        return s;
    }

    /** Holds the arrow toward x until the hero's worldX passes it, paging any dialog with fire. */
    void walkTo(int x) throws InterruptedException {
        GameScreen s = screen();
        GameWorld w = s.world;
        boolean right = w.hero.worldX < x;
        int key = s.getKeyCode(right ? javax.microedition.lcdui.Canvas.RIGHT : javax.microedition.lcdui.Canvas.LEFT);
        long end = System.currentTimeMillis() + 30000;
        s.keyPressed(key);
        while (right ? w.hero.worldX < x : w.hero.worldX > x) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("hero stuck at " + w.hero.worldX + " on the way to " + x);
            }
            if (w.scene == 2) {
                s.keyReleased(key);
                tap(-5);
                s.keyPressed(key);
            }
            Thread.sleep(20);
        }
        s.keyReleased(key);
    }

    /** The right soft key: the pause overlay stops the world, so a test may drive its rules. */
    GameWorld pause() throws InterruptedException {
        GameScreen s = screen();
        tap(-7);
        if (!waitFor(2000, () -> s.overlayVisible)) {
            throw new AssertionError("no pause");
        }
        Thread.sleep(100);
        return s.world;
    }

    /** A one-colour image: a visible stand-in for a blank placeholder of the game's art. */
    static javax.microedition.lcdui.Image solid(int width, int height, int rgb) {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(width, height);
        javax.microedition.lcdui.Graphics g = image.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, width, height);
        return image;
    }

    /** Pixels of colour rgb in a frame of the level as the world draws it in play (drawLevel). */
    int painted(int rgb) {
        javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(240, 320);
        screen().world.drawLevel(frame.getGraphics());
        int[] pixels = new int[240 * 320];
        frame.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int n = 0;
        for (int p : pixels) {
            n += (p & 0xFFFFFF) == rgb ? 1 : 0;
        }
        return n;
    }

    /** Ticks a paused level n times, as the loop ticks it in play. */
    static void tick(GameWorld w, int n) {
        for (int i = 0; i < n; i++) {
            w.update();
        }
    }
}
