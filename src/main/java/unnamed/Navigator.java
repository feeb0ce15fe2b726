package unnamed;

import main.GameHelper;
import main.GameMidlet;

/**
 * Moves between the game's states (world map, walking world, another player's map) and asks for
 * the data of maps and players.
 */
public final class Navigator extends PacketWriter {
   private static Navigator instance;
   /** The mode icon CityScreen.updateModeIcon chose for the HUD. */
   public int modeIcon;

   public static Navigator getInstance() {
      if (instance == null) {
         instance = new Navigator();
      }

      return instance;
   }

   /**
    * 8 opens the world map (or enters the city chosen on it), 9 is the walking world, 11 walks on the map of the player kept in
    * CityScreen.pendingPlayerId (the server answers with that map).
    */
   public final void navigate(int state) {
      // Stored first. The city branch below overwrites it with 9, and other states keep it with
      // nothing sent.
      GameMidlet.state = state;
      if (state == 8 && CityScreen.pendingCityId != -1) {
         // A city chosen on the world map (enterCityById): it is walked in state 9, and the
         // server answers with the city (in 50).
         GameMidlet.state = 9;
         GameHelper.showLoading();
         this.begin((byte)119);
         this.putInt(CityScreen.pendingCityId);
         this.flush();
         // Cleared after sending, so the next navigate(8) opens the world map instead of entering
         // this city again.
         CityScreen.pendingCityId = -1;
      } else if (state == 8) {
         CityScreen.getInstance().loadCityMap();
      } else if (state == 11) {
         this.begin((byte)117);
         this.putInt(CityScreen.pendingPlayerId);
         this.flush();
      }
   }

   /**
    * The own stats page (answered by CityScreen.showStats).
    */
   public final void openProfile(int playerId) {
      this.begin((byte)116);
      this.putInt(playerId);
      this.flush();
   }

   /**
    * A player's info (answered by CityScreen.onStatsUpdate, or a prompt for a non-player).
    */
   public final void openPlayer(int playerId) {
      this.begin((byte)97);
      this.putInt(playerId);
      this.flush();
   }

   /**
    * Asks for the tiles of a map (answered by CityScreen.onMiniMapLoaded).
    */
   public final void selectMap(byte map) {
      this.begin((byte)112);
      this.putByte(map);
      this.flush();
   }

   /**
    * Local: switches to the sub-map just received and redraws the world from Prefs.tiles. It
    * must not ask the server again, or the answer would come back here.
    */
   public final void reloadMap(byte subMap) {
      Prefs.subMapId = subMap;
      GameHelper.world.rebuild();
   }

   public final void showMode(int icon) {
      // Only stores the icon; nothing is drawn or sent here.
      this.modeIcon = icon;
   }
}
