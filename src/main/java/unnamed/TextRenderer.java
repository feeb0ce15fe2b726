package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text drawing, measuring and wrapping operations shared by the screens' name and text renderers.
 */
public interface TextRenderer {
	void drawText(final Graphics g, final String text, final int lx, final int y, final int align);

	int measureText(final String text);

	String[] wrapText(final String text, final int lw);

	Vector wrapTextLines(final String text, final int lw);

	String formatText(final String key, final String text1, final String text2);

	String[] splitText(final String format, final String timeboost);

	int getLineHeight();
}
