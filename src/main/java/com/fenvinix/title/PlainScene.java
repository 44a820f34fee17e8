package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

/**
 * A plain screen of the scene loop: its name on black until fire is pressed, then the loop goes
 * to the next state (a negative one leaves the state as it is).
 */
class PlainScene {
    private TitleCanvas canvas;
    private Graphics graphics;
    private String name;
    private int next;

    PlainScene(TitleCanvas canvas, Graphics graphics, String name, int next) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.name = name;
        this.next = next;
    }

    public final void run() {
        canvas.setFullScreenMode(true);
        do {
            // The screen is cleared to black each frame so the white name drawn by showFrame stays
            // readable.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        } while (canvas.showFrame(graphics, name) != -5);
        // Negative values, as MiniGame passes, keep the current state.
        if (next >= 0) {
            GameState.state = next;
        }
    }
}
