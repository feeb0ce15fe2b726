package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * Tabbed dialog over the current screen. Each tab shows a grid of entry cells or one full-panel
 * page, and has its own left soft key; under the grid a text log shows the details that the
 * selected entry writes (entries check currentIndex in activate and call clear/add).
 */
public final class MessageLog extends BaseScreen {
    public static MessageLog instance;
    /** Side of a grid cell. */
    public static int cellSize = 32;
    /** Panel size, height including the title bar. */
    public static int width;
    public static int height;
    public static int currentTab;
    /** Selected entry of the current tab's list. */
    public static int currentIndex;
    /** The grid has the focus (false: the tab bar has it). */
    public static boolean selecting;
    /** An item-use request is pending; fire is ignored meanwhile. */
    public static boolean busy;
    /** One-shot: the title bar shows only the current tab's title, across the whole width. */
    public static boolean wideTabs;
    /** Lines of the text log. */
    private static Vector lines = new Vector();
    /**
     * Only this many lines are drawn and given room under the grid; further added lines are kept
     * but not shown.
     */
    private static final int LOG_LINES = 3;

    /** The tabs' lists as given to setTabs; an entry may be null for a page tab. */
    public Vector[] lists;
    /**
     * Set by callers that refill the log. An open log keeps its return screen either way, since
     * onEnter only remembers one when the log was not in front; cleared on close.
     */
    public boolean replaceMode;
    /** One-shot inventory/warehouse mode; cleared on close. */
    public boolean dualList;
    private String[] titles = new String[0];
    private Vector pages;
    private MenuEntry[] commands = new MenuEntry[0];
    private MenuEntry closeKey;
    private BaseScreen returnScreen;
    private int panelX;
    private int panelY;
    private int columns = 1;
    private int gridRows = 1;
    private int firstRow;

    public static MessageLog getInstance() {
        if (instance == null) {
            instance = new MessageLog();
        }
        return instance;
    }

    private MessageLog() {
        // Id 0 with this as listener, so the close key always reaches onMenuCommand and closes the
        // log.
        this.closeKey = new MenuEntry(Strings.closeLabel, 0, this);
    }

    public static void clear() {
        lines.removeAllElements();
    }

    public static void add(String line) {
        lines.addElement(line);
    }

    /**
     * Remembers the screen below unless the log is already in front or is gone back to (the
     * screen still in front then is the one being left, which may itself return to the log).
     */
    public final void onEnter() {
        if (GameHelper.currentScreen != this && !GameHelper.goingBack) {
            this.returnScreen = GameHelper.currentScreen;
        }
        super.onEnter();
        // Each entry lays out again, puts the focus back in the grid, scrolls to the top and
        // refills the log.
        layout();
    }

    /**
     * Back to the screen below, which is entered again but not otherwise touched.
     */
    public final void close() {
        // The one-shot modes are reset even when the log is not in front.
        this.active = false;
        wideTabs = false;
        this.dualList = false;
        this.replaceMode = false;
        BaseScreen back = this.returnScreen;
        // Cleared before the screen below is entered. Commands sent to the log after this go
        // nowhere until it is entered again.
        this.returnScreen = null;
        if (GameHelper.currentScreen != this) {
            return;
        }
        if (back != null) {
            back.onEnter();
        } else {
            GameHelper.popScreen();
        }
    }

    /**
     * The close soft key.
     */
    public final void onMenuCommand(int id) {
        close();
    }

    /**
     * Ids of entries and popups opened from the log belong to the screen below.
     */
    public final void handleCommand(int id, int arg) {
        // With no return screen, ids are dropped.
        if (this.returnScreen != null) {
            this.returnScreen.handleCommand(id, arg);
        }
    }

    public final void handleAltCommand(int id, int arg) {
        if (this.returnScreen != null) {
            this.returnScreen.handleAltCommand(id, arg);
        }
    }

    /**
     * New contents: titles[i] with lists[i] (may be null) or else pages.elementAt(i) as a
     * full-panel page. Tab commands are dropped and the first tab is selected.
     */
    public final void setTabs(String[] titles, Vector[] lists, Vector pages) {
        // The number of titles sets the number of tabs; a tab past the end of both lists and pages
        // shows empty.
        this.titles = titles;
        this.lists = lists;
        this.pages = pages;
        this.commands = new MenuEntry[titles.length];
        currentTab = 0;
        currentIndex = 0;
        layout();
    }

