/*
 * Character-creation loadout screen, held as a lazily created singleton. Zero-cost hero cards from
 * Registry are split into weapon, armor and accessory lists for the current tab and used to dress
 * GameMidlet.avatar. onEnter picks a random outfit from them, and moveCursor either flips the tab
 * between hero types 1 and 2 and rebuilds the lists, or swaps parts to the cursor's entries. tick
 * counts down two cooldowns and varies the idle animation. The dialog from handleCommand leads to
 * onMenuCommand, which requests character creation.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;
import main.GameMidlet;

public final class LoadoutScreen extends BaseScreen {
   private static LoadoutScreen instance;
   private byte tab = 1;
   public int selection = 0;
   private int cursor;
   /**
    * Both cooldowns drop by one per tick, never below zero, and are passed to drawLoadout.
    */
   public int cooldownA;
   public int cooldownB;
   private Vector weaponList;
   private Vector armorList;
   private Vector accessoryList;
   private int tickCounter = 0;

   public static LoadoutScreen getInstance() {
      if(instance == null) {
         instance = new LoadoutScreen();
      }

      return instance;
   }

   /**
    * Option 0 shows a two-choice dialog whose choices come back through onMenuCommand; other
    * options do nothing.
    */
   public final void handleCommand(int option, int detail) {
      switch(option) {
      case 0:
         Vector entries;
         (entries = new Vector()).addElement(new MenuEntry(Strings.firstOption, 0, this));
         entries.addElement(new MenuEntry(Strings.secondOption, 1, this));
         GameHelper.showDialog(Strings.createCharacterPrompt, entries);
      default:
      }
   }

   public final void onMenuCommand(int option) {
      switch(option) {
      // Option 0 sets GameHelper.optionFlag and falls through, so both choices show the loading
      // text and request creation.
      case 0:
         GameHelper.optionFlag = true;
      case 1:
         GameHelper.showMessage(new StringBuffer(String.valueOf(Strings.loadingText)).append("...").toString());
         Requests.getInstance().createCharacter();
      default:
      }
   }

   public final void onEnter() {
      GameMidlet.avatar.frame = 0;
      // The lists must be rebuilt before the random picks below read them; the refreshSelection
      // call inside only touches parts the avatar already has.
      this.rebuildLists();
      this.leftCommand = new MenuEntry(Strings.softKeyLabel, 0);
      Part part = new Part();
      int accessoryIndex = Random.generator.nextInt(this.accessoryList.size());
      part.id = ((HeroCard)this.accessoryList.elementAt(accessoryIndex)).id;
      GameMidlet.avatar.addPart(part);
      part = new Part();
      int armorIndex = Random.generator.nextInt(this.armorList.size());
      part.id = ((HeroCard)this.armorList.elementAt(armorIndex)).id;
      GameMidlet.avatar.addPart(part);
      part = new Part();
      part.id = 4;
      GameMidlet.avatar.addPart(part);
      part = new Part();
      int weaponIndex = Random.generator.nextInt(this.weaponList.size());
      part.id = ((HeroCard)this.weaponList.elementAt(weaponIndex)).id;
      GameMidlet.avatar.addPart(part);
      GameMidlet.avatar.addPart(new Part((short)0));
      GameMidlet.avatar.refresh();
      // The width is 150 times the factor; the height is 170, or 290 when the factor is 2.
      Shapes.getInstance().setup(Strings.loadingText, 150 * Scale.scale, 170 + (Scale.scale == 2?120:0), 1);
      super.onEnter();
   }

   private void rebuildLists() {
      GameMidlet.avatar.heroType = this.tab;
      if(this.weaponList != null) {
         this.weaponList.removeAllElements();
         this.armorList.removeAllElements();
         this.accessoryList.removeAllElements();
      }

      this.weaponList = new Vector();
      this.armorList = new Vector();
      this.accessoryList = new Vector();

      for(int i = 0; i < Registry.entries.length; ++i) {
         HeroCard card;
         // Keeps only cards for this tab or for shared type 0 that cost nothing; type 50 is a
         // weapon, 20 is armor, 10 is an accessory, and any other type is dropped.
         if(Registry.entries[i] instanceof HeroCard && (card = (HeroCard)Registry.entries[i]) != null && (card.heroType == this.tab || card.heroType == 0) && card.cost == 0) {
            if(card.type == 50) {
               this.weaponList.addElement(card);
            } else if(card.type == 20) {
               this.armorList.addElement(card);
            } else if(card.type == 10) {
               this.accessoryList.addElement(card);
            }
         }
      }

      this.cursor = 0;
      this.refreshSelection();
      if(GameMidlet.avatar.kind != 10) {
         GameMidlet.avatar.setAnimation(1);
      }

      GameMidlet.avatar.refresh();
   }

   public final void tick() {
      if(this.cooldownA > 0) {
         --this.cooldownA;
      }

      if(this.cooldownB > 0) {
         --this.cooldownB;
      }

      ++this.tickCounter;
      // The counter exceeds 50 on the 51st tick, so roughly every 51 ticks animation 1 is chosen
      // with a one-in-three chance, otherwise animation 0; kind 10 is left alone.
      if(this.tickCounter > 50) {
         this.tickCounter = 0;
         int roll = Random.generator.nextInt(3);
         if(GameMidlet.avatar.kind != 10) {
            if(roll == 0) {
               GameMidlet.avatar.setAnimation(1);
            } else {
               GameMidlet.avatar.setAnimation(0);
            }
         }
      }

      GameMidlet.avatar.animate();
   }

   /**
    * Wraps into 0..1: any negative value becomes 1 and anything above 1 becomes 0.
    */
   public final void setSelection(int selection) {
      this.selection = selection;
      if(this.selection < 0) {
         this.selection = 1;
      }

      if(this.selection > 1) {
         this.selection = 0;
      }

   }

   /**
    * With selection 0, any delta flips the tab and rebuildLists resets cursor to 0. Otherwise the
    * wrapped cursor, 0 or 1, picks list entries, so only the first two entries of each list are
    * reachable.
    */
   public final void moveCursor(int delta) {
      this.cursor += delta;
      if(this.cursor < 0) {
         this.cursor = 1;
      }

      if(this.cursor > 1) {
         this.cursor = 0;
      }

      if(this.selection == 0) {
         if(this.tab == 1) {
            this.tab = 2;
         } else {
            this.tab = 1;
         }

         this.rebuildLists();
      } else {
         this.refreshSelection();
      }
   }

   public final void close() {
      GameHelper.loadoutView.release();
      super.close();
   }

   private void refreshSelection() {
      // The type is read from the part's current id before any swap, and the three types differ,
      // so at most one replacement applies per part; a cursor past a list's end leaves the part as
      // it is.
      for(int i = 0; i < GameMidlet.avatar.parts.size(); ++i) {
         Part part = (Part)GameMidlet.avatar.parts.elementAt(i);
         Card card;
         if((card = (HeroCard)Registry.get(part.id)).type == 50 && this.weaponList.size() != 0 && this.cursor < this.weaponList.size()) {
            part.id = ((HeroCard)this.weaponList.elementAt(this.cursor)).id;
         }

         if(card.type == 20 && this.armorList.size() != 0 && this.cursor < this.armorList.size()) {
            part.id = ((HeroCard)this.armorList.elementAt(this.cursor)).id;
         }

         if(card.type == 10 && this.accessoryList.size() != 0 && this.cursor < this.accessoryList.size()) {
            part.id = ((HeroCard)this.accessoryList.elementAt(this.cursor)).id;
         }
      }

      GameMidlet.avatar.refresh();
   }

   public final void paint(Graphics graphics) {
      GameHelper.world.paint(graphics);
      GameHelper.world.paintForeground(graphics);
      GameHelper.paintLayer(graphics);
      Shapes.getInstance().paint(graphics);
      // Later drawing, including super.paint, is relative to the panel offset; the translation is
      // not undone here.
      graphics.translate(Shapes.getInstance().offsetX, Shapes.getInstance().offsetY);
      GameHelper.loadoutView.drawLoadout(graphics, this.selection, this.tab, this.cooldownA, this.cooldownB);
      super.paint(graphics);
   }
}
