package com.fenvinix.title;

import java.util.ArrayList;
import java.util.List;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import unnamed.SaveManager;

/**
 * The game as a player has it, started once for all tests the way MicroEmulator's Headless starts
 * a MIDlet, on a 240x320 device, with record stores in memory.
 */
public final class Game {
    /**
     * Set once the MIDlet's canvas is current and shared by every test.
     */
    public static TitleCanvas canvas;

    public static synchronized TitleCanvas start() throws InterruptedException {
        // Only the first call starts the emulator; later calls return the same canvas.
        if (canvas == null) {
            EmulatorContext context = new EmulatorContext() {
                private DisplayComponent display = new NoUiDisplayComponent();
                private InputMethod input = new J2SEInputMethod();
                private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return display; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fonts; }
                public java.io.InputStream getResourceAsStream(String name) {
                    // Resources come through the running MIDlet's class, so the game's images load
                    // from the test class path.
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }
                public boolean platformRequest(String url) { return false; }
            };
            Common emulator = new Common(context);
            List args = new ArrayList();
            // The system class loader means the statics the tests read, such as GameState.state,
            // are the game's own.
            args.add("--usesystemclassloader");
            args.add("--rms");
            // Record stores kept in memory leave nothing on disk between runs.
            args.add("memory");
            args.add(TitleMIDlet.class.getName());
            // The device size matches the 240x320 images the tests draw the market on.
            emulator.initParams(args, new DeviceEntry("240x320", null, "org/microemu/device/default/device240x320.xml", true, false), J2SEDevice.class);
            emulator.initMIDlet(true);
            // Up to 100 polls 100 ms apart, about 10 seconds; canvas stays null if the MIDlet
            // never shows one.
            for (int i = 0; i < 100 && canvas == null; i++) {
                Thread.sleep(100);
                if (MIDletBridge.getCurrentMIDlet() != null) {
                    // The cast holds because TitleMIDlet makes its TitleCanvas current.
                    canvas = (TitleCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                }
            }
        }
        return canvas;
    }

    /** Presses a key and gives the scene a few frames to read it. */
    static void press(int key) throws InterruptedException {
        // Calls keyPressed directly; 200 ms covers about six 33 ms frames, so the scene reads the
        // key once.
        canvas.keyPressed(key);
        Thread.sleep(200);
    }

    /** Waits up to the given seconds for the scene loop to reach a state. */
    static boolean waitState(int state, int seconds) throws InterruptedException {
        // 20 checks a second, 50 ms apart; e.g. 3 seconds allows 60 checks.
        for (int i = 0; i < seconds * 20 && GameState.state != state; i++) {
            Thread.sleep(50);
        }
        // The extra 300 ms lets the new state's scene start its loop before the caller presses
        // keys.
        Thread.sleep(300);
        return GameState.state == state;
    }

    /** Brings the loop to the choice of where to go (4) from any plain scene or the market. */
    static void toSelectScene() throws Exception {
        start();
        // Five steps are enough: the opening needs three fires (0 to 1 to 3 to 4), the garden one,
        // and the market one endDay.
        for (int i = 0; i < 5 && GameState.state != 4; i++) {
            if (GameState.state == 5) {
                endDay();
            } else {
                // Fire moves every plain scene and the garden on.
                press(-5);
            }
            waitState(4, 3);
        }
    }

    /**
     * From the market's map: the left menu's fifth choice, the end of the day (closing the menu
     * first turns it back to its first choice).
     */
    static void endDay() throws Exception {
        // Opening and closing the menu first turns it back to its first choice, whatever was
        // chosen before.
        press(-6);
        press(-6);
        Thread.sleep(200);
        // Opens the menu again, now on its first choice.
        press(-6);
        // From the first choice, two -3 steps and fire select the end of the day.
        press(-3);
        press(-3);
        press(-5);
        waitState(4, 5);
    }

    /**
     * Starts a new save: the Public record (money, week day, time bar, storage rows of area 0 as
     * id, amount, remaining) and the Market record (fertilizer stock, purchases, tutorials seen).
     */
    static void save(int money, int week, int timeBar, int[][] rows, int[] market) throws Exception {
        try {
            // A missing store throws; the error is ignored so a first run also works.
            RecordStore.deleteRecordStore("Save");
        } catch (Exception e) {
        }
        // 51 ints: 6 header values, then 15 rows for each of the three areas, as exportState
        // gives.
        int[] values = new int[51];
        values[0] = money;
        values[1] = week;
        values[2] = timeBar;
        values[5] = 5;
        for (int i = 0; i < rows.length; i++) {
            // e.g. id 4, amount 1, remaining 1 packs to 1104.
            values[6 + i] = rows[i][0] + rows[i][1] * 100 + rows[i][2] * 1000;
        }
        new SaveManager().save("Public", values);
        // With null no Market record is written, and the store was just deleted.
        if (market != null) {
            new SaveManager().save("Market", market);
        }
    }

    static int[] load(String category) {
        return new SaveManager().load(category);
    }

    /** From the choice of where to go into the market. */
    static void enterMarket() throws Exception {
        press(-2);
        press(-5);
        // -2 toggles the choice, so this relies on the choice starting at the garden.
        waitState(5, 5);
        Thread.sleep(500);
    }

    /** The colour on screen at x, y, as the game last drew it. */
    static int pixel(int x, int y) throws Exception {
        // The canvas's private offscreen buffer is read by reflection; the field name is the
        // emulator GameCanvas's own.
        Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] rgb = new int[1];
        ((Image) buffer.get(canvas)).getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so results compare with plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    /** The flat colour of a placeholder picture. */
    static int colour(String path) throws Exception {
        int[] rgb = new int[1];
        // Only the top-left pixel is read, which stands for a flat picture.
        Image.createImage(path).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Waits up to the given seconds for the screen to show a colour at x, y. */
    static boolean waitPixel(int x, int y, int colour, int seconds) throws Exception {
        // 50 checks a second, 20 ms apart.
        for (int i = 0; i < seconds * 50; i++) {
            if (pixel(x, y) == colour) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
