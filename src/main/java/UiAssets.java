/*
 * Holds the static strings and the font that the about and help pages draw from. lineHeight is
 * read from textFont once, when the class loads, so it matches that font unless textFont is later
 * replaced.
 */
import javax.microedition.lcdui.Font;

/**
 * Text and layout of the about and help pages.
 */
public class UiAssets {
    public static String[] aboutLines = new String[]{
        "About",
        "",
        "Lead your party of three",
        "through the worlds ahead.",
        "Three save slots keep",
        "your progress.",
        "",
        "Version 1.0.0"
    };
    public static String[] helpLines = new String[]{
        "Help",
        "",
        "Left / Right: move in menus",
        "Up / Down: choose a save slot",
        "Select or left soft key: choose",
        "Right soft key: back",
        "Any key: leave the title"
    };
    /**
     * A small, plain system font, also used by Screen.drawSlotText for the slot text.
     */
    public static Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int lineHeight = textFont.getHeight();
    public static int aboutX = 24;
    public static int actorCount = 3;
}
