/*
 * Runs the screen for a player's house map. load turns server data into Prefs.tiles, a parallel
 * Prefs.collisionMap of occupancy codes, a spawn point and a list of placed objects, and
 * paintAsBackground draws them with editing highlights. While the static editing flag is set,
 * update drives a tile cursor instead of the walking player, and the two command handlers use that
 * cursor to change floor tiles, move, rotate or remove objects, and buy new ones. Tile edits are
 * written straight into Prefs.tiles against a snapshot in savedTiles, which the commands and
 * onResult then send or copy back. Placed objects live both in placedObjects and in Prefs.objects;
 * adding one stamps collisionMap and resorts Prefs.objects, and removing one clears its cells.
 * load reads tileMap and solidTileThreshold, so loadTileMap or saveTileMap must set them first;
 * onVisitResult either loads the stored copy or requests a new one.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameHelper;
import main.GameMidlet;

/**
 * Positions come in two units: tiles (tileX, tileY, and indices into Prefs.tiles as row * mapWidth
 * + column) and map pixels at 24 per tile, which drawing multiplies by Scale.scale.
 */
public final class CityMapScreen extends BaseScreen implements ResponseHandler
{
    public static CityMapScreen instance;
    /**
     * Tile values at or above this count as solid everywhere in this class; it is read from the
     * stored tile map record or set by saveTileMap.
     */
    private static short solidTileThreshold;
    /**
     * Cursor column and row; update keeps key moves inside the map because isBlocked rejects any
     * tile outside it.
     */
    private int tileX;
    private int tileY;
    /**
     * When true, update moves the cursor instead of updating the world and player, and
     * paintAsBackground draws the highlights and the hand.
     */
    public static boolean editing;
    /**
     * Tile options indexed by tile value, set through setCells; an option whose gold and coin
     * prices are both -1 is left out of the build menu and cannot be replaced by case 0.
     */
    private TileOption[] cells;
    /**
     * Tile the moved object started on, with its item id; set by handleAltCommand case 11.
     */
    private Point pendingPosition;
    /**
     * Pixel point worked out in load from the marked cells on the bottom row; resetToSpawn and
     * onResult send the player back to it.
     */
    private Point spawnPoint;
    private TileMapData tileMap;
    private Image handCursorImage;
    /**
     * When true and an item is selected, paintAsBackground draws that registry item at the cursor.
     */
    public static boolean previewing;
    /**
     * Set by load; added to the base values passed to loadMap and centerOnPlayer, and compared
     * with each friend's roomIndex in showVisitors.
     */
    public byte playerIndex;
    /**
     * When it equals the current player's id, chooseMenu and handleCommand case 2 offer the
     * owner-only actions.
     */
    private int ownerId;
    /**
     * Objects with pixel positions. addObject and load put the same instances into Prefs.objects,
     * so moving one moves it in both lists.
     */
    private Vector placedObjects;
    /**
     * Action codes 2, 0 and 1 of these three entries have same-numbered cases in handleCommand.
     */
    private MenuEntry inspectMenu;
    private MenuEntry placeMenu;
    private MenuEntry removeMenu;
    /**
     * Tile most recently changed by handleCommand case 0, or -1 for none; case 17 puts the cursor
     * back there when another tile option is picked.
     */
    private int lastTileX;
    private int lastTileY;
    /**
     * -1 while no tile option is chosen, 0 for a solid option and 1 for a non-solid one, as set by
     * handleAltCommand case 17.
     */
    private int mode;
    /**
     * Index 0 outlines candidate cells and index 1 outlines the cursor cell in drawCell.
     */
    private int[] highlightColors;
    /**
     * Holds an index into cells during tile editing (case 17) but an index into Registry.items
     * while an object is moved or previewed (case 11, paintAsBackground); -1 means none.
     */
    private int selectedIndex;
    /**
     * Index into placedObjects of the object being dragged, or -1; while set, update moves that
     * object with the cursor.
     */
    public int selectedObjectIndex;
    /**
     * Copy of Prefs.tiles from the first showBuildMenu call; it stays until case 51 or onResult
     * clears it, so reopening the menu keeps the first copy.
     */
    private short[] savedTiles;
    /**
     * Counts 0 to 5 and back to 0, one step per paint while editing.
     */
    private int animFrame;
    private Vector warehouseItems;
    private Vector bagItems;
    private int pageOffset;
    private byte sourceFlag;
    
    /**
     * The first call builds the screen, and the constructor loads the hand image from the icon
     * archive.
     */
    public static CityMapScreen getInstance() {
        if (CityMapScreen.instance == null) {
            CityMapScreen.instance = new CityMapScreen();
        }
        return CityMapScreen.instance;
    }
    
    @Override
    public final void onEnter() {
        super.onEnter();
        this.chooseMenu();
    }
    
    public CityMapScreen() {
        // Every selection index starts at -1, which all later checks read as nothing selected.
        this.selectedIndex = -1;
        this.playerIndex = -1;
        this.mode = -1;
        this.selectedObjectIndex = -1;
        this.lastTileX = -1;
        this.lastTileY = -1;
        this.highlightColors = new int[] { 1688583, 14744065 };
        this.animFrame = 0;
        this.placeMenu = new MenuEntry(Strings.placeTile, 0);
        this.removeMenu = new MenuEntry(Strings.backLabel, 1);
        this.inspectMenu = new MenuEntry(Strings.menuLabel, 2);
        // The hand image is read between open and release of the archive; loadPng needs the
        // archive open.
        ImageArchive.open(Strings.iconArchive);
        this.handCursorImage = ImageArchive.loadPng("hand");
        ImageArchive.release();
    }
    
    private void chooseMenu() {
        // The owner gets the shared map button on the left with its caption changed, plus the
        // house menu in the center. The button object belongs to CityScreen, so the new caption
        // shows wherever that object is used.
        if (this.ownerId == GameMidlet.currentPlayer.id) {
            super.leftCommand = CityScreen.getInstance().mapButton;
            super.leftCommand.caption = Strings.actionLabel;
            super.centerCommand = this.inspectMenu;
        }
        else if (GameHelper.mode == 0) {
            super.leftCommand = CityScreen.getInstance().mapButton;
        }
        else {
            super.centerCommand = CityScreen.getInstance().mapButton;
        }
    }
    
    private void resetToSpawn() {
        // The player's character was taken out of Prefs by enterEditMode or recenterCursor, so it
        // is added back before being moved to the spawn point.
        Prefs.addCharacter(GameMidlet.currentPlayer);
        GameMidlet.currentPlayer.x = this.spawnPoint.x;
        GameMidlet.currentPlayer.y = this.spawnPoint.y;
        GameMidlet.currentPlayer.walkState = 0;
        // The camera takes scaled pixels while spawnPoint is in map pixels.
        Camera.getInstance().centerOn(this.spawnPoint.x * Scale.scale, this.spawnPoint.y * Scale.scale);
    }
    
    @Override
    public final void dismiss() {
        CityScreen.getInstance().resetSelection();
    }
    
    private void enterEditMode() {
        // The new soft keys carry action codes 3 and 4, and the center key is cleared while
        // editing.
        super.leftCommand = new MenuEntry(Strings.actionLabel, 3);
        super.rightCommand = new MenuEntry(Strings.backLabel, 4);
        super.centerCommand = null;
        CityMapScreen.editing = true;
        // The cursor starts on the tile under the player; a player at x 130 starts at column 5,
        // since 130 / 24 is 5.
        this.tileX = GameMidlet.currentPlayer.x / 24;
        this.tileY = GameMidlet.currentPlayer.y / 24;
        // The character is removed from Prefs so only the cursor and hand mark the spot while
        // editing.
        Prefs.removeCharacter(GameMidlet.currentPlayer);
    }
    
