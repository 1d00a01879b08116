// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

import javax.microedition.lcdui.Canvas;

/** The game's screen (MFMain sets it). */
public class Display {
    public static Canvas canvas;

    /** Asks for a repaint of the screen. */
    public static void refresh() {
        if (canvas != null) {
            canvas.repaint();
        }
    }
}
