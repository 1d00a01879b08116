// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/**
 * Receives the pointer once it is registered with ResourceLoader. release comes when the pointer
 * comes down, press while it moves down, cancel when it lifts or the touch is lost (the listener
 * is removed or the game is hidden), as MapSelector takes them. id is the pointer number, always
 * 0 on MIDP.
 */
public interface TouchListener {
    void press(int id, int x, int y);

    void release(int id, int x, int y);

    void cancel(int id, int x, int y);
}
