import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas and loop, and the owner of every screen: it starts on the menu screen, ticks
 * and draws the current screen and hands it the keys.
 */
public class GameApp extends Canvas implements Runnable {
    public boolean paused = true;
    public ScreenManager screens = new ScreenManager();
    public Actor[] actors = new Actor[3];
    public Player player = new Player();
    public boolean quitRequested;
    public int frame;
    private final GameMIDlet midlet;

    public GameApp(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        GameMenuScreen menu = new GameMenuScreen();
        menu.setOwner(this);
        menu.setState(menu.state, (byte) 8);
        // After state 8, which replaces the image arrays: releaseImages frees these with endImage.
        menu.loadImageSet(Screen.images, new int[]{5, 7}, "startMenu");
        menu.endImage = Screen.images[7];
        this.screens.current = menu;
    }

    public void run() {
        while (!this.quitRequested) {
            synchronized (this) {
                if (this.screens.current != null) {
                    this.screens.current.tick();
                }
            }
            repaint();
            serviceRepaints();
            this.frame++;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
        this.midlet.notifyDestroyed();
    }

    protected synchronized void paint(Graphics g) {
        Screen.graphics = g;
        if (this.screens.current == null) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            return;
        }
        this.screens.current.render();
    }

    protected synchronized void keyPressed(int keyCode) {
        if (!this.paused && this.screens.current != null) {
            this.screens.current.handleKey(keyCode);
        }
    }
}
