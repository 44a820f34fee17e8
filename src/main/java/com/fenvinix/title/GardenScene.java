package com.fenvinix.title;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import unnamed.SaveManager;
import unnamed.SpriteLoader;

/**
 * State 2, the sun garden (area 0), where the market's flowers come from: its map is painted
 * until fire harvests one flower into storage and goes back to the choice of where to go.
 */
public final class GardenScene {
    private TitleCanvas canvas;
    private Graphics graphics;

    public GardenScene(TitleCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
    }

    public void run() {
        canvas.setFullScreenMode(true);
        SpriteLoader map = SpriteLoader.create("map_sun", "/images/newsprite/", canvas.getWidth(), canvas.getHeight());
        long last = System.currentTimeMillis();
        do {
            long now = System.currentTimeMillis();
            // The null check lets the loop go on showing just the name when no map was made.
            for (int i = 0; map != null && i < map.layers.length; i++) {
                // Each layer gets the milliseconds since the previous frame, about 33 after
                // showFrame's sleep and near 0 on the first frame.
                map.layers[i].paint(graphics, 0, 0, now - last);
            }
            last = now;
        } while (canvas.showFrame(graphics, "日光花圃") != -5);
        harvest();
        GameState.state = 4;
    }

    /**
     * Adds one flower (id 1-10, amount 1-3, remaining 1-9) to the first empty storage row of area
     * 0 in the saved "Public" record, packed as the market packs it; the rest of the record stays.
     */
    private void harvest() {
        SaveManager save = new SaveManager();
        int[] values = save.load("Public");
        Random random = new Random();
        // Rows 6 to 20 are area 0's fifteen storage rows; when all are full nothing is added and
        // the record is saved unchanged.
        for (int row = 6; row < 6 + 15; row++) {
            if (values[row] == 0) {
                // Packed as id + amount * 100 + remaining * 1000, e.g. id 7, amount 2, remaining 4
                // gives 4207.
                values[row] = random.nextInt(10) + 1 + (random.nextInt(3) + 1) * 100 + (random.nextInt(9) + 1) * 1000;
                break;
            }
        }
        save.save("Public", values);
    }
}
