package game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A node of the pool GameScreen.handlers and the stage-end sequence's camera; its kinds are read
 * from /system/enemy.dat.
 */
public class JoypadState extends Node {

    /** Per kind: hits it takes, walk speed in 1/1024 px, frames between shots, sprite set. */
    private static int[][] kinds = {{1, 512, 90, 23}};
    /** 1 while it moves, 0 standing. */
    public int moving;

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
}
