/*
 * Shared static state: fourteen int slots, all zero at start, and an enabled flag that starts
 * true.
 */
package unnamed;

// Flags
final class GameFlags
{
    static int slots[] = new int[14];
    static boolean enabled = true;
}
