/*
 * Menu entry without a label whose paint draws six labelled progress bars for an ItemStats in the
 * right half of the message log.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu entry that draws an item's stat bars.
 */
final class ItemStatsRenderer extends MenuEntry {
	private final ItemStats stats;

	ItemStatsRenderer(final Action theCallback, final ItemStats theStats) {
		super(null, theCallback);
		stats = theStats;
	}

	public final void paintContent(final Graphics g, final int xLeft, final int yTop) {
		final int infoX = MessageLog.width / 2 + 7;
		// The log body (height less title and two borders) is split into 7 rows; for example 280 -
		// 30 - 10 = 240 gives 34 px rows.
		final int lineHeight = (MessageLog.height - BaseScreen.titleHeight - (Scale.border << 1)) / 7;
		// Centres a bar vertically in the first row; each later bar moves down one row.
		final int infoY = (lineHeight / 2) - CityScreen.barImage.getHeight() / 2;
		int offsetY = infoY;
		CityScreen.drawProgressBar(g, new StringBuffer(String.valueOf(Strings.repeatTexts[0])).append(stats.name).toString(), infoX, offsetY,
				stats.header);
		offsetY += lineHeight;
		CityScreen.drawProgressBar(g, Strings.repeatTexts[1], infoX, offsetY, stats.value1);
		offsetY += lineHeight;
		CityScreen.drawProgressBar(g, Strings.repeatTexts[2], infoX, offsetY, stats.value2);
		offsetY += lineHeight;
		// value4 is drawn under the fourth label and value3 under the fifth.
		CityScreen.drawProgressBar(g, Strings.repeatTexts[3], infoX, offsetY, stats.value4);
		offsetY += lineHeight;
		CityScreen.drawProgressBar(g, Strings.repeatTexts[4], infoX, offsetY, stats.value3);
		offsetY += lineHeight;
		CityScreen.drawProgressBar(g, Strings.repeatTexts[5], infoX, offsetY, stats.value5);
	}
}
