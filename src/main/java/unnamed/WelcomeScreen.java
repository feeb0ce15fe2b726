/*
 * Builds a welcome panel sized to the wrapped welcome text, paints it over a dark fill and goes to
 * the city on any input. onEnter wraps the text and sizes the shared Shapes panel before the base
 * class enters, and paint reads that panel's offsets and width, so onEnter must run first. OK, any
 * key and a tap all end in onMenuCommand, which enters the city screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * The welcome panel the server opens after login (packet -69). OK, any key or a tap goes on to
 * the city.
 */
public final class WelcomeScreen extends BaseScreen {
    /**
     * Empty until onEnter, so a paint before it draws the panel with no text.
     */
    private String[] lines = new String[0];

    public final void onEnter() {
        int width = GameHelper.screenWidth - 20;
        this.lines = GameHelper.font.wrapText(Strings.welcomeText, width - 4 * Scale.border);
        // Height is the title, three borders and one row of font height + 2 per line; for 4 lines,
        // font height 12 and border 4 that is titleHeight + 12 + 56.
        Shapes.getInstance().setup(Strings.welcomeTitle, width, Shapes.titleHeight + 3 * Scale.border + this.lines.length * (Scale.fontHeight + 2), 1);
        this.leftCommand = null;
        this.centerCommand = new MenuEntry(Strings.okLabel, 0, this);
        this.rightCommand = null;
        super.onEnter();
    }

    public final void onMenuCommand(int id) {
        CityScreen.getInstance().onEnter();
    }

    public final void onKeyPressed(int keyCode) {
        this.onMenuCommand(0);
    }

    public final void update() {
        super.update();
        // The release flag is cleared before leaving, so the city does not act on the same tap.
        if (GameHelper.currentScreen == this && GameHelper.pointerReleased) {
            GameHelper.pointerReleased = false;
            this.onMenuCommand(0);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0x1E120A);
        g.fillRect(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        Shapes panel = Shapes.getInstance();
        panel.paint(g);
        int y = panel.offsetY + Scale.border;
        for (int i = 0; i < this.lines.length; ++i) {
            GameHelper.font.drawText(g, this.lines[i], panel.offsetX + panel.width / 2, y, 2);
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
