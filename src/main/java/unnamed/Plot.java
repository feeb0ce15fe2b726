package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The favourite (type -1) item of a player, shown beside its owner on the map and in the info
 * panel. Found by owner id through Prefs.findPlot.
 */
public final class Plot extends Entity {
    public int owner;
    public short itemId;
    private Stage stage;

    public Plot(Stage stage, short itemId) {
        this.kind = 6;
        this.stage = stage;
        this.owner = stage.id;
        this.itemId = itemId;
        update();
    }

    /** Keeps to the owner's side, away from where it faces. */
    public void update() {
        // An owner at x = 100 with homeSlot 0 puts the plot at 84, otherwise at 116. Only a copy
        // of the position is taken, so update must run again after the owner moves.
        this.x = this.stage.x + (this.stage.homeSlot == 0 ? -16 : 16);
        this.y = this.stage.y;
    }

    /** The item's icon standing at the plot, or a plain marker if it has none. */
    public void render(Graphics g) {
        int x = this.x * Scale.scale;
        int y = this.y * Scale.scale;
        ItemDef item = Registry.get(this.itemId);
        if (item != null && item.iconIndex >= 0) {
            item.draw(g, x, y, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }

        // A circle of radius 5 map pixels whose bottom sits at y, matching the icon's bottom
        // anchor.
        int r = 5 * Scale.scale;
        g.setColor(0xC08040);
        g.fillArc(x - r, y - 2 * r, 2 * r, 2 * r, 0, 360);
    }
}
