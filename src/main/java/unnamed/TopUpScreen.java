/*
 * Singleton top-up screen with two modes chosen in relayout from Prefs.screenState. Mode 0 lists
 * ShopItem entries supplied by setItems; mode 1 shows two exchange options and asks ExchangeSender
 * for data on each relayout. enter lays out the panel, then the list through GameHelper.scroller,
 * and sets the soft keys. tick then picks which keys are live each frame and scrolls the selected
 * label when it is too wide. Choosing an item dispatches on its action text to a link dialog, a
 * two-field card form, a server packet, or a default packet. On non-touch devices the side keys or
 * a tap on the title toggle between the list and an account summary.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameHelper;
import main.GameMidlet;

public final class TopUpScreen extends BaseScreen
{
    public static TopUpScreen instance;

    private Vector items;
    /**
     * 0 lists shop items; 1 shows the two exchange options.
     */
    private int mode;
    /**
     * 0 shows the list; 1 shows the account summary drawn by paint.
     */
    private int viewState;
    /**
     * Painted behind the panel on non-touch devices, ticked, and shown again by command 0.
     */
    private BaseScreen parentScreen;
    /**
     * Copies of the commands built by setupCommands, kept so tick can restore the base fields
     * after clearing them.
     */
    private MenuEntry leftCommand;
    private MenuEntry centerCommand;
    private MenuEntry rightCommand;
    /**
     * Loaded lazily in relayout and dropped on back, so the next visit loads it again.
     */
    private Image coinImage;
    private int panelX;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int itemHeight;
    /**
     * Horizontal shift of the selected label in pixels; tick keeps it between 0 and about one step
     * past the overflow limit.
     */
    private int scrollOffset;
    private int scrollDir;

    public static TopUpScreen getInstance()
    {
        if (instance == null)
        {
            instance = new TopUpScreen();
        }
        return instance;
    }
    /**
     * relayout runs first so the panel and list exist before the commands are set and the screen
     * is shown.
     */
    public final void enter(BaseScreen parent)
    {
        this.relayout();
        this.viewState = 0;
        selectedIndex = 0;
        this.parentScreen = parent;
        this.setupCommands();
        super.show();
    }
    public final void relayout()
    {
        if (this.coinImage == null)
        {
            ImageArchive.open(Strings.iconArchive);
            this.coinImage = ImageArchive.loadPng("coin");
            ImageArchive.release();
        }
        String title;
        // Screen state 25 selects exchange mode and sends an exchange request with zero arguments,
        // then shows loading.
        if (Prefs.screenState == 25)
        {
            title = Strings.topUpTitles[1];
            this.mode = 1;
            ExchangeSender.getInstance().requestExchange(0, 0);
            GameHelper.showLoading();
        }
        else
        {
            title = Strings.topUpTitles[0];
            this.mode = 0;
        }
        this.computeSizes();
        // Two tabs, matching the two viewState values that toggleView passes to setTitle.
        Shapes.getInstance().setup(title, this.panelWidth, this.panelHeight, 2);
        if (TouchUi.enabled)
        {
            // On touch the panel sits at a fixed 25 px plus one below the header.
            Shapes.getInstance().top = 25 + BaseScreen.headerHeight + 1;
        }
        this.panelTop = Shapes.getInstance().top;
        this.layoutList();
    }
    public final void setSelected(int index, boolean force)
    {
        // The down key stops at the last row (of the items, or of the two exchange options).
        if (index >= ((this.mode == 0) ? this.items.size() : 2))
        {
            return;
        }
        // Tapping the row that is already selected performs the center command when one is live,
        // otherwise the left one.
        if (force && this.selectedIndex == index)
        {
            if (((Scale)this).centerCommand != null)
            {
                ((Scale)this).centerCommand.perform();
            }
            else if (super.leftCommand != null)
            {
                super.leftCommand.perform();
            }
        }

        super.setSelected(index, force);
    }
    public final void handleCommand(int eventId, int x)
    {
        switch (eventId)
        {
            // Turns the scroller off before returning, so it stops handling input for this list.
            case 0:
                GameHelper.scroller.active = false;
                this.parentScreen.show();
                this.coinImage = null;
                return;
            case 100:
                try
                {
                    // An empty amount is ignored; text that fails Integer.parseInt is silently
                    // dropped by the catch.
                    if (GameHelper.textInput.field.getText().equals(""))
                    {
                        return;
                    }

                    int amount = Integer.parseInt(GameHelper.textInput.field.getText());
                    // Selection 0 is sent as 1 and any other selection as 0.
                    ExchangeSender.getInstance().requestExchange(amount, (this.selectedIndex == 0) ? 1 : 0);
                    GameHelper.showLoading();
                }
                catch (Exception e)
                {
                }
                return;
            case 1:
            case 2:
                // Mode 0 checks the action text in a fixed order: link marker, then "napthe:",
                // then "ServerNap:", otherwise the item code is sent; an action with several
                // markers takes the first match.
                if (this.mode == 0)
                {
                    ShopItem item = (ShopItem)this.items.elementAt(this.selectedIndex);
                    if (item.action.indexOf(Strings.linkMarker) != -1)
                    {
                        String url = GameHelper.font.formatText(item.action, Strings.userMarker, GameMidlet.currentPlayer.name);
                        GameHelper.showDialog(Strings.openLinkPrompt, new OpenLinkAction(url));
                        return;
                    }
                    if (item.action.indexOf("napthe:") != -1)
                    {
                        InputField[] fields = new InputField[2];
                        fields[0] = new InputField();
                        fields[1] = new InputField();
                        fields[0].setType(0);
                        fields[1].setType(1);
                        // The prefix runs through the end of the marker and formatText replaces it
                        // with an empty string, so only the text after the marker is passed on as
                        // the card id.
                        String prefix = item.action.substring(0, item.action.indexOf("napthe:") + "napthe:".length());
                        final String cardId = GameHelper.font.formatText(item.action, prefix, "");
                        FormScreen.getInstance().show(fields, item.label, Strings.cardDialogTitle, new MenuEntry(Strings.confirmLabel, new CardSubmitAction(TopUpScreen.this, cardId, fields)));
                        // Marking the form as current makes paint stop after the background.
                        GameHelper.activeForm = FormScreen.getInstance();
                        return;
                    }
                    if (item.action.indexOf("ServerNap:") != -1)
                    {
                        String prefix = item.action.substring(0, item.action.indexOf("ServerNap:") + "ServerNap:".length());
                        final String serverName = GameHelper.font.formatText(item.action, prefix, "");
                        final String msg = serverName;
                        // This branch sends command -76 through ScreenManager's writer, and shows
                        // loading only after sending.
                        PacketWriter writer = ScreenManager.getInstance();
                        writer.beginPacket((byte)-76);
                        writer.writeString(msg);
                        writer.sendPacket();
                        GameHelper.showLoading();
                        return;
                    }
                    GameHelper.showLoading();

                    // Default path: command -91 carrying item.code, sent through ChatSender's
                    // writer.
                    PacketWriter writer = ChatSender.getInstance();
                    final String url = item.code;
                    writer.beginPacket((byte)-91);
                    writer.writeString(url);
                    writer.sendPacket();
                }
                else
                {
                    // Exchange mode asks for an amount; id 100 routes the answer back to case 100
                    // above.
                    GameHelper.textInput.show(Strings.amountPrompt, 100, 1);
                }
                return;
        }
    }
    /**
     * Left reuses the first top-up title with id 1, center is choose (id 2), and right is back (id
     * 0); tick decides which of the left and center keys are shown.
     */
    public final void setupCommands()
    {
        this.leftCommand = new MenuEntry(Strings.topUpTitles[0], 1);
        super.leftCommand = this.leftCommand;
        this.centerCommand = new MenuEntry(Strings.chooseLabel, 2);
        ((Scale)this).centerCommand = this.centerCommand;
        this.rightCommand = new MenuEntry(Strings.backLabel, 0);
        ((Scale)this).rightCommand = this.rightCommand;
    }
    public TopUpScreen()
    {
        this.items = null;
        this.mode = 0;
        this.viewState = 0;
        this.coinImage = null;
        new Position(0, 1);
        this.scrollOffset = 0;
        // Negative so that an overflowing label first scrolls to the left.
        this.scrollDir = -1;
    }

    public final void paint(Graphics g)
    {
        GameHelper.paintLayer(g);

        if (TouchUi.enabled)
        {
            GameHelper.skin.paintBackground(g);
            // The touch header shows the account title with currencies 0 and 2 and their unit
            // strings.
            GameHelper.skin.paintHeader(g, 
            		Strings.accountTitle.toUpperCase(),
            		new StringBuffer().append(GameMidlet.currentPlayer.currencies[0]).append(Strings.primaryUnit).toString(),
            		new StringBuffer().append(GameMidlet.currentPlayer.currencies[2]).append(Strings.secondaryUnit).toString());
        }
        else if (this.parentScreen != null)
        {
            this.parentScreen.paintAsBackground(g);
        }
        if (FormScreen.instance != null && GameHelper.activeForm == FormScreen.instance) 
        {
            return;
        }
        if (!TouchUi.enabled)
        {
            Shapes.getInstance().paint(g);
            // Non-touch paints the framed panel, then clips to its inner area less 5 px at each
            // side, below the title and border.
            g.translate(0, this.panelTop + Shapes.titleHeight + Scale.border);
            g.setClip(this.panelX + 5, 0, this.panelWidth - 10, Shapes.getInstance().height - Shapes.titleHeight - 2 * Scale.border);
        }
        else
        {
            g.translate(0, this.panelTop);
            g.setClip(this.panelX + 5, 0, this.panelWidth - 10, this.panelHeight);
        }
        if (this.viewState == 1)
        {
            // Rows are one sixth of the adjusted panel height; e.g. panelHeight 200, titleHeight
            // 20 and border 4 give 188 / 6 = 31, so the text centres fall at 15, 46, 77 and 108.
            int boxHeight = (this.panelHeight - Shapes.titleHeight + (Scale.border << 1)) / 6;
            GameHelper.titleFont.drawText(g, new StringBuffer().append(Strings.accountPrefix).append(GameMidlet.currentPlayer.name).toString(), this.panelX + this.panelWidth / 2, boxHeight / 2, 2);
            GameHelper.titleFont.drawText(g, new StringBuffer().append(Strings.idLabel).append(": ").append(GameMidlet.currentPlayer.accountId).toString(), this.panelX + this.panelWidth / 2, boxHeight / 2 + boxHeight, 2);
            GameHelper.titleFont.drawText(g, new StringBuffer().append(GameMidlet.currentPlayer.currencies[2]).append(Strings.secondaryUnit).toString(), this.panelX + this.panelWidth / 2, boxHeight / 2 + (boxHeight << 1), 2);

            // The fourth line is drawn only when currency 1 is not -1.
            if (GameMidlet.currentPlayer.currencies[1] != -1)
            {
                GameHelper.titleFont.drawText(g, CityScreen.getTitleText(), this.panelX + this.panelWidth / 2, boxHeight / 2 + boxHeight * 3, 2);
            }
        }
        else
        {
            // Shifts the list up by the shared scroll offset before the rows are drawn.
            g.translate(0, -ScrollState.offset);
            if (this.mode == 0)
            {
                this.paintItems(g);
            }
            else
            {
                this.paintOptions(g);
            }
        }
        // Base soft keys are skipped while a popup menu is visible.
        if (GameHelper.activeMenu == null || !PopupState.visible)
        {
            super.paint(g);
        }
    }

    /**
     * Sizes are computed before layoutList reads itemHeight and the panel size, and the label
     * marquee restarts at 0.
     */
    public final void setItems(Vector items)
    {
        this.computeSizes();
        this.items = items;
        this.layoutList();
        this.scrollOffset = 0;
    }

    private void layoutList()
    {
        // Nothing is laid out until setItems has supplied a list.
        if (this.items == null)
        {
            return;
        }
        // e.g. 5 items of height 30 give a scroll height of 150; exchange mode always uses two
        // rows.
        int listHeight = this.items.size() * this.itemHeight;
        int itemCount = this.items.size();

        if (Prefs.screenState == 25)
        {
            listHeight = this.itemHeight << 1;
            itemCount = 2;
        }

        // On touch the list starts at the panel top, because no framed title is drawn.
        int top = this.panelTop + (TouchUi.enabled ? 0 : (Shapes.titleHeight + Scale.border));
        int visibleHeight = this.panelHeight - (Shapes.titleHeight + 2 * Scale.border) - Scale.border;

        GameHelper.scroller.setup(this.panelX, top, this.panelWidth, this.itemHeight, this.panelWidth, listHeight, this.panelWidth, visibleHeight, itemCount);
    }
    private void computeSizes()
    {
        if (TouchUi.enabled)
        {
            // On touch the panel is 8 px wider than the screen, so centring gives a negative x;
            // e.g. width 240 and centerX 120 give 248 and -4.
            this.panelWidth = GameHelper.screenWidth + 8;
            this.panelHeight = GameHelper.screenHeight - 25 - BaseScreen.headerHeight + (Scale.border << 1);
        }
        else
        {
            this.panelWidth = PanelMetrics.getInstance().width;
            this.panelHeight = PanelMetrics.getInstance().height;
        }

        this.itemHeight = BaseScreen.rowHeight;
        this.panelX = GameHelper.centerX - this.panelWidth / 2;
    }
    /**
     * Draws the two exchange options 5 px below the origin, highlighting the selection unless a
     * drag is in progress.
     */
    private void paintOptions(Graphics g)
    {
        for (int i = 0; i < 2; ++i)
        {
            if (!dragging && i == this.selectedIndex)
            {
                GameHelper.skin.paintHighlight(g, this.panelX + 3 * Scale.scale, i * this.itemHeight + 5, this.panelWidth - 6 * Scale.scale, this.itemHeight);
            }
            GameHelper.font.drawText(g, Strings.exchangeOptions[i],
                    this.panelX + 10 + ((this.selectedIndex == i) ? this.scrollOffset : 0),
                    i * this.itemHeight + 5 + this.itemHeight / 2 - Scale.fontHeight / 2, 0);
        }
    }
    /**
     * The first pass draws highlights and a coin for every row; the second draws the labels
     * clipped to the column right of the coin.
     */
    private void paintItems(Graphics g)
    {
        // The text column starts 14 px past the coin width, and the coin is centred at half that
        // width.
        int coinWidth = this.coinImage.getWidth() + 14;
        int itemCount = this.items.size();

        for (int i = 0; i < itemCount; ++i)
        {
            if (i == this.selectedIndex && !dragging)
            {
                if (TouchUi.enabled)
                {
                    g.setColor(14328855);
                    g.fillRect(this.panelX, i * this.itemHeight, this.panelWidth - 3 * Scale.scale, this.itemHeight);
                }
                else
                {
                    GameHelper.skin.paintHighlight(g, this.panelX + 6, i * this.itemHeight,
                            this.panelWidth - 6 * Scale.scale,
                            this.itemHeight);
                }
            }
            
            g.drawImage(this.coinImage, this.panelX + coinWidth / 2, i * this.itemHeight + this.itemHeight / 2, 3);
        }
        for (int i = 0; i < itemCount; ++i)
        {
            ShopItem item = (ShopItem)this.items.elementAt(i);
            // Clip y uses ScrollState.offset because g is already shifted by -offset, keeping the
            // clip on the visible window.
            g.setClip(this.panelX + coinWidth - 3, ScrollState.offset, this.panelWidth - coinWidth - 2, this.panelHeight - (!TouchUi.enabled ? (Shapes.titleHeight + 2 * Scale.border) : 0));
            // Only the selected label is shifted by scrollOffset.
            GameHelper.font.drawText(g, item.label, this.panelX + coinWidth + ((this.selectedIndex == i) ? this.scrollOffset : 0), i * this.itemHeight + this.itemHeight / 2 - Scale.fontHeight / 2, 0);
        }
    }

    public final void update()
    {
        super.update();
        if (!TouchUi.enabled)
        {
            // keyStates 4 or 6 toggle the view on non-touch devices; a release on the title strip
            // does the same and is consumed.
            if (GameHelper.keyStates[4] || GameHelper.keyStates[6])
            {
                this.toggleView();
            }
            if (GameHelper.pointerReleased && GameHelper.isPointerIn(0, Shapes.getInstance().top, GameHelper.screenWidth, Shapes.titleHeight))
            {
                GameHelper.pointerReleased = false;
                this.toggleView();
            }
        }
    }
    private void toggleView()
    {
        String hint;

        // The summary view uses the third title and removes the left key; returning restores the
        // title for the current mode.
        if (this.viewState == 0)
        {
            hint = Strings.topUpTitles[2];
            this.viewState = 1;
            super.leftCommand = null;
        }
        else
        {
            hint = ((this.mode == 1) ? Strings.topUpTitles[1] : Strings.topUpTitles[0]);
            this.viewState = 0;
        }

        Shapes.getInstance().setTitle(hint, this.viewState);
    }

    // Not an override of onKeyPressed: the base handler's soft keys and arrows work here too.
    public final void onKey(int key)
    {
    }

    public final void tick()
    {
        if (this.parentScreen != null)
        {
            this.parentScreen.tick();
        }

        int width;

        if (this.mode == 0)
        {
            ShopItem item = (ShopItem)this.items.elementAt(this.selectedIndex);
            width = GameHelper.font.measureText(item.label);
        }
        else
        {
            width = GameHelper.font.measureText(Strings.exchangeOptions[this.selectedIndex]);
        }

        // Marquee for labels wider than the panel less 20 px; e.g. panelWidth 200 and width 250
        // move the offset 1 px per tick down to -80, back up to 1, then down again.
        if (width > this.panelWidth - 20)
        {
            scrollOffset += scrollDir;

            if (scrollOffset <= -(width - (this.panelWidth - 30)))
            {
                scrollDir = 1;
            }

            if (scrollOffset > 0)
            {
                scrollDir = -1;
            }
        }
        else
        {
            scrollOffset = 0;
        }

        // In the list view, exchange mode shows only the center key and item mode only the left;
        // the summary view hides both, leaving right (back).
        if (this.viewState == 0)
        {
            if (Prefs.screenState != 25)
            {
                super.leftCommand = this.leftCommand;
                ((Scale)this).centerCommand = null;
            }
            else
            {
                super.leftCommand = null;
                ((Scale)this).centerCommand = this.centerCommand;
            }
        }
        else
        {
            super.leftCommand = null;
            ((Scale)this).centerCommand = null;
        }
    }
}
