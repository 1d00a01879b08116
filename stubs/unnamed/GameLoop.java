// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/** What MFMain calls on the game's screen: start, each frame, paint, hidden, shown, exit. */
public interface GameLoop {
    void initGameSettings();

    void tick();

    void paint(Painter painter);

    void onHide();

    void onShow();

    void saveSettings();
}
