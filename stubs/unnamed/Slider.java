// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/**
 * A touch slider: a thumb of thumbWidth x thumbHeight centred on (x, y + value) (or (x + value, y)
 * when orientation is not 0), dragged over 0..range.
 */
public class Slider implements TouchListener {
    private final int x, y, range, thumbWidth, thumbHeight;
    private final byte orientation;
    private int value;
    private boolean dragging;
    private int grab;
    private int startValue;

    public Slider(int x, int y, int range, byte orientation, int thumbWidth, int thumbHeight) {
        this.x = x;
        this.y = y;
        this.range = range;
        this.orientation = orientation;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    public void press(int id, int px, int py) {
        int pos = orientation == 0 ? py - y : px - x;
        if (!dragging) {
            int cx = orientation == 0 ? x : x + value;
            int cy = orientation == 0 ? y + value : y;
            if (Math.abs(px - cx) > thumbWidth / 2 || Math.abs(py - cy) > thumbHeight / 2) {
                return;
            }
            dragging = true;
            grab = pos - value;
            startValue = value;
        }
        setValue(pos - grab);
    }

    /** The pointer comes down. */
    public void release(int id, int px, int py) {
        press(id, px, py);
    }

    public void cancel(int id, int px, int py) {
        dragging = false;
    }

    public void setValue(int v) {
        value = v < 0 ? 0 : v > range ? range : v;
    }

    public int getValue() {
        return value;
    }

    public int getRange() {
        return range;
    }

    /** How far the thumb has moved in the drag going on, or -1 when it is not held. */
    public int getDelta() {
        return dragging ? Math.abs(value - startValue) : -1;
    }
}