    /**
     * The left soft key shown while the tab is selected.
     */
    public final void setCommand(MenuEntry command, int tab) {
        // A tab out of range is ignored, but the soft keys are still refreshed.
        if (tab < this.commands.length) {
            this.commands[tab] = command;
        }
        syncCommands();
    }

    /**
     * Lays out the panel and the grid of the current tab, clamps the selection and lets the
     * entries fill the text log again.
     */
    public final void layout() {
        // At scale 2 cells are 64 pixels.
        cellSize = 32 * Scale.scale;
        width = GameHelper.screenWidth - 2 * Scale.edgeMargin;
        height = GameHelper.screenHeight - GameHelper.footerHeight - 2 * Scale.edgeMargin;
        this.panelX = Scale.edgeMargin;
        this.panelY = Scale.edgeMargin;
        // At least one column, even when a cell is wider than the panel. A width of 220 with
        // border 4 gives (220 - 8) / 32 = 6 columns at scale 1.
        this.columns = (width - 2 * Scale.border) / cellSize;
        if (this.columns < 1) {
            this.columns = 1;
        }
        // Room left after the title bar, two borders and the text-log lines. Height 260, title 20,
        // border 4 and font 12 give (260 - 20 - 8 - 36) / 32 = 6 rows.
        this.gridRows = (height - BaseScreen.titleHeight - 2 * Scale.border - LOG_LINES * Scale.fontHeight) / cellSize;
        if (this.gridRows < 1) {
            this.gridRows = 1;
        }
        // A tab index left over from a longer set of titles falls back to the first tab.
        if (currentTab >= this.titles.length) {
            currentTab = 0;
        }
        Vector list = currentList();
        // An index out of range, or any index on a page tab, goes back to 0, not to the last
        // entry.
        if (currentIndex < 0 || list == null || currentIndex >= list.size()) {
            currentIndex = 0;
        }
        this.firstRow = 0;
        // Layout always gives the grid the focus, even on a page tab.
        selecting = true;
        restoreSelection();
    }

