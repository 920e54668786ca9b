/**
 * One character of the party: position, stats and its four shapes.
 */
public class Actor {
    /**
     * Set only by the constructor; every other field starts at its Java default (0, null or false)
     * until other code fills it in.
     */
    public byte index;
    public byte frame;
    public byte defaultFrame;
    public byte kind;
    public byte dir;
    public byte level;
    public byte armor;
    public byte agility;
    public byte stamina;
    public byte magic;
    public byte dirX;
    public byte dirY;
    public byte speed;
    public byte weight;
    public byte jumpPower;
    public byte hitType;
    public byte guard;
    public byte powerUp;
    public byte element;
    public byte rank;
    public byte team;
    public byte spriteSet;
    public byte palette;
    public short world;
    public short posX;
    public short posY;
    /**
     * recalc caps this at maxAttack from above only; no lower bound is kept.
     */
    public short attack;
    public short maxAttack;
    public short defense;
    public short maxDefense;
    public short speedStat;
    public short luck;
    public short magicPower;
    public short maxMagic;
    public short exp;
    public short gold;
    public short shapeIdA;
    public short shapeIdB;
    public short shapeIdC;
    public short shapeIdD;
    public SpriteFrame shapeA;
    public SpriteFrame shapeB;
    public SpriteFrame shapeC;
    public SpriteFrame shapeD;
    /**
     * recalc holds this at or below maxHp.
     */
    public int hp;
    public int maxHp;
    public boolean active;
    public boolean visible;

    public Actor(byte index) {
        this.index = index;
    }

    /**
     * Replaces all four shape references in one call; a null argument leaves that shape empty, and
     * the shapeId fields are left as they were.
     */
    public void setShapes(SpriteFrame a, SpriteFrame b, SpriteFrame c, SpriteFrame d) {
        this.shapeA = a;
        this.shapeB = b;
        this.shapeC = c;
        this.shapeD = d;
    }

    public void setLevel(short world, byte level) {
        this.world = world;
        this.level = level;
    }

    /**
     * Keeps hp, attack and defense within their maximums.
     */
    public void recalc() {
        // Each cap only lowers a value: hp 150 with maxHp 120 becomes 120, while hp 0 under maxHp
        // 100 stays 0.
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
        if (this.attack > this.maxAttack) {
            this.attack = this.maxAttack;
        }
        if (this.defense > this.maxDefense) {
            this.defense = this.maxDefense;
        }
    }
}
