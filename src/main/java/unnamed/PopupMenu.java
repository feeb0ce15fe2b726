package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * The popup menu drawn over the current screen (GameHelper.activeMenu): a column of captions, or a
 * grid of cells that draw themselves. Choosing an entry closes the menu, then runs the entry, or
 * sends its (id, arg) to the screen that opened the menu.
 */
public final class PopupMenu {
    private static PopupMenu instance;
    /** Run when the menu is cancelled; cleared whenever the menu closes. Set after show. */
    public static Action closeListener;
    /** Numbers drawn at the right of the rows, parallel to the entries. Set after show. */
    public static short[] badges;

    public int x;
    public int y;
    public int width;
    public int height;
    public int itemHeight;

    private Vector entries;
    private BaseScreen owner;
    private int selected;
    private int firstRow;
    private int visibleRows;
    /** 1 for a list; the cell grid's column count otherwise. */
    private int columns;
    /** Set by showSized: the entries draw their own cells (paintContent), even in one column. */
    private boolean sized;
    private int cellWidth;
    private MenuEntry selectKey;
    private MenuEntry cancelKey;
    /** Set after show by GameHelper.showDialog: a choice is performed like a soft key (handleCommand). */
    public boolean asDialog;

    public static PopupMenu getInstance() {
        if (instance == null) {
            instance = new PopupMenu();
        }
        return instance;
    }

    private PopupMenu() {
        // Soft-key captions are read once, when the single instance is built.
        this.selectKey = new MenuEntry(Strings.selectLabel, 0);
        this.cancelKey = new MenuEntry(Strings.closeLabel, 0);
    }

    /**
     * Cuts captions too wide for a menu and ends them with "..". The order is kept, since badges
     * run parallel to the entries.
     */
    public static void truncateCaptions(Vector entries) {
        // The screen less the edge margins and four borders. On a 240 px screen with margin 4 and
        // border 2, that is 240 - 8 - 8 = 224.
        int maxWidth = GameHelper.screenWidth - 2 * Scale.edgeMargin - 4 * Scale.border;
        for (int i = 0; i < entries.size(); ++i) {
            MenuEntry entry = (MenuEntry)entries.elementAt(i);
            // Null captions and captions that already fit are left unchanged.
            if (entry.caption == null || GameHelper.font.measureText(entry.caption) <= maxWidth) {
                continue;
            }
            String text = entry.caption;
            // Drops one character at a time until the caption plus ".." fits. It stops at one
            // character even if that still does not fit.
            while (text.length() > 1 && GameHelper.font.measureText(text + "..") > maxWidth) {
                text = text.substring(0, text.length() - 1);
            }
            entry.caption = text + "..";
        }
    }

    /**
     * Shows the entries as a list. Anchor 0 puts it above the left soft key, any other value
     * centres it; callers may move x and y afterwards.
     */
    public final void show(Vector entries, int anchor) {
        open(entries);
        this.columns = 1;
        this.sized = false;
        this.itemHeight = Scale.fontHeight + 2 * Scale.border;
        // Starts at a third of the screen and grows to the widest caption plus padding. With font
        // height 12 and border 2, a 100 px caption needs 100 + 8 + 18 = 126.
        this.width = GameHelper.screenWidth / 3;
        for (int i = 0; i < entries.size(); ++i) {
            MenuEntry entry = (MenuEntry)entries.elementAt(i);
            int w = (entry.caption == null ? 0 : GameHelper.font.measureText(entry.caption)) + 4 * Scale.border + 3 * Scale.fontHeight / 2;
            if (w > this.width) {
                this.width = w;
            }
        }
        // Capped so the list never runs past the edge margins. Longer captions are not cut here,
        // but by truncateCaptions.
        if (this.width > GameHelper.screenWidth - 2 * Scale.edgeMargin) {
            this.width = GameHelper.screenWidth - 2 * Scale.edgeMargin;
        }
        // Equal to width, so the tap hit test in update always finds column 0 in a list.
        this.cellWidth = this.width;
        place(entries.size(), anchor);
    }

