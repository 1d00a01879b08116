package game;

/**
 * Where a game started from the menu, or continued, begins: the mission and its section.
 */
public final class Checkpoint {
    /**
     * Both start at 1, the first mission's first section.
     */
    public static int stage = 1;
    public static int section = 1;
}
