/*
 * Starts a fresh game through Emulator and checks the menu's state numbers after each key press.
 * The tests cover the startup run from splash to main menu, the main menu cursor wrapping both
 * ways, the about and help pages with their ways back, and quitting, which must end the loop and
 * destroy the MIDlet.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    @Test
    public void startRunsSplashSoundPromptIntroAndTitleToTheMenu() throws Exception {
        GameApp app = Emulator.start();
        Vector states = new Vector();
        int splashStart = 0;
        int splashEnd = 0;
        // Polls every millisecond and records a state only when it differs from the last recorded
        // one, until state 6, the sound prompt, appears; 10000 polls bound the wait.
        for (int i = 0; i < 10000 && Emulator.menu(app).state != 6; i++) {
            Byte state = new Byte(Emulator.menu(app).state);
            if (states.isEmpty() || !states.lastElement().equals(state)) {
                states.addElement(state);
                if (state.byteValue() == 0) {
                    // app.frame counts loop ticks, so the frames on entering state 0 and state 9
                    // measure the splash in ticks rather than in wall time.
                    splashStart = app.frame;
                } else if (state.byteValue() == 9) {
                    splashEnd = app.frame;
                }
            }
            Thread.sleep(1);
        }
        assertEquals("[8, 0, 9, 10]", states.toString());
        // The splash must last 50 ticks, with two either way allowed for polling lag; at 40 ms of
        // sleep per tick that is about 2 s.
        assertTrue("splash ticks " + (splashEnd - splashStart), Math.abs(splashEnd - splashStart - 50) <= 2);
        Emulator.press(app, -5);
        assertEquals(14, Emulator.menu(app).state);
        Emulator.waitFor(app, 7);
        Emulator.press(app, -1);
        assertEquals(1, Emulator.menu(app).state);
    }

    @Test
    public void mainMenuWrapsBothWays() throws Exception {
        GameApp app = Emulator.toMenu(false);
        // 0 back to 5, forward to 0, then three on to about (3)
        Emulator.press(app, new int[]{-3, -4, -4, -4, -4, -5});
        assertEquals(2, Emulator.menu(app).state);
    }

    @Test
    public void aboutAndHelpShowTheirLinesAndReturnToTheMenu() throws Exception {
        GameApp app = Emulator.toMenu(false);
        Emulator.press(app, -4, -4, -4, -5);
        assertEquals(2, Emulator.menu(app).state);
        assertTrue("the about page shows no text", whitePixels(app) > 100);
        Emulator.press(app, -7);
        assertEquals(1, Emulator.menu(app).state);
        Emulator.press(app, -4, -5);
        assertEquals(4, Emulator.menu(app).state);
        assertTrue("the help page shows no text", whitePixels(app) > 100);
        Emulator.press(app, -6);
        assertEquals(1, Emulator.menu(app).state);
        // The cursor stays on help, so select opens it again, and select on the help page returns
        // to the menu as well.
        Emulator.press(app, -5);
        assertEquals(4, Emulator.menu(app).state);
        Emulator.press(app, -5);
        assertEquals(1, Emulator.menu(app).state);
    }

    private static int whitePixels(GameApp app) {
        Image screen = Image.createImage(240, 320);
        // Paints one frame into an off-screen 240 by 320 image and counts the pure white pixels,
        // taken as a sign that text was drawn.
        app.paint(screen.getGraphics());
        int[] pixels = new int[240 * 320];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int white = 0;
        for (int i = 0; i < pixels.length; i++) {
            white += (pixels[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        return white;
    }

    @Test
    public void quitEndsTheLoopAndDestroysTheMIDlet() throws Exception {
        GameApp app = Emulator.toMenu(false);
        Emulator.press(app, -3, -5);
        assertTrue(app.quitRequested);
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == Emulator.midlet; i++) {
            Thread.sleep(10);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() != Emulator.midlet);
    }
}
