// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/** The framework's own layer painted over the game; the stand-in shows no screens of its own. */
public class Engine {
    private static final Engine INSTANCE = new Engine();

    public static Engine getInstance() {
        return INSTANCE;
    }

    public void paint(Painter painter) {
    }
}
