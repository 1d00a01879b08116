package game;

public final class Metrics {

    /**
     * Positions are given for the logical screen (Screen.height rows), which is the layout the
     * game was made for, so they are returned as they are.
     */
    public static int scaled(int value) {
        // Returns the value unchanged, so positions stay in logical-screen units.
        return value;
    }
}
