// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/**
 * The game's requests to leave: play(code) when the player quits (exit prompt, back on the main
 * menu), exit() when the player takes the more-games offer, which the stand-in has no link for.
 * Either way MFMain ends the MIDlet at its next frame; until then the game's tick does nothing.
 */
public class Music {
    private static int request;

    public static void play(int code) {
        request = code;
    }

    public static void exit() {
        request = 1;
    }

    /** A request to leave is pending. */
    public static boolean isPlaying() {
        return request != 0;
    }
}
