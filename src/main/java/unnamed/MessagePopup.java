/*
 * Bottom-anchored message popup drawn just above the first HUD element. initPopup sizes the frame
 * from the message width, wraps the text, builds a hidden panel and sets a close command with id
 * 120. show and showWithAction then add a confirm command and install the popup in
 * GameHelper.activeDialog. Command 120 clears that slot, and any other id goes to
 * GameHelper.dialogResult. update copies the panel's selection into the inherited selected field,
 * which paint and the soft keys then use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameHelper;

public final class MessagePopup extends Screen {

    private MenuPanel panel = new MenuPanel();
    private String[] lines;
    private int width;
    private int height;
    private Image icon;
    private Action action;

    public MessagePopup() {
        panel.visible = false;
    }

    public final void handleCommand(int id, int arg) {
        switch (id) {
            // 120 is the close command id set in initPopup; it dismisses the popup by clearing the
            // popup slot.
            case 120:
                GameHelper.activeDialog = null;
                break;
            default:
                GameHelper.dialogResult.handleCommand(id, arg);
        }
    }

    public final void setIcon(Image icn) {
        this.icon = icn;
        // The frame grows by the icon height; initPopup resets both icon and height, so every new
        // popup starts without one.
        this.height += this.icon.getHeight();
        layout();
    }

    public final void layout() {
        // The panel is centred horizontally, and its bottom sits 8 px above the frame bottom,
        // which is at hud[0].y - 5.
        this.panel.x = GameHelper.centerX - this.panel.width / 2;
        this.panel.y = GameHelper.screenHeight - 8 - this.panel.height - (GameHelper.screenHeight - GameHelper.hud[0].y + 5);
    }

    public final void show(String message, int commandId, int selectedIndex) {
        initPopup(message, selectedIndex);
        this.rightCommand = new MenuEntry(Strings.confirmLabel, commandId);
        GameHelper.activeDialog = this;
        this.panel.setFocused(true);
    }

    private void initPopup(String message, int selectedIndex) {
        this.icon = null;
        // Width is the message width plus 20 px padding, clamped between half the screen and
        // screen minus 40. On a 240 px screen, a 100 px message gives 120 and a 60 px message is
        // raised to 120.
        this.width = GameHelper.screenWidth - 40;
        this.height = 70 * Scale.scale;

        if (20 + GameHelper.font.measureText(message) < this.width) {
            this.width = 20 + GameHelper.font.measureText(message);
        }

        if (this.width < GameHelper.screenWidth / 2) {
            this.width = GameHelper.screenWidth / 2;
        }

        this.lines = GameHelper.font.wrapText(message, this.width - 20);
        // A fresh panel is built for each popup, so selection state from an earlier popup is
        // dropped.
        this.panel = new MenuPanel();
        this.panel.visible = false;
        this.panel.width = this.width - 10;
        layout();
        this.panel.setText("");
        this.panel.setSelected(selectedIndex);
        this.leftCommand = new MenuEntry(Strings.closeLabel, 120);
        GameHelper.activeDialog = this;
    }

    public final void showWithAction(String message, Action action, int selectedIndex) {
        initPopup(message, selectedIndex);
        this.action = action;
        this.rightCommand = new MenuEntry(Strings.confirmLabel, this.action);
        GameHelper.activeDialog = this;
    }

    public final void paint(Graphics g) {
        GameHelper.paintLayer(g);
        GameHelper.skin.drawFrame(g, GameHelper.centerX - this.width / 2, GameHelper.screenHeight - this.height - (GameHelper.screenHeight - GameHelper.hud[0].y + 5), this.width, this.height, 0);

        // Text starts at the frame top plus half the space left above the panel, minus half the
        // block's height. Three lines subtract one font height plus half a font height.
        int yPos = GameHelper.screenHeight - this.height - (GameHelper.screenHeight - GameHelper.hud[0].y + 5) + (this.height - this.panel.height - 8) / 2 - (this.lines.length >> 1) * Scale.fontHeight - Scale.fontHeight / 2;
        if (this.icon != null) {
            // Anchor 3 centres the icon on the point just above the panel, and the text moves up
            // half the icon height.
            g.drawImage(this.icon, GameHelper.centerX, this.panel.y - this.icon.getHeight() / 2 - 5 * Scale.scale, 3);
            yPos -= this.icon.getHeight() / 2;
        }

        for (int i = 0; i < this.lines.length; ++i) {
            GameHelper.font.drawText(g, this.lines[i], GameHelper.centerX, yPos, 2);
            yPos += Scale.fontHeight;
        }

        this.panel.paint(g);

        // In popup mode the popup draws its own command bar on a new layer; otherwise the base
        // Screen paints it.
        if (Settings.popupMode) {
            GameHelper.paintLayer(g);
            GameHelper.skin.drawCommandBar(g);
            GameHelper.skin.drawCommands(g, this.leftCommand, this.rightCommand, this.selected);
        } else {
            super.paint(g);
        }
    }

    public final void scroll(int deltaY) {
        this.panel.scroll(deltaY);
    }

    public final void update() {
        this.panel.update();
        if (this.panel.hasSelection()) {
            this.selected = this.panel.getSelected();
        }

        // The skin updates soft keys only in popup mode with a non-zero GameHelper.mode.
        if (Settings.popupMode && GameHelper.mode != 0) {
            GameHelper.skin.updateSoftKeys(this.leftCommand, this.rightCommand, this.selected);
        } else {
            super.update();
        }
    }
}
