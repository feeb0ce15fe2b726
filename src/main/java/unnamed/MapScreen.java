package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * The world map (filled by CityScreen.loadCityMap): a grid of tiles with a marker on each city and
 * a cursor. Arrows move the cursor and scroll the map to keep it in view, a drag scrolls the map.
 * Choosing a city (fire, the centre key, or a tap on the city under the cursor) stores it in
 * selected and runs listener.
 */
public final class MapScreen extends BaseScreen {
    /**
     * Made on first use by getInstance.
     */
    public static MapScreen instance;
    /** The map has been opened once. */
    public static boolean started;
    /** Run when a city is chosen; it reads selected. */
    public Action listener;
    public MapObject selected;
    /** Which map step the screen was opened for (CityScreen.retryTurn). */
    public int phase;

    private Sprite tiles;
    private byte[] cells;
    private Vector cities = new Vector();
    private int columns;
    private int rows;
    private int cellSize;
    private int cursorColumn;
    private int cursorRow;
    /** Scroll of the map in px. */
    private int viewX;
    private int viewY;
    /**
     * -1 means no press is being tracked.
     */
    private int dragX = -1;
    private int dragY;
    private boolean dragged;

    public static MapScreen getInstance() {
        if (instance == null) {
            instance = new MapScreen();
        }
        return instance;
    }

    /**
     * cells holds cells.length / stride rows of stride columns; a cell is a frame of tiles counted
     * from 'A' ('E' is a city), -1 is empty. cities holds the MapObjects. homeEntry is the left key.
     */
    public final void init(Sprite tiles, byte[] cells, Vector cities, byte stride, int cellSize, MenuEntry homeEntry) {
        this.tiles = tiles;
        this.cells = cells;
        this.cities = cities;
        this.columns = stride;
        // The integer division drops a partial last row.
        this.rows = cells.length / stride;
        this.cellSize = cellSize;
        this.leftCommand = homeEntry;
        this.centerCommand = new MenuEntry(Strings.selectLabel, 1);
        this.rightCommand = null;
        // the cursor starts on the city being entered, else on the first city
        MapObject start = cities.size() > 0 ? (MapObject)cities.elementAt(0) : null;
        for (int i = 0; i < cities.size(); ++i) {
            MapObject city = (MapObject)cities.elementAt(i);
            if (city.id == CityScreen.pendingCityId) {
                start = city;
            }
        }
        this.cursorColumn = start != null ? start.column : 0;
        this.cursorRow = start != null ? start.row : 0;
        // The cursor cell's left and top edges go to the middle of the view before clamping.
        this.viewX = this.cursorColumn * cellSize - GameHelper.screenWidth / 2;
        this.viewY = this.cursorRow * cellSize - this.viewHeight() / 2;
        this.clampView();
    }

    private int viewHeight() {
        return GameHelper.screenHeight - GameHelper.headerHeight - GameHelper.footerHeight;
    }

    private void clampView() {
        // On a map smaller than the view these maxima are negative and the clamp gives 0; originX
        // and originY centre such a map instead.
        int maxX = this.columns * this.cellSize - GameHelper.screenWidth;
        int maxY = this.rows * this.cellSize - this.viewHeight();
        this.viewX = Math.max(0, Math.min(this.viewX, maxX));
        this.viewY = Math.max(0, Math.min(this.viewY, maxY));
    }

    /** Left x and top y of the grid on screen; a map smaller than the view is centred. */
    private int originX() {
        int w = this.columns * this.cellSize;
        // E.g. 5 cells of 16 px on a 240 px screen give an origin of 80.
        return w < GameHelper.screenWidth ? (GameHelper.screenWidth - w) / 2 : -this.viewX;
    }

    private int originY() {
        int h = this.rows * this.cellSize;
        return GameHelper.headerHeight + (h < this.viewHeight() ? (this.viewHeight() - h) / 2 : -this.viewY);
    }

    private MapObject cityAt(int column, int row) {
        for (int i = 0; i < this.cities.size(); ++i) {
            MapObject city = (MapObject)this.cities.elementAt(i);
            if (city.column == column && city.row == row) {
                return city;
            }
        }
        return null;
    }

    private void moveCursor(int column, int row) {
        // Moves off the grid are ignored, so the cursor stops at the edges.
        if (column < 0 || row < 0 || column >= this.columns || row >= this.rows) {
            return;
        }
        this.cursorColumn = column;
        this.cursorRow = row;
        // keep the cursor cell in view
        int x = column * this.cellSize;
        int y = row * this.cellSize;
        // The view scrolls only as far as it takes to bring the cursor cell fully into view.
        if (x < this.viewX) {
            this.viewX = x;
        }
        if (x + this.cellSize > this.viewX + GameHelper.screenWidth) {
            this.viewX = x + this.cellSize - GameHelper.screenWidth;
        }
        if (y < this.viewY) {
            this.viewY = y;
        }
        if (y + this.cellSize > this.viewY + this.viewHeight()) {
            this.viewY = y + this.cellSize - this.viewHeight();
        }
        this.clampView();
    }

    private void choose() {
        MapObject city = this.cityAt(this.cursorColumn, this.cursorRow);
        if (city == null) {
            return;
        }
        this.selected = city;
        if (this.listener != null) {
            // With no listener set, choosing just records the city.
            this.listener.execute();
        }
    }

    /**
     * 1 is the choose key. Other commands belong to the city (e.g. 52 of a failed city entry,
     * sent while the map shows).
     */
    public final void handleCommand(int id, int arg) {
        if (id == 1) {
            this.choose();
        }
        else {
            // The city screen handles every other command, so its answers still work while the map
            // is showing.
            CityScreen.getInstance().handleCommand(id, arg);
        }
    }

