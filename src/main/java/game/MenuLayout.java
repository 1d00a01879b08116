package game;

/**
 * Rows of boxes differ in length: box rows hold four values, tab centre rows two {x, y}.
 */
public final class MenuLayout {

    /**
     * Help screen tabs: rows 0 and 1 are the idle and selected tab box {x, y, w, h} in /4.png
     * (HUD image 16), rows 2 and 3 are not read, and rows 4 on are the centres of the five tabs,
     * one over each touch cell along the bottom of the screen.
     */
    public static final short[][] boxes = {
        {0, 16, 48, 48}, {48, 16, 48, 48}, {0, 0, 0, 0}, {0, 0, 0, 0},
        {206, 334}, {263, 334}, {325, 334}, {386, 334}, {450, 334}
    };
}
