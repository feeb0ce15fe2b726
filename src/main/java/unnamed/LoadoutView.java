package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameHelper;
import main.GameMidlet;

/**
 * Draws the content of LoadoutScreen's panel: the side row (tab 1 or 2), the outfit row and the
 * GameMidlet.avatar preview standing below them. The graphics origin is the panel's content corner.
 */
public final class LoadoutView {
	// The preview backdrop, a vertical gradient rendered once; release() frees it.
	private Image backdrop;

	/**
	 * selection is the focused row (0 side, 1 outfit); cooldownA and cooldownB light the left and
	 * right arrow for a few ticks after a move.
	 */
	public final void drawLoadout(Graphics g, int selection, byte tab, int cooldownA, int cooldownB) {
		int width = Shapes.getInstance().width;
		int rowHeight = Scale.fontHeight + 6;
		int previewTop = 2 * rowHeight + 8;
		// This is the space left under the two rows. E.g. a panel height of 200, title 20, border
		// 4 and rowHeight 18 give previewTop 44 and a preview height of 200 - 20 - 8 - 44 = 128.
		int previewHeight = Shapes.getInstance().height - Shapes.titleHeight - 2 * Scale.border - previewTop;
		// At least 10 px, so that makeBackdrop never asks Image.createImage for a zero or negative
		// height, which it rejects.
		if (previewHeight < 10) {
			previewHeight = 10;
		}

		// The gradient is rebuilt only when the panel size changes, or after release().
		if (this.backdrop == null || this.backdrop.getWidth() != width - 8 || this.backdrop.getHeight() != previewHeight) {
			this.backdrop = makeBackdrop(width - 8, previewHeight);
		}

		// Any tab other than 2 shows the first side label.
		String side = Strings.sideLabels[tab == 2 ? 1 : 0];
		drawRow(g, side, 2, width, rowHeight, selection == 0, cooldownA, cooldownB);
		drawRow(g, Strings.outfitLabel, 2 + rowHeight + 4, width, rowHeight, selection == 1, cooldownA, cooldownB);

		g.drawImage(this.backdrop, 4, previewTop, Graphics.TOP | Graphics.LEFT);
		// The avatar's feet are 6 scaled px above the bottom of the preview.
		GameMidlet.avatar.paint(g, width / 2, previewTop + previewHeight - 6 * Scale.scale, false);
	}

	public final void release() {
		this.backdrop = null;
	}

	/**
	 * A row caption between two arrows; the arrows of the focused row light up while their
	 * cooldown runs.
	 */
	private static void drawRow(Graphics g, String caption, int y, int width, int height, boolean focused, int cooldownA, int cooldownB) {
		if (focused) {
			GameHelper.skin.paintHighlight(g, 4, y, width - 8, height);
		}

		GameHelper.font.drawText(g, caption, width / 2, y + 3, 2);
		int mid = y + height / 2;
		int size = height / 3;
		// Only the focused row's arrows can light up.
		g.setColor(focused && cooldownA > 0 ? 0xFFCC00 : 0xFFFFFF);
		g.fillTriangle(8, mid, 8 + size, mid - size, 8 + size, mid + size);
		g.setColor(focused && cooldownB > 0 ? 0xFFCC00 : 0xFFFFFF);
		g.fillTriangle(width - 8, mid, width - 8 - size, mid - size, width - 8 - size, mid + size);
	}

	private static Image makeBackdrop(int width, int height) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		for (int y = 0; y < height; ++y) {
			// From a dark blue at the top to a lighter floor colour at the bottom.
			int blue = 0x60 + 0x60 * y / height;
			g.setColor(0x20 + 0x30 * y / height, 0x30 + 0x40 * y / height, blue);
			g.drawLine(0, y, width - 1, y);
		}

		return image;
	}
}
