package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * One tab of ChatScreen: its lines, the soft keys it installs and the unsent draft. Lines are
 * wrapped to the panel width and drawn newest at the bottom; the visible tab scrolls with a drag
 * (or the up/down keys on tabs without input) and follows new lines while scrolled to the end.
 */
public final class ChatTab {
    /** Scroll in px of the visible tab. */
    public static int scroll;
    /** The scroll that shows the newest lines of the tab last activated. */
    public static int scrollStart;

    public String title;
    /** Partner id: -1 server tab, -2 invite tab, else the player private messages go to. */
    public int id;
    public boolean hasInput;
    /** Raw lines, oldest first. */
    public Vector entries = new Vector();
    public boolean unread;
    public MenuEntry centerCommand;
    public MenuEntry rightCommand;
    public String draft = "";
    /** y where the text starts inside the panel content. */
    public int topOffset;
    private String[] lines = new String[0];
    private int maxScroll;
    /** Scrolled to the end: new lines stay in view. */
    private boolean follow = true;
    /**
     * -1 means no drag is in progress.
     */
    private int dragY = -1;

    public ChatTab(String title, int id, MenuEntry center, MenuEntry right, boolean hasInput) {
        this.title = title;
        this.id = id;
        this.centerCommand = center;
        this.rightCommand = right;
        this.hasInput = hasInput;
    }

    public final void addLine(String line) {
        this.entries.addElement(line);
        // only the last 50 lines are kept
        if (this.entries.size() > 50) {
            this.entries.removeElementAt(0);
        }
        // Every new line rewraps the whole log (at most 50 entries) and recomputes maxScroll.
        this.layout();
    }

    public final void addMessage(String sender, String text) {
        this.addLine(sender + ": " + text);
    }

    private int lineHeight() {
        return Scale.fontHeight + 2;
    }

    /** Height left for text under topOffset (and above the input field). */
    private int viewHeight() {
        // This depends on topOffset and on the input field's height, so both must be set before
        // layout runs.
        int h = Shapes.getInstance().height - Shapes.titleHeight - 2 * Scale.border - this.topOffset;
        if (this.hasInput) {
            h -= ChatScreen.inputField.height + 6;
        }
        return h;
    }

    /**
     * Re-wraps every line to the panel width.
     */
    public final void layout() {
        Vector wrapped = new Vector();
        // the clip width of paint (ChatScreen's panel width less 10) less 5 px on each side of the
        // text, known even while another screen holds the panel
        int width = GameHelper.screenWidth - (ChatScreen.margin << 1) - 20;
        for (int i = 0; i < this.entries.size(); ++i) {
            String[] part = GameHelper.font.wrapText((String)this.entries.elementAt(i), width);
            for (int j = 0; j < part.length; ++j) {
                wrapped.addElement(part[j]);
            }
        }
        this.lines = new String[wrapped.size()];
        wrapped.copyInto(this.lines);
        // For example, 12 wrapped lines at 14 px give 168. With a view of 120 that makes maxScroll
        // 48. A log shorter than the view gives 0.
        this.maxScroll = this.lines.length * this.lineHeight() - this.viewHeight();
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    /** g is at the panel content origin. */
    public final void paint(Graphics g) {
        int view = this.viewHeight();
        g.setClip(0, this.topOffset, GameHelper.screenWidth - (ChatScreen.margin << 1) - 10, view);
        int lh = this.lineHeight();
        // scroll is static and shared by all tabs; only the visible tab reads and changes it.
        int y = this.topOffset - scroll;
        // short logs sit at the bottom of the view
        if (this.lines.length * lh < view) {
            // For example, 3 lines of 14 px in a 120 px view start 78 px down.
            y += view - this.lines.length * lh;
        }
        for (int i = 0; i < this.lines.length; ++i, y += lh) {
            // Only lines at least partly inside the view are drawn; the clip trims those on the
            // edge.
            if (y + lh > this.topOffset && y < this.topOffset + view) {
                GameHelper.font.drawText(g, this.lines[i], 5, y, 0);
            }
        }
        // The full-screen clip is restored for whatever paints next.
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
    }

    /** After a tab switch: the tab opens on its newest lines. */
    public final void activate() {
        // scroll itself is not moved here. Because follow is set, the next update jumps it to
        // maxScroll.
        scrollStart = this.maxScroll;
        this.follow = true;
    }

    public final void update() {
        // keys 2 and 8 type into a tab with input, so only tabs without one scroll by key
        if (!this.hasInput && GameHelper.keyStates[2]) {
            // Scrolling up stops following. Scrolling down does not, but reaching the end turns
            // following back on below.
            scroll -= this.lineHeight();
            this.follow = false;
        }
        if (!this.hasInput && GameHelper.keyStates[8]) {
            scroll += this.lineHeight();
        }
        if (GameHelper.pointerPressed) {
            this.dragY = GameHelper.pointerY;
        }
        if (this.dragY != -1 && GameHelper.pointerY != this.dragY) {
            // The content moves with the finger: dragging down 10 px lowers scroll by 10 and shows
            // older lines.
            scroll -= GameHelper.pointerY - this.dragY;
            this.dragY = GameHelper.pointerY;
            this.follow = false;
        }
        if (GameHelper.pointerReleased) {
            this.dragY = -1;
        }
        // Reaching the end by key or drag resumes following, so lines added later stay in view.
        if (scroll >= this.maxScroll) {
            this.follow = true;
        }
        // While following, scroll is pinned to the end. Otherwise it is only capped at maxScroll.
        if (this.follow || scroll > this.maxScroll) {
            scroll = this.maxScroll;
        }
        // This check comes last, so a maxScroll of 0 also ends at 0.
        if (scroll < 0) {
            scroll = 0;
        }
    }
}
