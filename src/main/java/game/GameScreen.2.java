package game;

import unnamed.SoundPlayer;

/**
 * Holds the screen's shared state as static fields, and a static initializer fills them all once,
 * when the class is first loaded. Every table below is shared by the whole program rather than
 * kept per instance.
 */
public final class GameScreen implements Renderable {
    public static final boolean soundEnabled;

    private static byte[] byteTableA;
    private static byte[] byteTableB;

    private static int []columnOffsets;

    private static int []cursorSteps;

    private static MapSelector colorMapper;


    private static final short [][][]collisionData;
    private static final int []cursorOffsets;
    private static final int []collisionIndex;
    public static final int screenWidth;
    public static final int screenHeight;
    public static final int centerX;
    public static final int centerY;
    private static int []countTable;
    private static final int [][] edgeMasks;
    private static final int [][] faceMasks;

    private static int []tmpCounters;

    private static int [][][]polygonTables;
    private static final int [][][]frameDataA;
    private static final int [][][]frameDataB;
    public static final int []layoutOffsets;
    private static final int [][]angleTableA;
    private static final int [][]angleTableB;


    private static byte flagByte;

    private static String[] labels;
    private static  int[] labelIndices;

    public static Node actorHead;
    public static int cursor;

    public static int scale;
    public static int []levelScores;
    public static int []stageCounters;
    public static Player defaultSprite;
    public static Hero defaultMode;
    public static Dialog[] dialogs;
    private static HudBlock[] activeHandlers;
    public static HudBlock defaultHandler;
    public static JoypadState[] handlers;
    public static JoypadState camera;
    private static  DigitSprite[] activeBlocks;
    private  static Burst[] activeGroups;
    private static Actor[] activeItems;
    private static int[] activeIds;
    private static boolean loadingFlag;
    private static int bonusTotal;
    private static int []bonusTable;
    private static int []cacheSlots;
    private static int []cacheKeys;
    private static int []cacheValues;
    private static int []cacheStamps;
    private static String []cycleNames;
    private static final int []defaultScores;
    private static int cacheTimer;
    private static int [][] gridCells;

    private static int [][] gridFlags;
    private static int[] bossPath;
    private static int cameraY;
    private static int cameraTarget;
    private static int cameraMin;
    private static int[][] cameraTable;
    private static  boolean isDemo;
    private static int mode;
    public static boolean gameOver;
    private static boolean bossActive;
    private static int sampleMin;
    private static int lives;
    private static int blendA;
    private static int blendB;
    public static int blendMode;

    private static SoundPlayer soundPlayer;
    private static final String[] animNames;
    private static final String[] lookupLabels;
    private static long lastFrameTime;

    private static final int[] animBounds;
    private static final int animLoopLength;
    private static int[] buttonFlags;
    private static int[][] buttonBounds;


    private static short [][]buttonRectsB;
    private static short offsetShort;
    private static short [][]menuRects;
    private static short[][] collisionGrid;
    private static short[][] layoutHelp;
    private static short[][] layoutMain;
    private static short[][] helpRects;


