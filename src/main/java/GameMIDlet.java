import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game's canvas and runs its loop; the loop destroys the MIDlet on quit.
 */
public class GameMIDlet extends MIDlet {
    private GameApp app;

    protected void startApp() {
        if (this.app == null) {
            this.app = new GameApp(this);
            Display.getDisplay(this).setCurrent(this.app);
            new Thread(this.app).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
