package unnamed;

import main.GameHelper;

/**
 * OK of the "go to table" prompt (not a leave): joins the typed table without a password.
 */
final class ConfirmLeaveAction implements Action {
   private final RoomSelectScreen screen;

   ConfirmLeaveAction(RoomSelectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      // The typed text is the table and the password is empty. The prompt is popped after the join
      // request is sent.
      RoomService.getInstance().join(this.screen.roomNumber, GameHelper.textInput.field.getText(), "");
      GameHelper.popScreen();
   }
}
