package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The canvas every scene draws on. Scenes read getKeyStates() as the code of the last key pressed
 * (-7 to -1, 49 to 54), not as MIDP's bit mask.
 */
public final class TitleCanvas extends GameCanvas {
    public boolean skipIntro;
    public int nextState;
    private int lastKey;

    public TitleCanvas() {
        // false keeps keyPressed events coming, which getKeyStates relies on in place of MIDP's
        // polled bit mask.
        super(false);
    }

    /**
     * Hands the scene loop this canvas's Graphics and starts it. Full screen is set first, since a
     * Graphics taken earlier keeps the smaller size.
     */
    public void start() {
        setFullScreenMode(true);
        new GameState(this, getGraphics()).start();
    }

    protected synchronized void keyPressed(int keyCode) {
        // Only the latest key is kept; a second press before the next frame overwrites the first.
        lastKey = keyCode;
    }

    /** The code of the last key pressed, returned once; 0 while none is waiting. */
    public synchronized int getKeyStates() {
        int key = lastKey;
        // Clearing makes each press count for one frame only.
        lastKey = 0;
        return key;
    }

    /** The volume, 0 to 100, that clips play at on the phone's audio device. */
    public static int audioDevice() {
        return 100;
    }

    /**
     * Ends one frame of a scene: draws the screen's name over what is drawn, shows it for about
     * 33 ms and returns the key pressed meanwhile.
     */
    public int showFrame(Graphics g, String name) {
        g.setColor(255, 255, 255);
        // The name is centred across the screen with its top at half the height.
        g.drawString(name, getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        flushGraphics();
        try {
            // About 30 frames a second; an interrupt only cuts this frame's wait short.
            Thread.sleep(33);
        } catch (InterruptedException e) {
        }
        return getKeyStates();
    }
}
