package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The one text renderer behind GameHelper.font, nameFont, titleFont and the other styles: a device
 * Font plus a text colour and a 1 px shadow, so the text reads on light and dark panels alike.
 */
public final class GameFont implements TextRenderer {
	private final Font font;
	private final int color;
	private final int shadow;

	public GameFont(int style, int size, int color, int shadow) {
		this.font = Font.getFont(Font.FACE_SYSTEM, style, size);
		this.color = color;
		this.shadow = shadow;
	}

	/**
	 * y is the top of the text; align 0 puts x at the left edge, 1 at the right edge, 2 at the
	 * centre (CityScreen's stat bars right-align with 1, the popups centre with 2).
	 */
	public final void drawText(final Graphics g, final String text, final int lx, final int y, final int align) {
		if (text == null) {
			return;
		}

		// Any align value other than 1 or 2 draws left-aligned.
		int anchor = Graphics.TOP | (align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT);
		g.setFont(this.font);
		// Passing the same colour for shadow and text turns the shadow off and saves a second
		// draw.
		if (this.shadow != this.color) {
			g.setColor(this.shadow);
			// The shadow is drawn first, 1 px right and down, so the text lands on top of it.
			g.drawString(text, lx + 1, y + 1, anchor);
		}

		g.setColor(this.color);
		g.drawString(text, lx, y, anchor);
	}

	public final int measureText(final String text) {
		return text == null ? 0 : this.font.stringWidth(text);
	}

	public final String[] wrapText(final String text, final int lw) {
		Vector lines = wrapTextLines(text, lw);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Breaks at '\n' and between words; a word wider than the line is cut by characters.
	 */
	public final Vector wrapTextLines(final String text, final int lw) {
		Vector lines = new Vector();
		if (text == null) {
			return lines;
		}

		String[] paragraphs = splitText(text, "\n");
		for (int p = 0; p < paragraphs.length; ++p) {
			String rest = paragraphs[p];
			while (this.font.stringWidth(rest) > lw) {
				// Longest prefix that fits, then back up to the last space inside it.
				int end = 1;
				while (end < rest.length() && this.font.substringWidth(rest, 0, end + 1) <= lw) {
					++end;
				}

				// A space at index 0 is ignored, since cutting there would yield an empty line.
				// For example, "hello world" fitting to "hello wo" gives end 8 and space 5, so the
				// line is "hello" and rest is "world".
				int space = rest.lastIndexOf(' ', end);
				if (space > 0) {
					end = space;
				}

				lines.addElement(rest.substring(0, end));
				// trim drops the space at the break along with any leading spaces of the next
				// line.
				rest = rest.substring(end).trim();
			}

			// The remainder is always added, so an empty paragraph still takes one blank line.
			lines.addElement(rest);
		}

		return lines;
	}

	/**
	 * Returns text with every marker replaced by replacement (the top-up links put the user name
	 * in place of a marker this way).
	 */
	public final String formatText(final String text, final String marker, final String replacement) {
		StringBuffer out = new StringBuffer();
		int from = 0;
		int at;
		// An empty marker would match at the same index forever. In that case the text is returned
		// unchanged.
		while ((at = text.indexOf(marker, from)) >= 0 && marker.length() > 0) {
			out.append(text.substring(from, at)).append(replacement);
			from = at + marker.length();
		}

		return out.append(text.substring(from)).toString();
	}

	/**
	 * Splits text at every occurrence of the separator.
	 */
	public final String[] splitText(final String text, final String separator) {
		Vector parts = new Vector();
		int from = 0;
		int at;
		while ((at = text.indexOf(separator, from)) >= 0) {
			parts.addElement(text.substring(from, at));
			from = at + separator.length();
		}

		// The tail is always added, so "a\n" splits into "a" and "".
		parts.addElement(text.substring(from));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public final int getLineHeight() {
		return this.font.getHeight();
	}
}
