/*
 * Runs the shared city scene. It builds the soft-key menus, applies server callbacks to the
 * players, effects and item lists held in Prefs, and fills the list screens shown through
 * MessageLog and MenuScreen. tick advances the world, the rope effects and a queue of sliding
 * messages; update and paint defer to the base screen only while no tutorial is active. Most state
 * is static, such as selectedPlayer, wardrobeType, effects and the player lists, so one instance
 * from getInstance serves every caller. A map is entered through enterCity or onDataLoaded, which
 * rebuild the entity list and then report the player's position; setMode only accepts a new type
 * while wardrobeType is -1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameHelper;
import main.GameMidlet;

/**
 * Passes itself as the listener of several MenuEntry objects it builds, so their numeric commands
 * come back to its command handlers.
 */
public final class CityScreen extends BaseScreen implements Listener {
   /**
    * Created on first use by getInstance; static methods such as enterCityById and
    * handleAltCommand reach the screen through it.
    */
   public static CityScreen instance;
   /**
    * Set by enterCity and onMiniMapLoaded; rejoinMap asks the server to join this map again.
    */
   public static byte currentMap;
   public static byte currentIndex;
   public static Image overlayImage;
   public static Sprite sprite;
   private MenuEntry mainMenu;
   public MenuEntry mapButton;
   public MenuEntry shopButton;
   private MenuEntry listButton;
   private MenuEntry actionButton;
   /**
    * -1 means no type is chosen, and only then does setMode take a new one; resetSelection and
    * rejoinMap put it back to -1, and openWardrobe reads it to pick its tabs and categories.
    */
   public static byte wardrobeType = -1;
   /**
    * Target of chat, trade, travel and friend actions. enterCity clears it twice, and most users
    * return early when it is null, while sendAction, openChatWithSelected and handleCommand case 2
    * dereference it directly.
    */
   public static Stage selectedPlayer;
   /**
    * Chooses the icon in updateModeIcon; -1 and any value outside 0..5 give icon 0.
    */
   public static byte modeIndex = -1;
   public static Image barImage;
   /**
    * Holds Rope objects: tick updates their physics and paintAsBackground draws them, both in list
    * order; re-entering the same map empties it.
    */
   public static Vector effects = new Vector();
   public static int lastIndex = -1;
   /**
    * PlayerInfo entries listed in the player menu and the map-button menu; handleAltCommand case 2
    * reads it by position, so that argument must be a valid index.
    */
   public static Vector playerList;
   /**
    * Only entries whose status is 0 are offered as guest entries in the map-button menu.
    */
   public static Vector inviteList;
   /**
    * Cleared by enterCity and equipItem.
    */
   public static boolean refreshPending = false;
   public static boolean paused = false;
   /**
    * Holds the player id from a type 1 player action, stored just before navigating to state 11.
    */
   public static int pendingPlayerId = -1;
   static byte[] slotOrder = new byte[]{10, 4, 3, 5};
   /**
    * FIFO of interaction texts: the first one is drawn while messageTimer counts down from
    * messageDelay ticks, then dropped, and the timer restarts only while more remain.
    */
   private Vector pendingMessages = new Vector();
   private int messageTimer;
   private int messageDelay = 60;
   /**
    * retryTurn does nothing unless this is true; loadCityMap uses false to send the player to
    * state 9 and map selection 0 instead of building the city map.
    */
   public boolean ready = true;
   public static byte lastCityType;
   public static byte lastMode;
   /**
    * Owner values received with a mini-map in onMiniMapLoaded.
    */
   public static short[] cityOwners;
   /**
    * Preview stage built by openWardrobe and buildSelectionFor from fresh InventoryEntry objects
    * that carry only item ids.
    */
   public static Stage outfitPreview;
   /**
    * Set by enterCityById before it navigates to state 8.
    */
   public static int pendingCityId = -1;
   public static int pendingRoomId = -1;
   public static Vector walkers = new Vector();
   public static boolean messagePending;

   /**
    * Menus are rebuilt on every entry so the map button's caption follows the current
    * GameHelper.hasSave and GameHelper.mode.
    */
   public final void onEnter() {
      this.initMenus();
      super.onEnter();
   }

   /**
    * Lazy singleton; the constructor itself also builds the menus.
    */
   public static CityScreen getInstance() {
      if (instance == null) {
         instance = new CityScreen();
      }

      return instance;
   }

   /**
    * Starts with the main menu on the left key; in any mode above 0 without a tutorial the map
    * button replaces it there.
    */
   public final void initMenus() {
      this.mainMenu = new MenuEntry(Strings.menuLabel, 0, this);
      super.leftCommand = this.mainMenu;
      this.shopButton = MenuScreen.createEntry(Strings.shopLabel, new ShopAction(), 15);
      // Caption: home label in mode 0, menu label in other modes, and an empty caption when
      // GameHelper.hasSave is false.
      this.mapButton = new MenuEntry(GameHelper.hasSave ? (GameHelper.mode == 0 ? Strings.homeLabel : Strings.menuLabel) : "", 1, this);
      if (GameHelper.mode > 0 && GameHelper.tutorial == null) {
         super.leftCommand = this.mapButton;
      }

      this.listButton = new MenuEntry(Strings.listLabel, 2, this);
      // Built without a listener, unlike the other entries here; tick shows it as the right
      // command for selected players.
      this.actionButton = new MenuEntry(Strings.actionLabel, 2);
   }

   /**
    * Command 0 opens the player popup, 1 the map-button menu, 2 resets the selection and 3 clears
    * the session state; other values are ignored.
    */
   public final void onMenuCommand(int command) {
      switch(command) {
      case 0:
         this.buildPlayerMenu();
         return;
      case 1:
         MenuScreen.getInstance();
         // The menu is built only while the current player's kind is 0 or -5 and no travel is
         // pending; otherwise the command does nothing.
         if ((GameMidlet.currentPlayer.kind == 0 || GameMidlet.currentPlayer.kind == -5) && !Travel.pending) {
            // If the selected entity is an Effect (kind 5), the command requests that effect's
            // owner instead of showing the menu.
            if (Prefs.selected != null && Prefs.selected.kind == 5) {
               PacketSender.getInstance().requestEffect(((Effect) Prefs.selected).owner);
               return;
            }

            Vector entries = new Vector();
            MenuEntry inboxEntry = MenuScreen.createEntry(Strings.inboxLabel, 1, 1);
            MenuEntry friendsEntry = MenuScreen.createEntry(Strings.friendsLabel, 2, 0);
            MenuEntry actionEntry = MenuScreen.createEntry(Strings.actionLabel, 3, 20);
            MenuEntry infoEntry = MenuScreen.createEntry(Strings.infoLabel, 20, 17);
            MenuEntry settingsEntry = MenuScreen.createEntry(Strings.settingsLabel, 5, 18);
            // In mode 0 the list starts with the action entry and has the shop button after
            // friends; in other modes both are left out, so positions of later entries shift.
            if (GameHelper.mode == 0) {
               entries.addElement(actionEntry);
            }

            entries.addElement(infoEntry);
            entries.addElement(MenuScreen.createEntry(Strings.inventoryTab, 103, 16));
            entries.addElement(friendsEntry);
            if (GameHelper.mode == 0) {
               entries.addElement(getInstance().shopButton);
            }

            entries.addElement(inboxEntry);
            entries.addElement(MenuScreen.createEntry(Strings.gameMenuItems[12], 98, 19));
            entries.addElement(MenuScreen.createEntry(Strings.topUpTitles[0], 6, 15));
            entries.addElement(MenuScreen.createEntry(Strings.mainMenuItems[1], 21, 61));
            entries.addElement(settingsEntry);
            // Players are appended with their position in playerList only in modes above 0;
            // inviteList is read afterwards without a null check, so it must be set by then.
            if (GameHelper.mode > 0 && playerList != null && playerList.size() > 0) {
               for(int i = 0; i < playerList.size(); ++i) {
                  PlayerInfo info = (PlayerInfo)playerList.elementAt(i);
                  entries.addElement(new PlayerEntry(info.name, i, info));
               }
            }

            if (inviteList.size() > 0) {
               for(int i = 0; i < inviteList.size(); ++i) {
                  PlayerInfo info;
                  if ((info = (PlayerInfo)inviteList.elementAt(i)).status == 0) {
                     entries.addElement(new GuestEntry(info.name, i, info));
                  }
               }
            }

            // When MessageLog is the current screen the list is built but not shown.
            if (GameHelper.currentScreen != MessageLog.getInstance()) {
               MenuScreen.getInstance().setList(entries);
            }
         }

         return;
      case 2:
         this.resetSelection();
         return;
      // Case 3 wipes the player, items, session and music through resetState.
      case 3:
         resetState();
         break;
      default:
         break;
      }
   }

   public final void refreshList() {
      this.listButton.refresh();
   }

   public CityScreen() {
      this.initMenus();
   }

   /**
    * Clearing wardrobeType lets setMode accept a new type again. In state 8 the map loads directly;
    * from any other state it is reached through navigation.
    */
   public final void resetSelection() {
      GameHelper.closeMenu();
      wardrobeType = -1;
      modeIndex = -1;
      if (GameMidlet.state == 8) {
         this.loadCityMap();
         return;
      }

      Navigator.getInstance().navigate(8);
   }

   protected static void openInbox() {
      ChatScreen.getInstance().enter(GameHelper.currentScreen);
   }

   /**
    * Sends action 100 for the selected player; the null check here is what keeps sendAction from
    * dereferencing a missing selection.
    */
   protected static void openCityInfo() {
      if (selectedPlayer == null) {
         return;
      }

      sendAction(100);
   }

   /**
    * Travel requests use type 0 with the selected player's id; nothing is sent without a
    * selection.
    */
   protected static void askTravelToSelected() {
      if (selectedPlayer != null) {
         PacketSender.getInstance().requestTravel(0, selectedPlayer.id);
      }
   }

