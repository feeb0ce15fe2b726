/*
 * Action that adds 100 to the shared score board, then runs the next action.
 */
package unnamed;

final class Bonus100Action implements Action {
   private final Action next;

   Bonus100Action(Action next) {
      this.next = next;
   }

   public final void execute() {
      ScoreBoard.getInstance().add(100);
      this.next.execute();
   }
}
