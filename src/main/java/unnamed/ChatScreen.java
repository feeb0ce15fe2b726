/*
 * Singleton chat screen that keeps a Vector of ChatTab tabs and paints the tab at currentIndex
 * inside the Shapes panel, over the screen that opened it. The constructor places a server chat
 * tab at index 0. receiveMessage and addSystemMessage find a tab by id or create one through
 * addChat. switchChat, removeChat and enter move currentIndex and then call loadCurrent, which
 * copies that tab's commands, draft and input flag into the screen. A single static InputField
 * serves every tab: its text is saved into the old tab's draft on each switch and restored from
 * the new one. Commands either return to subScreen, send a private message through ChatSender, or
 * send server chat through PacketSender.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;
import main.GameMidlet;

public final class ChatScreen extends BaseScreen {
    /**
     * Tabs in display order; a tab's position here is the index that currentIndex,
     * Shapes.selectedTab and the tab icons use.
     */
    private Vector chats;
    /**
     * Screen that opened the chat. It is painted as the background and ticked, and commands 2 and
     * 4 show it again and then clear it to null.
     */
    private BaseScreen subScreen;
    public ChatTab serverChat;
    public int currentIndex;
    /**
     * Created by the constructor and shared by all tabs; each tab keeps its own unsent text in its
     * draft field.
     */
    public static InputField inputField;
    public static ChatScreen instance;
    /**
     * Horizontal inset of the panel and the x offset for painting tab contents: 10 in
     * GameHelper.mode 0, otherwise Scale.edgeMargin.
     */
    public static int margin;
    private static int panelY;
    public MenuEntry defaultCommand;
    /**
     * Mirrors the current tab's hasInput flag and decides whether the input field is painted,
     * ticked and given keys.
     */
    private boolean showInput;
    /** The tab addSystemMessage selected while the screen was hidden: enter opens on it. */
    private ChatTab chosen;

    /**
     * Lazily creates the single instance; enter goes through this accessor too.
     */
    public static ChatScreen getInstance() {
        if (instance == null) {
            instance = new ChatScreen();
        }
        return instance;
    }
    /**
     * Selects the newest tab. currentIndex must be set before layoutItems, which reads that tab's
     * title.
     * A tab just chosen by addSystemMessage stays selected instead.
     */
    public final void enter(BaseScreen baseScreen) {
        this.subScreen = baseScreen;
        // Resets the shared BaseScreen scroll so the chat does not open at the opener's scroll
        // offset.
        BaseScreen.scrollPosition = 0;
        getInstance().currentIndex = getInstance().chats.size() - 1;
        if (this.chosen != null) {
            this.currentIndex = this.chats.indexOf(this.chosen);
            this.chosen = null;
        }
        layoutItems();
        // Shapes needs the selected tab index here because the selection may differ from what it
        // last drew.
        Shapes.getInstance().selectedTab = this.currentIndex;
        getInstance().loadCurrent();
        this.showInput = getChat(this.currentIndex).hasInput;
        this.relayout();
        // loadCurrent and relayout only update Shapes when this is GameHelper.currentScreen, so
        // the title is set directly here whatever that check gives.
        Shapes.getInstance().setTitle(getChat(this.currentIndex).title, this.currentIndex);
        super.show();
    }
    private void layoutItems() {
        if (TouchUi.enabled && GameHelper.mode == 0) {
            // With touch in mode 0 the panel fills the view height minus the footer and both
            // margins, and top is left unchanged; e.g. screenWidth 240 with margin 10 gives a
            // width of 220.
            Shapes.getInstance().setup(getChat(this.currentIndex).title, GameHelper.screenWidth - (margin << 1), GameHelper.viewHeight - GameHelper.footerHeight - (margin << 1), this.chats.size());
            return;
        }
        // When touch is on and chat was not opened from CityScreen, the panel is 20 px shorter.
        Shapes.getInstance().setup(getChat(this.currentIndex).title, GameHelper.screenWidth - (margin << 1),
                GameHelper.screenHeight - GameHelper.headerHeight - GameHelper.footerHeight - 10 + (TouchUi.enabled && this.subScreen != CityScreen.instance ? -20 : 0), this.chats.size());
        // panelY also sets the origin paint translates to before drawing the tab.
        Shapes.getInstance().top = panelY = 10 + GameHelper.headerHeight;
    }
    /**
     * Handles the two ids the case 5 popup can offer: 10 closes the current tab and 2 returns to
     * subScreen.
     */
    public final void handleAltCommand(int id, int arg) {
        switch (id) {
            case 10: {
                this.removeChat(this.getChat(this.currentIndex));
                break;
            }
            case 2: {
                this.subScreen.show();
                this.subScreen = null;
                break;
            }
        }
    }
    /**
     * Ids come from MenuEntry objects: 2 and 4 go back, 10 closes the tab, 3 is the send command
     * of private tabs, 5 opens the popup menu, and 1 is the send command of the server tab.
     */
    public final void handleCommand(int id, int arg) {
        switch (id) {
            case 2: {
                this.subScreen.show();
                this.subScreen = null;
                break;
            }
            case 10: {
                this.removeChat(this.getChat(this.currentIndex));
                break;
            }
            case 4: {
                this.subScreen.show();
                this.subScreen = null;
                break;
            }
            case 3: {
                final String text;
                // An empty input does nothing and falls through to break.
                if (!ChatScreen.inputField.getText().equals("")) {
                    final ChatTab chat = this.getChat(this.currentIndex);
                    String report;
                    // messages containing "hack" are sent as a report together with the tab's entries
                    if ((text = ChatScreen.inputField.getText()).indexOf("hack") != -1) {
                        // The typed line is echoed into the tab with the player's name, as on the
                        // normal send path.
                        chat.addLine(new StringBuffer().append(GameMidlet.currentPlayer.name).append(": ").append(text).toString());
                        // The report is the text, one space, then every entry joined with no
                        // separator; e.g. text "hack x" with entries "a" and "b" gives "hack x
                        // ab".
                        report = new StringBuffer().append(text).append(" ").toString();
                        for (int i = 0; i < chat.entries.size(); ++i) {
                            report = new StringBuffer().append(report).append((String)chat.entries.elementAt(i)).toString();
                        }
                        ChatSender.getInstance().sendReport(chat.id, report);
                        ChatScreen.inputField.setText("");
                        return;
                    }
                    // Sends before clearing, so the text is read while the field still holds it;
                    // the local echo follows.
                    ChatSender.getInstance().sendPrivateMessage(chat.id, text);
                    ChatScreen.inputField.setText("");
                    chat.addLine(new StringBuffer().append(GameMidlet.currentPlayer.name).append(": ").append(text).toString());
                    return;
                }
                break;
            }
            case 5: {
                final Vector<MenuEntry> vector = new Vector<MenuEntry>();
                // The server tab gets no close entry, so only private tabs can be closed from this
                // menu.
                if (this.getChat(this.currentIndex) != this.serverChat) {
                    vector.addElement(new MenuEntry(Strings.closeLabel, 10));
                }
                vector.addElement(new MenuEntry(Strings.backLabel, 2));
                PopupMenu.getInstance().show(vector, 0);
                break;
            }
            case 1: {
                // Server chat is sent through PacketSender, unlike private tabs, which use
                // ChatSender.
                PacketSender.getInstance().sendChat(ChatScreen.inputField.getText());
                ChatScreen.inputField.setText("");
                break;
            }
        }
    }
    /**
     * Chooses the left soft key. In mode 0 it is back (id 4) on touch and menu (id 5) otherwise;
     * in other modes it is back for the server tab and close (id 10) for other tabs.
     */
    public final void setupCommands() {
        if (GameHelper.mode == 0) {
            if (TouchUi.enabled) {
                super.leftCommand = new MenuEntry(Strings.backLabel, 4);
            }
            else {
                super.leftCommand = new MenuEntry(Strings.menuLabel, 5);
            }
        }
        else if (this.getChat(this.currentIndex) == this.serverChat) {
            super.leftCommand = new MenuEntry(Strings.backLabel, 4);
        }
        else {
            super.leftCommand = new MenuEntry(Strings.closeLabel, 10);
        }
        // Every call builds a new server tab; the constructor depends on this, because serverChat
        // does not exist until here.
        this.serverChat = new ChatTab(Strings.serverChatTitle, -1, new MenuEntry(Strings.sendLabel, 1), ChatScreen.inputField.getCommand(), true);
    }
    /**
     * Order matters: margin is set before the input field's x is derived from it, relayout places
     * the field, and setupCommands creates serverChat before it is adjusted and added as tab 0.
     */
    public ChatScreen() {
        this.chats = new Vector();
        this.showInput = true;
        this.defaultCommand = new MenuEntry(Strings.closeLabel, 10);
        if (GameHelper.mode == 0) {
            // Fixed 10 px for GameHelper.mode 0; other modes use Scale.edgeMargin for both.
            ChatScreen.panelY = 10;
            ChatScreen.margin = 10;
        }
        else {
            ChatScreen.panelY = (ChatScreen.margin = Scale.edgeMargin);
        }
        (ChatScreen.inputField = new InputField()).x = ChatScreen.margin + 5;
        this.relayout();
        ChatScreen.inputField.setFocused(true);
        ChatScreen.inputField.prepare();
        this.setupCommands();
        // Must follow setupCommands, which is where serverChat is created.
        this.serverChat.topOffset += 20;
        this.chats.addElement(this.serverChat);
        this.currentIndex = 0;
        // Loads tab 0's commands and input flag, so the screen is consistent before the first
        // enter.
        this.loadCurrent();
    }
    /**
     * Tab layout runs only while the screen is visible, but the input field is always placed at
     * the panel bottom; e.g. top 30, height 200 and field height 20 give y = 30 + 200 - 20 - 6 =
     * 204.
     */
    public final void relayout() {
        if (GameHelper.currentScreen == this) {
            this.layoutItems();
            this.getChat(this.currentIndex).layout();
        }
        ChatScreen.inputField.y = Shapes.getInstance().top + Shapes.getInstance().height - ChatScreen.inputField.height - 6;
        ChatScreen.inputField.width = GameHelper.screenWidth - (Shapes.getInstance().padding << 1) - 10;
    }
    /**
     * Makes the tab at currentIndex live: it clears its unread mark, takes its soft keys, restores
     * its draft and input flag, and lays it out.
     */
    private void loadCurrent() {
        this.getChat(this.currentIndex).unread = false;
        this.centerCommand = this.getChat(this.currentIndex).centerCommand;
        this.rightCommand = this.getChat(this.currentIndex).rightCommand;
        // A draft is restored only for tabs that have a center command. Admin tabs have none.
        if (this.centerCommand != null) {
            ChatScreen.inputField.setText(this.getChat(this.currentIndex).draft);
        }
        this.showInput = this.getChat(this.currentIndex).hasInput;
        this.getChat(this.currentIndex).layout();
        if (GameHelper.currentScreen == this) {
            Shapes.getInstance().setTitle(this.getChat(this.currentIndex).title, this.currentIndex);
        }
    }
    /**
     * Routes an incoming message to the tab with this id, creating the tab titled with the sender
     * when none exists.
     */
    public final void receiveMessage(final int id, final String sender, final String text) {
        ChatTab chat;
        if ((chat = this.findChat(id)) == null) {
            // A sender named "admin" gets a read-only tab with no send command, no input command
            // and no input field.
            chat = new ChatTab(sender, id, !sender.equals("admin") ? new MenuEntry(Strings.sendLabel, 3) : null, !sender.equals("admin") ? ChatScreen.inputField.getCommand() : null,
                    !sender.equals("admin"));
            this.addChat(chat);
        }
        else {
            // Only existing tabs are marked unread; a newly created tab is not.
            chat.unread = true;
            if (GameHelper.currentScreen == this) {
                this.refreshChatIcons();
            }
        }
        chat.addMessage(sender, text);
    }
    /**
     * Linear search that returns the first tab with a matching id, or null.
     */
    private ChatTab findChat(final int n) {
        for (int i = 0; i < this.chats.size(); ++i) {
            if (((ChatTab)this.chats.elementAt(i)).id == n) {
                return (ChatTab)this.chats.elementAt(i);
            }
        }
        return null;
    }
    /**
     * Returns null when n is at or past the end of the tab list.
     */
    public final ChatTab getChat(final int n) {
        if (n < this.chats.size()) {
            return (ChatTab)this.chats.elementAt(n);
        }
        return null;
    }
    /**
     * Paint order: opener as background, dimming layer, panel, then the current tab at the content
     * origin.
     */
    public final void paint(Graphics g) {
        this.subScreen.paintAsBackground(g);
        GameHelper.paintLayer(g);
        Shapes.getInstance().paint(g);
        g.translate(ChatScreen.margin, ChatScreen.panelY + Shapes.titleHeight + Scale.border);
        this.getChat(this.currentIndex).paint(g);
        if (this.showInput) {
            // Translating by the negated current offset restores the origin to 0,0, because the
            // input field's x and y are screen coordinates.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            ChatScreen.inputField.paint(g);
        }
        // Touch devices draw their own soft keys instead of the base screen's.
        if (TouchUi.enabled) {
            TouchUi.paintSoftKeys(g, super.leftCommand, this.centerCommand, this.rightCommand);
            return;
        }
        super.paint(g);
    }
    /**
     * Saves the current draft, moves by step with wrap-around, and loads the new tab; e.g. with 3
     * tabs, step -1 from 0 gives 2 and step 1 from 2 gives 0.
     */
    private void switchChat(final int step) {
        this.getChat(this.currentIndex).draft = ChatScreen.inputField.getText();
        this.currentIndex += step;
        if (this.currentIndex < 0) {
            this.currentIndex = this.chats.size() - 1;
        }
        if (this.currentIndex >= this.chats.size()) {
            this.currentIndex = 0;
        }
        this.loadCurrent();
        this.getChat(this.currentIndex).activate();
        // Each switch starts the new tab at the shared scroll start position.
        ChatTab.scroll = ChatTab.scrollStart;
    }
    public final void onKeyPressed(final int key) {
        // Key -3 steps to the previous tab and -4 to the next; the same key still reaches the
        // input field and the base handler afterwards.
        if (key == -3) {
            this.switchChat(-1);
        }
        if (key == -4) {
            this.switchChat(1);
        }
        if (this.showInput) {
            ChatScreen.inputField.onKey(key);
        }
        super.onKeyPressed(key);
    }
    public final void update() {
        // On touch with GameHelper.mode other than 0, the skin updates the soft keys in place of the
        // base update.
        if (TouchUi.enabled && GameHelper.mode != 0) {
            GameHelper.skin.updateSoftKeys(super.leftCommand, this.centerCommand, this.rightCommand);
        }
        else {
            super.update();
        }
        // A pointer release is consumed only when it hit a tab arrow, which gives a nonzero step;
        // otherwise it is left for others to read.
        if (GameHelper.pointerReleased) {
            final int step;
            if ((step = Shapes.getInstance().pollTabStep()) != 0) {
                this.switchChat(step);
                GameHelper.pointerReleased = false;
            }
        }
        this.getChat(this.currentIndex).update();
    }
    public final void tick() {
        if (this.showInput) {
            ChatScreen.inputField.tick();
        }
        // Keeps the opener animating while it is painted behind the chat.
        if (this.subScreen != null) {
            this.subScreen.tick();
        }
    }
    /**
     * Clamps currentIndex to the last tab after removal; e.g. closing tab 2 of 3 leaves 2 tabs, so
     * the index becomes 1.
     */
    public final void removeChat(final ChatTab chat) {
        this.chats.removeElement(chat);
        if (this.currentIndex >= this.chats.size()) {
            this.currentIndex = this.chats.size() - 1;
        }
        Shapes.getInstance().selectedTab = this.currentIndex;
        Shapes.getInstance().setTabCount(this.chats.size());
        this.refreshChatIcons();
        this.loadCurrent();
    }
    /**
     * Finds or creates the tab for id, announces a newly created tab with a start line, and makes
     * it current.
     */
    public final void addSystemMessage(final int id, final String name) {
        ChatTab chat;
        if ((chat = this.findChat(id)) == null) {
            chat = new ChatTab(name, id, new MenuEntry(Strings.sendLabel, 3), ChatScreen.inputField.getCommand(), true);
            this.addChat(chat);
            chat.addLine(new StringBuffer().append(Strings.chatStartedPrefix).append(name).toString());
        }
        for (int i = 0; i < this.chats.size(); ++i) {
            if (this.chats.elementAt(i) == chat) {
                this.currentIndex = i;
            }
        }
        // If the chat is hidden, the tab is remembered so that enter opens on it rather than on
        // the newest tab.
        this.chosen = GameHelper.currentScreen != this ? chat : null;
        this.loadCurrent();
    }
    /**
     * Shapes is updated only while the chat is visible; otherwise enter passes the tab count
     * through layoutItems.
     */
    public final void addChat(final ChatTab chat) {
        this.chats.addElement(chat);
        if (GameHelper.currentScreen == this) {
            Shapes.getInstance().setTabCount(this.chats.size());
            this.refreshChatIcons();
        }
    }
    /**
     * Unread tabs get icon 4 and all others icon 0.
     */
    private void refreshChatIcons() {
        for (int i = 0; i < this.chats.size(); ++i) {
            if (this.getChat(i).unread) {
                Shapes.getInstance().setTabIcon(4, i);
            }
            else {
                Shapes.getInstance().setTabIcon(0, i);
            }
        }
    }
}
