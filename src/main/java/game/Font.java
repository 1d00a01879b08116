package game;

import java.io.DataInputStream;
import java.io.IOException;

import unnamed.Painter;
import unnamed.ResourceLoader;

/**
 * A font of fixed advances. The .bmf file holds the line height, the first character, the number
 * of characters and then one advance width for each, all unsigned bytes; each glyph is drawn in
 * white with the painter's font at its place.
 */
public final class Font {

    private final int height;
    private final int first;
    private final int[] widths;

    public Font(String path) throws IOException {
        DataInputStream in = new DataInputStream(ResourceLoader.openStream(path));
        height = in.readUnsignedByte();
        first = in.readUnsignedByte();
        widths = new int[in.readUnsignedByte()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = in.readUnsignedByte();
        }
        in.close();
    }

    private int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // Every character must lie in [first, first + count); any other would index past
            // widths.
            width += widths[text.charAt(i) - first];
        }
        return width;
    }

    /** Draws text placed by a MIDP anchor (HCENTER 1, VCENTER 2, RIGHT 8, BOTTOM 32). */
    public void drawString(Painter painter, String text, int x, int y, int anchor) {
        if ((anchor & 1) != 0) {
            // HCENTER wins over RIGHT. A text 30 px wide starts 15 px left of x.
            x -= stringWidth(text) >> 1;
        } else if ((anchor & 8) != 0) {
            x -= stringWidth(text);
        }
        if ((anchor & 2) != 0) {
            y -= height >> 1;
        } else if ((anchor & 32) != 0) {
            y -= height;
        }
        // The glyphs have their own colour, white; the painter's colour is left as it was.
        int colour = painter.getColor();
        painter.setColor(0xFFFFFF);
        for (int i = 0; i < text.length(); i++) {
            // Each glyph is drawn on its own at TOP|LEFT (20), so the file's advances, not the
            // painter's font, space the text.
            painter.drawString(text.substring(i, i + 1), x, y, 20);
            x += widths[text.charAt(i) - first];
        }
        painter.setColor(colour);
    }
}