   public static void onPlayerAction(byte action, int playerId) {
      // The loading indicator is hidden before the lookup, so the wait ends even when the player
      // is no longer known.
      GameHelper.hideLoading();
      Actor player;
      if ((player = Prefs.findPlayer(playerId)) == null) {
         return;
      }

      // Action 0 asks whether to travel to the player; action 1 stores the id and moves to state
      // 11; any other action is ignored.
      if (action == 0) {
         GameHelper.showDialog(Strings.travelPromptPrefix + player.name + ". " + Strings.travelPromptSuffix, new TravelAction(playerId));
         return;
      }

      if (action == 1) {
         pendingPlayerId = playerId;
         Navigator.getInstance().navigate(11);
         GameHelper.closeMenu();
      }
   }

   /**
    * Needs a non-null selectedPlayer; there is no check here.
    */
   protected final void openChatWithSelected() {
      ChatScreen.getInstance().addSystemMessage(selectedPlayer.id, selectedPlayer.name);
      ChatScreen.getInstance().enter(this);
   }

   /**
    * Lists the priced items that fit the selected player's hero type. Entries with parent -2 are
    * skipped, and an entry's hero type must equal the player's or be 0. Only categories 8 and 3 are
    * listed.
    */
   protected static void populateSelectionList() {
      if (selectedPlayer == null) {
         return;
      }

      // count numbers only the entries that pass the filter, so each ItemEntry gets its position
      // in the shown list, not in Registry.entries.
      Vector entries = new Vector();
      int count = 0;

      for(int i = 0; i < Registry.entries.length; ++i) {
         if (Registry.entries[i] != null && Registry.entries[i].parent != -2) {
            ItemDef item = Registry.entries[i];
            byte heroType;
            // variants take the hero type of their parent entry
            if (item.parent >= 0) {
               heroType = ((HeroCard)Registry.entries[item.parent]).heroType;
            } else {
               heroType = ((HeroCard) item).heroType;
            }

            // An item qualifies when it has a price in either currency, fits the hero type and
            // belongs to category 8 or 3.
            if ((item.prices[0] > 0 || item.prices[1] > 0) && (selectedPlayer.heroType == heroType || heroType == 0)
                    && (8 == item.category || item.category == 3) && item.parent > -2) {
               entries.addElement(new ItemEntry(Strings.tradeLabel, new ItemAction(item), item, count));
               ++count;
            }
         }
      }

      // The log is opened before its tabs are set, and the two price rows are added to the current
      // tab after setTabs.
      MessageLog.getInstance().open();
      MessageLog.getInstance().setTabs(new String[]{Strings.shopTabTitle}, new Vector[]{entries}, null);
      String[] prices = new String[]{"10.000", "2.000"};
      int firstIndex = count;

      // Both price rows get firstIndex, the number of listed items, e.g. with 5 items firstIndex
      // is 5, and the same fixed price strings; i tells them apart.
      for(int i = 0; i < 2; ++i) {
         PriceEntry entry = new PriceEntry(Strings.tradeLabel, i, i, firstIndex, prices);
         MessageLog.getInstance().lists[MessageLog.currentTab].addElement(entry);
      }

      // layout runs last, once both price rows are in the list.
      MessageLog.getInstance().layout();
   }

   /**
    * Builds the popup of nearby players plus the list button; levels runs parallel to the player
    * entries and becomes the popup's badges.
    */
   private void buildPlayerMenu() {
      Vector entries = new Vector();
      short[] levels = null;
      // On map 25, or with no players, the popup holds only the list button and has no badges.
      if (Prefs.mapId != 25 && playerList != null && playerList.size() > 0) {
         levels = new short[playerList.size()];

         for(int i = 0; i < playerList.size(); ++i) {
            PlayerInfo info = (PlayerInfo)playerList.elementAt(i);
            levels[i] = (short)info.level;
            entries.addElement(new MenuEntry(info.name, 2, i));
         }
      }

      entries.addElement(this.listButton);
      PopupMenu.truncateCaptions(entries);
      PopupMenu menu = PopupMenu.getInstance();
      menu.show(entries, 0);
      // Badges are assigned after show, and the popup grows by one item height when there are any.
      PopupMenu.badges = levels;
      if (levels != null) {
         menu.height += menu.itemHeight;
      }

   }

   /**
    * Applies the pose locally and broadcasts it unchanged, below 100, which receivers read as a
    * pose.
    */
   public static void setPose(byte pose) {
      GameMidlet.currentPlayer.setPose(pose);
      ScreenManager.getInstance().sendPose(pose);
   }

   /**
    * Animations go out offset by 100 so receivers can tell them from poses: animation 3 is sent as
    * 103. The new animation is also kept as the previous one, and its ticks start again.
    */
   public static void setAnimation(int animation) {
      GameMidlet.currentPlayer.setAnimation(animation);
      GameMidlet.currentPlayer.previousAnimation = GameMidlet.currentPlayer.animation;
      GameMidlet.currentPlayer.animationTicks = 0;
      ScreenManager.getInstance().sendPose(animation + 100);
   }

   /**
    * Receiver side of setPose and setAnimation for other players; unknown ids are ignored.
    */
   public static void applyPlayerAction(int playerId, byte action) {
      Stage player;
      if ((player = Prefs.findPlayer(playerId)) != null) {
         // values from 100 up carry an animation, lower ones a pose
         if (action >= 100) {
            // Strips the offset, e.g. action 105 restarts animation 5 with its ticks at 0.
            player.setAnimation(action - 100);
            player.previousAnimation = player.animation;
            player.animationTicks = 0;
            return;
         }

         player.setPose(action);
      }
   }

   /**
    * Shows four category entries, each with a CategoryAction for its index 0 to 3.
    */
   protected final void showCategories() {
      Vector entries = new Vector();

      for(int i = 0; i < 4; ++i) {
         entries.addElement(MenuScreen.createEntry(Strings.categoryLabels[i], new CategoryAction(i), i + 7));
      }

      MenuScreen.getInstance().setList(entries);
   }

   /**
    * Order per tick: world, soft keys, rope physics, then the message timer.
    */
   public final void tick() {
      GameHelper.world.update();
      if (GameHelper.mode == 0 && Prefs.selected != null) {
         // The action button appears only for selected players with ids above 2000000000 while the
         // selection is not an Effect.
         if (selectedPlayer != null && Prefs.selected.kind != 5 && selectedPlayer.id > 2000000000) {
            super.rightCommand = this.actionButton;
         } else {
            super.rightCommand = null;
         }

         super.centerCommand = Prefs.titleBar;
         if (Prefs.selected.kind == 0) {
            super.centerCommand.caption = ((Stage)Prefs.selected).name;
            // Names longer than 8 characters are cut to 8 plus "..", e.g. an 11-character name
            // shows its first 8 characters and "..".
            if (super.centerCommand.caption.length() > 8) {
               super.centerCommand.caption = super.centerCommand.caption.substring(0, 8) + "..";
            }
         }
      }

      // Once nothing is selected, the title bar and the right command are taken off together.
      if (Prefs.selected == null && super.centerCommand == Prefs.titleBar) {
         super.centerCommand = null;
         super.rightCommand = null;
      }

      // In mode 0 without a tutorial an empty right key falls back to the map button; any tutorial
      // clears it.
      if (super.rightCommand == null && GameHelper.mode == 0 && GameHelper.tutorial == null) {
         super.rightCommand = this.mapButton;
      } else if (GameHelper.tutorial != null) {
         super.rightCommand = null;
      }

      if (effects.size() > 0) {
         for(int i = 0; i < effects.size(); ++i) {
            ((Rope)effects.elementAt(i)).updatePhysics();
         }
      }

      // When the timer reaches 0 the front message is dropped, and the timer restarts only if
      // another message waits.
      if (this.messageTimer > 0) {
         --this.messageTimer;
         if (this.messageTimer == 0) {
            if (this.pendingMessages.size() > 0) {
               this.pendingMessages.removeElementAt(0);
            }

            if (this.pendingMessages.size() > 0) {
               this.messageTimer = this.messageDelay;
            }
         }
      }
   }

   public final void update() {
      // The profile opens once per pointer release; the flag is cleared before navigating.
      if (GameHelper.pointerReleased && GameHelper.isPointerIn(0, 0, GameHelper.screenWidth, 0)) {
         GameHelper.pointerReleased = false;
         Navigator.getInstance().openProfile(GameMidlet.currentPlayer.id);
      }

      // The base screen's input handling is skipped while a tutorial screen is active.
      if (GameHelper.tutorial == null || !TutorialScreen.active) {
         super.update();
      }

      // The world and the current player keep animating every frame, even while the tutorial
      // blocks input.
      GameHelper.world.animate();
      GameMidlet.currentPlayer.update();
   }

   /**
    * The scene is always drawn; soft keys and base overlays only without an active tutorial.
    */
   public final void paint(Graphics g) {
      this.paintAsBackground(g);
      if (GameHelper.tutorial == null || !TutorialScreen.active) {
         super.paint(g);
      }

   }

