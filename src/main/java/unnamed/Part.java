package unnamed;

/**
 * One loadout pick of the avatar preview: the id of a HeroCard.
 */
public final class Part {
    public short id;

    /**
     * Leaves id at 0.
     */
    public Part() {
    }

    public Part(short id) {
        this.id = id;
    }
}
