package unnamed;

/**
 * Fire on a wardrobe item: opens its purchase prompt. The try-on is done by the entry's highlight.
 */
final class ItemSlotButtonAction implements Action {
   private final ItemDef entry;

   ItemSlotButtonAction(ItemDef entry) {
      this.entry = entry;
   }

   public final void execute() {
      // This only shows the prompt; nothing is bought until one of its buttons runs.
      CityScreen.showItemDialog(this.entry);
   }
}