   /**
    * Paints, in this order, the layer, world, ropes, optional headers, world foreground, the layer
    * again, the front queued message and the layer once more.
    */
   public final void paintAsBackground(Graphics g) {
      GameHelper.paintLayer(g);
      GameHelper.world.paint(g);
      if (effects.size() > 0) {
         for(int i = 0; i < effects.size(); ++i) {
            ((Rope)effects.elementAt(i)).paint(g);
         }
      }

      // && binds before ||: headers show on maps 10 and 19 always, or whenever a sub-map is set
      // and Prefs.showHeaders is true.
      if (Prefs.mapId == 10 || Prefs.mapId == 19 || Prefs.subMapId != -1 && Prefs.showHeaders) {
         int count = Strings.headerLabels.length;
         // Platform 2 leaves out the last header label.
         if (GameHelper.platform == 2) {
            --count;
         }

         for(int i = 0; i < count; ++i) {
            // Headers are 72 units apart from 227, e.g. at scale 1 label 0 sits at x 227 and label
            // 1 at 299.
            GameHelper.font.drawText(g, Strings.headerLabels[i], (179 + i * 72 + 48) * Scale.scale, 60 * Scale.scale, 2);
         }
      }

      GameHelper.world.paintForeground(g);
      GameHelper.paintLayer(g);
      if (this.pendingMessages.size() != 0) {
         String message = (String)this.pendingMessages.elementAt(0);
         int steps;
         // steps counts ticks since the message started, capped at 10.
         if ((steps = this.messageDelay - this.messageTimer) > 10) {
            steps = 10;
         }

         // the message slides in from the right edge while the timer runs
         int offset = GameHelper.screenWidth;

         // Each step halves the offset, e.g. width 240 gives 240, 120, 60, 30 after 0 to 3 ticks
         // and 0 after 8, so the text then rests at x 3.
         for(int i = 0; i < steps; ++i) {
            offset >>= 1;
         }

         GameHelper.smallFont.drawText(g, message, offset + 3, 2, 0);
      }

      GameHelper.paintLayer(g);
   }

   /**
    * Command 0 opens the player popup, 2 opens the selected player's profile, and 52 is the error
    * answer sent by enterCity.
    */
   public final void handleCommand(int command, int argument) {
      switch(command) {
      case 0:
         this.buildPlayerMenu();
         return;
      // Needs a non-null selectedPlayer.
      case 2:
         Navigator.getInstance().openPlayer(selectedPlayer.id);
         return;
      // Returns to state 8 only from the map screen built by loadCityMap, which sets Prefs.mapId
      // to -1.
      case 52:
         if (GameHelper.currentScreen == MapScreen.instance && Prefs.mapId == -1) {
            GameHelper.closeMenu();
            Navigator.getInstance().navigate(8);
         }
         break;
      default:
         break;
      }

   }

   /**
    * An index of -1 only shows an error; its command 52 leads back through handleCommand to
    * navigate(8) from the map screen.
    */
   public final void enterCity(byte map, byte index, short x, short y, Vector entities, Vector mapObjects, Vector mapLinks) {
      if (index == -1) {
         GameHelper.showMessage(Strings.errorMessage, 52, null);
         return;
      }

      // Map objects and links are stored only outside a sub-map; Prefs.loadObjects below still
      // runs whenever mapObjects is not null.
      if (Prefs.subMapId == -1) {
         Prefs.mapObjects = mapObjects;
         Prefs.mapLinks = mapLinks;
      }

      // The map goes into the history before the reset, and all selection is cleared while the
      // current player returns to kind 0.
      GameHelper.mapHistory.add(map);
      GameHelper.reset();
      currentMap = map;
      currentIndex = index;
      selectedPlayer = null;
      Prefs.selected = null;
      GameMidlet.currentPlayer.kind = 0;
      // The world is reloaded when the tutorial runs, the map changes, or on maps 14 to 16 outside
      // a sub-map; otherwise the same map is kept and only its contents are rebuilt.
      if (GameHelper.tutorialEnabled || map != Prefs.mapId || Prefs.subMapId == -1 && (Prefs.mapId == 14 || Prefs.mapId == 15 || Prefs.mapId == 16)) {
         GameMidlet.currentPlayer.needsPlacement = false;
         // The given start point is used only on a change of map; a reload of the same map keeps
         // the player where it stands.
         if (map != Prefs.mapId) {
            GameMidlet.currentPlayer.x = x;
            GameMidlet.currentPlayer.y = y;
         }

         // World maps are numbered one above the map id, e.g. map 4 loads world map 5.
         GameHelper.world.loadMap(map + 1);
      } else {
         // On the same map, effects, entities and decorations are emptied and only the current
         // player is added back before the received entities.
         effects.removeAllElements();
         Prefs.entities.removeAllElements();
         Prefs.decorations.removeAllElements();
         Prefs.addCharacter(GameMidlet.currentPlayer);
      }

      if (mapObjects != null) {
         Prefs.loadObjects();
      }

      // A pending position is used once, then both coordinates go back to -1.
      if (Prefs.pendingX != -1) {
         GameMidlet.currentPlayer.setPosition(Prefs.pendingX, Prefs.pendingY);
         Prefs.pendingY = -1;
         Prefs.pendingX = -1;
      }

      GameHelper.clearKeys();
      // Outside this screen the city opens normally when ViewState.mode is 0; any other mode
      // becomes 2 and the help panel is shown instead.
      if (GameHelper.currentScreen != this) {
         if (ViewState.mode == 0) {
            getInstance().onEnter();
         } else {
            ViewState.mode = 2;
            HelpPanel.getInstance().show();
         }
      }

      // Stages (kind 0) start with their target at their position and are added unless they are
      // the current player; effects (kind 5) record their start point; other kinds are skipped.
      for(int i = 0; i < entities.size(); ++i) {
         Entity entity;
         if ((entity = (Entity)entities.elementAt(i)).kind == 0) {
            Stage stage = (Stage) entity;
            stage.targetX = stage.x;
            stage.targetY = stage.y;
            stage.home = stage.homeSlot;
            stage.refresh();
            if (stage.id != GameMidlet.currentPlayer.id) {
               applyHeroType(stage);
               Prefs.addCharacter(stage);
            }
         } else if (entity.kind == 5) {
            Effect effect = (Effect) entity;
            effect.startX = effect.x;
            effect.startY = effect.y;
            Prefs.entities.addElement(effect);
         }
      }

      // With a travel pending the destination is reported; otherwise y is nudged by one and the
      // position sent, e.g. y 100 goes out as 101.
      if (Travel.pending) {
         updatePlayerArea(Travel.destination.x, Travel.destination.y, GameMidlet.currentPlayer.homeSlot, GameMidlet.currentPlayer.speed);
      } else {
         GameMidlet.currentPlayer.y++;
         sendCurrentPosition();
      }

      // Re-sends the current animation with the 100 offset, so other players see it on arrival.
      setAnimation(GameMidlet.currentPlayer.animation);
      if (GameHelper.mode == 0 && GameHelper.tutorial == null) {
         super.leftCommand = this.mainMenu;
      }

      selectedPlayer = null;
      if (Prefs.mapId != 25) {
         GameHelper.hideLoading();
      }

      GameHelper.canvas.sizeChanged(0, 0);
      // In the tutorial, maps 9, 23 and 25 start their own tutorial step, and both soft keys are
      // cleared on any tutorial map.
      if (GameHelper.tutorialEnabled) {
         if (Prefs.mapId == 9 && TutorialScreen.introStep != 0) {
            (GameHelper.tutorial = new TutorialScreen()).showIntro();
         } else if (!Travel.pending && Prefs.mapId == 23) {
            (GameHelper.tutorial = new TutorialScreen()).showHint();
         } else if (Prefs.mapId == 25 && TutorialScreen.shopStep > 0) {
            (GameHelper.tutorial = new TutorialScreen()).attach(instance);
         }

         super.leftCommand = null;
         super.rightCommand = null;
      }

      // The player is unlocked and stopped, and a pending refresh is dropped.
      GameMidlet.currentPlayer.locked = false;
      GameMidlet.currentPlayer.speed = 0;
      refreshPending = false;
      if (Prefs.mapId == 10) {
         Camera.getInstance().reset();
         Camera.getInstance().follow();
      }

      // loadState only moves from 0 to 1 here; other values are left as they are.
      if (GameHelper.loadState == 0) {
         GameHelper.loadState = 1;
      }

   }

   /**
    * Maps modeIndex to an icon: 0 gives 3, 1 gives 7, 2 and 4 give 21, 3 and 5 give 22, and
    * anything else 0.
    */
   public static void updateModeIcon() {
      int icon;
      switch(modeIndex) {
      case 0:
         icon = 3;
         break;
      case 1:
         icon = 7;
         break;
      case 2:
         icon = 21;
         break;
      case 3:
         icon = 22;
         break;
      case 4:
         icon = 21;
         break;
      case 5:
         icon = 22;
         break;
      default:
         icon = 0;
      }

      Navigator.getInstance().showMode(icon);
   }

   /**
    * A second call is ignored until wardrobeType is back to -1; the position is sent before the
    * menu closes and the navigation to state 8.
    */
   public static void setMode(byte type) {
      if (wardrobeType != -1) {
         return;
      }

      sendCurrentPosition();
      GameHelper.closeMenu();
      wardrobeType = type;
      Navigator.getInstance().navigate(8);
   }

   /**
    * Only in states 9 and 11 does the player get a new target and the server an area update; other
    * states drop the call.
    */
   public static void updatePlayerArea(int x, int y, int facing, int speed) {
      if (GameMidlet.state != 9 && GameMidlet.state != 11) {
         return;
      }

      GameMidlet.currentPlayer.targetX = x;
      GameMidlet.currentPlayer.targetY = y;
      PacketSender.getInstance().sendAreaUpdate(x, y, facing, speed);
   }

   /**
    * Reports the present spot with homeSlot as the facing value.
    */
   public static void sendCurrentPosition() {
      updatePlayerArea(GameMidlet.currentPlayer.x, GameMidlet.currentPlayer.y, GameMidlet.currentPlayer.homeSlot, GameMidlet.currentPlayer.speed);
   }

   public static void onPlayerMoved(int playerId, int x, int y, int facing, short speed) {
      Stage player = Prefs.findPlayer(playerId);
      // The echo of the player's own move is ignored.
      if (playerId == GameMidlet.currentPlayer.id) {
         return;
      }

      if (player != null) {
         // The first move after addPlayer places the player directly and takes its speed; the
         // point is then also queued on its trail.
         if (player.needsPlacement && player.kind == 0) {
            player.needsPlacement = false;
            player.setPosition(x, y);
            player.speed = speed;
         }

         // Phase -3 is reset to 0 and any target index is cleared on every move.
         if (player.phase == -3) {
            player.phase = 0;
         }

         player.targetIndex = -1;
         if (player.kind == 0) {
            Point point;
            (point = new Point(x, y, facing)).speed = speed;
            player.trail.addElement(point);
         }
      }

   }

