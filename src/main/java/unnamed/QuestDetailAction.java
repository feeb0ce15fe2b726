package unnamed;

/**
 * Yes-answer of the quest prompt. The server answers 100 with the quest id and the new coin total
 * (CityScreen.completeQuest).
 */
final class QuestDetailAction implements Action {
   private final Quest quest;

   QuestDetailAction(Quest quest) {
      this.quest = quest;
   }

   public final void execute() {
      // 100: quest id.
      PacketWriter writer = PacketSender.getInstance();
      writer.writeCommand((byte)100);
      // Sent as a short, like Quest.id. Nothing changes locally until the server's 100 arrives.
      writer.putShort(this.quest.id);
      writer.send();
   }
}
