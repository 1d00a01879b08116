// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** An lcdui Image with a Painter for drawing into it when it is mutable. */
public class GameImage {
    final Image image;
    private Painter painter;

    private GameImage(Image image) {
        this.image = image;
    }

    public static GameImage fromImage(Image image) {
        return image == null ? null : new GameImage(image);
    }

    /** A blank mutable image. */
    public static GameImage create(int width, int height) {
        return new GameImage(Image.createImage(width, height));
    }

    /** An image from a resource path, or null when it cannot be read. */
    public static GameImage createImage(String path) {
        try {
            return new GameImage(Image.createImage(path));
        } catch (Exception e) {
            return null;
        }
    }

    /** An image from a palette-image resource (".pal"): its bytes decode as an image; null when they don't. */
    public static GameImage loadPaletted(String path) {
        try {
            InputStream in = ResourceLoader.open(path);
            try {
                return new GameImage(Image.createImage(in));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int width() {
        return image.getWidth();
    }

    public int height() {
        return image.getHeight();
    }

    public Painter getPainter() {
        if (painter == null) {
            painter = new Painter(image.getGraphics());
        }
        return painter;
    }
}
