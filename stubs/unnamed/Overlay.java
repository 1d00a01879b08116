// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/**
 * Draws the Script's frame at the current step; advance() moves it, and the intro's sound plays
 * as its clip.
 */
public class Overlay {
    private final Script script;
    private int step;

    public Overlay(Script script) {
        this.script = script;
    }

    /** The game only switches the stepping off, as advance() steps the intro. */
    public void setActive(boolean active) {
    }

    int length() {
        int total = 0;
        for (int i = 0; i < script.ticks.length; i++) {
            total += script.ticks[i];
        }
        return total;
    }

    public void paint(Painter painter) {
        int left = step;
        for (int i = 0; i < script.ticks.length; i++) {
            left -= script.ticks[i];
            if (left < 0 || i == script.ticks.length - 1) {
                painter.drawImage(script.images[script.image[i]], script.x[i], script.y[i], 0);
                break;
            }
        }
    }

    public int getPosition() {
        return step;
    }

    public void advance() {
        step++;
    }

    public boolean isFinished() {
        return step >= length();
    }

    public SoundPlayer getClip() {
        return new SoundPlayer();
    }

    public void close() {
        SoundPlayer.stop();
    }
}
