package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import main.GameHelper;
import main.GameMidlet;

/**
 * State of the farm being shown: its animals, its bag and owned objects, the tile definitions
 * and the objects placed on its two layers. Filled from the server's farm messages.
 */
public final class Level implements Listener {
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
      // tileAt never returns null: ids without a definition get this shared tile, marked by
      // spriteIndex -1 and an empty label.
      EMPTY_TILE.spriteIndex = -1;
      EMPTY_TILE.label = "";
   }

   /**
    * The instance is made on first use. The static farm data needs no instance; showMenu and
    * onMenuCommand do.
    */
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
      // A friend who is not in the friend list is labelled with the numeric id.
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
      // Linear search. If two definitions share an id, the first one wins.
      for (int i = 0; i < tiles.size(); ++i) {
         MapTile tile = (MapTile)tiles.elementAt(i);
         if (tile.tileType == id) {
            return tile;
         }
      }
      return EMPTY_TILE;
   }

   /**
    * Ends every target's chase; WanderingTarget.pendingId is kept for the item use that follows.
    */
   public static void clearTargets() {
      for (int i = 0; i < units.size(); ++i) {
         // Plain Units have no chase and are skipped.
         Object unit = units.elementAt(i);
         if (unit instanceof WanderingTarget) {
            ((WanderingTarget)unit).active = false;
         }
      }
   }

   /**
    * A target reached the player: the server gets item itemId used on that unit (message 65).
    */
   public static void useItemOnUnit(int itemId, int unitId) {
      // The argument order differs from this method's: farm id, then unit, then item.
      PacketWriter.getInstance().sendUseOnUnit(levelId, unitId, itemId);
   }

   /**
    * The farm (-105): farm id, the targets' pending id, the roaming margins, the status count;
    * the bag (id, name, count); the owned objects (id, name, count, then their tile's layer and
    * icon and how many are placed); the animals (id, kind, health, wandering, then alerted for a
    * wandering target, else x, y). The animals replace the old ones among the map's entities
    * (which moves them each frame); chasing targets head for the local player (playerPos).
    */
   public static void read(DataInputStream in) throws IOException {
      // The reads follow the message's field order exactly, so one read moved or skipped shifts
      // every field after it.
      levelId = in.readInt();
      WanderingTarget.pendingId = in.readShort();
      margin = in.readByte();
      edgeMargin = in.readByte();
      status.count = in.readShort();
      // The vectors are replaced, not cleared, so a reference taken before this read keeps the
      // previous farm's contents.
      items = new Vector();
      slots = new Vector();
      tiles = new Vector();
      layers = new Vector[] { new Vector(), new Vector() };
      // Counts are signed bytes, and the loop reads nothing for a count of 0 or below.
      for (int i = in.readByte(); i > 0; --i) {
         items.addElement(readSlot(in));
      }

      for (int i = in.readByte(); i > 0; --i) {
         SlotInfo slot = readSlot(in);
         slots.addElement(slot);
         MapTile tile = new MapTile();
         // Each owned object also defines a tile under its own id, which is how tileAt finds it.
         tile.tileType = (short)slot.id;
         tile.label = slot.name;
         tile.layer = in.readByte();
         tile.spriteIndex = in.readByte();
         tiles.addElement(tile);
         // The same MapTile is added once per placed copy. Layer 4 goes to layers[1]; every other
         // layer value goes to layers[0].
         for (int k = in.readByte(); k > 0; --k) {
            layers[tile.layer == 4 ? 1 : 0].addElement(tile);
         }
      }

      // The old animals have to leave Prefs.entities before units is replaced, or they would keep
      // being moved and drawn.
      for (int i = 0; i < units.size(); ++i) {
         Prefs.entities.removeElement(units.elementAt(i));
      }
      units = new Vector();
      // The player's position is taken once, before any target is made, and the targets head for
      // this copy.
      WanderingTarget.playerPos = new Point(GameMidlet.currentPlayer.x, GameMidlet.currentPlayer.y);
      for (int i = in.readByte(); i > 0; --i) {
         // Unit ids fit in one signed byte.
         int id = in.readByte();
         byte kind = in.readByte();
         int health = in.readByte();
         Unit unit;
         if (in.readBoolean()) {
            // Placed at random; an alerted target with a pending id heads for the player at once.
            WanderingTarget target = new WanderingTarget(id, kind);
            target.alerted = in.readBoolean();
            target.spawnAtRandom();
            target.updateState();
            target.initPosition();
            unit = target;
         } else {
            unit = new Unit(id, kind);
            // Java evaluates arguments left to right, so x is read before y.
            unit.moveTo(in.readShort(), in.readShort());
         }
         // Health is set last, for both kinds of unit.
         unit.health = health;
         units.addElement(unit);
         Prefs.entities.addElement(unit);
      }
   }

   private static SlotInfo readSlot(DataInputStream in) throws IOException {
      SlotInfo slot = new SlotInfo();
      // The field order is id, name, count. It is shared by the bag and the owned-object records.
      slot.id = in.readShort();
      slot.name = in.readUTF();
      slot.count = in.readShort();
      return slot;
   }

   /**
    * The farm menu: care for all (HealAllTask; the icon tells whether the status count is
    * positive), the bag and the notices.
    */
   public final void showMenu() {
      MenuEntry care = new ToggleIconItem(Strings.mainMenuItems[0]);
      care.action = new HealAllTask();
      MenuEntry bag = new FixedIconItem(Strings.itemsTab);
      bag.listener = this;
      Vector entries = new Vector();
      entries.addElement(care);
      entries.addElement(bag);
      entries.addElement(new MenuEntry(Strings.utilityMenuItems[2], 22, this));
      MenuScreen.getInstance().setList(entries);
   }

   /**
    * 14 opens the bag: its items, then the owned objects. 15 (the bag's left soft key) lists the
    * farm actions for the cell in front, whose item becomes the current item. 22 shows the
    * notices.
    */
   public final void onMenuCommand(int id) {
      if (id == 14) {
         Vector cells = new Vector();
         for (int i = 0; i < items.size(); ++i) {
            SlotInfo slot = (SlotInfo)items.elementAt(i);
            cells.addElement(new ItemButton(slot.name, slot.id, slot, i));
         }

         for (int i = 0; i < slots.size(); ++i) {
            SlotInfo slot = (SlotInfo)slots.elementAt(i);
            cells.addElement(new SlotButton(slot.name, slot.id, i));
         }

         // The menu list closes before the log opens on the single bag tab.
         MenuScreen.closeList();
         MessageLog.getInstance().setTabs(new String[] { Strings.itemsTab }, new Vector[] { cells }, null);
         MessageLog.getInstance().setCommand(new MenuEntry(Strings.actionLabel, 15, this), 0);
         MessageLog.getInstance().open();
      } else if (id == 15) {
         // This is the row under the log's cursor. Its arg is used as the item id for every action
         // below.
         MenuEntry cell = (MenuEntry)MessageLog.getInstance().lists[0].elementAt(MessageLog.currentIndex);
         (currentItem = new Item()).id = (short)cell.arg;
         Vector entries = new Vector();
         entries.addElement(new MenuEntry(Strings.farmActions[5], new UseItemAction((byte)1)));
         // The row index is narrowed to a byte.
         entries.addElement(new MenuEntry(Strings.farmActions[4], new SlotUseAction(cell.arg, (byte)MessageLog.currentIndex)));
         entries.addElement(new MenuEntry(Strings.farmActions[8], new ItemUseAction(cell.arg, cell.id)));
         entries.addElement(new MenuEntry(Strings.farmActions[9], new Bonus50Action(new OpenItemCommand(currentItem.id))));
         entries.addElement(new MenuEntry(Strings.farmActions[10], new Bonus100Action(new OpenItemCommand(currentItem.id))));
         entries.addElement(new MenuEntry(Strings.utilityMenuItems[1], new ItemActionListener(currentItem)));
         // Here the id is narrowed to a byte.
         entries.addElement(new MenuEntry(Strings.detailsLabel, new LookupByNameAction(ItemMenu.storage, (byte)cell.arg)));
         GameHelper.showDialog(cell.caption, entries);
      } else if (id == 22) {
         gamevn24h.reportCodeNotice();
         gamevn24h.reportHostName();
      }
   }
}
