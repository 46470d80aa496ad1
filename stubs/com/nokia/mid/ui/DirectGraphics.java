// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: the polygon fill
// the game calls, done with the MIDP Graphics it wraps.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Fills the polygon of n points (xs[xOff + i], ys[yOff + i]) in the ARGB colour argb.
     * MIDP has no alpha fill, so an alpha of 0 draws nothing and any other is drawn opaque.
     * The polygon is fanned into triangles from its first point.
     */
    public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
        if ((argb >>> 24) == 0 || n < 3) {
            return;
        }
        int old = g.getColor();
        g.setColor(argb & 0xFFFFFF);
        for (int i = 1; i + 1 < n; i++) {
            g.fillTriangle(xs[xOff], ys[yOff], xs[xOff + i], ys[yOff + i],
                    xs[xOff + i + 1], ys[yOff + i + 1]);
        }
        g.setColor(old);
    }
}
