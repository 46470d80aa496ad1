/*
 * Draws a scrolling night or dusk backdrop for stage 1 or 2 behind the play area. setStage seeds
 * the layer positions and asks the host to load that stage's background map. update, run each
 * frame, moves two drifting images on frame timers and derives per-layer scroll offsets from
 * host.cameraX and cameraY. render paints stacked colour bands and then the images, shifted by
 * those offsets. render reads sprites, so that array must be set before render runs.
 */
import javax.microedition.lcdui.Graphics;

/*
 *	Parallax background scenery for the two stages.
 */
class BackgroundScene {

    public int[] tileXs, bandPos, birdPos, moonPos; // x,y pairs
    public int[] spriteXs, spriteYs, spriteTypes, pillarXs;
    /**
     * Index 0 is the quarter-speed tile layer, 1 the pillar row wrapped to 96, and 2 the unwrapped
     * half-speed sprite layer; camOffsetA holds horizontal shifts and camOffsetB vertical ones.
     */
    int[] camOffsetA, camOffsetB;
    public TilePos[] sprites;
    public GameWorld host;
    /**
     * cloudTick and layerTick count frames in cycles of 130 and 60; a stage value other than 1 or
     * 2 makes update and render do nothing.
     */
    int cloudTick, layerTick, stage;

    public BackgroundScene(GameWorld host) {
        camOffsetA = new int[3];
        camOffsetB = new int[3];
        pillarXs = new int[7];
        tileXs = new int[3];
        bandPos = new int[2];
        birdPos = new int[2];
        moonPos = new int[2];
        this.host = null;
        this.host = host;
    }

    /**
     * Three tile copies 240 apart let the quarter-speed layer, wrapped at 240, always cover the
     * screen width; only stage 1 places pillars and the moon.
     */
    public void setStage(int tag) {
        stage = tag;

        if (stage == 1) {

            tileXs[0] = 0;
            tileXs[1] = 240;
            tileXs[2] = 240 * 2;

            for (int i = 0; i < pillarXs.length; i++) {
                // Pillars sit 48 pixels apart, so the pillar offset wraps at 96, two spacings, and
                // the row repeats without a jump.
                pillarXs[i] = 48 * i;
            }

            moonPos[0] = 90;
            moonPos[1] = 10;

            birdPos[0] = 0;
            birdPos[1] = 3;

            bandPos[0] = 97;
            bandPos[1] = 35;

            host.loadBgMap(stage);
        } else if (stage == 2) {
            birdPos[0] = 0;
            birdPos[1] = 3;

            bandPos[0] = 97;
            bandPos[1] = 35;

            tileXs[0] = 0;
            tileXs[1] = 240;
            tileXs[2] = 240 * 2;

            host.loadBgMap(stage);
        }
    }

    /**
     * Both stage branches run the same timers and offsets.
     */
    public void update() {

        if (stage == 1) {
            cloudTick++;
            layerTick++;

            // birdPos moves 2 pixels per frame only while cloudTick is 50 to 129, which is 80
            // frames or 160 pixels; once it passes x 240 it restarts at -91, off the left edge.
            if (cloudTick >= 50 & cloudTick < 130) {
                birdPos[0] += 2;
                if (birdPos[0] > 240) {
                    birdPos[0] = -91;
                }
            } else if (cloudTick >= 130) {
                cloudTick = 0;
            }
            // bandPos moves 1 pixel per frame only while layerTick is 30 to 59, then pauses until
            // the counter resets at 60.
            if (layerTick >= 30 & layerTick < 60) {
                bandPos[0] += 1;
                if (bandPos[0] > 240) {
                    bandPos[0] = -91;
                }
            } else if (layerTick >= 60) {
                layerTick = 0;
            }

            // parallax offsets per layer
            camOffsetA[0] = (host.cameraX / 4) % 240;
            camOffsetB[0] = (host.cameraY / 4) - 52;

            // Wrapped to 96, two pillar spacings of 48. For example, host.cameraX = 500 gives 250 % 96 =
            // 58.
            camOffsetA[1] = (host.cameraX / 2) % 96;
            camOffsetB[1] = (host.cameraY / 2) - 104;

            // Left unwrapped because sprite tileCol values are absolute positions that scroll past
            // once.
            camOffsetA[2] = host.cameraX / 2;
            camOffsetB[2] = (host.cameraY / 2) - 104;
        } else if (stage == 2) {
            cloudTick++;
            layerTick++;

            if (cloudTick >= 50 & cloudTick < 130) {
                birdPos[0] += 2;
                if (birdPos[0] > 240) {
                    birdPos[0] = -91;
                }
            } else if (cloudTick >= 130) {
                cloudTick = 0;
            }
            if (layerTick >= 30 & layerTick < 60) {
                bandPos[0] += 1;
                if (bandPos[0] > 240) {
                    bandPos[0] = -91;
                }
            } else if (layerTick >= 60) {
                layerTick = 0;
            }

            // parallax offsets per layer
            camOffsetA[0] = (host.cameraX / 4) % 240;
            camOffsetB[0] = (host.cameraY / 4) - 52;

            camOffsetA[1] = (host.cameraX / 2) % 96;
            camOffsetB[1] = (host.cameraY / 2) - 104;

            camOffsetA[2] = host.cameraX / 2;
            camOffsetB[2] = (host.cameraY / 2) - 104;
        }
    }

