package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * One command: a soft key, a popup or list row, or a cell of the message log. It runs its Action,
 * tells its Listener, or sends (id, arg) to the screen in front.
 */
public class MenuEntry {
    public String caption;
    public int id;
    public int arg;
    public Action action;
    public Listener listener;
    /** Icon index for menus, -1 for none. */
    public int icon = -1;

    public MenuEntry(String caption, int id) {
        this(caption, id, 0);
    }

    public MenuEntry(String caption, int id, int arg) {
        this.caption = caption;
        this.id = id;
        this.arg = arg;
    }

    public MenuEntry(String caption, int id, Listener listener) {
        this(caption, id, 0);
        this.listener = listener;
    }

    public MenuEntry(String caption, Action action) {
        this(caption, 0, 0);
        this.action = action;
    }

    /**
     * Only the first handler present is used: an entry with an action never reaches a listener,
     * popup or screen, whatever its id.
     */
    public void perform() {
        if (this.action != null) {
            this.action.execute();
        } else if (this.listener != null) {
            // The listener gets the id only; arg is not passed on.
            this.listener.onMenuCommand(this.id);
        } else if (GameHelper.activeDialog != null) {
            // An open popup owns its own buttons (its close id, its confirm id).
            GameHelper.activeDialog.handleCommand(this.id, this.arg);
        } else if (GameHelper.currentScreen != null) {
            GameHelper.currentScreen.handleCommand(this.id, this.arg);
        }
    }

    /**
     * Captions are measured when drawn, so there is nothing cached to redo.
     */
    public void refresh() {
    }

    /**
     * Draws the entry's icon centred on (cx, cy).
     */
    public void draw(Graphics g, int cx, int cy) {
        // A negative icon draws nothing, so an entry with only a caption leaves its cell empty.
        if (this.icon >= 0) {
            Icons.draw(g, this.icon, cx, cy, 3);
        }
    }

    /**
     * Draws the entry in a cell whose top-left corner is (x, y).
     */
    public void paintContent(Graphics g, int x, int y) {
        // Centre of a cellSize square. With cellSize 32 and the corner at (10, 20), the icon is
        // centred on (26, 36).
        draw(g, x + MessageLog.cellSize / 2, y + MessageLog.cellSize / 2);
    }

    /**
     * Called by the message log after its selection changed; entries check MessageLog.currentIndex
     * against their own index and write their details to the log.
     */
    public void activate() {
    }
}
