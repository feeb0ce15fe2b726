package unnamed;

/**
 * Opens the card rooms of an area; the answer is the room's table list.
 */
public final class ChapterNavigator extends PacketWriter {
   private static ChapterNavigator instance;

   public static ChapterNavigator getInstance() {
      if (instance == null) {
         instance = new ChapterNavigator();
      }

      return instance;
   }

   /**
    * The area number is kept for the room screen's header.
    */
   public final void open(int chapter) {
      // This is set before the request, so the header already has the area when the table list
      // arrives.
      HeaderBar.areaNumber = chapter;
      this.begin((byte)-98);
      this.putByte(chapter);
      this.flush();
   }
}
