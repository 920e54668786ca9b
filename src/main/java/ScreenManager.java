/**
 * Holds the current screen, and takes the player when a screen hands over to a game screen.
 */
public class ScreenManager {
    public Screen current;
    public Player player;
    public byte screenId;

    public void update(Screen screen, Actor[] actors) {
        this.current = screen;
        Screen.actors = actors;
    }

    /**
     * Releases the leaving screen's images and keeps the player for game screen id (53 new game,
     * 54 saved game); the game screens are not part of this program, so none is current after it.
     */
    public void update(Screen screen, Player player, byte id) {
        screen.releaseImages();
        this.player = player;
        this.screenId = id;
        this.current = null;
    }
}
