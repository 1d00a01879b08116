// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/** Presses and releases key masks: the Canvas's keys and the on-screen pads both come here. */
public class KeyState {
    public static void keyPressed(int mask) {
        Input.held |= mask;
        Input.pressed |= mask;
    }

    public static void keyReleased(int mask) {
        Input.held &= ~mask;
    }
}
