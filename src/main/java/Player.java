/**
 * The player handed over to the game screens: the save slot, whether a game was loaded, and the
 * weapon.
 */
public class Player {
    public int slot;
    public boolean loaded;
    public short weapon;

    public void setWeapon(short weapon) {
        this.weapon = weapon;
    }
}
