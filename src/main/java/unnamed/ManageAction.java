package unnamed;

import main.GameHelper;

/**
 * The "Manage" key of a list other than the friend list: sends the selected row for the list's
 * owner. The server answers -1 with a message.
 */
final class ManageAction implements Action {
   private final FriendListScreen screen;
   private final int ownerId;
   private final byte friendType;

   ManageAction(FriendListScreen screen, int ownerId, byte friendType) {
      this.screen = screen;
      this.ownerId = ownerId;
      this.friendType = friendType;
   }

   public final void execute() {
      // Rows are FriendRows for access 0 lists and Actors otherwise (parseResponse).
      Object row = FriendListScreen.friends.elementAt(this.screen.selectedIndex);
      // Any row that is not a FriendRow must be an Actor, or the cast fails.
      int rowId = row instanceof FriendRow ? ((FriendRow)row).id : ((Actor)row).id;
      // -104: owner id, list type, row id.
      PacketWriter writer = ScreenManager.getInstance();
      writer.writeCommand((byte)-104);
      writer.putInt(this.ownerId);
      writer.putByte(this.friendType);
      writer.putInt(rowId);
      writer.send();
      // The loading view shows while the server's -1 answer is awaited.
      GameHelper.showLoading();
   }
}
