/*
 * Holds the item catalogue in static tables that are filled once by load, from the static
 * initializer, the first time any member is touched. Each line of /items.txt is routed by its
 * first field. Sheet paths, picture regions and item definitions are stored at the index the line
 * gives, while furniture and quests are appended in file order. get answers by dense index, and
 * the find methods scan either an inventory vector or the furniture list. Image sheets are created
 * lazily by getImageSet and cached, and drawItem cuts a region from them at the current
 * Scale.scale.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The item catalogue: wearables and goods, house furniture, quests, the picture regions and the
 * image sheets they are cut from. Read once from the text resource /items.txt when first used.
 */
public final class Registry {
   // dense: entries[id].id == id
   public static ItemDef[] entries;
   // house furniture (ItemData)
   public static Vector items = new Vector();
   public static Vector quests = new Vector();
   // picture regions, indexed by HeroCard.slotIndices, Sprite.iconIndex and ItemData.spriteIndex
   public static Stats[] itemFrames;
   private static String[] sheetPaths;
   private static ImageEntry[] sheets;
   // answer for negative ids, so empty slots need no null check
   private static final ItemDef EMPTY = new ItemDef();

   static {
      // The sentinel's parent is set to -2 before load fills the tables.
      EMPTY.parent = -2;
      load();
   }

   private Registry() {
   }

   public static ItemDef get(int id) {
      // Any negative id answers the shared sentinel, so the caller never sees null for an empty
      // slot.
      if (id < 0) {
         return EMPTY;
      }
      // Ids past the table give null, and so do ids that no line defined, since put leaves such
      // gaps null. For example, with entries of length 10, get(-1) is EMPTY and get(12) is null.
      return id < entries.length ? entries[id] : null;
   }

   /**
    * First item of the given type among the inventory entries, as a wearable.
    */
   public static HeroCard findByType(Vector items, int type) {
      InventoryEntry entry = find(type, items);
      // The cast holds only if the matching definition came from an 'H' line, which creates a
      // HeroCard.
      return entry == null ? null : (HeroCard)get(entry.itemId);
   }

   public static InventoryEntry find(int type, Vector items) {
      for (int i = 0; i < items.size(); ++i) {
         InventoryEntry entry = (InventoryEntry)items.elementAt(i);
         ItemDef item = get(entry.itemId);
         // Unknown ids, where get returns null, are skipped rather than failing. The first entry
         // in vector order wins.
         if (item != null && item.type == type) {
            return entry;
         }
      }
      return null;
   }

   public static InventoryEntry findSlot(Vector items, int itemId) {
      for (int i = 0; i < items.size(); ++i) {
         InventoryEntry entry = (InventoryEntry)items.elementAt(i);
         // Matches by item id alone and returns the first entry, even if the same id appears more
         // than once.
         if (entry.itemId == itemId) {
            return entry;
         }
      }
      return null;
   }

   public static ItemData findItem(int id) {
      for (int i = 0; i < items.size(); ++i) {
         ItemData item = (ItemData)items.elementAt(i);
         if (item.id == id) {
            return item;
         }
      }
      return null;
   }

   // goods (type 0) have no wear slot, so they cannot be put on
   public static boolean isStackable(int type) {
      return type == 0;
   }

   public static String describe(Sprite item) {
      return item.label;
   }

   public static String priceText(Sprite item) {
      return item.info;
   }

   /**
    * Image sheet number id, loaded on first use and kept.
    */
   public static ImageEntry getImageSet(int id) {
      if (sheets[id] == null) {
         ImageEntry entry = new ImageEntry();
         try {
            entry.image = Image.createImage(Strings.basePath() + sheetPaths[id]);
            entry.width = entry.image.getWidth();
            entry.height = entry.image.getHeight();
            entry.index = id;
         } catch (IOException e) {
            e.printStackTrace();
         }
         // The entry is cached even when createImage throws, so a failed sheet keeps a null image
         // and is not tried again.
         sheets[id] = entry;
      }
      return sheets[id];
   }

   public static ImageEntry getIconInfo(int id) {
      return Icons.get(id);
   }

   public static void drawIcon(Graphics g, int id, int x, int y, int anchor) {
      Icons.draw(g, id, x, y, anchor);
   }

   /**
    * Draws picture region spriteIndex at the house editor's zoom.
    */
   public static void drawItem(Graphics g, int spriteIndex, int x, int y, int anchor) {
      Stats r = itemFrames[spriteIndex];
      int z = Scale.scale;
      // Regions are stored in base-size pixels and scaled here. For example, a region at x=10 with
      // width 20 on scale 2 reads source x 20 with width 40.
      g.drawRegion(getImageSet(r.imageId).image, r.x * z, r.y * z, r.width * z, r.height * z, 0, x, y, anchor);
   }

