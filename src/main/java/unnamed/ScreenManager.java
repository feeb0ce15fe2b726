package unnamed;

import main.GameHelper;

/**
 * Requests about houses and the player's look: visiting and entering a house, editing its tiles
 * and objects, the friends in it, poses and item views.
 */
public final class ScreenManager extends PacketWriter {
   /**
    * One shared writer for every request in this class; getInstance has no locking, so the first
    * call creates it.
    */
   private static ScreenManager instance;

   public static ScreenManager getInstance() {
      if (instance == null) {
         instance = new ScreenManager();
      }

      return instance;
   }

   /**
    * Tiles are sent as bytes; facing is 0 or 2.
    */
   public final void sendMoveItem(int itemId, int fromX, int fromY, int toX, int toY, int facing) {
      // Each request is begin with the message id, its fields in a fixed order, then flush. The
      // server reads them in that order, so keep the order and the field sizes.
      this.begin((byte)-75);
      this.putShort(itemId);
      this.putByte(fromX);
      this.putByte(fromY);
      this.putByte(toX);
      this.putByte(toY);
      this.putByte(facing);
      this.flush();
   }

   /**
    * Asks for the house of that owner; the answer is loaded by CityMapScreen.load.
    */
   public final void sendEnterRoom(int ownerId) {
      this.begin((byte)-72);
      this.putInt(ownerId);
      this.flush();
   }

   /**
    * Flag 0 asks for the price of the new grid, flag 1 confirms it.
    */
   public final void sendTiles(short[] tiles, int flag) {
      // The flag goes first, so the server knows whether this is a price check or the final grid
      // before the tiles arrive.
      this.begin((byte)-74);
      this.putByte(flag);
      // The count comes before the entries, so the reader knows how many shorts follow. An empty
      // array sends a count of 0 and no entries.
      this.putShort(tiles.length);
      for (int i = 0; i < tiles.length; ++i) {
         this.putShort(tiles[i]);
      }

      this.flush();
   }

   public final void sendRename(String name, int first, int second) {
      this.begin((byte)-79);
      this.writeString(name);
      // The two bytes follow the name in this order.
      this.putByte(first);
      this.putByte(second);
      this.flush();
   }

   /**
    * Asks which friends are in which house; the answer goes to CityMapScreen.onVisitResult.
    */
   public final void requestFriends(int mode) {
      this.begin((byte)-71);
      this.putByte(mode);
      this.flush();
   }

   /**
    * The house to enter is remembered in CityScreen.pendingRoomId until the tile map is ready.
    */
   public final void sendVisit(int userId) {
      // Set before the request goes out, so the id is in place whenever the reply is handled.
      CityScreen.pendingRoomId = userId;
      this.begin((byte)-70);
      this.putInt(userId);
      this.flush();
      // The loading indicator comes up only after the request has been flushed.
      GameHelper.showLoading();
   }

   /**
    * Going home: a visit to the player's own house.
    */
   public final void sendVisitHome(int userId) {
      this.sendVisit(userId);
   }

   /**
    * Visiting a friend's house from the friend list.
    */
   public final void sendVisitFriend(int userId) {
      this.sendVisit(userId);
   }

   /**
    * Poses go out as they are, animations offset by 100 (see CityScreen.setAnimation).
    */
   public final void sendPose(int pose) {
      this.begin((byte)57);
      this.putByte(pose);
      this.flush();
   }

   /**
    * Asks for the player's pet state again after its favourite item changed.
    */
   public final void refreshPlayer(int playerId) {
      this.begin((byte)105);
      this.putInt(playerId);
      this.flush();
   }

   public final void open(int itemId, int mode) {
      this.begin((byte)115);
      this.putShort(itemId);
      this.putByte(mode);
      this.flush();
   }
}
