package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

import main.GameHelper;
import main.GameMidlet;

/**
 * Owns the connection to the game server. Every message travels as [byte type][int length]
 * [payload]. A reader thread queues what arrives; update() hands the queue out on the game
 * thread, so screens are only touched from there. Most types are handled in dispatch; all
 * others go to packetHandler (GameMessageHandler).
 */
public final class GameController implements Runnable {
   private static GameController instance;
   /** Receives the packets dispatch does not handle; set by GameMessageHandler.install(). */
   public PacketHandler packetHandler;
   /** Ticks to wait before the next turn, sent with packet 92. */
   public int turnDelay;
   private StreamConnection socket;
   private DataInputStream in;
   private DataOutputStream out;
   private boolean connected;
   /**
    * Vector's methods are synchronized. The reader thread only appends and the game thread only
    * removes from the front, so no extra lock is needed.
    */
   private Vector queue = new Vector();

   public static GameController getInstance() {
      if (instance == null) {
         instance = new GameController();
      }

      return instance;
   }

   /**
    * Opens the connection, starts the reader and logs in. The server address and the user name
    * come from the JAD (Game-Server, Game-User), else from the system properties game.server and
    * game.user, else the defaults localhost:7070 and player1.
    */
   public void connect() {
      String address = setting("Game-Server", "game.server", "localhost:7070");
      String user = setting("Game-User", "game.user", "player1");

      try {
         this.socket = (StreamConnection)Connector.open("socket://" + address);
         this.in = this.socket.openDataInputStream();
         this.out = this.socket.openDataOutputStream();
         // This must be set before the login is sent, because sendPacket drops every packet while
         // connected is false.
         this.connected = true;
         // The reader must start after in is assigned, because run captures this.in once and stops
         // when it changes.
         new Thread(this).start();
         // Login: the server answers with the player's own data (type 1), then the city (50).
         Packet login = new Packet((byte)1);
         login.writer().writeUTF(user);
         this.sendPacket(login);
      } catch (IOException e) {
         System.out.println("cannot connect to " + address + ": " + e);
      }
   }

   private static String setting(String appProperty, String systemProperty, String fallback) {
      String value = GameMidlet.midlet.getAppProperty(appProperty);
      if (value == null) {
         value = System.getProperty(systemProperty);
      }

      return value == null ? fallback : value;
   }

   /**
    * Closes the connection; its reader thread then ends quietly.
    */
   public void disconnect() {
      this.connected = false;
      // Take local copies first. Nulling this.in ends the old reader's loop and keeps its closing
      // exception from clearing connected.
      StreamConnection closing = this.socket;
      DataInputStream input = this.in;
      this.socket = null;
      this.in = null;

      try {
         if (closing != null) {
            input.close();
            this.out.close();
            closing.close();
         }
      } catch (IOException e) {
      }
   }

   /**
    * Writes one frame. Packets sent while not connected are dropped.
    */
   public synchronized void sendPacket(Packet packet) {
      if (!this.connected) {
         return;
      }

      try {
         byte[] payload = packet.toByteArray();
         this.out.writeByte(packet.type);
         // The length counts only the payload bytes, not the type byte or this int.
         this.out.writeInt(payload.length);
         this.out.write(payload);
         this.out.flush();
      } catch (IOException e) {
         System.out.println("send failed: " + e);
      }
   }

   /**
    * Reader thread: queues every frame until its connection ends. A reader left over from an
    * earlier connection (the MIDlet reconnects after a pause) stops without touching the new one.
    */
   public void run() {
      DataInputStream input = this.in;
      try {
         // The loop ends when disconnect or a new connect replaces this.in. A read error also ends
         // it.
         while (input == this.in) {
            byte type = input.readByte();
            byte[] payload = new byte[input.readInt()];
            input.readFully(payload);
            this.queue.addElement(new Packet(type, payload));
         }
      } catch (IOException e) {
         // Only the current connection's reader may clear connected. A stale reader's exception is
         // ignored.
         if (input == this.in) {
            System.out.println("connection closed: " + e);
            this.connected = false;
         }
      }
   }

   /**
    * Called by the game loop every frame: dispatches what the reader queued, in order.
    */
   public void update() {
      // Packets queued while dispatch runs are handled in this same call, because the loop runs
      // until the queue is empty.
      while (this.queue.size() > 0) {
         Packet packet = (Packet)this.queue.elementAt(0);
         this.queue.removeElementAt(0);
         this.dispatch(packet);
      }
   }

