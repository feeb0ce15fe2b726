/*
 * Menu entry that draws its sprite centred in a message-log cell. When activated while the log
 * shows its type, it builds the city selection for the item and refills the log with slot, price,
 * value and city lines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * Menu entry showing an item icon; selecting it lists the item's details in
 * the message log.
 */
final class ItemSlotButton extends MenuEntry {
	private final Sprite item;
	private final byte type;

	ItemSlotButton(final String label, final Action action, final Sprite theItem, final byte itemType) {
		super(label, action);
		item = theItem;
		type = itemType;
	}

	public final void paintContent(final Graphics g, final int xOffset, final int yOffset) {
		item.draw(g, xOffset + MessageLog.cellSize / 2, yOffset + MessageLog.cellSize / 2, 3);
	}

	public final void activate() {
		// Activation does nothing unless the log's current index equals this button's type; the
		// sprite is cast to ItemDef, so it must be one.
		if (type == MessageLog.currentIndex) {
			CityScreen.buildSelectionFor((ItemDef) item);
			MessageLog.clear();
			String newHeader = "";
			// Types 20, 10, 40 and 50 choose the slot label prefix; any other type gets an empty
			// prefix.
			if (item.type == 20) {
				newHeader = Strings.faceLabel;
			}
			else if (item.type == 10) {
				newHeader = Strings.headLabel;
			}
			else if (item.type == 40) {
				newHeader = Strings.topLabel;
			}
			else if (item.type == 50) {
				newHeader = Strings.bottomLabel;
			}

			MessageLog.add(new StringBuffer(String.valueOf(newHeader)).append(Registry.describe(item)).toString());
			MessageLog.add(new StringBuffer(String.valueOf(Strings.priceLabel)).append(GameHelper.formatPrice(item.prices[0], item.prices[1], false)).toString());
			MessageLog.add(new StringBuffer(String.valueOf(Strings.valueLabel)).append(Registry.priceText(item)).toString());
			MessageLog.add(new StringBuffer(String.valueOf(Strings.utilityMenuItems[0])).append(CityScreen.outfitPreview.cityName).toString());
		}
	}
}
