/**
 * One entry of ScreenBase.frameTypes; the menu only allocates the table.
 */
public class FrameType {
}
