package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * The help text in a panel over the city, shown instead of the city when one is entered in help
 * mode (ViewState.mode != 0) or from the help menu entry. Up/down scroll it; Back ends help mode
 * and returns to the city.
 */
public final class HelpPanel extends BaseScreen {
    private static HelpPanel instance;
    private String[] lines = new String[0];
    private int visibleLines;

    public static HelpPanel getInstance() {
        if (instance == null) {
            instance = new HelpPanel();
        }
        return instance;
    }

    public final void onEnter() {
        int width = GameHelper.screenWidth - 20;
        // Leaves a 20 pixel margin around the panel, between header and footer.
        int height = GameHelper.screenHeight - GameHelper.headerHeight - GameHelper.footerHeight - 20;
        Shapes.getInstance().setup(Strings.guide, width, height, 1);
        // Wrapped two borders narrower on each side, matching the 2 * border text inset in paint.
        this.lines = GameHelper.font.wrapText(Strings.helpText, width - 4 * Scale.border);
        // Rows of fontHeight + 2 that fit under the title; e.g. inner height 200, title 20, border
        // 4, font 12: (200 - 20 - 8) / 14 = 12 lines.
        this.visibleLines = (height - Shapes.titleHeight - 2 * Scale.border) / (Scale.fontHeight + 2);
        // selectedIndex is the first line shown, so the base up/down keys scroll
        this.selectedIndex = 0;
        this.leftCommand = null;
        this.centerCommand = null;
        // Back is the only command; it reaches onMenuCommand with id 0.
        this.rightCommand = new MenuEntry(Strings.backLabel, 0, this);
        super.onEnter();
    }

    public final void onMenuCommand(int id) {
        // Every command leaves help mode before the city is entered again.
        ViewState.mode = 0;
        CityScreen.getInstance().onEnter();
    }

    public final void dismiss() {
        this.onMenuCommand(0);
    }

    public final void setSelected(int index, boolean confirm) {
        // Keeps the first shown line between 0 and lines.length - visibleLines; when the text is
        // shorter than the panel that bound is negative and no move is accepted.
        if (index >= 0 && index <= this.lines.length - this.visibleLines) {
            super.setSelected(index, confirm);
        }
    }

    public final void paint(Graphics g) {
        CityScreen.getInstance().paintAsBackground(g);
        GameHelper.paintLayer(g);
        Shapes panel = Shapes.getInstance();
        panel.paint(g);
        int y = panel.offsetY;
        // Stops at the end of the text or after visibleLines lines, whichever comes first.
        for (int i = this.selectedIndex; i < this.lines.length && i < this.selectedIndex + this.visibleLines; ++i) {
            GameHelper.font.drawText(g, this.lines[i], panel.offsetX + 2 * Scale.border, y, 0);
            y += Scale.fontHeight + 2;
        }
        if (TouchUi.enabled) {
            TouchUi.paintSoftKeys(g, this.leftCommand, this.centerCommand, this.rightCommand);
        }
        else {
            super.paint(g);
        }
    }
}