    /**
     * Same tile setup and character removal as enterEditMode, but the soft keys are left as they
     * are.
     */
    private void recenterCursor() {
        TouchState.clear();
        this.tileX = GameMidlet.currentPlayer.x / 24;
        this.tileY = GameMidlet.currentPlayer.y / 24;
        Prefs.removeCharacter(GameMidlet.currentPlayer);
    }
    
    /**
     * Lists members with status 0 other than the current player; each entry carries action 16 and
     * the member's index in Prefs.roomMembers, which handleAltCommand case 16 reads back.
     */
    private static void showVisitorMenu() {
        final Vector vector = new Vector();
        for (int i = 0; i < Prefs.roomMembers.size(); ++i) {
            final Member member = (Member)Prefs.roomMembers.elementAt(i);
            if (member.status == 0) {
                if (member.id != GameMidlet.currentPlayer.id) {
                    vector.addElement(new MenuEntry(member.name, 16, i));
                }
            }
        }
        PopupMenu.getInstance().show(vector, 0);
    }
    
    private void showBuildMenu() {
        this.recenterCursor();
        // The snapshot is taken only once, before any edit, so case 1 can tell whether anything
        // changed and case 51 or onResult can restore it.
        if (this.savedTiles == null) {
            this.savedTiles = new short[Prefs.tiles.length];
            for (int i = 0; i < Prefs.tiles.length; ++i) {
                this.savedTiles[i] = Prefs.tiles[i];
            }
        }
        CityMapScreen.previewing = false;
        super.leftCommand = this.placeMenu;
        super.rightCommand = this.removeMenu;
        // Soft keys switch to tile editing: place and finish on the sides, code 5 in the center
        // reopens this menu.
        super.centerCommand = new MenuEntry(Strings.actionLabel, 5);
        final Vector vector = new Vector();
        for (int i = 0; i < this.cells.length; ++i) {
            // Only options with at least one price are offered, so the indices in the menu can
            // skip values.
            if (this.cells[i].goldPrice != -1 || this.cells[i].coinPrice != -1) {
                final int index = i;
                vector.addElement(new TileMenuItem(new StringBuffer(String.valueOf(this.cells[i].name)).append("(").append(GameHelper.formatPrice(this.cells[i].goldPrice, this.cells[i].coinPrice, true)).append(")").toString(), i, index));
            }
        }
        // With no priced option no menu is shown, but the soft keys have still changed.
        if (vector.size() > 0) {
            PopupMenu.getInstance().showSized(vector, GameHelper.listStyle, 27 * Scale.scale, 27 * Scale.scale);
        }
    }
    
    /**
     * Ends any move or preview and restores the normal soft keys; when the player's avatar is no
     * longer in Prefs, for example after editing removed it, the player goes back to the spawn
     * point.
     */
    private void resetSelection() {
        this.selectedObjectIndex = -1;
        this.selectedIndex = -1;
        CityMapScreen.editing = false;
        CityMapScreen.previewing = false;
        this.chooseMenu();
        super.rightCommand = null;
        if (Prefs.findPlayer(GameMidlet.currentPlayer.id) == null) {
            this.resetToSpawn();
        }
    }
    
    /**
     * Builds one menu entry per distinct text prefix before the first colon among items of kind
     * other than 0; texts with no colon are skipped. For items "A:x", "A:y" and "B:z" the list has
     * A, carrying the registry index of "A:x", and B. Each entry has action 18.
     */
    private static void showObjectList() {
        final Vector vector = new Vector();
        for (int i = 0; i < Registry.items.size(); ++i) {
            final ItemData item = (ItemData)Registry.items.elementAt(i);
            if (item.kind != 0) {
                final int indexOf = item.text.indexOf(":");
                if (indexOf != -1) {
                    boolean found = false;
                    final String substring = item.text.substring(0, indexOf);
                    for (int j = 0; j < vector.size(); ++j) {
                        if (((MenuEntry)vector.elementAt(j)).caption.equals(substring)) {
                            found = true;
                        }
                    }
                    if (!found || vector.size() == 0) {
                        vector.addElement(new MenuEntry(substring, 18, i));
                    }
                }
            }
        }
        PopupMenu.getInstance().show(vector, 2);
    }
    
    /**
     * Lists every item of kind other than 0 whose text contains s anywhere, not only as a prefix.
     * The caption is the text after the first colon, or the whole text when there is none, since
     * indexOf gives -1 and adding one gives 0.
     */
    private void showFilteredList(final String s) {
        // Any move or preview in progress is cleared before the list opens, even when no item
        // matches.
        this.resetSelection();
        final Vector vector = new Vector();
        int width = 0;
        int rowHeight = 30;
        for (int i = 0; i < Registry.items.size(); ++i) {
            final ItemData item = (ItemData)Registry.items.elementAt(i);
            final int indexOf = item.text.indexOf(s);
            if (item.kind != 0 && indexOf != -1) {
                final String substring = item.text.substring(item.text.indexOf(":") + 1);
                final String price = GameHelper.formatPrice(item.price1, item.price2, true);
                final Stats stats = Registry.itemFrames[item.spriteIndex];
                // The cell width becomes the widest of icon width plus 40, name width plus 2 and
                // price width plus 2. Each check compares that padded width with the width found
                // so far.
                if (stats.width * Scale.scale + 40 > width) {
                    width = stats.width * Scale.scale + 40;
                }
                // Any match fixes the row height at 70 scaled pixels; the starting 30 only stays
                // when nothing matches, and then no menu is shown.
                rowHeight = 70 * Scale.scale;
                final int nameWidth = GameHelper.nameFont.measureText(substring);
                if (nameWidth + 2 > width) {
                    width = nameWidth + 2;
                }
                final int priceWidth = GameHelper.priceFont.measureText(price);
                if (priceWidth + 2 > width) {
                    width = priceWidth + 2;
                }
                // Each row carries an ItemSelectAction with the registry index and the filter
                // text.
                vector.addElement(new ItemRow("", new ItemSelectAction(this, i, s), item, rowHeight, price, substring));
            }
        }
        if (vector.size() > 0) {
            // Cells are made square with the larger of width and height. At scale 1, an icon 30
            // wide gives 70, a name 80 wide gives 82 and the row height is 70, so both become 82.
            if (width > rowHeight) {
                rowHeight = width;
            }
            else {
                width = rowHeight;
            }
            PopupMenu.getInstance().showSized(vector, GameHelper.listStyle, width, rowHeight);
            // The close listener is set after the menu opens, so it applies to this list.
            PopupMenu.closeListener = new FilterCloseAction(this);
        }
    }
    
    // Returns true, after showing the reason, when the item cannot be placed at the cursor.
    private boolean cannotPlace(final ItemData itemData) {
        // Items of kind other than 2 need the cursor cell and every footprint offset from it to
        // hold the free value 80 in collisionMap.
        if (itemData.kind != 2) {
            if (Prefs.collisionMap[this.tileY * Prefs.mapWidth + this.tileX] != 80) {
                GameHelper.showMessage(Strings.cannotPlaceHere);
                return true;
            }
            for (int i = 0; i < itemData.entries.size(); ++i) {
                final Point point = (Point)itemData.entries.elementAt(i);
                if (Prefs.collisionMap[(this.tileY + point.y) * Prefs.mapWidth + (this.tileX + point.x)] != 80) {
                    GameHelper.showMessage(Strings.cannotPlaceHere);
                    return true;
                }
            }
            return false;
        }
        else {
            // Kind 2 skips the collision check and instead rejects a second object with the same
            // item id on the cursor tile; the object being moved, at selectedObjectIndex, is not
            // counted against itself.
            String s = "";
            for (int j = 0; j < this.placedObjects.size(); ++j) {
                final PlacedItem placed = (PlacedItem)this.placedObjects.elementAt(j);
                if (j != this.selectedObjectIndex && placed.itemId == itemData.id && this.tileX == placed.x / 24 && this.tileY == placed.y / 24) {
                    s = Strings.objectAlreadyHere;
                    break;
                }
            }
            if (!s.equals("")) {
                GameHelper.showMessage(s);
                return true;
            }
            if (itemData.kind == 2) {
                // A wall item also needs a solid tile (at or above the threshold) directly above
                // and a non-solid tile under the cursor, so never on the top row. paintAsBackground
                // highlights cells with the same rule.
                if (this.tileY < 1 || Prefs.tiles[(this.tileY - 1) * Prefs.mapWidth + this.tileX] < CityMapScreen.solidTileThreshold || Prefs.tiles[this.tileY * Prefs.mapWidth + this.tileX] >= CityMapScreen.solidTileThreshold) {
                    GameHelper.showMessage(Strings.invalidWallSpot);
                    return true;
                }
            }
            return false;
        }
    }
    
