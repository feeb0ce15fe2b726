package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;
import main.GameMidlet;

/**
 * Full-screen list menu (icon and caption per row) shown over the screen that opened it. Entries
 * without action or listener send their (id, arg) to that screen's handleAltCommand.
 */
public final class MenuScreen extends BaseScreen {
    /**
     * One menu for the whole game, created on first use.
     */
    private static MenuScreen instance;
    /** The screen showing a list, or null when none is open. */
    public static BaseScreen listScreen;
    public boolean listOpen;
    private Vector entries = new Vector();
    private BaseScreen opener;
    private int firstRow;

    public static MenuScreen getInstance() {
        if (instance == null) {
            instance = new MenuScreen();
        }
        return instance;
    }

    private MenuScreen() {
        // Soft keys come back to handleCommand: 0 chooses the row, 1 closes the list.
        this.leftCommand = new MenuEntry(Strings.selectLabel, 0);
        this.rightCommand = new MenuEntry(Strings.backLabel, 1);
    }

    /**
     * An entry whose id is handled by the menu itself (onMenuCommand).
     */
    public static MenuEntry createEntry(String caption, int id, int icon) {
        MenuEntry entry = new MenuEntry(caption, id, getInstance());
        entry.icon = icon;
        return entry;
    }

    public static MenuEntry createEntry(String caption, Action action, int icon) {
        MenuEntry entry = new MenuEntry(caption, action);
        entry.icon = icon;
        return entry;
    }

    /**
     * Shows a new list; the screen in front becomes the one to return to, unless it is the menu.
     */
    public final void setList(Vector entries) {
        // The menu never becomes its own opener. Setting a new list from inside the menu keeps
        // returning to the first screen.
        if (GameHelper.currentScreen != this) {
            this.opener = GameHelper.currentScreen;
        }
        this.entries = entries;
        this.selectedIndex = 0;
        this.firstRow = 0;
        this.listOpen = true;
        listScreen = this;
        // The list is set before onEnter, so entering already sees the new entries.
        onEnter();
    }

    public final void show(Vector entries, int selection) {
        setList(entries);
        // Only moves the selection. An index outside the new list leaves row 0 selected.
        setSelected(selection, false);
    }

    /**
     * Closes the list and returns to the screen that opened it.
     */
    public static void closeList() {
        MenuScreen menu = getInstance();
        // The flags are cleared even when the menu is not in front; the screen changes only when
        // it is.
        menu.listOpen = false;
        menu.active = false;
        listScreen = null;
        if (GameHelper.currentScreen != menu) {
            return;
        }
        // The opener is entered again. Without one, the screen stack is popped instead.
        if (menu.opener != null) {
            menu.opener.onEnter();
        } else {
            GameHelper.popScreen();
        }
    }

    public final void close() {
        closeList();
    }

    public final void handleCommand(int id, int arg) {
        if (id == 0) {
            choose();
        } else {
            closeList();
        }
    }

    private void choose() {
        // An empty list, or a stale index, does nothing.
        if (this.selectedIndex >= this.entries.size()) {
            return;
        }
        MenuEntry entry = (MenuEntry)this.entries.elementAt(this.selectedIndex);
        if (entry.action != null || entry.listener != null) {
            entry.perform();
        } else if (this.opener != null) {
            this.opener.handleAltCommand(entry.id, entry.arg);
        }
    }

