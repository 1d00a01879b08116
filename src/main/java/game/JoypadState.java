package game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An enemy soldier of the pool GameScreen.handlers, its kinds read from /system/enemy.dat. It
 * walks at the player while moving is set, fires at it, and kills it by touch; shots that hit
 * it call interact. State 2 is dying: every actor gets it when the stage is won.
 */
public class JoypadState extends Node {

    private static final int[] BOX = {-6144, -26624, 6144, 0};
    /** Per kind: hits it takes, walk speed in 1/1024 px, frames between shots, sprite set. */
    private static int[][] kinds = {{1, 512, 90, 23}};
    /** 1 while it walks at the player, 0 standing. */
    public int moving;
    private int health;

    /** A count byte, then four bytes a kind: hits, speed in 1/4 px, shot interval, sprite set. */
    public static void loadTable(DataInputStream in) throws IOException {
        int[][] table = new int[in.readUnsignedByte()][4];
        for (int i = 0; i < table.length; i++) {
            table[i][0] = in.readUnsignedByte();
            table[i][1] = in.readUnsignedByte() << 8;
            table[i][2] = in.readUnsignedByte();
            table[i][3] = in.readUnsignedByte();
        }
        kinds = table;
    }

    /** Puts an enemy of this kind at world pixel (x, y) into the first free slot of the pool. */
    public static JoypadState spawnEnemy(int kind, int x, int y) {
        for (int i = GameScreen.handlers.length - 1; i >= 0; i--) {
            JoypadState e = GameScreen.handlers[i];
            if (e.state == 0) {
                int[] k = kinds[kind % kinds.length];
                e.init(4, k[3], 0xC1, x, y, 6144, BOX, BOX, null);
                GameGraphics.loadSprite(k[3]);
                e.kind = kind;
                e.health = k[0];
                e.moving = 1;
                return e;
            }
        }
        return null;
    }

    public void update() {
        int[] k = kinds[kind % kinds.length];
        Node target = GameScreen.activeSprite;
        vx = 0;
        if (state == 1) {
            int dx = target.x - x;
            facing = dx < 0 ? -1 : 1;
            if (moving != 0 && (dx > 49152 || dx < -49152)) {
                vx = facing * k[1];
            }
            if (++counter >= k[2] && (attributes & 0x20) != 0) {
                counter = 0;
                GameScreen.spawnSprite(this, 0, 7, (x >> 10) + facing * 8, (y >> 10) - 16, 0, facing * 3072, 0, 0);
            }
        } else if (state == 2 && ++counter > 30) {
            state = -1;
        }
        super.update();
        if (x + GameConfig.cameraX < -(64 << 10)) {
            state = -1;
        }
    }

    /** Touching the player kills it. */
    public boolean onCollide(Node other) {
        boolean hit = super.onCollide(other);
        if (hit && state == 1 && other == GameScreen.activeSprite) {
            other.interact(this);
        }
        return hit;
    }

    /** A hit from the player's side; the last one kills it and scores. */
    public void interact(Node from) {
        if (state == 1 && (health -= from.powerLevel) <= 0) {
            state = 2;
            counter = 0;
            attributes &= ~0xC0;
            forceY = -3072;
            GameScreen.addScore(100);
            GameScreen.playSound(12 + MathUtil.randomRange(0, 2), 0);
        }
    }

    public void draw() {
        if (state == 1 || (counter & 2) == 0) {
            super.draw();
        }
    }
}
