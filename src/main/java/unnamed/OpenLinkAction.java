package unnamed;

import main.GameMidlet;

/**
 * Yes-answer of "open this link?": hands the URL to the phone's browser.
 */
final class OpenLinkAction implements Action {
   private final String url;

   OpenLinkAction(String url) {
      this.url = url;
   }

   public final void execute() {
      try {
         // Any exception here is dropped, so the action always returns normally.
         GameMidlet.midlet.platformRequest(this.url);
      } catch (Exception e) {
         // A phone without a browser simply stays in the game.
      }
   }
}
