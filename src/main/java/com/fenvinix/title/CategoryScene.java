package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

/** State 0, the opening (skipped when the canvas skips the intro): fire goes to state 1. */
public final class CategoryScene extends PlainScene {
    public CategoryScene(TitleCanvas canvas, Graphics graphics) {
        // Fire always leads to state 1, the opening's second screen.
        super(canvas, graphics, "開場", 1);
    }
}
