/*
 * Abstract type that adds no members of its own to Scale.
 */
package unnamed;

public abstract class ScreenBase extends Scale {
}
