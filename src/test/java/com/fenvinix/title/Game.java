package com.fenvinix.title;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;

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

/**
 * The game as a player has it, started once for all tests the way MicroEmulator's Headless starts
 * a MIDlet, on a 240x320 device, with record stores in memory.
 */
final class Game {
    static TitleCanvas canvas;

    static synchronized TitleCanvas start() throws InterruptedException {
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
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }
                public boolean platformRequest(String url) { return false; }
            };
            Common emulator = new Common(context);
            List args = new ArrayList();
            args.add("--usesystemclassloader");
            args.add("--rms");
            args.add("memory");
            args.add(TitleMIDlet.class.getName());
            emulator.initParams(args, new DeviceEntry("240x320", null, "org/microemu/device/default/device240x320.xml", true, false), J2SEDevice.class);
            emulator.initMIDlet(true);
            for (int i = 0; i < 100 && canvas == null; i++) {
                Thread.sleep(100);
                if (MIDletBridge.getCurrentMIDlet() != null) {
                    canvas = (TitleCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                }
            }
        }
        return canvas;
    }

    /** Presses a key and gives the scene a few frames to read it. */
    static void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(150);
    }

    /** Waits up to the given seconds for the scene loop to reach a state. */
    static boolean waitState(int state, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && GameState.state != state; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        return GameState.state == state;
    }
}
