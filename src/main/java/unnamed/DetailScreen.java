/*
 * Shows one item's purchase panel over the screen it was opened from. showItem looks up the item
 * by id and keeps the calling screen. It then wraps the item text, sizes the shared Shapes panel
 * and installs the Buy and Back keys. paint draws the kept screen as a background, then the panel,
 * icon, price and text lines. Buy sends command 101 with the item id and currency, then shows
 * loading; either key then closes the panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * The item panel opened from the purchase prompt: icon, name, the price in the chosen currency
 * and the item's text, with a Buy key that sends the purchase (101) in that currency.
 */
public final class DetailScreen extends BaseScreen {
    private static DetailScreen instance;
    private ItemDef item;
    /** Currency of the purchase: 1 the first price, 2 the second. */
    private int currency;
    private String[] lines = new String[0];
    private BaseScreen returnScreen;

    public static DetailScreen getInstance() {
        if (instance == null) {
            instance = new DetailScreen();
        }
        return instance;
    }

    public final void showItem(int id, int currency) {
        this.item = Registry.get(id);
        this.currency = currency;
        // Showing it again while it is already on top keeps the first return screen, so the panel
        // never becomes its own background.
        if (GameHelper.currentScreen != this) {
            this.returnScreen = GameHelper.currentScreen;
        }
        Shapes panel = Shapes.getInstance();
        int width = GameHelper.screenWidth - 20;
        this.lines = GameHelper.font.wrapText(this.item.info, width - 4 * Scale.border);
        // icon row, price row, then the text
        int height = Shapes.titleHeight + 2 * Scale.border + (3 + this.lines.length) * (Scale.fontHeight + 2) + Scale.iconSize;
        panel.setup(this.item.name != null ? this.item.name : this.item.label, width, height, 1);
        this.leftCommand = new MenuEntry(Strings.buyLabel, 0, this);
        this.centerCommand = null;
        this.rightCommand = new MenuEntry(Strings.backLabel, 1, this);
        this.show();
    }

    /** 0 buys (the reply is CityScreen.onItemUsed), 1 goes back. */
    public final void onMenuCommand(int id) {
        if (id == 0) {
            PacketWriter writer = PacketSender.getInstance();
            writer.writeCommand((byte)101);
            writer.putShort(this.item.id);
            writer.putByte(this.currency);
            writer.send();
            GameHelper.showLoading();
        }
        this.close();
    }

    public final void paint(Graphics g) {
        // returnScreen stays null only when the panel was first opened with no current screen.
        if (this.returnScreen != null) {
            this.returnScreen.paintAsBackground(g);
        }
        GameHelper.paintLayer(g);
        Shapes panel = Shapes.getInstance();
        panel.paint(g);
        int x = panel.offsetX + panel.width / 2;
        int y = panel.offsetY;
        // The icon is centred on the panel, half an icon below the panel's top edge.
        this.item.draw(g, x, y + Scale.iconSize / 2, 3);
        y += Scale.iconSize + 2;
        // Currency 2 reads prices[1]; any other value reads prices[0].
        int price = this.item.prices[this.currency == 2 ? 1 : 0];
        // The amount goes in the first or second argument of formatPrice, matching the price slot
        // read above.
        String text = this.currency == 2 ? GameHelper.formatPrice(0, price, true) : GameHelper.formatPrice(price, 0, true);
        GameHelper.priceFont.drawText(g, Strings.priceLabel + text, x, y, 2);
        y += 2 * (Scale.fontHeight + 2);
        for (int i = 0; i < this.lines.length; ++i) {
            GameHelper.font.drawText(g, this.lines[i], x, y, 2);
            y += Scale.fontHeight + 2;
        }
        if (TouchUi.enabled) {
            TouchUi.paintSoftKeys(g, this.leftCommand, this.centerCommand, this.rightCommand);
        }
        else {
            super.paint(g);
        }
    }
}
