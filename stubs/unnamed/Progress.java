// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/**
 * The online score check of the stage-clear screen. There is no server: the check is over at once
 * and reports nothing, so the results screen goes on.
 */
public class Progress {
    private static final Progress INSTANCE = new Progress();

    public static Progress instance() {
        return INSTANCE;
    }

    /** The check of score, name and code is over (it always is: nothing was sent). */
    public boolean isBeaten(int score, String name, String code) {
        return true;
    }

    public boolean isFinished() {
        return true;
    }
}
