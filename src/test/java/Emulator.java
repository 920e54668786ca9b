import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;

/**
 * Starts GameMIDlet in the emulator, headless, and drives the game by its keys: up -1, down -2,
 * left -3, right -4, select -5, left soft key -6, right soft key -7.
 */
class Emulator {
    static MIDlet midlet;

    static GameApp start() throws Exception {
        Headless.main(new String[]{"--resizableDevice", "240", "320", "--appclassloader", "system", "GameMIDlet"});
        for (int i = 0; i < 500; i++) {
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof GameMIDlet && Display.getDisplay(midlet).getCurrent() instanceof GameApp) {
                return (GameApp) Display.getDisplay(midlet).getCurrent();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the game did not start");
    }

    /** Starts the game, answers the sound prompt and leaves the title for the main menu. */
    static GameApp toMenu(boolean soundOn) throws Exception {
        GameApp app = start();
        waitFor(app, 6);
        press(app, soundOn ? new int[]{-5} : new int[]{-4, -5});
        waitFor(app, 7);
        press(app, -2);
        waitFor(app, 1);
        return app;
    }

    static GameMenuScreen menu(GameApp app) {
        return (GameMenuScreen) app.screens.current;
    }

    static void waitFor(GameApp app, int state) throws InterruptedException {
        for (int i = 0; i < 2000 && (app.screens.current == null || app.screens.current.state != state); i++) {
            Thread.sleep(10);
        }
        assertEquals(state, menu(app).state);
    }

    static void press(GameApp app, int... keys) {
        for (int i = 0; i < keys.length; i++) {
            app.keyPressed(keys[i]);
        }
    }
}
