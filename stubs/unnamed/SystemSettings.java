// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/** The setting the game applies when its screen is made; the stand-in has nothing it changes. */
public class SystemSettings {
    public static void apply(int setting) {
    }
}
