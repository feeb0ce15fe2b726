package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * A stand-in for the game server, which cannot be had. It is not the real server and knows
 * nothing of it beyond what the client's own code sends and reads back: it listens on the
 * loopback interface, speaks the client's frame [byte type][int length][payload] (big-endian,
 * strings as writeUTF) and answers each request with the messages the client parses, built from
 * what the request carried and from a little state kept in memory for the run: players and
 * their positions, friends, houses (tiles, objects, stored items), card-room tables with
 * passwords, the fishing round and each player's farm (bag, objects, animals). Several clients
 * may connect; each one is another player.
 * One more player, "Lan" (user "resident"), stands on the start map, kept by the server itself,
 * beside a shopkeeper (a non-player character) who sells from the client's own catalogue.
 * Top-ups are never paid here: cards are refused and exchanges fail for want of funds, unless
 * setPaymentsAccepted(true) is called (for tests). Unknown opcodes are logged and not answered.
 *
 * Start: java -cp target/classes stubs.GameServer [port]   (default 7070, or -Dgame.port)
 * In a test: new GameServer(0).start(), getPort(), stop().
 */
public class GameServer {
   public static final int DEFAULT_PORT = 7070;
   /** Ids from here up are non-player characters; the client opens a prompt for them. */
   static final int NPC_ID = 2000000000;
   /** The map every player starts on. */
   static final int START_MAP = 0;
   /** The map of the exchange (the client's TopUpScreen in exchange mode), and its world-map city. */
   static final int EXCHANGE_MAP = 25;
   static final int EXCHANGE_CITY = 822;
   /** House tile size: the client cuts the tile sheet at 24 px times its zoom; zoom 1 here. */
   static final int TILE = 24;
   /** The fish that can bite (item ids of the client's catalogue, items.txt). */
   static final short[] FISH = {19, 20, 21};
   /** What a new player wears: body, cap, face, shirt, jeans (side 1) and the bamboo rod. */
   static final short[] STARTER_ITEMS = {0, 1, 3, 4, 6, 16};
   /** What the server pays for any item sold from the bag (request 118). */
   static final int SALE_PRICE = 50;
   /**
    * The client's item catalogue (items.txt, on the classpath beside the stand-in), from its I
    * and H lines: per item id (Short) {parent, type, price 1 in coins, price 2 in gold}; from its
    * F lines (house furniture, ids from 101) {-2, 0, price 1 in coins, price 2 in gold}.
    */
   static final Hashtable CATALOGUE = catalogue();
   /** The shop category the shopkeeper sells (items.txt: 6, the rare hats and glasses). */
   static final int SHOP_CATEGORY = 6;

   private final int port;
   private ServerSocket listener;
   private boolean running;
   private final Vector clients = new Vector();
   /** Accounts by user name; kept for the whole run, so a player who logs in again finds them. */
   private final Hashtable accounts = new Hashtable();
   /** Card-room tables by room number. */
   private final Hashtable rooms = new Hashtable();
   private final Timer timer = new Timer(true);
   private final Random random = new Random();
   private int nextId = 1001;
   private boolean paymentsAccepted;
   /**
    * Hero type of a new account: 0, so the client opens the character creation first and the
    * player gets one by creating the character (-100); tests may set another.
    */
   private byte newHeroType = 0;

   /** A player the server keeps on the start map itself, so the city is never empty. */
   private final Account resident = new Account();
   /** A shopkeeper beside her, a non-player character (an id above NPC_ID): her prompt sells. */
   private final Account shopkeeper = new Account();

   public GameServer(int port) {
      this.port = port;
      this.resident.id = 1000;
      this.resident.user = "resident";
      this.resident.name = "Lan";
      this.resident.x = 150;
      this.resident.y = 150;
      this.resident.level = 3;
      this.accounts.put(this.resident.user, this.resident);
      this.shopkeeper.id = NPC_ID + 1;
      this.shopkeeper.name = "Cô Mai";
      this.shopkeeper.items = shorts(new short[] {0, 2, 5, 4, 7});
      this.shopkeeper.x = 240;
      this.shopkeeper.y = 120;
   }

