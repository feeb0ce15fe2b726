package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

/**
 * A farm animal: wanders toward `target` (a new one on arrival), waits while `waitTimer` runs and
 * can carry a bubble (HealAllTask's dialog).
 */
public class Unit extends Entity {
    public int health = 100;
    public Dialog dialog;
    public int state;
    public Point target;
    public int waitTimer;
    public boolean active;
    public boolean alerted;

    public Unit() {
    }

    public Unit(int id, byte kind) {
        this.id = id;
        this.kind = kind;
    }

    /** Places the unit at (x, y). */
    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** One step toward the target, 2 px a frame, unless waiting. */
    public void updateTarget() {
        if (this.waitTimer > 0) {
            --this.waitTimer;
            return;
        }

        if (this.target == null) {
            return;
        }

        // The player's point, which chasing targets share, is kept where the local player stands.
        if (this.target == WanderingTarget.playerPos) {
            this.target.x = GameMidlet.currentPlayer.x;
            this.target.y = GameMidlet.currentPlayer.y;
        }

        int dx = this.target.x - this.x;
        int dy = this.target.y - this.y;
        this.x += dx > 2 ? 2 : dx < -2 ? -2 : dx;
        this.y += dy > 2 ? 2 : dy < -2 ? -2 : dy;
        if (this.x == this.target.x && this.y == this.target.y) {
            pickTarget();
        }
    }

    /** Each frame before the step (a wandering target may become active here). */
    public void updateState() {
    }

    /** Picks the next target once the last one is reached. */
    public void pickTarget() {
    }

    public void update() {
        updateState();
        updateTarget();
        if (this.dialog != null && !this.dialog.update()) {
            this.dialog = null;
        }
    }

    public void render(Graphics g) {
        int s = Scale.scale;
        g.setColor(0xF0E0C0);
        g.fillArc(this.x * s - 8 * s, this.y * s - 10 * s, 16 * s, 10 * s, 0, 360);
        if (this.dialog != null) {
            this.dialog.paint(g, this.dialog.x * s, this.dialog.y * s);
        }
    }
}
