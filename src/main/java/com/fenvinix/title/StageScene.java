package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

/** State 1, the opening's second screen: fire goes to the main menu. */
public final class StageScene extends PlainScene {
    public StageScene(TitleCanvas canvas, Graphics graphics) {
        // Fire leads to state 3, the main menu, ending the opening.
        super(canvas, graphics, "開場二", 3);
    }
}