    public final void addObject(final PlacedItem element) {
        // An object that isAtBorder accepts is moved down one pixel: y 48 becomes 49, which is
        // still row 2 for every division by 24 here.
        if (isAtBorder(element)) {
            final PlacedItem placed = element;
            ++placed.y;
        }
        this.placedObjects.addElement(element);
        Prefs.objects.addElement(element);
        // The footprint is stamped and the list resorted after the object is in both lists.
        stampFootprint(element);
        Prefs.sortByDepth(Prefs.objects);
    }
    
    @Override
    public final void update() {
        super.update();
        // Outside editing the world and player update normally and cursor input is ignored.
        if (!CityMapScreen.editing) {
            GameHelper.world.update();
            GameMidlet.currentPlayer.update();
            return;
        }
        boolean moved = false;
        // Keys 2, 4, 6 and 8 move the cursor up, left, right and down by one tile unless isBlocked
        // rejects the target; the else-if chain allows one direction per frame.
        if (GameHelper.isKeyPressed(2)) {
            if (!isBlocked(this.tileX, this.tileY - 1)) {
                --this.tileY;
            }
            if (this.tileY < 0) {
                this.tileY = 0;
            }
            moved = true;
        }
        else if (GameHelper.isKeyPressed(4)) {
            if (!isBlocked(this.tileX - 1, this.tileY)) {
                --this.tileX;
            }
            if (this.tileX < 0) {
                this.tileX = 0;
            }
            moved = true;
            // Left sets the player's homeSlot to Member.faceLeft and right sets it to 0; up and
            // down leave it as it is.
            GameMidlet.currentPlayer.homeSlot = Member.faceLeft;
        }
        else if (GameHelper.isKeyPressed(6)) {
            if (!isBlocked(this.tileX + 1, this.tileY)) {
                ++this.tileX;
            }
            if (this.tileX >= Prefs.mapWidth) {
                this.tileX = Prefs.mapWidth - 1;
            }
            moved = true;
            GameMidlet.currentPlayer.homeSlot = 0;
        }
        else if (GameHelper.isKeyPressed(8)) {
            if (!isBlocked(this.tileX, this.tileY + 1)) {
                ++this.tileY;
            }
            if (this.tileY >= Prefs.mapHeight) {
                this.tileY = Prefs.mapHeight - 1;
            }
            moved = true;
        }
        if (GameHelper.pointerPressed) {
            // Screen coordinates become tiles by adding the camera offset and dividing by the
            // scaled tile size: offset 100 plus pointer 50 at tile size 24 and scale 1 gives
            // column 150 / 24 = 6.
            final int pointerTileX = (Camera.getInstance().offsetX + GameHelper.pointerX) / (Prefs.tileSize * Scale.scale);
            final int pointerTileY = (Camera.getInstance().offsetY + GameHelper.pointerY) / (Prefs.tileSize * Scale.scale);
            // Tapping the tile the cursor is already on runs the left soft key, so a second tap
            // confirms.
            if (pointerTileX == this.tileX && pointerTileY == this.tileY && super.leftCommand != null) {
                super.leftCommand.perform();
            }
            this.tileX = pointerTileX;
            this.tileY = pointerTileY;
            moved = true;
            // The press is consumed so it is handled only once.
            GameHelper.pointerPressed = false;
        }
        if (moved) {
            // The player is kept at the centre of the cursor tile, so tile 5 gives x 132.
            GameMidlet.currentPlayer.x = this.tileX * 24 + 12;
            GameMidlet.currentPlayer.y = this.tileY * 24 + 12;
            if (this.selectedObjectIndex != -1 && this.placedObjects.size() > 0) {
                // A dragged object follows the cursor at the tile's top-left corner, tile 5 giving
                // x 120, and Prefs.objects is resorted after each move.
                final Entity entity = (PlacedItem)this.placedObjects.elementAt(this.selectedObjectIndex);
                entity.x = this.tileX * 24;
                entity.y = this.tileY * 24;
                Prefs.sortByDepth(Prefs.objects);
            }
        }
    }
    
    // True when the tile stops the cursor from moving onto it; a row or column outside the map
    // does too.
    private static boolean isBlocked(final int column, final int row) {
        // Besides the map edge, tile value -1 and the value two below the tile sheet's frame count
        // also stop the cursor.
        return row < 0 || row >= Prefs.mapHeight || column < 0 || column >= Prefs.mapWidth || Prefs.tiles[row * Prefs.mapWidth + column] == Prefs.tileSheet.frameCount - 2 || Prefs.tiles[row * Prefs.mapWidth + column] == -1;
    }
    
    @Override
    public final void tick() {
        // Ticks CityScreen too, then puts the chat command back on the right key once no edit or
        // preview is running and CityScreen has a right command of its own.
        CityScreen.getInstance().tick();
        if (!CityMapScreen.editing && !CityMapScreen.previewing && super.rightCommand == null && CityScreen.getInstance().rightCommand != null) {
            super.rightCommand = Prefs.chatCommand;
        }
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        // The map goes first so the base class paints its soft keys and overlays on top.
        this.paintAsBackground(graphics);
        super.paint(graphics);
    }
    
