package game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An object of the trigger layer (GameScreen.spawnBurst): a crate or barrel that the player's
 * shots break, or a puff of smoke. Its type is a row of /system/object.dat: {frame of set 16, hit
 * points (0: it takes no hits), half width, height} in pixels.
 */
public final class Burst extends Node {

    private static byte[][] table;
    private int item;

    /** A count byte, then four bytes for each type. */
    public static void loadTable(DataInputStream in) throws IOException {
        table = new byte[in.readUnsignedByte()][4];
        for (int i = 0; i < table.length; i++) {
            in.readFully(table[i]);
        }
    }

    /**
     * Stands an object of the type on world pixel (x, y); item is what it leaves when broken
     * (-1 nothing); flag 32 makes it a puff, gone after 16 frames.
     */
    public void init(int type, int item, int unused, int flags, int x, int y) {
        byte[] row = table[type];
        // Unary minus binds before <<. A row with half width 8 and height 16 gives {-8192, -16384,
        // 8192, 0}.
        int[] box = {-row[2] << 10, -row[3] << 10, row[2] << 10, 0};
        // Only a type with hit points that is not a puff gets 0x80, so shots pass through
        // everything else.
        super.init(64, 16, row[1] > 0 && (flags & 32) == 0 ? 0x80 : 0, x, y, 0, box, box, null);
        GameGraphics.loadSprite(16);
        frame = row[0];
        // kind holds the hit points left.
        kind = row[1];
        this.item = item;
        if ((flags & 32) != 0) {
            lifeTime = 16;
        }
    }

    public void interact(Node from) {
        if ((kind -= from.powerLevel) <= 0) {
            state = -1;
            // box[1] is negative, so the effect bursts at half the object's height.
            GameScreen.spawnEffect(0, x >> 10, y + (box[1] >> 1) >> 10);
            if (item >= 0) {
                GameScreen.spawnItem(item, x >> 10, (y >> 10) - 8);
            }
            GameScreen.addScore(100);
        }
    }

    /** Set 16's objects are drawn by GameGraphics.drawTile, standing on (x, y) (33 = BOTTOM|HCENTER). */
    public void draw() {
        if (state > 0) {
            // Positions go back to pixels before scaling.
            GameGraphics.drawTile(frame, GameGraphics.scale2x(x + GameConfig.cameraX >> 10),
                    GameGraphics.scale2x(y + GameConfig.cameraY >> 10), 0, 33);
        }
    }
}
