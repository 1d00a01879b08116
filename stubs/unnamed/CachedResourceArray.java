// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/** A touch button: while the pointer is down inside it, its key mask is held. */
public class CachedResourceArray extends CachedResource {
    private final int keyMask;

    public CachedResourceArray(int x, int y, int width, int height, int keyMask) {
        super(x, y, width, height);
        this.keyMask = keyMask;
    }

    public void press(int id, int px, int py) {
        boolean was = down;
        super.press(id, px, py);
        if (down && !was) {
            KeyState.keyPressed(keyMask);
        } else if (was && !down) {
            KeyState.keyReleased(keyMask);
        }
    }

    public void cancel(int id, int px, int py) {
        if (down) {
            KeyState.keyReleased(keyMask);
        }
        down = false;
    }
}
