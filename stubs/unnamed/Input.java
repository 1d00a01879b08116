// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/**
 * The key bit masks. Bits: 1 left soft key, 2 right soft key, 4 up, 8 down, 16 left, 32 right,
 * 64 fire, 128 << (n - 1) the number key n (1 to 9), 65536 key 0, 131072 '*', 262144 '#'.
 * A mask tests true when any of its bits does. isDown and isHeld: held now; the others: pressed
 * since the last frame.
 */
public class Input {
    static int held;
    static int pressed;
    /** Pressed since the frame began. */
    static int next;
    /** Counts frames, so touch regions can tell a press of this frame. */
    static int frame;

    public static boolean isDown(int mask) {
        return (held & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    public static boolean isKeyDown(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean isKeyPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean wasPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    /**
     * Called by MFMain before each frame's tick: the presses since the last frame are what this
     * frame's tick and paint see; a press that comes during the frame waits for the next one.
     */
    public static void startFrame() {
        synchronized (KeyState.class) {
            pressed = next;
            next = 0;
            frame++;
        }
    }
}