    public final void update() {
        super.update();
        // update can run while another screen is current, and keys and the pointer act only when
        // this screen is.
        if (GameHelper.currentScreen != this) {
            return;
        }
        if (GameHelper.keyStates[2]) {
            this.moveCursor(this.cursorColumn, this.cursorRow - 1);
        }
        if (GameHelper.keyStates[8]) {
            this.moveCursor(this.cursorColumn, this.cursorRow + 1);
        }
        if (GameHelper.keyStates[4]) {
            this.moveCursor(this.cursorColumn - 1, this.cursorRow);
        }
        if (GameHelper.keyStates[6]) {
            this.moveCursor(this.cursorColumn + 1, this.cursorRow);
        }
        // a drag scrolls the map; a tap moves the cursor, or chooses the city already under it
        if (GameHelper.pointerPressed) {
            this.dragX = GameHelper.pointerX;
            this.dragY = GameHelper.pointerY;
            this.dragged = false;
        }
        // A drag begins once the pointer moves more than 4 px from the press on either axis. After
        // that every move scrolls, and dragX/dragY follow the pointer so each step adds only the
        // new movement.
        if (this.dragX != -1 && (GameHelper.pointerX != this.dragX || GameHelper.pointerY != this.dragY)) {
            int dx = GameHelper.pointerX - this.dragX;
            int dy = GameHelper.pointerY - this.dragY;
            if (this.dragged || Math.abs(dx) > 4 || Math.abs(dy) > 4) {
                this.dragged = true;
                this.viewX -= dx;
                this.viewY -= dy;
                this.clampView();
                this.dragX = GameHelper.pointerX;
                this.dragY = GameHelper.pointerY;
            }
        }
        if (GameHelper.pointerReleased) {
            // The release is consumed here so that nothing handles it again.
            GameHelper.pointerReleased = false;
            int y = GameHelper.pointerY;
            // Only a tap that is not a drag counts, and only inside the map area, right of and
            // below the grid's origin. Cells past the grid's end are rejected by moveCursor.
            if (!this.dragged && y >= GameHelper.headerHeight && y < GameHelper.headerHeight + this.viewHeight()
                    && GameHelper.pointerX >= this.originX() && y >= this.originY()) {
                int column = (GameHelper.pointerX - this.originX()) / this.cellSize;
                int row = (y - this.originY()) / this.cellSize;
                if (column == this.cursorColumn && row == this.cursorRow) {
                    this.choose();
                }
                else {
                    this.moveCursor(column, row);
                }
            }
            // Ends tracking until the next press.
            this.dragX = -1;
        }
    }

    public final void paint(Graphics g) {
        this.paintAsBackground(g);
        MapObject city = this.cityAt(this.cursorColumn, this.cursorRow);
        HeaderBar.draw(g, city != null ? city.name : Strings.mapTitle);
        if (TouchUi.enabled) {
            TouchUi.paintSoftKeys(g, this.leftCommand, this.centerCommand, this.rightCommand);
        }
        else {
            super.paint(g);
        }
    }

    public final void paintAsBackground(Graphics g) {
        int top = GameHelper.headerHeight;
        g.setClip(0, top, GameHelper.screenWidth, this.viewHeight());
        g.setColor(0x2060A0);
        g.fillRect(0, top, GameHelper.screenWidth, this.viewHeight());
        if (this.cells == null) {
            return;
        }
        int ox = this.originX();
        int oy = this.originY();
        int size = this.cellSize;
        // only the cells in view
        int firstColumn = Math.max(0, -ox / size);
        int firstRow = Math.max(0, (top - oy) / size);
        int lastColumn = Math.min(this.columns - 1, (GameHelper.screenWidth - ox) / size);
        int lastRow = Math.min(this.rows - 1, (top + this.viewHeight() - oy) / size);
        for (int row = firstRow; row <= lastRow; ++row) {
            for (int column = firstColumn; column <= lastColumn; ++column) {
                // Cells hold letters and 'A' is frame 0. -1 and anything below 'A' come out
                // negative and are skipped.
                int frame = this.cells[row * this.columns + column] - 'A';
                if (frame >= 0 && this.tiles != null && this.tiles.frameCount > 0) {
                    // Letters past the sheet's last frame wrap around.
                    this.tiles.draw(frame % this.tiles.frameCount, ox + column * size, oy + row * size, 0, 0, g);
                }
            }
        }
        for (int i = 0; i < this.cities.size(); ++i) {
            MapObject c = (MapObject)this.cities.elementAt(i);
            int cx = ox + c.column * size + size / 2;
            int cy = oy + c.row * size + size / 2;
            g.setColor(0xE03020);
            // The width is 2 * (size / 3), so the circle stays even and centred on the cell.
            g.fillArc(cx - size / 3, cy - size / 3, 2 * (size / 3), 2 * (size / 3), 0, 360);
            g.setColor(0xFFFFFF);
            g.drawArc(cx - size / 3, cy - size / 3, 2 * (size / 3), 2 * (size / 3), 0, 360);
        }
        // blinking cursor frame
        g.setColor(GameHelper.frame / 4 % 2 == 0 ? 0xFFFF00 : 0xFFB030);
        int x = ox + this.cursorColumn * size;
        int y = oy + this.cursorRow * size;
        g.drawRect(x, y, size - 1, size - 1);
        g.drawRect(x + 1, y + 1, size - 3, size - 3);
        // The clip goes back to the whole screen for the header and soft keys drawn after this.
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
    }
}
