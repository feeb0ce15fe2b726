package unnamed;

/**
 * Action of the player info row, which is display-only.
 */
final class StatsRowAction implements Action {
   StatsRowAction() {
   }

   /**
    * Does nothing: selecting the row has no effect.
    */
   public final void execute() {
   }
}
