// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/** The phone's settings as the game reads them. */
public class Settings {
    /** The phone's silent mode, which keeps the music from starting; MIDP cannot read it, so it is off. */
    public static boolean isEnabled() {
        return false;
    }
}
