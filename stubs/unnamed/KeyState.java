// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/** Presses and releases key masks: the Canvas's keys and the on-screen pads both come here. */
public class KeyState {
    public static synchronized void keyPressed(int mask) {
        Input.held |= mask;
        Input.next |= mask;
    }

    public static void keyReleased(int mask) {
        Input.held &= ~mask;
    }
}