   /**
    * A new player starts at the current player's spot until its first onPlayerMoved places it. An
    * existing entry with the same id is replaced, not duplicated.
    */
   public static void addPlayer(Stage player) {
      player.x = GameMidlet.currentPlayer.x;
      player.y = GameMidlet.currentPlayer.y;
      applyHeroType(player);
      player.refresh();
      player.needsPlacement = true;
      Stage existing;
      // Removing an earlier entry with the same id first keeps Prefs from holding the player
      // twice.
      if ((existing = Prefs.findPlayer(player.id)) != null) {
         Prefs.entities.removeElement(existing);
      }

      Prefs.addCharacter(player);
   }

   /**
    * The hero type comes from the stage's item of type 50; without one the stage keeps its current
    * hero type.
    */
   private static void applyHeroType(Stage stage) {
      HeroCard card;
      if ((card = Registry.findByType(stage.items, 50)) != null) {
         stage.heroType = card.heroType;
      }

   }

   /**
    * The player is marked removed rather than taken out of Prefs.entities; its rope, if
    * TimedSequenceScreen finds one, leaves effects.
    */
   public static void removePlayer(int playerId) {
      Stage player;
      if ((player = Prefs.findPlayer(playerId)) != null) {
         player.onRemove();
         player.removed = true;
         Rope rope;
         if ((rope = TimedSequenceScreen.findAction(playerId)) != null) {
            effects.removeElement(rope);
         }
      }

   }

   /**
    * Hotkeys are handled before the base screen sees the key.
    */
   public final void onKeyPressed(int key) {
      HotkeyHandler.getInstance().handle(key, this);
      super.onKeyPressed(key);
   }

   /**
    * A tap on the water (tiles 13, 16) is a fishing spot: the fishing screen takes over there. Any
    * other tap on the map selects or walks (MapCache.tap); the soft-key bar is left to the base.
    */
   public final boolean onPointerPressed(int x, int y) {
      // Taps on the footer go to the base screen's soft keys.
      if (y >= GameHelper.screenHeight - GameHelper.footerHeight) {
         return false;
      }
      // Screen coordinates become map units: camera offset added, then divided by the scale, e.g.
      // x 50 with offset 30 at scale 2 gives 40.
      int tile = Prefs.tiles[Prefs.tileIndexAt((x + Camera.getInstance().offsetX) / Scale.scale, (y + Camera.getInstance().offsetY) / Scale.scale)];
      if (tile != 13 && tile != 16) {
         GameHelper.world.tap(x, y);
         return true;
      }
      TimedSequenceScreen.getInstance().onEnter();
      return TimedSequenceScreen.getInstance().onPointerPressed(x, y);
   }

   /**
    * Blank text is dropped. Text containing "dmw" anywhere goes privately to the selected player
    * and is dropped with no selection; every other text is sent to the public chat unless the
    * "ptw" branch sends it.
    */
   public final void sendChat(String text) {
      if (text.trim().equals("")) {
         return;
      }

      if (text.indexOf("dmw") != -1) {
         if (selectedPlayer != null) {
            ChatSender.getInstance().sendPrivateMessage(selectedPlayer.id, text);
         }

         return;
      }

      // Text starting with "ptw" goes privately with the selected player's bubble lines, e.g. "ptw
      // hi" with lines a and b sends "ptw hi ( a b)."; without bubble lines it falls through to
      // the public chat.
      if (text.indexOf("ptw") == 0 && selectedPlayer != null) {
         String message = text;
         if (selectedPlayer.bubble != null && selectedPlayer.bubble.lines != null) {
            message = message + " (";

            for(int i = 0; i < selectedPlayer.bubble.lines.length; ++i) {
               message = message + " " + selectedPlayer.bubble.lines[i];
            }

            message = message + ").";
            ChatSender.getInstance().sendPrivateMessage(selectedPlayer.id, message);
            return;
         }
      }

      PacketSender.getInstance().sendChat(text);
   }

   /**
    * Nothing happens on maps 24 and 53 or for unknown players.
    */
   public static void addMessage(int playerId, String message) {
      if (Prefs.mapId != 24 && Prefs.mapId != 53) {
         Actor player;
         if ((player = Prefs.findPlayer(playerId)) == null) {
            return;
         }

         // The bubble is created once and reused; ids of 2000000000 and above get bubble style 1,
         // lower ones style 0.
         if (player.bubble == null) {
            player.bubble = new ChatBubble(100, message, (byte)(playerId >= 2000000000 ? 1 : 0));
         } else {
            player.bubble.setText(100, message);
         }

         // Only ids below 2000000000 also reach chat tab 0 as "name: message".
         if (playerId < 2000000000) {
            ChatScreen chat = ChatScreen.getInstance();
            String line = player.name + ": " + message;
            chat.getChat(0).addLine(line);
         }
      }

   }

   /**
    * Action 101 is sent only for selected players whose kind is 0.
    */
   protected static void challengePlayer() {
      if (selectedPlayer != null && selectedPlayer.kind == 0) {
         PacketSender.getInstance().sendAction(selectedPlayer.id, 101);
      }
   }

   /**
    * The item must be a HeroCard; its two prices feed the purchase prompt.
    */
   public static void confirmPurchase(int itemId) {
      if (selectedPlayer == null) {
         return;
      }

      HeroCard card;
      GameHelper.showPurchasePrompt((card = (HeroCard)Registry.get((short)itemId)).prices[0], card.prices[1], new PurchaseAction(card), new CancelAction(card), null);
   }

   /**
    * selectedPlayer must not be null; the callers check it first.
    */
   public static void sendAction(int action) {
      PacketSender.getInstance().sendAction(selectedPlayer.id, action);
   }

   /**
    * Code -1 means a failure whose message is shown; any other code goes on as an interaction of
    * type 1.
    */
   public final void onInteractionResult(int initiatorId, int targetId, int actionCode, String message, int value) {
      if (actionCode == -1) {
         GameHelper.showMessage(message);
         return;
      }

      this.resolveInteraction(1, initiatorId, targetId, actionCode, value);
   }

   /**
    * Currency 1 goes through setCoins, while currency 2 is written straight into currencies[2].
    */
   public final void onItemResult(int initiatorId, int targetId, int itemId, String message, int amount, int currency) {
      if (itemId == -1) {
         GameHelper.showMessage(message);
         return;
      }

      // Only the initiating client updates its currency from the result.
      if (initiatorId == GameMidlet.currentPlayer.id) {
         if (currency == 1) {
            GameMidlet.currentPlayer.setCoins(amount);
         } else if (currency == 2) {
            GameMidlet.currentPlayer.currencies[2] = amount;
         }
      }

      this.resolveInteraction(0, initiatorId, targetId, itemId, 0);
   }

   /**
    * Pairs two players for an interaction; type 1 carries an action code, type 0 an item gift.
    */
   private void resolveInteraction(int type, int initiatorId, int targetId, int actionCode, int value) {
      Stage initiator = Prefs.findPlayer(initiatorId);
      Stage target = Prefs.findPlayer(targetId);
      if (initiator != null && target != null) {
         // Both players must be idle (kind 0); otherwise nothing changes.
         if (initiator.kind == 0 && target.kind == 0) {
            initiator.targetId = target.id;
            initiator.sourceId = initiator.id;
            target.sourceId = initiator.id;
            target.targetId = target.id;
            // The initiator walks to 15 units beside the target on its own side, e.g. from x 100
            // to a target at 200 it goes to 185.
            if (initiatorId == GameMidlet.currentPlayer.id) {
               GameMidlet.currentPlayer.targetY = target.y;
               int standX;
               if (GameMidlet.currentPlayer.x < target.x) {
                  standX = target.x - 15;
               } else {
                  standX = target.x + 15;
               }

               GameMidlet.currentPlayer.targetX = standX;
               updatePlayerArea(standX, target.y, GameMidlet.currentPlayer.homeSlot, GameMidlet.currentPlayer.speed);
            }

            // The target sends its own position with a facing of Actor.defaultFacing when the
            // initiator's homeSlot is 0, else 0.
            if (targetId == GameMidlet.currentPlayer.id) {
               updatePlayerArea(GameMidlet.currentPlayer.x, GameMidlet.currentPlayer.y, initiator.homeSlot == 0 ? Actor.defaultFacing : 0, GameMidlet.currentPlayer.speed);
            }

            if (type == 1) {
               target.targetIndex = -1;
               switch(actionCode) {
               // Code 0 puts both players in kind -3 and queues a message naming both.
               case 0:
                  initiator.kind = -3;
                  target.kind = -3;
                  this.queueMessage(initiator.name + " " + Strings.challengeText + target.name);
                  break;
               // Code 100 puts both in kind -2, clears both trails and moves the initiator to 5
               // units below the target.
               case 100:
                  if (target.kind == 0) {
                     initiator.kind = -2;
                     target.kind = -2;
                     initiator.trail.removeAllElements();
                     target.trail.removeAllElements();
                     initiator.opponent = target;
                     initiator.moveTo(target.x, target.y + 5);
                  }
                  break;
               // Code 101 puts both in kind 11 and places the initiator 20 units beside the target
               // on its own side and 2 below.
               case 101:
                  if (target.kind == 0) {
                     initiator.kind = 11;
                     target.kind = 11;
                     initiator.trail.removeAllElements();
                     target.trail.removeAllElements();
                     initiator.opponent = target;
                     if (initiator.x < target.x) {
                        initiator.moveTo(target.x - 20, target.y + 2);
                        break;
                     }

                     initiator.moveTo(target.x + 20, target.y + 2);
                  }
                  break;
               // Code 102 puts both in kind 12 and gives both the same item value.
               case 102:
                  initiator.kind = 12;
                  target.kind = 12;
                  target.interactionItem = initiator.interactionItem = (short)value;
                  this.queueMessage(initiator.name + " " + Strings.tradeLabel + " " + target.name);
                  break;
               default:
                  break;
               }
            } else {
               // Gifts make the initiator kind 9 and the target kind 8, and the target records the
               // item id as giftItem.
               initiator.kind = 9;
               target.kind = 8;
               target.targetIndex = -1;
               target.giftItem = actionCode;
               ItemDef item = Registry.get((short)actionCode);
               this.queueMessage(initiator.name + " " + Strings.giveText + " " + item.name + " " + Strings.toText + " " + target.name);
            }

            // Both players keep their current animation as the previous one and start its ticks
            // again.
            target.previousAnimation = target.animation;
            target.animationTicks = 0;
            initiator.previousAnimation = initiator.animation;
            initiator.animationTicks = 0;
         }
      }
   }

