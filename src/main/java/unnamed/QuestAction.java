package unnamed;

/**
 * Fire on a quest entry: asks whether to take the quest.
 */
final class QuestAction implements Action {
   private final CityScreen screen;
   private final Quest quest;

   QuestAction(CityScreen screen, Quest quest) {
      this.screen = screen;
      this.quest = quest;
   }

   public final void execute() {
      // Only opens the prompt; QuestDetailAction sends the request on yes.
      CityScreen.openQuest(this.quest);
   }
}
