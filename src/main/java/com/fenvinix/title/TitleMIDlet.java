package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: shows the title canvas and sets the game going on the first start;
 * a start after a pause shows the same canvas again.
 */
public final class TitleMIDlet extends MIDlet {
    private TitleCanvas canvas;

    protected void startApp() {
        // startApp runs again on every resume, so the canvas and its scene loop are made only once
        // and a resume never starts a second loop.
        if (canvas == null) {
            canvas = new TitleCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
