/*
 * Draws LoadingScreen output into a 240 by 320 off-screen image after starting the game, then
 * reads its pixels back. The event tests check the picture's first pixel at 0, 100 and count text
 * lines by scanning font-height bands from y 125 against the brown background. The message test
 * fills the image black and looks for drawn pixels in a region.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import com.fenvinix.title.Game;

public class LoadingScreenTest {
    private static final int BROWN = 0x2F1706;
    private Image screen;
    private Graphics g;

    @Before
    public void aScreen() throws Exception {
        Game.start();
        screen = Image.createImage(240, 320);
        g = screen.getGraphics();
    }

    /** Whether anything but the background stands on the rows from y for the given height. */
    private boolean written(int y, int height) {
        for (int row = y; row < y + height; row++) {
            for (int x = 0; x < 240; x++) {
                if (Data.pixel(screen, x, row) != BROWN) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void anEventScrollsItsPictureAndWrapsOnlyTheLongTexts() throws Exception {
        // The font is system face, bold, small. Its height is the line step, so the bands at 125
        // and 125 + line are the first two text lines.
        int line = Font.getFont(0, 1, 8).getHeight();
        int picture = Data.pixel(Image.createImage("/images/event/event_4.png"), 0, 0);
        LoadingScreen.playEvent("/images/event/event_4.png", Game.canvas, g, 0, true);
        assertEquals(picture, Data.pixel(screen, 0, 100));
        // On the same row x 90 is still background, so the picture stops short of it.
        assertEquals(BROWN, Data.pixel(screen, 90, 100));
        assertTrue(written(125, line));
        assertTrue(written(125 + line, line));
        // event_0's text needs only one line, so the second band stays brown.
        LoadingScreen.playEvent("/images/event/event_0.png", Game.canvas, g, 0, true);
        assertTrue(written(125, line));
        assertFalse(written(125 + line, line));
    }

    @Test
    public void aBriefMessageShowsInsideItsBox() {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        LoadingScreen.showBriefly("短訊息短訊息短訊息短訊息", Game.canvas, g, 0);
        boolean inside = false;
        for (int x = 50; x < 90; x++) {
            for (int y = 70; y < 90; y++) {
                inside |= Data.pixel(screen, x, y) != 0;
            }
        }
        assertTrue(inside);
        for (int y = 60; y < 120; y++) {
            assertEquals(0, Data.pixel(screen, 95, y));
        }
    }
}
