/*
 * Action that adds 50 to the shared score board, then runs the next action.
 */
package unnamed;

final class Bonus50Action implements Action {
   private final Action next;

   Bonus50Action(Action next) {
      this.next = next;
   }

   public final void execute() {
      ScoreBoard.getInstance().add(50);
      this.next.execute();
   }
}
