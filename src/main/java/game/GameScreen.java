package game;

import unnamed.CachedResource;
import unnamed.CachedResourceArray;
import unnamed.GameImage;
import unnamed.Overlay;
import unnamed.Painter;
import unnamed.SoundPlayer;
import unnamed.Slider;

/**
 * Most state here is static, so it is shared by every GameScreen instance; only the fields without
 * static belong to one screen.
 */
public final class GameScreen implements Renderable {
    /**
     * Blank static final: Java requires it to be assigned exactly once in a static initializer
     * before the class is used, and it can never change afterwards.
     */
    public static final boolean soundEnabled;

    private static CachedResource primaryBuffer;
    private static CachedResource secondaryBuffer;
    private static CachedResource rangeMin;
    private static CachedResource lightBuffer;
    private static CachedResource maskBuffer;

    private static byte[] byteTableA;
    private static byte[] byteTableB;
    private static int[] columnOffsets;
    private static int[] cursorSteps;
    private static CachedResource bottomBar;

    private static CachedResourceArray[] buttons;
    private static CachedResourceArray tileTexture;
    private static CachedResourceArray activeTile;

    private static MapSelector colorMapper;

    /**
     * Blank static final like soundEnabled. Only the reference is fixed; the inner arrays can
     * still be written.
     */
    private static final short[][][] collisionData;

    private static final int[] cursorOffsets;

    private static final int[] collisionIndex;

    /**
     * The screen size and center values below are static finals, so they are fixed once per class
     * load and cannot follow later size changes.
     */
    public static final int screenWidth;

    public static final int screenHeight;

    public static final int centerX;

    public static final int centerY;

    /**
     * Per-instance cursor that starts at zero each time a screen is constructed, unlike the static
     * cursor field further down.
     */
    private int cursorIndex = 0;

    private static int[] countTable;

    private static final int[][] edgeMasks;

    private static final int[][] faceMasks;

    private static int[] tmpCounters;

    private static int[][][] polygonTables;

    private static String[] labelNames;

    private static final int[][][] frameDataA;

    private static final int[][][] frameDataB;

    public static final int[] layoutOffsets;

    private static final int[][] angleTableA;

    private static final int[][] angleTableB;

    private static byte flagByte;

    private int lastSaveSlot;

    public static int refreshDelay;

    public static int fadeSpeed;

    private static int frameCounter;

    public static int scrollY;

    private static int lineStart;

    private static int hintVariant;

    private static int clipLeft;

    /**
     * Holds exactly ten entries. Index 10 or above throws ArrayIndexOutOfBoundsException, so rank
     * logic must stay within 0 to 9.
     */
    private int[] highScores = new int[10];
    private int pressTimer;
    private int fadeLevel;
    private int itemY;
    public static int levelIndex;
    private static int score;
    private static int bitLimit;
    private static int bitOffset;
    private static String[] labels;
    private static int[] labelIndices;
    private static int bonusTimer;
    private static int bonusScore;
    /**
     * Public and static, so any class in the program can replace these references. Code reading
     * them must allow for null until they are assigned.
     */
    public static Node actorHead;
    public static int cursor;
    public static int gamePhase;
    private static int phaseTimer;
    public static int activePlayer;
    public static int bonus;
    public static int difficulty;
    public static int frameBudget;
    public static int[] levelScores;
    public static int[] slotTotal;
    private static Player[] activeScenes;
    public static int frame;
    public static GameImage backBuffer;
    public static Node activeSprite;
    public static Player defaultSprite;
    public static Hero defaultMode;
    public static Dialog[] dialogs;
    private static HudBlock[] activeHandlers;
    public static HudBlock defaultHandler;
    public static JoypadState[] handlers;
    public static JoypadState camera;
    private static DigitSprite[] activeBlocks;
    private static Burst[] activeGroups;
    private static Actor[] activeItems;
    private static Node[] activePlayers;
    private static int[] activeIds;
    public static boolean fastMode;
    private static boolean loadingFlag;
    private static int phase;
    private static int flags;
    private static int bonusTotal;
    private static int[] bonusTable;
    private static int levelsCleared;
    private static int animTimer;
    public static int cutscene;
    private static int cacheCursor;
    private static int cacheLimit;
    private static int cacheSize;
    private static int[] cacheSlots;
    private static int[] cacheKeys;
    private static int[] cacheValues;
    private static int[] cacheStamps;
    public static int cutscenePhase;
    public static int blendMode;

