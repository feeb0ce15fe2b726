/*
 * A singleton list panel drawn over the city with two fixed rows, built once in the private
 * constructor and carrying command ids 1 and 2. onEnter sizes the shared Shapes panel and the
 * shared scroller from the row count, puts the selection back on the first row and sets the centre
 * and right soft keys to ids 0 and 3. Keys, taps and soft keys all end in onMenuCommand. paint
 * draws the city first, then the panel, then the rows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;
import main.GameMidlet;

/**
 * The home page, a small list over the city: the friend list (asked from the server) and the
 * player's own house. Reached from the friend list when nothing is cached, or with key 2 there.
 */
public final class HomeScreen extends BaseScreen {
    private static HomeScreen instance;
    private Vector entries = new Vector();

    public static HomeScreen getInstance() {
        if (instance == null) {
            instance = new HomeScreen();
        }
        return instance;
    }

    private HomeScreen() {
        this.entries.addElement(new MenuEntry(Strings.friendsLabel, 1, this));
        this.entries.addElement(new MenuEntry(Strings.myHouseLabel, 2, this));
    }

    public final void onEnter() {
        int rows = this.entries.size();
        int width = GameHelper.screenWidth - 20;
        Shapes panel = Shapes.getInstance();
        // The panel height is the title, two borders and one rowHeight per entry, so a row added
        // in the constructor grows the panel; two rows give titleHeight + 2 * border + 2 *
        // rowHeight.
        panel.setup(Strings.homeTitle, width, Shapes.titleHeight + 2 * Scale.border + rows * BaseScreen.rowHeight, 1);
        this.selectedIndex = 0;
        this.leftCommand = null;
        this.centerCommand = new MenuEntry(Strings.selectLabel, 0, this);
        this.rightCommand = new MenuEntry(Strings.backLabel, 3, this);
        // The scroller area starts one border below the panel's title strip.
        int listY = panel.top + Shapes.titleHeight + Scale.border;
        GameHelper.scroller.setup(panel.padding, listY, width, BaseScreen.rowHeight, width, rows * BaseScreen.rowHeight, width, rows * BaseScreen.rowHeight, rows);
        super.onEnter();
    }

    /**
     * 0 runs the selected row, 1 asks for the friend list, 2 visits the own house, 3 goes back to
     * the city.
     */
    public final void onMenuCommand(int id) {
        switch (id) {
            case 0:
                this.select((MenuEntry)this.entries.elementAt(this.selectedIndex));
                return;
            case 1:
                FriendService.getInstance().requestList();
                GameHelper.showLoading();
                return;
            case 2:
                ScreenManager.getInstance().sendVisit(GameMidlet.currentPlayer.id);
                return;
            case 3:
                // The shared scroller set up in onEnter is switched off before the city screen
                // takes over.
                GameHelper.scroller.active = false;
                CityScreen.getInstance().onEnter();
                return;
        }
    }

    /** A tap on the row already selected runs it. */
    public final void setSelected(int index, boolean confirm) {
        // Out-of-range indices are ignored, so moving up from the first row or down from the last
        // leaves the selection where it is.
        if (index < 0 || index >= this.entries.size()) {
            return;
        }
        // The row fires before the base class records the index, and only when it was already
        // selected; a confirm on another row just selects it.
        if (confirm && index == this.selectedIndex) {
            this.onMenuCommand(0);
        }
        super.setSelected(index, confirm);
    }

    public final void dismiss() {
        this.onMenuCommand(3);
    }

    public final void paint(Graphics g) {
        CityScreen.getInstance().paintAsBackground(g);
        GameHelper.paintLayer(g);
        Shapes panel = Shapes.getInstance();
        panel.paint(g);
        int width = panel.width - 2 * Scale.border;
        for (int i = 0; i < this.entries.size(); ++i) {
            int y = panel.offsetY + i * BaseScreen.rowHeight;
            // The highlight is hidden while a drag is in progress.
            if (i == this.selectedIndex && !Scale.dragging) {
                GameHelper.skin.paintHighlight(g, panel.offsetX + Scale.border, y, width, BaseScreen.rowHeight);
            }
            GameHelper.font.drawText(g, ((MenuEntry)this.entries.elementAt(i)).caption, panel.offsetX + 2 * Scale.border, y + (BaseScreen.rowHeight - Scale.fontHeight) / 2, 0);
        }
        if (TouchUi.enabled) {
            TouchUi.paintSoftKeys(g, this.leftCommand, this.centerCommand, this.rightCommand);
        }
        else {
            super.paint(g);
        }
    }
}
