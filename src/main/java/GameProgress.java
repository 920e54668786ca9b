/**
 * Progress tables that a new game resets and a saved game restores; stars is as long as visited
 * and scores as long as cleared.
 */
public class GameProgress {
    public static boolean[] visited = new boolean[8];
    public static boolean[] cleared = new boolean[8];
    public static short[] stars = new short[8];
    public static short[] scores = new short[8];
    public static short[][] flags = new short[2][4];
}
