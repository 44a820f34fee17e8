/*
 * Builds a three-layer map file and a small animation with Data, loads them with
 * SpriteLoader.create for a 240 by 320 screen, and paints single layers onto a white 240 by 320
 * image. Tiles are solid 10 px squares, so each checked point shows which cell or step landed
 * there. The tests cover the loaded sizes and static screen fields; fixed, moving and parallax
 * layers; and null from a missing or cut-short file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import com.fenvinix.title.Game;

public class SpriteLoaderTest {
    private static final int CYAN = 0x00FFFF, MAGENTA = 0xFF00FF;
    private SpriteLoader map;
    private Image screen;
    private Graphics g;

    /**
     * Writes one layer on sheet 6: rows, then columns as cells.length / rows, then the cells row
     * by row, then mode, period and step. The cells must fill whole rows.
     */
    private static void layer(Data file, int[] cells, int rows, int mode, int period, int dx, int dy) throws Exception {
        file.writeShort(6);
        file.writeShort(rows);
        file.writeShort(cells.length / rows);
        for (int i = 0; i < cells.length; i++) {
            file.writeShort(cells[i]);
        }
        file.writeByte(mode);
        file.writeShort(period);
        file.writeShort(dx);
        file.writeShort(dy);
    }

    /**
     * Sheet 6 has 10 px tiles (stored tile 1 is cyan). Layer 0 is fixed, 3x2 with two empty
     * cells; layer 1 moves 5, 3 every 100 ms; layer 2 is parallax and holds a magenta 4 px thing at
     * 2, 1. One link makes the screen size count.
     */
    @Before
    public void aMap() throws Exception {
        Game.start();
        // Both halves of each cell share a colour, so cell 0 is all yellow and cell 1 all cyan.
        Data.sheet("/engine/", 6, 10, 10, new int[]{0xFFFF00, CYAN}, new int[]{0xFFFF00, CYAN});
        Data.sheet("/engine/", 7, 4, 4, new int[]{MAGENTA}, new int[]{MAGENTA});
        Data thing = new Data();
        thing.writeShort(4);
        thing.writeShort(4);
        thing.writeByte(1);
        thing.writeInt(7);
        thing.writeShort(1);
        thing.writeByte(0);
        thing.writeShort(0);
        thing.writeShort(1);
        thing.keyFrame(100, false, new int[][]{{0, 0, 0, 0}});
        thing.writeBoolean(false);
        thing.writeByte(0);
        thing.save("/engine/thing");

        Data file = new Data();
        file.writeByte(3);
        // Rows 1, 1, 1 and 1, -1, 0; the last two cells draw nothing.
        layer(file, new int[]{1, 1, 1, 1, -1, 0}, 2, 0, 0, 0, 0);
        file.writeShort(0);
        layer(file, new int[]{1}, 1, 1, 100, 5, 3);
        file.writeShort(0);
        layer(file, new int[]{1}, 1, 2, 0, 0, 0);
        file.writeShort(1);
        file.writeUTF("thing");
        file.writeShort(0);
        file.writeShort(2);
        file.writeShort(1);
        file.writeByte(0);
        file.writeShort(1);
        file.writeUTF("link");
        for (int i = 0; i < 4; i++) {
            file.writeShort(0);
        }
        file.save("/engine/map");
        map = SpriteLoader.create("map", "/engine/", 240, 320);
        screen = Image.createImage(240, 320);
        g = screen.getGraphics();
    }

    @Test
    public void loadsTheLayersAndTheirThingsAndTheScreenSize() throws Exception {
        assertEquals(3, map.layers.length);
        // The layer is 3 columns by 2 rows of 10 px tiles.
        assertEquals(30, map.layers[0].getWidth());
        assertEquals(20, map.layers[0].getHeight());
        assertEquals(240, MapLayer2.screenWidth);
        assertEquals(320, MapLayer2.screenHeight);
        assertEquals(30, MapLayer2.scrollX);
        assertNull(SpriteLoader.create("none", "/engine/", 240, 320));
        Data cut = new Data();
        cut.writeByte(1);
        cut.save("/engine/cut");
        // A file holding only the layer count ends early and also gives null.
        assertNull(SpriteLoader.create("cut", "/engine/", 240, 320));
    }

    @Test
    public void aFixedLayerStandsWhereItIsPaintedAndEmptyCellsShowNothing() {
        // Row 1 starts at y 60. Column 0 at x 100 is cyan, while columns 1 and 2 at 110 and 120
        // leave the image white.
        map.layers[0].paint(g, 100, 50, 0);
        assertEquals(CYAN, Data.pixel(screen, 105, 55));
        assertEquals(CYAN, Data.pixel(screen, 105, 65));
        assertEquals(0xFFFFFF, Data.pixel(screen, 115, 65));
        assertEquals(0xFFFFFF, Data.pixel(screen, 125, 65));
    }

    private void clear() {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);
    }

    @Test
    public void aMovingLayerStepsOncePerPeriodKeepingTheRest() {
        // 150 ms covers one 100 ms period, giving one 5, 3 step and keeping 50 ms.
        map.layers[1].paint(g, 0, 0, 150);
        assertEquals(CYAN, Data.pixel(screen, 5, 3));
        assertEquals(0xFFFFFF, Data.pixel(screen, 4, 3));
        clear();
        // 50 + 40 = 90 is short of a period, so the tile stays.
        map.layers[1].paint(g, 0, 0, 40);
        assertEquals(CYAN, Data.pixel(screen, 5, 3));
        clear();
        // 90 + 20 = 110 makes a second step, to 10, 6.
        map.layers[1].paint(g, 0, 0, 20);
        assertEquals(CYAN, Data.pixel(screen, 10, 6));
        assertEquals(0xFFFFFF, Data.pixel(screen, 9, 6));
        // Placing the map at 150, 250 brings this layer's tile onto that point.
        map.setPosition(150, 250);
        map.layers[1].paint(g, 0, 0, 0);
        assertEquals(CYAN, Data.pixel(screen, 150, 250));
    }

    @Test
    public void aParallaxLayerIsPlacedByTheScreenSizeWithItsThings() {
        // Painted at 60, 200, the tile lands at 65, 206. The thing at 2, 1 is drawn from there, at
        // 67, 207.
        map.layers[2].paint(g, 60, 200, 0);
        assertEquals(CYAN, Data.pixel(screen, 65, 206));
        assertEquals(0xFFFFFF, Data.pixel(screen, 64, 206));
        assertEquals(MAGENTA, Data.pixel(screen, 67, 207));
    }
}