   /**
    * The gift replaces the item of the same type in the stage's items, or is added as a new entry
    * followed by a refresh.
    */
   public static void syncItem(Stage stage) {
      InventoryEntry entry;
      if ((entry = Registry.find(((HeroCard)Registry.get((short)stage.giftItem)).type, stage.items)) == null) {
         stage.addItem(new InventoryEntry((short)stage.giftItem));
         stage.refresh();
         return;
      }

      entry.itemId = (short)stage.giftItem;
   }

   /**
    * The invite goes out first, then the confirmation message names the player.
    */
   public static void invitePlayer(Stage stage) {
      if (stage == null) {
         return;
      }

      PacketSender.getInstance().sendInvite(stage.id);
      GameHelper.showMessage(Strings.requestText + " " + stage.name + "  " + Strings.confirmLabel);
   }

   /**
    * Each call creates a new unread chat tab whose entries open the player's page or reply.
    */
   public static void openChat(Stage stage, String text) {
      ChatTab room;
      (room = new ChatTab(Strings.chatTitle, -2, new MenuEntry(Strings.confirmLabel, new OpenPageAction(stage)), new MenuEntry(Strings.replyLabel, new ChatAction(stage)), false)).addLine(text);
      ChatScreen chat = ChatScreen.getInstance();
      room.unread = true;
      chat.addChat(room);
      // The unread counter grows only while the chat screen is not showing.
      if (GameHelper.currentScreen != ChatScreen.getInstance()) {
         ++BaseScreen.unreadCount;
      }

   }

   /**
    * Logout happens before the message is shown.
    */
   public static void onConfirm(boolean logout, String message) {
      if (logout) {
         Account.getInstance();
         Account.logout();
      }

      GameHelper.showMessage(message);
   }

   /**
    * The status text is shown before the request is sent.
    */
   protected static void sendFriendRequest() {
      if (selectedPlayer != null) {
         GameHelper.showStatus(Strings.requestText);
         PacketSender.getInstance().sendRequest(selectedPlayer.id);
      }
   }

   /**
    * Changes for the current player are ignored; for others the entry in that slot is removed if
    * found.
    */
   public static void removeItemFromPlayer(int playerId, int slot) {
      if (playerId == GameMidlet.currentPlayer.id) {
         return;
      }

      Stage player;
      InventoryEntry entry;
      if ((player = Prefs.findPlayer(playerId)) != null && (entry = Registry.findSlot(player.items, slot)) != null) {
         player.items.removeElement(entry);
      }

   }

   public final void onInput(int[] points) {
      Gestures.getInstance().setPoints(points);
      Gestures.getInstance().setTarget(this);
   }

   /**
    * The list is always stored; an open menu list is closed and the inventory stays closed.
    */
   public final void onSelectionListReady(Vector list) {
      GameMidlet.pendingList = list;
      if (MenuScreen.getInstance().listOpen) {
         MenuScreen.closeList();
         return;
      }

      this.openInventory();
   }

   /**
    * Items of type -1 toggle the favourite item, others toggle an inventory entry: a matching slot
    * entry is removed, otherwise the item is given.
    */
   public static void equipItem(int playerId, short itemId) {
      Stage player;
      if ((player = Prefs.findPlayer(playerId)) == null) {
         return;
      }

      // Sending the current favourite again removes its plot and clears the favourite, but only
      // when a plot is found.
      if (Registry.get(itemId).type == -1) {
         if (player.favoriteItem == itemId) {
            Plot plot;
            if ((plot = Prefs.findPlot(player.id)) != null) {
               Prefs.entities.removeElement(plot);
               player.favoriteItem = -1;
            }
         } else {
            player.setFavoriteItem(itemId);
            ScreenManager.getInstance().refreshPlayer(player.id);
         }
      } else {
         InventoryEntry entry;
         if ((entry = Registry.findSlot(player.items, itemId)) != null) {
            player.items.removeElement(entry);
         } else {
            player.giveItem(new InventoryEntry(itemId));
            player.refresh();
         }
      }

      // For the current player the log is laid out again if it shows, and the pending list and
      // loading indicator are cleared.
      if (playerId == GameMidlet.currentPlayer.id) {
         if (GameHelper.currentScreen == MessageLog.getInstance()) {
            MessageLog.getInstance().layout();
         }

         GameMidlet.pendingList = null;
         GameHelper.hideLoading();
      }

      refreshPending = false;
   }

   /**
    * With withBack the selector is wrapped in a back action under the menu label.
    */
   public final MenuEntry buildItemMenu(Vector items, int capacity, int owner, boolean withBack) {
      MenuEntry selector = new MenuEntry(Strings.selectLabel, new ActionSelect(this, items, capacity, owner));
      if (withBack) {
         return new MenuEntry(Strings.menuLabel, new BackAction(selector));
      }
      return selector;
   }

   /**
    * Shows the pending list as items to sell beside a trade list of the player's own items;
    * GameMidlet.pendingList must be set first.
    */
   protected final void openInventory() {
      Stage player = GameMidlet.currentPlayer;
      if (GameHelper.currentScreen == MenuScreen.listScreen) {
         return;
      }

      MessageLog.getInstance().replaceMode = true;
      MessageLog.getInstance().setTabs(new String[]{Strings.inventoryTab, Strings.tradeTab}, new Vector[]{buildItemList(GameMidlet.pendingList, player.id, 1), this.buildTradeList(player)}, null);
      // Command slot 1 selects from the player's own items with capacity 0; slot 0 selects from
      // the pending list with capacity 1 and a back entry.
      MessageLog.getInstance().setCommand(this.buildItemMenu(player.items, 0, 0, false), 1);
      MessageLog.getInstance().setCommand(this.buildItemMenu(GameMidlet.pendingList, 1, 0, true), 0);
      if (GameHelper.currentScreen != MessageLog.getInstance()) {
         MessageLog.getInstance().open();
      }
   }

   /**
    * Builds a separate Stage carrying the name, pose, id, favourite and happiness, so nothing is
    * added to the actor's own item list.
    */
   public final Vector buildTradeList(Stage actor) {
      Stage copy;
      (copy = new Stage()).name = actor.name;
      copy.setPose(actor.getPose());
      copy.id = actor.id;
      copy.favoriteItem = actor.favoriteItem;
      copy.happiness = actor.happiness;
      // Items of types 30, 40 and 50 are left out.
      for (int i = 0; i < actor.items.size(); i++) {
         InventoryEntry entry;
         ItemDef item;
         if ((item = Registry.get((entry = (InventoryEntry) actor.items.elementAt(i)).itemId)) != null && item.type != 30 && item.type != 40 && item.type != 50) {
            copy.addItem(entry);
         }
      }
      // The favourite item is appended as an entry whose durability is 100 minus happiness, e.g.
      // happiness 70 gives 30.
      if (copy.favoriteItem != -1) {
         InventoryEntry special;
         (special = new InventoryEntry(copy.favoriteItem)).durability = (byte)(100 - copy.happiness);
         copy.items.addElement(special);
      }
      return buildItemList(copy.items, copy.id, 0);
   }

   /**
    * Labels are given only for the current player's own items: mode 1 gets "sell", mode 0 gets
    * "use" only for non-stackable types, the other modes "use" always. Other entries get a null
    * label. The index is the position in items.
    */
   public static Vector buildItemList(Vector items, int owner, int mode) {
      Vector list = new Vector();
      for (int i = 0; i < items.size(); i++) {
         int index = i;
         InventoryEntry entry = (InventoryEntry)items.elementAt(index);
         ItemDef item = Registry.get(entry.itemId);
         String label = null;
         // E.g. a stackable item in mode 0 gets no label, while the same item in mode 1 gets the
         // sell label.
         if (owner == GameMidlet.currentPlayer.id && (!Registry.isStackable(item.type) || mode != 0)) {
            if (mode == 1) {
               label = Strings.sellLabel;
            } else {
               label = Strings.useLabel;
            }
         }
         list.addElement(new TradeEntry(label, new InventoryAction(entry, owner, mode, index), entry, index, mode));
      }
      return list;
   }

   /**
    * Other players get a trade list and a stats row; the current player sees only the header row.
    */
   public final void showPlayerInfo(Stage stage, ItemStats stats) {
      Vector tradeItems = new Vector();
      if (stage.id != GameMidlet.currentPlayer.id) {
         tradeItems = this.buildTradeList(stage);
      }
      Vector rows = new Vector();
      // The coins row always shows the current player's currencies 0 and 2, whichever stage is
      // shown.
      String label = Strings.coinsLabel + ": " + GameHelper.formatPrice(GameMidlet.currentPlayer.currencies[0], GameMidlet.currentPlayer.currencies[2], true);
      PlayerInfo header = new PlayerInfo(label, GameHelper.font.measureText(label));
      Plot plot = Prefs.findPlot(stage.id);
      rows.addElement(new StatsRow(new StatsRowAction(), stage, plot, header));
      if (GameMidlet.currentPlayer.id != stage.id) {
         rows.addElement(makeStatsEntry(stats));
      }
      // Rows are built but not shown while the menu list screen is current.
      if (GameHelper.currentScreen == MenuScreen.listScreen) {
         return;
      }
      MessageLog.getInstance().replaceMode = true;
      // The own view has one info tab with no element list; others get three tabs, and only the
      // third has elements, the trade list.
      if (GameMidlet.currentPlayer.id == stage.id) {
         MessageLog.getInstance().setTabs(new String[]{Strings.infoLabel}, new Vector[1], rows);
      } else {
         MessageLog log = MessageLog.getInstance();
         String[] tabNames = new String[]{Strings.infoLabel, Strings.itemsTab, Strings.infoLabel};
         Vector[] tabElements = new Vector[3];
         tabElements[2] = tradeItems;
         log.setTabs(tabNames, tabElements, rows);
      }
      if (GameHelper.currentScreen != MessageLog.getInstance()) {
         MessageLog.getInstance().open();
      }
   }