    static {
        soundEnabled = false;
        byte[] byteSteps = new byte[5];
        byteSteps[1] = 1;
        byteSteps[2] = 2;
        byteSteps[3] = 4;
        byteSteps[4] = 5;
        byte[] byteSequence = new byte[6];
        byteSequence[1] = 1;
        byteSequence[2] = 2;
        byteSequence[3] = 3;
        byteSequence[4] = 4;
        byteSequence[5] = 5;
        byteTableA = byteSequence;

        byte[] bytes = new byte[8];
        bytes[1] = 38;
        bytes[2] = 39;
        bytes[3] = 1;
        bytes[4] = 2;
        bytes[5] = 3;
        bytes[6] = 4;
        bytes[7] = 5;
        // byteTableB gets the same array object as byteTableA, not a copy. A write through either
        // name is seen through the other. The local bytes array built just above is never stored
        // anywhere.
        byteTableB = byteTableA;
        (new boolean[6])[1] = true;
        int[] shortOffsets = {8, 6, 2, 3, 7};
        columnOffsets = new int[]{8, 6, 2, 5, 3, 7};
        int[] paddedOffsets = {8, -1, -1, 6, 2, 5, 3, 7};
        // cursorSteps aliases columnOffsets, so the two names refer to one array. Changing an
        // entry through one name changes it for the other.
        cursorSteps = columnOffsets;
        colorMapper = null;


        // There are nine cells, and each holds one or two rectangles of four shorts. Cells 1, 5
        // and 7 have a second rectangle.
        collisionData = new short[][][]{
                {
                        {-52, -53, 41, 36}
                },
                {
                        {-11, -73, 25, 56},
                        {-24, -73, 51, 20}
                },
                {
                        {15, -53, 41, 36}
                },
                {
                        {-52, -17, 41, 35}
                },
                {
                        {-11, -16, 26, 34}
                },
                {
                        {14, -16, 72, 34},
                        {55, -30, 31, 62}
                },
                {
                        {-52, 19, 41, 36}
                },
                {
                        {-11, 19, 25, 43},
                        {-24, 55, 51, 7}
                },
                {
                        {14, 19, 42, 36}
                }
        };
        // Indices 8 and 9 are never assigned, so they stay at the default value of zero.
        int[] intData =
                new int[18];
        intData[0] = -27;
        intData[1] = -28;
        intData[2] = 2;
        intData[3] = -40;
        intData[4] = 30;
        intData[5] = -28;
        intData[6] = -38;
        intData[7] = 1;


        intData[10] = 33;
        intData[11] = 1;
        intData[12] = -27;
        intData[13] = 29;
        intData[14] = 2;
        intData[15] = 41;
        intData[16] = 30;
        intData[17] = 29;
        cursorOffsets = intData;

        // Index 4 is never assigned and stays at zero.
        int[] indices =
                new int[9];
        indices[0] = 1300;
        indices[1] = 260;
        indices[2] = 4388;
        indices[3] = 1040;


        indices[5] = 4128;
        indices[6] = 17432;
        indices[7] = 16392;
        indices[8] = 20520;
        collisionIndex = indices;

        screenWidth = 640;
        screenHeight = 360;
        // Halving by shift gives the screen centre: 640 >> 1 = 320 and 360 >> 1 = 180.
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;

        int[] countSteps = {64, 1024, 16384, 65536, 1048576};
        // Index 0 holds Integer.MIN_VALUE. Any addition to it or subtraction from it wraps around.
        countTable = new int[]{Integer.MIN_VALUE, 5, 3};

        edgeMasks =
                new int[][]{

                        {200, 150, 100, 999},
                        {30, 20, 15, 100},
                        {30, 20, 15, 100},
                        {30, 20, 15, 100},
                        {200, 150, 100, 999},


                        {100, 75, 50, 999},
                        {15, 10, 5, 100},
                        {15, 10, 5, 100},
                        {15, 10, 5, 100},
                        {100, 75, 50, 999}
                };

        int[][] partialMasks =
                new int[][]{
                        new int[0],
                        new int[0],
                        new int[0],
                        new int[0],
                        new int[0],

                        {100, 75, 50, 999},

                        {15, 10, 5, 100},
                        new int[0],
                        new int[0],
                        {100, 75, 50, 999},
                };
        // faceMasks is the same array as edgeMasks, so an edit to either one shows up in both. The
        // partialMasks table built above is left unreferenced.
        faceMasks = edgeMasks;

        int[][][] unusedTables = new int[14][][];

        int[][] row = new int[3][];
        row[0] = new int[9];
        row[0][1] = 2;
        row[0][2] = 3;
        row[0][3] = -32;
        row[0][4] = -32;
        row[0][5] = 32;
        row[0][6] = 32;
        row[0][8] = 4;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 2;
        row[1][2] = 2;
        row[1][3] = -16;
        row[1][4] = -16;
        row[1][5] = 16;
        row[1][6] = 16;
        row[1][8] = 4;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 2;
        row[2][2] = 2;
        row[2][3] = -16;
        row[2][4] = -16;
        row[2][5] = 16;
        row[2][6] = 16;
        row[2][8] = 4;
        unusedTables[0] = row;

        row = new int[3][];

        row[0] = new int[9];
        row[0][0] = 1;
        row[0][1] = 8;
        row[0][2] = 8;
        row[0][3] = -40;
        row[0][4] = -40;
        row[0][5] = 40;
        row[0][6] = 40;
        row[0][8] = 4;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 2;
        row[1][2] = 2;
        row[1][3] = -32;
        row[1][4] = -32;
        row[1][5] = 32;
        row[1][6] = 32;
        row[1][8] = 4;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 2;
        row[2][2] = 2;
        row[2][3] = -32;
        row[2][4] = -32;
        row[2][5] = 32;
        row[2][6] = 32;
        row[2][8] = 4;
        unusedTables[1] = row;

        row = new int[3][];

        row[0] = new int[9];
        row[0][0] = 1;
        row[0][1] = 3;
        row[0][2] = 4;
        row[0][3] = -32;
        row[0][4] = -32;
        row[0][5] = 32;
        row[0][6] = 32;
        row[0][8] = 4;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 2;
        row[1][2] = 2;
        row[1][3] = -16;
        row[1][4] = -16;
        row[1][5] = 16;
        row[1][6] = 16;
        row[1][8] = 4;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 2;
        row[2][2] = 2;
        row[2][3] = -16;
        row[2][4] = -16;
        row[2][5] = 16;
        row[2][6] = 16;
        row[2][8] = 4;
        unusedTables[2] = row;

        row = new int[4][];

        row[0] = new int[9];
        row[0][1] = 5;
        row[0][2] = 10;

        row[1] = new int[9];
        row[1][0] = 1;
        row[1][1] = 3;
        row[1][2] = 5;
        row[1][3] = -16;
        row[1][4] = -16;
        row[1][5] = 16;
        row[1][6] = 16;
        row[1][8] = 4;

        row[2] = new int[9];
        row[2][0] = 4;
        row[2][1] = 2;
        row[2][2] = 2;
        row[2][3] = -16;
        row[2][4] = -16;
        row[2][5] = 16;
        row[2][6] = 16;
        row[2][8] = 4;

        row[3] = new int[9];
        row[3][0] = 5;
        row[3][1] = 2;
        row[3][2] = 2;
        row[3][3] = -16;
        row[3][4] = -16;
        row[3][5] = 16;
        row[3][6] = 16;
        row[3][8] = 4;
        unusedTables[3] = row;

        row = new int[1][];

        row[0] = new int[9];
        row[0][0] = 1;
        row[0][1] = 2;
        row[0][2] = 4;
        row[0][3] = -24;
        row[0][4] = -24;
        row[0][5] = 24;
        row[0][6] = 24;
        row[0][8] = 4;
        unusedTables[4] = row;

        row = new int[6][];

        row[0] = new int[9];
        row[0][0] = 1;
        row[0][1] = 4;
        row[0][2] = 4;
        row[0][3] = -32;
        row[0][4] = -32;
        row[0][5] = 32;
        row[0][6] = 32;
        row[0][8] = 16;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 4;
        row[1][2] = 4;
        row[1][3] = -32;
        row[1][4] = -32;
        row[1][5] = 32;
        row[1][6] = 32;
        row[1][8] = 16;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 4;
        row[2][2] = 4;
        row[2][3] = -32;
        row[2][4] = -32;
        row[2][5] = 32;
        row[2][6] = 32;
        row[2][8] = 16;

        row[3] = new int[9];
        row[3][0] = 1;
        row[3][1] = 6;
        row[3][2] = 8;
        row[3][3] = -32;
        row[3][4] = -32;
        row[3][5] = 32;
        row[3][6] = 32;
        row[3][7] = 16;
        row[3][8] = 16;

        row[4] = new int[9];
        row[4][0] = 4;
        row[4][1] = 2;
        row[4][2] = 2;
        row[4][3] = -32;
        row[4][4] = -32;
        row[4][5] = 32;
        row[4][6] = 32;
        row[4][7] = 16;
        row[4][8] = 16;

        row[5] = new int[9];
        row[5][0] = 5;
        row[5][1] = 2;
        row[5][2] = 2;
        row[5][3] = -32;
        row[5][4] = -32;
        row[5][5] = 32;
        row[5][6] = 32;
        row[5][7] = 16;
        row[5][8] = 16;
        unusedTables[5] = row;
        unusedTables[6] = new int[][]{
                {4, 1, 1, -20, -60, 20, 60, 4, 8},
                {4, 1, 1, -20, -60, 20, 60, 3, 5}
        };

        unusedTables[7] = new int[][]{
                {1, 2, 2, -20, -60, 20, 60, 1, 1},
                {4, 1, 1, -20, -60, 20, 60, 1, 1}
        };
        row = new int[3][];

        row[0] = new int[9];
        row[0][1] = 2;
        row[0][2] = 2;
        row[0][3] = -32;
        row[0][4] = -32;
        row[0][5] = 32;
        row[0][6] = 32;
        row[0][7] = 1;
        row[0][8] = 1;

        row[1] = new int[]{1, 2, 2, -32, -32, 32, 32, 2, 2};
        row[2] = new int[]{4, 2, 2, -32, -32, 32, 32, 3, 3};
        unusedTables[8] = row;

        row = new int[3][];

        row[0] = new int[9];
        row[0][1] = 12;
        row[0][2] = 12;
        row[0][8] = 64;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 8;
        row[1][2] = 8;
        row[1][8] = 64;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 8;
        row[2][2] = 8;
        row[2][8] = 64;
        unusedTables[9] = row;

        row = new int[3][];

        row[0] = new int[9];
        row[0][1] = 32;
        row[0][2] = 32;
        row[0][8] = 4;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 16;
        row[1][2] = 16;
        row[1][8] = 4;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 16;
        row[2][2] = 16;
        row[2][8] = 4;
        unusedTables[10] = row;

        row = new int[1][];

        row[0] = new int[9];
        row[0][1] = 2;
        row[0][2] = 5;
        row[0][3] = -16;
        row[0][4] = -16;
        row[0][5] = 16;
        row[0][6] = 16;
        row[0][8] = 4;
        unusedTables[11] = row;

        row = new int[3][];

        row[0] = new int[9];
        row[0][1] = 1;
        row[0][2] = 1;
        row[0][3] = -24;
        row[0][4] = -20;
        row[0][5] = 24;
        row[0][6] = 20;
        row[0][7] = 1;
        row[0][8] = 1;

        row[1] = new int[]{3, 2, 2, -24, -20, 24, 20, 2, 2};
        row[2] = new int[]{3, 2, 2, -24, -20, 24, 20, 3, 3};
        unusedTables[12] = row;

        row = new int[6][];

        row[0] = new int[9];
        row[0][0] = 1;
        row[0][1] = 4;
        row[0][2] = 6;
        row[0][3] = -16;
        row[0][4] = -16;
        row[0][5] = 16;
        row[0][6] = 16;
        row[0][8] = 30;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 4;
        row[1][2] = 6;
        row[1][3] = -16;
        row[1][4] = -16;
        row[1][5] = 16;
        row[1][6] = 16;
        row[1][8] = 30;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 4;
        row[2][2] = 6;
        row[2][3] = -16;
        row[2][4] = -16;
        row[2][5] = 16;
        row[2][6] = 16;
        row[2][8] = 30;

        row[3] = new int[]{1, 5, 8, -16, -16, 16, 16, 32, 32};
        row[4] = new int[]{4, 2, 2, -16, -16, 16, 16, 32, 32};
        row[5] = new int[]{5, 2, 2, -16, -16, 16, 16, 32, 32};
        unusedTables[13] = row;

        int[][][] tables = new int[14][][];

        row = new int[3][];
        row[0] = new int[9];
        row[0][1] = 4;
        row[0][2] = 8;
        row[0][3] = -32;
        row[0][4] = -32;
        row[0][5] = 32;
        row[0][6] = 32;
        row[0][8] = 4;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 2;
        row[1][2] = 2;
        row[1][3] = -16;
        row[1][4] = -16;
        row[1][5] = 16;
        row[1][6] = 16;
        row[1][8] = 4;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 2;
        row[2][2] = 2;
        row[2][3] = -16;
        row[2][4] = -16;
        row[2][5] = 16;
        row[2][6] = 16;
        row[2][8] = 4;
        tables[0] = row;

        row = new int[3][];

        row[0] = new int[9];
        row[0][0] = 1;
        row[0][1] = 24;
        row[0][2] = 24;
        row[0][3] = -40;
        row[0][4] = -40;
        row[0][5] = 40;
        row[0][6] = 40;
        row[0][8] = 4;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 2;
        row[1][2] = 2;
        row[1][3] = -32;
        row[1][4] = -32;
        row[1][5] = 32;
        row[1][6] = 32;
        row[1][8] = 4;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 2;
        row[2][2] = 2;
        row[2][3] = -32;
        row[2][4] = -32;
        row[2][5] = 32;
        row[2][6] = 32;
        row[2][8] = 4;
        tables[1] = row;

        row = new int[3][];

        row[0] = new int[9];
        row[0][0] = 1;
        row[0][1] = 4;
        row[0][2] = 8;
        row[0][3] = -32;
        row[0][4] = -32;
        row[0][5] = 32;
        row[0][6] = 32;
        row[0][8] = 4;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 2;
        row[1][2] = 2;
        row[1][3] = -16;
        row[1][4] = -16;
        row[1][5] = 16;
        row[1][6] = 16;
        row[1][8] = 4;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 2;
        row[2][2] = 2;
        row[2][3] = -16;
        row[2][4] = -16;
        row[2][5] = 16;
        row[2][6] = 16;
        row[2][8] = 4;
        tables[2] = row;

        row = new int[4][];

        row[0] = new int[9];
        row[0][1] = 24;
        row[0][2] = 24;

        row[1] = new int[9];
        row[1][0] = 1;
        row[1][1] = 4;
        row[1][2] = 8;
        row[1][3] = -16;
        row[1][4] = -16;
        row[1][5] = 16;
        row[1][6] = 16;
        row[1][8] = 4;

        row[2] = new int[9];
        row[2][0] = 4;
        row[2][1] = 2;
        row[2][2] = 2;
        row[2][3] = -16;
        row[2][4] = -16;
        row[2][5] = 16;
        row[2][6] = 16;
        row[2][8] = 4;

        row[3] = new int[9];
        row[3][0] = 5;
        row[3][1] = 2;
        row[3][2] = 2;
        row[3][3] = -16;
        row[3][4] = -16;
        row[3][5] = 16;
        row[3][6] = 16;
        row[3][8] = 4;
        tables[3] = row;

        row = new int[1][];

        row[0] = new int[9];
        row[0][0] = 1;
        row[0][1] = 4;
        row[0][2] = 6;
        row[0][3] = -24;
        row[0][4] = -24;
        row[0][5] = 24;
        row[0][6] = 24;
        row[0][8] = 4;
        tables[4] = row;

        row = new int[6][];

        row[0] = new int[9];
        row[0][0] = 1;
        row[0][1] = 4;
        row[0][2] = 4;
        row[0][3] = -32;
        row[0][4] = -32;
        row[0][5] = 32;
        row[0][6] = 32;
        row[0][8] = 16;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 4;
        row[1][2] = 4;
        row[1][3] = -32;
        row[1][4] = -32;
        row[1][5] = 32;
        row[1][6] = 32;
        row[1][8] = 16;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 4;
        row[2][2] = 4;
        row[2][3] = -32;
        row[2][4] = -32;
        row[2][5] = 32;
        row[2][6] = 32;
        row[2][8] = 16;

        row[3] = new int[]{1, 16, 16, -32, -32, 32, 32, 16, 16};
        row[4] = new int[]{4, 2, 2, -32, -32, 32, 32, 16, 16};
        row[5] = new int[]{5, 2, 2, -32, -32, 32, 32, 16, 16};
        tables[5] = row;
        tables[6] = new int[][]{
                {4, 1, 1, -20, -60, 20, 60, 4, 8},
                {4, 1, 1, -20, -60, 20, 60, 3, 5}
        };

        tables[7] = new int[][]{
                {1, 2, 2, -20, -60, 20, 60, 1, 1},
                {4, 1, 1, -20, -60, 20, 60, 1, 1}
        };
        row = new int[3][];

        row[0] = new int[9];
        row[0][1] = 2;
        row[0][2] = 2;
        row[0][3] = -32;
        row[0][4] = -32;
        row[0][5] = 32;
        row[0][6] = 32;
        row[0][7] = 1;
        row[0][8] = 1;

        row[1] = new int[]{1, 2, 2, -32, -32, 32, 32, 2, 2};
        row[2] = new int[]{4, 2, 2, -32, -32, 32, 32, 3, 3};
        tables[8] = row;

        row = new int[3][];

        row[0] = new int[9];
        row[0][1] = 32;
        row[0][2] = 32;
        row[0][8] = 64;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 16;
        row[1][2] = 16;
        row[1][8] = 64;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 16;
        row[2][2] = 16;
        row[2][8] = 64;
        tables[9] = row;

        row = new int[3][];

        row[0] = new int[9];
        row[0][1] = 32;
        row[0][2] = 32;
        row[0][8] = 4;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 16;
        row[1][2] = 16;
        row[1][8] = 4;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 16;
        row[2][2] = 16;
        row[2][8] = 4;
        tables[10] = row;

        row = new int[1][];

        row[0] = new int[9];
        row[0][1] = 4;
        row[0][2] = 8;
        row[0][3] = -16;
        row[0][4] = -16;
        row[0][5] = 16;
        row[0][6] = 16;
        row[0][8] = 4;
        tables[11] = row;

        row = new int[3][];

        row[0] = new int[9];
        row[0][1] = 1;
        row[0][2] = 1;
        row[0][3] = -24;
        row[0][4] = -20;
        row[0][5] = 24;
        row[0][6] = 20;
        row[0][7] = 1;
        row[0][8] = 1;

        row[1] = new int[]{3, 2, 2, -24, -20, 24, 20, 2, 2};
        row[2] = new int[]{3, 2, 2, -24, -20, 24, 20, 3, 3};
        tables[12] = row;

        row = new int[6][];

        row[0] = new int[9];
        row[0][0] = 1;
        row[0][1] = 4;
        row[0][2] = 6;
        row[0][3] = -16;
        row[0][4] = -16;
        row[0][5] = 16;
        row[0][6] = 16;
        row[0][8] = 30;

        row[1] = new int[9];
        row[1][0] = 4;
        row[1][1] = 4;
        row[1][2] = 6;
        row[1][3] = -16;
        row[1][4] = -16;
        row[1][5] = 16;
        row[1][6] = 16;
        row[1][8] = 30;

        row[2] = new int[9];
        row[2][0] = 5;
        row[2][1] = 4;
        row[2][2] = 6;
        row[2][3] = -16;
        row[2][4] = -16;
        row[2][5] = 16;
        row[2][6] = 16;
        row[2][8] = 30;

        row[3] = new int[]{1, 16, 16, -16, -16, 16, 16, 32, 32};
        row[4] = new int[]{4, 2, 2, -16, -16, 16, 16, 32, 32};
        row[5] = new int[]{5, 2, 2, -16, -16, 16, 16, 32, 32};
        tables[13] = row;
        frameDataA = tables;
        // frameDataA and frameDataB both point at one array, tables. The unusedTables set built
        // earlier is not assigned to any field.
        frameDataB = tables;
        layoutOffsets = new int[]{17, 17, 19, 19,

                18,

                17, 17, 17,

                17,

                17, 18, 17, 17, 17};
        // The fourth entry of every row is left at zero. Expressions such as 122 - 244 work out to
        // the negatives -122, -144, -96 and -80.
        int[][] topTable = new int[5][];
        topTable[0] = new int[4];
        topTable[0][0] = -50;
        topTable[0][1] = -50;
        topTable[0][2] = 50;

        topTable[1] = new int[4];
        topTable[1][0] = -92;
        topTable[1][1] = 122 - 244;
        topTable[1][2] = 129;

        topTable[2] = new int[4];
        topTable[2][0] = -48;
        topTable[2][1] = 144 - 288;
        topTable[2][2] = 48;

        topTable[3] = new int[4];
        topTable[3][0] = -48;
        topTable[3][1] = 96 - 192;
        topTable[3][2] = 48;

        topTable[4] = new int[4];
        topTable[4][0] = -32;
        topTable[4][1] = 80 - 160;
        topTable[4][2] = 48;

        angleTableA = topTable;

        topTable = new int[1][];
        topTable[0] = new int[4];
        topTable[0][0] = -50;
        topTable[0][1] = -50;
        topTable[0][2] = 50;
        // angleTableB aliases angleTableA, the five-row table. The one-row table built just before
        // it is discarded.
        angleTableB = angleTableA;

        flagByte = 0;

        scale = 1;

        levelScores = new int[2];
        stageCounters = new int[2];
        labels = new String[16];
        labelIndices = new int[16];


        bonusTable = new int[2];
        // The four cache arrays share one length, 76. They are likely read in parallel by a common
        // index, so their sizes should stay equal.
        cacheSlots = new int[76];
        cacheKeys = new int[76];
        cacheValues = new int[76];
        cacheStamps = new int[76];

        int cacheSize = 76;
        // cursor starts at 76, which equals the length of each cache array. That makes it one past
        // the last valid slot index, 0 to 75.
        cursor = 76;
        // circular list sentinel that links to itself both ways
        actorHead = new Node();
        // The sentinel's next and prev both point back at itself. An empty list is therefore a
        // head that loops to itself, and insert and remove can avoid null checks.
        actorHead.next = (actorHead.prev = actorHead);
        defaultSprite = new Player();
        defaultMode = new Hero();
        dialogs = new Dialog[32];
        activeHandlers = new HudBlock[32];
        defaultHandler = new HudBlock();
        handlers = new JoypadState[16];
        activeBlocks = new DigitSprite[8];
        activeGroups = new Burst[11];
        activeItems = new Actor[8];
        camera = new JoypadState();
        // Every slot of each pool is filled before use, so code can read any index without a null
        // check. The loops count down, but the result is the same as counting up.
        for (int i = 31; i >= 0; i--) {
            dialogs[i] = new Dialog();
        }
        for (int i = 31; i >= 0; i--) {
            activeHandlers[i] = new HudBlock();
        }
        for (int i = 15; i >= 0; i--) {
            handlers[i] = new JoypadState();
        }
        for (int i = 7; i >= 0; i--) {
            activeBlocks[i] = new DigitSprite();
        }
        for (int i = 10; i >= 0; i--) {
            activeGroups[i] = new Burst();
        }
        for (int i = 7; i >= 0; i--) {
            activeItems[i] = new Actor();
        }


        tmpCounters = new int[3];
        polygonTables = new int[3][][];
        activeIds = new int[3];

        loadingFlag = false;

        // The second entry is an empty string. The other entries name data files loaded by name.
        cycleNames = new String[]{
                "math.dat", "", "player.ptn", "object.dat", "enemy.dat", "anime/prisoner.bin"
        };

        defaultScores = new int[]{
                100000, 90000, 80000,
                70000, 60000, 50000,
                40000, 30000, 20000, 10000
        };

        cacheTimer = 0;

        gridCells = new int[][]{
                {GameGraphics.halve(196), GameGraphics.halve(148)},
                {GameGraphics.halve(316), GameGraphics.halve(272)}
        };

        int[][] second = new int[][]{
                {161, 88},
                {60, 221}
        };

        int[][] third = new int[][]{
                {GameGraphics.halve(118), GameGraphics.halve(73)},
                {GameGraphics.halve(52), GameGraphics.halve(149)}
        };

        int[][] fourth = new int[][]{
                {140, 80},
                {65, 177}
        };


        // gridFlags aliases gridCells. The local tables second, third and fourth are not stored
        // anywhere.
        gridFlags = gridCells;


        bossPath = null;

        cameraY = -30;
        cameraTarget = 0;
        // This takes half the screen height off -240. If halve returns half its argument, the
        // result is -240 + 180 = -60.
        cameraMin = -240 + GameGraphics.halve(screenHeight);

        // Row 0 is empty. Rows 1 to 3 hold four ints and rows 4 and 5 hold two, and index 0 of
        // each row stays at zero.
        int[][] table = new int[6][];
        table[0] = new int[0];
        table[1] = new int[4];
        table[1][1] = -48;
        table[1][2] = -48 + 16;
        table[1][3] = -32 - 16;

        table[2] = new int[4];
        table[2][1] = -60;
        table[2][2] = -48;
        table[2][3] = -48 + 16;

        table[3] = new int[4];
        table[3][1] = -60;
        table[3][2] = -30;
        table[3][3] = -48;

        table[4] = new int[2];
        table[4][1] = -30;

        table[5] = new int[2];
        table[5][1] = -36;

        cameraTable = table;

        isDemo = true;
        mode = 0;
        gameOver = false;
        bossActive = false;
        sampleMin = 0;
        lives = 0;
        blendA = blendB = 0;
        blendMode = 0;
        soundPlayer = null;


        // Only the first nine of the 32 entries are set, all to 2. The array is not stored in any
        // field.
        int[] anim = new int[32];
        anim[0] = 2;
        anim[1] = 2;
        anim[2] = 2;
        anim[3] = 2;
        anim[4] = 2;
        anim[5] = 2;
        anim[6] = 2;
        anim[7] = 2;
        anim[8] = 2;


        animNames = new String[]{
                "000", "001", "002", "003", "004", "bossfinal", "complete", "select", "gameover"
        };

        lookupLabels = new String[]{
                "cursor", "enter", "cancel", "dead-e", "dead-e1", "dead-e2",

                "dead_female", "dead_male", "epo_e",

                "epo_gen", "epo_boss", "surprise", "thankyou",
                "ok", "slugin", "slug_dying", "item", "g_mach", "g_rocket",
                "g_short", "g_frame", "g_laser", "item2"
        };

        lastFrameTime = 0;

        animBounds = new int[]{5, 13, 21, 26};
        // The loop length is taken from the last entry of animBounds, so it is 26. Changing
        // animBounds[3] changes the loop length as well.
        animLoopLength = (animBounds[3]);
        buttonFlags = new int[]{65536, 2112, 131072, 512};
        // These are four 80-wide buttons placed against the right edge at x = 640 - 80 = 560. Each
        // is 74 high, and the y values 60, 134, 208 and 282 go up in steps of 74.
        buttonBounds = new int[][]{
                {screenWidth - 80, 60, 80, 74},
                {screenWidth - 80, 134, 80, 74},
                {screenWidth - 80, 208, 80, 74},
                {screenWidth - 80, 282, 80, 74}
        };


        buttonRectsB = new short[][]{
                {181, 309, 51, 51},
                {232, 309, 63, 51},
                {295, 309, 60, 51},
                {358, 309, 57, 51},
                {416, 309, 69, 51}
        };

        // This centres a 244-wide column on the screen: (640 - 244) / 2 = 198. All the menu and
        // help rows below use it as their x value.
        offsetShort = (short) ((screenWidth - 244) / 2);
        // There are six rows, each 244 by 44. Each row's y is 44 more than the row above, starting
        // at 46, so the rows stack with no gaps.
        menuRects = new short[][]{
                {
                        offsetShort,
                        46,
                        244,
                        44
                },
                {
                        offsetShort,
                        90,
                        244,
                        44
                },
                {
                        offsetShort,
                        134,
                        244,
                        44
                },
                {
                        offsetShort,
                        178,
                        244,
                        44
                },
                {
                        offsetShort,
                        222,
                        244,
                        44
                },
                {
                        offsetShort,
                        266,
                        244,
                        44
                },};


        collisionGrid = new short[][]{
                {offsetShort, 163, 244, 44},
                {offsetShort, 207, 244, 44}
        };

        layoutHelp = new short[][]{
                {offsetShort, 128, 244, 44},
                {offsetShort, 172, 244, 44},
                {offsetShort, 216, 244, 44},
                {offsetShort, 260, 244, 44}
        };

        layoutMain = new short[][]{
                {offsetShort, 129, 244, 44},
                {offsetShort, 173, 244, 44},
                {offsetShort, 217, 244, 44},
                {offsetShort, 261, 244, 44},
        };

        helpRects = new short[][]{
                {offsetShort, 128, 244, 44},
                {offsetShort, 172, 244, 44},
                {offsetShort, 216, 244, 44},
        };
    }


}
