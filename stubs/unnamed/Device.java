// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/** What the game asks about the phone. */
public class Device {
    /** A music track is playing now. */
    public static boolean isMusicPlaying() {
        return MusicPlayer.isPlaying();
    }
}