   private static MenuEntry makeStatsEntry(ItemStats stats) {
      return new ItemStatsRenderer(new StatsAction(), stats);
   }

   public final void showStats(ItemStats stats) {
      Vector rows;
      (rows = new Vector()).addElement(makeStatsEntry(stats));
      MessageLog.getInstance().replaceMode = true;
      MessageLog.getInstance().setTabs(new String[]{Strings.infoLabel}, new Vector[1], rows);
      if (GameHelper.currentScreen != MessageLog.getInstance()) {
         MessageLog.getInstance().open();
      }

   }

   /**
    * Draws a labelled bar whose fill is clamped to the bar image minus 4 units per scale step.
    */
   public static void drawProgressBar(Graphics g, String label, int x, int y, int percent) {
      g.drawImage(barImage, x, y + 2, Graphics.TOP | Graphics.HCENTER);
      int maxWidth = barImage.getWidth() - 4 * Scale.scale;
      int fillWidth;
      // E.g. a 60-pixel image at scale 1 gives maxWidth 56, so 50 fills 28 and 150 is held at 56.
      if ((fillWidth = percent * maxWidth / 100) > maxWidth) {
         fillWidth = maxWidth;
      }

      if (fillWidth < 0) {
         fillWidth = 0;
      }

      // The label sits left of the bar and the percent value right of it; the value is printed as
      // given, not clamped.
      GameHelper.font.drawText(g, label, x - 32 * Scale.scale, y + 4 * Scale.scale - Scale.fontHeight / 2, 1);
      int barX;
      // A fill, a thin line one unit lower and a one-pixel end mark after the fill are drawn in
      // three fixed colours.
      Shapes.fillRect(barX = x - 27 * Scale.scale, y + 4 * Scale.scale - 1, fillWidth, 4 * Scale.scale, 47084, g);
      Shapes.fillRect(barX, y + 5 * Scale.scale - 1, fillWidth, 1 * Scale.scale, 8575990, g);
      Shapes.fillRect(barX + fillWidth, y + 4 * Scale.scale - 1, 1, 4 * Scale.scale, 13379, g);
      GameHelper.font.drawText(g, String.valueOf(percent), x + 29 * Scale.scale + GameHelper.font.measureText("100"), y + 4 * Scale.scale - Scale.fontHeight / 2, 1);
   }

   /**
    * Uses currency 1 between the title prefix and suffix.
    */
   public static String getTitleText() {
      return Strings.titlePrefix + GameHelper.formatCoins(GameMidlet.currentPlayer.currencies[1]) + Strings.titleSuffix;
   }

   /**
    * Only positive changes get a plus sign, e.g. 5 to 8 shows "+3" and 8 to 5 "-3", 40 units above
    * the player.
    */
   private static void showDelta(int oldValue, int newValue) {
      if (oldValue != newValue) {
         GameHelper.showFloatingText((newValue - oldValue > 0 ? "+" : "") + (newValue - oldValue), GameMidlet.currentPlayer.x, GameMidlet.currentPlayer.y - 40, 0, -1);
      }

   }

   /**
    * For the current player each changed value floats as a delta before the stats are replaced;
    * for others the info screen opens.
    */
   public final void onStatsUpdate(int playerId, ItemStats stats) {
      if (playerId == GameMidlet.currentPlayer.id) {
         showDelta(GameMidlet.stats.header, stats.header);
         showDelta(GameMidlet.stats.value1, stats.value1);
         showDelta(GameMidlet.stats.value2, stats.value2);
         showDelta(GameMidlet.stats.value3, stats.value3);
         showDelta(GameMidlet.stats.value4, stats.value4);
         showDelta(GameMidlet.stats.value5, stats.value5);
         GameMidlet.stats = stats;
         return;
      }

      GameHelper.hideLoading();
      Stage player;
      if ((player = Prefs.findPlayer(playerId)) != null) {
         this.showPlayerInfo(player, stats);
      }

   }

   /**
    * Entries are numbered by their position among the quests of that category only.
    */
   public final void showCategory(String title, int category) {
      Vector quests = new Vector();

      for(int i = 0; i < Registry.quests.size(); ++i) {
         Quest quest;
         if ((quest = (Quest)Registry.quests.elementAt(i)).category == category) {
            quests.addElement(quest);
         }
      }

      Vector entries = new Vector();

      for(int i = 0; i < quests.size(); ++i) {
         Quest quest = (Quest)quests.elementAt(i);
         entries.addElement(new QuestEntry(Strings.viewLabel, new QuestAction(this, quest), quest, i));
      }

      MessageLog.getInstance().open();
      MessageLog.getInstance().setTabs(new String[]{title}, new Vector[]{entries}, null);
   }

   protected static void openQuest(Quest quest) {
      GameHelper.showDialog(Strings.questPrompt, new QuestDetailAction(quest));
   }

   /**
    * Coins are set only when the quest is found; category 5 also refreshes the player.
    */
   public static void completeQuest(short questId, int coins) {
      GameHelper.hideLoading();
      Quest quest;
      if ((quest = Quest.find(Registry.quests, questId)) != null) {
         if (quest.category == 5) {
            ScreenManager.getInstance().refreshPlayer(GameMidlet.currentPlayer.id);
         }

         GameMidlet.currentPlayer.setCoins(coins);
      }

   }

   /**
    * Does nothing while MessageLog is current; the loading indicator is hidden on every other
    * path, even when no entries result.
    */
   public static void openChoice(byte type, int category, String title, short[] itemIds, int value, String[] labels, String[] options) {
      if (GameHelper.currentScreen == MessageLog.getInstance()) {
         return;
      }

      Vector items = new Vector();
      Vector entries = new Vector();
      // Type 0 lists the given ids, or with none every item priced in either currency in that
      // category; category 99 labels entries with the craft label.
      if (type == 0) {
         if (itemIds != null && itemIds.length != 0) {
            for(int i = 0; i < itemIds.length; ++i) {
               items.addElement(Registry.get(itemIds[i]));
            }
         } else {
            for(int i = 0; i < Registry.entries.length; ++i) {
               ItemDef item;
               if ((item = Registry.entries[i]) != null && (item.prices[0] > 0 || item.prices[1] > 0) && category == item.category) {
                  items.addElement(item);
               }
            }
         }

         for(int i = 0; i < items.size(); ++i) {
            ItemDef item = (ItemDef)items.elementAt(i);
            entries.addElement(new ItemSlotEntry(category == 99 ? Strings.craftLabel : Strings.viewLabel, new ChoiceAction(item, itemIds, i, category, value, labels), item, itemIds, i, value));
         }
      } else {
         // Other types need itemIds and make one picker entry per id.
         for(int i = 0; i < itemIds.length; ++i) {
            entries.addElement(new ListEntry("", new ItemPicker(options, i, value, category), itemIds, i, labels));
         }
      }

      // The log opens only when there is at least one entry.
      if (entries.size() > 0) {
         MessageLog.getInstance().open();
         MessageLog.getInstance().setTabs(new String[]{title}, new Vector[]{entries}, null);
      }

      GameHelper.hideLoading();
   }

   /**
    * The current player is updated directly; others only when found.
    */
   public static void setPlayerState(int playerId, byte happiness) {
      if (playerId == GameMidlet.currentPlayer.id) {
         GameMidlet.currentPlayer.happiness = happiness;
         return;
      }

      Stage player;
      if ((player = Prefs.findPlayer(playerId)) != null) {
         player.happiness = happiness;
      }

   }

   /**
    * Each option's PromptAction carries its index, so the answer names the chosen option by
    * position.
    */
   public static void openPrompt(int requestId, int targetId, String title, String[] options) {
      Vector entries = new Vector();

      for(int i = 0; i < options.length; ++i) {
         entries.addElement(new MenuEntry(options[i], new PromptAction(requestId, targetId, i)));
      }

      GameHelper.showDialog(title, entries);
   }

   public static void setPlayerRank(int playerId, short rank) {
      Stage player;
      if ((player = Prefs.findPlayer(playerId)) != null) {
         player.rank = rank;
      }

   }

   /**
    * The timer starts only when idle, so a message already showing keeps its remaining time.
    */
   private void queueMessage(String message) {
      this.pendingMessages.addElement(message);
      if (this.messageTimer == 0) {
         this.messageTimer = this.messageDelay;
      }

   }

   /**
    * An empty list shows nothing.
    */
   public static void showInviteList(Vector list) {
      if (list.size() == 0) {
         return;
      }

      Vector entries = new Vector();

      for(int i = 0; i < list.size(); ++i) {
         PlayerInfo info = (PlayerInfo)list.elementAt(i);
         entries.addElement(new InviteEntry(info.name, new InviteAction(info), info));
      }

      MenuScreen.getInstance().setList(entries);
   }

   /**
    * The effect goes into Prefs.entities, after which Prefs.players is sorted by depth.
    */
   public static void spawnEffect(byte type, int owner, short duration, int effectId, short x, short y) {
      Effect effect;
      (effect = new Effect(type, duration, effectId)).setup(owner, x, y);
      Prefs.entities.addElement(effect);
      Prefs.sortByDepth(Prefs.players);
   }

