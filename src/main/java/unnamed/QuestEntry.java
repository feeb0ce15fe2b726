package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A quest in its category list, drawn with the category's icon (the icons showCategories gives
 * the categories). Selecting it lists the quest's name and text.
 */
final class QuestEntry extends MenuEntry {
   private final Quest quest;
   private final int index;

   QuestEntry(String label, Action action, Quest quest, int index) {
      super(label, action);
      this.quest = quest;
      this.index = index;
   }

   public final void paintContent(Graphics g, int x, int y) {
      // Category icons start at icon 7, so category 0 draws icon 7 and category 5 icon 12.
      Icons.draw(g, this.quest.category + 7, x + MessageLog.cellSize / 2, y + MessageLog.cellSize / 2, 3);
   }

   public final void activate() {
      // Only the entry under the log cursor fills the log: the quest's name first, then its text.
      if (this.index == MessageLog.currentIndex) {
         MessageLog.clear();
         MessageLog.add(this.quest.name);
         MessageLog.add(this.quest.text);
      }
   }
}
