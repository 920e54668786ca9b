import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Base of the game's screens: the images and game data they share, drawing on the Graphics that
 * GameApp's paint hands over, and the music.
 */
public abstract class Screen extends ScreenBase {
    public static GameApp owner;
    public static Graphics graphics;
    public static Image[] images = new Image[12];
    public static Image[] iconImages = new Image[3];
    public static Image[] spriteImages = new Image[25];
    public static Image[] hudImages = new Image[2];
    public static Image[] effectImages = new Image[8];
    public static Actor[] actors;
    public static Vector frames;
    public static byte chapter;
    public static byte difficulty;
    public static long savedTime;
    public static byte[] slotLevels = new byte[3];
    public static int slotTextPercent;
    public static int[] cursorOffsets = new int[]{0, 2, 4, 2};
    static String slotText = "";
    static javax.microedition.media.Player music;

    public byte state;
    public int timer;
    public int stateTimer;
    public int mode;
    public boolean musicOn;

    public abstract void handleKey(int keyCode);

    public abstract void render();

    public abstract void tick();

    public abstract void releaseImages();

    public abstract void changeState(byte from, byte to);

    public void setState(byte from, byte to) {
        changeState(from, to);
        this.state = to;
    }

    /**
     * Releases the listed entries of set.
     */
    public void releaseImageSet(Image[] set, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            set[ids[i]] = null;
        }
    }

    /**
     * Loads /folder/id.png into each listed entry of set.
     */
    public void loadImageSet(Image[] set, int[] ids, String folder) {
        for (int i = 0; i < ids.length; i++) {
            try {
                set[ids[i]] = Image.createImage("/" + folder + "/" + ids[i] + ".png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void drawRegion(Image img, int x, int y, int w, int h, int srcX, int srcY) {
        graphics.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void fillRect(int color, int x, int y, int w, int h, int anchor) {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    /**
     * A translucent rectangle; the alpha is the top byte of argb. It goes through an RGB image,
     * since the emulator's drawRGB replaces pixels instead of blending them. Alpha 0 draws nothing,
     * so the menus, which draw the finished intro's clear shade every frame, build no image.
     */
    public void fillShade(int x, int y, int w, int h, int argb) {
        if ((argb >>> 24) == 0) {
            return;
        }
        int[] rgb = new int[w * h];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = argb;
        }
        graphics.drawImage(Image.createRGBImage(rgb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A line of text; anchor 1 centres it on x, 0 puts its left edge there.
     */
    public void drawString(String text, int color, Font font, int x, int y, int anchor) {
        graphics.setColor(color);
        graphics.setFont(font);
        graphics.drawString(text, x, y, (anchor == 1 ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP);
    }

    /**
     * Clears from black as stateTimer goes from 0 to 4.
     */
    public void drawTransitionIn() {
        fillShade(0, 0, 240, 320, (255 * (4 - this.stateTimer) / 4) << 24);
    }

    /**
     * Darkens to black as stateTimer goes from 0 to 4.
     */
    public void drawTransitionOut() {
        fillShade(0, 0, 240, 320, (255 * this.stateTimer / 4) << 24);
    }

    /**
     * Starts music track track, looping loopCount times (-1 for ever).
     */
    public void playMusic(int track, int loopCount) {
        try {
            music = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + track + ".mid"), "audio/midi");
            music.setLoopCount(loopCount);
            music.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and closes the music.
     */
    public void stopMusic() {
        if (music == null) {
            return;
        }
        try {
            // a player the emulator closed with an earlier run of the MIDlet cannot be stopped
            if (music.getState() == javax.microedition.media.Player.STARTED) {
                music.stop();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
        music.close();
        music = null;
    }

    /**
     * Chooses the text that the slot menu shows for a slot of this level.
     */
    public void setSlotText(int level) {
        slotText = "Level " + level;
    }

    /**
     * Draws the first slotTextPercent percent of the slot text, rounded up, so it types out.
     */
    public void drawSlotText(int x, int y) {
        drawString(slotText.substring(0, (slotText.length() * slotTextPercent + 99) / 100), 16777215, UiAssets.textFont, x, y, 0);
    }
}