   /**
    * Only the first effect with the owner id is updated; with none the call does nothing.
    */
   public static void updateEffect(int ownerId, int duration) {
      int i = 0;

      Effect found;
      while(true) {
         if (i >= Prefs.entities.size()) {
            found = null;
            break;
         }

         Entity entity;
         Effect effect;
         if ((entity = (Entity)Prefs.entities.elementAt(i)).kind == 5 && (effect = (Effect)entity).owner == ownerId) {
            found = effect;
            break;
         }

         ++i;
      }

      if (found != null) {
         found.setDuration(duration);
      }

   }

   /**
    * The queue is created on first use.
    */
   public static void onEffect(EffectEvent event) {
      System.out.println("onEffect: " + event.type);
      if (Prefs.effectQueue == null) {
         Prefs.effectQueue = new Vector();
      }

      Prefs.effectQueue.addElement(event);
   }

   /**
    * The route restarts at its first point.
    */
   public static void setRoute(int playerId, Vector route) {
      Stage player;
      if ((player = Prefs.findPlayer(playerId)) != null) {
         player.route = route;
         player.routeIndex = 0;
      }
   }

   /**
    * Phase 2 of the map screen goes back to map selection; other phases rejoin the map the table
    * holds for that phase, e.g. phase 1 joins map 13, so phase must be within 0 to 6.
    */
   public final void retryTurn() {
      if (!this.ready) {
         return;
      }

      this.ready = true;
      GameHelper.closeMenu();
      if (MapScreen.getInstance().phase == 2) {
         Navigator.getInstance().selectMap((byte)-1);
         return;
      }

      byte[] maps = new byte[]{0, 13, 20, 9, 23, 11, 17};
      PacketSender.getInstance().joinMap(maps[MapScreen.getInstance().phase], -1);
   }

   public final void loadCityMap() {
      // A player with no hero type picks one first, unless Config.skipHeroSelection, in which
      // case nothing happens.
      if (GameMidlet.currentPlayer.heroType == 0) {
         if (Config.skipHeroSelection) {
            return;
         }

         LoadoutScreen.getInstance().show();
         GameHelper.hideLoading();
         return;
      }

      // loadState is reset unless the chat screen is current.
      if (GameHelper.currentScreen != ChatScreen.instance) {
         GameHelper.loadState = 0;
      }

      if (!this.ready) {
         Navigator.getInstance().navigate(9);
         Navigator.getInstance().selectMap((byte)0);
         return;
      }

      // Tiles are 16 units per scale step; the sprite sheet is read between opening and releasing
      // the image pack.
      int tileSize = 16 * Scale.scale;
      Prefs.subMapId = -1;
      ImageArchive.open(Strings.cityImagePack);
      Sprite tiles = Sprite.load("ct", tileSize, tileSize);
      ImageArchive.release();
      Vector cities = new Vector();
      // The grid is 26 rows of 34 cells, 884 bytes, read row by row.
      byte[] cells = new byte[884];
      int cityCount = 0;
      InputStream stream = ResourceLoader.open(Strings.basePath() + "/citiMap");

      try {
         for(int row = 0; row < 26; ++row) {
            for(int column = 0; column < 34; ++column) {
               cells[row * 34 + column] = (byte)stream.read();
               // an 'E' cell marks a city
               if (cells[row * 34 + column] == 'E') {
                  MapObject city = new MapObject();
                  city.column = (byte)column;
                  city.row = (byte)row;
                  // Cities are numbered in reading order from 819, e.g. the third 'E' gets id 821
                  // and cityNames[2].
                  city.id = (short)(cityCount + 819);
                  city.name = Strings.cityNames[cityCount];
                  cities.addElement(city);
                  ++cityCount;
               }
            }
         }

         stream.close();
      } catch (IOException e) {
         // A read failure is only printed; cells not yet read stay 0.
         e.printStackTrace();
      }

      // mapId -1 marks this city map, which handleCommand case 52 checks, and phase 3 is set
      // before show.
      Prefs.mapId = -1;
      MapScreen.started = true;
      MapScreen.getInstance().init(tiles, cells, cities, (byte)34, tileSize, new MenuEntry(Strings.homeLabel, new HomeAction()));
      MapScreen.getInstance().listener = new MapReadyAction();
      MapScreen.getInstance().phase = 3;
      MapScreen.getInstance().show();
      GameHelper.hideLoading();
   }

   /**
    * Three fields of type 2, the first focused; the submit entry checks them on send.
    */
   protected final void openPasswordForm() {
      InputField[] fields = new InputField[3];

      for(int i = 0; i < 3; ++i) {
         fields[i] = new InputField();
         fields[i].setType(2);
      }

      fields[0].setFocused(true);
      MenuEntry submit = new MenuEntry(Strings.submitLabel, new FormSubmitAction(fields));
      FormScreen.getInstance().show(fields, Strings.formTitle, Strings.formHint, submit);
      GameHelper.activeForm = FormScreen.getInstance();
   }

   public static boolean validatePasswords(InputField[] fields) {
      int errorIndex = -1;

      // Later checks override earlier ones: the last empty field's index, then 3 for fields 1 and
      // 2 differing, then 4 for field 0 equal to field 1, e.g. three empty fields end with error
      // 4.
      for(int i = 0; i < 3; ++i) {
         if (fields[i].getText().equals("")) {
            errorIndex = i;
         }
      }

      if (!fields[1].getText().equals(fields[2].getText())) {
         errorIndex = 3;
      }

      if (fields[0].getText().equals(fields[1].getText())) {
         errorIndex = 4;
      }

      if (errorIndex != -1) {
         GameHelper.showMessage(Strings.formErrors[errorIndex]);
         return false;
      }

      return true;
   }