    private static int cycleCounter;
    private static String[] cycleNames;

    /**
     * Evaluated per instance through Metrics.scaled, so the value depends on whatever Metrics
     * reports when the screen is built.
     */
    private int initialDelay = Metrics.scaled(120);

    private boolean isResumed = false;

    private static final int[] defaultScores;

    private static int cacheTimer;

    /**
     * A byte, so any state value stored here must fit in -128 to 127.
     */
    private byte menuState = 0;

    private static Font font;

    private static int counterLimit;
    private static int counter;

    private static int[][] gridCells;
    private static int[][] gridFlags;

    private static int line;

    private int cursorRow;
    private byte[] cursorOrder;
    private int[] gridOffsets;

    public static boolean isBossPathSet;
    private static int[] bossPath;

    private int cursorColumn;

    /**
     * Blank final instance field: every constructor must assign it exactly once, or the class does
     * not compile.
     */
    private final int[] menuItems;

    private boolean actionPending;

    private byte[] imageBuffer;
    private byte[] encodedBuffer;
    private int encodedLength;
    private Slider slider;
    /**
     * Final reference like menuItems. The rows can still be replaced; only the outer array is
     * fixed.
     */
    private final short[][] frameRects;
    private short[][] frameTableA;
    private short[][] endRects;
    private byte frameType;
    private byte frameFlag;
    private int cursorX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    private int[][] frameMap;
    private byte frameCode;
    private int cameraMode;
    private static int frameGlobal;
    /**
     * A byte, unlike the int cameraMode instance field above; the two are separate fields, and
     * writing one does not change the other.
     */
    private static byte cameraMode2;
    private static int cameraY;
    private static int cameraTarget;
    private static int cameraMin;
    private int[][] pathA;
    private int[][] pathB;
    private int limitDefault;
    private int limitCrouch;
    private int limitAir;
    private static int[][] cameraTable;

    private int blinkTimer;
    private int highScoreRank;
    private static boolean isDemo;
    private int fadeTimer;
    private int pixelDepth;

    private boolean armed;
    private int cameraX;
    private int itemScroll;
    private int lastKey;
    private int holdFrames;
    private boolean inputReady;

    private int exitTimer;
    private int idleCount;
    private byte cooldown;

    private static int mode;
    public static boolean bossActive;
    private static boolean bossDefeated;
    private static int sampleMin;
    private static int lives;
    private Painter lastPainted;
    private boolean isCompleted;

    private static int blendA;
    private static int blendB;
    private static int blendC;
    private static int blendD;

    private String[][] blendNames;

    public static int displayMode;

    private static int colorR;
    private static int colorG;
    private static int colorB;

    private static SoundPlayer lightSource;

    private static final String[] animNames;

    private static final String[] lookupLabels;

    private static long lastFrameTime;

    private static final int[] animBounds;

    /**
     * Blank static final, assigned once in static initialization; any code that cycles animFrame
     * can rely on it staying constant.
     */
    private static final int animLoopLength;

    private static int animFrame;

    private static int[] buttonFlags;

    private static int[][] buttonBounds;

    private static short[][] buttonRectsB;

    private static CachedResource[] cachedSprites;

    private static short offsetShort;

    private static short[][] menuRects;

    private static short[][] collisionGrid;

    private static short[][] layoutHelp;

    private static short[][] layoutMain;

    private static short[][] helpRects;

    private Overlay overlay;
}