    /**
     * Scrolls to currentIndex and runs the entries' activate again.
     */
    public final void restoreSelection() {
        // Index 13 with 6 columns is row 2. With 2 visible rows from row 0, firstRow becomes 1.
        int row = currentIndex / this.columns;
        if (row < this.firstRow) {
            this.firstRow = row;
        } else if (row >= this.firstRow + this.gridRows) {
            this.firstRow = row - this.gridRows + 1;
        }
        // Emptied before every entry's activate runs, so only what the entries write now is shown.
        clear();
        Vector list = currentList();
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ((MenuEntry)list.elementAt(i)).activate();
            }
        }
        syncCommands();
    }

    /** The grid is centred in the panel. */
    private int gridX() {
        // 6 columns of 32 in a 220-wide panel leave 28 pixels, so the grid starts 14 in.
        return this.panelX + (width - this.columns * cellSize) / 2;
    }

    private Vector currentList() {
        if (this.lists != null && currentTab < this.lists.length) {
            return this.lists[currentTab];
        }
        return null;
    }

    private MenuEntry currentPage() {
        if (this.pages != null && currentTab < this.pages.size()) {
            return (MenuEntry)this.pages.elementAt(currentTab);
        }
        return null;
    }

    /**
     * Left: the tab's command; centre: the selected entry (or page) when it has a caption;
     * right: close.
     */
    private void syncCommands() {
        // A tab without a command has no left soft key.
        this.leftCommand = currentTab < this.commands.length ? this.commands[currentTab] : null;
        Vector list = currentList();
        // A list tab uses its selected entry, or null when the list is empty. A page tab uses its
        // page.
        MenuEntry entry = list == null ? currentPage() : currentIndex < list.size() ? (MenuEntry)list.elementAt(currentIndex) : null;
        // Only a captioned entry becomes the centre key, and a second tap on a selected cell runs
        // this key.
        this.centerCommand = entry != null && entry.caption != null ? entry : null;
        this.rightCommand = this.closeKey;
    }

    private void selectIndex(int index) {
        currentIndex = index;
        selecting = true;
        restoreSelection();
    }

    private void switchTab(int step) {
        // With one tab or none, switching does nothing.
        if (this.titles.length < 2) {
            return;
        }
        // Adding the length keeps the sum non-negative. With 3 tabs, going back from tab 0 gives
        // (0 - 1 + 3) % 3 = 2.
        currentTab = (currentTab + step + this.titles.length) % this.titles.length;
        // A new tab always starts at its first entry.
        currentIndex = 0;
        layout();
    }

    /**
     * In the grid the arrows move the selection, and up from the first row gives the focus to
     * the tab bar, where left and right switch tabs.
     */
    public final void onKeyPressed(int keyCode) {
        Vector list = currentList();
        int size = list == null ? 0 : list.size();
        switch (keyCode) {
            case -3:
            case -4:
                // -3 steps back and -4 forward, one entry at a time, running across row ends.
                int step = keyCode == -3 ? -1 : 1;
                // At either end of the list the selection stops. With no entries, or with the tab
                // bar focused, the same keys switch tabs.
                if (selecting && size > 0) {
                    if (currentIndex + step >= 0 && currentIndex + step < size) {
                        selectIndex(currentIndex + step);
                    }
                } else {
                    switchTab(step);
                }
                return;
            case -1:
                // Moves one whole row up. From the first row (index below columns) the focus goes
                // to the tab bar.
                if (selecting && currentIndex >= this.columns) {
                    selectIndex(currentIndex - this.columns);
                } else if (selecting) {
                    selecting = false;
                    // Run again so the grid highlight and the soft keys follow the focus change.
                    restoreSelection();
                }
                return;
            case -2:
                if (!selecting) {
                    // Down from the tab bar returns to the same entry, even in an empty list.
                    selectIndex(currentIndex);
                } else if (currentIndex + this.columns < size) {
                    selectIndex(currentIndex + this.columns);
                }
                return;
            case -5:
                // Fire is swallowed while busy; other keys still reach the base screen.
                if (busy) {
                    return;
                }
                break;
        }
        super.onKeyPressed(keyCode);
    }

    /**
     * Taps: on the title bar switch tabs; on a cell select it, or run it when already selected.
     */
    public final void update() {
        super.update();
        // Taps are handled only while the log is in front and a release is pending.
        if (GameHelper.currentScreen != this || !GameHelper.pointerReleased) {
            return;
        }
        int gridX = gridX();
        int gridY = this.panelY + BaseScreen.titleHeight + Scale.border;
        Vector list = currentList();
        if (GameHelper.isPointerIn(this.panelX, this.panelY, width, BaseScreen.titleHeight)) {
            GameHelper.pointerReleased = false;
            if (wideTabs) {
                switchTab(GameHelper.pointerX < this.panelX + width / 2 ? -1 : 1);
            } else if (this.titles.length > 0) {
                // Multiplying before dividing keeps the tab index exact. With 3 tabs, width 220
                // and a tap 150 in, 150 * 3 / 220 = 2.
                currentTab = (GameHelper.pointerX - this.panelX) * this.titles.length / width;
                currentIndex = 0;
                layout();
            }
        } else if (list != null && GameHelper.isPointerIn(gridX, gridY, this.columns * cellSize, this.gridRows * cellSize)) {
            GameHelper.pointerReleased = false;
            // Row from y, plus the scroll, times columns, plus the column from x. With firstRow 1,
            // 6 columns and a tap in row 0, column 2, index is 8.
            int index = (this.firstRow + (GameHelper.pointerY - gridY) / cellSize) * this.columns + (GameHelper.pointerX - gridX) / cellSize;
            if (index == currentIndex && selecting) {
                // A tap on the selected cell runs the centre key, except while an item use is
                // pending.
                if (!busy) {
                    select(this.centerCommand);
                }
            } else if (index < list.size()) {
                selectIndex(index);
            }
        }
    }

    public final void paint(Graphics g) {
        // The base screen paints after the panel, on top of it.
        paintAsBackground(g);
        super.paint(g);
    }

    public final void paintAsBackground(Graphics g) {
        if (this.returnScreen != null) {
            this.returnScreen.paintAsBackground(g);
        }
        // Any translation left by the screen below is undone, so the panel is placed in screen
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        g.setColor(0x3B2615);
        g.fillRect(this.panelX, this.panelY, width, height);
        g.setColor(0xE0B060);
        g.drawRect(this.panelX, this.panelY, width - 1, height - 1);
        paintTabs(g);

        int contentY = this.panelY + BaseScreen.titleHeight + Scale.border;
        Vector list = currentList();
        if (list == null) {
            MenuEntry page = currentPage();
            if (page != null) {
                // The page's clip leaves out the title bar and the borders, and the page draws
                // relative to the top of the content.
                g.setClip(this.panelX, contentY, width, height - BaseScreen.titleHeight - 2 * Scale.border);
                g.translate(this.panelX, contentY);
                page.paintContent(g, 0, 0);
                // The translation is reset after the page paints, so the clip reset and later
                // painting use screen coordinates.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
            }
        } else {
            int gridX = gridX();
            // Only the visible rows are painted. With firstRow 1, 6 rows and 6 columns, cells 6 to
            // 41 are painted, fewer if the list is shorter.
            int last = (this.firstRow + this.gridRows) * this.columns;
            if (last > list.size()) {
                last = list.size();
            }
            for (int i = this.firstRow * this.columns; i < last; ++i) {
                int cellX = gridX + i % this.columns * cellSize;
                int cellY = contentY + (i / this.columns - this.firstRow) * cellSize;
                // Each cell's contents are clipped to that cell.
                g.setClip(cellX, cellY, cellSize, cellSize);
                if (i == currentIndex && selecting && !dragging) {
                    g.setColor(0x8C5A1E);
                    g.fillRect(cellX, cellY, cellSize, cellSize);
                }
                g.setColor(0xE0B060);
                g.drawRect(cellX, cellY, cellSize - 1, cellSize - 1);
                ((MenuEntry)list.elementAt(i)).paintContent(g, cellX, cellY);
                // Undoes any translation an entry left, before the next cell is placed.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
            }
            // The text log fills the lines under the grid.
            g.setClip(this.panelX, this.panelY, width, height);
                        // The log starts one border below the last grid row, inside the room
                        // layout kept for it.
                        int y = contentY + this.gridRows * cellSize + Scale.border;
            for (int i = 0; i < lines.size() && i < LOG_LINES; ++i) {
                GameHelper.font.drawText(g, (String)lines.elementAt(i), this.panelX + 2 * Scale.border, y, 0);
                y += Scale.fontHeight;
            }
        }
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
    }

    /**
     * Tabs share the title bar, or with wideTabs the current title takes all of it between two
     * arrows. The focused tab bar is outlined.
     */
    private void paintTabs(Graphics g) {
        int tabCount = this.titles.length;
        g.setColor(0x6B3F16);
        g.fillRect(this.panelX, this.panelY, width, BaseScreen.titleHeight);
        if (tabCount == 0) {
            return;
        }
        int textY = this.panelY + (BaseScreen.titleHeight - Scale.fontHeight) / 2;
        // A single tab is drawn the same way as wideTabs, but without arrows.
        if (wideTabs || tabCount == 1) {
            GameHelper.font.drawText(g, this.titles[currentTab], this.panelX + width / 2, textY, 2);
            if (tabCount > 1) {
                GameHelper.font.drawText(g, "<", this.panelX + Scale.border, textY, 0);
                GameHelper.font.drawText(g, ">", this.panelX + width - Scale.border, textY, 1);
            }
        } else {
            // The division leaves a few pixels on the right that no tab covers.
            int tabWidth = width / tabCount;
            for (int i = 0; i < tabCount; ++i) {
                g.setClip(this.panelX + i * tabWidth, this.panelY, tabWidth, BaseScreen.titleHeight);
                if (i == currentTab) {
                    g.setColor(0x8C5A1E);
                    g.fillRect(this.panelX + i * tabWidth, this.panelY, tabWidth, BaseScreen.titleHeight);
                }
                GameHelper.font.drawText(g, this.titles[i], this.panelX + i * tabWidth + tabWidth / 2, textY, 2);
            }
            g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        }
        // The outline shows that the tab bar, not the grid, has the focus.
        if (!selecting) {
            g.setColor(0xE0B060);
            g.drawRect(this.panelX + 1, this.panelY + 1, width - 3, BaseScreen.titleHeight - 3);
        }
    }
}
