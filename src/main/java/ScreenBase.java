/**
 * Base of every screen: the frame type table that the screens share.
 */
public class ScreenBase {
    public static FrameType[] frameTypes = new FrameType[25];
}
