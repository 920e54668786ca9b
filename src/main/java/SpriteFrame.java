/**
 * A shape or frame: its id, whose top bits give its type, and its geometry.
 */
public class SpriteFrame {
    public short id;
    public short x;
    public short y;
    public short width;
    public short height;
    public short srcX;
    public short srcY;
    public short srcW;
    public short srcH;
    public byte type;
    public byte flags;
    public byte extra;

    /**
     * Stores the id and takes the type from its top four bits; a negative id gives a negative
     * type.
     */
    public void setId(short id) {
        this.id = id;
        this.type = (byte) (id >> 12);
    }
}
