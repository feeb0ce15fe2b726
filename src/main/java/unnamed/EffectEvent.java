package unnamed;

/**
 * An effect notice from the server, queued in Prefs.effectQueue.
 */
public final class EffectEvent {
    public byte type;
}
