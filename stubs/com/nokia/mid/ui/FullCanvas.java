// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: a Canvas that
// takes the whole screen, on the emulator's MIDP implementation.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
