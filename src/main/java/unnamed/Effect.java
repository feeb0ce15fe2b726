package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A timed effect a player left on the map (kind 5). It lasts `duration` seconds from the last
 * setDuration and then leaves the entity list; selecting it asks the server for the owner's effect.
 */
public final class Effect extends Entity {
    private static final int[] COLORS = {0xE04040, 0x40A0E0, 0x60C040, 0xE0C040};

    public byte type;
    public int effectId;
    public int owner;
    public int startX;
    public int startY;
    private long endTime;

    public Effect(byte type, short duration, int effectId) {
        this.kind = 5;
        this.type = type;
        this.effectId = effectId;
        setDuration(duration);
    }

    public void setup(int owner, int x, int y) {
        this.owner = owner;
        this.x = this.startX = x;
        this.y = this.startY = y;
    }

    public void setDuration(int duration) {
        // The end time is in milliseconds from now; duration 5 ends 5000 ms later. Multiplying by
        // 1000L keeps the product a long.
        this.endTime = System.currentTimeMillis() + duration * 1000L;
    }

    public void update() {
        if (System.currentTimeMillis() >= this.endTime) {
            // An expired effect leaves Prefs.entities and is marked dead in the same step.
            Prefs.entities.removeElement(this);
            this.dead = true;
        }
    }

    public void render(Graphics g) {
        int s = Scale.scale;
        int r = 6 * s;
        // type is read unsigned, so a negative byte still gives index 0 to 3. For example, -1
        // becomes 255, and 255 % 4 = 3.
        g.setColor(COLORS[(this.type & 0xFF) % COLORS.length]);
        // A disc of radius 6 map pixels, scaled, centred on (x, y).
        g.fillArc(this.x * s - r, this.y * s - r, 2 * r, 2 * r, 0, 360);
        g.setColor(0xFFFFFF);
        g.drawArc(this.x * s - r, this.y * s - r, 2 * r, 2 * r, 0, 360);
    }
}