    /**
     * Shows the entries as a grid of cellWidth x cellHeight cells, each drawn by the entry's
     * paintContent.
     */
    public final void showSized(Vector entries, int style, int cellWidth, int cellHeight) {
        open(entries);
        this.cellWidth = cellWidth;
        this.itemHeight = cellHeight;
        this.sized = true;
        // Counts how many cells fit in a row. With a 240 px screen, margin 4 and 50 px cells, that
        // is 232 / 50 = 4 columns. Ten entries then take (10 + 3) / 4 = 3 rows.
        this.columns = (GameHelper.screenWidth - 2 * Scale.edgeMargin) / cellWidth;
        // Capped at the entry count, so a short grid is no wider than its entries.
        if (this.columns > entries.size()) {
            this.columns = entries.size();
        }
        // At least 1, even for an empty list or a cell wider than the screen, because update,
        // paint and onKeyPressed divide by columns.
        if (this.columns < 1) {
            this.columns = 1;
        }
        this.width = this.columns * cellWidth;
        place((entries.size() + this.columns - 1) / this.columns, style);
    }

    private void open(Vector entries) {
        this.entries = entries;
        this.selected = 0;
        this.firstRow = 0;
        // Kept at open so that choose reaches the screen that opened the menu, even after
        // currentScreen changes.
        this.owner = GameHelper.currentScreen;
        this.asDialog = false;
        // Every show clears the listener and badges, so callers must set them after show.
        closeListener = null;
        badges = null;
        GameHelper.activeMenu = this;
        PopupState.visible = true;
    }

    /**
     * Fits as many rows as the space above the soft-key bar allows; the rest scroll.
     */
    private void place(int rows, int anchor) {
        int room = GameHelper.screenHeight - GameHelper.footerHeight - 2 * Scale.edgeMargin;
        // The rows that fit above the soft-key bar. With 300 px of room and 20 px rows that is 15,
        // and fewer if there are fewer rows.
        this.visibleRows = room / this.itemHeight;
        if (this.visibleRows > rows) {
            this.visibleRows = rows;
        }
        // At least one row, so the menu keeps a height even when empty or when a row is taller
        // than the room.
        if (this.visibleRows < 1) {
            this.visibleRows = 1;
        }
        this.height = this.visibleRows * this.itemHeight;
        if (anchor == 0) {
            this.x = Scale.edgeMargin;
            // Anchor 0 puts the bottom edge on the soft-key bar.
            this.y = GameHelper.screenHeight - GameHelper.footerHeight - this.height;
        } else {
            this.x = (GameHelper.screenWidth - this.width) / 2;
            this.y = (GameHelper.screenHeight - GameHelper.footerHeight - this.height) / 2;
        }
    }

    public final void close() {
        if (GameHelper.activeMenu == this) {
            GameHelper.activeMenu = null;
        }
        PopupState.visible = false;
        closeListener = null;
        badges = null;
    }

    private void cancel() {
        // Read before close, because close clears it.
        Action listener = closeListener;
        close();
        if (listener != null) {
            listener.execute();
        }
    }

    private void choose() {
        // An empty list chooses nothing, and the menu stays open.
        if (this.selected >= this.entries.size()) {
            return;
        }
        MenuEntry entry = (MenuEntry)this.entries.elementAt(this.selected);
        // Closed before the entry runs. An entry that shows another menu reuses this instance, and
        // a close after perform would hide that new menu.
        close();
        if (entry.action != null || entry.listener != null || this.asDialog) {
            entry.perform();
        } else if (this.owner != null) {
            // Only entries without an action or listener are routed here, and only outside dialog
            // mode.
            this.owner.handleAltCommand(entry.id, entry.arg);
        }
    }

