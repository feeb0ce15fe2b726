package unnamed;

/**
 * A named character: its display name and the point it walks to.
 */
public class Member extends Entity {
    /** The mirrored facing (javax.microedition.lcdui.game.Sprite.TRANS_MIRROR). */
    public static final byte faceLeft = 2;

    public String name;
    public int targetX;
    public int targetY;
}
