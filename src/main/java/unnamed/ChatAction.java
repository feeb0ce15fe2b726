package unnamed;

/**
 * "Reply" on a request chat: opens a private chat with the sender.
 */
final class ChatAction implements Action {
   private final Stage stage;

   ChatAction(Stage stage) {
      this.stage = stage;
   }

   public final void execute() {
      // The sender's id and name are passed so that the chat is with that player.
      ChatScreen.getInstance().addSystemMessage(this.stage.id, this.stage.name);
   }
}