   /**
    * The single record of record store name (as Random.saveRecord writes it), or null when the
    * store is missing or cannot be read.
    */
   public static DataInputStream openRecord(String name) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, false);
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         // Only the first record is read, and an empty store gives null.
         byte[] data = records.hasNextElement() ? records.nextRecord() : null;
         // The enumeration is released before the store is closed.
         records.destroy();
         store.closeRecordStore();
         return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * One line per record, fields split by '|'; the first field says what the line holds (see the
    * header of /items.txt). Lines that are empty or start with '#' are skipped.
    */
   private static void load() {
      Vector defs = new Vector();
      Vector regions = new Vector();
      Vector paths = new Vector();
      // If reading fails, readText gives "", which splits into a single empty line that is
      // skipped, so the tables stay empty.
      String[] lines = split(readText("/items.txt"), '\n');
      for (int i = 0; i < lines.length; ++i) {
         String line = lines[i].trim();
         if (line.length() == 0 || line.charAt(0) == '#') {
            continue;
         }
         String[] f = split(line, '|');
         // Lines of any other kind letter are ignored.
         char kind = f[0].charAt(0);
         if (kind == 'S') {
            // An S line holds a sheet number and the path that getImageSet appends to
            // Strings.basePath().
            put(paths, Integer.parseInt(f[1]), f[2]);
         } else if (kind == 'R') {
            Stats r = new Stats();
            r.imageId = Byte.parseByte(f[2]);
            r.x = Integer.parseInt(f[3]);
            r.y = Integer.parseInt(f[4]);
            r.width = Integer.parseInt(f[5]);
            r.height = Integer.parseInt(f[6]);
            put(regions, Integer.parseInt(f[1]), r);
         } else if (kind == 'I' || kind == 'H') {
            ItemDef item = kind == 'H' ? new HeroCard() : new ItemDef();
            item.id = Short.parseShort(f[1]);
            item.parent = Short.parseShort(f[2]);
            item.type = Byte.parseByte(f[3]);
            item.category = Byte.parseByte(f[4]);
            item.prices[0] = Integer.parseInt(f[5]);
            item.prices[1] = Integer.parseInt(f[6]);
            item.iconIndex = Short.parseShort(f[7]);
            item.name = item.label = f[8];
            item.info = f[9];
            if (kind == 'H') {
               HeroCard card = (HeroCard)item;
               card.heroType = Byte.parseByte(f[10]);
               // cost is the sum of both prices; for example, prices 100 and 5 give 105.
               card.cost = item.prices[0] + item.prices[1];
               card.slotIndices = perPose(f[11]);
               card.offsetsX = perPose(f[12]);
               card.offsetsY = perPose(f[13]);
            }
            put(defs, item.id, item);
         } else if (kind == 'F') {
            ItemData item = new ItemData();
            item.id = Short.parseShort(f[1]);
            item.spriteIndex = Short.parseShort(f[2]);
            item.width = Short.parseShort(f[3]);
            item.price1 = Integer.parseInt(f[4]);
            item.price2 = Short.parseShort(f[5]);
            item.offsetX = Short.parseShort(f[6]);
            item.offsetY = Short.parseShort(f[7]);
            item.kind = Byte.parseByte(f[8]);
            item.text = f[9];
            item.entries = new Vector();
            // wall items may block no floor cell: an empty list
            String[] cells = f[10].length() == 0 ? new String[0] : split(f[10], ';');
            for (int j = 0; j < cells.length; ++j) {
               String[] xy = split(cells[j], ',');
               item.entries.addElement(new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
            }
            // Furniture and quests are kept in file order, not indexed by id, which is why
            // findItem and Quest.find scan them.
            items.addElement(item);
         } else if (kind == 'Q') {
            Quest quest = new Quest();
            quest.id = Short.parseShort(f[1]);
            quest.category = Integer.parseInt(f[2]);
            quest.name = f[3];
            quest.text = f[4];
            quests.addElement(quest);
         }
      }
      // Each array's length is the highest index seen plus one, and indices that no line used stay
      // null.
      entries = new ItemDef[defs.size()];
      defs.copyInto(entries);
      itemFrames = new Stats[regions.size()];
      regions.copyInto(itemFrames);
      sheetPaths = new String[paths.size()];
      paths.copyInto(sheetPaths);
      // All sheets start null, and getImageSet fills them on demand.
      sheets = new ImageEntry[sheetPaths.length];
   }

   private static void put(Vector v, int index, Object value) {
      // Grows the vector with null slots up to index. For example, putting at 5 into a vector of
      // size 2 gives size 6, with slots 2 to 4 null. A repeated index overwrites the earlier
      // value.
      if (v.size() <= index) {
         v.setSize(index + 1);
      }
      v.setElementAt(value, index);
   }

   // 15 values (pose -1 to 13), or one value for every pose
   private static short[] perPose(String field) {
      String[] parts = split(field, ',');
      short[] values = new short[15];
      for (int i = 0; i < values.length; ++i) {
         // A single value is copied into all 15 poses. Otherwise part i goes to slot i, with slot
         // 0 for pose -1, so a list shorter than 15 throws ArrayIndexOutOfBoundsException.
         values[i] = Short.parseShort(parts[parts.length == 1 ? 0 : i]);
      }
      return values;
   }

   private static String readText(String path) {
      try {
         InputStream in = Registry.class.getResourceAsStream(path);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];
         int n;
         // Reads in 1 KB chunks until read returns 0 or -1.
         while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
         }
         in.close();
         // The whole resource is decoded as UTF-8, so names and texts may hold non-ASCII
         // characters.
         return new String(out.toByteArray(), "UTF-8");
      } catch (IOException e) {
         e.printStackTrace();
         return "";
      }
   }

   private static String[] split(String text, char separator) {
      Vector parts = new Vector();
      int start = 0;
      int end;
      // Empty fields are kept: "a||b" gives "a", "", "b", and a trailing separator adds a final
      // empty string.
      while ((end = text.indexOf(separator, start)) != -1) {
         parts.addElement(text.substring(start, end));
         start = end + 1;
      }
      parts.addElement(text.substring(start));
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }
}