    public void render(Graphics g) {
        if (stage == 1) {
            // The clip reaches 112 pixels above the screen top, so images shifted upward by the
            // offsets can still be drawn there.
            g.setClip(0, -112, 240, 320 + 112);
            g.setColor(0x205B73); // sky
            g.fillRect(0, 0, 240, 32);

            g.setColor(0x1D4F68);
            g.fillRect(0, 32, 240, 15);

            g.setColor(0x074460);
            g.fillRect(0, 47, 240, 6);

            g.setColor(0x043C58);
            g.fillRect(0, 53, 240, 19);

            g.setColor(0x053F5C);
            g.fillRect(0, 72, 240, 4);

            g.setColor(0x043C58);
            g.fillRect(0, 76, 240, 32);

            g.setColor(0x054667); // backdrop color
            g.fillRect(0, 108, 240, 100);

            g.setColor(0x054CBA); // backdrop color
            g.fillRect(0, 208, 240, 150);

            // Anchor 20 is Graphics.TOP | LEFT, so each position is the image's top-left corner.
            g.drawImage(host.nocturneImages[7], moonPos[0], moonPos[1], 20);
            g.drawImage(host.nocturneImages[6], birdPos[0], birdPos[1], 20);
            g.drawImage(host.nocturneImages[5], bandPos[0], bandPos[1], 20);
            for (int i = 0; i < tileXs.length; i++) {
                g.drawImage(host.nocturneImages[4], tileXs[i] - camOffsetA[0], 50 - camOffsetB[0], 20);
            }
            for (int i = 0; i < tileXs.length; i++) {
                g.drawImage(host.nocturneImages[3], tileXs[i] - camOffsetA[0], 94 - camOffsetB[0], 20);
            }

            for (int i = 0; i < sprites.length; i++) {
                // Sprites are drawn only when their screen x lies between -88 and 240, so images
                // partly past the left edge still appear; the image index is tileLayer - 1.
                boolean rightBound = (sprites[i].tileCol - camOffsetA[2] > -88);
                boolean leftBound = (sprites[i].tileCol - camOffsetA[2] < 240);

                if (rightBound & leftBound) {
                    g.drawImage(host.nocturneImages[sprites[i].tileLayer - 1],
                            sprites[i].tileCol - camOffsetA[2], sprites[i].tileRow - camOffsetB[2], 20);
                }
            }

            for (int i = 0; i < pillarXs.length; i++) {
                // Pillars use a -50 margin on the left for the same partial-visibility reason.
                boolean rightBound = (pillarXs[i] - camOffsetA[1] > -50);
                boolean leftBound = (pillarXs[i] - camOffsetA[1] < 240);
                if (rightBound & leftBound) {
                    g.drawImage(host.nocturneImages[8], pillarXs[i] - camOffsetA[1], 240 - camOffsetB[1], 20);
                }
            }
        } else if (stage == 2) {
            g.setClip(0, 0, 240, 320);
            g.setColor(94, 74, 53);
            g.fillRect(0, 0, 240, 36);

            g.setColor(107, 76, 62);
            g.fillRect(0, 36, 240, 26);

            g.setColor(134, 121, 89);
            g.fillRect(0, 62, 240, 3);

            g.setColor(127, 92, 73);
            g.fillRect(0, 65, 240, 15);

            g.setColor(167, 117, 93);
            g.fillRect(0, 80, 240, 14);

            g.setColor(94, 74, 53);
            g.fillRect(0, 94, 240, 12);

            g.setColor(108, 85, 20);
            g.fillRect(0, 106, 240, 28);

            g.setColor(58, 73, 46);
            g.fillRect(0, 134, 240, 75);

            g.setColor(73, 57, 73);
            g.fillRect(0, 209, 240, 150);

            g.drawImage(host.duskImages[0], birdPos[0], birdPos[1], 20);
            g.drawImage(host.duskImages[1], bandPos[0], bandPos[1], 20);
            for (int i = 0; i < tileXs.length; i++) {
                g.drawImage(host.duskImages[2], tileXs[i] - camOffsetA[0], 50 - camOffsetB[0], 20);
            }
            for (int i = 0; i < tileXs.length; i++) {
                g.drawImage(host.duskImages[3], tileXs[i] - camOffsetA[0], 94 - camOffsetB[0], 20);
            }
            g.setColor(58, 41, 68);
            // This band scrolls vertically with the quarter-speed tile layer and is painted over
            // those layers, before the sprites.
            g.fillRect(0, 177 - camOffsetB[0], 240, 50);
            for (int i = 0; i < sprites.length; i++) {
                boolean rightBound = (sprites[i].tileCol - camOffsetA[2] > -88);
                boolean leftBound = (sprites[i].tileCol - camOffsetA[2] < 240);

                if (rightBound & leftBound) {
                    // In stage 2, only sprites whose tileLayer is 8 or 9 are drawn; any other
                    // tileLayer value is skipped.
                    if (sprites[i].tileLayer == 8) {
                        g.drawImage(host.duskImages[4],
                                sprites[i].tileCol - camOffsetA[2], sprites[i].tileRow - camOffsetB[2], 20);
                    } else if (sprites[i].tileLayer == 9) {
                        g.drawImage(host.duskImages[5],
                                sprites[i].tileCol - camOffsetA[2], sprites[i].tileRow - camOffsetB[2], 20);
                    }
                }
            }
        }
    }
}
