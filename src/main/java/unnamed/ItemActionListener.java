/*
 * Executing opens the wrapped item's id through ScreenManager with argument 2.
 */
package unnamed;

final class ItemActionListener implements Action {

	private final Item item;

	ItemActionListener(Item item) {
		this.item = item;
	}

	public final void execute() {
		ScreenManager.getInstance().open(this.item.id, 2);
	}
}
