package unnamed;

import main.GameHelper;

/**
 * Submit key of the 3-field password form (old, new, repeat). The server answers -1 with an
 * optional logout and a message (CityScreen.onConfirm).
 */
final class FormSubmitAction implements Action {
   private final InputField[] fields;

   FormSubmitAction(InputField[] fields) {
      this.fields = fields;
   }

   public final void execute() {
      // validatePasswords shows the reason when the fields do not pass.
      if (!CityScreen.validatePasswords(this.fields)) {
         return;
      }
      // -83: old password, new password.
      PacketWriter writer = PacketSender.getInstance();
      writer.writeCommand((byte)-83);
      // Only the old and new passwords are sent. The repeat field is checked by validatePasswords
      // and goes no further.
      writer.writeString(this.fields[0].getText());
      writer.writeString(this.fields[1].getText());
      writer.send();
      // The indicator stays until the -1 answer, whose case in GameController.dispatch calls
      // hideLoading.
      GameHelper.showLoading();
      GameHelper.activeForm = null;
   }
}
