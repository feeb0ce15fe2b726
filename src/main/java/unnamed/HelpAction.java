package unnamed;

/**
 * Yes-answer of "open help?".
 */
final class HelpAction implements Action {
   HelpAction() {
   }

   /**
    * Uses the one shared HelpPanel, created on first use.
    */
   public final void execute() {
      HelpPanel.getInstance().show();
   }
}
