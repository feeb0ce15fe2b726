package unnamed;

import main.GameHelper;

/**
 * Submit key of the scratch-card form (serial, PIN). Empty fields are ignored, as the amount
 * dialog does. The server answers -1 with a message.
 */
final class CardSubmitAction implements Action {
   private final TopUpScreen screen;
   private final String cardId;
   private final InputField[] fields;

   CardSubmitAction(TopUpScreen screen, String cardId, InputField[] fields) {
      this.screen = screen;
      this.cardId = cardId;
      this.fields = fields;
   }

   public final void execute() {
      // Serial and PIN must both be non-empty, or the form stays open and nothing is sent.
      if (this.fields[0].getText().equals("") || this.fields[1].getText().equals("")) {
         return;
      }
      // -90: card type, serial, PIN.
      PacketWriter writer = ChatSender.getInstance();
      writer.beginPacket((byte)-90);
      writer.writeString(this.cardId);
      writer.writeString(this.fields[0].getText());
      writer.writeString(this.fields[1].getText());
      writer.sendPacket();
      // The form closes and the loading screen shows until the server answers.
      GameHelper.activeForm = null;
      GameHelper.showLoading();
   }
}
