// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/** The key masks as the game's frame loop reads them; the bits are Input's. */
public class Keys {
    public static boolean isHeld(int mask) {
        return Input.isHeld(mask);
    }

    public static boolean isDown(int mask) {
        return Input.isDown(mask);
    }
}