   public static void onMiniMapLoaded(byte[] tiles, byte map, byte subMap, byte stride, Image mapImage, short[] owners, Vector mapObjects, Vector mapLinks) {
      cityOwners = owners;
      GameHelper.loadState = 0;
      currentMap = map;
      System.out.println("onSelectedMiniMap: " + mapObjects);
      Prefs.mapObjects = mapObjects;
      Prefs.mapLinks = mapLinks;
      InputStream stream = new ByteArrayInputStream(tiles);
      // Tiles are stored unsigned, since ByteArrayInputStream.read gives 0 to 255, e.g. byte -1
      // becomes 255.
      Prefs.tiles = new short[tiles.length];
      // Height is the tile count over the stride, e.g. 884 tiles at stride 34 give 26 rows.
      Prefs.mapWidth = stride;
      Prefs.mapHeight = (short)(tiles.length / stride);
      Prefs.mapImage = mapImage;
      if (mapImage != null) {
         // The map colour is the top-left pixel of a 2 by 2 read.
         int[] pixels = new int[4];
         mapImage.getRGB(pixels, 0, 2, 0, 0, 2, 2);
         Prefs.mapColor = pixels[0];
      }

      try {
         for(int i = 0; i < Prefs.tiles.length; ++i) {
            Prefs.tiles[i] = (short)stream.read();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // A different sub-map reloads through the navigator instead of rebuilding the world.
      if (subMap != Prefs.subMapId) {
         Navigator.getInstance().reloadMap(subMap);
         return;
      }

      GameHelper.world.rebuild();
   }

   public static void openHelp() {
      GameHelper.showDialog(Strings.helpPrompt, new HelpAction());
   }

   /**
    * Items are cleared before the player object is replaced, then the session, entities, stats,
    * message queue and cart are reset and music stops.
    */
   public static void resetState() {
      if (GameMidlet.currentPlayer.items != null) {
         GameMidlet.currentPlayer.items.removeAllElements();
      }

      Prefs.selectedIndex = -1;
      Prefs.mapData = null;
      Prefs.viewHeight = 24;
      Scheduler.getInstance().clear();
      MusicPlayer.getInstance().stop();
      MusicPlayer.getInstance().release();
      ViewState.dirty = false;
      ViewState.mode = 0;
      Account.session = null;
      Prefs.entities.removeAllElements();
      GameMidlet.currentPlayer = new Actor();
      GameMidlet.stats = new ItemStats();
      GameHelper.messageQueue.removeAllElements();
      ShopState.getInstance().cart = null;
   }

   /**
    * Case 0 visits the current player's home, 1 opens the city map, 2 opens a listed player, and 3
    * and 4 open the wardrobe on tab 0 or 1.
    */
   public final void handleAltCommand(int command, int argument) {
      switch(command) {
      case 0:
         ScreenManager.getInstance().sendVisitHome(GameMidlet.currentPlayer.id);
         GameHelper.closeMenu();
         return;
      case 1:
         CityMapScreen.getInstance().open();
         return;
      case 2:
         // The argument is the player's position in playerList; the request takes the id. The
         // list closes first, or showPlayerInfo would not show the answer over it.
         MenuScreen.closeList();
         Navigator.getInstance().openPlayer(((PlayerInfo)playerList.elementAt(argument)).id);
         return;
      case 3:
         getInstance().openWardrobe(GameMidlet.currentPlayer, 0);
         return;
      case 4:
         getInstance().openWardrobe(GameMidlet.currentPlayer, 1);
         break;
      default:
         break;
      }

   }

   /**
    * The index is stored first; with a home city other than this one the city map opens directly,
    * otherwise a popup offers enter (0) and visit (1).
    */
   public static void showCityMenu(int cityIndex) {
      CityMapScreen.getInstance().playerIndex = (byte)cityIndex;
      if (GameMidlet.currentPlayer.homeCity != cityIndex && GameMidlet.currentPlayer.homeCity != -1) {
         CityMapScreen.getInstance().open();
         return;
      }

      Vector entries;
      (entries = new Vector()).addElement(new MenuEntry(Strings.enterLabel, 0));
      entries.addElement(new MenuEntry(Strings.visitLabel, 1));
      PopupMenu.getInstance().show(entries, 2);
   }

   /**
    * outfitPreview gets new entries holding only the item ids, so changes to them leave the player's
    * items alone.
    */
   private void openWardrobe(Stage stage, int tab) {
      (outfitPreview = new Stage()).items = new Vector();
      // The preview keeps the stage's hero type and role and a homeSlot of 0.
      outfitPreview.homeSlot = 0;
      outfitPreview.heroType = stage.heroType;
      outfitPreview.role = stage.role;
      for (int i = 0; i < stage.items.size(); i++) {
         InventoryEntry entry;
         (entry = new InventoryEntry()).itemId = ((InventoryEntry)stage.items.elementAt(i)).itemId;
         outfitPreview.addItem(entry);
      }
      // Type 3 lists categories 3 and 8 in one tab; types 1 and 6 and types 2 and 7 split item
      // types into two tabs; any other type leaves both categories at 0.
      byte[] itemTypes = null;
      byte[] categories = new byte[2];
      if (wardrobeType == 3) {
         categories[0] = 3;
         categories[1] = 8;
      }
      Vector[] categorized;
      String[] labels;
      byte[] counts;
      switch (wardrobeType) {
         case 1:
         case 6:
            itemTypes = new byte[]{10, 20};
            categorized = new Vector[2];
            categorized[0] = new Vector();
            categorized[1] = new Vector();
            labels = new String[2];
            labels[0] = Strings.headTab;
            labels[1] = Strings.faceTab;
            categories[0] = 1;
            categories[1] = 6;
            counts = new byte[2];
            break;
         case 2:
         case 7:
            itemTypes = new byte[]{40, 50};
            categorized = new Vector[2];
            categorized[0] = new Vector();
            categorized[1] = new Vector();
            labels = new String[2];
            labels[0] = Strings.topTab;
            labels[1] = Strings.bottomTab;
            counts = new byte[2];
            categories[0] = 2;
            categories[1] = 7;
            break;
         default:
            categorized = new Vector[1];
            categorized[0] = new Vector();
            labels = new String[1];
            labels[0] = Strings.wardrobeTab;
            counts = new byte[1];
            break;
      }
      // Same filters as populateSelectionList, with the two chosen categories in place of 8 and 3.
      for (int entryIndex = 0; entryIndex < Registry.entries.length; entryIndex++) {
         if (Registry.entries[entryIndex] != null && Registry.entries[entryIndex].parent != -2) {
            byte heroKind;
            ItemDef entry = Registry.entries[entryIndex];
            if (entry.parent >= 0) {
               heroKind = ((HeroCard) Registry.entries[entry.parent]).heroType;
            } else {
               heroKind = ((HeroCard) entry).heroType;
            }
            if ((entry.prices[0] > 0 || entry.prices[1] > 0) && (stage.heroType == heroKind || heroKind == 0) && (categories[0] == entry.category || categories[1] == entry.category) && entry.parent > -2) {
               // In two-tab mode an item goes to the tab whose type matches, and items of other
               // types are left out.
               if (itemTypes != null) {
                  for (int slot = 0; slot < categorized.length; slot++) {
                     if (itemTypes[slot] == entry.type) {
                        byte count = counts[slot];
                        categorized[slot].addElement(new UnitInfoEntry(Strings.homeLabel, new ItemSlotButtonAction(entry), entry, count));
                        counts[slot]++;
                     }
                  }
                  continue;
               }
               // In one-tab mode every matching item goes to the single tab, numbered by its order
               // there.
               byte count = counts[0];
               categorized[0].addElement(new ItemSlotButton(Strings.homeLabel, new ItemSlotButtonAction(entry), entry, count));
               counts[0]++;
            }
         }
      }

      MessageLog.getInstance().open();
      MessageLog.wideTabs = true;
      MessageLog.getInstance().setTabs(labels, categorized, null);
      // The tab is chosen after setTabs and before layout.
      MessageLog.currentTab = tab;
      MessageLog.getInstance().layout();
      GameHelper.hideLoading();
      // Map 57 in the tutorial attaches a tutorial to the log.
      if (Prefs.mapId == 57 && GameHelper.tutorialEnabled) {
         (GameHelper.tutorial = new TutorialScreen()).attach(MessageLog.instance);
      }

   }

   /**
    * Builds a preview of the current player wearing the given item.
    */
   protected static void buildSelectionFor(ItemDef item) {
      (outfitPreview = new Stage()).homeSlot = 0;
      outfitPreview.items = new Vector();
      boolean found = false;
      for (int i = 0; i < GameMidlet.currentPlayer.items.size(); i++) {
         InventoryEntry copy;
         (copy = new InventoryEntry()).itemId = ((InventoryEntry)GameMidlet.currentPlayer.items.elementAt(i)).itemId;
         // the chosen item replaces whatever the player wears of the same type
         if (Registry.get(copy.itemId).type == item.type) {
            copy.itemId = item.id;
            found = true;
         }
         outfitPreview.addItem(copy);
      }
      // When nothing of that type was worn, the item is added as an extra entry.
      if (!found) {
         InventoryEntry added;
         (added = new InventoryEntry()).itemId = item.id;
         outfitPreview.addItem(added);
      }
   }

   /**
    * Sells an item of the own list (118: item id); the server answers with the new coins (101)
    * and the new list (103).
    */
   public static void sellItem(int itemId) {
      PacketWriter writer = PacketSender.getInstance();
      writer.writeCommand((byte)118);
      writer.putShort(itemId);
      writer.send();
   }

   /**
    * The id must resolve through Registry.get, as showItemDialog reads its prices.
    */
   public static void showItemById(int itemId) {
      showItemDialog(Registry.get((short)itemId));
   }

   /**
    * Shows both prices with info and use commands.
    */
   public static void showItemDialog(ItemDef item) {
      GameHelper.showPurchasePrompt(item.prices[0], item.prices[1], new ItemInfoCommand(item), new ItemUseCommand(item), null);
   }

   public static void onItemUsed(short itemId, int amount, byte currency, String message) {
      // The answer to a purchase ends the wait DetailScreen showed.
      GameHelper.hideLoading();
      GameHelper.showMessage(message);
      if (currency == 1) {
         GameMidlet.currentPlayer.setCoins(amount);
      } else if (currency == 2) {
         GameMidlet.currentPlayer.setCash(amount);
      }

      ItemDef item;
      // Items with parent -2 change only the currency, not the inventory.
      if ((item = Registry.get(itemId)).parent != -2) {
         InventoryEntry entry;
         // A worn item of the same type takes the new id; a type -1 item replaces an existing
         // favourite; anything else is added as a new entry.
         if ((entry = Registry.find(item.type, GameMidlet.currentPlayer.items)) != null) {
            entry.itemId = itemId;
         } else if (item.type == -1 && GameMidlet.currentPlayer.favoriteItem != -1) {
            GameMidlet.currentPlayer.setFavoriteItem(itemId);
            ScreenManager.getInstance().refreshPlayer(GameMidlet.currentPlayer.id);
         } else {
            GameMidlet.currentPlayer.addItem(new InventoryEntry(itemId));
            GameMidlet.currentPlayer.refresh();
         }

         // Animation 11 plays after any inventory change.
         GameMidlet.currentPlayer.setAnimation(11);
         // A type -1 item while no favourite is set also resets the player and refreshes it.
         if (item.type == -1 && GameMidlet.currentPlayer.favoriteItem == -1) {
            GameMidlet.currentPlayer.reset();
            ScreenManager.getInstance().refreshPlayer(GameMidlet.currentPlayer.id);
         }
      }

      GameMidlet.pendingList = null;
   }

   /**
    * Clearing wardrobeType lets setMode choose again after rejoining.
    */
   public static void rejoinMap() {
      PacketSender.getInstance().joinMap(currentMap, -1);
      wardrobeType = -1;
   }

   /**
    * Opens tab 0 of the wardrobe for the current player.
    */
   public final void showOwnInfo() {
      this.handleAltCommand(3, -1);
   }

   public static void onDataLoaded(byte mapIndex, Vector entities, Vector mapObjects, Vector mapLinks) {
      // mapIndex picks one of seven world maps, passed to loadMap as is, without the +1 enterCity
      // adds.
      byte[] maps = new byte[]{59, 60, 58, 104, 105, 101, 102};
      Prefs.mapObjects = mapObjects;
      Prefs.mapLinks = mapLinks;
      // Entities are then handled as in enterCity, without clearing Prefs.entities first.
      GameHelper.world.loadMap(maps[mapIndex]);
      if (mapObjects != null) {
         Prefs.loadObjects();
      }

      for(int i = 0; i < entities.size(); ++i) {
         Entity entity;
         if ((entity = (Entity)entities.elementAt(i)).kind == 0) {
            Stage stage = (Stage) entity;
            stage.targetX = stage.x;
            stage.targetY = stage.y;
            stage.home = stage.homeSlot;
            stage.refresh();
            if (stage.id != GameMidlet.currentPlayer.id) {
               applyHeroType(stage);
               Prefs.addCharacter(stage);
            }
         } else if (entity.kind == 5) {
            Effect effect = (Effect) entity;
            effect.startX = effect.x;
            effect.startY = effect.y;
            Prefs.entities.addElement(effect);
         }
      }

      if (Travel.pending) {
         updatePlayerArea(Travel.destination.x, Travel.destination.y, GameMidlet.currentPlayer.homeSlot, GameMidlet.currentPlayer.speed);
      } else {
         GameMidlet.currentPlayer.y++;
         sendCurrentPosition();
      }

      setAnimation(GameMidlet.currentPlayer.animation);
      // The tutorial ending starts only on world map 101.
      if (GameHelper.tutorialEnabled && maps[mapIndex] == 101) {
         (GameHelper.tutorial = new TutorialScreen()).showEnding();
      }

   }

   /**
    * The city id is stored and the position reported before navigating to state 8 and closing the
    * menu.
    */
   public static void enterCityById(int cityId) {
      pendingCityId = cityId;
      getInstance();
      sendCurrentPosition();
      Navigator.getInstance().navigate(8);
      GameHelper.closeMenu();
   }
}
