package unnamed;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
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
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The game started in MicroEmulator with no window, as its headless runner does, under the
 * default MIDlet class loader; keys reach it through the phone's display, as a player's do.
 * The record store outlives a restart, as the phone's does.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final MemoryRecordStoreManager STORE = new MemoryRecordStoreManager();

    static final NoUiDisplayComponent display = new NoUiDisplayComponent();
    final MIDlet midlet;

    /** Starts the game on a phone whose saved data is wiped first, or kept from the last run. */
    Phone(boolean keepSavedData) {
        if (!keepSavedData) STORE.deleteStores();
        EmulatorContext context = new EmulatorContext() {
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        Common emulator = new Common(context);
        List<String> params = new ArrayList<>();
        params.add("unnamed.TomYumGoong");
        emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.setRecordStoreManager(STORE);
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    private MIDletAccess access;

    private MIDletAccess midletAccess() {
        if (access == null) access = MIDletBridge.getMIDletAccess(midlet);
        return access;
    }

    private DisplayAccess displayAccess;

    DisplayAccess displayAccess() {
        if (displayAccess == null) displayAccess = midletAccess().getDisplayAccess();
        return displayAccess;
    }

    /** Presses and releases a key, then gives the game a few frames to take it. */
    void press(int key) {
        displayAccess().keyPressed(key);
        pause(60);
        displayAccess().keyReleased(key);
        pause(250);
    }

    void hold(int key, long millis) {
        displayAccess().keyPressed(key);
        pause(millis);
        displayAccess().keyReleased(key);
    }

    /** The game's own state, read from its fields. */
    Object field(Object owner, String name) {
        try {
            for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return f.get(owner);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name);
    }

    /** Calls one of the game's own no-argument methods, such as a Fighter's getter. */
    Object call(Object owner, String method) {
        try {
            java.lang.reflect.Method m = owner.getClass().getMethod(method);
            return m.invoke(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int player(String method) {
        return ((Number) call(field("player"), method)).intValue();
    }

    Object field(String name) {
        return field(midlet, name);
    }

    int intField(String name) {
        return ((Number) field(name)).intValue();
    }

    /** Waits up to ten seconds for the game to show a screen. */
    void waitForScreen(int screenState) {
        for (int i = 0; i < 200 && intField("screenState") != screenState; i++) pause(50);
        if (intField("screenState") != screenState) throw new AssertionError("screen " + intField("screenState") + ", not " + screenState);
    }

    /** From the title screen, or from the main menu, to main-menu item n, chosen with fire. */
    void choose(int item) {
        if (intField("screenState") == 5) press(FIRE);
        waitForScreen(6);
        for (int i = 0; i < 7 && intField("menuSelection") != item; i++) press(DOWN);
        press(FIRE);
    }

    /** From a new game's first story page into the stage, past the story pages. */
    void skipStory() {
        for (int i = 0; i < 100 && intField("screenState") != 1; i++) {
            if (intField("screenState") == 12) press(FIRE);
            else pause(100);
        }
        waitForScreen(1);
    }

    /**
     * Plays the first level to its right edge: walks right, jumps the pit from a stand, closes the
     * dialog and strikes at what stands in the way.
     */
    void crossLevel() {
        for (int i = 0; i < 400 && intField("subStep") == 0; i++) {
            int x = player("getCenterX");
            if ((Boolean) field("waitingKey")) {
                press(FIRE);
            } else if (x >= 84 && x < 112) {
                press(UP);
                hold(RIGHT, 600);
            } else if (i % 4 == 3) {
                press(FIRE);
            } else {
                hold(RIGHT, 200);
            }
        }
        // The game saves as it loads the next level.
        Object saved = field("saveData");
        for (int i = 0; i < 100 && ((Number) field(saved, "savedSubStage")).intValue() != 1; i++) pause(50);
    }

    /** What the phone's display shows now. */
    BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
    }

    void close() {
        try {
            midletAccess().destroyApp(true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
