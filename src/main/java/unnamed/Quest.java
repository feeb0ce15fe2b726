package unnamed;

import java.util.Vector;

/**
 * A quest of the catalogue (Registry.quests), listed by category in the quest menu.
 */
public final class Quest {
   public short id;
   // menu category; 5 = the player is refreshed when the quest is done
   public int category;
   public String name;
   public String text;

   /**
    * Linear search in catalogue order; null when no quest has the id. Ids outside the short range
    * never match.
    */
   public static Quest find(Vector quests, int id) {
      for (int i = 0; i < quests.size(); ++i) {
         Quest quest = (Quest)quests.elementAt(i);
         if (quest.id == id) {
            return quest;
         }
      }
      return null;
   }
}
