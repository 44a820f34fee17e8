/*
 * Starts the game, checks its 240 by 320 canvas and a GameState.state of 0, then presses key codes
 * and requires waitState to confirm states 1, 3, 4 and 5 in turn.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleMIDletTest {
    @Test
    public void startRunsTheScenesInTurnAsFireIsPressed() throws Exception {
        TitleCanvas canvas = Game.start();
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        assertEquals(0, GameState.state);
        Game.press(-5);
        assertTrue(Game.waitState(1, 2));
        Game.press(-5);
        assertTrue(Game.waitState(3, 2));
        Game.press(-5);
        assertTrue(Game.waitState(4, 2));
        // Two presses, -2 then -5, come before the final state 5.
        Game.press(-2);
        Game.press(-5);
        assertTrue(Game.waitState(5, 5));
    }
}
