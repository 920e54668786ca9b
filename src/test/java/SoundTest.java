/*
 * Checks that answering on at the sound prompt starts the menu music. On the options page, the
 * first select leaves the same player running, while moving right and selecting closes the player
 * and clears Screen.music.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SoundTest {
    @Test
    public void soundPromptStartsTheMusicAndOptionsStopIt() throws Exception {
        // "on" at the sound prompt, then the intro and title (longer than the 2 s track) to the menu
        GameApp app = Emulator.toMenu(true);
        GameMenuScreen menu = Emulator.menu(app);
        Player music = Screen.music;
        assertEquals(Player.STARTED, music.getState());
        // A media time above zero shows that the track is actually advancing, not just started.
        assertTrue("the music does not play", music.getMediaTime() > 0);
        assertTrue(menu.musicOn);
        Emulator.press(app, -4, -4, -5);
        assertEquals(5, menu.state);
        Emulator.press(app, -5);
        assertSame(music, Screen.music);
        assertEquals(Player.STARTED, music.getState());
        assertEquals(1, menu.state);
        Emulator.press(app, -5, -4, -5);
        assertEquals(Player.CLOSED, music.getState());
        assertNull(Screen.music);
        assertFalse(menu.musicOn);
        assertEquals(1, menu.state);
        Emulator.press(app, -5);
        assertEquals(5, menu.state);
    }
}
