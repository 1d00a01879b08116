// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

import java.io.DataInputStream;

/**
 * The intro's frames. The file holds a short count, then for each frame: byte image, short x,
 * short y (top left on the screen) and short ticks (how many frames it shows). The images are
 * given by setImage; a file that cannot be read gives no frames.
 */
public class Script {
    final GameImage[] images = new GameImage[8];
    byte[] image = new byte[0];
    short[] x = new short[0], y = new short[0], ticks = new short[0];

    /** The other two arguments are null in the game and not used. */
    public void load(String path, Object unused1, Object unused2) {
        try {
            DataInputStream in = new DataInputStream(ResourceLoader.open(path));
            int n = in.readShort();
            image = new byte[n];
            x = new short[n];
            y = new short[n];
            ticks = new short[n];
            for (int i = 0; i < n; i++) {
                image[i] = in.readByte();
                x[i] = in.readShort();
                y[i] = in.readShort();
                ticks[i] = in.readShort();
            }
            in.close();
        } catch (Exception e) {
        }
    }

    public void setImage(int index, GameImage img) {
        images[index] = img;
    }
}
