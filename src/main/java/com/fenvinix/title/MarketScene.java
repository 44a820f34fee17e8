package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

/** State 3, the main menu: fire goes to the choice of where to go. */
public final class MarketScene extends PlainScene {
    public MarketScene(TitleCanvas canvas, Graphics graphics) {
        // Fire leads to state 4, the choice between the garden and the market.
        super(canvas, graphics, "主選單", 4);
    }
}