    @Override
    public final void paintAsBackground(final Graphics graphics) {
        // Layers are drawn in order: world, edit highlights, world foreground, preview item, hand,
        // tile label, then the shared layer and overlay.
        GameHelper.world.paint(graphics);
        // Highlights are hidden while a dialog is up.
        if (CityMapScreen.editing && GameHelper.activeDialog == null) {
            // While an object is moved or previewed, selectedIndex is a registry index and the
            // highlights show where that item could go.
            if (CityMapScreen.previewing || this.selectedObjectIndex != -1) {
                if (this.selectedIndex != -1) {
                    if (((ItemData)Registry.items.elementAt(this.selectedIndex)).kind == 2) {
                        for (int i = 0; i < Prefs.tiles.length; ++i) {
                            // Marks each cell where a wall item may go, with the same test as
                            // cannotPlace. The inset of 2 pixels and size 20 keep these inside the
                            // 24-pixel cursor frame.
                            if (i >= Prefs.mapWidth && Prefs.tiles[i] < CityMapScreen.solidTileThreshold && Prefs.tiles[i - Prefs.mapWidth] >= CityMapScreen.solidTileThreshold) {
                                this.drawCell(graphics, 2 + i % Prefs.mapWidth * 24, 2 + i / Prefs.mapWidth * 24, 0, 20);
                            }
                        }
                    }
                    else {
                        // Other items mark every cell still holding 80 except the cursor cell,
                        // which gets its own frame.
                        for (int j = 0; j < Prefs.collisionMap.length; ++j) {
                            if (Prefs.collisionMap[j] == 80 && (j % Prefs.mapWidth != this.tileX || j / Prefs.mapWidth != this.tileY)) {
                                this.drawCell(graphics, 2 + j % Prefs.mapWidth * 24, 2 + j / Prefs.mapWidth * 24, 0, 20);
                            }
                        }
                    }
                }
            }
            else if (this.selectedIndex != -1) {
                for (int k = 0; k < Prefs.collisionMap.length; ++k) {
                    // Mode 0 (solid tile selected) marks solid cells whose option has a price.
                    // Mode 1 marks non-solid cells. These match the checks in handleCommand case 0.
                    if ((this.mode == 0 && Prefs.tiles[k] >= CityMapScreen.solidTileThreshold && Prefs.tiles[k] < this.cells.length && (this.cells[Prefs.tiles[k]].coinPrice != -1 || this.cells[Prefs.tiles[k]].goldPrice != -1)) || (this.mode == 1 && Prefs.tiles[k] < CityMapScreen.solidTileThreshold)) {
                        this.drawCell(graphics, 2 + k % Prefs.mapWidth * 24, 2 + k / Prefs.mapWidth * 24, 0, 20);
                    }
                }
                // The chosen tile frame is drawn over the cursor cell so the change is visible
                // before it is placed.
                Prefs.tileSheet.draw(this.selectedIndex, this.tileX * 24 * Scale.scale, this.tileY * 24 * Scale.scale, 0, 0, graphics);
            }
            // The cursor frame uses colour 1 and the full 24-pixel cell.
            this.drawCell(graphics, this.tileX * 24, this.tileY * 24, 1, 24);
        }
        GameHelper.world.paintForeground(graphics);
        if (CityMapScreen.editing) {
            if (CityMapScreen.previewing && this.selectedIndex != -1) {
                final ItemData item = (ItemData)Registry.items.elementAt(this.selectedIndex);
                Registry.drawItem(graphics, item.spriteIndex, (this.tileX * 24 + item.offsetX) * Scale.scale, (this.tileY * 24 + item.offsetY) * Scale.scale, 0);
            }
            if (GameHelper.activeDialog == null) {
                // Anchored at HCENTER | BOTTOM, the hand's tip sits at the top edge of the tile
                // and bobs down by animFrame, which cycles 0 to 5.
                graphics.drawImage(this.handCursorImage, (this.tileX * 24 + 12) * Scale.scale, (this.tileY * 24 + this.animFrame) * Scale.scale, Graphics.HCENTER | Graphics.BOTTOM);
            }
            // While a tile option is chosen, its name and price appear 40 map pixels above the
            // cursor tile, centred on it.
            if (this.mode != -1) {
                GameHelper.nameFont.drawText(graphics, new StringBuffer(String.valueOf(this.cells[this.selectedIndex].name)).append("(").append(GameHelper.formatPrice(this.cells[this.selectedIndex].goldPrice, this.cells[this.selectedIndex].coinPrice, true)).append(")").toString(), (this.tileX * 24 + 12) * Scale.scale, (this.tileY * 24 - 40) * Scale.scale, 2);
            }
            // The bob advances only while editing, one step per paint call.
            ++this.animFrame;
            if (this.animFrame > 5) {
                this.animFrame = 0;
            }
        }
        GameHelper.paintLayer(graphics);
        Prefs.paintOverlay(graphics);
    }
    
    /**
     * Takes map-pixel position and size and scales them. drawRect covers width plus one pixel, so
     * size 24 at scale 1 draws a width of 23, which covers exactly 24 pixels.
     */
    private void drawCell(final Graphics graphics, final int x, final int y, final int colorIndex, final int size) {
        graphics.setColor(this.highlightColors[colorIndex]);
        graphics.drawRect(x * Scale.scale, y * Scale.scale, (size - 1) * Scale.scale, (size - 1) * Scale.scale);
    }
    
    /**
     * Needs tileMap and its image set before the call, since it reads the image height and builds
     * the tile sheet from it. The map height comes from the tile count: 120 tiles at width 12 give
     * 10 rows.
     */
    public final void load(final byte playerIndex, final int ownerId, final short[] tiles, final byte width, final Vector placedObjects, final Vector vector) {
        this.playerIndex = playerIndex;
        this.ownerId = ownerId;
        this.placedObjects = placedObjects;
        Prefs.mapWidth = width;
        Prefs.mapHeight = (short)(tiles.length / width);
        Prefs.tiles = tiles;
        GameHelper.world.loadMap(68 + this.playerIndex);
        // Focus is cleared so nothing from the previous map stays selected.
        Prefs.focusIndex = -1;
        int doorX = -1;
        int doorCount = 0;
        // Walks column by column, filling collisionMap for the whole column before checking that
        // column's bottom cell.
        for (int i = 0; i < width; ++i) {
            for (int j = 0; j < Prefs.mapHeight; ++j) {
                // Every tile below solidTileThreshold starts as code 80 and every other tile as
                // 88. cannotPlace, the highlight pass and the placement of unplaced objects all treat
                // 80 as the free value.
                if (Prefs.tiles[j * width + i] < CityMapScreen.solidTileThreshold) {
                    Prefs.collisionMap[j * width + i] = 80;
                }
                else {
                    Prefs.collisionMap[j * width + i] = 88;
                }
            }
            // A bottom-row tile equal to the tile image's row count minus one is replaced by the
            // tile above it, set to 21 in collisionMap and counted; doorX keeps the pixel x of the
            // first one. An image 192 high at scale 1 has 8 rows, so value 7 is matched.
            if (Prefs.tiles[(Prefs.mapHeight - 1) * width + i] == this.tileMap.image.getHeight() / (24 * Scale.scale) - 1) {
                Prefs.tiles[(Prefs.mapHeight - 1) * width + i] = Prefs.tiles[(Prefs.mapHeight - 2) * width + i];
                Prefs.collisionMap[(Prefs.mapHeight - 1) * width + i] = 21;
                ++doorCount;
                if (doorX == -1) {
                    doorX = i * 24;
                }
            }
        }
        // The spawn x is the middle of the marked run and y sits 30 pixels above the map bottom: a
        // run starting at column 5 (x 120) with 2 cells gives x 144, and 10 rows give y 210.
        this.spawnPoint = new Point(doorX + doorCount * 24 / 2, Prefs.mapHeight * 24 - 30);
        GameMidlet.currentPlayer.x = this.spawnPoint.x;
        GameMidlet.currentPlayer.y = this.spawnPoint.y;
        final AvatarSprite avatar = Prefs.findPlayer(GameMidlet.currentPlayer.id);
        if (avatar != null) {
            avatar.setPosition(GameMidlet.currentPlayer.x, GameMidlet.currentPlayer.y);
            avatar.refresh();
        }
        Camera.getInstance().centerOnPlayer(70 + this.playerIndex);
        // The tile sheet is cut into frames of one scaled tile, so frame n is tile value n.
        Prefs.tileSheet = new Sprite(this.tileMap.image, 24 * Scale.scale, 24 * Scale.scale);
        for (int k = 0; k < vector.size(); ++k) {
            final Person person = (Person)vector.elementAt(k);
            // Each person's target is set to its current position; the current player's own entry
            // is not added as a character.
            person.targetX = person.x;
            person.targetY = person.y;
            if (person.id != GameMidlet.currentPlayer.id) {
                Prefs.addCharacter(person);
            }
        }
        int lastX = 0;
        int lastY = 0;
        for (int n = 0; n < this.placedObjects.size(); ++n) {
            final PlacedItem placed = (PlacedItem)this.placedObjects.elementAt(n);
            // An object at pixel 0,0 has no position yet and goes on the first cell still holding
            // 80. With mapWidth 12, cell 26 gives x 48 and y 48.
            if (placed.x == 0 && placed.y == 0) {
                boolean found = false;
                int cell = 0;
                while (cell < Prefs.tiles.length) {
                    if (Prefs.collisionMap[cell] != 80) {
                        ++cell;
                        continue;
                    }
                    placed.x = cell % Prefs.mapWidth * 24;
                    placed.y = cell / Prefs.mapWidth * 24;
                    lastX = placed.x;
                    lastY = placed.y;
                    found = true;
                    // Stamping right away takes that cell, so the next unplaced object lands
                    // elsewhere.
                    stampFootprint(placed);
                    // The server is told the object moved from tile 0,0 to the chosen tile.
                    ScreenManager.getInstance().sendMoveItem(placed.itemId, 0, 0, placed.x / 24, placed.y / 24, placed.facing);
                    break;
                }
                // With no free cell the object reuses the last chosen position, or 0,0 when none
                // was found yet, and the server is still told.
                if (!found) {
                    placed.x = lastX;
                    placed.y = lastY;
                    ScreenManager.getInstance().sendMoveItem(placed.itemId, 0, 0, placed.x / 24, placed.y / 24, placed.facing);
                }
            }
            if (isAtBorder(placed)) {
                final PlacedItem shifted = placed;
                ++shifted.y;
            }
        }
        CityScreen.getInstance().sendCurrentPosition();
        final Vector objects = this.placedObjects;
        // All objects, including those just placed, go into Prefs.objects with their footprints;
        // stamping again writes the same codes.
        for (int i = 0; i < objects.size(); ++i) {
            final PlacedItem element = (PlacedItem)objects.elementAt(i);
            Prefs.objects.addElement(element);
            stampFootprint(element);
        }
        Prefs.sortByDepth(Prefs.objects);
        // onEnter runs after everything is loaded, so chooseMenu sees the new ownerId.
        this.onEnter();
        GameHelper.hideLoading();
    }
    
