package unnamed;

import main.GameHelper;

/**
 * OK of the password prompt of a locked room: joins the selected room with the typed password.
 */
final class PasswordPromptAction implements Action {
   private final RoomSelectScreen screen;

   PasswordPromptAction(RoomSelectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      // The room is read at confirm time, from the selection as it is then.
      RoomEntry room = (RoomEntry)this.screen.rooms.elementAt(this.screen.selectedIndex);
      RoomService.getInstance().join(this.screen.roomNumber, room.name, GameHelper.textInput.field.getText());
      // Closes the password prompt once the join is sent.
      GameHelper.popScreen();
   }
}
