package unnamed;

import main.GameHelper;

/**
 * One answer of a server prompt (openPrompt). The answer is sent before the dialog closes.
 */
final class PromptAction implements Action {
   private final int requestId;
   private final int targetId;
   private final int choice;

   PromptAction(int requestId, int targetId, int choice) {
      this.requestId = requestId;
      this.targetId = targetId;
      this.choice = choice;
   }

   public final void execute() {
      // 98: request id, target id, chosen option.
      PacketWriter writer = PacketSender.getInstance();
      // The writer is shared, so the command byte, the three fields and send must follow each
      // other in this order.
      writer.writeCommand((byte)98);
      writer.putInt(this.requestId);
      writer.putInt(this.targetId);
      writer.putByte(this.choice);
      writer.send();
      GameHelper.closeDialog();
   }
}
