package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

import unnamed.SoundClip;

/** The mini game of the market's left menu: fire returns to the market. */
public final class MiniGame extends PlainScene {
    public MiniGame(TitleCanvas canvas, Graphics graphics, SoundClip sound) {
        // A negative next leaves GameState.state as it is, so the calling state runs on.
        super(canvas, graphics, "小遊戲", -1);
    }
}
