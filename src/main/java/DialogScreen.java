/*
 * Runs the story dialogue and title-card scenes. enterState or enterStateWithIndex loads the page
 * strings for a scene number and wraps the first page into textLines. paint then draws the panel,
 * the portraits, the arrow and the visible window of lines set by scrollOffset and linesPerPage.
 * handleKey moves that window on, then the page, and after the last page hands control back by
 * setting game.scene to 1, sometimes after changeScene or after changing a dog's aiMode. States 30
 * to 36 share one panel layout, 37 is a tall page revealed by scrollTimer, 38 is a two-phase scene
 * with a dog, and 40, 41, 43, 44 and 93 to 96 are centred title cards.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class DialogScreen {

    String text;
    String[] pageTexts;
    /**
     * Fixed pool of 80 wrapped lines; clearLines fills every slot with an empty string, so
     * wrapText can measure and append to any slot without a null check.
     */
    String[] textLines;

    String currentLine;
    /**
     * Number of wrapped lines on the current page, set by wrapText to the last slot used plus one.
     */
    int lineCount;
    /**
     * Index of the first wrapped line shown; scrollNext moves it in steps of linesPerPage and
     * wrapText resets it to 0.
     */
    int scrollOffset;
    /**
     * enterState sets this to 4 for the panel states and state 38, and to 11 for the tall page of
     * state 37.
     */
    int linesPerPage;

    Font font;
    int lineHeight;

    GameWorld game;

    int screenWidth;
    int screenHeight;

    /**
     * Panel geometry shared by paint and showPage; paint shifts the panel 32 pixels right, so it
     * is drawn at x 40.
     */
    static int panelX = 8;
    static int panelY = 50;
    static int panelWidth = 160;
    static int panelHeight = 80;
    static int titleY = 8;
    int pageIndex;
    /**
     * Counts advances within a scene; in state 30 it indexes stepSequence and in state 33
     * pointerSequence to pick the arrow frame.
     */
    int cursorIndex;
    /**
     * Height in pixels of the revealed part of the state 37 page; each handleKey call raises it by
     * 2 until it reaches 320.
     */
    int scrollTimer;
    int state;
    /**
     * Arrow frame for each advance in state 30; the values 1 to 3 match the cases of drawArrow.
     */
    int[] stepSequence;

    int[] pointerSequence;
    static int leftMargin = 10;
    static int rowY = 130;
    /**
     * Sub-step of state 38: 0 on entry, 1 after the first advance key, 2 after key 6.
     */
    int phase;
    int dogIndex;
    /**
     * Counts handleKey calls while state 38 is in phase 2; paint changes frames at 4 and handleKey
     * ends the scene at 10.
     */
    int holdCounter;
    String[] mapPaths;
    GameScreen host;

    public DialogScreen(GameScreen host, GameWorld game, int screenWidth, int screenHeight) {
        textLines = new String[80];
        currentLine = null;
        lineCount = 0;
        scrollOffset = 0;
        linesPerPage = 4;
        // MIDP constants: face 32 is monospace, style 1 is bold and size 8 is small; wrapText
        // measures every line with this font.
        font = Font.getFont(32, 1, 8);
        lineHeight = font.getHeight();
        stepSequence = new int[] { 2, 2, 1, 2, 1, 2, 1, 2, 2 };
        pointerSequence = new int[] { 1, 3, 1, 3, 1, 3 };
        phase = 0;
        holdCounter = 0;
        mapPaths = (new String[] {
            "/BgMap/1.map"
        });
        this.host = host;
        this.game = game;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void paint(Graphics g) {
        // Clear the whole screen to black first; each state draws over it.
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        int dialogX = 32;
        // The non-short-circuit & on two booleans gives the same result as && here. The filled
        // panel sits at (40, 30) and is 160 by 100.
        if ((state >= 30) & (state < 37)) {
            g.setColor(0xffc500);
            g.fillRoundRect(panelX + dialogX, panelY - 20, panelWidth, panelHeight + 20, 8, 8);
        }

        if (state == 30) {
            // The 28 by 28 clip at (10, 130), with the image drawn 112 pixels to its left, shows
            // the cell that starts at x 112 of roleImages[0], its fifth 28-pixel column.
            g.setClip(leftMargin, rowY, 28, 28);
            g.drawImage(game.roleImages[0], leftMargin - 112, rowY, 20);

            // Right-hand portrait, clipped to a 28 by 28 box whose right edge is leftMargin pixels
            // from the screen edge.
            g.setClip((screenWidth - leftMargin) - 28, rowY, 28, 28);
            g.drawImage(game.dialogImages[2], (screenWidth - leftMargin) - 28, rowY, 20);

            // cursorIndex grows by one per advance, so the arrow frame follows stepSequence step
            // by step.
            drawArrow(g, stepSequence[cursorIndex]);
        } else if (state == 31) {
            g.setClip(leftMargin, rowY, 28, 28);
            g.drawImage(game.roleImages[0], leftMargin - 112, rowY, 20);

            drawArrow(g, 1);
        } else if (state == 32) {
            g.setClip(leftMargin, rowY, 28, 28);
            g.drawImage(game.roleImages[0], leftMargin - 112, rowY, 20);

            drawArrow(g, 1);
        } else if (state == 33) {
            g.setClip(leftMargin, rowY, 28, 28);
            g.drawImage(game.roleImages[0], leftMargin - 112, rowY, 20);

            // The clip has to be reset before the strips are drawn; the 28 by 28 portrait clip
            // would otherwise hide them.
            g.setClip(0, 0, screenWidth, screenHeight);

            // Five 48-pixel tiles span 240 pixels, once along the top and once along the bottom 32
            // pixels.
            for (int i = 0; i < 5; i++) {
                g.drawImage(game.dialogImages[0], i * 48, 0, 20);
                g.drawImage(game.dialogImages[1], i * 48, screenHeight - 32, 20);
            }

            g.drawImage(game.dialogImages[3], leftMargin + 28, rowY + 2, 20);

            System.out.println((new StringBuffer()).append("intCurWordArrow=").append(cursorIndex).toString());
            drawArrow(g, pointerSequence[cursorIndex]);
        } else if ((state == 34) || (state == 35) || (state == 36)) {
            g.setClip(leftMargin, rowY, 28, 28);
            g.drawImage(game.roleImages[0], leftMargin - 112, rowY, 20);

            drawArrow(g, 1);
        }

        // Text and the blinking pointer are drawn after the per-state portraits so they sit on
        // top; the text starts at (46, 36).
        if ((state >= 30) & (state < 37)) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0x750d00);
            drawTextLines(g, (panelX + 6) + dialogX, (panelY + 4) - 18);

            int ptrX = 194;
            int ptrY = 114;
            // The pointer shows only on even blinkTick values, so it flashes as the host changes
            // that counter. The image is drawn 5 pixels up so the 9 by 5 clip shows its second
            // row.
            if (host.blinkTick % 2 == 0) {
                g.setClip(ptrX, ptrY, 9, 5);
                g.drawImage(host.menuImages[5], ptrX, ptrY - 5, 20);
            }
        }

        if (state == 37) {
            g.setColor(0xffffff);
            // White page at (40, 18), 232 pixels tall, for the long text of state 37.
            g.fillRoundRect(panelX + dialogX, (titleY - 20) + 30, panelWidth, 232, 8, 8);

            // The clip height of scrollTimer + 20 reveals the page from the top down: at
            // scrollTimer 100 only the 120 pixels below y 18 show.
            g.setClip(panelX + dialogX, (titleY + 30) - 20, screenWidth, scrollTimer + 20);
            g.setColor(0xff0000);
            drawTextLines(g, (panelX + 6) + dialogX, (titleY + 4) - 18 + 30);
        }

        if (state == 38) {
            // Phases 0 and 1 draw the same panel, text and hero cell as state 30, with the dog in
            // place of the right-hand portrait.
            if ((phase == 0) || (phase == 1)) {
                g.setColor(0xffc500);
                g.fillRoundRect(panelX + dialogX, panelY - 20, panelWidth, panelHeight + 20, 8, 8);

                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0x750d00);
                drawTextLines(g, (panelX + 6) + dialogX, (panelY + 4) - 18);

                drawArrow(g, 1);

                g.setClip(leftMargin, rowY, 28, 28);
                g.drawImage(game.roleImages[0], leftMargin - 112, rowY, 20);

                g.setClip((screenWidth - leftMargin) - 28, rowY, 26, 16);
                // The 26 by 16 clip, with the dog image shifted 26 pixels left, shows its second
                // 26-pixel frame.
                g.drawImage(game.dogImage, ((screenWidth - leftMargin) - 28) - 26, rowY, 20);

                int ptrX = 194;
                int ptrY = 116;
                if (host.blinkTick % 2 == 0) {
                    g.setClip(ptrX, ptrY, 9, 5);
                    g.drawImage(host.menuImages[5], ptrX, ptrY - 5, 20);
                }
            } else if (phase == 2) {
                // For the first four calls of phase 2 this shows the hero cell at x 168, y 28 and
                // the dog frame at x 104, y 16. After that it shows hero cell 196, the second
                // 60-wide cell of roleImages[2] and dog frame 130.
                if (holdCounter < 4) {
                    g.setClip(leftMargin, rowY, 28, 28);
                    g.drawImage(game.roleImages[0], leftMargin - 168, rowY - 28, 20);

                    g.setClip((screenWidth - leftMargin) - 28, rowY, 26, 16);
                    g.drawImage(game.dogImage, (((screenWidth - leftMargin) - 28) - 104), rowY - 16, 20);
                } else {
                    g.setClip(leftMargin, rowY, 28, 28);
                    g.drawImage(game.roleImages[0], leftMargin - 196, rowY - 28, 20);

                    g.setClip(leftMargin, rowY, 60, 28);
                    g.drawImage(game.roleImages[2], leftMargin - 60, rowY, 20);

                    g.setClip((screenWidth - leftMargin) - 28, rowY, 26, 16);
                    g.drawImage(game.dogImage, (((screenWidth - leftMargin) - 28) - 130), rowY - 16, 20);
                }
            }
        }

        if (state == 40) {
            // No earlier block runs for the title-card states, so the colour is still 0 from the
            // first fill and this repaints the screen black.
            g.fillRect(0, 0, screenWidth, screenHeight);
            String label = "\u7532\u58eb";
            g.setColor(0xff0000);
            // Centred horizontally by font width and vertically on a 15-pixel text height; the two
            // numbers are passed as the outline and fill colours.
            drawOutlinedText(g, label, (screenWidth - font.stringWidth(label)) / 2, (screenHeight - 15) / 2, 38655, 15198183);
        } else if (state == 93) {
            g.fillRect(0, 0, screenWidth, screenHeight);
            String label = "\u6311\u6218";
            g.setColor(0xff0000);
            drawOutlinedText(g, label, (screenWidth - font.stringWidth(label)) / 2, (screenHeight - 15) / 2, 38655, 15198183);
        } else if (state == 41) {
            g.fillRect(0, 0, screenWidth, screenHeight);
            String label = "\u91cd\u7532";
            g.setColor(0xff0000);
            drawOutlinedText(g, label, (screenWidth - font.stringWidth(label)) / 2, (screenHeight - 15) / 2, 38655, 15198183);
        } else if (state == 94) {
            g.fillRect(0, 0, screenWidth, screenHeight);
            String label = "\u591c\u884c";
            g.setColor(0xff0000);
            drawOutlinedText(g, label, (screenWidth - font.stringWidth(label)) / 2, (screenHeight - 15) / 2, 38655, 15198183);
        } else if (state == 43) {
            g.fillRect(0, 0, screenWidth, screenHeight);
            String label = "\u7d2b\u5fcd";
            g.setColor(0xff0000);
            drawOutlinedText(g, label, (screenWidth - font.stringWidth(label)) / 2, (screenHeight - 15) / 2, 38655, 15198183);
        } else if (state == 95) {
            g.fillRect(0, 0, screenWidth, screenHeight);
            String label = "\u4e5d\u6b7b";
            g.setColor(0xff0000);
            drawOutlinedText(g, label, (screenWidth - font.stringWidth(label)) / 2, (screenHeight - 15) / 2, 38655, 15198183);
        } else if (state == 44) {
            g.fillRect(0, 0, screenWidth, screenHeight);
            String label = "\u6b7b\u52ab";
            g.setColor(0xff0000);
            drawOutlinedText(g, label, (screenWidth - font.stringWidth(label)) / 2, (screenHeight - 15) / 2, 38655, 15198183);
        } else if (state == 96) {
            g.fillRect(0, 0, screenWidth, screenHeight);
            String label = "\u7ec8\u4e86";
            g.setColor(0xff0000);
            drawOutlinedText(g, label, (screenWidth - font.stringWidth(label)) / 2, (screenHeight - 15) / 2, 38655, 15198183);
        }
    }

    /**
     * Draws one 21 by 11 slice of dialogImages[4]. Frame 1 shows the slice at x 0 at (35, 120).
     * Frames 2 and 3 both draw the image 21 pixels left of the clip, so they show the slice at x
     * 21, placed at x 120 or x 151. Any other value draws nothing.
     */
    public void drawArrow(Graphics g, int frame) {
        if (frame == 1) {
            g.setClip(35, 120, 21, 11);
            g.drawImage(game.dialogImages[4], 35, 120, 20);
        } else if (frame == 2) {
            g.setClip(120, 120, 21, 11);
            g.drawImage(game.dialogImages[4], 99, 120, 20);
        } else if (frame == 3) {
            g.setClip(151, 120, 21, 11);
            g.drawImage(game.dialogImages[4], 130, 120, 20);
        }
    }

    /**
     * Clears the line pool and replaces pageTexts with the pages of the given scene; for any scene
     * number outside 30 to 38 pageTexts stays null.
     */
    public void loadStoryLines(int sceneState) {
        clearLines();
        pageTexts = null;

        switch (sceneState) {
            case 30:
                pageTexts = (new String[] {
                    "\u6728\u6751\u5341\u5175\u536b\uff1a\u963f\u9f99\uff0c\u8fd9\u6b21\u5b9e\u5728\u662f\u7f3a\u4eba\u624b\uff0c\u624d\u6d3e\u4f60\u53bb\u505a\u8fd9\u4e48\u91cd\u8981\u7684\u4efb\u52a1\u3002\u4f60\u5343\u4e07\u8bb0\u4f4f\u4e86\uff0c\u5c06\u519b\u8981\u7684\u4e1c\u897f\uff0c\u5bf9\u5fb7\u5ddd\u5bb6\u548c\u4ed6\u4eec\u8db3\u5229\u5bb6\u90fd\u76f8\u5f53\u91cd\u8981\uff0c\u4e3a\u9632\u4ed6\u4eec\u8bbe\u8ba1\u9677\u5bb3\u5c06\u519b\uff0c\u4f60\u4e1c\u897f\u5230\u624b\u4e4b\u540e\u52a1\u5fc5\u5148\u5e26\u6765\u7ed9\u5e08\u5085\u3002",
                    "\u9f99\u592a\u90ce:\u660e\u767d\u4e86\uff0c\u6728\u6751\u5341\u5175\u536b\u5927\u4eba\u3002",
                    "\u6728\u6751\u5341\u5175\u536b:\u5e08\u5085\u8bf4\u8bdd\uff0c\u4e0d\u8981\u603b\u662f\u563b\u563b\u54c8\u54c8\uff01",
                    "\u9f99\u592a\u90ce:\u4e00\u540d\u5408\u683c\u7684\u5fcd\u8005\uff0c\u4e0d\u662f\u5e94\u8be5\u65f6\u523b\u63a7\u5236\u81ea\u5df1\u7684\u60c5\u7eea\u5417\u2026\u2026",
                    "\u6728\u6751\u5341\u5175\u536b:\u4f60\u5230\u5916\u8fb9\u70ed\u8eab\u4e00\u4e0b\uff0c\u8d76\u7d27\u4e0a\u8def\u5427\u2026\u2026"
                });
                break;

            case 31:
                pageTexts = (new String[] {
                    "\u9f99\u592a\u90ce:\u73b0\u5728\uff0c\u5c31\u8ba9\u6211\u4eec\u4e00\u8d77\u6765\u590d\u4e60\u4e00\u4e0b\uff0c\u4e00\u540d\u5408\u683c\u7684\u5fcd\u8005\u5e94\u5177\u5907\u7684\u6280\u5de7\u5427\u3002\u55ef\u55ef\u55ef\uff0c4\uff0c6\u79fb\u52a8\uff0c2\uff0c8\u722c\u5899\uff0c\u8fd8\u6709\u4ec0\u4e48\u5462\u2026\u2026\uff1f\u54e6\uff0c1\uff0c3\u80fd\u8ba9\u6211\u98de\u6a90\u8d70\u58c1\uff0c5\u662f\u653b\u51fb\uff0c\u5475\u5475\uff0c\u6211\u7684\u8bb0\u6027\u8fd8\u4e0d\u8d56\u561b\u3002\u8fd8\u6709\u5c31\u662f7\u548c9\u7684\u5999\u7528\uff0c7\u662f\u2018\u4e07\u4eba\u654c\u2019\u65e0\u654c\u5fcd\u8005\u9556\uff1b9\u662f\u9003\u751f\u7edd\u6280\uff0c\u8ba9\u6211\u6d88\u5931\u4e8e\u65e0\u5f62\u7684\u70df\u96fe\u5f39\u3002\u54c8\u54c8\uff0c\u80fd\u6253\u53c8\u80fd\u8dd1\uff0c\u65e0\u654c\u4e86\uff01"
                });
                break;

            case 32:
                pageTexts = (new String[] {
                    "\u9f99\u592a\u90ce:\u8f7b\u677e\u8fc7\u5173\uff0c\u987a\u6c34\u987a\u98ce\uff0c\u4e00\u5207\u90fd\u5c3d\u5728\u6211\uff0c\u963f\u9f99\u638c\u63e1\u4e2d\uff01\u63a5\u4e0b\u6765\uff0c\u563f\u563f\u2026\u2026"
                });
                break;

            case 33:
                pageTexts = (new String[] {
                    "\u9f99\u592a\u90ce:\u6ca1\u9519\uff0c\u5c31\u662f\u8fd9\u4e2a\uff01\u8db3\u5229\u5bb6\u6d3e\u5230\u6211\u4eec\u5fb7\u5ddd\u5bb6\u5367\u5e95\u7684\u4eba\u5458\u540d\u5355\uff01\u73b0\u5728\u56db\u4e0b\u65e0\u4eba\uff0c\u563f\u563f\uff01",
                    "\u95e8\u5916:\u6709\u8d3c\uff01\u6293\u8d3c\u554a\uff01", "\u9f99\u592a\u90ce:\u7cdf\u4e86\u2026\u2026"
                });
                break;

            case 34:
                pageTexts = (new String[] {
                    "\u9f99\u592a\u90ce:\u96be\u9053\u6211\u4e00\u4e16\u82f1\u540d\uff0c\u8981\u846c\u9001\u5728\u8fd9\u91cc\uff01\u5f97\u8d76\u7d27\u8dd1\u51fa\u53bb\u554a\uff0c\u8fd9\u6837\u4e0b\u53bb\u654c\u4eba\u4f1a\u8d8a\u6765\u8d8a\u591a\u7684\u3002"
                });
                break;

            case 35:
                pageTexts = (new String[] {
                    "\u9f99\u592a\u90ce:\u547c\uff01\u54ea\u91cc\u6765\u7684\u8fd9\u4e48\u591a\u8ffd\u5175\u3002\u7d2f\u5f97\u6211\uff0c\u624b\u5fc3\u624b\u80cc\u90fd\u662f\u6c57\u5450\uff01\u7b49\u5230\u4e86\u6211\u7684\u5730\u76d8\uff0c\u4e00\u5b9a\u8981\u5148\u5927\u5403\u4e00\u987f\u518d\u7f8e\u7f8e\u7684\u7761\u4e00\u89c9\u5440\uff01"
                });
                break;

            case 36:
                pageTexts = (new String[] {
                    "\u9f99\u592a\u90ce:\u6740\u6c14\u2026\u2026\u8d8a\u6765\u8d8a\u91cd\uff01\u6211\u7684\u6728\u6751\u5341\u5175\u536b\u5927\u4eba\uff0c\u4f60\u7684\u5feb\u8981\u5728\u5929\u4e4b\u7075\uff0c\u8981\u4fdd\u4f51\u6211\u554a\uff01"
                });
                break;

            case 37:
                pageTexts = (new String[] {
                    "                *\u5bc6*\n\u5179\u5c14\u6728\u6751\u5341\u5175\u536b\uff1a\n    \u5f53\u4eca\u5927\u548c\uff0c\u5978\u8d3c\u5f53\u9053\uff1b\n    \u5fb7\u5ddd\u8d3c\u5974\uff0c\u65e5\u76ca\u5f97\u52bf\uff1b\n    \u8db3\u5229\u5b97\u4eb2\uff0c\u671d\u5915\u4e0d\u4fdd\uff1b\n    \u793e\u7a37\u5b97\u5e99\uff0c\u5371\u5982\u7d2f\u5375\u77e3\uff01\n\n    \u7279\u4ee4\uff0c\u5c14\u643a\u8db3\u5229\u5bb6\u4e4b\u5ae1\u4eb2\uff0c\u5316\u8eab\u6295\u654c\uff0c\u5fcd\u8fb1\u8d1f\u91cd\uff0c\u4f46\u6c42\u6709\u671d\u4e00\u65e5\uff0c\u80fd\u94f2\u9664\u56fd\u8d3c\uff0c\u91cd\u632f\u6211\u8db3\u5229\u5bb6\u65cf\u58f0\u5a01\u3002\n    \u8bda\u4ee4\u5927\u4e8b\u4e0d\u4e3e\uff0c\u4ea6\u80fd\u5b58\u6211\u8db3\u5229\u4e00\u8109\u3002\n    \u8bda\u671b\u4e0d\u8d1f\u6240\u6258\uff01\n    \u5207\u8bb0\uff01    \u5207\u8bb0\uff01\n                     \u8db3\u5229\u7fa9\u662d\n                \u4e00\u4e94\u4e03\u96f6\u5e74\u4e03\u6708"
                });
                break;

            case 38:
                pageTexts = (new String[] {
                    "\u63095\u62168\u7528\u9aa8\u5934\u6536\u4e70\u72d7\u72d7\uff1b\n\u63096\u4e0e\u4e4b\u6218\u6597\u3002",
                    "\u54a6\u2026\u2026\u72d7\u72d7\u4e56\u2026\u2026"
                });
                break;
        }
    }

    /**
     * Gives text a one-pixel outline: it is drawn four times in outlineColor, shifted left, right,
     * up and down, and then once in place in fillColor. An x of 999 means centre the text on a
     * 240-pixel width.
     */
    public void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int fillColor) {
        if (x == 999) {
            x = (240 - font.stringWidth(text)) / 2;
        }

        // The clip is widened to a fixed 240 by 320 so that clips left over from paint do not cut
        // off the text.
        g.setClip(0, 0, 240, 320);

        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);

        g.setColor(fillColor);
        g.drawString(text, x, y, 20);
    }

    /**
     * Moves the window on by one page of lines only when hasMoreLines is true, and reports whether
     * it moved.
     */
    public boolean scrollNext() {
        if (hasMoreLines()) {
            scrollOffset += linesPerPage;
            return true;
        }
        return false;
    }

    /**
     * True while lines remain past the window. With 9 lines and 4 per page, offsets 0 and 4 return
     * true, and offset 8 returns false because 12 is not below 9.
     */
    public boolean hasMoreLines() {
        if (scrollOffset + linesPerPage < lineCount) {
            return true;
        }
        return false;
    }

    public void drawTextLines(Graphics g, int x, int startY) {
        int startLine = scrollOffset;
        // endLine is the smaller of scrollOffset + linesPerPage and lineCount, so the last window
        // can be short; lines are drawn lineHeight + 2 pixels apart.
        int endLine = scrollOffset + linesPerPage >= lineCount ? lineCount : scrollOffset + linesPerPage;

        for (int i = startLine; i < endLine; i++) {
            currentLine = textLines[i];
            g.drawString(currentLine, x, startY + ((i - startLine) * (lineHeight + 2)), 20);
        }
    }

    public void selectText(int index) {
        text = pageTexts[index];
    }

    /**
     * Splits sourceText into textLines one char at a time. A newline starts a new line and is
     * dropped. A line is closed once its measured width already exceeds maxWidth - 10, so the next
     * char goes to a new line. With showPage's width of 152 the limit is 142, so a line can reach
     * 142 pixels plus one char.
     */
    public void wrapText(String sourceText, int maxWidth) {
        int lineIndex = 0;

        // This has to run first, because the width check below measures the current slot and
        // relies on the empty strings clearLines stores.
        clearLines();

        for (int charIndex = 0; charIndex < sourceText.length(); charIndex++) {
            if (sourceText.charAt(charIndex) == '\n') {
                lineIndex++;
                continue;
            }

            if (font.stringWidth(textLines[lineIndex]) > (maxWidth - 10)) {
                lineIndex++;
            }

            textLines[lineIndex] = (new StringBuffer()).append(textLines[lineIndex]).append(sourceText.charAt(charIndex)).toString();
        }

        // A new page always opens at its first window. lineCount is the last slot used plus one:
        // "AB\nC" gives 2.
        scrollOffset = 0;
        lineCount = lineIndex + 1;
    }

    public void clearLines() {
        int totalLines = textLines.length;
        currentLine = "";

        for (int i = 0; i < totalLines; i++) {
            textLines[i] = currentLine;
        }
    }

    /**
     * For scenes 30 to 36, 37 and 38 this resets the paging fields, then it shows the hero marker,
     * loads the scene's pages and wraps page 0.
     */
    public void enterState(int sceneState) {
        if ((sceneState >= 30) & (sceneState < 37)) {
            cursorIndex = 0;
            lineCount = 0;
            scrollOffset = 0;
            linesPerPage = 4;
            pageIndex = 0;
        } else if (sceneState == 37) {
            cursorIndex = 0;
            lineCount = 0;
            scrollOffset = 0;
            // The tall page of state 37 shows 11 lines per window and starts fully hidden, with
            // scrollTimer at 0.
            linesPerPage = 11;
            pageIndex = 0;
            scrollTimer = 0;
        } else if (sceneState == 38) {
            cursorIndex = 0;
            lineCount = 0;
            scrollOffset = 0;
            linesPerPage = 4;
            pageIndex = 0;
            holdCounter = 0;
        }

        game.hero.showMarker = true;

        state = sceneState;
        // state has to be set before loadStoryLines, and the pages loaded before showPage reads
        // pageTexts[0].
        loadStoryLines(state);
        showPage(pageIndex);
    }

    /**
     * Entry for state 38. dogIndex is kept and picks which game.dogs entry gets
     * its aiMode set when the scene ends.
     */
    public void enterStateWithIndex(int sceneState, int dogIndex) {
        if (sceneState == 38) {
            cursorIndex = 0;
            lineCount = 0;
            scrollOffset = 0;
            linesPerPage = 4;
            pageIndex = 0;
            holdCounter = 0;
            phase = 0;
        }

        game.hero.showMarker = true;

        state = sceneState;
        this.dogIndex = dogIndex;
        loadStoryLines(state);
        showPage(pageIndex);
    }

    /**
     * Switches state without loading pages or resetting the paging fields, and hides the hero
     * marker.
     */
    public void setStateQuiet(int sceneState) {
        game.hero.showMarker = false;
        state = sceneState;
    }

    /**
     * Wraps the chosen page to the panel width less 8, which is 152 pixels, and returns the window
     * to the top.
     */
    public void showPage(int index) {
        selectText(index);
        wrapText(text, panelWidth - 8);
    }

    /**
     * The switch handles only key 6 and keys 5 and 8, but the scrollTimer step, the phase 2
     * counter and the title-card exits after it run on every call, whatever the key.
     */
    public void handleKey(int keyCode) {
        switch (keyCode) {
            case 6:
                // Key 6 in state 38 moves phase 0 into phase 2; in phase 1 it has no effect.
                if (((phase == 0) || (phase == 2)) && (state == 38)) {
                    phase = 2;
                }
                break;

            case 5:
            case 8:
                // Advance order: the next window of lines, else the next page, else finish.
                // Finishing sets the dog's aiMode to 13, returns to scene 1 and lowers
                // hero.digits[1] by one.
                if (((phase == 0) || (phase == 1)) && (state == 38)) {
                    if (hasMoreLines()) {
                        scrollNext();
                        cursorIndex++;
                    } else if (pageIndex < pageTexts.length - 1) {
                        pageIndex++;
                        cursorIndex++;
                        showPage(pageIndex);
                    } else {
                        game.dogs[dogIndex].aiMode = 13;

                        game.scene = 1;
                        game.hero.digits[1]--;
                    }
                    // Any advance leaves the scene in phase 1, after which key 6 no longer starts
                    // phase 2.
                    phase = 1;
                }

                // Same advance order for the panel states; after the last page, state 33 also
                // calls changeScene(5) before returning to scene 1.
                if ((state >= 30) & (state < 37)) {
                    if (hasMoreLines()) {
                        scrollNext();
                        cursorIndex++;
                    } else if (pageIndex < pageTexts.length - 1) {
                        pageIndex++;
                        cursorIndex++;
                        showPage(pageIndex);
                    } else {
                        if (state == 33) {
                            game.changeScene(5);
                        }
                        game.scene = 1;
                    }
                } else if (state == 37) {
                    // Advancing in state 37 waits until scrollTimer reaches 320, which takes 160
                    // calls from 0. Moving on to another window sets it back to 0, so that window
                    // is revealed again from the top.
                    if ((scrollTimer < 320) != true) {
                        if (hasMoreLines()) {
                            scrollTimer = 0;
                            scrollNext();
                        } else if (pageIndex < pageTexts.length - 1) {
                            pageIndex++;
                            showPage(pageIndex);
                        } else {
                            game.resetState();
                            game.scene = 1;
                        }
                    }
                }
                break;
        }

        // This runs after the switch, so the call that raises scrollTimer to 320 does not advance
        // the page itself.
        if (state == 37) {
            if ((scrollTimer < 320) == true) {
                scrollTimer += 2;
            }
        }

        if ((state == 38) && (phase == 2)) {
            holdCounter++;
            // Ten calls in phase 2 end the scene, with the dog set to aiMode 11 instead of 13.
            if (holdCounter >= 10) {
                holdCounter = 0;
                game.dogs[dogIndex].aiMode = 11;

                game.scene = 1;
            }
        }

        // Title cards leave on any handleKey call. States 93 to 96 also call resetDigitsPartial, while
        // 40, 41, 43 and 44 do not.
        if (state == 40) {
            game.changeScene(1);
            game.scene = 1;
        } else if (state == 93) {
            game.changeScene(2);
            game.scene = 1;
            game.hero.resetDigitsPartial();
        } else if (state == 41) {
            game.changeScene(3);
            game.scene = 1;
        } else if (state == 94) {
            game.changeScene(4);
            game.scene = 1;
            game.hero.resetDigitsPartial();
        } else if (state == 43) {
            game.changeScene(6);
            game.scene = 1;
        } else if (state == 95) {
            game.changeScene(7);
            game.scene = 1;
            game.hero.resetDigitsPartial();
        } else if (state == 44) {
            game.changeScene(8);
            game.scene = 1;
        } else if (state == 96) {
            game.changeScene(9);
            game.scene = 1;
            game.hero.resetDigitsPartial();
        }

        // Every call ends with the hero marker hidden, although enterState showed it.
        game.hero.showMarker = false;
    }
}
