package game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A node of the pool GameScreen.handlers and the stage-end sequence's camera; /system/enemy.dat
 * holds its kinds.
 */
public class JoypadState extends Node {

    /** 1 while it moves, 0 standing. */
    public int moving;

    /**
     * A count byte, then four bytes a kind: hits, speed in 1/4 px, shot interval, sprite set. Nothing
     * spawns the pool's nodes as enemies, so the kinds are read past and not kept.
     */
    public static void loadTable(DataInputStream in) throws IOException {
        // The kinds are skipped to keep the stream's place for what follows; 5 kinds skip 20
        // bytes.
        in.readFully(new byte[in.readUnsignedByte() * 4]);
    }
}
