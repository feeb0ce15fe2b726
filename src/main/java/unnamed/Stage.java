package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A character in the world: walking (to targetX/targetY, through queued moves and scripted
 * routes), facing, the speech bubble, interactions, money and the favourite item.
 */
public class Stage extends AvatarSprite {
    /** Walk step in map pixels per frame when the server gives speed 0. */
    private static final int DEFAULT_SPEED = 3;

    /** Facing: 0 right, 2 mirrored; sent with area updates. */
    public byte homeSlot;
    /** Facing to take on reaching the target; -1 keeps the walking direction. */
    public byte home = -1;
    public short speed;
    /** Queued remote moves (Point: x, y, state = facing, speed). */
    public Vector trail = new Vector();
    /** Scripted path of Points and its cursor. */
    public Vector route;
    public int routeIndex;
    /** -3 = not shown until its first move arrives. */
    public int phase;
    /** -1 = take the next queued move now instead of after arriving. */
    public int targetIndex;
    /** The next onPlayerMoved jumps instead of walking. */
    public boolean needsPlacement;
    public boolean locked;
    public boolean removed;
    public ChatBubble bubble;
    /** Interaction partner and the ids in the current interaction. */
    public Stage opponent;
    public int targetId;
    public int sourceId;
    public short interactionItem;
    /** Gift waiting for syncItem. */
    public int giftItem;
    /** Equipped type -1 item, shown as a Plot; -1 = none. */
    public short favoriteItem = -1;
    public byte happiness;
    public short rank;
    /** Home city index; -1 = none. */
    public byte homeCity = -1;
    /** [0] coins, [1] title value (-1 = hidden), [2] cash. */
    public int[] currencies = new int[] {0, -1, 0};
    public String cityName;
    public int groundOffset;
    public int height;
    /** 1 while walking to the target; 0 stops the walk until a new target is set. */
    public int walkState;
    public int accountId;
    // the target last seen by update, to notice a new one
    private int lastTargetX;
    private int lastTargetY;

    public void moveTo(int x, int y) {
        this.targetX = x;
        this.targetY = y;
        // A walk even to the last target (the player may have been moved off it since).
        this.walkState = 1;
    }

    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        // A jump drops the queued moves, so the character does not walk back to stale points.
        this.trail.removeAllElements();
    }

    public void setPose(byte pose) {
        this.kind = pose;
    }

    public byte getPose() {
        return this.kind;
    }

    public void resetPose() {
        this.kind = 0;
    }

    /** Starts leaving: pending moves are dropped; update takes it off the map once removed is set. */
    public void onRemove() {
        this.trail.removeAllElements();
        // Clearing the route stops the scripted path too.
        this.route = null;
    }

    public void giveItem(InventoryEntry entry) {
        addItem(entry);
    }

    /** Equips a favourite item and puts its Plot beside the character. */
    public void setFavoriteItem(short itemId) {
        this.favoriteItem = itemId;
        // Each character has one Plot, found by its id; a second call retargets it instead of
        // adding another.
        Plot plot = Prefs.findPlot(this.id);
        if (plot == null) {
            Prefs.entities.addElement(new Plot(this, itemId));
        } else {
            plot.itemId = itemId;
        }
    }

    /** The HUD reads currencies at each paint. */
    public void setCoins(int coins) {
        this.currencies[0] = coins;
    }

    public void setCash(int cash) {
        this.currencies[2] = cash;
    }

    protected int facing() {
        return this.homeSlot;
    }

    /**
     * Per frame: take the next queued move or route point, walk toward the target (not while
     * fishing, poses 2 and 13), face the way it goes and take `home` on arrival, animate and
     * count the bubble down.
     */
    public void update() {
        if (this.removed) {
            // Taken off Prefs.entities and flagged dead; nothing else runs for it this frame.
            Prefs.entities.removeElement(this);
            this.dead = true;
            return;
        }

        // A queued move is taken only when standing still, or at once when targetIndex is -1.
        // Resetting it to 0 makes the next move wait for arrival.
        if (this.trail.size() > 0 && (this.walkState == 0 || this.targetIndex == -1)) {
            Point point = (Point) this.trail.elementAt(0);
            this.trail.removeElementAt(0);
            this.targetX = point.x;
            this.targetY = point.y;
            this.home = (byte) point.state;
            this.speed = point.speed;
            this.targetIndex = 0;
        } else if (this.route != null && this.walkState == 0) {
            if (this.routeIndex < this.route.size()) {
                Point point = (Point) this.route.elementAt(this.routeIndex++);
                this.targetX = point.x;
                this.targetY = point.y;
            } else {
                // Past the last point the route is dropped, and from then on only the queue feeds
                // targets.
                this.route = null;
            }
        }

        // A new target is noticed even when targetX or targetY are set directly rather than
        // through moveTo.
        if (this.targetX != this.lastTargetX || this.targetY != this.lastTargetY) {
            this.lastTargetX = this.targetX;
            this.lastTargetY = this.targetY;
            this.walkState = 1;
        }

        // Poses 2 and 13 freeze the position but keep walkState, so the walk resumes when the pose
        // ends.
        if (this.walkState != 0 && this.kind != 2 && this.kind != 13) {
            int dx = this.targetX - this.x;
            int dy = this.targetY - this.y;
            // A speed of 0 or below falls back to 3 px per frame.
            int step = this.speed > 0 ? this.speed : DEFAULT_SPEED;
            int distance = Random.distance(this.x, this.y, this.targetX, this.targetY);
            // A purely vertical step (dx 0) keeps the last facing.
            if (dx > 0) {
                this.homeSlot = 0;
            } else if (dx < 0) {
                this.homeSlot = Member.faceLeft;
            }

            // Within one step the character snaps onto the target, so it never overshoots and
            // swings back.
            if (distance <= step) {
                this.x = this.targetX;
                this.y = this.targetY;
                this.walkState = 0;
                if (this.home != -1) {
                    this.homeSlot = this.home;
                }
            } else {
                // Moves one step along the line with integer truncation. dx 30 and dy 40 at
                // distance 50 with step 3 move by 1 and 2.
                this.x += dx * step / distance;
                this.y += dy * step / distance;
            }
        }

        animate();
        // The bubble is dropped once its update returns false.
        if (this.bubble != null && !this.bubble.update()) {
            this.bubble = null;
        }
    }

    public void render(Graphics g) {
        // Hidden characters are neither drawn nor given a bubble.
        if (this.phase == -3) {
            return;
        }

        paint(g, this.x * Scale.scale, this.y * Scale.scale, true);
    }

    /** Bobs while walking; in the world the bubble goes above the name. */
    public void paint(Graphics g, int x, int y, boolean inWorld) {
        // Bobs while walking: (frame >> 2) & 1 flips every 4 frames and lifts the figure one
        // scaled pixel.
        super.paint(g, x, this.walkState != 0 ? y - ((this.frame >> 2) & 1) * Scale.scale : y, inWorld);
        if (inWorld && this.bubble != null) {
            this.bubble.paint(g, x, this.top - 2);
        }
    }
}
