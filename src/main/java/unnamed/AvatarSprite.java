package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;

/**
 * How a character looks: the worn items (built from the loadout parts when there are any) and the
 * animation counters. paint composes the items: each HeroCard has, per pose, a frame region in
 * Registry.itemFrames and an offset from the feet (the tables Rope reads for the rod).
 */
public class AvatarSprite extends Chapter {
    /** Worn items, InventoryEntry. */
    public Vector items = new Vector();
    /** Loadout picks, Part (avatar preview only). */
    public Vector parts = new Vector();
    /** Body type 1 or 2; 0 = not chosen yet. */
    public byte heroType;
    public byte role;
    public int frame;
    /** Current animation id and the previous one. */
    public int animation;
    public int previousAnimation;
    /** Ticks since the animation started. */
    public int animationTicks;
    /** Top of the drawn name, left by paint for the bubble above it. */
    protected int top;

    public void addItem(InventoryEntry entry) {
        this.items.addElement(entry);
    }

    public void addPart(Part part) {
        this.parts.addElement(part);
    }

    /**
     * With loadout parts the worn items are rebuilt from them; the composition itself is read
     * from items at each paint, so edits to items show at once.
     */
    public void refresh() {
        // Without loadout parts the worn items are kept as they are.
        if (this.parts.size() > 0) {
            this.items = new Vector();
            for (int i = 0; i < this.parts.size(); i++) {
                addItem(new InventoryEntry(((Part) this.parts.elementAt(i)).id));
            }
        }
    }

    /** Back to the idle animation. */
    public void reset() {
        this.animation = 0;
        this.frame = 0;
        this.animationTicks = 0;
    }

    public void setPosition(int x, int y) {
        // The target is set with the position, so both agree after the move.
        this.x = this.targetX = x;
        this.y = this.targetY = y;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
        this.frame = 0;
        this.animationTicks = 0;
    }

    public void animate() {
        ++this.frame;
        ++this.animationTicks;
    }

    /** The facing: 0 right, 2 mirrored. The world character keeps it in Stage.homeSlot. */
    protected int facing() {
        return 0;
    }

    /**
     * Draws the character with its feet at (x, y) in screen pixels; inWorld adds the name above.
     * Items are layered by type, highest first (body 50 under top 40 ... head 10).
     */
    public void paint(Graphics g, int x, int y, boolean inWorld) {
        int s = Scale.scale;
        // Sized for every item; only the HeroCards with a type of 0 or more are kept, and count
        // says how many.
        HeroCard[] layers = new HeroCard[this.items.size()];
        int count = 0;
        for (int i = 0; i < this.items.size(); i++) {
            ItemDef item = Registry.get(((InventoryEntry) this.items.elementAt(i)).itemId);
            if (item instanceof HeroCard && item.type >= 0) {
                HeroCard card = (HeroCard) item;
                int j = count++;
                // An insertion by type, highest first; equal types keep their item order. Types
                // 10, 50, 40 are drawn as 50, 40, 10.
                while (j > 0 && layers[j - 1].type < card.type) {
                    layers[j] = layers[j - 1];
                    --j;
                }
                layers[j] = card;
            }
        }

        boolean mirrored = facing() == Member.faceLeft;
        int figureTop = y;
        for (int i = 0; i < count; i++) {
            HeroCard card = layers[i];
            // kind -1 reads pose 0; a pose the card has no entry for falls back to 1.
            int pose = this.kind + 1;
            if (pose < 0 || pose >= card.slotIndices.length) {
                pose = 1;
            }

            // -1: the item shows nothing in this pose
            if (card.slotIndices[pose] < 0) {
                continue;
            }

            Stats region = Registry.itemFrames[card.slotIndices[pose]];
            int width = region.width * s;
            // Mirrored, the offset runs leftwards and the region ends at it: x = 100, offset 4 and
            // width 20 give 104 facing right and 76 mirrored.
            int dx = mirrored ? x - card.offsetsX[pose] * s - width : x + card.offsetsX[pose] * s;
            int dy = y + card.offsetsY[pose] * s;
            g.drawRegion(Registry.getImageSet(region.imageId).image, region.x * s, region.y * s, width, region.height * s,
                    mirrored ? Member.faceLeft : 0, dx, dy, Graphics.TOP | Graphics.LEFT);
            // The highest top drawn, where the name goes.
            if (dy < figureTop) {
                figureTop = dy;
            }
        }

        // Nothing resolved: a plain figure, coloured by body type.
        if (count == 0) {
            // A body 20 * s tall with a 10 * s head on it, so the figure's top is 30 * s above the
            // feet.
            figureTop = y - 30 * s;
            g.setColor(this.heroType == 2 ? 0xD04080 : 0x3060C0);
            g.fillRect(x - 5 * s, y - 20 * s, 10 * s, 20 * s);
            g.setColor(0xF0C8A0);
            g.fillArc(x - 5 * s, figureTop, 10 * s, 10 * s, 0, 360);
        }

        this.top = figureTop;
        if (inWorld && this.name != null) {
            // The name sits one text line and 1 pixel above the figure; top then marks the name's
            // top.
            this.top = figureTop - GameHelper.font.getLineHeight() - 1;
            GameHelper.font.drawText(g, this.name, x, this.top, 2);
        }
    }
}
