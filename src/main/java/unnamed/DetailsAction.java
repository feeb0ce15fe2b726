package unnamed;

import java.util.Vector;

import main.GameHelper;

/**
 * The "Details" key of a server list: a popup of the list's actions. Each popup entry is a
 * DetailsAction holding its choice, which sends the action for the list's owner. The server
 * answers -1 with a message.
 */
final class DetailsAction implements Action {
   private final FriendListScreen screen;
   private final String cacheKey;
   private final String[] texts;
   private final int ownerId;
   private final byte friendType;
   private final byte[] actionIds;
   // -1 for the soft key itself, otherwise the chosen index into texts/actionIds.
   private final int choice;

   DetailsAction(FriendListScreen screen, String cacheKey, String[] texts, int ownerId, byte friendType, byte[] actionIds) {
      this(screen, cacheKey, texts, ownerId, friendType, actionIds, -1);
   }

   private DetailsAction(FriendListScreen screen, String cacheKey, String[] texts, int ownerId, byte friendType, byte[] actionIds, int choice) {
      this.screen = screen;
      this.cacheKey = cacheKey;
      this.texts = texts;
      this.ownerId = ownerId;
      this.friendType = friendType;
      this.actionIds = actionIds;
      this.choice = choice;
   }

   public final void execute() {
      // A popup entry (choice 0 or more) sends its action. The soft key itself (choice -1) builds
      // the popup instead.
      if (this.choice != -1) {
         // -103: owner id, list type, action id, list key.
         PacketWriter writer = ScreenManager.getInstance();
         writer.writeCommand((byte)-103);
         writer.putInt(this.ownerId);
         writer.putByte(this.friendType);
         // choice indexes actionIds just as it indexes texts, so actionIds needs at least as many
         // elements as texts.
         writer.putByte(this.actionIds[this.choice]);
         writer.writeString(this.cacheKey);
         writer.send();
         GameHelper.showLoading();
         return;
      }
      // A reload is under way; its answer rebuilds this key.
      if (FriendListScreen.isPending(this.screen)) {
         return;
      }
      Vector entries = new Vector();
      for (int i = 0; i < this.texts.length; ++i) {
         // Every entry shares the same arrays and key and differs only in its index.
         entries.addElement(new MenuEntry(this.texts[i], new DetailsAction(this.screen, this.cacheKey, this.texts, this.ownerId, this.friendType, this.actionIds, i)));
      }
      PopupMenu.getInstance().show(entries, 0);
   }
}
