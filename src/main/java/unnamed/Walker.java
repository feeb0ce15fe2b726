package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * Moves an actor along a list of points at `speed` px a frame (packet 87). It runs as one of
 * GameHelper's entities from start() on, and at the end takes the actor off the map when
 * leaving (after fadeMode * 10 frames when fading). direction -1 keeps the actor's facing;
 * otherwise it faces the way it goes.
 */
public final class Walker extends GameEntity {
    public Actor actor;
    public Point[] points = new Point[4];
    public int pointCount;
    public int speed;
    public int direction;
    public boolean leaving;
    public boolean fading;
    public int fadeMode;
    private int index;
    private int fadeTimer;

    public void setActor(Actor actor) {
        this.actor = actor;
    }

    public void addPoint() {
        if (this.pointCount == this.points.length) {
            Point[] grown = new Point[this.pointCount * 2];
            System.arraycopy(this.points, 0, grown, 0, this.pointCount);
            this.points = grown;
        }

        this.points[this.pointCount++] = new Point();
    }

    /** Starts walking from the first point; the mode is not used by this client. */
    public void start(int mode) {
        this.index = 0;
        this.fadeTimer = this.fadeMode * 10;
        GameHelper.entities.addElement(this);
    }

    public void update() {
        if (this.index < this.pointCount) {
            Point point = this.points[this.index];
            int dx = point.x - this.actor.x;
            int dy = point.y - this.actor.y;
            if (this.direction != -1 && dx != 0) {
                this.actor.homeSlot = dx > 0 ? 0 : Member.faceLeft;
            }

            this.actor.x += dx > this.speed ? this.speed : dx < -this.speed ? -this.speed : dx;
            this.actor.y += dy > this.speed ? this.speed : dy < -this.speed ? -this.speed : dy;
            // the actor's own walk must not pull it back
            this.actor.targetX = this.actor.x;
            this.actor.targetY = this.actor.y;
            if (this.actor.x == point.x && this.actor.y == point.y) {
                ++this.index;
            }

            return;
        }

        if (this.fading && this.fadeTimer-- > 0) {
            return;
        }

        if (this.leaving) {
            this.actor.onRemove();
            this.actor.removed = true;
        }

        // GameHelper drops dead entities from its list
        CityScreen.walkers.removeElement(this);
        this.dead = true;
    }

    public void render(Graphics g) {
    }
}
