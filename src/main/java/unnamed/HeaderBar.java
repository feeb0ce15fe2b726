package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * The title strip across the top of the screen (GameHelper.headerHeight high).
 */
public final class HeaderBar {
    /** Area (zone) number shown with the room number; set by whoever enters an area. */
    public static int areaNumber = 1;

    public static void draw(Graphics g, String text) {
        int h = GameHelper.headerHeight;
        // Resets the clip to the whole screen so a clip left by earlier painting cannot cut the
        // bar.
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        g.setColor(0x1E120A);
        g.fillRect(0, 0, GameHelper.screenWidth, h);
        g.setColor(0x6B3F16);
        g.drawLine(0, h - 1, GameHelper.screenWidth, h - 1);
        // Text is centred across the screen and vertically inside the bar.
        GameHelper.font.drawText(g, text, GameHelper.screenWidth / 2, (h - Scale.fontHeight) / 2, 2);
    }
}
