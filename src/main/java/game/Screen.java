package game;

/**
 * The logical screen, which GameGraphics draws at twice its size, and the helpTabLines of the menus.
 */
public final class Screen {

    /**
     * GameGraphics doubles these, giving the 640x360 device screen that GameRun starts.
     */
    public static final int width = 320;
    public static final int height = 180;

    /** The about screen's lines. */
    public static final String[] aboutLines = {
        "Run and Gun", "", "A side-scrolling", "run-and-shoot game.", "",
        "Fight through five", "missions, free the", "prisoners and beat", "every boss.", "",
        "Game design", "The game team", "", "Programming", "The game team", "",
        "Art and sound", "The game team", "", "Thanks for playing!", "",
        "Press a key", "to go back.", ""
    };

    /** The default settings. */
    public static final int[] initialValues = {1, 1};

    /** The help tabs' lines. */
    public static final String[][] helpTabLines = HelpPages.lines;
}
