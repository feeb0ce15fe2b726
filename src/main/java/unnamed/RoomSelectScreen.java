/*
 * Shows the rooms of an area as a scrolling grid of cells, each with an avatar, name, player
 * count, badge, and play and lock icons, and lets the player join, leave or open menus. The
 * constructor picks the cell size and column count from the screen width and mode. setRooms and
 * then layoutRooms must run before painting, since paintRooms reads rooms and layoutRooms resets
 * offsetY and configures the shared scroller. onEnter loads the shared images once and resets the
 * selection. Commands arrive as integer ids through handleCommand and handleAltCommand and mostly
 * delegate to RoomService and GameHelper's screen stack.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameHelper;
import main.GameMidlet;

public final class RoomSelectScreen extends BaseScreen {
   /**
    * Shared single instance, created lazily by getInstance.
    */
   public static RoomSelectScreen instance;
   Vector rooms;
   int pendingIndex;
   /**
    * Carries id 1, the same id handleCommand treats as joining the selected room; setSelected
    * performs it when an already selected cell is confirmed.
    */
   private MenuEntry defaultButton = new MenuEntry(Strings.off, 1);
   private short cellSize;
   private int columns;
   private int offsetX;
   private int offsetY;
   public static Sprite avatarAnim;
   private static Image panelImage;
   private static Image numberBadgeImage;
   private static Image playImage;
   private static Image lockImage;
   public static Image selectorImage;
   public byte roomNumber;
   /**
    * state is static, so the chosen mode outlives the instance; onEnter passes it to the skin, and
    * paintRooms draws number badges only in STATE_NORMAL.
    */
   public static byte STATE_NORMAL = 1;
   public static byte STATE_ALT = 2;
   public static byte state = STATE_NORMAL;

   public static RoomSelectScreen getInstance() {
      if(instance == null) {
         instance = new RoomSelectScreen();
      }

      return instance;
   }

   public final void onEnter() {
      TouchUi.reset();
      resetTransients();
      // Selection restarts at the first room on every entry.
      selectedIndex = 0;
      GameHelper.skin.setState(state);
      // The images are static and loaded once. Only panelImage is checked, so a failure on the
      // first file retries them all next time, while a failure on a later file leaves that image
      // null.
      if(panelImage == null) {
         try {
            panelImage = Image.createImage(Strings.basePath() + "/on/imgkhungsoban.on");
            numberBadgeImage = Image.createImage(Strings.basePath() + "/on/imgNumPlayer.on");
            playImage = Image.createImage(Strings.basePath() + "/on/imgPlay.on");
            lockImage = Image.createImage(Strings.basePath() + "/on/imgLock.on");
            selectorImage = Image.createImage(Strings.basePath() + "/on/imgSelect.on");
            avatarAnim = new Sprite(Image.createImage(Strings.basePath() + "/on/imgAvatar.on"), 32, 32);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      GameHelper.screenMode = 1;
      active = true;
      // Entering the list marks the current player as no longer in a room.
      GameMidlet.currentPlayer.inRoom = false;
      super.onEnter();
   }

   public RoomSelectScreen() {
      this.rightCommand = new MenuEntry(Strings.updatePrefix, 2);
      if(GameHelper.mode != 0) {
         this.centerCommand = new MenuEntry(Strings.noWeedsOrPests, 5);
         super.leftCommand = new MenuEntry("\u0110\u1ebfn b\u00e0n", 4);
      } else {
         this.centerCommand = this.defaultButton;
         super.leftCommand = new MenuEntry(Strings.roomMenuLabel, 6);
      }

      // The default cell size scales with Scale.scale; mode 1 uses a fixed 95 and mode 0 sizes
      // from the screen width. For mode 0 at width 240, 240/4 = 60 is under 70, so it becomes 80;
      // at width 176 it ends as 176/2 = 88.
      this.cellSize = (short)(110 * Scale.scale);
      if(GameHelper.mode == 1) {
         this.cellSize = 95;
      } else if(GameHelper.mode == 0) {
         this.cellSize = (short)(GameHelper.screenWidth / 4);
         if(this.cellSize < 70) {
            this.cellSize = (short)(GameHelper.screenWidth / 3);
         }

         if(GameHelper.screenWidth < 180) {
            this.cellSize = (short)(GameHelper.screenWidth / 2);
         }
      }

      // Starts with one column too many and drops one when the grid would leave less than half a
      // cell of margin; width 240 with cell 80 gives 4, and 320 > 200 reduces it to 3.
      this.columns = GameHelper.screenWidth / this.cellSize + 1;
      if(this.columns * this.cellSize > GameHelper.screenWidth - this.cellSize / 2) {
         --this.columns;
      }

      // Offsets are cell centres, because images and text are drawn with anchor 3 (horizontal and
      // vertical centre); the extra 10 pixels leave space at the top.
      this.offsetX = this.cellSize / 2;
      this.offsetY = this.cellSize / 2;
      this.offsetY += 10;
      // centre the grid horizontally when it is narrower than the screen
      if(GameHelper.screenWidth > this.columns * this.cellSize) {
         this.offsetX += (GameHelper.screenWidth - this.columns * this.cellSize) / 2;
      }

   }

   public final void goBack() {
      GameHelper.popScreen();
      leaveRoom();
   }

   public final void handleCommand(int command, int arg) {
      Vector entries;
      switch(command) {
      case 1:
         // A locked room opens a password prompt instead; otherwise the player joins with an empty
         // password and this screen is popped.
         RoomSelectScreen screen = this;
         RoomEntry room = (RoomEntry)this.rooms.elementAt(screen.selectedIndex);
         if(room.locked) {
            GameHelper.textInput.show(Strings.autoChatTitle, new PasswordPromptAction(screen), 2);
            return;
         }

         RoomService service;
         (service = RoomService.getInstance()).join(screen.roomNumber, room.name, "");
         GameHelper.popScreen();
         return;
      case 2:
         leaveRoom();
         return;
      case 3:
         this.handleAltCommand(1, -1);
         return;
      case 4:
         this.showConfirm();
         return;
      case 5:
         GameHelper.popScreen();
         RoomService.getInstance().leave();
         return;
      case 6:
         (entries = new Vector()).addElement(new MenuEntry(Strings.noWeedsOrPests, 5));
         entries.addElement(new MenuEntry("\u0110\u1ebfn b\u00e0n", 6));
         entries.addElement(CityScreen.getInstance().shopButton);
         entries.addElement(new MenuEntry(Strings.versionSuffix, 7));
         MenuScreen.getInstance().show(entries, 0);
      default:
      }
   }

   public final void handleAltCommand(int command, int arg) {
      switch(command) {
      case 1:
         // Shows a loading message and asks RoomService for the room with roomNumber.
         GameHelper.showMessage(Strings.roomListLoading);
         RoomService.getInstance().requestRoom(this.roomNumber);
         return;
      case 3:
         GameHelper.popScreen();
         ChapterNavigator.getInstance().open(GameMidlet.currentPlayer.chapter);
         return;
      case 4:
         leaveRoom();
         return;
      case 5:
         GameHelper.popScreen();
         RoomService.getInstance().leave();
         return;
      case 6:
         this.showConfirm();
         return;
      case 7:
         GameHelper.popScreen();
         ChapterNavigator.getInstance().open(GameMidlet.currentPlayer.chapter);
      default:
      }
   }

   private void showConfirm() {
      GameHelper.textInput.show(Strings.selling, new ConfirmLeaveAction(this), 3);
   }

   protected final void showExitConfirm() {
      GameHelper.textInput.show(Strings.bloodPumped, new ExitConfirmAction(this), 0);
   }

   /**
    * Turns off the shared scroller, clears the room data held by RoomService and pops a screen;
    * goBack pops once before calling this, so it pops two screens in all.
    */
   private static void leaveRoom() {
      GameHelper.scroller.active = false;
      RoomService.getInstance().clearRoom();
      GameHelper.popScreen();
   }

   public final void paint(Graphics g) {
      GameHelper.paintLayer(g);
      HeaderBar.draw(g, "Ph\u00f2ng " + HeaderBar.areaNumber + " " + this.roomNumber);
      this.paintRooms(g);
      TouchUi.paintSoftKeys(g, super.leftCommand, this.centerCommand, this.rightCommand);
   }

   private void paintRooms(Graphics g) {
      // After both translations, the cell at (row, column) is centred at column*cellSize,
      // row*cellSize in local coordinates, shifted up by the scroll offset.
      g.translate(this.offsetX, this.offsetY);
      g.translate(0, -ScrollState.offset);
      // only draw the rows around the visible scroll window
      int index = ScrollState.offset / this.cellSize * this.columns - this.columns;
      if(index < 0) {
         index = 0;
      }

      // The range covers a screenful of rows plus three extra rows; continuing the example with
      // screen height 320, end = 3 + 12 + 6 + 3 = 24, then it is capped at the room count.
      int end = index + GameHelper.screenHeight / this.cellSize * this.columns + (this.columns << 1) + this.columns;
      if(end > this.rooms.size()) {
         end = this.rooms.size();
      }

      while(index < end) {
         int x = index % this.columns * this.cellSize;
         int y = index / this.columns * this.cellSize;
         RoomEntry room = (RoomEntry)this.rooms.elementAt(index);
         // The selector is hidden only when GameHelper.hideSelection is set while this screen is
         // active.
         if((!GameHelper.hideSelection || !active) && index == this.selectedIndex) {
            g.drawImage(selectorImage, x, y, 3);
         }

         avatarAnim.draw(room.avatarId, x, y, 0, 3, g);
         g.drawImage(panelImage, x - this.cellSize / 4, y - 30 * Scale.scale, 3);
         GameHelper.font.drawText(g, (new StringBuilder()).append(room.name).toString(), x - this.cellSize / 4, y - 30 * Scale.scale - Scale.fontHeight / 2, 2);
         if(room.playerCount > 0) {
            GameHelper.font.drawText(g, room.playerCountText, x, y - 30 * Scale.scale - Scale.fontHeight / 2, 2);
         }

         // Number badges show only in STATE_NORMAL and only for values below 4.
         if(state == STATE_NORMAL && room.badge < 4) {
            g.drawImage(numberBadgeImage, x + this.cellSize / 4, y - 30 * Scale.scale, 3);
            GameHelper.numberFont.drawText(g, (new StringBuilder()).append(room.badge).toString(), x + this.cellSize / 4, y - 30 * Scale.scale - Scale.fontHeight / 2, 2);
         }

         if(room.playable) {
            g.drawImage(numberBadgeImage, x - this.cellSize / 4, y + this.cellSize / 3, 3);
            g.drawImage(playImage, x - this.cellSize / 4, y + this.cellSize / 3, 3);
         }

         if(room.locked) {
            g.drawImage(numberBadgeImage, x + this.cellSize / 4, y + this.cellSize / 3, 3);
            g.drawImage(lockImage, x + this.cellSize / 4, y + this.cellSize / 3, 3);
         }

         ++index;
      }

   }

   public final void update() {
      // With touch input in a non-zero mode only the soft keys are refreshed, and the base update
      // is skipped.
      if(TouchUi.enabled && GameHelper.mode != 0) {
         GameHelper.skin.updateSoftKeys(super.leftCommand, this.centerCommand, this.rightCommand);
      } else {
         super.update();
      }
   }

   public final void setRooms(Vector rooms) {
      this.rooms = rooms;
   }

   public final void layoutRooms() {
      // Ceiling division: 7 rooms in 3 columns give 2 rows plus 1 for the remainder, so 3 rows.
      int rows = this.rooms.size() / this.columns;
      if(this.rooms.size() % this.columns != 0) {
         ++rows;
      }

      // Replaces the constructor's vertical offset; screens narrower than 200 pixels use a fixed
      // 50.
      this.offsetY = 100 * Scale.scale;
      if(GameHelper.screenWidth < 200) {
         this.offsetY = 50;
      }

      // Subtracting half a cell turns the centre offsets back into the grid's top-left corner; the
      // last height spans from that corner to the screen bottom, less 4 pixels.
      GameHelper.scroller.setup(this.offsetX - this.cellSize / 2, this.offsetY - this.cellSize / 2, this.cellSize, this.cellSize, this.columns * this.cellSize, rows * this.cellSize + 10, this.columns * this.cellSize, GameHelper.screenHeight - (this.offsetY - this.cellSize / 2) - 4, this.rooms.size());
   }

   public final void setSelected(int index, boolean confirm) {
      // Confirming the cell that is already selected performs the default button before the
      // selection update.
      if(confirm && this.selectedIndex == index && this.defaultButton != null) {
         this.defaultButton.perform();
      }

      // Out-of-range indices are ignored, so the base class never sees an index outside rooms.
      if(index >= 0 && index < this.rooms.size()) {
         super.setSelected(index, confirm);
      }

   }

   public final void onPause() {
   }
}
