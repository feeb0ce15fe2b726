package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * Two roles under one name. As an Action (built with an item) it opens the purchase prompt for
 * the item. As a page row (built with an actor, packet 88) it shows the actor and the notice's
 * values in the message log.
 */
final class ItemAction extends MenuEntry implements Action {
   private final ItemDef item;
   private final Actor actor;
   private final byte first;
   private final byte second;
   private final int userId;
   private final short value;

   /**
    * Action form: only item is set, so paintContent must not be called on it.
    */
   ItemAction(ItemDef item) {
      super(null, null);
      this.item = item;
      this.actor = null;
      this.first = 0;
      this.second = 0;
      this.userId = 0;
      this.value = 0;
   }

   /**
    * Row form: item stays null, so execute must not be called on it.
    */
   ItemAction(Actor actor, byte first, byte second, int userId, short value) {
      super(null, null);
      this.item = null;
      this.actor = actor;
      this.first = first;
      this.second = second;
      this.userId = userId;
      this.value = value;
   }

   public final void execute() {
      CityScreen.confirmPurchase(this.item.id);
   }

   public final void paintContent(Graphics g, int x, int y) {
      // The actor stands in the left quarter, its feet at mid height; the text runs beside it.
      int lineHeight = GameHelper.font.getLineHeight();
      // Text starts at the middle of the log width.
      int textX = x + MessageLog.width / 2;
      int textY = y + MessageLog.height / 4;
      // e.g. a 120x80 log: actor at x+30 with feet at y+40, text from x+60, y+20.
      this.actor.paint(g, x + MessageLog.width / 4, y + MessageLog.height / 2, false);
      GameHelper.nameFont.drawText(g, this.actor.name, textX, textY, 0);
      // Below the name: id, then first / second, then value, one line each.
      GameHelper.font.drawText(g, Strings.idLabel + ": " + this.userId, textX, textY + lineHeight, 0);
      GameHelper.font.drawText(g, this.first + " / " + this.second, textX, textY + 2 * lineHeight, 0);
      GameHelper.font.drawText(g, String.valueOf(this.value), textX, textY + 3 * lineHeight, 0);
   }
}