   /**
    * Fields are read in the order the server writes them. An error drops the rest of that packet
    * only, as in GameMessageHandler.
    */
   public void dispatch(Packet packet) {
      try {
         DataInputStream in = packet.getStream();
         switch (packet.type) {
         case 1:
            readLogin(in);
            break;
         case -1:
            // A notice, often the end of a request that showed the loading indicator.
            boolean logout = in.readBoolean();
            GameHelper.hideLoading();
            CityScreen.onConfirm(logout, in.readUTF());
            break;
         case 50: {
            byte map = in.readByte();
            byte index = in.readByte();
            short x = in.readShort();
            short y = in.readShort();
            // Entities sit between the position and the two map-object lists. The order of these
            // calls is the wire order.
            Vector entities = readEntities(packet);
            Vector mapObjects = readMapObjects(in);
            // Java evaluates arguments left to right, so the final readMapObjects reads the second
            // list after mapObjects.
            CityScreen.getInstance().enterCity(map, index, x, y, entities, mapObjects, readMapObjects(in));
            break;
         }
         case 113: {
            byte mapIndex = in.readByte();
            Vector entities = readEntities(packet);
            Vector mapObjects = readMapObjects(in);
            CityScreen.onDataLoaded(mapIndex, entities, mapObjects, readMapObjects(in));
            break;
         }
         case 112: {
            byte map = in.readByte();
            byte subMap = in.readByte();
            byte stride = in.readByte();
            byte[] tiles = new byte[in.readInt()];
            in.readFully(tiles);
            Image image = null;
            int imageLength = in.readInt();
            // A length of 0 or less means there is no image, and null is passed on.
            if (imageLength > 0) {
               byte[] png = new byte[imageLength];
               in.readFully(png);
               image = Image.createImage(png, 0, png.length);
            }

            short[] owners = new short[in.readShort()];
            for (int i = 0; i < owners.length; ++i) {
               owners[i] = in.readShort();
            }

            Vector mapObjects = readMapObjects(in);
            CityScreen.onMiniMapLoaded(tiles, map, subMap, stride, image, owners, mapObjects, readMapObjects(in));
            break;
         }
         case 97: {
            int playerId = in.readInt();
            CityScreen.getInstance().onStatsUpdate(playerId, readStats(in));
            break;
         }
         case 116:
            CityScreen.getInstance().showStats(readStats(in));
            break;
         case 98: {
            int requestId = in.readInt();
            int targetId = in.readInt();
            String title = in.readUTF();
            // Counts read as signed bytes cap a list at 127 entries. A higher count reads as
            // negative.
            String[] options = new String[in.readByte()];
            for (int i = 0; i < options.length; ++i) {
               options[i] = in.readUTF();
            }

            CityScreen.openPrompt(requestId, targetId, title, options);
            break;
         }
         case 99: {
            byte type = in.readByte();
            int category = in.readInt();
            String title = in.readUTF();
            short[] itemIds = null;
            short count = in.readShort();
            // A count of -1 yields null item ids, while 0 yields an empty array. The receiver has
            // to tell the two apart.
            if (count != -1) {
               itemIds = new short[count];
               for (int i = 0; i < count; ++i) {
                  itemIds[i] = in.readShort();
               }
            }

            int value = in.readInt();
            String[] labels = readStrings(in);
            CityScreen.openChoice(type, category, title, itemIds, value, labels, readStrings(in));
            break;
         }
         case 100: {
            short questId = in.readShort();
            CityScreen.completeQuest(questId, in.readInt());
            break;
         }
         case 101: {
            short itemId = in.readShort();
            int amount = in.readInt();
            byte currency = in.readByte();
            CityScreen.onItemUsed(itemId, amount, currency, in.readUTF());
            break;
         }
         case 102: {
            int playerId = in.readInt();
            CityScreen.equipItem(playerId, in.readShort());
            break;
         }
         case 103: {
            Vector list = new Vector();
            short count = in.readShort();
            for (int i = 0; i < count; ++i) {
               list.addElement(new InventoryEntry(in.readShort()));
            }

            CityScreen.getInstance().onSelectionListReady(list);
            break;
         }
         case 104: {
            int playerId = in.readInt();
            CityScreen.removeItemFromPlayer(playerId, in.readShort());
            break;
         }
         case 105: {
            int playerId = in.readInt();
            CityScreen.setPlayerState(playerId, in.readByte());
            break;
         }
         case 106: {
            int playerId = in.readInt();
            CityScreen.setPlayerRank(playerId, in.readShort());
            break;
         }
         case 107: {
            // Pending invites; CityScreen's menu reads the list without a null check.
            Vector invites = new Vector();
            byte count = in.readByte();
            for (int i = 0; i < count; ++i) {
               PlayerInfo info = new PlayerInfo();
               info.id = in.readInt();
               info.name = in.readUTF();
               info.status = in.readByte();
               invites.addElement(info);
            }

            // Even with zero invites this is an empty Vector, never null. It is assigned before
            // the list is shown.
            CityScreen.inviteList = invites;
            CityScreen.showInviteList(invites);
            break;
         }
         case 120: {
            // The players of the city's menus (CityScreen.buildPlayerMenu and the map button):
            // [byte n][n x ([int id][UTF name][short level])].
            Vector players = new Vector();
            byte count = in.readByte();
            for (int i = 0; i < count; ++i) {
               PlayerInfo info = new PlayerInfo();
               info.id = in.readInt();
               info.name = in.readUTF();
               info.level = in.readShort();
               players.addElement(info);
            }

            // The whole list is replaced each time. Entries are not merged.
            CityScreen.playerList = players;
            break;
         }
         case 108: {
            byte type = in.readByte();
            int owner = in.readInt();
            short duration = in.readShort();
            int effectId = in.readInt();
            short x = in.readShort();
            CityScreen.spawnEffect(type, owner, duration, effectId, x, in.readShort());
            break;
         }
         case 109: {
            int owner = in.readInt();
            CityScreen.updateEffect(owner, in.readInt());
            break;
         }
         case 110: {
            EffectEvent event = new EffectEvent();
            event.type = in.readByte();
            CityScreen.onEffect(event);
            break;
         }
         case 111: {
            // A scripted walk: the points the player follows.
            int playerId = in.readInt();
            Vector route = new Vector();
            short count = in.readShort();
            for (int i = 0; i < count; ++i) {
               short x = in.readShort();
               // Each point is x then y. The second readShort runs as an argument after x is read.
               route.addElement(new Point(x, in.readShort()));
            }

            CityScreen.setRoute(playerId, route);
            break;
         }
         case 114:
            CityScreen.enterCityById(in.readInt());
            break;
         case 115:
            CityScreen.showItemById(in.readInt());
            break;
         case -21: {
            // A request from another player, shown as a chat with accept and reply buttons.
            Actor sender = new Actor();
            sender.id = in.readInt();
            sender.name = in.readUTF();
            CityScreen.openChat(sender, in.readUTF());
            break;
         }
         case -92: {
            int from = in.readInt();
            String fromName = in.readUTF();
            ChatScreen.getInstance().receiveMessage(from, fromName, in.readUTF());
            break;
         }
         case -99:
            // The whole payload is the friend list in the layout parseResponse reads.
            FriendListScreen.cache.put(FriendListScreen.CACHE_KEY, packet.toByteArray());
            FriendListScreen.getInstance().loadCached(FriendListScreen.CACHE_KEY);
            break;
         case -95: {
            RoomSelectScreen screen = RoomSelectScreen.getInstance();
            // roomNumber is set before setRooms and layoutRooms run.
            screen.roomNumber = in.readByte();
            Vector rooms = new Vector();
            short count = in.readShort();
            for (int i = 0; i < count; ++i) {
               RoomEntry room = new RoomEntry();
               room.name = in.readUTF();
               room.avatarId = in.readShort();
               room.playerCount = in.readByte();
               room.playerCountText = in.readUTF();
               room.badge = in.readByte();
               room.playable = in.readBoolean();
               room.locked = in.readBoolean();
               rooms.addElement(room);
            }

            screen.setRooms(rooms);
            screen.layoutRooms();
            GameHelper.hideLoading();
            // The screen is entered only when it is not already showing, so a repeated answer only
            // refreshes the rooms.
            if (GameHelper.currentScreen != screen) {
               screen.show();
            }
            break;
         }
         case -89: {
            Vector items = new Vector();
            short count = in.readShort();
            for (int i = 0; i < count; ++i) {
               ShopItem item = new ShopItem();
               item.label = in.readUTF();
               item.action = in.readUTF();
               item.code = in.readUTF();
               items.addElement(item);
            }

            // The items must be set before the screen shows: its tick reads them.
            TopUpScreen.getInstance().setItems(items);
            GameHelper.hideLoading();
            // Like -95, a repeated answer only replaces the items and does not enter the screen
            // again.
            if (GameHelper.currentScreen != TopUpScreen.getInstance()) {
               TopUpScreen.getInstance().enter(GameHelper.currentScreen);
            }
            break;
         }
         case -94: {
            String text = in.readUTF();
            // The items are cleared even when no message follows. An empty text shows nothing.
            TopUpScreen.getInstance().setItems(new Vector());
            GameHelper.hideLoading();
            if (text.length() > 0) {
               GameHelper.showMessage(text);
            }
            break;
         }
         case -70:
         case -71: {
            // Status 0 enters a house (the people are its neighbours); otherwise the list says
            // which house each friend is in.
            byte status = in.readByte();
            byte roomIndex = in.readByte();
            short version = in.readShort();
            Vector people = readPeople(packet);
            // Only status 0 replaces the stored room members. For other statuses the stored list
            // is kept.
            if (status == 0) {
               Prefs.roomMembers = people;
            }

            CityMapScreen.getInstance().onVisitResult(status, roomIndex, version, people);
            break;
         }
         case -73: {
            short threshold = in.readShort();
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            CityMapScreen.getInstance().saveTileMap(png, threshold);
            break;
         }
         case -72: {
            byte playerIndex = in.readByte();
            int ownerId = in.readInt();
            byte width = in.readByte();
            short[] tiles = new short[in.readShort()];
            for (int i = 0; i < tiles.length; ++i) {
               tiles[i] = in.readShort();
            }

            Vector objects = new Vector();
            short count = in.readShort();
            for (int i = 0; i < count; ++i) {
               PlacedItem placed = new PlacedItem();
               placed.itemId = in.readShort();
               placed.x = in.readShort();
               placed.y = in.readShort();
               placed.facing = in.readByte();
               objects.addElement(placed);
            }

            // The people list follows the placed objects on the wire, so readPeople is the last
            // argument.
            CityMapScreen.getInstance().load(playerIndex, ownerId, tiles, width, objects, readPeople(packet));
            break;
         }
         case -43: {
            // A price of -1 means the tile is not for sale.
            TileOption[] cells = new TileOption[in.readByte()];
            for (int i = 0; i < cells.length; ++i) {
               cells[i] = new TileOption();
               cells[i].name = in.readUTF();
               cells[i].goldPrice = in.readInt();
               cells[i].coinPrice = in.readInt();
            }

            CityMapScreen.getInstance().setCells(cells);
            break;
         }
         case -74: {
            short status = in.readShort();
            CityMapScreen.getInstance().onResult(status, in.readUTF());
            break;
         }
         case -80: {
            PlacedItem placed = new PlacedItem();
            placed.itemId = in.readShort();
            placed.x = in.readShort();
            placed.y = in.readShort();
            placed.facing = in.readByte();
            CityMapScreen.getInstance().addObject(placed);
            GameHelper.hideLoading();
            break;
         }
         case -81: {
            // Here x and y are tile coordinates, as removeObject expects.
            PlacedItem placed = new PlacedItem();
            placed.itemId = in.readShort();
            // Unlike -80, these positions are single bytes.
            placed.x = in.readByte();
            placed.y = in.readByte();
            CityMapScreen.getInstance().removeObject(placed);
            break;
         }
         case -87: {
            short pageOffset = in.readShort();
            byte sourceFlag = in.readByte();
            Vector bag = readStorage(in);
            // The first list read is the bag, and the second follows it on the wire.
            CityMapScreen.getInstance().setData(bag, readStorage(in), pageOffset, sourceFlag);
            GameHelper.hideLoading();
            break;
         }
         case -88: {
            boolean success = in.readBoolean();
            CityMapScreen.getInstance().onConfirm(success, in.readUTF());
            break;
         }
         case -84:
            // The server asks for a name for the house.
            CityMapScreen.showRenamePrompt();
            break;
         case -101: {
            byte code = in.readByte();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            ItemMenu.storage.store(code, data);
            break;
         }
         case -105:
            // The farm, asked for by the city menu; its menu opens.
            Level.read(in);
            GameHelper.hideLoading();
            Level.getInstance().showMenu();
            break;
         default:
            // If packetHandler is still null, the NullPointerException is caught below and the
            // packet is dropped.
            this.packetHandler.handlePacket(packet);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Layout: id, name, hero type, the three currencies, worn item ids, home city, account
    * number, then the six stats. It fills the current player object (a reset makes a new one);
    * the server sends it again after the character is created.
    */
   private static void readLogin(DataInputStream in) throws IOException {
      Actor player = GameMidlet.currentPlayer;
      // The server sends this packet again after character creation. Clearing first stops worn
      // items from being added twice.
      player.items.removeAllElements();
      player.id = in.readInt();
      player.name = in.readUTF();
      player.heroType = in.readByte();
      // Exactly three currencies are read, so currencies needs at least three slots.
      for (int i = 0; i < 3; ++i) {
         player.currencies[i] = in.readInt();
      }

      byte count = in.readByte();
      for (int i = 0; i < count; ++i) {
         player.addItem(new ItemRef(in.readShort()));
      }

      player.homeCity = in.readByte();
      player.accountId = in.readInt();
      GameMidlet.stats = readStats(in);
      // Returning here skips navigate(9) until a login with a nonzero hero type arrives.
      if (player.heroType == 0) {
         // No character yet: loadCityMap sends the player to the character creation first.
         CityScreen.getInstance().loadCityMap();
         return;
      }

      // The walking world: moves are sent to the server from now on. The city follows.
      Navigator.getInstance().navigate(9);
   }

   /**
    * Six bytes: health, energy, hunger, mood, hygiene, social.
    */
   private static ItemStats readStats(DataInputStream in) throws IOException {
      ItemStats stats = new ItemStats();
      stats.name = "";
      // The stats keep the wire order: header holds health, and value1 to value5 hold energy
      // through social.
      stats.header = in.readByte();
      stats.value1 = in.readByte();
      stats.value2 = in.readByte();
      stats.value3 = in.readByte();
      stats.value4 = in.readByte();
      stats.value5 = in.readByte();
      return stats;
   }

   /**
    * [short n], then per entity a kind byte: 0 a player in GameMessageHandler.readActor's layout,
    * 5 an effect [byte type][short duration][int effect id][int owner][short x][short y].
    */
   private static Vector readEntities(Packet packet) throws IOException {
      DataInputStream in = packet.getStream();
      Vector entities = new Vector();
      short count = in.readShort();
      for (int i = 0; i < count; ++i) {
         byte kind = in.readByte();
         // Any other kind reads nothing beyond its kind byte.
         if (kind == 0) {
            entities.addElement(GameMessageHandler.readActor(packet));
         } else if (kind == 5) {
            byte type = in.readByte();
            short duration = in.readShort();
            // The effect id comes before the owner on the wire. The owner, x and y go to setup in
            // that order.
            Effect effect = new Effect(type, duration, in.readInt());
            int owner = in.readInt();
            short x = in.readShort();
            effect.setup(owner, x, in.readShort());
            entities.addElement(effect);
         }
      }

      return entities;
   }

   /**
    * [short n] (-1 for none), then per object [short id][byte column][byte row][UTF name].
    */
   private static Vector readMapObjects(DataInputStream in) throws IOException {
      short count = in.readShort();
      // -1 gives null, while 0 gives an empty Vector. Callers receive either one.
      if (count == -1) {
         return null;
      }

      Vector objects = new Vector();
      for (int i = 0; i < count; ++i) {
         MapObject object = new MapObject();
         object.id = in.readShort();
         object.column = in.readByte();
         object.row = in.readByte();
         object.name = in.readUTF();
         objects.addElement(object);
      }

      return objects;
   }

   /**
    * [short n], then per person readActor's layout followed by [byte room index][byte status].
    */
   private static Vector readPeople(Packet packet) throws IOException {
      Vector people = new Vector();
      short count = packet.getStream().readShort();
      for (int i = 0; i < count; ++i) {
         Actor person = GameMessageHandler.readActor(packet);
         // These reads line up only if packet.getStream() returns the stream readActor also reads
         // from.
         person.roomIndex = packet.getStream().readByte();
         person.status = packet.getStream().readByte();
         people.addElement(person);
      }

      return people;
   }

   /**
    * [short n][n x short item id].
    */
   private static Vector readStorage(DataInputStream in) throws IOException {
      Vector items = new Vector();
      short count = in.readShort();
      for (int i = 0; i < count; ++i) {
         InventoryEntry item = new InventoryEntry();
         item.itemId = in.readShort();
         items.addElement(item);
      }

      return items;
   }

   /**
    * [byte n] (-1 for none), then n strings.
    */
   private static String[] readStrings(DataInputStream in) throws IOException {
      byte count = in.readByte();
      // -1 gives null, while 0 gives an empty array.
      if (count == -1) {
         return null;
      }

      String[] strings = new String[count];
      for (int i = 0; i < count; ++i) {
         strings[i] = in.readUTF();
      }

      return strings;
   }

   /**
    * Another player moved: [int id][short x][short y][byte facing][short speed].
    */
   public static void handleMove(Packet packet) throws IOException {
      DataInputStream in = packet.getStream();
      int playerId = in.readInt();
      short x = in.readShort();
      short y = in.readShort();
      byte facing = in.readByte();
      CityScreen.onPlayerMoved(playerId, x, y, facing, in.readShort());
   }

   /**
    * Public chat from a player on the map: [int id][UTF text].
    */
   public static void handleChat(Packet packet) throws IOException {
      DataInputStream in = packet.getStream();
      int playerId = in.readInt();
      CityScreen.addMessage(playerId, in.readUTF());
   }
}
