// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/**
 * Receives the pointer once it is registered with ResourceLoader. press comes with every pointer
 * press and drag, release when the pointer lifts, cancel when the touch is lost (the listener is
 * removed or the game is hidden). id is the pointer number, always 0 on MIDP.
 */
public interface TouchListener {
    void press(int id, int x, int y);

    void release(int id, int x, int y);

    void cancel(int id, int x, int y);
}
