package unnamed;

import main.GameHelper;

/**
 * Yes-answer of "remove this object?". The server answers -81 with the item and its tile, and
 * CityMapScreen.removeObject then takes it off the map and hides the loading indicator.
 */
final class RemoveConfirmAction implements Action {
   private final PlacedItem target;

   RemoveConfirmAction(PlacedItem target) {
      this.target = target;
   }

   public final void execute() {
      // -81: item id and the object's tile (its pixel position / 24).
      PacketWriter writer = ScreenManager.getInstance();
      writer.writeCommand((byte)-81);
      writer.putShort(this.target.itemId);
      // Tiles are 24 pixels and the division rounds down, so x = 100 sends tile 4.
      writer.putByte(this.target.x / 24);
      writer.putByte(this.target.y / 24);
      writer.send();
      // The indicator stays until the server's -81 answer reaches removeObject.
      GameHelper.showLoading();
   }
}
