package unnamed;

import java.util.Vector;

/**
 * The "Menu" key of an item tab: a popup with the tab's select command and a back entry. The back
 * entry is a BackAction without a selector, which closes the message log.
 */
final class BackAction implements Action {
   private final MenuEntry selector;

   BackAction(MenuEntry selector) {
      this.selector = selector;
   }

   /**
    * Without a selector this is the popup's back entry and only closes the log. With one it opens
    * a two-entry popup.
    */
   public final void execute() {
      if (this.selector == null) {
         MessageLog.getInstance().close();
         return;
      }
      Vector entries = new Vector();
      entries.addElement(this.selector);
      // The back entry has a null selector, so picking it takes the close branch above.
      entries.addElement(new MenuEntry(Strings.backLabel, new BackAction(null)));
      PopupMenu.getInstance().show(entries, 0);
   }
}
