// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/** Platform calls around hiding and leaving the game. */
public class Platform {
    /** The game is hidden or its countdown ended: the sound stops. */
    public static void stopSound() {
        Audio.stopAudio();
    }

    /** The game is ending: every player is closed. */
    public static void release() {
        Audio.resetAudio();
    }
}
