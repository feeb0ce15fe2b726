package unnamed;

import java.util.Vector;

import main.GameHelper;

/**
 * State of the farm being shown: its animals, its bag and owned objects, the tile definitions
 * and the objects placed on its two layers. Filled from the server's farm messages.
 */
public final class Level {
   private static Level instance;
   // animals (Unit, WanderingTarget)
   public static Vector units = new Vector();
   // farm id, the first field of the farm action messages
   public static int levelId;
   // owned objects (SlotInfo), counted against what is placed on the layers
   public static Vector slots = new Vector();
   // the bag (SlotInfo): seeds, food, medicine
   public static Vector items = new Vector();
   // tile and object definitions (MapTile)
   public static Vector tiles = new Vector();
   // placed objects: [0] layer-1 tiles, [1] layer-4 tiles
   public static Vector[] layers = new Vector[] { new Vector(), new Vector() };
   // shown by the toggle entry: icon 64 while count > 0, else 63
   public static SlotInfo status = new SlotInfo();
   // item chosen for the current farm action
   public static Item currentItem;
   // tiles kept free left and right of the area where targets roam
   public static int margin;
   public static int edgeMargin;
   // answer for ids without a definition
   private static final MapTile EMPTY_TILE = new MapTile();

   static {
      EMPTY_TILE.spriteIndex = -1;
      EMPTY_TILE.label = "";
   }

   public static Level getInstance() {
      if (instance == null) {
         instance = new Level();
      }
      return instance;
   }

   /**
    * Opens a chat tab with that friend; open also switches to the chat screen.
    */
   public final void startChat(int userId, boolean open) {
      Actor friend = FriendListScreen.findFriendById(userId);
      ChatScreen.getInstance().addSystemMessage(userId, friend == null ? String.valueOf(userId) : friend.name);
      if (open) {
         ChatScreen.getInstance().enter(GameHelper.currentScreen);
      }
   }

   // the bag slots, listed before the owned objects
   public static Vector visibleSlots() {
      return items;
   }

   public static MapTile tileAt(int id) {
      for (int i = 0; i < tiles.size(); ++i) {
         MapTile tile = (MapTile)tiles.elementAt(i);
         if (tile.tileType == id) {
            return tile;
         }
      }
      return EMPTY_TILE;
   }

   /**
    * Ends every target's chase; WanderingTarget.pendingId is kept for the spawn that follows.
    */
   public static void clearTargets() {
      for (int i = 0; i < units.size(); ++i) {
         Object unit = units.elementAt(i);
         if (unit instanceof WanderingTarget) {
            ((WanderingTarget)unit).active = false;
         }
      }
   }

   /**
    * A target reached the player: the server gets item itemId used on that unit (message 65).
    */
   public static void spawn(int itemId, int unitId) {
      PacketWriter.getInstance().sendIntByteShort65(levelId, unitId, itemId);
   }
}
