package unnamed;

/**
 * Callback that passes the item's id to CityScreen.
 */
final class ItemDropCallback implements Action {
	private final Sprite item;

	ItemDropCallback(final Sprite theItem) {
		item = theItem;
	}

	/**
	 * Only the item's id is passed on.
	 */
	public final void execute() {
		CityScreen.sellItem(item.id);
	}
}
