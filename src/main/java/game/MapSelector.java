/*
 * Maps touch points onto groups of screen rectangles and turns the touched group into key events
 * through KeyState. load must run first: it builds the rectangle table shifted by a fixed offset,
 * plus one key code per group. press and release choose a group with findCell depending on state,
 * and setState releases the previously held group's key before acting on the new one. reset
 * releases the held key and sets state to -1, which blocks press until a release lands inside a
 * group again.
 */
package game;

import unnamed.KeyState;
import unnamed.TouchListener;

public final class MapSelector implements TouchListener {

    /**
     * Added to the left and top of every rectangle in load, and reported by getX and getY.
     */
    private int offsetX = 52;
    private int offsetY = 298;
    /**
     * 0 means active, -1 means reset. It starts at 0 as the int default.
     */
    private int state;
    private short[][][] regions;
    private int[] keyMasks;
    /**
     * Index of the group under the last accepted touch, or -1 for none. lastSelected remembers
     * which group's key is currently held.
     */
    private int selected = -1;
    private int lastSelected = -1;

    static {
        int[] unused = new int[]{
            16777215, 255, 16711680, 34816, 16744448, 16776960,
            16777215, 255, 16711680, 34816, 16744448, 16776960,
            16777215, 255, 16711680, 34816, 16744448, 16776960,
            16777215, 255, 16711680, 34816, 16744448, 16776960,
            16777215, 255, 16711680, 34816, 16744448, 16776960
        };
    }

    public MapSelector(int padX, int padY) {
    }

    // Copies the touch rectangles, shifted by the on-screen offset, together with one key code per group.
    public final void load(short[][][] cellRects, int[] cellKeyMasks) {
        // The group count comes from cellKeyMasks, so cellRects needs at least that many entries.
        // For example, a rectangle {10, 20, 30, 40} is stored as {62, 318, 30, 40}.
        regions = new short[cellRects.length][][];
        keyMasks = new int[cellKeyMasks.length];
        for (int c = 0; c < cellKeyMasks.length; c++) {
            keyMasks[c] = cellKeyMasks[c];
            regions[c] = new short[cellRects[c].length][];
            for (int r = 0; r < regions[c].length; r++) {
                regions[c][r] = new short[4];
                regions[c][r][0] = (short) (offsetX + cellRects[c][r][0]);
                regions[c][r][1] = (short) (offsetY + cellRects[c][r][1]);
                regions[c][r][2] = cellRects[c][r][2];
                regions[c][r][3] = cellRects[c][r][3];
            }
        }
    }

    public final int getDirection() {
        return selected;
    }

    public final int getX() {
        return offsetX;
    }

    public final int getY() {
        return offsetY;
    }

    public final void press(int id, int x, int y) {
        // A press that misses every rectangle resets the selector, releasing any held key.
        if (state == 0) {
            selected = findCell(x, y);
            if (selected >= 0) {
                setState(0);
            } else {
                reset();
            }
        }
    }

    private void reset() {
        if (lastSelected >= 0) {
            KeyState.keyReleased(keyMasks[lastSelected]);
        }
        lastSelected = -1;
        state = -1;
    }

    public final void release(int id, int x, int y) {
        // After a reset, a release inside a group selects it again and re-activates it.
        if (state == -1) {
            selected = findCell(x, y);
            if (selected >= 0) {
                setState(0);
            }
        }
    }

    private void setState(int s) {
        state = s;
        // Both branches do the same thing for the new group. The only difference is that the
        // previous group's key is released when the group changes.
        if (lastSelected != selected) {
            if (lastSelected >= 0) {
                KeyState.keyReleased(keyMasks[lastSelected]);
            }
            // Group 4 is special: it needs keyMasks to have at least five entries only when another
            // group is picked.
            if (selected == 4) {
                KeyState.keyReleased(21820);
            } else {
                KeyState.keyPressed(keyMasks[selected]);
            }
        } else {
            if (selected == 4) {
                KeyState.keyReleased(21820);
            } else {
                KeyState.keyPressed(keyMasks[selected]);
            }
        }
        lastSelected = selected;
    }

    // Returns the index of the group whose rectangle contains the point, or -1.
    private int findCell(int x, int y) {
        // Groups are checked in order and the first containing rectangle wins. Edges are
        // inclusive, so a width of 30 at left 62 covers x from 62 to 92.
        for (int r = 0; r < regions.length; r++) {
            for (int c = 0; c < regions[r].length; c++) {
                short left = regions[r][c][0];
                short top = regions[r][c][1];
                short width = regions[r][c][2];
                short height = regions[r][c][3];
                boolean inside = x >= left && y >= top && x <= (left + width)
                        && y <= (top + height);
                if (inside) {
                    return r;
                }
            }
        }
        return -1;
    }

    public final void cancel(int id, int x, int y) {
        // Cancelling only has an effect while active.
        if (state == 0) {
            reset();
        }
    }

    public final void clear() {
        reset();
    }

    public final void tick() {
    }

    public final boolean isVisible() {
        // True only while active with a group selected.
        return state >= 0 && selected >= 0;
    }
}