   /** Reads the catalogue; without it nothing can be bought. */
   static Hashtable catalogue() {
      Hashtable items = new Hashtable();
      try {
         BufferedReader in = new BufferedReader(new InputStreamReader(GameServer.class.getResourceAsStream("/items.txt"), "UTF-8"));
         for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] f = line.split("\\|");
            if (line.startsWith("I|") || line.startsWith("H|")) {
               items.put(Short.valueOf(f[1]), new int[] {Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[5]), Integer.parseInt(f[6])});
            } else if (line.startsWith("F|")) {
               items.put(Short.valueOf(f[1]), new int[] {-2, 0, Integer.parseInt(f[4]), Integer.parseInt(f[5])});
            }
         }

         in.close();
      } catch (Exception e) {
         log("no item catalogue: " + e);
      }

      return items;
   }

   public static void main(String[] args) throws IOException {
      System.setProperty("java.awt.headless", "true");
      int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("game.port", DEFAULT_PORT).intValue();
      new GameServer(port).start();
      // The server's threads are daemons (a test's JVM must be able to end); this one keeps the
      // process up until it is killed.
      try {
         Thread.sleep(Long.MAX_VALUE);
      } catch (InterruptedException e) {
      }
   }

   /**
    * Binds the loopback port (0 picks a free one, see getPort) and accepts clients on a thread.
    */
   public void start() throws IOException {
      this.listener = new ServerSocket(this.port, 50, InetAddress.getLoopbackAddress());
      this.running = true;
      log("listening on 127.0.0.1:" + this.getPort());
      Thread acceptor = new Thread(new Runnable() {
         public void run() {
            acceptLoop();
         }
      }, "server-accept");
      acceptor.setDaemon(true);
      acceptor.start();
   }

   public void stop() {
      this.running = false;
      this.timer.cancel();
      try {
         this.listener.close();
      } catch (IOException e) {
      }

      synchronized (this) {
         for (int i = 0; i < this.clients.size(); ++i) {
            ((Client)this.clients.elementAt(i)).close();
         }
      }

      log("stopped");
   }

   public int getPort() {
      return this.listener.getLocalPort();
   }

   /**
    * true makes top-up cards and currency exchanges succeed; by default nothing is ever paid.
    */
   public synchronized void setPaymentsAccepted(boolean accepted) {
      this.paymentsAccepted = accepted;
   }

   /**
    * The hero type of the accounts created from now on; 1 skips the character creation (for tests).
    */
   public synchronized void setNewHeroType(int heroType) {
      this.newHeroType = (byte)heroType;
   }

   /**
    * The state kept for a user name, or null before its first login (for tests).
    */
   public synchronized Account getAccount(String user) {
      return (Account)this.accounts.get(user);
   }

   /**
    * The keys the fish on a user's line wants (1 left, 2 up, 3 right, 4 down), or null (for tests).
    */
   public synchronized byte[] getExpectedKeys(String user) {
      Account a = this.getAccount(user);
      return a == null || a.client == null ? null : a.client.expected;
   }

   private void acceptLoop() {
      while (this.running) {
         try {
            Socket socket = this.listener.accept();
            Client client = new Client(socket);
            synchronized (this) {
               this.clients.addElement(client);
            }

            Thread reader = new Thread(client, "server-client");
            reader.setDaemon(true);
            reader.start();
         } catch (IOException e) {
            if (this.running) {
               log("accept failed: " + e);
            }
         }
      }
   }

   static void log(String text) {
      System.out.println("[server] " + text);
   }

   // ---------------------------------------------------------------- state

   /** What the server keeps about one player. */
   public static final class Account {
      public int id;
      public String user;
      public String name;
      public byte heroType = 1;
      /** Worn item ids (Short). */
      public Vector items = shorts(STARTER_ITEMS);
      /** Owned, not worn item ids (Short), listed by request 103. */
      public Vector bag = new Vector();
      public int level = 1;
      public int coins = 1000;
      public int title = -1;
      public int cash = 0;
      public byte homeCity = -1;
      /** health, energy, hunger, mood, hygiene, social, 0..100. */
      public int[] stats = {100, 80, 70, 60, 90, 50};
      public byte happiness = 0;
      public Vector friends = new Vector();
      /** Ids of players who asked to be friends and are not answered yet. */
      public Vector friendRequests = new Vector();
      public int map = START_MAP;
      public int x = 120;
      public int y = 120;
      public int facing = 0;
      public House house = new House();
      public Farm farm = new Farm();
      Client client;

      boolean online() {
         return this.client != null;
      }
   }

   /** A player's house: tile grid, placed objects and what its warehouse stores. */
   public static final class House {
      /** Index of the house style; the client loads its background by it. */
      public byte style = 0;
      public short version = 1;
      public int width = 10;
      public short[] tiles = defaultTiles(width, 8);
      /** Placed objects as {item, x px, y px, facing}. */
      public Vector objects = new Vector();
      /** The warehouse's items (Short); its other side is the owner's bag. */
      public Vector stored = new Vector();
      public String name = "";
   }

   /**
    * A player's farm. The bag holds catalogue goods {item id, count}; the owned objects are
    * {id, count, layer, icon, placed}; the animals {id, kind, health, x, y}, where kind 3
    * wanders (it spawns at random on the client and chases the player when alerted).
    */
   public static final class Farm {
      public int[][] bag = {{22, 5}, {23, 10}};
      public int[][] objects = {{1, 2, 1, 40, 1}, {2, 4, 4, 41, 1}};
      public int[][] animals = {{1, 1, 60, 100, 150}, {2, 2, 100, 140, 150}, {3, 3, 100, 0, 0}};
      /** The last value set for an item (request 79). */
      public int setting;

      /** Takes n of an item from the bag, never below 0. */
      void take(int item, int n) {
         for (int i = 0; i < this.bag.length; ++i) {
            if (this.bag[i][0] == item) {
               this.bag[i][1] = Math.max(0, this.bag[i][1] - n);
            }
         }
      }
   }

   static final String[] BAG_NAMES = {"Hạt giống", "Thức ăn"};
   static final String[] OBJECT_NAMES = {"Chuồng gà", "Ruộng"};
   /** What an alerted wandering animal brings the player (an item of the bag). */
   static final short FARM_PENDING = 23;

   /** A table in a card room; a password locks it. */
   static final class Table {
      String name;
      String password;
      Vector players = new Vector();

      Table(String name, String password) {
         this.name = name;
         this.password = password;
      }
   }

   /**
    * The house tile sheet has one column of six tiles: 0-1 floors, 2-3 walls (tiles from 2 up
    * are solid), 4 outside (the cursor cannot enter it), 5 the entrance. The bottom row is
    * outside with a two-tile entrance in the middle; the row under the top wall is wall too.
    */
   static short[] defaultTiles(int width, int height) {
      short[] tiles = new short[width * height];
      for (int row = 0; row < height; ++row) {
         for (int column = 0; column < width; ++column) {
            short tile;
            if (row == 0) {
               tile = 2;
            } else if (row == 1) {
               tile = 3;
            } else if (row == height - 1) {
               tile = (short)(column == width / 2 - 1 || column == width / 2 ? 5 : 4);
            } else {
               tile = (short)((column / 2) % 2);
            }

            tiles[row * width + column] = tile;
         }
      }

      return tiles;
   }

   /** Names and prices (gold, coins; -1 = not for sale) of the six house tiles. */
   static final String[] TILE_NAMES = {"Sàn gỗ", "Sàn gạch", "Tường vàng", "Tường xanh", "Ngoài trời", "Cửa"};
   static final int[] TILE_GOLD = {10, 20, 15, 15, -1, -1};
   static final int[] TILE_COINS = {1, 2, 1, 1, -1, -1};
   static final short SOLID_THRESHOLD = 2;

   private Account account(int id) {
      for (Enumeration e = this.accounts.elements(); e.hasMoreElements();) {
         Account account = (Account)e.nextElement();
         if (account.id == id) {
            return account;
         }
      }

      return null;
   }

   /** Where a player is: "m<map>" on a map, "h<owner id>" in a house. */
   static String mapKey(int map) {
      return "m" + map;
   }

   static String houseKey(int owner) {
      return "h" + owner;
   }

   /** The connected players at a place, leaving one out (may be null). */
   private Vector clientsAt(String place, Client except) {
      Vector found = new Vector();
      for (int i = 0; i < this.clients.size(); ++i) {
         Client client = (Client)this.clients.elementAt(i);
         if (client != except && client.account != null && place.equals(client.place)) {
            found.addElement(client);
         }
      }

      return found;
   }

   private void sendAll(Vector targets, Frame frame) {
      for (int i = 0; i < targets.size(); ++i) {
         ((Client)targets.elementAt(i)).send(frame);
      }
   }

   /**
    * Moves a player: the old place sees it leave (53), the new one sees it join (51).
    */
   private void moveTo(Client client, String place) throws IOException {
      if (place.equals(client.place)) {
         return;
      }

      String left = client.place;
      if (client.place != null) {
         Frame gone = new Frame(53);
         gone.writeInt(client.account.id);
         this.sendAll(this.clientsAt(client.place, client), gone);
      }

      client.place = place;
      Frame joined = new Frame(51);
      writePlayer(joined, client.account);
      this.sendAll(this.clientsAt(place, client), joined);
      if (left != null) {
         this.sendPlayerLists(left);
      }
   }

   /**
    * A player in GameMessageHandler.readActor's layout: id, name, worn items, x, y, facing,
    * missing energy, status icon.
    */
   static void writePlayer(Frame f, Account a) throws IOException {
      f.writeInt(a.id);
      f.writeUTF(a.name);
      f.writeByte(a.items.size());
      for (int i = 0; i < a.items.size(); ++i) {
         f.writeShort(((Short)a.items.elementAt(i)).shortValue());
      }

      f.writeShort(a.x);
      f.writeShort(a.y);
      f.writeByte(a.facing);
      f.writeByte(100 - a.stats[1]);
      f.writeShort(-1);
   }

   /** A person in a house list: the player layout, the house index and 0 online / 1 away. */
   static void writePerson(Frame f, Account a, int roomIndex) throws IOException {
      writePlayer(f, a);
      f.writeByte(roomIndex);
      f.writeByte(a.online() ? 0 : 1);
   }

   static void writeStats(Frame f, Account a) throws IOException {
      for (int i = 0; i < 6; ++i) {
         f.writeByte(a.stats[i]);
      }
   }

   /** Takes a price from the gold or the coins; when short, a notice (-1) ends the wait instead. */
   static boolean pay(Client c, Account a, boolean gold, int price) throws IOException {
      if ((gold ? a.cash : a.coins) < price) {
         c.send(notice(gold ? "Bạn không đủ vàng để mua." : "Bạn không đủ xu để mua."));
         return false;
      }

      if (gold) {
         a.cash -= price;
      } else {
         a.coins -= price;
      }

      return true;
   }

   /** Packet -1: a notice, also ending a request that showed the loading indicator. */
   static Frame notice(String text) throws IOException {
      Frame f = new Frame(-1);
      f.writeBoolean(false);
      f.writeUTF(text);
      return f;
   }

   /**
    * Packet -105, the farm as Level.read takes it: id, pending item, roaming margins (a strip
    * near the start point of the 30-tile city), the count of hurt animals; the bag; the objects
    * with layer, icon and placed count; the animals, an alerted flag for the wandering ones.
    */
   static Frame farm(Account a) throws IOException {
      Farm farm = a.farm;
      Frame f = new Frame(-105);
      f.writeInt(a.id);
      f.writeShort(FARM_PENDING);
      f.writeByte(2);
      f.writeByte(22);
      int hurt = 0;
      for (int i = 0; i < farm.animals.length; ++i) {
         hurt += farm.animals[i][2] < 100 ? 1 : 0;
      }

      f.writeShort(hurt);
      f.writeByte(farm.bag.length);
      for (int i = 0; i < farm.bag.length; ++i) {
         f.writeShort(farm.bag[i][0]);
         f.writeUTF(BAG_NAMES[i]);
         f.writeShort(farm.bag[i][1]);
      }

      f.writeByte(farm.objects.length);
      for (int i = 0; i < farm.objects.length; ++i) {
         int[] object = farm.objects[i];
         f.writeShort(object[0]);
         f.writeUTF(OBJECT_NAMES[i]);
         f.writeShort(object[1]);
         f.writeByte(object[2]);
         f.writeByte(object[3]);
         f.writeByte(object[4]);
      }

      f.writeByte(farm.animals.length);
      for (int i = 0; i < farm.animals.length; ++i) {
         int[] animal = farm.animals[i];
         f.writeByte(animal[0]);
         f.writeByte(animal[1]);
         f.writeByte(animal[2]);
         f.writeBoolean(animal[1] == 3);
         if (animal[1] == 3) {
            f.writeBoolean(true);
         } else {
            f.writeShort(animal[3]);
            f.writeShort(animal[4]);
         }
      }

      return f;
   }

   /**
    * Packet 50: the map the player is on, with the players there, the player among them (kind 0).
    * Index -1 tells the client the map could not be entered.
    */
   private Frame city(Client client, int index) throws IOException {
      Account a = client.account;
      Frame f = new Frame(50);
      f.writeByte(a.map);
      f.writeByte(index);
      f.writeShort(a.x);
      f.writeShort(a.y);
      Vector others = this.clientsAt(client.place, null);
      boolean residentHere = client.place.equals(mapKey(this.resident.map));
      f.writeShort(others.size() + (residentHere ? 2 : 0));
      for (int i = 0; i < others.size(); ++i) {
         f.writeByte(0);
         writePlayer(f, ((Client)others.elementAt(i)).account);
      }

      if (residentHere) {
         f.writeByte(0);
         writePlayer(f, this.resident);
         f.writeByte(0);
         writePlayer(f, this.shopkeeper);
      }

      // No map objects and no links.
      f.writeShort(-1);
      f.writeShort(-1);
      return f;
   }

   private void enterMap(Client client, int map, int x, int y) throws IOException {
      Account a = client.account;
      a.map = map;
      a.x = x;
      a.y = y;
      this.moveTo(client, mapKey(map));
      client.send(this.city(client, 0));
      this.sendPlayerLists(client.place);
      if (map == EXCHANGE_MAP) {
         // There the client opens its top-up screen in exchange mode, the loading kept up
         // until this list comes.
         client.send(topUpList());
      }
   }

   /**
    * The players list of the city's menu (120) to each player on a map (a house has none): the
    * others there with their levels. Sent again whenever a player arrives or leaves.
    */
   private void sendPlayerLists(String place) throws IOException {
      if (!place.startsWith("m")) {
         return;
      }

      Vector here = this.clientsAt(place, null);
      boolean residentHere = place.equals(mapKey(this.resident.map));
      for (int j = 0; j < here.size(); ++j) {
         Client client = (Client)here.elementAt(j);
         Vector others = this.clientsAt(place, client);
         Frame f = new Frame(120);
         f.writeByte(others.size() + (residentHere ? 1 : 0));
         for (int i = 0; i <= others.size(); ++i) {
            Account other = i < others.size() ? ((Client)others.elementAt(i)).account : residentHere ? this.resident : null;
            if (other != null) {
               f.writeInt(other.id);
               f.writeUTF(other.name);
               f.writeShort(other.level);
            }
         }

         client.send(f);
      }
   }

   // ---------------------------------------------------------------- requests

   /**
    * Answers one request. Runs on the client's reader thread, one request at a time for the
    * whole server.
    */
   synchronized void handle(Client c, byte type, DataInputStream in) throws IOException {
      if (c.account == null && type != 1) {
         log("ignored " + type + " before login");
         return;
      }

      Account a = c.account;
      switch (type) {
      case 1:
         this.login(c, in.readUTF());
         break;
      case 50: {
         // Join a map: [byte map][byte zone][short x][short y]; a position of 0 keeps the old one.
         int map = in.readByte();
         in.readByte();
         int x = in.readShort();
         int y = in.readShort();
         this.enterMap(c, map, x != 0 ? x : a.x, y != 0 ? y : a.y);
         break;
      }
      case 119: {
         // A city of the world map (ids from 819): each is a map of its own, numbered from 1,
         // but for Đà Nẵng (822), which leads to the exchange.
         int city = in.readInt();
         this.enterMap(c, city == EXCHANGE_CITY ? EXCHANGE_MAP : city - 818, a.x, a.y);
         break;
      }
      case 117: {
         // Walk on another player's map, next to that player.
         Account target = this.account(in.readInt());
         if (target == null || !target.online() || !target.client.place.startsWith("m")) {
            c.send(this.city(c, -1));
         } else {
            this.enterMap(c, target.map, target.x + 20, target.y);
         }
         break;
      }
      case 54: {
         a.x = in.readShort();
         a.y = in.readShort();
         a.facing = in.readByte();
         short speed = in.readShort();
         Frame f = new Frame(54);
         f.writeInt(a.id);
         f.writeShort(a.x);
         f.writeShort(a.y);
         f.writeByte(a.facing);
         f.writeShort(speed);
         this.sendAll(this.clientsAt(c.place, c), f);
         break;
      }
      case 55:
      case 77: {
         // Public chat goes to everyone at the place, the sender included (it shows as a bubble).
         Frame f = new Frame(55);
         f.writeInt(a.id);
         f.writeUTF(in.readUTF());
         this.sendAll(this.clientsAt(c.place, null), f);
         break;
      }
      case 57: {
         Frame f = new Frame(57);
         f.writeInt(a.id);
         f.writeByte(in.readByte());
         this.sendAll(this.clientsAt(c.place, c), f);
         break;
      }
      case 58: {
         // A gift: the item goes to the target's bag; everyone there sees it handed over.
         int target = in.readInt();
         short item = in.readShort();
         byte currency = in.readByte();
         Account receiver = this.account(target);
         if (receiver != null) {
            receiver.bag.addElement(new Short(item));
         }

         Frame f = new Frame(58);
         f.writeInt(a.id);
         f.writeInt(target);
         f.writeShort(item);
         f.writeInt(currency == 2 ? a.cash : a.coins);
         f.writeByte(currency);
         this.sendAll(this.clientsAt(c.place, null), f);
         break;
      }
      case 59: {
         // An interaction between two players, shown on both sides.
         int target = in.readInt();
         short action = in.readShort();
         Frame f = new Frame(59);
         f.writeInt(a.id);
         f.writeInt(target);
         f.writeShort(action);
         f.writeShort(0);
         this.sendAll(this.clientsAt(c.place, null), f);
         break;
      }
      case -68: {
         // 0 asks whether to travel to the player, 1 goes there (the client then sends 117).
         byte mode = in.readByte();
         int target = in.readInt();
         Frame f = new Frame(-68);
         f.writeByte(mode == 0 ? 0 : 1);
         f.writeInt(target);
         c.send(f);
         break;
      }
      case -21:
      case -20: {
         // A friend request (-21) or an invitation (-20), passed to the other player as a chat.
         Account target = this.account(in.readInt());
         if (target != null && target.online()) {
            if (type == -21 && !target.friendRequests.contains(new Integer(a.id))) {
               target.friendRequests.addElement(new Integer(a.id));
            }

            target.client.send(request(a, type == -21 ? " muốn kết bạn với bạn." : " mời bạn chơi cùng."));
         }
         break;
      }
      case -19: {
         // The answer to a friend request.
         Account other = this.account(in.readInt());
         boolean accepted = in.readBoolean();
         if (other == null || !a.friendRequests.removeElement(new Integer(other.id))) {
            c.send(notice("Không có lời mời kết bạn nào."));
         } else if (accepted) {
            addFriend(a, other);
            addFriend(other, a);
            c.send(notice("Bạn và " + other.name + " đã là bạn bè."));
            if (other.online()) {
               other.client.send(notice(a.name + " đã đồng ý kết bạn."));
            }
         } else {
            c.send(notice("Đã từ chối " + other.name + "."));
         }
         break;
      }
      case -92: {
         // A private message, passed on to its addressee; the sender shows it locally.
         Account target = this.account(in.readInt());
         String text = in.readUTF();
         if (target != null && target.online()) {
            Frame f = new Frame(-92);
            f.writeInt(a.id);
            f.writeUTF(a.name);
            f.writeUTF(text);
            target.client.send(f);
         } else {
            c.send(notice("Người chơi này không trực tuyến."));
         }
         break;
      }
      case -93:
         in.readInt();
         log("report from " + a.name + ": " + in.readUTF());
         c.send(notice("Đã gửi báo cáo."));
         break;
      case 97: {
         int id = in.readInt();
         if (id >= NPC_ID) {
            // A non-player character's prompt (the shopkeeper's): a title and its options.
            Frame f = new Frame(98);
            f.writeInt(1);
            f.writeInt(id);
            f.writeUTF("Mời bạn xem hàng!");
            f.writeByte(2);
            f.writeUTF("Xem hàng");
            f.writeUTF("Tạm biệt");
            c.send(f);
            break;
         }

         Account target = this.account(id);
         if (target != null) {
            Frame f = new Frame(97);
            f.writeInt(id);
            writeStats(f, target);
            c.send(f);
         }
         break;
      }
      case 116: {
         in.readInt();
         Frame f = new Frame(116);
         writeStats(f, a);
         c.send(f);
         break;
      }
      case 105: {
         Account target = this.account(in.readInt());
         if (target != null) {
            Frame f = new Frame(105);
            f.writeInt(target.id);
            f.writeByte(target.happiness);
            c.send(f);
         }
         break;
      }
      case 109: {
         // No effects are kept: an owner's effect has no time left.
         int owner = in.readInt();
         Frame f = new Frame(109);
         f.writeInt(owner);
         f.writeInt(0);
         c.send(f);
         break;
      }
      case 112: {
         // A map's tile grid, 26 rows of 34, no image, no owners, objects or links.
         byte map = in.readByte();
         Frame f = new Frame(112);
         f.writeByte(map);
         f.writeByte(-1);
         f.writeByte(34);
         f.writeInt(26 * 34);
         f.write(new byte[26 * 34]);
         f.writeInt(0);
         f.writeShort(0);
         f.writeShort(-1);
         f.writeShort(-1);
         c.send(f);
         break;
      }
      case 115: {
         short item = in.readShort();
         in.readByte();
         Frame f = new Frame(115);
         f.writeInt(item);
         c.send(f);
         break;
      }
      case 100: {
         // A quest done: a fixed reward, answered with the new coin balance.
         short quest = in.readShort();
         a.coins += 100;
         Frame f = new Frame(100);
         f.writeShort(quest);
         f.writeInt(a.coins);
         c.send(f);
         break;
      }
      case 101: {
         // A purchase: [short item][byte currency], 1 coins at the catalogue's first price, 2 gold
         // at its second. The client wears what it bought (CityScreen.onItemUsed: in place of the
         // worn item of its type), but for items never worn (parent -2), which go to the bag.
         short item = in.readShort();
         byte currency = in.readByte();
         int[] def = (int[])CATALOGUE.get(new Short(item));
         if (!pay(c, a, currency == 2, def[currency == 2 ? 3 : 2])) {
            break;
         }

         if (def[0] == -2) {
            a.bag.addElement(new Short(item));
         } else {
            wear(a, item, def[1]);
         }

         Frame f = new Frame(101);
         f.writeShort(item);
         f.writeInt(currency == 2 ? a.cash : a.coins);
         f.writeByte(currency);
         f.writeUTF("Đã mua xong.");
         c.send(f);
         break;
      }
      case 102: {
         // Equip toggles the item among the worn ones; everyone there sees the change.
         Short item = new Short(in.readShort());
         if (!a.items.removeElement(item)) {
            a.items.addElement(item);
         }

         Frame f = new Frame(102);
         f.writeInt(a.id);
         f.writeShort(item.shortValue());
         this.sendAll(this.clientsAt(c.place, null), f);
         break;
      }
      case 103: {
         Frame f = new Frame(103);
         writeShorts(f, a.bag);
         c.send(f);
         break;
      }
      case 118: {
         // A sale from the bag at a fixed price: the new coins as a use of no item (-1), then the bag.
         if (a.bag.removeElement(new Short(in.readShort()))) {
            a.coins += SALE_PRICE;
         }

         Frame coins = new Frame(101);
         coins.writeShort(-1);
         coins.writeInt(a.coins);
         coins.writeByte(1);
         coins.writeUTF("Đã bán.");
         c.send(coins);
         Frame f = new Frame(103);
         writeShorts(f, a.bag);
         c.send(f);
         break;
      }
      case -100: {
         // Character creation: side and parts become the hero type and worn items; the player's
         // data and the city follow, as on a login.
         a.heroType = in.readByte();
         a.items.removeAllElements();
         int count = in.readByte();
         for (int i = 0; i < count; ++i) {
            a.items.addElement(new Short(in.readShort()));
         }

         // The chosen look keeps the starter rod: fishing needs a rod (item type 70) worn.
         a.items.addElement(new Short(STARTER_ITEMS[STARTER_ITEMS.length - 1]));
         in.readBoolean();
         this.login(c, a.user);
         // A new account's first city (the client creates a character only for hero type 0):
         // the welcome (-69), and Lan asks to be friends (-21, answered with -19).
         c.send(new Frame(-69));
         a.friendRequests.addElement(new Integer(this.resident.id));
         c.send(request(this.resident, " muốn kết bạn với bạn."));
         break;
      }
      case 86: {
         // The spot on the water was chosen.
         Frame f = new Frame(86);
         f.writeBoolean(true);
         c.send(f);
         break;
      }
      case 82: {
         // The line is cast; a fish bites once it has settled in the water.
         c.fishing = true;
         Frame f = new Frame(82);
         f.writeInt(a.id);
         this.sendAll(this.clientsAt(c.place, null), f);
         this.scheduleBite(c);
         break;
      }
      case 84: {
         // The keys typed for the fish, judged against the arrows that were shown.
         boolean sent = in.readBoolean();
         byte[] keys = new byte[in.readUnsignedByte()];
         in.readFully(keys);
         boolean caught = sent && c.expected != null && java.util.Arrays.equals(keys, c.expected);
         c.expected = null;
         if (caught) {
            a.bag.addElement(new Short(c.fish));
         }

         Frame f = new Frame(84);
         f.writeInt(a.id);
         f.writeShort(caught ? c.fish : -1);
         this.sendAll(this.clientsAt(c.place, null), f);
         if (caught) {
            // A caught fish ends the round at once (85): the client shows it rising from the line.
            c.fishing = false;
            Frame end = new Frame(85);
            end.writeInt(a.id);
            this.sendAll(this.clientsAt(c.place, null), end);
         }

         break;
      }
      case 85: {
         // Reeling in ends the round.
         c.fishing = false;
         c.expected = null;
         Frame f = new Frame(85);
         f.writeInt(a.id);
         this.sendAll(this.clientsAt(c.place, null), f);
         break;
      }
      case -70: {
         // Visiting a house: its index and tile-map version, and the neighbours (all players).
         Account owner = this.account(in.readInt());
         if (owner == null) {
            c.send(notice("Không tìm thấy nhà."));
            break;
         }

         Frame f = new Frame(-70);
         f.writeByte(0);
         f.writeByte(owner.house.style);
         f.writeShort(owner.house.version);
         this.writePeople(f, this.allAccounts(), -1, owner.house.style);
         c.send(f);
         break;
      }
      case -71: {
         // Which friends are in the house the player is in.
         in.readByte();
         Frame f = new Frame(-71);
         f.writeByte(1);
         f.writeByte(0);
         f.writeShort(0);
         Vector friends = new Vector();
         for (int i = 0; i < a.friends.size(); ++i) {
            Account friend = this.account(((Integer)a.friends.elementAt(i)).intValue());
            if (friend != null) {
               friends.addElement(friend);
            }
         }

         f.writeShort(friends.size());
         for (int i = 0; i < friends.size(); ++i) {
            Account friend = (Account)friends.elementAt(i);
            boolean here = friend.online() && c.place.equals(friend.client.place) && c.place.startsWith("h");
            writePerson(f, friend, here ? this.houseOf(c).style : -1);
         }

         c.send(f);
         break;
      }
      case -73: {
         Frame f = new Frame(-73);
         f.writeShort(SOLID_THRESHOLD);
         byte[] png = tileSheet();
         f.writeInt(png.length);
         f.write(png);
         c.send(f);
         break;
      }
      case -72: {
         // Entering the house: the player now is there, with whoever else is inside.
         Account owner = this.account(in.readInt());
         if (owner == null) {
            c.send(notice("Không tìm thấy nhà."));
            break;
         }

         House house = owner.house;
         this.moveTo(c, houseKey(owner.id));
         Frame f = new Frame(-72);
         f.writeByte(house.style);
         f.writeInt(owner.id);
         f.writeByte(house.width);
         f.writeShort(house.tiles.length);
         for (int i = 0; i < house.tiles.length; ++i) {
            f.writeShort(house.tiles[i]);
         }

         f.writeShort(house.objects.size());
         for (int i = 0; i < house.objects.size(); ++i) {
            int[] object = (int[])house.objects.elementAt(i);
            f.writeShort(object[0]);
            f.writeShort(object[1]);
            f.writeShort(object[2]);
            f.writeByte(object[3]);
         }

         Vector inside = new Vector();
         Vector others = this.clientsAt(c.place, c);
         for (int i = 0; i < others.size(); ++i) {
            inside.addElement(((Client)others.elementAt(i)).account);
         }

         this.writePeople(f, inside, -1, house.style);
         c.send(f);
         break;
      }
      case -43: {
         Frame f = new Frame(-43);
         f.writeByte(TILE_NAMES.length);
         for (int i = 0; i < TILE_NAMES.length; ++i) {
            f.writeUTF(TILE_NAMES[i]);
            f.writeInt(TILE_GOLD[i]);
            f.writeInt(TILE_COINS[i]);
         }

         c.send(f);
         break;
      }
      case -74: {
         // New tiles: flag 0 asks the price of the changed cells, flag 1 pays and keeps them.
         int flag = in.readByte();
         short[] tiles = new short[in.readShort()];
         for (int i = 0; i < tiles.length; ++i) {
            tiles[i] = in.readShort();
         }

         House house = this.houseOf(c);
         int price = 0;
         int changed = 0;
         // Only cells whose tile is for sale change: the client shows the entrance as the tile
         // above it, so its grid differs there.
         short[] kept = house.tiles.clone();
         for (int i = 0; i < tiles.length && i < house.tiles.length; ++i) {
            if (tiles[i] != house.tiles[i] && tiles[i] >= 0 && tiles[i] < TILE_GOLD.length && TILE_GOLD[house.tiles[i]] != -1) {
               price += Math.max(TILE_GOLD[tiles[i]], 0);
               kept[i] = tiles[i];
               ++changed;
            }
         }

         Frame f = new Frame(-74);
         if (flag == 0) {
            f.writeShort(0);
            f.writeUTF("Đổi " + changed + " ô hết " + price + " xu. Đồng ý?");
         } else if (house != a.house || tiles.length != house.tiles.length || a.coins < price) {
            f.writeShort(2);
            f.writeUTF("Không đủ xu để trang trí.");
         } else {
            a.coins -= price;
            house.tiles = kept;
            f.writeShort(1);
            f.writeUTF("Đã trang trí xong.");
         }

         c.send(f);
         break;
      }
      case -75: {
         // An object moved or turned: [short item][from x][from y][to x][to y][facing], tiles.
         short item = in.readShort();
         int fromX = in.readByte() * TILE;
         int fromY = in.readByte() * TILE;
         int toX = in.readByte() * TILE;
         int toY = in.readByte() * TILE;
         int facing = in.readByte();
         int[] object = findObject(this.houseOf(c), item, fromX, fromY);
         if (object != null) {
            object[1] = toX;
            object[2] = toY;
            object[3] = facing;
         }
         break;
      }
      case -80: {
         // Buying an object placed at a tile: [short item][byte x][byte y][byte currency], 0 coins
         // at the furniture's first price, 1 gold at its second; refused when short.
         short item = in.readShort();
         int x = in.readByte() * TILE;
         int y = in.readByte() * TILE;
         byte currency = in.readByte();
         if (!pay(c, a, currency == 1, ((int[])CATALOGUE.get(new Short(item)))[2 + currency])) {
            break;
         }

         this.houseOf(c).objects.addElement(new int[] {item, x, y, 0});
         Frame f = new Frame(-80);
         f.writeShort(item);
         f.writeShort(x);
         f.writeShort(y);
         f.writeByte(0);
         c.send(f);
         break;
      }
      case -81: {
         short item = in.readShort();
         byte tileX = in.readByte();
         byte tileY = in.readByte();
         House house = this.houseOf(c);
         int[] object = findObject(house, item, tileX * TILE, tileY * TILE);
         if (object != null) {
            house.objects.removeElement(object);
         }

         Frame f = new Frame(-81);
         f.writeShort(item);
         f.writeByte(tileX);
         f.writeByte(tileY);
         c.send(f);
         break;
      }
      case -79:
         a.house.name = in.readUTF();
         in.readByte();
         in.readByte();
         break;
      case -84:
         a.house.name = in.readUTF();
         c.send(notice("Đã đặt tên nhà: " + a.house.name));
         break;
      case -86:
         in.readByte();
         a.house.tiles = defaultTiles(a.house.width, a.house.tiles.length / a.house.width);
         a.house.objects.removeAllElements();
         c.send(notice("Nhà đã được đặt lại như ban đầu."));
         break;
      case -87: {
         Frame f = new Frame(-87);
         f.writeShort(0);
         f.writeByte(0);
         // The client's tabs: the bag ("Hành trang"), then the warehouse ("Nhà kho").
         writeShorts(f, a.bag);
         writeShorts(f, a.house.stored);
         c.send(f);
         break;
      }
      case -88: {
         // Tab 0 puts an item of the bag into the warehouse, tab 1 takes one out into the bag.
         int tab = in.readByte();
         int index = in.readByte();
         Vector from = tab == 0 ? a.bag : a.house.stored;
         Vector to = tab == 0 ? a.house.stored : a.bag;
         Frame f = new Frame(-88);
         if (index >= 0 && index < from.size()) {
            to.addElement(from.elementAt(index));
            from.removeElementAt(index);
            f.writeBoolean(true);
            f.writeUTF("");
         } else {
            f.writeBoolean(false);
            f.writeUTF("Không có món đồ này.");
         }

         c.send(f);
         break;
      }
      case -99:
         c.send(this.friendList(a));
         break;
      case -95:
      case -98: {
         // A room's table list; opening an area (-98) shows its first room.
         int number = in.readByte();
         c.send(this.tableList(type == -98 ? 1 : number));
         break;
      }
      case -96: {
         // Sit at a table: a new name opens a table, locked if a password is given.
         int number = in.readByte();
         String name = in.readUTF();
         String password = in.readUTF();
         Table table = this.findTable(number, name);
         if (table == null) {
            table = new Table(name, password);
            this.tables(number).addElement(table);
         } else if (table.password.length() > 0 && !table.password.equals(password)) {
            c.send(notice("Sai mật khẩu bàn " + name + "."));
            break;
         } else if (table.players.size() >= 4) {
            c.send(notice("Bàn " + name + " đã đủ người."));
            break;
         }

         // Only a seat taken leaves the old one.
         this.leaveTable(a);
         table.players.addElement(new Integer(a.id));
         c.send(notice("Bạn đã vào bàn " + name + "."));
         break;
      }
      case -97:
         this.leaveTable(a);
         break;
      case -89:
         c.send(topUpList());
         break;
      case -90: {
         // A scratch card: [UTF card][UTF serial][UTF pin].
         String card = in.readUTF();
         in.readUTF();
         in.readUTF();
         if (this.paymentsAccepted) {
            int value = parseAmount(card);
            a.cash += value;
            c.send(notice("Nạp thẻ thành công: " + value + "."));
         } else {
            c.send(notice("Thẻ không hợp lệ hoặc đã được sử dụng."));
         }
         break;
      }
      case -76:
         in.readUTF();
         c.send(notice("Chưa nhận được thanh toán."));
         break;
      case -91:
         c.send(notice("Chưa nhận được thanh toán cho mã " + in.readUTF() + "."));
         break;
      case -94: {
         // Exchange: an amount of 0 only asks; flag 1 turns cash into coins, 0 coins into cash.
         int amount = in.readInt();
         int flag = in.readByte();
         Frame f = new Frame(-94);
         if (amount == 0) {
            f.writeUTF("");
         } else if (!this.paymentsAccepted) {
            f.writeUTF("Không đủ tiền để đổi.");
         } else {
            if (flag == 1) {
               a.coins += amount;
            } else {
               a.cash += amount;
            }

            f.writeUTF("Đổi thành công " + amount + ".");
         }

         c.send(f);
         break;
      }
      case -101: {
         // Item data by code: the stand-in has none, so the blob is empty.
         Frame f = new Frame(-101);
         f.writeByte(in.readByte());
         f.writeInt(0);
         c.send(f);
         break;
      }
      case -102:
         in.readInt();
         in.readByte();
         in.readInt();
         c.send(notice("Đã dùng."));
         break;
      case -83:
         // Change of password: [UTF old][UTF new]. Logins here carry no password.
         in.readUTF();
         in.readUTF();
         c.send(notice("Đã đổi mật khẩu."));
         break;
      case 98:
         // The answer to an NPC prompt: [int request][int target][byte option]. The first option
         // lists the shopkeeper's goods (99, type 0 with no ids: the client lists the priced items
         // of the category, each to be bought with 101).
         in.readInt();
         in.readInt();
         if (in.readByte() == 0) {
            Frame f = new Frame(99);
            f.writeByte(0);
            f.writeInt(SHOP_CATEGORY);
            f.writeUTF("Hàng hiếm");
            f.writeShort(-1);
            f.writeInt(0);
            f.writeByte(-1);
            f.writeByte(-1);
            c.send(f);
         } else {
            c.send(notice("Hẹn gặp lại!"));
         }
         break;
      case 99: {
         // A pick from a server list: [int category][int value][short item or position].
         int category = in.readInt();
         in.readInt();
         short pick = in.readShort();
         if (category == 99) {
            a.bag.addElement(new Short(pick));
         }

         c.send(notice("Đã chọn xong."));
         break;
      }
      case -103:
         // An action on a list ([int owner][byte type][byte action][UTF key]): the friend list
         // is the only list, and its one action sends the owner's list again.
         c.send(this.friendList(this.account(in.readInt())));
         break;
      case -104:
         // Manage a row of a list: [int owner][byte type][int row id].
         in.readInt();
         in.readByte();
         in.readInt();
         c.send(notice("Đã xong."));
         break;
      case -105:
         c.send(farm(a));
         break;
      case 65: {
         // An item used on an animal: [int farm][byte animal][short item]; 20 health a dose.
         in.readInt();
         int animal = in.readByte();
         a.farm.take(in.readShort(), 1);
         for (int i = 0; i < a.farm.animals.length; ++i) {
            if (a.farm.animals[i][0] == animal) {
               a.farm.animals[i][2] = Math.min(100, a.farm.animals[i][2] + 20);
            }
         }
         break;
      }
      case 71: {
         // The current item given count times: [byte item][byte count].
         int item = in.readByte();
         a.farm.take(item, in.readByte());
         break;
      }
      case 62:
         // One item sold: [short item][byte kind][byte 1].
         a.farm.take(in.readShort(), 1);
         break;
      case 79:
         // The value set for an item: [short item][int value].
         in.readShort();
         a.farm.setting = in.readInt();
         break;
      default:
         log("unknown request " + type + " (" + in.available() + " bytes) from " + a.name);
      }
   }

   private void login(Client c, String user) throws IOException {
      Account a = (Account)this.accounts.get(user);
      if (a == null) {
         a = new Account();
         a.id = this.nextId++;
         a.user = user;
         a.name = user;
         a.heroType = this.newHeroType;
         this.accounts.put(user, a);
      } else if (a.online() && a.client != c) {
         // The same user from a new connection: the old one is dropped.
         a.client.close();
      }

      a.client = c;
      c.account = a;
      log(user + " logged in as " + a.id);
      Frame f = new Frame(1);
      f.writeInt(a.id);
      f.writeUTF(a.name);
      f.writeByte(a.heroType);
      f.writeInt(a.coins);
      f.writeInt(a.title);
      f.writeInt(a.cash);
      writeShortsWithByteCount(f, a.items);
      f.writeByte(a.homeCity);
      f.writeInt(a.id);
      writeStats(f, a);
      c.send(f);
      if (a.heroType == 0) {
         // No character yet: the client opens the character creation, whose -100 logs in again.
         return;
      }

      this.enterMap(c, a.map, a.x, a.y);
      // No invitations yet; the client's menu needs the list.
      Frame invites = new Frame(107);
      invites.writeByte(0);
      c.send(invites);
   }

   /** The client left: the others at its place see it go, its table seat is freed. */
   synchronized void disconnected(Client c) {
      this.clients.removeElement(c);
      if (c.account == null || c.account.client != c) {
         return;
      }

      log(c.account.name + " left");
      // A player who has not created a character yet was on no map (login places none).
      if (c.place != null) {
         try {
            Frame gone = new Frame(53);
            gone.writeInt(c.account.id);
            this.sendAll(this.clientsAt(c.place, c), gone);
            this.sendPlayerLists(c.place);
         } catch (IOException e) {
         }
      }

      this.leaveTable(c.account);
      c.account.client = null;
   }

   /** Wears an item in place of the worn one of that type, as the client does, else adds it. */
   static void wear(Account a, short item, int type) {
      for (int i = 0; i < a.items.size(); ++i) {
         int[] worn = (int[])CATALOGUE.get(a.items.elementAt(i));
         if (worn != null && worn[1] == type) {
            a.items.setElementAt(new Short(item), i);
            return;
         }
      }

      a.items.addElement(new Short(item));
   }

   /** Packet -21: a player's friend request or invitation, which the client shows as a chat. */
   static Frame request(Account from, String text) throws IOException {
      Frame f = new Frame(-21);
      f.writeInt(from.id);
      f.writeUTF(from.name);
      f.writeUTF(from.name + text);
      return f;
   }

   static void addFriend(Account a, Account friend) {
      Integer id = new Integer(friend.id);
      if (!a.friends.contains(id)) {
         a.friends.addElement(id);
      }
   }

   private Vector allAccounts() {
      Vector all = new Vector();
      for (Enumeration e = this.accounts.elements(); e.hasMoreElements();) {
         all.addElement(e.nextElement());
      }

      return all;
   }

   /** [short n] persons; roomIndex -1 gives each its own house style. */
   private void writePeople(Frame f, Vector people, int roomIndex, int fallback) throws IOException {
      f.writeShort(people.size());
      for (int i = 0; i < people.size(); ++i) {
         Account person = (Account)people.elementAt(i);
         writePerson(f, person, roomIndex != -1 ? roomIndex : person.house.style);
      }
   }

   /** The house the player is in, or its own when on a map. */
   private House houseOf(Client c) {
      if (c.place != null && c.place.startsWith("h")) {
         Account owner = this.account(Integer.parseInt(c.place.substring(1)));
         if (owner != null) {
            return owner.house;
         }
      }

      return c.account.house;
   }

   /** The object of that item at those pixels; objects not yet placed sit at 0,0. */
   static int[] findObject(House house, int item, int x, int y) {
      for (int i = 0; i < house.objects.size(); ++i) {
         int[] object = (int[])house.objects.elementAt(i);
         if (object[0] == item && object[1] / TILE == x / TILE && object[2] / TILE == y / TILE) {
            return object;
         }
      }

      return null;
   }

   /**
    * Packet -99, in the layout FriendListScreen.parseResponse reads: title, owner, access 1
    * (character rows), list type, rows, one action (0, refresh: -103 sends the list again).
    */
   private Frame friendList(Account a) throws IOException {
      Frame f = new Frame(-99);
      f.writeUTF("Bạn bè");
      f.writeInt(a.id);
      f.writeByte(1);
      f.writeByte(0);
      f.writeShort(a.friends.size());
      for (int i = 0; i < a.friends.size(); ++i) {
         Account friend = this.account(((Integer)a.friends.elementAt(i)).intValue());
         f.writeByte(friend.items.size());
         for (int j = 0; j < friend.items.size(); ++j) {
            f.writeShort(((Short)friend.items.elementAt(j)).shortValue());
         }

         f.writeInt(friend.id);
         f.writeShort(-1);
         f.writeUTF(friend.name);
         f.writeUTF(friend.online() ? "Đang chơi" : "Vắng mặt");
      }

      f.writeByte(1);
      f.writeByte(0);
      f.writeUTF("Làm mới");
      return f;
   }

   private Vector tables(int number) {
      Integer key = new Integer(number);
      Vector tables = (Vector)this.rooms.get(key);
      if (tables == null) {
         tables = new Vector();
         // The third table is locked with the password "abc".
         for (int i = 1; i <= 3; ++i) {
            tables.addElement(new Table("Bàn " + i, i == 3 ? "abc" : ""));
         }

         this.rooms.put(key, tables);
      }

      return tables;
   }

   private Table findTable(int number, String name) {
      Vector tables = this.tables(number);
      for (int i = 0; i < tables.size(); ++i) {
         Table table = (Table)tables.elementAt(i);
         if (table.name.equals(name)) {
            return table;
         }
      }

      return null;
   }

   private void leaveTable(Account a) {
      Integer id = new Integer(a.id);
      for (Enumeration e = this.rooms.elements(); e.hasMoreElements();) {
         Vector tables = (Vector)e.nextElement();
         for (int i = 0; i < tables.size(); ++i) {
            ((Table)tables.elementAt(i)).players.removeElement(id);
         }
      }
   }

   /** Packet -95: [byte room][short n] tables as RoomEntry rows. */
   private Frame tableList(int number) throws IOException {
      Vector tables = this.tables(number);
      Frame f = new Frame(-95);
      f.writeByte(number);
      f.writeShort(tables.size());
      for (int i = 0; i < tables.size(); ++i) {
         Table table = (Table)tables.elementAt(i);
         f.writeUTF(table.name);
         f.writeShort(0);
         f.writeByte(table.players.size());
         f.writeUTF(table.players.size() + "/4");
         // The badge is the number of free seats; an empty table (4, and up) shows none.
         f.writeByte(4 - table.players.size());
         f.writeBoolean(table.players.size() < 4);
         f.writeBoolean(table.password.length() > 0);
      }

      return f;
   }

   /**
    * Packet -89, the top-up choices: a card, a top-up through a server, a code, a web page (the
    * client puts the player's name in place of {user}).
    */
   static Frame topUpList() throws IOException {
      Frame f = new Frame(-89);
      f.writeShort(4);
      f.writeUTF("Thẻ cào 10.000");
      f.writeUTF("napthe:10000");
      f.writeUTF("");
      f.writeUTF("Nạp qua máy chủ");
      f.writeUTF("ServerNap:1");
      f.writeUTF("");
      f.writeUTF("Mã nạp 15.000");
      f.writeUTF("ma");
      f.writeUTF("NAP15");
      f.writeUTF("Nạp qua trang web bằng thẻ ngân hàng");
      f.writeUTF("http://localhost/nap?u={user}");
      f.writeUTF("");
      return f;
   }

   /** The value of a card named by its amount, e.g. "10000". */
   static int parseAmount(String text) {
      try {
         return Integer.parseInt(text.trim());
      } catch (NumberFormatException e) {
         return 0;
      }
   }

   static Vector shorts(short[] values) {
      Vector list = new Vector();
      for (int i = 0; i < values.length; ++i) {
         list.addElement(new Short(values[i]));
      }

      return list;
   }

   static void writeShorts(Frame f, Vector shorts) throws IOException {
      f.writeShort(shorts.size());
      for (int i = 0; i < shorts.size(); ++i) {
         f.writeShort(((Short)shorts.elementAt(i)).shortValue());
      }
   }

   static void writeShortsWithByteCount(Frame f, Vector shorts) throws IOException {
      f.writeByte(shorts.size());
      for (int i = 0; i < shorts.size(); ++i) {
         f.writeShort(((Short)shorts.elementAt(i)).shortValue());
      }
   }

   // ---------------------------------------------------------------- fishing

   /**
    * After six seconds the fish bites (the client ignores a bite before its float has settled,
    * some three seconds after the cast): packet 91 with one arrow image per key to press (1 left,
    * 2 up, 3 right, 4 down) and the time allowed per key. The answer (84) is judged against them.
    */
   private void scheduleBite(final Client c) {
      this.timer.schedule(new TimerTask() {
         public void run() {
            synchronized (GameServer.this) {
               if (!c.fishing || c.account == null) {
                  return;
               }

               try {
                  byte[] keys = new byte[3 + random.nextInt(3)];
                  c.fish = FISH[random.nextInt(FISH.length)];
                  Frame f = new Frame(91);
                  f.writeInt(c.account.id);
                  f.writeShort(c.fish);
                  f.writeShort(3000);
                  f.writeByte(keys.length);
                  for (int i = 0; i < keys.length; ++i) {
                     keys[i] = (byte)(1 + random.nextInt(4));
                     byte[] png = arrow(keys[i]);
                     f.writeShort(png.length);
                     f.write(png);
                  }

                  c.expected = keys;
                  sendAll(clientsAt(c.place, null), f);
               } catch (IOException e) {
                  log("bite failed: " + e);
               }
            }
         }
      }, 6000);
   }

   /** A 20 px arrow pointing left (1), up (2), right (3) or down (4). */
   static byte[] arrow(int direction) throws IOException {
      BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      g.setColor(new Color(0x203040));
      g.fillRect(0, 0, 20, 20);
      g.setColor(Color.WHITE);
      int[][] right = {{3, 8, 11, 11, 17, 11, 11, 8, 3}, {8, 8, 3, 3, 10, 17, 17, 12, 12}};
      int[] xs = new int[9];
      int[] ys = new int[9];
      for (int i = 0; i < 9; ++i) {
         int x = right[0][i];
         int y = right[1][i];
         // Rotate the right-pointing arrow about the centre.
         if (direction == 1) {
            x = 19 - x;
         } else if (direction == 2) {
            int t = x;
            x = y;
            y = 19 - t;
         } else if (direction == 4) {
            int t = x;
            x = y;
            y = t;
         }

         xs[i] = x;
         ys[i] = y;
      }

      g.fillPolygon(xs, ys, 9);
      g.dispose();
      return png(image);
   }

   /**
    * The house tile sheet, one column of six 24 px tiles in the order of TILE_NAMES.
    */
   static byte[] tileSheet() throws IOException {
      int[] colors = {0xC08850, 0xB0B0A8, 0xE0C060, 0x60A0C0, 0x406030, 0x804020};
      BufferedImage image = new BufferedImage(TILE, TILE * colors.length, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      for (int i = 0; i < colors.length; ++i) {
         g.setColor(new Color(colors[i]));
         g.fillRect(0, i * TILE, TILE, TILE);
         g.setColor(new Color(colors[i]).darker());
         g.drawRect(0, i * TILE, TILE - 1, TILE - 1);
      }

      g.dispose();
      return png(image);
   }

   static byte[] png(BufferedImage image) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ImageIO.write(image, "png", bytes);
      return bytes.toByteArray();
   }

   // ---------------------------------------------------------------- connection

   /** One payload being written, sent as [byte type][int length][payload]. */
   static final class Frame extends DataOutputStream {
      final byte type;

      Frame(int type) {
         super(new ByteArrayOutputStream());
         this.type = (byte)type;
      }

      byte[] payload() {
         return ((ByteArrayOutputStream)this.out).toByteArray();
      }
   }

   /** One connected client: reads its frames and answers through handle. */
   final class Client implements Runnable {
      private final Socket socket;
      private final DataOutputStream out;
      Account account;
      /** Where the player is (see mapKey, houseKey). */
      String place;
      boolean fishing;
      /** The fish on the line and the keys it wants (null when none bites). */
      short fish;
      byte[] expected;

      Client(Socket socket) throws IOException {
         this.socket = socket;
         this.out = new DataOutputStream(socket.getOutputStream());
      }

      public void run() {
         try {
            DataInputStream in = new DataInputStream(this.socket.getInputStream());
            while (true) {
               byte type = in.readByte();
               byte[] payload = new byte[in.readInt()];
               in.readFully(payload);
               try {
                  handle(this, type, new DataInputStream(new java.io.ByteArrayInputStream(payload)));
               } catch (EOFException e) {
                  log("request " + type + " too short");
               }
            }
         } catch (IOException e) {
            // The client went away.
         }

         this.close();
         disconnected(this);
      }

      void send(Frame frame) {
         byte[] payload = frame.payload();
         synchronized (this.out) {
            try {
               this.out.writeByte(frame.type);
               this.out.writeInt(payload.length);
               this.out.write(payload);
               this.out.flush();
            } catch (IOException e) {
               log("send " + frame.type + " failed: " + e);
            }
         }
      }

      void close() {
         try {
            this.socket.close();
         } catch (IOException e) {
         }
      }
   }
}
