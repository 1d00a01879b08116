// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/** Painting is suspended while the game is hidden (MFMain sets it). */
public class PaintGuard {
    public static boolean suspended;

    public static boolean isSuspended(Painter painter) {
        return suspended;
    }
}