    /**
     * The entries made by createEntry(String, int, int): the list closes, then the chosen part
     * opens over the screen the menu was opened from.
     */
    public final void onMenuCommand(int id) {
        // Closing first puts the opener in front, so whatever each case opens appears over it and
        // not over the menu.
        closeList();
        switch (id) {
            case 1:
                CityScreen.openInbox();
                break;
            case 2:
                GameHelper.showLoading();
                FriendService.getInstance().requestList();
                break;
            case 3:
                // The same as the action soft key: act on the selected player.
                if (CityScreen.selectedPlayer != null) {
                    CityScreen.getInstance().handleCommand(2, 0);
                }
                break;
            case 20:
                Navigator.getInstance().openProfile(GameMidlet.currentPlayer.id);
                break;
            case 5:
                CityScreen.openHelp();
                break;
            case 103:
                // The own item list; its answer (103) opens the inventory.
                PacketSender.getInstance().writeCommand((byte)103);
                PacketSender.getInstance().send();
                break;
            case 6:
                // The top-up list (-89); its answer opens TopUpScreen over this screen.
                GameHelper.showLoading();
                ExchangeSender.getInstance().begin((byte)-89);
                ExchangeSender.getInstance().flush();
                break;
            case 98:
                // The card rooms of the player's area; the answer (-95) opens RoomSelectScreen.
                GameHelper.showLoading();
                ChapterNavigator.getInstance().open(GameMidlet.currentPlayer.chapter);
                break;
            case 21:
                // The farm (-105); its answer fills Level and opens the farm menu.
                GameHelper.showLoading();
                Requests.getInstance().begin((byte)-105);
                Requests.getInstance().flush();
                break;
        }
    }

    public final void setSelected(int index, boolean confirm) {
        if (index < 0 || index >= this.entries.size()) {
            return;
        }
        // A second confirm on the selected row chooses it; this is how a tap on the selected row
        // runs it.
        if (confirm && index == this.selectedIndex) {
            choose();
            return;
        }
        this.selectedIndex = index;
        int rows = visibleRows();
        // Keeps the selected row in view. With 5 visible rows, firstRow 0 and index 7, firstRow
        // becomes 3.
        if (index < this.firstRow) {
            this.firstRow = index;
        } else if (index >= this.firstRow + rows) {
            this.firstRow = index - rows + 1;
        }
    }

    private static int rowHeight() {
        // The larger of icon and font, plus a border above and below.
        return Math.max(Scale.iconSize, Scale.fontHeight) + 2 * Scale.border;
    }

    private static int visibleRows() {
        // A partly visible row is not counted. Screen 320, footer 40, edgeMargin 10 and row height
        // 30 give (320 - 40 - 20) / 30 = 8 rows.
        return (GameHelper.screenHeight - GameHelper.footerHeight - 2 * Scale.edgeMargin) / rowHeight();
    }

    public final void onKeyPressed(int keyCode) {
        // Fire chooses the row here and is not passed on to the base screen.
        if (keyCode == -5) {
            choose();
            return;
        }
        super.onKeyPressed(keyCode);
    }

    /**
     * A tap on a row selects it; a tap on the selected row chooses it.
     */
    public final void update() {
        super.update();
        // The tap area covers every visible row, even past the last entry; setSelected ignores
        // those indexes.
        if (GameHelper.currentScreen == this && GameHelper.pointerReleased
                && GameHelper.isPointerIn(0, Scale.edgeMargin, GameHelper.screenWidth, visibleRows() * rowHeight())) {
            GameHelper.pointerReleased = false;
            // The tapped row, counted from the top of the view, plus the scroll.
            setSelected(this.firstRow + (GameHelper.pointerY - Scale.edgeMargin) / rowHeight(), true);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0x3B2615);
        g.fillRect(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        int rowHeight = rowHeight();
        int last = this.firstRow + visibleRows();
        // A short list ends before the screen does.
        if (last > this.entries.size()) {
            last = this.entries.size();
        }
        int y = Scale.edgeMargin;
        for (int i = this.firstRow; i < last; ++i) {
            MenuEntry entry = (MenuEntry)this.entries.elementAt(i);
            // No highlight while dragging.
            if (i == this.selectedIndex && !dragging) {
                g.setColor(0x8C5A1E);
                g.fillRect(Scale.edgeMargin, y, GameHelper.screenWidth - 2 * Scale.edgeMargin, rowHeight);
            }
            entry.draw(g, Scale.edgeMargin + Scale.border + Scale.iconSize / 2, y + rowHeight / 2);
                        // An entry without a caption shows its icon only.
                        if (entry.caption != null) {
                GameHelper.font.drawText(g, entry.caption, Scale.edgeMargin + 2 * Scale.border + Scale.iconSize, y + (rowHeight - Scale.fontHeight) / 2, 0);
            }
            y += rowHeight;
        }
        super.paint(g);
    }
}
