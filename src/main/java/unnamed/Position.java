package unnamed;

/**
 * A Point under the name TopUpScreen uses.
 */
public final class Position extends Point {
    /**
     * Only the (x, y) form exists; state and speed start at 0.
     */
    public Position(int x, int y) {
        super(x, y);
    }
}
