package unnamed;

/**
 * Action of the stat bars page, which is display-only.
 */
final class StatsAction implements Action {
   StatsAction() {
   }

   /**
    * Does nothing: selecting the page has no effect.
    */
   public final void execute() {
   }
}
