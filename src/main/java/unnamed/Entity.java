package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything placed on a map (characters, effects, plots, placed furniture, farm units):
 * a position in unscaled map pixels, the server id and the kind that tells them apart
 * (0 = character, 5 = effect; characters also keep their pose or interaction state here).
 */
public abstract class Entity extends GameEntity {
    public int x;
    public int y;
    public int id;
    public byte kind;
    /** 0 = present (online) in the house or room. */
    public byte status;

    /**
     * The base does nothing each frame. Effect overrides update and render to expire and draw
     * itself.
     */
    public void update() {
    }

    public void render(Graphics g) {
    }
}
