package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * The framed panel that most screens draw under their content: a title bar (with tab arrows and
 * markers when there is more than one tab) over a filled body. One panel is laid out at a time,
 * by whichever screen is showing. Also holds a plain rectangle fill for the HUD bars.
 */
public final class Shapes {
    /**
     * One panel object is shared; each setup overwrites the previous screen's layout.
     */
    private static Shapes instance;
    /** Height of the title bar. */
    public static int titleHeight;

    public String title;
    public int width;
    public int height;
    /** Left x of the panel; the panel is centred, so it is also the right margin. */
    public int padding;
    /** Top y of the panel. setup centres it; callers may move it afterwards. */
    public int top;
    public int selectedTab;
    /** Content origin, under the title bar (set by paint). */
    public int offsetX;
    public int offsetY;
    private int tabCount;
    private int[] tabIcons = new int[1];

    public static Shapes getInstance() {
        if (instance == null) {
            instance = new Shapes();
        }
        // callers size their panels with titleHeight before setup
        titleHeight = Scale.fontHeight + 2 * Scale.border;
        return instance;
    }

    public final void setup(String title, int width, int height, int tabCount) {
        this.title = title;
        this.width = width;
        this.height = height;
        this.selectedTab = 0;
        // Centres the panel. A 240 px screen with a 200 px panel gives 20; a panel wider than the
        // screen gives a negative value.
        this.padding = (GameHelper.screenWidth - width) / 2;
        this.top = (GameHelper.screenHeight - height) / 2;
        // selectedTab has already been reset to 0; setTabCount keeps the markers of tabs that
        // still exist.
        this.setTabCount(tabCount);
    }

    public final void setTitle(String title, int selected) {
        this.title = title;
        this.selectedTab = selected;
    }

    public final void setTabCount(int count) {
        // At least one slot is kept, so tabIcons is never empty even for a count of 0.
        int[] icons = new int[count > 0 ? count : 1];
        // Markers of the tabs that remain are kept; added tabs start at 0, the plain marker.
        System.arraycopy(this.tabIcons, 0, icons, 0, Math.min(icons.length, this.tabIcons.length));
        this.tabIcons = icons;
        this.tabCount = count;
    }

    /**
     * icon 0 is the plain marker; any other value (4 = unread) marks the tab.
     */
    public final void setTabIcon(int icon, int tab) {
        // A tab outside the array is ignored.
        if (tab >= 0 && tab < this.tabIcons.length) {
            this.tabIcons[tab] = icon;
        }
    }

    /**
     * Read while GameHelper.pointerReleased is set: -1 or +1 when the release hit the left or right
     * tab arrow of the title bar, else 0.
     */
    public final int pollTabStep() {
        // A single tab has no arrows drawn, so a release cannot step.
        if (this.tabCount < 2) {
            return 0;
        }
        // The hit areas are titleHeight squares at the two ends of the title bar, the same places
        // paint draws the arrows.
        if (GameHelper.isPointerIn(this.padding, this.top, titleHeight, titleHeight)) {
            return -1;
        }
        if (GameHelper.isPointerIn(this.padding + this.width - titleHeight, this.top, titleHeight, titleHeight)) {
            return 1;
        }
        return 0;
    }

    public final void paint(Graphics g) {
        int x = this.padding;
        int y = this.top;
        // shadow, body and frame
        g.setColor(0x1E120A);
        // The shadow, 3 px down and right, is drawn first so the body covers all but its edge.
        g.fillRect(x + 3, y + 3, this.width, this.height);
        g.setColor(0x3B2615);
        g.fillRect(x, y, this.width, this.height);
        g.setColor(0x6B3F16);
        g.fillRect(x, y, this.width, titleHeight);
        g.setColor(0xE0B060);
        // Width minus 1 keeps the outline inside the filled area.
        g.drawRect(x, y, this.width - 1, this.height - 1);
        g.drawLine(x, y + titleHeight, x + this.width - 1, y + titleHeight);
        if (this.title != null) {
            g.setColor(0xFFFFFF);
            GameHelper.font.drawText(g, this.title, x + this.width / 2, y + Scale.border, 2);
        }
        if (this.tabCount > 1) {
            // arrows at both ends of the title bar
            int cy = y + titleHeight / 2;
            // Arrows run from a to 3a inward. With titleHeight 20, a is 5, so the left arrow spans
            // x+5 to x+15 and is 10 px tall.
            int a = titleHeight / 4;
            g.setColor(0xFFFFFF);
            g.fillTriangle(x + a, cy, x + 3 * a, cy - a, x + 3 * a, cy + a);
            int rx = x + this.width;
            g.fillTriangle(rx - a, cy, rx - 3 * a, cy - a, rx - 3 * a, cy + a);
            // one marker per tab under the title bar; the selected one is larger
            int step = 8;
            // The marker row is centred: 3 tabs at a step of 8 start 12 px left of the centre.
            int mx = x + this.width / 2 - this.tabCount * step / 2;
            int my = y + titleHeight + 3;
            for (int i = 0; i < this.tabCount; ++i) {
                // A marked tab is red whatever its selection; the size still shows which tab is
                // selected.
                g.setColor(this.tabIcons[i] != 0 ? 0xE03020 : (i == this.selectedTab ? 0xE0B060 : 0x6B3F16));
                int s = i == this.selectedTab ? 5 : 3;
                // Centres the square in a 6 px cell: a 5 px marker is offset 0 and a 3 px marker
                // is offset 1.
                g.fillRect(mx + i * step + (6 - s) / 2, my + (6 - s) / 2, s, s);
            }
        }
        // offsetX and offsetY only hold this layout after paint, so content drawn with them has to
        // come after it.
        this.offsetX = x;
        this.offsetY = y + titleHeight + Scale.border;
    }

    public static void fillRect(int x, int y, int width, int height, int rgb, Graphics g) {
        // A zero or negative size draws nothing and leaves the colour unchanged.
        if (width <= 0 || height <= 0) {
            return;
        }
        g.setColor(rgb);
        g.fillRect(x, y, width, height);
    }
}
