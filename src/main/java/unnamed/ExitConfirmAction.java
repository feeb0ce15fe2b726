package unnamed;

import main.GameHelper;

/**
 * Yes-answer of the exit prompt: the same as command 5 of the room screen.
 */
final class ExitConfirmAction implements Action {
   private final RoomSelectScreen screen;

   ExitConfirmAction(RoomSelectScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      // The prompt is popped before the leave request goes out.
      GameHelper.popScreen();
      RoomService.getInstance().leave();
   }
}
