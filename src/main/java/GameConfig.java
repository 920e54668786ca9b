/**
 * Settings that a saved game restores.
 */
public class GameConfig {
    public static byte soundMode;
    public static short lastWorld;
    public static int seed;
}
