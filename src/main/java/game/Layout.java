package game;

/**
 * Frame tables of the sprite sets: one {x, y, w, h} row per frame, the region of the set's
 * image under /gfx/ that the frame is cut from. A fifth column names the set whose image holds
 * the frame instead.
 */
public final class Layout {

    /** The images of set 16: slot 0 is the atlas of objectFrames, later slots whole images. */
    public static final String[] objectImageNames = {"016_obj0", "016_obj1"};
    /** Images loaded with set 8 into the sprite slots from 31 on. */
    public static final String[] extraSpriteNames = {"031_extra"};

    /** /4.png (HUD image 16): the left, right, up and down arrows. */
    public static final short[][] cursorRects = {
        {0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}
    };
    /** HUD cells; row 4 is the player portrait at the top of /gfx/007_item.png. */
    public static final short[][] hudCells = {
        {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}
    };

    // Items sit below the two portraits of set 7.
    public static final short[][] itemFrames = grid(44, 32);
    public static final short[][] bulletFrames = grid(44, 0);
    public static final short[][] effectFrames = grid(32, 0);
    public static final short[][] prisonerFrames = grid(32, 0);
    public static final short[][] p1Frames = grid(32, 0);
    public static final short[][] p2Frames = grid(32, 0);
    public static final short[][] slugFrames = grid(32, 0);
    public static final short[][] flyerFrames = grid(32, 0);
    public static final short[][] slugBatteryFrames = grid(32, 0);
    public static final short[][] objectFrames = grid(16, 0);
    public static final short[][] boss0Frames = grid(32, 0);
    public static final short[][] boss1Frames = grid(32, 0);
    public static final short[][] boss2Frames = grid(32, 0);
    public static final short[][] boss51Frames = grid(32, 0);
    public static final short[][] boss52Frames = grid(32, 0);
    public static final short[][] boss53Frames = grid(32, 0);
    public static final short[][] enemy00Frames = grid(32, 0);
    public static final short[][] enemy01Frames = grid(32, 0);
    public static final short[][] enemy03Frames = grid(32, 0);
    public static final short[][] enemy04Frames = grid(32, 0);
    public static final short[][] enemy05Frames = grid(32, 0);
    public static final short[][] enemy06Frames = grid(32, 0);
    public static final short[][] enemy07Frames = grid(32, 0);
    /**
     * Set 25 has no image: each frame is frame [5] of set [4], here the same frame of set 23.
     */
    public static final short[][] enemy02Frames = grid(32, 0);

    static {
        for (short i = 0; i < enemy02Frames.length; i++) {
            // x and y stay the same; columns 4 and 5 send frame i to frame i of set 23.
            enemy02Frames[i] = new short[]{enemy02Frames[i][0], enemy02Frames[i][1], 32, 32, 23, i};
        }
    }

    // count frames of 32 x 32, eight to a row, from y = top
    private static short[][] grid(int count, int top) {
        short[][] frames = new short[count][];
        for (int i = 0; i < count; i++) {
            // Frame 10 sits at (64, top + 32): column 10 % 8 = 2, row 10 / 8 = 1.
            frames[i] = new short[]{(short) (i % 8 * 32), (short) (top + i / 8 * 32), 32, 32};
        }
        return frames;
    }
}
