/*
 * Runs a fixed 240×320 full-screen canvas through its screens. currentScreen selects which paint
 * routine draws the splash images, the sound prompt with its loading bar, the menu, a scrolling
 * text page, the sound settings page or the world's play view, and a nonzero phase layers one of
 * nine transition effects, or a loading message, over it, stepped by animFrame. The constructor
 * reads the stored int from the record store, loads the splash and pause images, creates the
 * GameWorld and only then starts the GameLoopThread with this screen and the Game. Key callbacks
 * only set int flags: one-shot pressed flags stay up until resetKeys, and the direction, fire and
 * digit held flags stay up until the key is released or the screen is shown again. layoutText
 * wraps text into textLines, the scroll methods page it four lines at a time, and after the splash
 * runLoadStep drops the splash images, loads the menu sprite strips and hands further loading to
 * the world.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// ===========================================================================
// GameScreen — main FullCanvas screen: splash logos, menus, text pages,
// screen transitions, key input and the RMS save record.
// ===========================================================================
public class GameScreen extends FullCanvas {
    /**
     * Scene number that beginScene passes to world.changeScene; loadScene takes its scene as a
     * parameter instead.
     */
    int sceneIndex;
    GameWorld world;
    /**
     * The single int kept in the record store. loadSaveData sets it, leaving 0 when no record
     * exists or reading fails, and storeSaveData writes it back.
     */
    int savedValue;
    boolean pendingFlag;
    /**
     * The constructor fixes the layout size at 240×320 instead of taking it from the canvas, and
     * the hard-coded pixel positions throughout the paint routines assume these two values.
     */
    int screenWidth;
    int screenHeight;
    // ---- Screen mode constants ----
    public static final int SCREEN_LOGO_MONTERNET = -4; // Monternet logo
    public static final int SCREEN_LOGO_MBOX = -3; // MBox logo
    public static final int SCREEN_LOGO_STUDIO = -2; // Studio splash
    public static final int SCREEN_LOGO_GAME = -1; // Game title logo
    public static final int SCREEN_SOUND_PROMPT = 0; // "是否需要声音?"
    public static final int SCREEN_PLAY = 1; // Drawn by the world
    public static final int SCREEN_MENU = 3; // Main menu
    public static final int SCREEN_STATE_6 = 6;
    public static final int SCREEN_STATE_7 = 7;
    /**
     * Painted by paintTextPage.
     */
    public static final int SCREEN_HELP = 8; // Scrolling text page: help
    public static final int SCREEN_PROMO = 9; // Scrolling text page: promo
    /**
     * Painted by paintSoundSettings.
     */
    public static final int SCREEN_SOUND_SETTING = 10;
    public static final int SCREEN_CREDITS = 11;
    public static final int SCREEN_EXIT = 99;
    public static final int SCREEN_NONE = -99;
    /**
     * Negative modes are the splash sequence, starting with the screen paintLogo draws. paint has
     * a branch for every mode constant except 6, 7, SCREEN_EXIT and SCREEN_NONE, which get only
     * the white clear (or nothing during phase 3); SCREEN_NONE is also the starting value of
     * nextScreen.
     */
    protected int currentScreen = SCREEN_LOGO_MONTERNET;
    protected int nextScreen = SCREEN_NONE;
    /**
     * Phase 3 draws the chosen effect with direction 0 and phase 1 with direction 1; paint also
     * skips its full-screen white clear while phase is 3.
     */
    protected int phase = 0; // 0=none, 1 and 3=transition effect, 2=loading screen
    /**
     * One counter shared by every effect and read at paint time. Each effect has its own useful
     * range: 0–8 for paintWipeBars, 0–15 for paintSplitWipe's first direction, and up to 36 before
     * every stripe of paintStripeWipe is black.
     */
    protected int animFrame = 0;
    /**
     * The default 8 selects paintRoundBlinds, the only effect that receives animFrame as a
     * parameter.
     */
    protected int transitionType = 8; // 0-8: transition effect style
    // Menu
    int menuSelection = 0; // index into menuLabels
    String[] menuLabels = { "\u65b0\u7684\u5f00\u59cb", "\u63a5\u4e0a\u56de", "\u67e5\u627e\u5e2e\u52a9",
            "\u8c03\u58f0\u97f3", "\u5bfb\u5b9d\u884c\u52a8", "\u7ec8\u4e86" };
    int menuOffset = 0;
    int optionCursor = 0; // selects the frame of the icons on the SCREEN_SOUND_SETTING page
    // Text display (story / scrolling lines)
    String[] textLines = new String[80];
    /**
     * Scratch slot. clearTextLines sets it to the empty string used to fill textLines, and
     * drawTextLines points it at each line as it draws.
     */
    String currentLine = null;
    /**
     * Number of used entries in textLines. layoutText sets it to the last line index plus one, so
     * even an empty source string gives 1.
     */
    int lineCount = 0;
    /**
     * Index of the first visible line. It only moves in steps of linesPerPage from the 0 that
     * layoutText sets, so it stays a multiple of 4.
     */
    int textOffset = 0; // current scroll offset
    int linesPerPage = 4; // lines visible per page
    // Splash images
    Image imgMonternet, imgMbox, imgFlash, imgBrandLogo, imgStudioLogo, imgGameLogo;
    /**
     * Sprite strips by index: 0 background tile, 1 arrow pair, 2 selector box, 3 side button, 4
     * band edge, 5 scroll arrows, 6 and 9 sound-settings icons, 7 side-button labels, 8 menu label
     * strip. They stay null until runLoadStep(8), so the menu and text screens need that step
     * first.
     */
    Image[] menuImages = new Image[11];
    // Pause overlay images
    Image imgPause, imgPause2;
    // Map data
    DataInputStream mapStream;
    /**
     * Tile bytes indexed [row][column], sized by the header that loadMap or readMapStream reads.
     */
    byte[][] mapData;
    byte mapRows;
    byte mapCols;
    String helpText = "      \u65e5\u672c\u5e55\u5e9c\u65f6\u671f\uff0c\u6c5f\u6237\u5e02\uff0c\u4e00\u4e2a\u5b81\u9759\u7684\u590f\u591c\u3002\n      \u55d6\uff0c\u4e00\u4e2a\u9ed1\u5f71\u4ece\u5bf9\u9762\u7684\u5c4b\u9876\u95ea\u8fc7\u3002\u6709\u5982\u591c\u732b\u4e00\u822c\uff0c\u4ed6\u7075\u5de7\u5730\u907f\u8fc7\u623f\u6a90\u5c4b\u89d2\uff0c\u76f4\u671d\u9ed1\u591c\u5c3d\u5934\u800c\u53bb\uff01\u8fdc\u5904\uff0c\u662f\u4e00\u680b\u706f\u706b\u901a\u660e\u7684\u5927\u697c\u3002\u90a3\u91cc\uff0c\u6b4c\u821e\u5347\u5e73\uff0c\u5a9a\u5f71\u5a46\u5a11\uff0c\u4e00\u573a\u5962\u9761\u7684\u591c\u5bb4\u6b63\u5728\u8fdb\u884c.\n      \u5f53\u7136\uff0c\u4e8b\u5b9e\u5e76\u975e\u5982\u6b64\u2026\u20262\uff0c4\uff0c6\uff0c8\u79fb\u52a8\uff0c5\u952e\u653b\u51fb\uff0c1\uff0c3\u952e\u659c\u5411\u8df3\u8dc3\uff0c7\u952e\u8fdc\u7a0b\u653b\u51fb\uff0c9\u952e\u4f7f\u7528\u9053\u5177\u3002\n\n\u670d\u52a1\u7535\u8bdd\uff1a\n0000-0000000\n00000000000\n\u670d\u52a1\u90ae\u7bb1\uff1a\nservice@studio.example";
    String promoText = "\u6beb\u4e0d\u8fdf\u7591\uff0c\u52a0\u5165\u201c\u70ed\u73a9\u90e8\u843d\u201d\uff0c\u5373\u523b\u83b7\u8d60\u661f\u6cb3\u6700\u706b\u6e38\u620f\uff01\u8fd8\u53ef\u4ee5\u6bcf\u6708\u62a2\u6e38\u620f\u624b\u673a\uff0c\u66f4\u53ef\u80fd\u5168\u5e74\u73a9\u514d\u8d39\u6e38\u620f\u54e6\uff01\u8be6\u89c1\uff1a\n\u624b\u673a\u7f51\u5740\uff1a\nplay.studio.example\n\u4e92\u8054\u7f51\u7ad9\uff1a\nplay.studio.example\n\u6700\u52b2\u7cbe\u54c1\u63a8\u4ecb\n\u738b\u724c\u5c0f\u5175\u7cfb\u5217\uff1a\n\u300a\u6b63\u4e49\u4e4b\u77db\u300b\n\u300a3D\u5766\u514b\u5927\u6218\u300b\n\u300a3D\u673a\u7532\u7279\u52e4\u300b\n\u300a3D\u7279\u79cd\u7cbe\u82f1\u300b\n\u300a\u706b\u661f\u4efb\u52a1\u300b\n\u300a\u654c\u540e\u6b66\u5de5\u961f\u300b\n\u300a\u738b\u724c\u5c0f\u5175\u300b\n\u574f\u4f01\u9e45\u7cfb\u5217\uff1a\n\u300a3D\u5149\u5b50\u96a7\u9053\u300b\n\u300a\u6cf0\u5766\u5c3c\u514b\u300b\n\u300a\u6781\u5730\u8fd0\u52a8\u5bb6\u300b\n\u300a\u592a\u7a7a\u9a87\u5ba2\u300b\n\u300a\u70bc\u72f1\u9b54\u9f99\u300b\n\u300a\u51b0\u5c9b\u60ca\u9b42\u300b\n\u300a\u574f\u4f01\u9e45\u300b\n\u300a\u574f\u4f01\u9e45II\u300b\n\u897f\u6e38\u4e09\u90e8\u66f2\uff1a\n\u300a\u609f\u7a7a\u4f20\u300b\n\u53cc\u4eba\u5bf9\u6218\u6e38\u620f\uff1a\n\u300a\u695a\u6c49\u4e89\u9738\u300b\n\u5341\u4e09\u59e8\u63a2\u6848\u7cfb\u5217\uff1a\n\u300a\u5b64\u5c9b\u8ff7\u6848\u300b\n\u89d2\u8272\u626e\u6f14\uff1a\n\u300a\u9b54\u9f99\u4f20\u5947\u300b\n\u6076\u641e\u52a8\u4f5c\u6e38\u620f\uff1a\n\u300a\u9b54\u5154\u4e4b\u6708\u300b\n\n\u5c3d\u5728\u68a6\u7f51\u767e\u5b9d\u7bb1\uff1a\nWap\u5730\u5740\uff1a\nmbox.monternet.com\nWeb\u5730\u5740\uff1a\nwww.monternet.com";
    // Input state
    int anyKeyPressed = 0;
    /**
     * One-shot direction flags. keyPressed sets them, keyReleased never clears them, and only
     * resetKeys drops them back to 0.
     */
    int upPressed, downPressed, leftPressed, rightPressed;
    int key1Pressed, key3Pressed, key0Pressed, key7Pressed, key9Pressed;
    int spareKeyState, spareKeyFlag;
    // String tables
    String[] optionLabels = new String[7]; // 选项标签
    int[] optionValues = new int[7]; // 选项值
    // Renderer & thread
    Game game;
    /**
     * Started at the end of the constructor. showNotify and suspendGame send it controlMusic
     * codes, hideNotify calls its sleepFor, and paintSoundPrompt reads its bgMusicPlay to choose
     * which of the two answer buttons to light.
     */
    GameLoopThread soundThread;
    Display display;
    // Keypad state
    int leftHeld, rightHeld, downHeld, upHeld, fireHeld;
    /**
     * Digit held flags: 1 from keyPressed until the matching keyReleased. showNotify zeroes them
     * together with the direction and fire held flags.
     */
    int key0Held, key1Held, key3Held, key7Held, key9Held;
    /**
     * These three act as one-shot flags despite their names: keyPressed sets them and resetKeys
     * clears them, while keyReleased never touches them. For the select key, keyReleased drops
     * fireHeld but leaves actionHeld.
     */
    int actionHeld, softLeftHeld, softRightHeld;
    int clockTick;
    int stepSize = 1;
    int lastAction = 6;
    int reserved;
    /**
     * paintTextPage shows its scroll arrows only on even values, so stepping this makes them
     * blink.
     */
    int blinkTick; // toggles the blink of the scroll arrows
    /**
     * Also times paintLogo: the upper part appears once it passes 10, and the lower strip is
     * revealed 10 px wider per unit.
     */
    int loadPercent; // loading progress, bar is full above 48
    /**
     * Step counter for paintStudioSplash: frames 0–4 slide the brand logo down, and frame 6 onward
     * picks flash cells.
     */
    int exitAnimFrame; // studio splash animation frame
    // Flags
    protected boolean busy = false;
    protected boolean paused = false;
    protected boolean cancelled = false;
    protected boolean confirmed = false;
    protected boolean visible = true;
    /**
     * Set by suspendGame and cleared by beginScene and loadScene. While true, paint covers
     * whatever screen and transition were drawn with the tiled imgPause2 and the centred imgPause.
     */
    protected boolean overlayVisible = false;
    /**
     * paintMenu draws its right-hand side button only while this is true; beginScene and loadScene
     * set it.
     */
    protected boolean showSecondary = false;
    // Misc
    Font font;
    /**
     * Row spacing used by drawTextLines.
     */
    int lineHeight; // font height
    boolean loading;

    /**
     * Setup order matters: savedValue and the images are ready before GameWorld receives this
     * screen, and the GameLoopThread is started last, after every field assigned here is set.
     */
    public GameScreen(Game game, Display display) {
        this.sceneIndex = 0;
        this.savedValue = 0;
        this.pendingFlag = false;
        this.screenWidth = 240;
        this.screenHeight = 320;
        // MIDP constants: face 32 is FACE_PROPORTIONAL, style 1 is STYLE_BOLD and size 8 is
        // SIZE_SMALL. layoutText and all centring measure with this same font, and paint installs
        // it on every frame.
        this.font = Font.getFont(32, 1, 8);
        this.lineHeight = font.getHeight();
        this.loading = false;
        this.game = game;
        this.display = display;
        loadSaveData();
        loadImages();
        world = new GameWorld(this);
        soundThread = new GameLoopThread(this, game);
        soundThread.start();
    }

    /**
     * Making the canvas current is what leads the platform to call showNotify, which clears input
     * and sends controlMusic(0).
     */
    public void showOnDisplay() {
        display.setCurrent(this);
    }

    // ------------------------------------------------------------------
    // loadImages — load splash and pause images
    // ------------------------------------------------------------------
    public void loadImages() {
        // All eight loads share one try block, so the first missing resource stops the rest and
        // leaves that field and every later one null; the exception is only printed.
        try {
            this.imgPause = Image.createImage("/pause.png");
            this.imgPause2 = Image.createImage("/pause2.png");
            this.imgMonternet = Image.createImage("/monternet.png");
            this.imgMbox = Image.createImage("/mbox.png");
            this.imgFlash = Image.createImage("/flash.png");
            this.imgBrandLogo = Image.createImage("/xinreli.png");
            this.imgStudioLogo = Image.createImage("/simlife.png");
            this.imgGameLogo = Image.createImage("/GameLogo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // runLoadStep — release splash images, load new images at a given loading tick.
    // ------------------------------------------------------------------
    public void runLoadStep(int tick) {
        // Every call, whatever the tick, first nulls the splash images. After the first load step,
        // the splash paint routines that read imgMonternet, imgMbox, imgStudioLogo, imgBrandLogo
        // or imgFlash must not run again.
        releaseImages();
        try {
            // Only ticks 8 and 30 load anything; any other value just releases images.
            switch (tick) {
            case 8:
                // Load menu icons
                for (int i = 0; i < menuImages.length; i++) {
                    // Reads /Menu (0).png through /Menu (10).png into the eleven slots. A failure
                    // ends the loop and leaves the remaining slots null, and the menu paint
                    // routines later draw from those slots.
                    menuImages[i] = Image.createImage("/Menu (" + i + ").png");
                }
                break;
            // Tick 30 hands loading to the world.
            case 30:
                world.loadImages();
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------
    // releaseImages — null out splash images for GC.
    // ------------------------------------------------------------------
    public void releaseImages() {
        // imgGameLogo and both pause images are kept, so SCREEN_LOGO_GAME and the pause overlay
        // can still be drawn afterwards.
        this.imgMonternet = null;
        this.imgMbox = null;
        this.imgFlash = null;
        this.imgBrandLogo = null;
        this.imgStudioLogo = null;
    }

    // ------------------------------------------------------------------
    // loadMap — read level map file from resources.
    // File format: byte[0]=rows, byte[1..2]=skip, byte[3]=cols, bytes[4..7]=skip,
    // then rows*cols bytes of tile data (row-major).
    // ------------------------------------------------------------------
    public void loadMap(int levelId) {
        // Opens /map<levelId>.map (levelId 3 gives /map3.map) and fills mapRows, mapCols and
        // mapData with the same parse that readMapStream uses.
        this.mapStream = new DataInputStream(getClass().getResourceAsStream("/map" + String.valueOf(levelId) + ".map"));
        if (this.mapStream == null) {
            System.out.println("open DataInputStream fail------");
        } else {
            try {
                // read() returns each byte as 0–255 and the cast folds 128–255 into negative
                // values. The header's row and column counts must therefore be at most 127 for the
                // array allocation below to succeed.
                this.mapRows = (byte) mapStream.read();
                this.mapStream.skip(2L);
                this.mapCols = (byte) mapStream.read();
                this.mapStream.skip(4L);
                this.mapData = new byte[mapRows][mapCols];
                // Tiles are stored row by row: with 3 columns, the fifth tile byte lands in
                // mapData[1][1].
                for (int r = 0; r < mapRows; r++) {
                    for (int c = 0; c < mapCols; c++) {
                        this.mapData[r][c] = (byte) this.mapStream.read();
                        // Prints every tile with its coordinates to the console, one line per
                        // byte.
                        System.out.println("[ " + r + " ]" + "[ " + c + " ]" + this.mapData[r][c]);
                    }
                }
                this.mapStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the same header and tile layout as loadMap, but from a stream the caller opened. It
     * keeps a reference in mapStream and closes the stream when done, so the caller must not read
     * it again.
     */
    public void readMapStream(DataInputStream mapStream) {
        this.mapStream = mapStream;
        if (mapStream == null) {
            System.out.println("open DataInputStream fail------");
        } else {
            try {
                this.mapRows = (byte) mapStream.read();
                mapStream.skip(2L);
                this.mapCols = (byte) mapStream.read();
                mapStream.skip(4L);
                this.mapData = new byte[mapRows][mapCols];
                for (int r = 0; r < mapRows; r++) {
                    for (int c = 0; c < mapCols; c++) {
                        this.mapData[r][c] = (byte) mapStream.read();
                        System.out.println("[ " + r + " ]" + "[ " + c + " ]" + this.mapData[r][c]);
                    }
                }
                mapStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ------------------------------------------------------------------
    // scrollLeft — scroll text back by one page.
    // ------------------------------------------------------------------
    public boolean scrollLeft() {
        // Paging example with lineCount 10: offsets go 0 → 4 → 8 on scrollRight and back on
        // scrollLeft. Each method returns false and leaves the offset unchanged when no page
        // exists in that direction.
        if (this.canScrollLeft()) {
            textOffset -= linesPerPage;
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // scrollRight — scroll text forward by one page.
    // ------------------------------------------------------------------
    public boolean scrollRight() {
        if (this.canScrollRight()) {
            textOffset += linesPerPage;
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // canScrollLeft — true if an earlier page exists.
    // ------------------------------------------------------------------
    public boolean canScrollLeft() {
        // From offset 4 the previous page starts at 0, so this is true; from 0 it would start at
        // −4, so it is false.
        if (textOffset - linesPerPage >= 0) {
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // canScrollRight — true if a later page exists.
    // ------------------------------------------------------------------
    public boolean canScrollRight() {
        // At offset 8 with 10 lines, 8 + 4 = 12 is not below 10, so there is no later page; at
        // offset 4 the test is 8 < 10 and true.
        if (textOffset + linesPerPage < lineCount) {
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // drawTextLines — render the currently visible page of text.
    // ------------------------------------------------------------------
    public void drawTextLines(Graphics g, int x, int y) {
        int from = this.textOffset;
        int to = (this.textOffset + linesPerPage >= lineCount) ? lineCount : (this.textOffset + linesPerPage);
        // The clip is widened to the whole screen because earlier paint steps, such as the band
        // tiles, leave small clips behind.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        for (int i = from; i < to; i++) {
            this.currentLine = this.textLines[i];
            // Each line sits lineHeight pixels below the previous one, counted from the first
            // visible line, so the page always starts at y.
            g.drawString(this.currentLine, x, y + (i - from) * (lineHeight + 2 - 2), Graphics.LEFT | Graphics.TOP);
        }
    }

    // ------------------------------------------------------------------
    // layoutText — word-wrap text to fit a pixel width.
    // ------------------------------------------------------------------
    public void layoutText(String src, int maxWidth) {
        // Greedy wrap. Characters are appended to the current slot; '\n' starts a new slot and is
        // not stored; a slot that is already wider than maxWidth − 10 sends the next character to
        // a new slot. Callers must pass text that wraps to at most 80 lines, the size of
        // textLines.
        int lineIdx = 0;
        clearTextLines();
        for (int i = 0; i < src.length(); i++) {
            if (src.charAt(i) == '\n') {
                // Two '\n' in a row leave an empty line between them.
                lineIdx++;
            } else {
                String cur = this.textLines[lineIdx];
                if (this.font.stringWidth(cur) > maxWidth - 10) {
                    lineIdx++;
                }
                this.textLines[lineIdx] = this.textLines[lineIdx] + src.charAt(i);
            }
        }
        this.textOffset = 0;
        // lineCount includes the slot in use even if it is still empty, and scrolling restarts
        // from the first page.
        this.lineCount = lineIdx + 1;
    }

    // ------------------------------------------------------------------
    // clearTextLines — reset all text lines buffer.
    // ------------------------------------------------------------------
    public void clearTextLines() {
        // Filling every slot with the empty string erases the previous text and keeps layoutText's
        // width check and concatenation off null entries.
        int len = this.textLines.length;
        this.currentLine = "";
        for (int i = 0; i < len; i++) {
            this.textLines[i] = this.currentLine;
        }
    }

    // ------------------------------------------------------------------
    // fillQuad — draw a filled quadrilateral via DirectGraphics polygon.
    // ------------------------------------------------------------------
    public void fillQuad(Graphics g, int x1, int y1, int x2, int y2, int color) {
        // The points (x1,y1), (x2,y1), (x2,y2), (x1,y2) trace an axis-aligned rectangle. color is
        // passed as the ARGB argument of DirectGraphics.fillPolygon, so its top byte sets the
        // alpha.
        DirectUtils.getDirectGraphics(g).fillPolygon(new int[] { x1, x2, x2, x1 }, 0,
                new int[] { y1, y1, y2, y2 }, 0, 4, color);
    }

    // ------------------------------------------------------------------
    // fillSquare — draw a filled square centered at (cx, cy).
    // ------------------------------------------------------------------
    public void fillSquare(Graphics g, int cx, int cy, int halfSize) {
        // Negative sizes draw nothing and sizes above 3 are clamped, so only the four steps 0–3
        // exist.
        if (halfSize >= 0) {
            if (halfSize > 3) {
                halfSize = 3;
            }
            // The side is 8·(halfSize+1): 0 gives an 8-px square and 3 gives 32 px, matching the
            // 32-px spacing of paintTileGrid so neighbouring full squares touch.
            int r = (halfSize + 1) * 4;
            g.fillRect(cx - r, cy - r, r * 2, r * 2);
        }
    }

    // ------------------------------------------------------------------
    // drawOutlinedText — draw text with a surrounding outline color.
    // An x of 999 centers the text horizontally.
    // ------------------------------------------------------------------
    public void drawOutlinedText(Graphics g, String text, int cx, int cy, int outlineColor, int textColor) {
        // 999 is a sentinel for horizontal centring: on a 240-px screen, a 100-px string gets cx =
        // 70.
        if (cx == 999) {
            cx = (this.screenWidth - this.font.stringWidth(text)) / 2;
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Drawing the string shifted one pixel left, right, up and down in the outline colour,
        // then once unshifted on top, leaves a one-pixel border around each glyph.
        g.setColor(outlineColor);
        g.drawString(text, cx - 1, cy, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, cx + 1, cy, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, cx, cy - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, cx, cy + 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(textColor);
        g.drawString(text, cx, cy, Graphics.LEFT | Graphics.TOP);
    }

    // ------------------------------------------------------------------
    // drawCenteredText — white text with a black outline.
    // ------------------------------------------------------------------
    public void drawCenteredText(Graphics g, String text, int cx, int cy) {
        // This only centres when cx is 999; any other cx is used as the left edge.
        drawOutlinedText(g, text, cx, cy, 0, 16777215);
    }

    // ------------------------------------------------------------------
    // timestamp — return current date/time as a formatted string.
    // ------------------------------------------------------------------
    public String timestamp() {
        // Uses the device's default time zone and the current time; the string is built fresh on
        // each call and not stored.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTime(new Date(System.currentTimeMillis()));
        // Calendar.MONTH counts from 0, hence the +1. Fields are not zero-padded, so a minute of 5
        // prints as 5.
        return "" + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE)
                + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":"
                + cal.get(Calendar.SECOND);
    }

    // ------------------------------------------------------------------
    // paintTransition — render current transition effect frames.
    // ------------------------------------------------------------------
    public void paintTransition(Graphics g) {
        // The black set here is the fill colour for paintWipeBars, paintTileGrid,
        // paintDiagonalRounds and paintSplitWipe's fills, which do not choose a colour of their
        // own before filling.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0);
        // Phase 3 passes direction 0 to the effect and phase 1 passes direction 1; each
        // transitionType value maps to one helper.
        if (this.phase == 3) {
            if (this.transitionType == 0) {
                paintWipeBars(g, 0);
            } else if (this.transitionType == 1) {
                paintTileGrid(g, 0);
            } else if (this.transitionType == 2) {
                paintDiagonalRounds(g, 0);
            } else if (this.transitionType == 3) {
                paintCrossBars(g, 0);
            } else if (this.transitionType == 4) {
                paintCrossLines(g, 0);
            } else if (this.transitionType == 5) {
                paintSplitWipe(g, 0);
            } else if (this.transitionType == 6) {
                paintStripeWipe(g, 0);
            } else if (this.transitionType == 7) {
                paintStripeFade(g, 0);
            } else if (this.transitionType == 8) {
                paintRoundBlinds(g, 0, this.animFrame);
            }
        } else if (this.phase == 2) {
            // Phase 2 blacks out the screen and centres the loading string at y 152, with a 0x96FF
            // outline and light grey text.
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            String loading = "载入中.....";
            drawOutlinedText(g, loading, (this.screenWidth - this.font.stringWidth(loading)) / 2,
                    (this.screenHeight - 15) / 2, 0x96FF, 0xE7E7E7);
        } else if (this.phase == 1) {
            if (this.transitionType == 0) {
                paintWipeBars(g, 1);
            } else if (this.transitionType == 1) {
                paintTileGrid(g, 1);
            } else if (this.transitionType == 2) {
                paintDiagonalRounds(g, 1);
            } else if (this.transitionType == 3) {
                paintCrossBars(g, 1);
            } else if (this.transitionType == 4) {
                paintCrossLines(g, 1);
            } else if (this.transitionType == 5) {
                paintSplitWipe(g, 1);
            } else if (this.transitionType == 6) {
                paintStripeWipe(g, 1);
            } else if (this.transitionType == 7) {
                paintStripeFade(g, 1);
            } else if (this.transitionType == 8) {
                paintRoundBlinds(g, 1, this.animFrame);
            }
        }
    }

    // ---- Transition effect helpers ----
    public void paintWipeBars(Graphics g, int dir) {
        // The screen is cut into 30 columns 8 px apart (240/8). Direction 0 grows a bar animFrame
        // px wide at the left of each column, so frame 8 covers everything; direction 1 shrinks
        // the bars as 8 − animFrame, so frame 8 leaves them empty.
        if (dir == 0) {
            for (int i = 0; i < this.screenWidth / 8; i++) {
                g.fillRect(i * 8, 0, this.animFrame, this.screenHeight);
            }
        } else if (dir == 1) {
            for (int i = 0; i < this.screenWidth / 8; i++) {
                g.fillRect(i * 8, 0, 8 - this.animFrame, this.screenHeight);
            }
        }
    }

    public void paintTileGrid(Graphics g, int dir) {
        if (dir == 0) {
            // A 7×7 grid of squares centred 32 px apart, starting at (16,16). Column col starts at
            // frame col and reaches full size 3 frames later, so the grid fills from left to right
            // and is complete at frame 9.
            for (int col = 0; col < 7; col++) {
                for (int row = 0; row < 7; row++) {
                    fillSquare(g, 16 + col * 32, 16 + row * 32, -col + this.animFrame);
                }
            }
        } else if (dir == 1) {
            // In reverse, every column is full at frame 0 and column col shrinks from frame col+1,
            // vanishing once animFrame exceeds col+3. At frame 4, column 0 is gone, column 1 is 8
            // px and columns 4–6 are still full.
            for (int col = 0; col < 7; col++) {
                for (int row = 0; row < 7; row++) {
                    fillSquare(g, 16 + col * 32, 16 + row * 32, 3 + col - this.animFrame);
                }
            }
        }
    }

    public void paintDiagonalRounds(Graphics g, int dir) {
        // Cells sit on a 16-px grid from the top-left corner, and cell (col,row) has size
        // animFrame − col − row. Cells further from the corner are smaller and appear later: at
        // frame 10, cell (0,0) is 10 px and cell (3,4) is 3 px.
        if (dir == 0) {
            for (int col = 0; col < this.animFrame; col++) {
                for (int row = 0; row < this.animFrame; row++) {
                    // Java evaluates the subtraction before >>, so each cell is offset by half its
                    // size and stays centred on (16·col, 16·row). Cells past the diagonal get a
                    // negative size, and MIDP draws nothing for those.
                    g.fillRoundRect((col << 4) - (this.animFrame - col - row >> 1),
                            (row << 4) - (this.animFrame - col - row >> 1),
                            this.animFrame - col - row, this.animFrame - col - row, 8, 8);
                }
            }
        } else if (dir == 1) {
            // Mirror image anchored at the bottom-right corner, with 33 − animFrame in place of
            // animFrame. Cells shrink as the frame count rises and are all gone by frame 33.
            for (int col = 0; col < 33 - this.animFrame; col++) {
                for (int row = 0; row < 33 - this.animFrame; row++) {
                    g.fillRoundRect(this.screenWidth - (col << 4) - (33 - this.animFrame - col - row >> 1),
                            this.screenHeight - (row << 4) - (33 - this.animFrame - col - row >> 1),
                            33 - this.animFrame - col - row, 33 - this.animFrame
                                    - col - row,
                            8, 8);
                }
            }
        }
    }

    public void paintCrossBars(Graphics g, int dir) {
        int cx1 = 0, cy1 = 0, cx2 = 0, cy2 = 0;
        // Direction 0 moves a black border inward 5 px horizontally and 6 px vertically per frame.
        // At frame 10 the opening spans x 50–190 and y 60–260, and its left edge meets the centre
        // x = 120 at frame 24. Direction 1 instead grows a box outward from the centre by the same
        // steps.
        if (dir == 0) {
            cx1 = 5 * this.animFrame;
            cy1 = 6 * this.animFrame;
            cx2 = this.screenWidth - 5 * this.animFrame;
            cy2 = this.screenHeight - 6 * this.animFrame;
        } else if (dir == 1) {
            cx1 = this.screenWidth / 2 - 5 * this.animFrame;
            cy1 = this.screenHeight / 2 - 6 * this.animFrame;
            cx2 = this.screenWidth / 2 + 5 * this.animFrame;
            cy2 = this.screenHeight / 2 + 6 * this.animFrame;
        }
        g.setColor(0);
        // The four fills are the left, top, right and bottom strips. The right and bottom strips
        // reuse cx1 and cy1 as their sizes, which on 240×320 equal the distances from cx2 and cy2
        // to the screen edge in both directions.
        g.fillRect(0, 0, cx1, this.screenHeight);
        g.fillRect(0, 0, this.screenWidth, cy1);
        g.fillRect(cx2, 0, cx1, this.screenHeight);
        g.fillRect(0, cy2, this.screenWidth, cy1);
        // Red lines trace the opening's four edges, and the green ones sit one pixel further out.
        g.setColor(255, 0, 0);
        g.drawLine(0, cy2, cx2, cy2);
        g.drawLine(cx1, 0, cx1, cy2);
        g.drawLine(cx1, cy1, this.screenWidth, cy1);
        g.drawLine(cx2, cy1, cx2, this.screenHeight);
        g.setColor(0, 255, 0);
        g.drawLine(0, cy2 + 1, cx2, cy2 + 1);
        g.drawLine(cx1 - 1, 0, cx1 - 1, cy2);
        g.drawLine(cx1, cy1 - 1, this.screenWidth, cy1 - 1);
        g.drawLine(cx2 + 1, cy1, cx2 + 1, this.screenHeight);
    }

    public void paintCrossLines(Graphics g, int dir) {
        int hw = 0, hh = 0;
        // hw and hh are half-widths of black bands: one on each screen edge plus a double-width
        // band through the middle of each axis, leaving four windows. Direction 0 widens the bands
        // by 5 and 6 px per frame, so at frame 12 hw is 60 and the windows are closed
        // horizontally. Direction 1 starts at 60 and 80 and narrows them.
        if (dir == 0) {
            hw = 5 * this.animFrame;
            hh = 6 * this.animFrame;
        } else if (dir == 1) {
            hw = this.screenWidth / 4 - 5 * this.animFrame;
            hh = this.screenHeight / 4 - 6 * this.animFrame;
        }
        g.setColor(0);
        g.fillRect(0, 0, hw, this.screenHeight);
        g.fillRect(0, 0, this.screenWidth, hh);
        g.fillRect(this.screenWidth / 2 - hw, 0, 2 * hw, this.screenHeight);
        g.fillRect(this.screenWidth - hw, 0, hw, this.screenHeight);
        g.fillRect(0, this.screenHeight / 2 - hh, this.screenWidth, 2 * hh);
        g.fillRect(0, this.screenHeight - hh, this.screenWidth, hh);
        // The red lines outline the four windows.
        g.setColor(255, 0, 0);
        g.drawLine(0, this.screenHeight / 2 - hh, this.screenWidth / 2 - hw, this.screenHeight / 2 - hh);
        g.drawLine(hw, 0, hw, this.screenHeight / 2 - hh);
        g.drawLine(hw, hh, this.screenWidth - hw, hh);
        g.drawLine(this.screenWidth / 2 - hw, hh, this.screenWidth / 2 - hw, this.screenHeight - hh);
        g.drawLine(this.screenWidth / 2 + hw, hh, this.screenWidth / 2 + hw, this.screenHeight - hh);
        g.drawLine(this.screenWidth - hw, 0, this.screenWidth - hw, this.screenHeight / 2 - hh);
        g.drawLine(this.screenWidth / 2 + hw, this.screenHeight / 2 - hh, this.screenWidth,
                this.screenHeight / 2 - hh);
        g.drawLine(0, this.screenHeight / 2 + hh, this.screenWidth / 2 - hw, this.screenHeight / 2 + hh);
        g.drawLine(hw, this.screenHeight / 2 + hh, hw, this.screenHeight);
        g.drawLine(hw, this.screenHeight - hh, this.screenWidth - hw, this.screenHeight - hh);
        g.drawLine(this.screenWidth - hw, this.screenHeight / 2 + hh, this.screenWidth - hw, this.screenHeight);
        g.drawLine(this.screenWidth / 2 + hw, this.screenHeight / 2 + hh, this.screenWidth,
                this.screenHeight / 2 + hh);
    }

    public void paintSplitWipe(Graphics g, int dir) {
        // Factors for frames 8–15. Each becomes a half-spread of factor × (screenHeight/2) / 1000
        // px around x = 120: frame 8 gives 198 × 160 / 1000 = 31, so the line runs from x 89 at
        // the top to 151 at the bottom. The long cast keeps the last entry's product, about
        // 1.6·10¹⁰, within range.
        int[] table = { 198, 414, 668, 1000, 1496, 2414, 5027, 99999999 };
        int a, b, c, d, e, f, g2, h;
        if (dir == 0) {
            // Frames 0–7 grow black bars from both sides by 15 px (240/2/8) per frame, each with a
            // magenta edge line; at frame 7 both reach x = 120 and the screen is black. Frames
            // 8–15 keep the screen black and draw one magenta line whose ends spread apart. From
            // frame 16 this direction draws nothing.
            if (this.animFrame < 8) {
                a = (this.animFrame + 1) * (this.screenWidth / 2 / 8);
                b = a;
                c = 0;
                d = this.screenHeight;
                e = this.screenWidth - a;
                f = e;
                g2 = c;
                h = d;
                g.fillRect(0, 0, a, this.screenHeight);
                g.fillRect(e, g2, this.screenWidth - f, this.screenHeight);
                g.setColor(0xFF00FF);
                g.drawLine(a, c, b, d);
                g.drawLine(e, g2, f, h);
            } else if (this.animFrame >= 8 && this.animFrame < 16) {
                a = this.screenWidth / 2 - (int) ((long) table[this.animFrame - 8] * (this.screenHeight / 2) / 1000);
                b = this.screenWidth / 2 + (int) ((long) table[this.animFrame - 8] * (this.screenHeight / 2) / 1000);
                c = 0;
                d = this.screenHeight;
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(0xFF00FF);
                g.drawLine(a, c, b, d);
            }
        } else if (dir == 1) {
            // Direction 1 fills black above y = 160 − 10·animFrame and below y = 160 +
            // 10·animFrame, with a magenta line on each edge, so the gap opens from the middle and
            // spans the whole screen at frame 16. The second fill reuses e as its height, which is
            // exactly the space left under g2.
            a = 0;
            b = this.screenWidth;
            c = 0;
            d = this.screenWidth;
            e = this.screenHeight / 2 - this.screenHeight / 2 / 16 * this.animFrame;
            f = e;
            g2 = this.screenHeight / 2 + this.screenHeight / 2 / 16 * this.animFrame;
            h = g2;
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.fillRect(0, 0, this.screenWidth, e);
            g.fillRect(0, g2, this.screenWidth, e);
            g.setColor(0xFF00FF);
            g.drawLine(a, e, b, f);
            g.drawLine(c, g2, d, h);
        }
    }

    public void paintStripeWipe(Graphics g, int dir) {
        int[] red = new int[8];
        int[] green = new int[8];
        int[] blue = new int[8];
        int[] sx = new int[8];
        int[] sw = new int[8];
        // Eight 30-px stripes (240/8), stripe i delayed by 2i frames. Below, t = animFrame − 2i is
        // that stripe's own age.
        int stripeW = this.screenWidth / 8;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // While 0 < t < 22 the stripe covers its left t px in grey 255 − 12t, darkening as it
        // widens; from t = 22 it is full-width black. At frame 10, stripe 0 (t = 10) is 10 px of
        // grey 135 and stripe 5 has not started; stripe 7 turns black at frame 36.
        if (dir == 0) {
            for (int i = 0; i < 8; i++) {
                sx[i] = i * 2;
            }
            for (int i = 0; i < 8; i++) {
                if (this.animFrame - sx[i] > 0) {
                    if (this.animFrame - sx[i] < 22) {
                        red[i] = 255 - (this.animFrame - sx[i]) * 12;
                        green[i] = 255 - (this.animFrame - sx[i]) * 12;
                        blue[i] = 255 - (this.animFrame - sx[i]) * 12;
                        sw[i] = this.animFrame - sx[i];
                    } else if (this.animFrame - sx[i] >= 22) {
                        red[i] = 0;
                        green[i] = 0;
                        blue[i] = 0;
                        sw[i] = stripeW;
                    }
                    g.setColor(red[i], green[i], blue[i]);
                    g.fillRect(stripeW * i, 0, sw[i], this.screenHeight);
                }
            }
        } else if (dir == 1) {
            // Direction 1 runs the same age formula backwards as t = 32 − animFrame − 2i. At frame
            // 0, stripes 0–5 are black and 6–7 are grey; each then narrows and lightens, stripe 7
            // is gone from frame 18 and stripe 0 from frame 32.
            for (int i = 0; i < 8; i++) {
                sx[i] = i * 2;
            }
            for (int i = 0; i < 8; i++) {
                if (32 - this.animFrame - sx[i] > 0) {
                    if (32 - this.animFrame - sx[i] < 22) {
                        red[i] = 255 - (32 - this.animFrame - sx[i]) * 12;
                        green[i] = 255 - (32 - this.animFrame - sx[i]) * 12;
                        blue[i] = 255 - (32 - this.animFrame - sx[i]) * 12;
                        sw[i] = 32 - this.animFrame - sx[i];
                    } else if (32 - this.animFrame - sx[i] >= 22) {
                        red[i] = 0;
                        green[i] = 0;
                        blue[i] = 0;
                        sw[i] = stripeW;
                    }
                    g.setColor(red[i], green[i], blue[i]);
                    g.fillRect(stripeW * i, 0, sw[i], this.screenHeight);
                }
            }
        }
    }

    public void paintStripeFade(Graphics g, int dir) {
        int[] red = new int[8];
        int[] green = new int[8];
        int[] blue = new int[8];
        int[] sx = new int[8];
        int[] sw = new int[8];
        int stripeW = this.screenWidth / 8;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Direction 0 draws exactly as paintStripeWipe's direction 0.
        if (dir == 0) {
            for (int i = 0; i < 8; i++) {
                sx[i] = i * 2;
            }
            for (int i = 0; i < 8; i++) {
                if (this.animFrame - sx[i] > 0) {
                    if (this.animFrame - sx[i] < 22) {
                        red[i] = 255 - (this.animFrame - sx[i]) * 12;
                        green[i] = 255 - (this.animFrame - sx[i]) * 12;
                        blue[i] = 255 - (this.animFrame - sx[i]) * 12;
                        sw[i] = this.animFrame - sx[i];
                    } else if (this.animFrame - sx[i] >= 22) {
                        red[i] = 0;
                        green[i] = 0;
                        blue[i] = 0;
                        sw[i] = stripeW;
                    }
                    g.setColor(red[i], green[i], blue[i]);
                    g.fillRect(stripeW * i, 0, sw[i], this.screenHeight);
                }
            }
        } else {
            // Any other direction fades out. Frame 0 blacks the whole screen; afterwards a stripe
            // of age t = animFrame − 2i leaves its left t px unpainted and fills the rest in grey
            // 12t, so at t = 5 the first 5 px show what was drawn beneath and the other 25 px are
            // grey 60. From t = 22 the width is 0 and nothing is drawn, and stripes not yet
            // started are filled black.
            for (int i = 0; i < 8; i++) {
                sx[i] = i * 2;
            }
            if (this.animFrame == 0) {
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            }
            for (int i = 0; i < 8; i++) {
                if (this.animFrame - sx[i] > 0) {
                    if (this.animFrame - sx[i] < 22) {
                        red[i] = (this.animFrame - sx[i]) * 12;
                        green[i] = (this.animFrame - sx[i]) * 12;
                        blue[i] = (this.animFrame - sx[i]) * 12;
                        sw[i] = stripeW - (this.animFrame - sx[i]);
                    } else if (this.animFrame - sx[i] >= 22) {
                        red[i] = 255;
                        green[i] = 255;
                        blue[i] = 255;
                        sw[i] = 0;
                    }
                    g.setColor(red[i], green[i], blue[i]);
                    g.fillRect(stripeW * i + (this.animFrame - sx[i]), 0, sw[i], this.screenHeight);
                } else {
                    g.setColor(0);
                    g.fillRect(stripeW * i, 0, stripeW, this.screenHeight);
                }
            }
        }
    }

    public void paintRoundBlinds(Graphics g, int dir, int frame) {
        // Eight 40-px bands (320/8). Even bands slide with offsetX[0] and odd ones with
        // offsetX[1]; each is a full-width black rounded rectangle with a coloured outline, drawn
        // from y = 40·i because the +4 and −4 cancel.
        int count = 8;
        int maxH = this.screenHeight;
        int unitH = maxH / count;
        int[] offsetX = new int[2];
        int[] color = new int[3];
        int dr = 28, dg = 26, db = 23;
        if (dir == 0) {
            // Direction 0 brings even bands in from the left (x = 11·frame − 240) and odd ones
            // from the right (x = 240 − 11·frame).
            offsetX[0] = frame * 11 - 240;
            offsetX[1] = 240 - frame * 11;
            // The outline stays (231, 215, 189) up to frame 8, then loses (28, 26, 23) per frame:
            // frame 12 gives (119, 111, 97), frame 15 gives (35, 33, 28), and frame 16 is set to
            // black. Above 16 the components would go negative, which
            // Graphics.setColor(int,int,int) rejects, so direction 0 must stay within frames 0–16.
            if (frame == 16) {
                color[0] = 0;
                color[1] = 0;
                color[2] = 0;
            } else if (frame > 8) {
                color[0] = 231 - dr * (frame - 8);
                color[1] = 215 - dg * (frame - 8);
                color[2] = 189 - db * (frame - 8);
            } else {
                color[0] = 231;
                color[1] = 215;
                color[2] = 189;
            }
            for (int i = 0; i < count - 1; i += 2) {
                g.setColor(0);
                // Black fill first, then the outline in the frame's colour over it.
                g.fillRoundRect(offsetX[0], 4 + i * unitH - 4, this.screenWidth, unitH, 8, 8);
                g.setColor(color[0], color[1], color[2]);
                g.drawRoundRect(offsetX[0], 4 + i * unitH - 4, this.screenWidth, unitH, 8, 8);
            }
            for (int i = 1; i < count; i += 2) {
                g.setColor(0);
                g.fillRoundRect(offsetX[1], 4 + i * unitH - 4, this.screenWidth, unitH, 8, 8);
                g.setColor(color[0], color[1], color[2]);
                g.drawRoundRect(offsetX[1], 4 + i * unitH - 4, this.screenWidth, unitH, 8, 8);
            }
        } else {
            // Direction 1 slides the bands apart from x = 0 by 11 px per frame, even bands to the
            // left and odd bands to the right.
            offsetX[0] = -frame * 11;
            offsetX[1] = frame * 11;
            // The outline brightens from black by (28, 26, 23) per frame, reaching (196, 182, 161)
            // at frame 7, and holds at (231, 215, 189) from frame 8.
            if (frame >= 8) {
                color[0] = 231;
                color[1] = 215;
                color[2] = 189;
            } else {
                color[0] = dr * frame;
                color[1] = dg * frame;
                color[2] = db * frame;
            }
            for (int i = 0; i < count - 1; i += 2) {
                g.setColor(0);
                g.fillRoundRect(offsetX[0], 4 + i * unitH - 4, this.screenWidth, unitH, 8, 8);
                g.setColor(color[0], color[1], color[2]);
                g.drawRoundRect(offsetX[0], 4 + i * unitH - 4, this.screenWidth, unitH, 8, 8);
            }
            for (int i = 1; i < count; i += 2) {
                g.setColor(0);
                g.fillRoundRect(offsetX[1], 4 + i * unitH - 4, this.screenWidth, unitH, 8, 8);
                g.setColor(color[0], color[1], color[2]);
                g.drawRoundRect(offsetX[1], 4 + i * unitH - 4, this.screenWidth, unitH, 8, 8);
            }
        }
    }

    /**
     * Clears busy and paused, hides the pause overlay and enables the right side button, then runs
     * world.changeScene with sceneIndex before the hero's resetDigitsFull and zeroes world.scene
     * last.
     */
    public void beginScene() {
        this.busy = false;
        this.paused = false;
        this.showSecondary = true;
        this.overlayVisible = false;
        this.world.changeScene(sceneIndex);
        this.world.hero.resetDigitsFull();
        this.world.scene = 0;
    }

    /**
     * Same flag reset as beginScene, but for an explicit scene and with resetDigitsFull called
     * before changeScene rather than after; world.scene is zeroed after both.
     */
    public void loadScene(int nextScene) {
        this.busy = false;
        this.paused = false;
        this.showSecondary = true;
        this.overlayVisible = false;
        this.world.hero.resetDigitsFull();
        this.world.changeScene(nextScene);
        this.world.scene = 0;
    }

    // Monternet logo: upper part shown after a delay, lower part revealed progressively
    protected void paintLogo(Graphics g) {
        // The image is centred, and the first clip limits drawing to its top 55 rows, which appear
        // only once loadPercent passes 10.
        g.setClip(0, (this.screenHeight - this.imgMonternet.getHeight()) / 2, this.screenWidth, 55);
        if (loadPercent > 10) {
            g.drawImage(imgMonternet, (this.screenWidth - this.imgMonternet.getWidth()) / 2,
                    (this.screenHeight - this.imgMonternet.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }
        // The second clip exposes the 40-row strip under those 55 rows, loadPercent·10 px wide
        // from the image's left edge, so loadPercent 5 reveals 50 px. The image is drawn once per
        // clip so that each clip shows its own part.
        g.setClip((this.screenWidth - this.imgMonternet.getWidth()) / 2,
                (this.screenHeight - this.imgMonternet.getHeight()) / 2 + 55, this.loadPercent * 10, 40);
        g.drawImage(imgMonternet, (this.screenWidth - this.imgMonternet.getWidth()) / 2,
                (this.screenHeight - this.imgMonternet.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }

    protected void paintMboxLogo(Graphics g) {
        g.drawImage(imgMbox, (this.screenWidth - this.imgMbox.getWidth()) / 2,
                (this.screenHeight - this.imgMbox.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }

    protected void paintStudioSplash(Graphics g) {
        // Light gray fill
        g.setColor(0xDCDCDC);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Border
        g.setColor(0, 0, 0);
        g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
        // Studio logo at bottom
        g.drawImage(imgStudioLogo, (screenWidth - imgStudioLogo.getWidth()) / 2, screenHeight - 20, Graphics.LEFT | Graphics.TOP);
        // Brand logo slides down during the first frames
        int logoY;
        // logoY steps through 0, 16, 32, 48 and 64 over frames 0–4, then settles at 61 from frame
        // 5.
        if (exitAnimFrame < 5) {
            logoY = 64 - (4 - exitAnimFrame) * 16;
        } else {
            logoY = 61;
        }
        g.drawImage(imgBrandLogo, (screenWidth - imgBrandLogo.getWidth()) / 2, logoY, Graphics.LEFT | Graphics.TOP);
        // Flash effect (appears from exitAnimFrame 6 on)
        int flashX = (screenWidth - imgBrandLogo.getWidth()) / 2 + 54;
        int flashY = 64;
        // imgFlash is read as a sheet of 8×9 cells: the 8×9 clip at (flashX, 64) stays fixed and
        // shifting the image picks a cell in column 0 or 1 and row 0–3. Frame 6 shows cell (0,0),
        // 7 shows (1,0), 8 shows (0,1), 10 shows (1,1), 11 shows (1,2), and every later frame
        // shows (1,3).
        if (exitAnimFrame == 6) {
            g.setClip(flashX, flashY, 8, 9);
            g.drawImage(imgFlash, flashX, flashY, Graphics.LEFT | Graphics.TOP);
        } else if (exitAnimFrame == 7) {
            g.setClip(flashX, flashY, 8, 9);
            g.drawImage(imgFlash, flashX - 8, flashY, Graphics.LEFT | Graphics.TOP);
        } else if (exitAnimFrame == 8) {
            g.setClip(flashX, flashY, 8, 9);
            g.drawImage(imgFlash, flashX, flashY - 9, Graphics.LEFT | Graphics.TOP);
        } else if (exitAnimFrame == 9) {
            // Frame 9 uses an 11-row clip starting one row higher, so cell (0,2) appears one pixel
            // above the other frames' cells, with two more pixel rows of the sheet beneath it.
            g.setClip(flashX, flashY - 1, 8, 11);
            g.drawImage(imgFlash, flashX, flashY - 1 - 18, Graphics.LEFT | Graphics.TOP);
        } else if (exitAnimFrame == 10) {
            g.setClip(flashX, flashY, 8, 9);
            g.drawImage(imgFlash, flashX - 8, flashY - 9, Graphics.LEFT | Graphics.TOP);
        } else if (exitAnimFrame == 11) {
            g.setClip(flashX, flashY, 8, 9);
            g.drawImage(imgFlash, flashX - 8, flashY - 18, Graphics.LEFT | Graphics.TOP);
        } else if (exitAnimFrame > 11) {
            g.setClip(flashX, flashY, 8, 9);
            g.drawImage(imgFlash, flashX - 8, flashY - 27, Graphics.LEFT | Graphics.TOP);
        }
    }

    protected void paintGameLogo(Graphics g) {
        g.drawImage(imgGameLogo, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the loading bar under the sound question, then the two answer buttons. HitBox fields
     * serve as the left (tileCol), top (tileRow), width (tileLayer) and height of each box.
     */
    protected void paintSoundPrompt(Graphics g) {
        // Black fill
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Bar position derived from the width of "载入中....."
        int textX = (screenWidth - font.stringWidth("载入中.....")) / 2;
        // The bar's top is textY + 40, i.e. y 192, and its left edge is 23 px left of where the
        // loading string would start.
        int textY = (screenHeight - 15) / 2;
        // Progress bar: 90px wide, percentage = loadPercent*100/48
        int barWidth = 90;
        // The fill width is 90 × (loadPercent·100/48) / 100 in integer steps: loadPercent 24 gives
        // 50 % and 45 px, and 48 gives the full 90 px.
        if (loadPercent <= 48) {
            // Draw percentage bar (partial fill)
            HitBox pct = new HitBox(textX - 23, textY + 40,
                    barWidth * (loadPercent * 100 / 48) / 100, 2);
            // Draw outer border
            g.setColor(0xE7D7BD);
            // The outer outline always has the full-bar size (barWidth + 12), while the nested
            // fills below follow the partial width, each one pixel further in and lighter, ending
            // with the 2-px white core.
            g.drawRoundRect(pct.tileCol - 6, pct.tileRow - 7, barWidth + 12, 16, 8, 8);
            // Nested gradient-like fills
            g.setColor(0x211852);
            g.fillRoundRect(pct.tileCol - 4, pct.tileRow - 5, pct.tileLayer + 8, pct.height + 10, 8, 8);
            g.setColor(0x37297B);
            g.fillRoundRect(pct.tileCol - 3, pct.tileRow - 4, pct.tileLayer + 6, pct.height + 8, 8, 8);
            g.setColor(0x634DCE);
            g.fillRoundRect(pct.tileCol - 2, pct.tileRow - 3, pct.tileLayer + 4, pct.height + 6, 8, 8);
            g.setColor(0x7B61F7);
            g.fillRect(pct.tileCol - 1, pct.tileRow - 2, pct.tileLayer + 2, pct.height + 4);
            g.setColor(0xFFFFFF);
            g.fillRect(pct.tileCol, pct.tileRow, pct.tileLayer, pct.height);
        } else {
            // 100% — full bar
            HitBox bar = new HitBox(textX - 23, textY + 40, barWidth, 2);
            // Past 48 the same stack is drawn at the full 90 px.
            g.setColor(0xE7D7BD);
            g.drawRoundRect(bar.tileCol - 6, bar.tileRow - 7, barWidth + 12, 16, 8, 8);
            g.setColor(0x211852);
            g.fillRoundRect(bar.tileCol - 4, bar.tileRow - 5, bar.tileLayer + 8, bar.height + 10, 8, 8);
            g.setColor(0x37297B);
            g.fillRoundRect(bar.tileCol - 3, bar.tileRow - 4, bar.tileLayer + 6, bar.height + 8, 8, 8);
            g.setColor(0x634DCE);
            g.fillRoundRect(bar.tileCol - 2, bar.tileRow - 3, bar.tileLayer + 4, bar.height + 6, 8, 8);
            g.setColor(0x7B61F7);
            g.fillRect(bar.tileCol - 1, bar.tileRow - 2, bar.tileLayer + 2, bar.height + 4);
            g.setColor(0xFFFFFF);
            g.fillRect(bar.tileCol, bar.tileRow, bar.tileLayer, bar.height);
        }
        // Dialog "是否需要声音?"
        int dx = 128, dy = 35;
        // The 128×35 dialog is centred, landing at (56, 142) on 240×320.
        int dlX = (screenWidth - dx) / 2;
        int dlY = (screenHeight - dy) / 2;
        // Outer fill
        g.setColor(0x634DCE);
        g.fillRoundRect(dlX, dlY, dx, dy, 8, 8);
        // Border
        g.setColor(0xE7D7BD);
        g.drawRoundRect(dlX, dlY, dx, dy, 8, 8);
        // Text
        g.setColor(0xFFFFFF);
        g.drawString("是否需要声音?", dlX + 8, dlY + 10, Graphics.LEFT | Graphics.TOP);
        // Yes button
        HitBox yesBtn = new HitBox(0, screenHeight - 20, 20, 20);
        // The highlighted button follows soundThread.bgMusicPlay: "是" is lit when it is on and "否"
        // when it is off.
        if (soundThread.bgMusicPlay) {
            g.setColor(0xFFF1C2);
        } else {
            g.setColor(0x634DCE);
        }
        // The Yes button is the 20×20 box at (0, 300) in the bottom-left corner; the label is
        // drawn 2 px in and 1 px down in the outline colour.
        g.fillRoundRect(yesBtn.tileCol, yesBtn.tileRow, yesBtn.tileLayer, yesBtn.height, 8, 8);
        if (soundThread.bgMusicPlay) {
            g.setColor(0x27251F);
        } else {
            g.setColor(0xFFFFFF);
        }
        g.drawRoundRect(yesBtn.tileCol, yesBtn.tileRow, yesBtn.tileLayer, yesBtn.height, 8, 8);
        g.drawString("是", yesBtn.tileCol + 2, yesBtn.tileRow + 1, Graphics.LEFT | Graphics.TOP);
        // No button
        HitBox noBtn = new HitBox(screenWidth - 20, screenHeight - 20, 20, 20);
        // The No button mirrors it at (220, 300) with the two colour pairs swapped, so exactly one
        // button is lit at a time.
        if (soundThread.bgMusicPlay) {
            g.setColor(0x634DCE);
        } else {
            g.setColor(0xFFF1C2);
        }
        g.fillRoundRect(noBtn.tileCol, noBtn.tileRow, noBtn.tileLayer, noBtn.height, 8, 8);
        if (soundThread.bgMusicPlay) {
            g.setColor(0xFFFFFF);
        } else {
            g.setColor(0x27251F);
        }
        g.drawRoundRect(noBtn.tileCol, noBtn.tileRow, noBtn.tileLayer, noBtn.height, 8, 8);
        g.drawString("否", noBtn.tileCol + 2, noBtn.tileRow + 1, Graphics.LEFT | Graphics.TOP);
    }

    // ------------------------------------------------------------------
    // paintMenu — tiled background + 6 menu rows + arrows at the selection.
    // ------------------------------------------------------------------
    protected void paintMenu(Graphics g) {
        // The menu is built in layers: background tiles, six boxes, the selection arrows, the side
        // buttons, and the world's projectiles drawn last on top.
        paintTiledBackground(g);
        for (int i = 0; i < 6; i++) {
            // Six selector boxes run down from y = 56 in 31-px steps, each showing label row i of
            // the label strip.
            paintSelectorBox(g, 4 + 31 * i + 52, i);
        }
        // The arrows sit 5 px below the chosen box's top, at x 42 and 172, just outside the 97-px
        // box that spans x 71–168.
        paintArrowButton(g, 42, 9 + menuSelection * 31 + 52, 1);
        paintArrowButton(g, 172, 9 + menuSelection * 31 + 52, 2);
        paintSideButton(g, 1);
        if (this.showSecondary) {
            paintSideButton(g, 2);
        }
        this.world.drawProjectiles(g);
    }

    /**
     * A text page shows a header box at y = 9 with the label of menuSelection, the tan band, the
     * current four lines starting at (52, 115), blinking scroll arrows and only the right side
     * button.
     */
    protected void paintTextPage(Graphics g) {
        paintTiledBackground(g);
        paintSelectorRow(g, menuSelection);
        paintBackgroundBand(g);
        g.setColor(0, 0, 0);
        drawTextLines(g, 52, 115);
        // The arrows draw only on even blinkTick values and only when the matching scroll is
        // possible. menuImages[5] holds two 9×5 frames stacked vertically: the upper arrow at (39,
        // 113) uses the top frame, and the lower one, clipped at y 192 but drawn from 187, uses
        // the second.
        if (this.canScrollLeft() && blinkTick % 2 == 0) {
            g.setClip(39, 113, 9, 5);
            g.drawImage(this.menuImages[5], 39, 113, Graphics.LEFT | Graphics.TOP);
        }
        if (this.canScrollRight() && blinkTick % 2 == 0) {
            g.setClip(196, 192, 9, 5);
            g.drawImage(this.menuImages[5], 196, 187, Graphics.LEFT | Graphics.TOP);
        }
        paintSideButton(g, 2);
    }

    // Tiled background, selector row 3 and two icons whose frame depends on optionCursor
    protected void paintSoundSettings(Graphics g) {
        paintTiledBackground(g);
        paintSelectorRow(g, 3);
        paintBackgroundBand(g);
        // Both icons are centred horizontally: the 32×35 one at (104, 118) and the 18×19 one at
        // (111, 155).
        int px = (this.screenWidth - 32) / 2;
        int py = 118;
        int mx = (this.screenWidth - 18) / 2;
        int my = 155;
        // optionCursor 0 shows the left frame of each icon; any other value shifts by the icon width (32
        // or 18 px) to show the right frame.
        if (this.optionCursor == 0) {
            g.setClip(px, py, 32, 35);
            g.drawImage(menuImages[6], px, py, Graphics.LEFT | Graphics.TOP);
            g.setClip(mx, my, 18, 19);
            g.drawImage(menuImages[9], mx, my, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setClip(px, py, 32, 35);
            g.drawImage(menuImages[6], px - 32, py, Graphics.LEFT | Graphics.TOP);
            g.setClip(mx, my, 18, 19);
            g.drawImage(menuImages[9], mx - 18, my, Graphics.LEFT | Graphics.TOP);
        }
        // Arrow buttons on both sides of the lower icon
        int ax = 77, ay = 164;
        // The arrows at x 77 and 139, y 154, sit on either side of the 18-px icon that spans x
        // 111–129.
        paintArrowButton(g, ax, ay - 10, 1);
        paintArrowButton(g, ax + 62, ay - 10, 2);
        paintSideButton(g, 1);
        paintSideButton(g, 2);
    }

    // Screen drawn entirely by the world
    protected void paintPlay(Graphics g) {
        this.world.drawLevel(g);
    }

    /**
     * Sets menuSelection to 4 on every paint and draws only the tiled background.
     */
    protected void paintCredits(Graphics g) {
        this.menuSelection = 4;
        paintTiledBackground(g);
    }

    /**
     * Drawing order: the white clear (skipped in phase 3), the current screen, the transition
     * layer when phase is nonzero, and finally the pause overlay, which therefore hides both.
     */
    public void paint(Graphics g) {
        g.setFont(this.font);
        if (this.phase != 3) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
        if (this.currentScreen == SCREEN_LOGO_MONTERNET) {
            paintLogo(g);
        } else if (this.currentScreen == SCREEN_LOGO_MBOX) {
            paintMboxLogo(g);
        } else if (this.currentScreen == SCREEN_LOGO_STUDIO) {
            paintStudioSplash(g);
        } else if (this.currentScreen == SCREEN_LOGO_GAME) {
            paintGameLogo(g);
        } else if (this.currentScreen == SCREEN_SOUND_PROMPT) {
            paintSoundPrompt(g);
        } else if (this.currentScreen == SCREEN_MENU) {
            paintMenu(g);
        } else if (this.currentScreen == SCREEN_HELP || this.currentScreen == SCREEN_PROMO) {
            paintTextPage(g);
        } else if (this.currentScreen == SCREEN_SOUND_SETTING) {
            paintSoundSettings(g);
        } else if (this.currentScreen == SCREEN_CREDITS) {
            paintCredits(g);
        } else if (this.currentScreen == SCREEN_PLAY) {
            paintPlay(g);
        }
        if (this.phase != 0) {
            paintTransition(g);
        }
        if (this.overlayVisible) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            // 11×13 tiles of 32 px cover 352×416, more than the 240×320 area, so imgPause2 is laid
            // over the whole screen before imgPause is centred on it.
            for (int i = 0; i < 11; i++) {
                for (int j = 0; j < 13; j++) {
                    g.drawImage(this.imgPause2, i * 32, j * 32, Graphics.LEFT | Graphics.TOP);
                }
            }
            g.drawImage(this.imgPause, this.screenWidth / 2 - this.imgPause.getWidth() / 2,
                    this.screenHeight / 2 - this.imgPause.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
        }
    }

    // ------------------------------------------------------------------
    // keyPressed — set held/pressed flags.
    // ------------------------------------------------------------------
    public void keyPressed(int key) {
        // Every call raises anyKeyPressed. FullCanvas defines −6, −7 and −5 as soft keys 1, 2 and
        // 3, so those raw codes are matched first, with −5 setting both action and fire. Any other
        // key goes through getGameAction, and positive codes are then checked against the digit
        // key codes.
        this.anyKeyPressed = 1;
        if (key == -6) {
            this.softLeftHeld = 1;
        } else if (key == -5) {
            this.actionHeld = 1;
            this.fireHeld = 1;
        } else if (key == -7) {
            this.softRightHeld = 1;
        } else {
            // MIDP game actions: 1 is UP, 2 LEFT, 5 RIGHT, 6 DOWN and 8 FIRE; other actions set
            // nothing.
            switch (getGameAction(key)) {
            case 2:
                this.leftHeld = 1;
                this.leftPressed = 1;
                break;
            case 5:
                this.rightHeld = 1;
                this.rightPressed = 1;
                break;
            case 6:
                this.downHeld = 1;
                this.downPressed = 1;
                break;
            case 1:
                this.upHeld = 1;
                this.upPressed = 1;
                break;
            case 8:
                this.fireHeld = 1;
                this.actionHeld = 1;
                break;
            }
            // 48, 49, 51, 55 and 57 are KEY_NUM0, KEY_NUM1, KEY_NUM3, KEY_NUM7 and KEY_NUM9. Both
            // checks run, so a digit key that the device also maps to a game action sets both
            // kinds of flag; digits 2, 4, 5, 6 and 8 get no digit flag here.
            if (key > 0) {
                switch (key) {
                case 48:
                    this.key0Pressed = 1;
                    this.key0Held = 1;
                    break;
                case 49:
                    this.key1Pressed = 1;
                    this.key1Held = 1;
                    break;
                case 51:
                    this.key3Held = 1;
                    this.key3Pressed = 1;
                    break;
                case 55:
                    this.key7Pressed = 1;
                    this.key7Held = 1;
                    break;
                case 57:
                    this.key9Pressed = 1;
                    this.key9Held = 1;
                    break;
                default:
                    break;
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // keyReleased — clear held flags.
    // ------------------------------------------------------------------
    public void keyReleased(int key) {
        // Only held flags are cleared here. The select key (−5) drops fireHeld but not actionHeld,
        // and the soft keys leave their flags for resetKeys.
        if (key == -5) {
            this.fireHeld = 0;
        } else {
            switch (getGameAction(key)) {
            case 2:
                this.leftHeld = 0;
                break;
            case 5:
                this.rightHeld = 0;
                break;
            case 6:
                this.downHeld = 0;
                break;
            case 1:
                this.upHeld = 0;
                break;
            case 8:
                this.fireHeld = 0;
                break;
            }
        }
        // Digit held flags are cleared by raw key code, whatever game action the key also maps to.
        if (key > 0) {
            switch (key) {
            case 48:
                this.key0Held = 0;
                break;
            case 49:
                this.key1Held = 0;
                break;
            case 51:
                this.key3Held = 0;
                break;
            case 55:
                this.key7Held = 0;
                break;
            case 57:
                this.key9Held = 0;
                break;
            }
        }
    }

    // ------------------------------------------------------------------
    // resetKeys — zero the pressed flags and soft key states.
    // ------------------------------------------------------------------
    public void resetKeys() {
        // Clears every one-shot flag, including the soft-key and action ones, but leaves the
        // direction, fire and digit held flags alone.
        this.anyKeyPressed = 0;
        this.downPressed = 0;
        this.upPressed = 0;
        this.rightPressed = 0;
        this.leftPressed = 0;
        this.softLeftHeld = 0;
        this.actionHeld = 0;
        this.softRightHeld = 0;
        this.key1Pressed = 0;
        this.key3Pressed = 0;
        this.key0Pressed = 0;
        this.key7Pressed = 0;
        this.key9Pressed = 0;
    }

    // ------------------------------------------------------------------
    // showNotify — clear input and notify the sound thread (Canvas lifecycle callback).
    // ------------------------------------------------------------------
    public void showNotify() {
        // Both resetKeys and the held-flag block run, so no input recorded before the screen was
        // hidden survives. overlayVisible is left as it was, so a pause raised by hideNotify is
        // still shown.
        this.visible = true;
        this.resetKeys();
        // Held flags are cleared here because a key released while the screen was hidden sends no
        // release to this canvas.
        this.downHeld = 0;
        this.upHeld = 0;
        this.rightHeld = 0;
        this.leftHeld = 0;
        this.fireHeld = 0;
        this.key0Held = 0;
        this.key1Held = 0;
        this.key3Held = 0;
        this.key7Held = 0;
        this.key9Held = 0;
        this.soundThread.controlMusic(0);
    }

    // ------------------------------------------------------------------
    // hideNotify — suspend game (Canvas lifecycle callback).
    // ------------------------------------------------------------------
    public void hideNotify() {
        // Acts only while visible is true. It passes 200 to soundThread.sleepFor, then calls
        // suspendGame so overlayVisible is already set when the canvas is shown again.
        if (this.visible) {
            this.soundThread.sleepFor(200L);
            this.suspendGame();
        }
    }

    // ------------------------------------------------------------------
    // suspendGame — show the pause overlay and notify the sound thread.
    // ------------------------------------------------------------------
    public void suspendGame() {
        // Raises the overlay flag, which paint applies on its next call, and sends controlMusic
        // codes 2 and then 3, in that order.
        this.overlayVisible = true;
        this.soundThread.controlMusic(2);
        this.soundThread.controlMusic(3);
    }

    // ------------------------------------------------------------------
    // loadSaveData — load persisted data from RMS storage.
    // ------------------------------------------------------------------
    public void loadSaveData() {
        // Zeroing first makes 0 the result whenever the store is empty or any step throws. The
        // store, whose name must match storeSaveData's, is created on first open because the
        // second argument is true.
        this.savedValue = 0;
        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore("xxxxsave", true);
            RecordEnumeration enum1 = rms.enumerateRecords(null, null, true);
            // With no comparator, RMS gives no order, so this reads whichever record the
            // enumeration yields first; a fresh enumeration has no previous element on the
            // emulator. storeSaveData keeps at most one record, so once it has run there is only
            // one to read.
            if (enum1.hasNextElement()) {
                int recordId = enum1.nextRecordId();
                byte[] rec = rms.getRecord(recordId);
                ByteArrayInputStream bin = new ByteArrayInputStream(rec);
                DataInputStream din = new DataInputStream(bin);
                // The record holds one big-endian int as written by storeSaveData. A record
                // shorter than 4 bytes makes readInt throw; the exception is caught and savedValue
                // stays 0.
                this.savedValue = din.readInt();
            }
            enum1.destroy();
            rms.closeRecordStore();
        } catch (Exception e) {
            System.out.println("error in loadRmsData--" + e.toString());
        }
    }

    // ------------------------------------------------------------------
    // storeSaveData — persist game data to RMS storage.
    // ------------------------------------------------------------------
    public void storeSaveData() {
        // Serialises savedValue to 4 bytes with DataOutputStream.writeInt; any failure is only
        // printed and the store is not written.
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            dout.writeInt(this.savedValue);
            byte[] data = bout.toByteArray();
            RecordStore rms = RecordStore.openRecordStore("xxxxsave", true);
            RecordEnumeration enum2 = rms.enumerateRecords(null, null, true);
            enum2.reset();
            // Overwrites the first record the enumeration yields, or adds a record when the store
            // is still empty.
            if (enum2.hasNextElement()) {
                int recordId = enum2.nextRecordId();
                rms.setRecord(recordId, data, 0, data.length);
            } else {
                rms.addRecord(data, 0, data.length);
            }
            enum2.destroy();
            rms.closeRecordStore();
        } catch (Exception e2) {
            System.out.println("error in storeData--" + e2.toString());
        }
    }

    /**
     * Draws one selector box at y = 9, the header row used by the text and sound-settings pages.
     */
    private void paintSelectorRow(Graphics g, int index) {
        paintSelectorBox(g, 9, index);
    }

    /**
     * A tan panel spanning x 32–208 and y 109–203, edged above and below by nine 20×8 tiles from
     * menuImages[4]. The bottom row draws the image 8 px higher so its clip shows the image's
     * second 8-px row.
     */
    private void paintBackgroundBand(Graphics g) {
        int bh = 101;
        int ox = 32;
        g.setColor(205, 186, 154);
        g.setClip(0 + ox, bh + 8, 240 - 2 * ox, 94);
        g.fillRect(0 + ox, bh + 8, 240 - 2 * ox, 94);
        for (int i = 0; i < 9; i++) {
            g.setClip(0 + i * 20 + ox, bh, 20, 8);
            g.drawImage(this.menuImages[4], 0 + i * 20 + ox, bh, Graphics.LEFT | Graphics.TOP);
            g.setClip(0 + i * 20 + ox, bh + 102, 20, 8);
            g.drawImage(this.menuImages[4], 0 + i * 20 + ox, bh + 102 - 8, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * The 97×30 box from menuImages[2] is centred at x 71. Inside it, a 55×12 window at (+20, +9)
     * shows row index of the menuImages[8] label strip, because the strip is shifted up 12 px per
     * index: index 3 shows strip rows 36–47.
     */
    private void paintSelectorBox(Graphics g, int y, int index) {
        int cx = (this.screenWidth - 97) / 2;
        g.setClip(cx, y, 97, 30);
        g.drawImage(this.menuImages[2], cx, y, Graphics.LEFT | Graphics.TOP);
        g.setClip(cx + 20, y + 9, 55, 12);
        g.drawImage(this.menuImages[8], cx + 20, y + 9 - 12 * index, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * menuImages[1] holds two 25×17 arrows side by side; side 1 shows the left one and any other
     * value shows the right one.
     */
    private void paintArrowButton(Graphics g, int x, int y, int side) {
        if (side == 1) {
            g.setClip(x, y, 25, 17);
            g.drawImage(this.menuImages[1], x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setClip(x, y, 25, 17);
            g.drawImage(this.menuImages[1], x - 25, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Side 1 is the bottom-left button at (0, 290), using the first frame of menuImages[3] and
     * label row 0 of menuImages[7]. Any other side is the bottom-right button at (201, 290),
     * ending at x 240, with the second frame and label row 1.
     */
    private void paintSideButton(Graphics g, int side) {
        if (side == 1) {
            int bx = 0, by = 290;
            g.setClip(bx, by, 39, 22);
            g.drawImage(this.menuImages[3], bx, by, Graphics.LEFT | Graphics.TOP);
            g.setClip(bx + 5, by + 6, 26, 12);
            g.drawImage(this.menuImages[7], bx + 5, by + 6, Graphics.LEFT | Graphics.TOP);
        } else {
            int bx = 201, by = 290;
            g.setClip(bx, by, 39, 22);
            g.drawImage(this.menuImages[3], bx - 39, by, Graphics.LEFT | Graphics.TOP);
            g.setClip(bx + 9, by + 6, 26, 12);
            g.drawImage(this.menuImages[7], bx + 9, by + 6 - 12, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * 16 × 23 tiles of 16 px cover 256×368, enough for the whole 240×320 area; menuImages[0] must
     * already be loaded.
     */
    private void paintTiledBackground(Graphics g) {
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 23; y++) {
                g.drawImage(this.menuImages[0], x * 16, y * 16, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

}
