/*
 * Writes an image sheet and an animation file into the test classpath with Data, loads them
 * through SpriteAnim.load, and checks frame stepping, timed updates and where painted pixels land
 * on a 60 by 40 grey image. Every position is traced from the animation at 5, 5: a cell's offset
 * within the 20 by 10 frame is added to it. Mirroring the whole animation reflects a cell at x
 * across the frame, to 20 - x - 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import com.fenvinix.title.Game;

public class SpriteAnimTest {
    private static final int RED = 0xFF0000, BLUE = 0x0000FF, GREEN = 0x00FF00, GREY = 0x808080;
    private SpriteAnim anim;
    private Image screen;

    /**
     * A 20x10 animation on sheet 5 (cell 0 red and blue halves, cell 1 green): key frame 0 draws
     * both cells, 1 cell 0 as a silhouette, 2 cell 0 mirrored, 3 cell 0 mirrored and turned a
     * quarter; mode 0 plays 0, 1 (3 px right), 2, mode 1 plays 1.
     */
    @Before
    public void anAnimation() throws Exception {
        Game.start();
        screen = Image.createImage(60, 40);
        // Cells are 4 px: cell 0 is red on x 0 and 1 and blue on 2 and 3, and cell 1 is all green.
        Data.sheet("/engine/", 5, 4, 4, new int[]{RED, GREEN}, new int[]{BLUE, GREEN});
        Data file = new Data();
        file.writeShort(20);
        file.writeShort(10);
        file.writeByte(1);
        file.writeInt(5);
        file.writeShort(2);
        file.writeByte(0);
        file.writeShort(0);
        file.writeByte(0);
        file.writeShort(1);
        file.writeShort(4);
        // Cell 1 at 10, 2 lands at 15, 7 with the animation at 5, 5.
        file.keyFrame(100, false, new int[][]{{0, 0, 0, 0}, {1, 10, 2, 0}});
        file.keyFrame(50, true, new int[][]{{0, 2, 2, 0}});
        file.keyFrame(100, false, new int[][]{{0, 0, 0, 2}});
        file.keyFrame(100, false, new int[][]{{0, 0, 0, 7}});
        file.writeBoolean(false);
        file.writeByte(2);
        file.writeUTF("play");
        file.writeShort(3);
        // Entries are triples of key frame and x, y offset. Key frame 1 is shifted 3 px right.
        short[] play = {0, 0, 0, 1, 3, 0, 2, 0, 0};
        for (int i = 0; i < play.length; i++) {
            file.writeShort(play[i]);
        }
        file.writeUTF("still");
        file.writeShort(1);
        file.writeShort(1);
        file.writeShort(0);
        file.writeShort(0);
        file.save("/engine/anim");
        anim = SpriteAnim.load("anim", "/engine/");
        anim.setPosition(5, 5);
    }

    private Graphics clear() {
        Graphics g = screen.getGraphics();
        g.setColor(GREY);
        g.fillRect(0, 0, 60, 40);
        return g;
    }

    @Test
    public void loadsItsModesAndStepsFramesBothWaysWithWrap() {
        assertEquals(20, anim.width());
        assertEquals(10, anim.height());
        assertEquals(3, anim.frameCount());
        // Stepping forward returns true only when it wraps from the last frame back to 0. Stepping
        // back from 0 wraps to 2.
        assertFalse(anim.nextFrame());
        assertFalse(anim.nextFrame());
        assertTrue(anim.nextFrame());
        assertEquals(0, anim.getFrame());
        assertTrue(anim.previousFrame());
        assertEquals(2, anim.getFrame());
        // Changing mode restarts at frame 0 of that mode's one-entry sequence.
        anim.setMode(1);
        assertEquals(1, anim.getMode());
        assertEquals(1, anim.frameCount());
        assertEquals(0, anim.getFrame());
        anim.setSequence(new short[]{2, 0});
        assertEquals(2, anim.frameCount());
        assertNull(SpriteAnim.load("none", "/engine/"));
    }

    @Test
    public void updateMovesOnByEveryFrameTheTimeCoversAndKeepsTheRest() {
        // Durations are 100, 50 and 100. 170 ms passes frames 0 and 1, leaving 20 ms in frame 2.
        // Then 20 + 85 = 105 passes frame 2 with 5 left, and 5 + 10 = 15 falls short of 100, so
        // the frame does not change.
        assertTrue(anim.update(170));
        assertEquals(2, anim.getFrame());
        assertTrue(anim.update(85));
        assertEquals(0, anim.getFrame());
        assertFalse(anim.update(10));
        assertEquals(0, anim.getFrame());
    }

    @Test
    public void cellsArePlacedByTheirOffsetsAndTransformsAndTheFrames() {
        anim.paint(clear());
        assertEquals(RED, Data.pixel(screen, 5, 5));
        assertEquals(BLUE, Data.pixel(screen, 7, 5));
        assertEquals(GREEN, Data.pixel(screen, 15, 7));
        // Mirrored, cell 0 moves to 21 to 24 and reads blue, blue, red, red. Cell 1 moves from 10
        // to 20 - 10 - 4 = 6, which is 11 on screen.
        anim.transform = 2;
        anim.paint(clear());
        assertEquals(BLUE, Data.pixel(screen, 21, 5));
        assertEquals(RED, Data.pixel(screen, 23, 5));
        assertEquals(GREEN, Data.pixel(screen, 11, 7));
        // Key frame 2 mirrors cell 0 itself. Mirrored again by the animation, it reads red first
        // from 21. With transform 0 it sits at 5 and reads blue first.
        anim.setFrame(2);
        anim.paint(clear());
        assertEquals(RED, Data.pixel(screen, 21, 5));
        anim.transform = 0;
        anim.paint(clear());
        assertEquals(BLUE, Data.pixel(screen, 5, 5));
        assertEquals(GREY, Data.pixel(screen, 21, 5));
        // Mirrored and turned a quarter, then the frame turned half round: red above blue.
        anim.setSequence(new short[]{3});
        anim.transform = 3;
        anim.paint(clear());
        assertEquals(RED, Data.pixel(screen, 21, 11));
        assertEquals(BLUE, Data.pixel(screen, 21, 14));
    }

    @Test
    public void anEmptyFirstSequencePlaysEveryKeyFrame() throws Exception {
        Data file = new Data();
        file.writeShort(20);
        file.writeShort(10);
        file.writeByte(1);
        file.writeInt(5);
        file.writeShort(1);
        file.writeByte(0);
        file.writeShort(0);
        file.writeShort(2);
        file.keyFrame(100, false, new int[][]{{0, 0, 0, 0}});
        file.keyFrame(100, false, new int[][]{{0, 0, 0, 2}});
        file.writeBoolean(false);
        file.writeByte(1);
        file.writeUTF("empty");
        // The only mode has no entries, so the loaded animation plays both key frames.
        file.writeShort(0);
        file.save("/engine/empty");
        assertEquals(2, SpriteAnim.load("empty", "/engine/").frameCount());
    }

    @Test
    public void aSilhouetteFramePaintsEveryColouredPixelWhiteAndNoMore() {
        // Key frame 1 puts cell 0 at 2, 2 and the sequence adds 3 px, so the white block spans 10,
        // 7 to 13, 10.
        anim.setFrame(1);
        anim.paint(clear());
        assertEquals(0xFFFFFF, Data.pixel(screen, 10, 7));
        assertEquals(0xFFFFFF, Data.pixel(screen, 13, 10));
        // Black is left out of the tint (MicroEmulator's drawRGB writes it through unblended).
        assertFalse(Data.pixel(screen, 9, 7) == 0xFFFFFF);
        assertFalse(Data.pixel(screen, 14, 7) == 0xFFFFFF);
        // An inactive animation paints nothing, even on frame 0.
        anim.setActive(false);
        anim.setFrame(0);
        anim.paint(clear());
        assertEquals(GREY, Data.pixel(screen, 5, 5));
    }
}