    /**
     * Arrows move the selection (left/right only in a grid), fire and the left soft key choose,
     * the right soft key cancels.
     */
    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case -1:
                // Up and down move by a whole row of columns entries; in a list that is one entry.
                if (this.selected - this.columns >= 0) {
                    this.selected -= this.columns;
                }
                break;
            case -2:
                if (this.selected + this.columns < this.entries.size()) {
                    this.selected += this.columns;
                }
                break;
            case -3:
                // In a grid, left and right run past the row ends into the neighbouring row.
                if (this.columns > 1 && this.selected > 0) {
                    --this.selected;
                }
                break;
            case -4:
                if (this.columns > 1 && this.selected < this.entries.size() - 1) {
                    ++this.selected;
                }
                break;
            case -5:
            case -6:
                choose();
                return;
            case -7:
                cancel();
                return;
        }
        // Scrolls so the selected row stays visible.
        int row = this.selected / this.columns;
        if (row < this.firstRow) {
            this.firstRow = row;
        } else if (row >= this.firstRow + this.visibleRows) {
            this.firstRow = row - this.visibleRows + 1;
        }
    }

    /**
     * A tap on an entry selects it, a second tap chooses it; a tap on the soft-key bar chooses or
     * cancels, and a tap anywhere else cancels.
     */
    public final void update() {
        if (!GameHelper.pointerReleased) {
            return;
        }
        GameHelper.pointerReleased = false;
        int barY = GameHelper.screenHeight - GameHelper.footerHeight;
        if (GameHelper.isPointerIn(this.x, this.y, this.width, this.height)) {
            // Row from the tap's y plus the scroll, times columns, plus the column from x. With 3
            // columns, 40 px cells and firstRow 1, a tap 50 px down and 90 px across gives (1 + 1)
            // * 3 + 2 = 8.
            int index = (this.firstRow + (GameHelper.pointerY - this.y) / this.itemHeight) * this.columns + (GameHelper.pointerX - this.x) / this.cellWidth;
            if (index == this.selected) {
                choose();
            } else if (index < this.entries.size()) {
                this.selected = index;
            }
        } else if (GameHelper.pointerY >= barY && GameHelper.pointerX < GameHelper.screenWidth / 3) {
            choose();
        } else {
            cancel();
        }
    }

    public final void paint(Graphics g) {
        // Resets to screen coordinates, because x and y are screen positions whatever translation
        // the screen left.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        g.setColor(0x3B2615);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(0xE0B060);
        // The frame lies one pixel outside the fill, so it is drawn before the clip narrows to the
        // menu.
        g.drawRect(this.x - 1, this.y - 1, this.width + 1, this.height + 1);
        g.setClip(this.x, this.y, this.width, this.height);
        // One past the last visible entry, capped for a part-filled last row.
        int last = (this.firstRow + this.visibleRows) * this.columns;
        if (last > this.entries.size()) {
            last = this.entries.size();
        }
        for (int i = this.firstRow * this.columns; i < last; ++i) {
            MenuEntry entry = (MenuEntry)this.entries.elementAt(i);
            int cellX = this.x + i % this.columns * this.cellWidth;
            int cellY = this.y + (i / this.columns - this.firstRow) * this.itemHeight;
            if (i == this.selected) {
                g.setColor(0x8C5A1E);
                g.fillRect(cellX, cellY, this.cellWidth, this.itemHeight);
            }
            if (this.sized) {
                entry.paintContent(g, cellX, cellY);
                // Reset after each cell, so a clip left by paintContent does not cut the next
                // cell.
                g.setClip(this.x, this.y, this.width, this.height);
                continue;
            }
                        if (entry.caption != null) {
                GameHelper.font.drawText(g, entry.caption, cellX + 2 * Scale.border, cellY + Scale.border, 0);
            }
            if (badges != null && i < badges.length) {
                GameHelper.font.drawText(g, String.valueOf(badges[i]), cellX + this.cellWidth - 2 * Scale.border, cellY + Scale.border, 1);
            }
        }
        Scale.paintCommandBar(g, this.selectKey, null, this.cancelKey);
    }
}
