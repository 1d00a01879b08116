// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/** A touch region: it sees the pointer once registered with ResourceLoader. */
public class CachedResource implements TouchListener {
    private final int x, y, width, height;
    /** The pointer is down inside now. */
    boolean down;
    /** The frame (Input.frame) that sees the pointer's last coming down inside: the next one. */
    private int hitFrame = -1;

    public CachedResource(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    public void press(int id, int px, int py) {
        boolean inside = contains(px, py);
        if (inside && !down) {
            hitFrame = Input.frame + 1;
        }
        down = inside;
    }

    /** The pointer comes down. */
    public void release(int id, int px, int py) {
        press(id, px, py);
    }

    public void cancel(int id, int px, int py) {
        down = false;
    }

    /** Touched in this frame. */
    public boolean isHit() {
        return hitFrame == Input.frame;
    }

    /** Touched in this frame. */
    public boolean isActive() {
        return hitFrame == Input.frame;
    }

    /** The pointer is held down inside. */
    public boolean isLoaded() {
        return down;
    }
}
