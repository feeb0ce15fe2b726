/*
 * Contract for text drawing: draw at a position with an alignment, measure width, wrap to a width
 * as an array or vector, replace a marker, split on a separator and report line height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public interface TextRenderer {
	void drawText(final Graphics g, final String text, final int lx, final int y, final int align);

	int measureText(final String text);

	String[] wrapText(final String text, final int lw);

	Vector wrapTextLines(final String text, final int lw);

	String formatText(final String text, final String marker, final String replacement);

	String[] splitText(final String text, final String separator);

	int getLineHeight();
}