    /**
     * True for items of kind other than 2 whose tile has a solid tile right above it and a
     * non-solid tile itself; kind 2 never counts.
     */
    private static boolean isAtBorder(final PlacedItem placed) {
        if (Registry.findItem(placed.itemId).kind != 2) {
            final int above = (placed.y / 24 - 1) * Prefs.mapWidth + placed.x / 24;
            if (Prefs.tiles[above] >= CityMapScreen.solidTileThreshold && Prefs.tiles[placed.y / 24 * Prefs.mapWidth + placed.x / 24] < CityMapScreen.solidTileThreshold) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The record holds a short version, a short solidTileThreshold and then the image bytes up to
     * its end. With no record, null is returned and tileMap keeps its previous value.
     */
    private TileMapData loadTileMap() {
        final DataInputStream stream = Registry.openRecord("avatarTileMap");
        if (stream == null) {
            return null;
        }
        this.tileMap = new TileMapData();
        try {
            this.tileMap.version = stream.readShort();
            CityMapScreen.solidTileThreshold = stream.readShort();
            // available() is taken as the length of the image data that follows the two shorts.
            final byte[] array = new byte[stream.available()];
            stream.read(array);
            this.tileMap.image = Random.createImage(array);
            stream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return this.tileMap;
    }
    
    /**
     * Writes the same record layout that loadTileMap reads, keeping the version already in
     * tileMap, so tileMap must exist first; onVisitResult creates it with the server version
     * before asking for the image.
     */
    public final void saveTileMap(final byte[] array, final int threshold) {
        CityMapScreen.solidTileThreshold = (short)threshold;
        this.tileMap.image = Random.createImage(array);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeShort(this.tileMap.version);
            dataOutputStream.writeShort(threshold);
            dataOutputStream.write(array);
            Random.saveRecord("avatarTileMap", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // A room entry left pending while the map was fetched is sent now and cleared; otherwise
        // the loading indicator ends here.
        if (CityScreen.pendingRoomId != -1) {
            ScreenManager.getInstance().sendEnterRoom(CityScreen.pendingRoomId);
            CityScreen.pendingRoomId = -1;
        }
        else {
            GameHelper.hideLoading();
        }
    }
    
    /**
     * Dispatches menu and dialog codes for tile editing, the house menu and text input.
     */
    public final void handleCommand(final int action, final int argument) {
        switch (action) {
            case 0: {
                // A tile is placed only when the cell's current option has a price and the chosen
                // tile is of the same kind, solid or not. With threshold 10, picking tile 3 on a
                // cell holding 12 is refused.
                if (this.selectedIndex != -1) {
                    final int cell = this.tileY * Prefs.mapWidth + this.tileX;
                    if (this.cells[Prefs.tiles[cell]].coinPrice == -1 && this.cells[Prefs.tiles[cell]].goldPrice == -1) {
                        GameHelper.showMessage(Strings.cannotPlaceHere);
                        return;
                    }
                    if ((this.selectedIndex < CityMapScreen.solidTileThreshold && Prefs.tiles[cell] >= CityMapScreen.solidTileThreshold) || (this.selectedIndex >= CityMapScreen.solidTileThreshold && Prefs.tiles[cell] < CityMapScreen.solidTileThreshold)) {
                        GameHelper.showMessage(Strings.cannotPlaceHere);
                        return;
                    }
                    // The placed cell is remembered so case 17 can return the cursor to it.
                    this.lastTileX = this.tileX;
                    this.lastTileY = this.tileY;
                    Prefs.tiles[this.tileY * Prefs.mapWidth + this.tileX] = (short)this.selectedIndex;
                }
                return;
            }
            case 1: {
                // Finishing tile editing clears the choice but keeps savedTiles, so a later
                // rollback still has the snapshot.
                this.selectedIndex = -1;
                this.mode = -1;
                this.lastTileX = -1;
                this.lastTileY = -1;
                boolean changed = false;
                // Tiles are sent only when some cell differs from the snapshot, and loading stays
                // shown until the reply reaches onResult.
                for (int i = 0; i < this.savedTiles.length; ++i) {
                    if (this.savedTiles[i] != Prefs.tiles[i]) {
                        changed = true;
                        break;
                    }
                }
                if (changed) {
                    ScreenManager.getInstance().sendTiles(Prefs.tiles, 0);
                    GameHelper.showLoading();
                }
                this.resetToSpawn();
                CityMapScreen.editing = false;
                this.chooseMenu();
                super.rightCommand = null;
                return;
            }
            case 2: {
                final Vector<MenuEntry> vector = new Vector<MenuEntry>();
                if (this.ownerId == GameMidlet.currentPlayer.id) {
                    vector.addElement(new MenuEntry(Strings.warehouse, 1));
                    vector.addElement(new MenuEntry(Strings.decorate, 2));
                    // Counts members with status 0; the visit entry appears only when more than
                    // one is counted.
                    int onlineCount = 0;
                    for (int j = 0; j < Prefs.roomMembers.size(); ++j) {
                        if (((Entity)Prefs.roomMembers.elementAt(j)).status == 0) {
                            ++onlineCount;
                        }
                    }
                    if (onlineCount > 1) {
                        vector.addElement(new MenuEntry(Strings.visitNeighbor, 3));
                    }
                    vector.addElement(new MenuEntry(Strings.renameHouse, 4));
                }
                // Every listed code from 1 to 5 has a same-numbered case in handleAltCommand.
                vector.addElement(new MenuEntry(Strings.leaveHouse, 5));
                PopupMenu.getInstance().show(vector, 0);
                return;
            }
            case 3: {
                final Vector<MenuEntry> vector2 = new Vector<MenuEntry>();
                vector2.addElement(new MenuEntry(Strings.moveObject, 11));
                vector2.addElement(new MenuEntry(Strings.rotateObject, 12));
                vector2.addElement(new MenuEntry(Strings.removeItem, 13));
                PopupMenu.getInstance().show(vector2, 2);
                final PopupMenu menu = PopupMenu.getInstance();
                // The menu is centred on the cursor tile and placed above it, then kept from going
                // past the left or top edge. Tile 5 at scale 1 with camera x 40 and menu width 80
                // gives x 120 - 40 - 40 + 12 = 52.
                final int menuX = this.tileX * 24 * Scale.scale - Camera.getInstance().offsetX - PopupMenu.getInstance().width / 2 + 12;
                final int menuY = this.tileY * 24 * Scale.scale - Camera.getInstance().offsetY - PopupMenu.getInstance().height - 12;
                menu.x = menuX;
                menu.y = menuY;
                if (menu.x < 0) {
                    menu.x = 0;
                }
                if (menu.y < 0) {
                    menu.y = 0;
                }
                return;
            }
            case 4: {
                this.resetSelection();
                return;
            }
            case 5: {
                this.showBuildMenu();
                return;
            }
            case 8: {
                FormScreen.getInstance();
                GameHelper.activeForm = null;
                return;
            }
            case 50: {
                // Sends the edited tiles again with flag 1 instead of the 0 used by case 1.
                ScreenManager.getInstance().sendTiles(Prefs.tiles, 1);
                GameHelper.showLoading();
                return;
            }
            case 51: {
                // The snapshot becomes the live tile array and the map cache is invalidated so the
                // old tiles are redrawn.
                Prefs.tiles = this.savedTiles;
                this.savedTiles = null;
                MapCache.invalidate();
                return;
            }
            case 53: {
                HouseClient.getInstance().sendReset(0);
                GameHelper.showLoading();
                return;
            }
            case 100: {
                // Codes 100 and 101 send the text field's current content, for the two prompts
                // that open with these codes.
                ScreenManager.getInstance().sendRename(GameHelper.textInput.field.getText(), 0, 0);
                GameHelper.hideLoading();
                return;
            }
            case 101: {
                HouseClient.getInstance().sendHouseName(GameHelper.textInput.field.getText());
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Status 0 asks a yes or no question whose answers carry codes 50 and 51. Any other status
     * shows the message and ends editing; only status 2 also puts the snapshot back, while every
     * nonzero status drops it and returns the player to the spawn point.
     */
    public final void onResult(final short status, final String s) {
        GameHelper.hideLoading();
        if (status == 0) {
            final Vector<MenuEntry> vector = new Vector<MenuEntry>();
            vector.addElement(new MenuEntry(Strings.yes, 50));
            vector.addElement(new MenuEntry(Strings.no, 51));
            GameHelper.showDialog(s, vector);
        }
        else {
            GameHelper.showMessage(s);
            if (status == 2) {
                Prefs.tiles = this.savedTiles;
            }
            this.savedTiles = null;
            MapCache.invalidate();
            GameMidlet.currentPlayer.x = this.spawnPoint.x;
            GameMidlet.currentPlayer.y = this.spawnPoint.y;
            super.leftCommand = CityScreen.getInstance().mapButton;
            Camera.getInstance().centerOnPlayer(70 + this.playerIndex);
        }
    }
    
    /**
     * showBuildMenu reads cells, so it runs only after they are stored.
     */
    public final void setCells(final TileOption[] cells) {
        this.cells = cells;
        this.showBuildMenu();
        GameHelper.hideLoading();
    }
    
    /**
     * Counts the objects in placedObjects that share the tile of placed, and frees the footprint
     * back to 80 only when that count is exactly one. Both callers (move, case 11, and
     * removeObject) still have placed in the list, so it is freed only for the last object there.
     */
    private void clearFootprint(final PlacedItem placed) {
        int count = 0;
        for (int i = 0; i < this.placedObjects.size(); ++i) {
            final Entity other = (PlacedItem)this.placedObjects.elementAt(i);
            if (other.x / 24 == placed.x / 24 && other.y / 24 == placed.y / 24) {
                ++count;
            }
        }
        if (count == 1) {
            final ItemData item = Registry.findItem(placed.itemId);
            for (int j = 0; j < item.entries.size(); ++j) {
                final Point point = (Point)item.entries.elementAt(j);
                Prefs.collisionMap[(placed.y / 24 + point.y) * Prefs.mapWidth + (placed.x / 24 + point.x)] = 80;
            }
        }
    }
    
    /**
     * The argument carries tile coordinates while stored objects use pixels, so only the stored
     * side is divided by 24. The first object on that tile with the same item id is removed.
     */
    public final void removeObject(final PlacedItem placed) {
        PlacedItem match = null;
        for (int i = 0; i < this.placedObjects.size(); ++i) {
            final PlacedItem candidate = (PlacedItem)this.placedObjects.elementAt(i);
            if (candidate.x / 24 == placed.x && candidate.y / 24 == placed.y && candidate.itemId == placed.itemId) {
                match = candidate;
                break;
            }
        }
        Prefs.objects.removeElement(match);
        // The footprint is cleared while the object is still in placedObjects, so clearFootprint's
        // count includes it.
        this.clearFootprint(match);
        this.placedObjects.removeElement(match);
        MapCache.invalidate();
        GameHelper.hideLoading();
    }
    
    /**
     * Writes a code into collisionMap at each footprint offset from the object's tile: 79 for item
     * width 1, 67 for width 2 and 88 otherwise. An object at pixels 48,72 with offset 1,0 marks
     * column 3 of row 3.
     */
    public static void stampFootprint(final PlacedItem placed) {
        final ItemData item = Registry.findItem(placed.itemId);
        int code = 88;
        if (item.width == 1) {
            code = 79;
        }
        else if (item.width == 2) {
            code = 67;
        }
        for (int i = 0; i < item.entries.size(); ++i) {
            final Point point = (Point)item.entries.elementAt(i);
            Prefs.collisionMap[(placed.y / 24 + point.y) * Prefs.mapWidth + (placed.x / 24 + point.x)] = (short)code;
        }
    }
    
    public final void onVisitResult(final int status, final int roomIndex, final short version, final Vector vector) {
        // Status 0 means the visit was accepted; any other status carries a list of people whose
        // room indices are copied to matching friends before the visitor list is shown.
        if (status == 0) {
            GameMidlet.currentPlayer.roomIndex = (byte)roomIndex;
            CityScreen.getInstance().onEnter();
            // The tile map is fetched from the server only when the stored copy is missing or outdated.
            boolean upToDate;
            // A map already in memory counts as current without comparing versions; otherwise the
            // stored record is loaded and its version compared.
            if (this.tileMap == null) {
                this.loadTileMap();
                if (this.tileMap != null && version == this.tileMap.version) {
                    upToDate = true;
                }
                else {
                    if (this.tileMap == null) {
                        // With no stored record, a fresh tileMap keeps the server version so
                        // saveTileMap can write it back.
                        this.tileMap = new TileMapData();
                        this.tileMap.version = version;
                    }
                    final PacketWriter writer = ScreenManager.getInstance();
                    writer.writeCommand((byte)(-73));
                    writer.send();
                    upToDate = false;
                }
            }
            else {
                upToDate = true;
            }
            if (upToDate) {
                if (CityScreen.pendingRoomId != -1) {
                    ScreenManager.getInstance().sendEnterRoom(CityScreen.pendingRoomId);
                    CityScreen.pendingRoomId = -1;
                    return;
                }
                GameHelper.loadState = 1;
                GameHelper.hideLoading();
                return;
            }
            // loadState becomes 1 either way, but loading stays shown while the map is requested;
            // saveTileMap hides it once the image arrives.
            GameHelper.loadState = 1;
            return;
        }
        for (int i = 0; i < vector.size(); ++i) {
            final Person person = (Person)vector.elementAt(i);
            final Person friend = FriendListScreen.findFriendById(person.id);
            if (person != null && friend != null) {
                friend.roomIndex = person.roomIndex;
            }
        }
        GameHelper.hideLoading();
        this.showVisitors();
    }
    
    @Override
    public final void onKeyPressed(final int key) {
        // Hotkeys are handled before the base class sees the key.
        HotkeyHandler.getInstance().handle(key, this);
        super.onKeyPressed(key);
    }
    
    public final void sendChat(final String s) {
        // Empty or whitespace-only text is not sent.
        if (s.trim().equals("")) {
            return;
        }
        PacketSender.getInstance().sendChat(s);
    }
    
    /**
     * With no friend cache the list is requested and pendingAction records 2; with the loading
     * flag set it is cleared and friends are requested again. Only a ready cache gives a list of
     * friends whose roomIndex equals playerIndex.
     */
    public final void showVisitors() {
        if (FriendListScreen.friendsCache == null) {
            GameHelper.showLoading();
            FriendService.getInstance().requestList();
            FriendListScreen.pendingAction = 2;
        }
        else if (FriendListScreen.loading) {
            FriendListScreen.loading = false;
            GameHelper.showLoading();
            ScreenManager.getInstance().requestFriends(1);
        }
        else {
            final Vector friends = new Vector();
            for (int i = 0; i < FriendListScreen.friendsCache.size(); ++i) {
                final Person person = (Person)FriendListScreen.friendsCache.elementAt(i);
                if (person.roomIndex == this.playerIndex) {
                    friends.addElement(person);
                }
            }
            if (friends.size() == 0) {
                // With nobody here and the friend list on screen, its return screen is entered
                // before the message shows.
                if (GameHelper.currentScreen == FriendListScreen.getInstance()) {
                    FriendListScreen.getInstance().returnScreen.onEnter();
                }
                GameHelper.showMessage(Strings.noFriendsHere);
            }
            else {
                // The friend list screen is entered before friends is assigned, then laid out from
                // the new list.
                FriendListScreen.getInstance().onEnter();
                FriendListScreen.friends = friends;
                FriendListScreen.getInstance().layoutList();
                FriendListScreen.getInstance().showPrompt();
            }
        }
    }
    
    /**
     * First finds the object on the cursor tile; target stays null when none is there, and cases
     * 11 to 13 check that before using it.
     */
    public final void handleAltCommand(final int action, final int argument) {
        final Vector<MenuEntry> vector = new Vector<MenuEntry>();
        int objectIndex = -1;
        for (int i = 0; i < this.placedObjects.size(); ++i) {
            final Entity entity = (PlacedItem)this.placedObjects.elementAt(i);
            if (entity.x / 24 == this.tileX && entity.y / 24 == this.tileY) {
                objectIndex = i;
                break;
            }
        }
        PlacedItem target = null;
        if (objectIndex != -1) {
            target = (PlacedItem)this.placedObjects.elementAt(objectIndex);
        }
        switch (action) {
            case 1: {
                final PacketWriter writer = HouseClient.getInstance();
                writer.writeCommand((byte)(-87));
                writer.send();
                return;
            }
            case 2: {
                // Code 8 is offered only when there is an object to arrange.
                vector.addElement(new MenuEntry(Strings.furniture, 6));
                vector.addElement(new MenuEntry(Strings.flooring, 7));
                if (this.placedObjects.size() > 0) {
                    vector.addElement(new MenuEntry(Strings.arrange, 8));
                }
                PopupMenu.getInstance().show(vector, 2);
                return;
            }
            case 3: {
                showVisitorMenu();
                return;
            }
            case 4: {
                GameHelper.textInput.show(new StringBuffer(String.valueOf(Strings.houseNamePrompt)).append(":").toString(), 100, 2);
                return;
            }
            case 5: {
                CityScreen.getInstance().resetSelection();
                return;
            }
            case 6: {
                showObjectList();
                return;
            }
            case 7: {
                // Tile editing starts here; without tile options a request is sent and loading is
                // shown, and setCells opens the build menu when it stores the options.
                CityMapScreen.editing = true;
                if (this.cells == null) {
                    if (this.cells == null) {
                        TouchState.clear();
                        final PacketWriter writer = ScreenManager.getInstance();
                        writer.writeCommand((byte)(-43));
                        writer.send();
                        GameHelper.showLoading();
                    }
                    return;
                }
                this.showBuildMenu();
                return;
            }
            case 8: {
                this.enterEditMode();
                return;
            }
            case 11: {
                if (objectIndex == -1) {
                    GameHelper.showMessage(Strings.noObjectHere);
                    return;
                }
                // The registry index whose id equals the object's item id becomes selectedIndex, so
                // paintAsBackground and cannotPlace treat the moved object like a new one. The
                // footprint is freed first so the object does not block itself. pendingPosition
                // keeps the starting tile and the item id.
                this.selectedObjectIndex = objectIndex;
                for (int j = 0; j < Registry.items.size(); ++j) {
                    if (((ItemData)Registry.items.elementAt(j)).id == target.itemId) {
                        this.selectedIndex = j;
                        break;
                    }
                }
                super.centerCommand = null;
                super.rightCommand = null;
                this.clearFootprint(target);
                this.pendingPosition = new Point(this.tileX, this.tileY, target.itemId);
                super.leftCommand = new MenuEntry(Strings.confirmLabel, new MoveConfirmAction(this, target));
                return;
            }
            case 12: {
                if (objectIndex == -1) {
                    GameHelper.showMessage(Strings.noObjectHere);
                    return;
                }
                // Facing toggles between 0 and 2; any other value becomes 0. The server gets the
                // same tile as start and end, with the new facing.
                if (target.facing == 0) {
                    target.facing = 2;
                }
                else {
                    target.facing = 0;
                }
                ScreenManager.getInstance().sendMoveItem(target.itemId, this.tileX, this.tileY, this.tileX, this.tileY, target.facing);
                return;
            }
            case 13: {
                if (objectIndex == -1) {
                    GameHelper.showMessage(Strings.noObjectHere);
                    return;
                }
                GameHelper.showDialog(Strings.confirmRemove, new RemoveConfirmAction(target));
                return;
            }
            case 14: {
                MessageLog.getInstance().close();
                GameHelper.showDialog(Strings.confirmReset, 53);
                return;
            }
            case 15: {
                // Three input fields of type 2 are built and the first gets focus; the form's
                // center key carries code 8, which handleCommand uses to clear the active form.
                final InputField[] fields = new InputField[3];
                for (int k = 0; k < 3; ++k) {
                    fields[k] = new InputField();
                    fields[k].setType(2);
                }
                fields[0].setFocused(true);
                final MenuEntry submit = new MenuEntry(Strings.backLabel, new FormSubmitAction(fields));
                MessageLog.getInstance().close();
                FormScreen.getInstance().show(fields, Strings.formTitle, Strings.formMessage, submit);
                GameHelper.activeForm = FormScreen.getInstance();
                FormScreen.getInstance().centerCommand = new MenuEntry(Strings.closeLabel, 8);
                return;
            }
            case 16: {
                // The argument is the index stored by showVisitorMenu; an index past the current
                // member count does nothing.
                if (argument < Prefs.roomMembers.size()) {
                    final Member member = (Member)Prefs.roomMembers.elementAt(argument);
                    ScreenManager.getInstance().sendVisit(member.id);
                    return;
                }
                break;
            }
            case 17: {
                // Only an argument inside cells selects anything; the cursor returns to the last
                // placed tile when there is one, with the player at that tile's corner rather than
                // its centre.
                for (int l = 0; l < this.cells.length; ++l) {
                    if (l == argument) {
                        if (this.lastTileX != -1) {
                            this.tileX = this.lastTileX;
                            this.tileY = this.lastTileY;
                            GameMidlet.currentPlayer.x = this.lastTileX * 24;
                            GameMidlet.currentPlayer.y = this.lastTileY * 24;
                            Camera.getInstance().centerOn(GameMidlet.currentPlayer.x * Scale.scale, GameMidlet.currentPlayer.y * Scale.scale);
                        }
                        this.selectedIndex = l;
                        // Options below solidTileThreshold give mode 1 and the rest give mode 0,
                        // which decides the highlights and the kind check in handleCommand case 0.
                        if (this.selectedIndex < CityMapScreen.solidTileThreshold) {
                            this.mode = 1;
                        }
                        else {
                            this.mode = 0;
                        }
                    }
                }
                return;
            }
            case 18: {
                // The argument is a registry index from showObjectList, and the prefix before the
                // item's first colon becomes the filter.
                for (int m = 0; m < Registry.items.size(); ++m) {
                    if (m == argument) {
                        final ItemData item = (ItemData)Registry.items.elementAt(m);
                        if (item.kind != 0) {
                            final int index = item.text.indexOf(":");
                            if (index != -1) {
                                this.showFilteredList(item.text.substring(0, index));
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }
    
    @Override
    public final void clearState() {
        // Dropping both lists makes the next setData the only source of inventory data.
        this.warehouseItems = null;
        this.bagItems = null;
        PacketSender.getInstance().joinMap(21, 0);
        Prefs.focusIndex = -1;
    }
    
    public final void setData(final Vector bagItems, final Vector warehouseItems, final int pageOffset, final byte sourceFlag) {
        this.bagItems = bagItems;
        this.warehouseItems = warehouseItems;
        this.pageOffset = pageOffset;
        this.sourceFlag = sourceFlag;
        final Vector vector = CityScreen.getInstance().buildItemList(bagItems, GameMidlet.currentPlayer.id, 3);
        final Vector vector2 = CityScreen.getInstance().buildItemList(warehouseItems, GameMidlet.currentPlayer.id, 2);
        // While the loading screen is showing, the data is stored and the item lists built, but no
        // tabs are shown.
        if (GameHelper.currentScreen == LoadingScreen.instance) {
            return;
        }
        MessageLog.getInstance().dualList = true;
        // Tab 0 is the bag and tab 1 the warehouse, the order onConfirm relies on.
        MessageLog.getInstance().setTabs(new String[] { Strings.inventoryTab, Strings.warehouse }, new Vector[] { vector, vector2 }, null);
        final MenuEntry itemCommand = CityScreen.getInstance().buildItemMenu(bagItems, 1, 1, false);
        final MenuEntry onSelect = new MenuEntry(Strings.menuLabel, new MenuAction());
        MessageLog.getInstance().setCommand(itemCommand, 0);
        MessageLog.getInstance().setCommand(onSelect, 1);
        if (GameHelper.currentScreen != MessageLog.getInstance()) {
            MessageLog.getInstance().onEnter();
        }
    }
    
    public static void showRenamePrompt() {
        GameHelper.textInput.show(Strings.houseNamePrompt, 101, 2);
    }
    
    /**
     * Tab 0 moves the selected entry from bagItems to warehouseItems, and any other tab moves
     * it the other way. The view is then rebuilt.
     */
    public final void onConfirm(final boolean success, final String s) {
        if (success) {
            final int tab = MessageLog.currentTab;
            final int index = MessageLog.currentIndex;
            if (tab == 0) {
                final InventoryEntry element = (InventoryEntry)this.bagItems.elementAt(index);
                this.warehouseItems.addElement(element);
                this.bagItems.removeElement(element);
            }
            else {
                final InventoryEntry element2 = (InventoryEntry)this.warehouseItems.elementAt(index);
                this.bagItems.addElement(element2);
                this.warehouseItems.removeElement(element2);
            }
            // The lists are rebuilt from the changed vectors so both tabs show the move.
            this.refreshView();
            GameHelper.hideLoading();
        }
        else {
            GameHelper.showMessage(s);
        }
    }
    
    /**
     * Keeps the current tab and entry across the rebuild. When the list has shrunk past the old
     * entry the selection goes to 0: moving the last of three entries out of a tab leaves two, and
     * index 2 becomes 0.
     */
    public final void refreshView() {
        final int tab = MessageLog.currentTab;
        int index = MessageLog.currentIndex;
        // The log is closed before setData so its onEnter runs again for the rebuilt tabs.
        MessageLog.getInstance().close();
        this.setData(this.bagItems, this.warehouseItems, this.pageOffset, this.sourceFlag);
        MessageLog.currentTab = tab;
        MessageLog.getInstance().layout();
        if (index >= MessageLog.getInstance().lists[tab].size()) {
            index = 0;
        }
        MessageLog.currentIndex = index;
        MessageLog.getInstance().restoreSelection();
        GameHelper.scroller.select(MessageLog.currentIndex);
    }
    
    /**
     * These static methods let other classes in the package reach private state and methods of a
     * given screen.
     */
    static void recenterCursorOf(final CityMapScreen screen) {
        screen.recenterCursor();
    }
    
    static int getLastTileX(final CityMapScreen screen) {
        return screen.lastTileX;
    }
    
    static void setTileX(final CityMapScreen screen, final int tileX) {
        screen.tileX = tileX;
    }
    
    static int getLastTileY(final CityMapScreen screen) {
        return screen.lastTileY;
    }
    
    static void setTileY(final CityMapScreen screen, final int tileY) {
        screen.tileY = tileY;
    }
    
    static void setSelectedIndex(final CityMapScreen screen, final int selectedIndex) {
        screen.selectedIndex = selectedIndex;
    }
    
    static int getTileX(final CityMapScreen screen) {
        return screen.tileX;
    }
    
    static void setLastTileX(final CityMapScreen screen, final int lastTileX) {
        screen.lastTileX = lastTileX;
    }
    
    static int getTileY(final CityMapScreen screen) {
        return screen.tileY;
    }
    
    static void setLastTileY(final CityMapScreen screen, final int lastTileY) {
        screen.lastTileY = lastTileY;
    }
    
    /**
     * cannotPlace shows its own message when it refuses, so only a placeable item opens the
     * purchase prompt, with gold, coin and reset actions for the chosen item and text.
     */
    static void openObjectDialog(final CityMapScreen cityMapScreen, final int index, final String s) {
        final ItemData itemData = (ItemData)Registry.items.elementAt(index);
        if (!cityMapScreen.cannotPlace(itemData)) {
            GameHelper.showPurchasePrompt(itemData.price1, itemData.price2, new GoldPurchaseAction(cityMapScreen, itemData, s), new CoinPurchaseAction(cityMapScreen, itemData, s), new ResetAction(cityMapScreen));
        }
    }
    
    static void reopenObjectList() {
        showObjectList();
    }
    
    static boolean checkPlacement(final CityMapScreen screen, final ItemData itemData) {
        return screen.cannotPlace(itemData);
    }
    
    static Point getPendingPosition(final CityMapScreen screen) {
        return screen.pendingPosition;
    }
    
    static boolean checkBorder(final PlacedItem placed) {
        return isAtBorder(placed);
    }
    
    static void enterEditModeOf(final CityMapScreen screen) {
        screen.enterEditMode();
    }
    
    static void showFilteredListOf(final CityMapScreen screen, final String s) {
        screen.showFilteredList(s);
    }
    
    static void resetSelectionOf(final CityMapScreen screen) {
        screen.resetSelection();
    }
    
    static {
        // Sets the same defaults the fields would have anyway, so a new instance starts with no
        // editing, no preview and threshold 0.
        CityMapScreen.solidTileThreshold = 0;
        CityMapScreen.previewing = false;
        CityMapScreen.editing = false;
        CityMapScreen.instance = null;
    }
}
