package unnamed;

/**
 * A map point. state is free for the user (rope bubble size or marker, the facing of a queued
 * move, an item id); speed is the walk speed of a queued move.
 */
public class Point {
    public int x;
    public int y;
    public int state;
    public short speed;

    /**
     * Leaves x, y, state and speed at 0.
     */
    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(int x, int y, int state) {
        this.x = x;
        this.y = y;
        this.state = state;
    }
}
