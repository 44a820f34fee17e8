/*
 * Paints a ScrollingSprite 45 times and tracks the x that its 20 px red sprite should have after
 * each paint.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

import com.fenvinix.title.Game;

public class ScrollingSpriteTest {
    @Test
    public void scrollsTwoPixelsAPaintInsideItsStripAndRestartsFromItsMiddle() throws Exception {
        Game.start();
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        Image red = Image.createImage(20, 10);
        Graphics paint = red.getGraphics();
        paint.setColor(0xFF0000);
        paint.fillRect(0, 0, 20, 10);
        Sprite sprite = new Sprite(red);
        ScrollingSprite strip = new ScrollingSprite(Game.canvas, 10, 5, 50);
        strip.setSprite(sprite);
        // x falls by 2 per paint from 64. After -10 comes -12, and since -12 + 20 = 8 < 10, it
        // goes back to 64.
        int x = 64;
        for (int i = 0; i < 45; i++) {
            if (x + 20 < 10) {
                x = 64;
            }
            strip.paint(g);
            assertEquals(x, sprite.getX());
            // At x 0 the sprite spans 0 to 19, but only x 10 onward is painted. Pixel 9 keeps the
            // new image's white.
            if (x == 0) {
                assertEquals(0xFFFFFF, Data.pixel(screen, 9, 5));
                assertEquals(0xFF0000, Data.pixel(screen, 10, 5));
            }
            x -= 2;
        }
        // paint leaves the clip at full width.
        assertEquals(240, g.getClipWidth());
    }
}
