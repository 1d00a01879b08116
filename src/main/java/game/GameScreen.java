/*
 * Runs the game's screens as a state machine keyed by currentState: tick handles one frame of
 * input, loading, play, cutscenes and results, and paint draws the matching screen, with the
 * options, help, difficulty, about and high score screens reading their input while they draw.
 * Screen changes go through startTransition, which stores an action code that tick runs when the
 * wipe ends, usually by calling setState or setSubMenu; those set the soft keys and the touch grid
 * and load or free images. Play state sits in static fields shared with other classes: the player
 * sprites, score, lives, inputBits, the actorHead entity list and fixed object pools where state 0
 * marks a free slot. Tables built in the static block drive effect spawning, ammo, layouts and
 * sound names.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;


import unnamed.Audio;
import unnamed.BgmPlayer;
import unnamed.CachedResource;
import unnamed.CachedResourceArray;
import unnamed.Device;
import unnamed.Display;
import unnamed.Engine;
import unnamed.GameImage;
import unnamed.Input;
import unnamed.Keys;
import unnamed.Music;
import unnamed.MusicPlayer;
import unnamed.Overlay;
import unnamed.PaintGuard;
import unnamed.Painter;
import unnamed.Platform;
import unnamed.Progress;
import unnamed.ResourceLoader;
import unnamed.Script;
import unnamed.Settings;
import unnamed.Slider;
import unnamed.SoundPlayer;
import unnamed.SystemSettings;
import unnamed.Widget;

/**
 * Most fields are static and shared with the static helpers that other classes call, such as
 * spawnEffect, setWeapon, loseLife and playSound. The instance fields hold menu cursors, loading
 * progress and per-screen layout tables. Text comes from the Renderable and Screen tables, and
 * images come through GameGraphics by numeric HUD, overlay and sprite ids.
 */
public final class GameScreen implements Renderable {
    public static final boolean soundEnabled;

    private static CachedResource primaryBuffer;
    private static CachedResource secondaryBuffer;
    private static CachedResource rangeMin;
    private static CachedResource lightBuffer;
    private static CachedResource maskBuffer;

    private static byte[] mainMenuLabelIdTable;
    /**
     * Label ids for the main menu rows. paint draws each one through lookupName, except id 1,
     * which is drawn as HUD image 29 instead of text. The array's length also sets how many rows
     * tick cycles through with left and right, and where those moves wrap.
     */
    private static byte[] mainMenuLabelIds;
    private static int[] mainMenuStateTable;
    /**
     * Target state for each main menu row, read by wipe action 4 after a row is chosen. Row 0
     * enters state 8, the difficulty menu; row 1 enters state 6, a yes/no prompt; row 2 options
     * (state 2); row 3 high scores (state 5); row 4 help (state 3); and row 5 state 7, which
     * scrolls Screen.aboutLines.
     */
    private static int[] mainMenuStates;
    /**
     * Touch region over the top 54 units of the 240-unit play column. initButtons creates it and
     * registers it with ResourceLoader the first time a stage loads.
     */
    private static CachedResource topCenterRegion;

    /**
     * On-screen action buttons, one region per buttonBounds row, each carrying the matching
     * buttonFlags mask so a touch sends that key. initButtons builds them once, on the first stage
     * load.
     */
    private static CachedResourceArray[] buttons;
    /**
     * Touch regions over the upper and lower parts of the screen. They carry the masks that
     * isUpPressed and isDownPressed test, so touching them scrolls the high score and about lists.
     * addScrollButtons and removeScrollButtons create and drop both of them together.
     */
    private static CachedResourceArray scrollUpRegion;
    private static CachedResourceArray scrollDownRegion;

    /**
     * Direction pad touch control, created once during stage loading at (52, 298) from
     * directionPadRects and directionPadKeys. setDpadActive calls clear on it with no null check,
     * so setSubMenu and loseLife may only run after the first stage load has created it.
     */
    private static MapSelector directionPad;

    /**
     * Nine direction pad cells, each a list of one or two four-number rectangles (x, y, width,
     * height). The cell index matches the entry in directionPadKeys and the x, y pair in
     * cursorOffsets.
     */
    private static final short[][][] directionPadRects;

    /**
     * Cursor positions for the nine pad cells as x, y pairs that paint adds to the pad position.
     * The pair for cell 4 is left at (0, 0), so that cell draws the cursor on the pad's own point.
     * Cell 0 draws it at (-27, -28).
     */
    private static final int[] cursorOffsets;

    /**
     * Key mask sent for each pad cell. The corner cells combine two edge masks: cell 0 is 1300 =
     * 1040 + 260, the masks isLeftPressed and isUpPressed test, and cell 8 is 20520 = 16392 +
     * 4128. Cell 4, in the middle, is 0 and sends nothing.
     */
    private static final int[] directionPadKeys;

    /**
     * Logical screen size that every layout table here uses. centerX and centerY work out to 320
     * and 180.
     */
    public static final int screenWidth;

    public static final int screenHeight;

    public static final int centerX;

    public static final int centerY;

    /**
     * The coins a new game starts with, by difficultyChoice: Easy has no limit (Integer.MIN_VALUE),
     * Normal 5 and Hard 3.
     */

    private static int[] coinsByDifficulty;

    /**
     * Starting ammo rows, five per difficulty: rows 0 to 4 serve difficulty 0 and rows 5 to 9
     * serve difficulty 1. Each row follows the layout described in setWeapon. Only these two
     * difficulties have rows.
     */
    private static final int[][] weaponAmmoTable;

    private static final int[][] weaponAmmo;

    /**
     * For each of the three map layers (0 triggers, 1 actors, 2 items), how many entries are still
     * waiting to be activated. activateLayer counts it down as layerCursors moves up, and each
     * load method sets it from the count byte in the stream.
     */
    private static int[] layerEntriesLeft;

    /**
     * Entry rows per layer, as read by the load methods. Trigger rows hold 12 ints, actor rows 8
     * and item rows 3. Every row keeps its x and y in slots 0 and 1, so activateLayer can test
     * them against GameConfig.spawnWindow.
     */
    private static int[][][] layerEntries;

    /**
     * One name per actor-layer entry, indexed like layerEntries[1]. loadActorLayer fills it from
     * Renderable.prisonerNames, and Actor.init receives the name when the entry spawns.
     */
    private static String[] actorNames;

    /**
     * Fourteen effects, each a list of parts with nine ints that spawnEffect reads. [0] is the
     * blast type queued, [1] and [2] the particle count range, [3] to [6] the spawn box as x1, y1,
     * x2, y2 offsets from the effect point, and [7] and [8] the delay range in queue ticks.
     */
    private static final int[][][] effectPartTable;

    private static final int[][][] effectParts;

    /**
     * Sound played by spawnEffect for each effect id. Every value is at least midiNames.length,
     * which is 9, so all of them are WAV sounds: 17 plays wavNames[8], 18 plays wavNames[9] and 19
     * plays wavNames[10].
     */
    public static final int[] effectSounds;

    /**
     * Spawn boxes for effects 8, 9 and 10, one row per worldIndex from 1 to 5, as x1, y1, x2, y2
     * offsets. The fourth value of each row is never set, so every box ends at the effect's own y.
     */
    private static final int[][] effectAreaTable;

    private static final int[][] effectAreas;

    /**
     * Input mode option, 0 or 1. Options action 3 toggles it, and it is kept in byte 1 of the
     * "ms3rd_s" record. While it is 1, flushCache clears the ResourceLoader cache.
     */
    private static byte touchPadSetting;

    /**
     * Row of the pause list drawn highlighted. paint sets it each frame: to pauseIndex for sub
     * menu 1 and to 0 for the other dialogs.
     */
    private int highlightedItem;

    public static int refreshDelay;

    public static int fadeSpeed;

    public static int scrollY;

    /**
     * The state before the last setState call. setState uses it to release play assets when
     * leaving state 101 for anything but 203, and character select assets when going from state 4
     * to 203.
     */
    private static int previousState;

    /**
     * 0 after a state 102 result and 1 after state 103, set by startResults as currentState - 102.
     * It picks which wipe showHighScores starts (45 or 48) and which soft keys the result screen
     * shows.
     */
    private static int hintVariant;


    /**
     * The ten high scores drawn by drawHighScores. setState reads them from the "ms3_" record and
     * saves them back as ints written with DataOutputStream.
     */
    private int[] highScores = new int[10];
    private int pressTimer;
    /**
     * Scratch y of the last drawn row, shared by several draw methods. Each user sets it before
     * reading it.
     */
    private int itemY;
    /**
     * Index of the chosen difficulty row, 0 to 2. drawDifficultyMenu sets it, entering state 1
     * resets it to 0, and state 203 uses it to pick the coin count from coinsByDifficulty.
     */
    public static int difficultyChoice;
    /**
     * Score for the current run. addScore caps it at 9999999, setState for states 5 and 104
     * compares it with the high score table, and entering state 1 resets it to 0.
     */
    private static int score;
    /**
     * Number of filled freedNames slots in the current life. The clear tally counts it down to 0
     * while adding 10000 points per prisoner, and paint draws one strip image per unit.
     */
    private static int prisonersFreed;
    /**
     * Prisoners freed across the whole run. Only a new game (state 203 without isResumed) resets
     * it, and the result screen shows it in its second row.
     */
    private static int totalPrisonersFreed;
    /**
     * Names and item ids of rescued prisoners, kept in 16 parallel slots. A null name marks a free
     * slot, and addRescuedPrisoner ignores a prisoner once all 16 slots are used.
     */
    private static String[] freedNames;
    private static int[] freedItems;
    /**
     * Continues taken this run. Each continue adds 1 to score while this count is below 10, and
     * the result screen shows the count in its first row.
     */
    private static int continuesUsed;
    public static Node actorHead;
    public static int cursor;
    /**
     * Spare lives. A new game sets 2 and loseLife decrements it. A value below 0 means no lives
     * are left, and taking a continue sets it back to 2.
     */
    public static int lives;
    private static int phaseTimer;
    /**
     * Weapon in hand. 1 is the pistol, whose ammo is Integer.MIN_VALUE. Values 2 and above index
     * the ammo rows in setWeapon and the HUD icon strip in paint.
     */
    public static int currentWeapon;
    /**
     * Which of the two grenadeCounts entries addGrenades and loseLife change. startStage resets it
     * to 0.
     */
    public static int grenadeIndex;
    /**
     * Difficulty used in play. It picks the weaponAmmo rows, the HUD panel row and which
     * grenadeCounts entry paint shows, and it is passed to soldier.init and slug.spawn.
     */
    public static int difficulty;
    /**
     * Two grenade counts. Each starts at 10 in startStage; addGrenades raises the current one by
     * 10 up to 99, and a lost life resets the current one to 10.
     */
    public static int[] grenadeCounts;
    public static int[] slotTotal;
    /**
     * The two animated previews in character select, built at loading step 10 from
     * /system/anime/player0.ani and player1.ani. setPreviewAnimations swaps their poses when
     * currentChoice changes.
     */
    private static Player[] characterPreviews;
    /**
     * Character picked in state 4, 0 or 1. It selects the player animation file, overlay image 6 +
     * chosenCharacter, the HUD button row and the slug poses in the cutscenes.
     */
    public static int chosenCharacter;
    /**
     * Darkened copy of HUD image 11, built when wipe action 41 ends.
     */
    public static GameImage menuBackground;
    /**
     * The sprite the player controls, either soldier or slug. Much of the play code compares it
     * with those two to pick its behaviour.
     */
    public static Node activeSprite;
    public static Player soldier;
    public static Hero slug;
    /**
     * Pools of reusable play objects. State 0 marks a free slot, the spawn methods take the first
     * free one scanning down from the top index, and a full pool drops the request.
     */
    public static Dialog[] shots;
    private static HudBlock[] blasts;
    /**
     * Single blast handler that spawnOwnedBlast re-initialises on every call, so a new owned blast
     * replaces the previous one.
     */
    public static HudBlock defaultHandler;
    public static JoypadState[] handlers;
    public static JoypadState camera;
    private static DigitSprite[] pickups;
    private static Burst[] bursts;
    private static Actor[] actors;
    private static Node[] activePlayers;
    /**
     * Index of the next entry to activate in each layer. Each load method resets its own layer to
     * 0, and stage loading step 0 resets all three.
     */
    private static int[] layerCursors;
    /**
     * True from startStage until endStageIntro.
     */
    public static boolean fastMode;
    private static boolean paused;
    /**
     * x and y of the icon that flies during the prisoner tally. MathUtil.curvePoint writes them,
     * and paint draws the icon in doubled units.
     */
    private static int[] tallyIconPos;
    /**
     * Prisoners counted by the clear tally. Ten or more sets clear flag 2 and earns 100000 more
     * points; none sets clear flag 1.
     */
    private static int prisonersTallied;
    /**
     * Running cutscene, 0 for none. Cutscene 1 walks the player to the scene centre and swaps the
     * slug for the soldier; cutscene 3 runs the shake, launch and closing phases in tick; cutscene
     * 2 only forces key 8 when it starts.
     */
    public static int cutscene;
    private static int cacheCursor;
    private static int queuedBlastCount;
    /**
     * Ticks counted while queued blasts wait; it goes back to 0 when the last one fires.
     * spawnEffect stamps each entry with this clock plus a delay, and tick fires an entry on the
     * tick the clock equals its stamp.
     */
    private static int blastQueueClock;
    private static int[] queuedBlastTimes;
    private static int[] queuedBlastTypes;
    private static int[] queuedBlastX;
    private static int[] queuedBlastY;
    /**
     * Step of the running cutscene. Cutscene 3 uses values 0 to 7 and 255 for its closing picture;
     * setSubMenu and paint also test it.
     */
    public static int cutscenePhase;
    /** This frame's input bits, tested by hasInput. */
    public static int inputBits;

    /**
     * activeSprite.y when cutscene 3 starts. The shake adds Boss.shakeY pixels to it, shifted into
     * fixed point.
     */
    private static int shakeBaseY;
    /**
     * Files read by loadResource, indexed by resource type and opened under /system/. The empty
     * name at index 1 belongs to the type that loadResource returns from at once.
     */
    private static String[] dataFileNames;

    /**
     * Starting y of the result banner. Step 1 of the result screen moves it up 16 per tick until
     * it reaches 60.
     */
    private int resultStartY = Metrics.scaled(120);

    /**
     * When true, entering state 203 keeps lives, coins and the run counters. Wipe actions 39 and
     * 40 set it, and entering state 1 clears it.
     */
    private boolean isResumed = false;

    /**
     * The ten default high scores, highest first. Their length also sets how many scores are read,
     * saved and scrolled.
     */
    private static final int[] defaultScores;

    /**
     * Ticks left before tick calls ResourceLoader.release. flushCache sets it to 6.
     */
    private static int cacheTimer;

    /**
     * 0 while waiting and 1 while loading in states 201 and 203. The first ready tick sets it to 1
     * and resets loadingStep, and it drops back to 0 when the loader reports done.
     */
    private byte loadingState = 0;

    /**
     * Bitmap font from /font.bmf, loaded once at loading step 10. If the load throws, font stays
     * null; every menu text drawn with font.drawString depends on it.
     */
    private static Font font;

    /**
     * Progress bar for the loading screens. advanceCounter adds 1 per loading tick up to
     * counterLimit, and paint shows counter * 100 / counterLimit percent, so 5 of 10 shows 50%.
     */
    private static int counterLimit;
    private static int counter;

    /**
     * Preview positions for the two characters, in the halved units GameGraphics.halve returns.
     * Loading step 10 passes them to Player.init through previewPositions.
     */
    private static int[][] defaultPreviewPositions;
    private static int[][] previewPositions;

    private static int line;

    /**
     * Label ids for the four pause rows, drawn in the same order as pauseItems.
     */
    private int[] pauseLabelIds;

    public static boolean isBossPathSet;
    /** The volume of each level setting, indexed by volumeIndex. */
    private static int[] volumeLevels;


    /**
     * Label ids for the two rows of every yes/no prompt. Confirming row 0 runs the prompt's
     * action, and confirming row 1 backs out.
     */
    private final int[] yesNoLabelIds;

    /**
     * Set during one tick's input handling when the highlighted row is chosen. Each input block
     * clears it first.
     */
    private boolean actionPending;

    /**
     * Parallel arrays for the options rows, built on the first drawOptionsMenu call. optionActions
     * holds each row's action code and optionLabelIds its label id.
     */
    private byte[] optionActions;
    private byte[] optionLabelIds;
    private int encodedLength;
    /**
     * Scroll slider for the help screen. addHelpSlider creates and registers it and
     * removeHelpSlider drops it, so drawHelpMenu may only run between the two.
     */
    private Slider slider;
    /**
     * Final reference like yesNoLabelIds. The rows can still be replaced; only the outer array is
     * fixed.
     */
    private final short[][] frameRects;
    /**
     * Touch rectangles for the two character choices. tick switches the grid between them, taking
     * secondChoiceRects when currentChoice is 1.
     */
    private short[][] firstChoiceRects;
    private short[][] secondChoiceRects;
    /**
     * Dialog shown over play in state 101: 0 is the play field, 1 the pause list, 2 options, 3
     * help and 4 the quit prompt. setSubMenu switches it.
     */
    private byte subMenu;
    private static int frameGlobal;
    /**
     * A byte that nothing reads or writes, so it keeps its default of
     * zero.
     */
    private static byte cameraMode2;
    /**
     * Vertical camera offset in pixels, added to the play field translation. After each follow
     * step tick keeps it between cameraMinY and 0.
     */
    private static int cameraY;
    /**
     * Camera zones for zone 3 section 1, one row per zone: x from, x to (or -1 for no end), y
     * from, y to, and the target camera y. A sixth column, when present, is an item that
     * GameConfig.currentItem must equal.
     */
    private int[][] area3CameraZones;
    /**
     * Screen y at which the camera holds the player in zone 2 section 1. The up target is higher,
     * used while the soldier looks up; the down target is lower, used while it looks down.
     */
    private int followTargetY;
    private int followTargetUpY;
    private int followTargetDownY;
    /**
     * Start camera y for each zone and section. Action 38 reads it, and zone 5 reads it when the
     * player is not looking up or down. Row 0 is empty, so zone 0 must not reach those reads.
     */
    private static int[][] cameraTable;

    private int blinkTimer;
    /**
     * Row of the score just entered, or -1. drawHighScores blinks that row.
     */
    private int highScoreRank;
    /**
     * When true, the high score table shows 5 rows at a time, with scroll regions; otherwise all
     * rows show.
     */
    private static boolean highScoresScrollable;
    /**
     * First visible high score row, from 0 to defaultScores.length - visibleScoreRows.
     */
    private int scoreScrollOffset;
    private int visibleScoreRows;

    /**
     * Rows of text visible at once in the help and about screens, set by their draw code each
     * frame.
     */
    private int pageRows;
    /**
     * Selected help tab, 0 to helpTexts.length - 1. Tab 0 shows picture pages and the other tabs
     * show text pages.
     */
    private int helpTab;
    /**
     * True on every tick that runs while no wipe is running. Menu and play input is read only
     * while it is set.
     */
    private boolean inputReady;

    /**
     * Ticks counted by tick. State 204 moves on after 16, and drawHighScores blinks the new row by
     * it.
     */
    private int tickCount;
    /**
     * Current step of loadStep or loadStageStep, reset to 0 when loading starts.
     */
    private int loadingStep;
    /**
     * Frames a chosen row stays drawn pressed (mode 2). A choice sets it to 5, and tick counts it
     * down only while it is between 1 and 4.
     */
    private byte cooldown;

    public static boolean bossActive;
    private static boolean bossDefeated;
    /**
     * Painter used by the previous paint call. While it is null, paint first initialises font 0.
     */
    private Painter lastPainted;
    /**
     * Set when yes is chosen on the exit prompt; onShow then plays no menu music.
     */
    private boolean isCompleted;

    /**
     * Soft key label ids shown in the top corners. 0, or a value of Renderable.softKeys.length or
     * more, hides that corner.
     */
    private static int leftSoftKey;
    private static int rightSoftKey;
    /**
     * Soft keys for play, kept so setSubMenu(0) can show them again after a menu.
     */
    private static int playLeftSoftKey;
    private static int playRightSoftKey;

    /**
     * Tab lines from Screen.helpTabLines, set at loading step 10. Its length is the tab count, and
     * each tab's length is its row count.
     */
    private String[][] helpTexts;

    public static int displayMode;

    /**
     * Key bits forced into play input. When non-zero they replace the player's own bits each tick;
     * forceRightKey adds 8 and clearForcedKeys empties it.
     */
    private static int forcedInput;
    private static int forcedInputComplement;
    /**
     * Level setting, 0 to 4, shown in options as volumeIndex + 1.
     */
    private static int volumeIndex;


    /** MIDI file names, without the extension. */
    private static final String[] midiNames;

    /** WAV file names, without the extension; their sound indexes follow those of midiNames. */
    private static final String[] wavNames;

    /**
     * Time of the last pulse frame step, in milliseconds; 0 means drawPulse has not run yet.
     */
    private static long lastFrameTime;

    /** The frames where the phases of the pulse animation end. */
    private static final int[] animBounds;

    /**
     * Last frame of the pulse loop, 26. animFrame wraps to 0 once it passes this value.
     */
    private static final int animLoopLength;

    private static int animFrame;

    /**
     * Key mask each on-screen button sends, by button index. paint draws a button pressed while
     * Input.isDown reports its mask.
     */
    private static int[] buttonFlags;

    /** The x, y, width and height of each button. */
    private static int[][] buttonBounds;

    /**
     * Touch rectangles of the five help tabs along the bottom, each 51 high at y 309. The cell
     * index is the tab index.
     */
    private static short[][] helpTabRects;

    /**
     * Regions of the current touch grid, made by setGrid. findPressedCell returns the index of the
     * first active one.
     */
    private static CachedResource[] gridRegions;

    private static short menuColumnX;

    /**
     * Six main menu rows, 244 wide and 44 high starting at y 46, one per main menu label.
     */
    private static short[][] menuRects;

    /**
     * The two yes/no rows, at y 163 and y 207.
     */
    private static short[][] yesNoRects;

    /**
     * Touch rows for the options menu (four), and below, the pause (four) and difficulty (three)
     * menus. Each row is 44 high and the rows are 44 apart, so cell i matches menu row i.
     */
    private static short[][] optionsRects;

    private static short[][] pauseRects;

    private static short[][] difficultyRects;








    public static int scale;

    /**
     * Cleared when a stage load starts in state 203.
     */
    public static boolean gameOver;

    private static SoundPlayer soundPlayer;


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
        mainMenuLabelIdTable = byteSequence;

        byte[] bytes = new byte[8];
        bytes[1] = 38;
        bytes[2] = 39;
        bytes[3] = 1;
        bytes[4] = 2;
        bytes[5] = 3;
        bytes[6] = 4;
        bytes[7] = 5;
        // mainMenuLabelIds gets the same array object as mainMenuLabelIdTable, not a copy. A write through either
        // name is seen through the other. The local bytes array built just above is never stored
        // anywhere.
        mainMenuLabelIds = mainMenuLabelIdTable;
        (new boolean[6])[1] = true;
        int[] shortOffsets = {8, 6, 2, 3, 7};
        mainMenuStateTable = new int[]{8, 6, 2, 5, 3, 7};
        int[] paddedOffsets = {8, -1, -1, 6, 2, 5, 3, 7};
        // mainMenuStates aliases mainMenuStateTable, so the two names refer to one array. Changing an
        // entry through one name changes it for the other.
        mainMenuStates = mainMenuStateTable;
        directionPad = null;

        directionPadRects = new short[][][]{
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
        directionPadKeys = indices;

        screenWidth = 640;
        screenHeight = 360;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;

        int[] countSteps = {64, 1024, 16384, 65536, 1048576};
        coinsByDifficulty = new int[]{Integer.MIN_VALUE, 5, 3};

        weaponAmmoTable =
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
        // weaponAmmo is the same array as weaponAmmoTable, so an edit to either one shows up in both. The
        // partialMasks table built above is left unreferenced.
        weaponAmmo = weaponAmmoTable;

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
        effectPartTable = tables;
        // effectPartTable and effectParts both point at one array, tables. The unusedTables set built
        // earlier is not assigned to any field.
        effectParts = tables;
        effectSounds = new int[]{17, 17, 19, 19,

                18,

                17, 17, 17,

                17,

                17, 18, 17, 17, 17};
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

        effectAreaTable = topTable;

        topTable = new int[1][];
        topTable[0] = new int[4];
        topTable[0][0] = -50;
        topTable[0][1] = -50;
        topTable[0][2] = 50;
        // effectAreas aliases effectAreaTable, the five-row table. The one-row table built just before
        // it is discarded.
        effectAreas = effectAreaTable;

        touchPadSetting = 0;

        scale = 1;

        grenadeCounts = new int[2];
        counters = new int[2];
        // Sixteen prisoner slots for names and items, cleared together by clearRescuedPrisoners.
        freedNames = new String[16];
        freedItems = new int[16];

        tallyIconPos = new int[2];
        // The four queued-blast arrays share one length, 76. They are read in parallel by the slot
        // index, so their sizes should stay equal.
        queuedBlastTimes = new int[76];
        queuedBlastTypes = new int[76];
        queuedBlastX = new int[76];
        queuedBlastY = new int[76];

        // cursor starts at 76, which equals the length of each queued-blast array. That makes it one past
        // the last valid slot index, 0 to 75.
        cursor = 76;
        // circular list sentinel that links to itself both ways
        actorHead = new Node();
        actorHead.next = (actorHead.prev = actorHead);
        soldier = new Player();
        slug = new Hero();
        shots = new Dialog[32];
        blasts = new HudBlock[32];
        defaultHandler = new HudBlock();
        handlers = new JoypadState[16];
        pickups = new DigitSprite[8];
        bursts = new Burst[11];
        actors = new Actor[8];
        camera = new JoypadState();
        boss = new Boss();
        // Every pool slot gets an object here, so the spawn and update code can read state without
        // null checks.
        for (int i = 31; i >= 0; i--) {
            shots[i] = new Dialog();
        }
        for (int i = 31; i >= 0; i--) {
            blasts[i] = new HudBlock();
        }
        for (int i = 15; i >= 0; i--) {
            handlers[i] = new JoypadState();
        }
        for (int i = 7; i >= 0; i--) {
            pickups[i] = new DigitSprite();
        }
        for (int i = 10; i >= 0; i--) {
            bursts[i] = new Burst();
        }
        for (int i = 7; i >= 0; i--) {
            actors[i] = new Actor();
        }

        // Three map layers: 0 triggers, 1 actors and 2 items, matching the three load methods.
        layerEntriesLeft = new int[3];
        layerEntries = new int[3][][];
        layerCursors = new int[3];

        paused = false;

        dataFileNames = new String[]{
                "math.dat", "", "player.ptn", "object.dat", "enemy.dat", "anime/prisoner.bin"
        };

        defaultScores = new int[]{
                100000, 90000, 80000,
                70000, 60000, 50000,
                40000, 30000, 20000, 10000
        };

        cacheTimer = 0;

        defaultPreviewPositions = new int[][]{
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

        // previewPositions aliases defaultPreviewPositions. The local tables second, third and fourth are not stored
        // anywhere.
        previewPositions = defaultPreviewPositions;

        // The five level values, indexed by volumeIndex. initGameSettings starts from byte 0 of
        // the settings record, which defaults to 1 and gives 40.
        volumeLevels = new int[]{20, 40, 60, 80, 100};

        // The camera starts 30 pixels up. cameraMinY is the lowest value tick lets cameraY take:
        // -240 plus halve(screenHeight).
        cameraY = -30;
        cameraTargetY = 0;
        cameraMinY = -240 + GameGraphics.halve(screenHeight);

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

        highScoresScrollable = true;
        transitionPos = 0;
        gameOver = false;
        bossActive = false;
        transitionDir = 0;
        transitionAction = 0;
        leftSoftKey = rightSoftKey = 0;
        inputBits = 0;
        soundPlayer = null;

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

        // Nine MIDI names, so sound indexes 0 to 8 are MIDI. startStage asks for index
        // missionNumber - 1, and index 7, "select", loops on the menus through playSound(7, -1).
        midiNames = new String[]{
                "000", "001", "002", "003", "004", "bossfinal", "complete", "select", "gameover"
        };

        // WAV sounds start at index 9: 9 is "cursor", 10 "enter" and 11 "cancel", the move,
        // confirm and back sounds the menus play. Index 22 gives "ok" on the character confirm,
        // and 24 gives "slug_dying".
        wavNames = new String[]{
                "cursor", "enter", "cancel", "dead-e", "dead-e1", "dead-e2",

                "dead_female", "dead_male", "epo_e",

                "epo_gen", "epo_boss", "surprise", "thankyou",
                "ok", "slugin", "slug_dying", "item", "g_mach", "g_rocket",
                "g_short", "g_frame", "g_laser", "item2"
        };

        lastFrameTime = 0;

        animBounds = new int[]{5, 13, 21, 26};
        animLoopLength = (animBounds[3]);
        // Four on-screen buttons down the right edge, each 80 by 74 at x 560, starting at y 60 and
        // 74 apart. paint draws each one right-aligned, 2 units inside its box.
        buttonFlags = new int[]{65536, 2112, 131072, 512};
        buttonBounds = new int[][]{
                {screenWidth - 80, 60, 80, 74},
                {screenWidth - 80, 134, 80, 74},
                {screenWidth - 80, 208, 80, 74},
                {screenWidth - 80, 282, 80, 74}
        };

        helpTabRects = new short[][]{
                {181, 309, 51, 51},
                {232, 309, 63, 51},
                {295, 309, 60, 51},
                {358, 309, 57, 51},
                {416, 309, 69, 51}
        };

        // This centres a 244-wide column on the screen: (640 - 244) / 2 = 198. All the menu
        // rows below use it as their x value.
        menuColumnX = (short) ((screenWidth - 244) / 2);
        menuRects = new short[][]{
                {
                        menuColumnX,
                        46,
                        244,
                        44
                },
                {
                        menuColumnX,
                        90,
                        244,
                        44
                },
                {
                        menuColumnX,
                        134,
                        244,
                        44
                },
                {
                        menuColumnX,
                        178,
                        244,
                        44
                },
                {
                        menuColumnX,
                        222,
                        244,
                        44
                },
                {
                        menuColumnX,
                        266,
                        244,
                        44
                },};

        yesNoRects = new short[][]{
                {menuColumnX, 163, 244, 44},
                {menuColumnX, 207, 244, 44}
        };

        optionsRects = new short[][]{
                {menuColumnX, 128, 244, 44},
                {menuColumnX, 172, 244, 44},
                {menuColumnX, 216, 244, 44},
                {menuColumnX, 260, 244, 44}
        };

        pauseRects = new short[][]{
                {menuColumnX, 129, 244, 44},
                {menuColumnX, 173, 244, 44},
                {menuColumnX, 217, 244, 44},
                {menuColumnX, 261, 244, 44},
        };

        difficultyRects = new short[][]{
                {menuColumnX, 128, 244, 44},
                {menuColumnX, 172, 244, 44},
                {menuColumnX, 216, 244, 44},
        };
    }

  private static CachedResource playTouchRegion;
  private static CachedResourceArray[] playTouchButtons;
  /** The current game state. */
  public static int currentState;
  private static int coins;
  private static int currentChoice;
  private static int[] defaultSettings;
  private byte frameIndex;

  // Positions are fixed point with 10 fractional bits.
  public static final boolean isRestrictedArea(int worldX, int worldY) {
    worldY >>= 10;
    worldX >>= 10;
    // Only stage 2 areas 1 and 2, and stage 3 areas 2 and 3 with y under 208, can be restricted;
    // every other point returns false at once.
    boolean inStageTwo = GameConfig.stage == 2 && (GameConfig.area == 1 || GameConfig.area == 2);
    boolean inStageThree = GameConfig.stage == 3 && (GameConfig.area == 2 || GameConfig.area == 3) && worldY < 208;
    if (!inStageTwo && !inStageThree) {
      return false;
    }
    int row = worldY;
    int col = worldX;
    // Stage 2 area 2 restricts two spots: row 208 between columns 1720 and 1767, and row 160 from
    // column 1790.
    if (GameConfig.stage == 2 && GameConfig.area == 2) {
      if (!(col >= 1720 && col < 1768 && row == 208)
          && !(col >= 1790 && row <= 2028 && row == 160)) {
        return false;
      }
      return true;
    }
    // Stage 2 area 1 lists restricted rows one by one. Some rows also depend on the column, on the
    // camera (shiftedRow adds cameraY in pixels) or on GameConfig.eventFlag.
    if (GameConfig.stage == 2 && GameConfig.area == 1) {
      int shiftedRow = row + (GameConfig.cameraY >> 10);
      return row == 1584 || row == 1536 || col >= 140 && row == 1488 || row == 1440
          || row == 1424 && col >= 146 && shiftedRow <= 216 || row == 1376 || row == 1328 || col >= 160 && row == 1280
          || row == 1216 || col <= 76 && row == 1168 || row == 1120 || row <= 1056 && row >= 1052 && GameConfig.eventFlag == 0
          || row == 1072 || col >= 178 && row == 1008 || row >= 970 && row <= 976 || col >= 162 && row == 944
          || col >= 94 && col <= 126 && row >= 906 && row <= 912 || row == 832 || row == 814
          || row == 720 && col >= 210 || row == 672 || row == 624 || row == 576 || row == 592 || row == 656
          || row == 528 && row + (GameConfig.cameraY >> 10) <= 200 || row >= 412 && row <= 416 || row == 336 || row == 240
          || row == 192 && col <= 42;
    }
    // Reached only in stage 3 areas 2 and 3 with y under 208, so every such point counts.
    return true;
  }

  /**
   * Builds the per-screen tables, copies Screen.initialValues into defaultSettings and enters
   * state 204, which loads HUD image 28. paint shows that image and, once tickCount reaches 16,
   * unloads it and moves to state 201, the first loading screen.
   */
  public GameScreen(Main main) {
    pauseItems = new byte[]{0, 1, 2, 3};
    pauseLabelIds = new int[]{14, 2, 4, 15};
    yesNoLabelIds = new int[]{8, 9};
    actionPending = false;
    optionActions = null;
    optionLabelIds = null;
    frameRects = new short[][]{{62, 0, 48, 62}, {0, 48, 48, 62}, {0, 0, 62, 48}, {48, 62, 62, 48}};
    firstChoiceRects = new short[][]{{141, 68, 331, 125}, {142, 195, 302, 143}};
    secondChoiceRects = new short[][]{{143, 63, 269, 126}, {136, 192, 294, 162}};
    slideTimer = 0;
    slideTargets = new int[][]{{0, 67}, {0, -116}, {270, 0}};
    subMenuIndex = 0;
    // Zones for zone 2 section 2, used while the camera is idle and the player is grounded. tick
    // clamps each target between cameraMinY and 0 before easing toward it.
    cameraZones = new int[][]{{1046, 1126, 144, 144, 0, 2}, {1318, 1718, 112, 255, cameraMinY}, {1675, -1, 160, 160, 0},
        {1734, 1960, 208, 208, -40}, {1680, -1, 250, 400, -60}, {1961, 2040, 209, 249, -60}};
    area3CameraZones = new int[][]{{562, 662, 176, 176, -28, 1}, {1138, 1238, 128, 128, 0}, {1630, 1742, 136, 176, -30},
        {1966, 2102, 176, 224, -60}};
    followTargetY = GameGraphics.halve(screenHeight) / 2 + 20;
    followTargetUpY = GameGraphics.halve(screenHeight) / 2 + 20 + 20 + 6;
    followTargetDownY = GameGraphics.halve(screenHeight) / 2 - 12;
    blinkTimer = 0;
    highScoreRank = 0;
    scoreScrollOffset = 0;
    // With scrolling on, 5 rows show; otherwise all ten do.
    visibleScoreRows = highScoresScrollable ? 5 : defaultScores.length;
    resultVisible = false;
    helpTab = 0;
    pageRows = 0;
    itemIndex = 0;
    inputReady = false;
    tickCount = 0;
    cooldown = 0;
    isCompleted = false;
    defaultSettings = new int[Screen.initialValues.length];
    System.arraycopy(Screen.initialValues, 0, defaultSettings, 0, defaultSettings.length);
    setState(204);
    SystemSettings.apply(1);
    GameGraphics.initialize();
    main.getAppProperty("MIDlet-Version");
  }

  /**
   * Loads one shared data file by type: types 0 to 5 come from dataFileNames, and type 6 shares
   * actors[0]'s loaded data with the other seven actors. Only type 6 returns true; the file types
   * return false both after reading and on error, and loadStep does not check the result.
   */
  private static boolean loadResource(int resourceType) {
    DataInputStream stream = null;
    if (resourceType == 1) {
      return false;
    }
    boolean ret = false;
    try {
      // A type equal to dataFileNames.length opens no stream; it only copies shared data, so the name
      // table must not hold an entry at that index.
      if (resourceType >= 0 && resourceType < dataFileNames.length) {
        stream = new DataInputStream(ResourceLoader.open("/system/" + dataFileNames[resourceType]));
      }
      if (resourceType == 0) {
        MathUtil.loadTable(stream);
        stream.close();
      } else if (resourceType == 2) {
        Player.loadShared(stream);
        stream.close();
      } else if (resourceType == 3) {
        Burst.loadTable(stream);
        stream.close();
      } else if (resourceType == 4) {
        JoypadState.loadTable(stream);
        stream.close();
      } else if (resourceType == 5) {
        actors[0].loadData(stream);
        stream.close();
      } else if (resourceType == dataFileNames.length) {
        // The other actors share the data loaded into the first one.
        for (int i = 1; i < 8; i++) {
          actors[i].animPatterns = actors[0].animPatterns;
          actors[i].frameTicks = actors[0].frameTicks;
          actors[i].bodyBox = actors[0].bodyBox;
          actors[i].iconImages = actors[0].iconImages;
        }
        ret = true;
      }
    } catch (Exception e) {
      ret = false;
    } finally {
      // Each branch closes its own stream. This block closes it again whenever it is non-null and
      // then runs the garbage collector, on success and on failure alike.
      try {
        if (stream != null) {
          stream.close();
        }
        System.gc();
      } catch (Exception e) {
      }
    }
    return ret;
  }

  private void setState(int newState) {
    previousState = currentState;
    currentState = newState;
    // Leaving play for any state except 203 releases the play assets; a move from 101 straight to
    // 203 keeps them.
    if (previousState == 101 && currentState != 203) {
      releaseScene(previousState);
    }
    // Character select images are freed only when going from it to state 203. Backing out to the
    // difficulty menu keeps them loaded.
    if (previousState == 4 && currentState == 203) {
      releaseScene(previousState);
    }
    // Entering the main menu loops sound 7, loads the menu assets and starts the run's difficulty
    // and score at 0.
    if (currentState == 1) {
      playSound(7, -1);
      loadCommonAssets();
      difficultyChoice = 0;
      score = 0;
      isResumed = false;
      // Each menu state sets its transition, soft keys and touch grid as one set; a new state needs all
      // three, or the old grid stays active.
      startTransition(1, 3);
      setSoftKeys(1, 2);
      continueChoice = 0;
      setGrid(menuRects);
      return;
    } else if (currentState == 7) {
      itemIndex = 0;
      helpTab = 0;
      startTransition(1, 1);
      setSoftKeys(0, 3);
      setGrid(null);
      addScrollButtons();
      return;
    } else if (currentState == 8) {
      startTransition(1, 5);
      setSoftKeys(1, 3);
      setGrid(difficultyRects);
      return;
    } else if (currentState == 2) {
      startTransition(1, 7);
      setSoftKeys(4, 3);
      setGrid(optionsRects);
      return;
    } else if (currentState == 9) {
      startTransition(1, 11);
      setSoftKeys(1, 3);
      setGrid(yesNoRects);
      return;
    } else if (currentState == 6) {
      startTransition(1, 9);
      setSoftKeys(1, 3);
      setGrid(yesNoRects);
      return;
    } else if (currentState == 3) {
      itemIndex = 0;
      helpTab = 0;
      startTransition(1, 13);
      setSoftKeys(0, 3);
      setGrid(helpTabRects);
      addHelpSlider();
      return;
    } else if (currentState == 5 || currentState == 104) {
      if (currentState == 5) {
        playSound(7, -1);
      }
      scoreScrollOffset = 0;
      highScoreRank = -1;
      highlightedItem = -1;
      byte[] data = ResourceLoader.read("ms3_");
      highScores = new int[highScores.length];
      boolean needsSave = false;
      if (data == null) {
        System.arraycopy(defaultScores, 0, highScores, 0, defaultScores.length);
        needsSave = true;
      } else {
        try {
          ByteArrayInputStream s = new ByteArrayInputStream(data);
          DataInputStream is = new DataInputStream(s);
          // A record shorter than ten ints throws here. The catch keeps whatever was read and
          // leaves the rest at 0.
          for (int i = 0; i < defaultScores.length; i++) {
            highScores[i] = is.readInt();
          }
          is.close();
        } catch (Exception e) {
        }
      }
      // A score that beats the lowest entry replaces it and the table is sorted again.
      if (score >= highScores[highScores.length - 1]) {
        highScores[highScores.length - 1] = score;
        MathUtil.sort(highScores, 0, highScores.length - 1);
        for (int i = 0; i < highScores.length; i++) {
          // With equal scores the first match wins, so the rank is the first row holding the run's
          // score.
          if (score == highScores[i]) {
            highScoreRank = i;
            needsSave = true;
            break;
          }
        }
      }
      if (needsSave) {
        try {
          ByteArrayOutputStream bo = new ByteArrayOutputStream();
          DataOutputStream os = new DataOutputStream(bo);
          for (int scoreIndex = 0; scoreIndex < highScores.length; scoreIndex++) {
            os.writeInt(highScores[scoreIndex]);
          }
          ResourceLoader.write("ms3_", bo.toByteArray());
          os.close();
        } catch (Exception ex) {
        }
      }
      setGrid(null);
      addScrollButtons();
      startTransition(1, 15);
      // State 104 shows the same table as state 5 but without music and with other soft keys.
      if (currentState == 104) {
        setSoftKeys(1, 0);
        return;
      }
      setSoftKeys(0, 3);
      return;
    } else if (currentState == 4) {
      // Character select starts on choice 0, with the previews posed for it and the touch grid on
      // firstChoiceRects.
      currentChoice = 0;
      setPreviewAnimations();
      setGrid(firstChoiceRects);
      portraitOffsetX = 0;
      // The preview offsets start from the first column of slideTargets and the portrait's from 0,
      // and the camera goes back to the origin.
      firstSceneX = slideTargets[0][0];
      secondSceneX = slideTargets[1][0];
      frameIndex = 0;
      slideTimer = 0;
      GameConfig.cameraX = 0;
      GameConfig.cameraY = 0;
      startTransition(1, 17);
      setSoftKeys(1, 3);
      return;
    } else if (currentState == 203) {
      // Stage loading state. The real loading runs in tick, one loadStageStep per frame, once this
      // set-up is done, and the progress bar's full length is 8 steps.
      gameOver = false;
      bossActive = false;
      GameGraphics.unloadUnusedSprites();
      GameConfig.reset();
      // When play is resumed, the progress counters are kept; a new game resets them and takes its
      // coin count from coinsByDifficulty for the chosen difficulty.
      if (!isResumed) {
        totalPrisonersFreed = 0;
        continuesUsed = 0;
        coins = coinsByDifficulty[difficultyChoice];
        lives = 2;
        soldier.powerLevel = 0;
      }
      sceneTimer = 0;
      scrollY = 0;
      startTransition(1, 21);
      Display.refresh();
      setSoftKeys(0, 0);
      resetCounter(8);
      return;
    } else if (currentState == 201) {
      resetCounter(10);
      return;
    } else if (currentState == 102) {
      startTransition(1, 44);
      startResults();
      return;
    } else if (currentState == 103) {
      GameGraphics.unloadHudImage(24);
      startTransition(1, 47);
      startResults();
      return;
    }
    // State 10 needs no set-up. State 204 loads HUD image 28 and restarts tickCount so paint can
    // time it.
    if (currentState == 10) {
      return;
    } else if (currentState == 204) {
      GameGraphics.loadHudImage(28);
      tickCount = 0;
    }
  }

  /**
   * Resets the result sequence that tick runs for states 102 and 103: step 0, both timers at 0,
   * and the banner back at resultStartY.
   */
  private void startResults() {
    if (currentState == 102) {
      GameGraphics.loadSpriteGroup(4);
      playSound(8, 1);
    }
    hintVariant = currentState - 102;
    resultStep = 0;
    stepTimer = 0;
    this.resultOffsetY = this.resultStartY;
    this.pressTimer = 0;
  }

  /**
   * Works only in input mode 1. It clears the ResourceLoader cache unless a release is still
   * pending, then sets the 6-tick timer after which tick calls ResourceLoader.release. Calls
   * within 6 ticks of each other clear once and push the release back.
   */
  public static void flushCache() {
    if (touchPadSetting == 1) {
      if (cacheTimer <= 0) {
        ResourceLoader.clearCache();
      }
      cacheTimer = 6;
    }
  }

  private boolean loadStep() {
    // One step is done per call, so loading is spread across frames; true is returned once, at
    // step 10, and loadingStep is not moved past it.
    switch (this.loadingStep) {
      // Step 0 loads the intro images and builds the intro video from /op/e.dat, with HUD image 11
      // as its first image. The video starts inactive; state 13 advances it later.
      case 0: {
        GameGraphics.loadOverlayImage(0);
        GameGraphics.loadOverlayImage(1);
        GameGraphics.loadHudImage(11);
        GameGraphics.loadHudImage(5);
        Script script = new Script();
        script.load("/op/e.dat", null, null);
        script.setImage(0, GameGraphics.getHudImage(11));
        this.introVideo = new Overlay(script);
        this.introVideo.setActive(false);
        break;
      }
      case 1:
        GameGraphics.loadSpriteGroup(1);
        break;
      case 2:
        GameGraphics.loadHudImage(4);
        GameGraphics.loadHudImage(16);
        GameGraphics.loadHudImage(12);
        GameGraphics.loadHudImage(13);
        GameGraphics.loadHudImage(17);
        GameGraphics.loadHudImage(14);
        GameGraphics.loadHudImage(15);
        GameGraphics.loadHudImage(29);
        GameGraphics.loadHudImage(8);
        GameGraphics.loadHudImage(27);
        break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        // Steps 3 to 9 load resource types 0 to 6. Step 4 asks for type 1, which returns at once,
        // and step 9 asks for type 6, which shares actors[0]'s data, so it must come after step 8
        // loads that data.
        loadResource(this.loadingStep - 3);
        break;
      case 10: {
        if (font == null) {
          try {
            font = new Font("/font.bmf");
          } catch (Exception e) {
          }
        }
        GameGraphics.loadHudImage(9);
        GameGraphics.loadHudImage(21);
        GameGraphics.loadHudImage(22);
        this.helpTexts = Screen.helpTabLines;
        loadCommonAssets();
        // The character previews are built here, so state 4 must not be entered before this step
        // has run.
        characterPreviews = new Player[2];
        for (int i = 1; i >= 0; i--) {
          characterPreviews[i] = new Player();
          characterPreviews[i].init(-1, i + 11, 1, previewPositions[i][0], previewPositions[i][1], 0, null, null, null);
          characterPreviews[i].state = 1;
          try (DataInputStream is = new DataInputStream(ResourceLoader.open("/system/anime/player" + i + ".ani"))) {
            characterPreviews[i].loadAnimation(is);
          } catch (Exception ex) {
          }
        }
        // currentWeapon is set before each pair of setAnimation calls, which do not read it;
        // it is left at 1, the pistol.
        currentWeapon = 2;
        characterPreviews[0].setAnimation(0, 5);
        characterPreviews[0].setAnimation(1, 24);
        currentWeapon = 1;
        characterPreviews[1].setAnimation(0, 1);
        characterPreviews[1].setAnimation(1, 20);
        System.gc();
        return true;
      }
      default:
        break;
    }
    ++this.loadingStep;
    return false;
  }

  private boolean loadStageStep() {
    // While loadDelay is positive, each call only counts it down, so the real loading starts
    // that many frames later, at step 0.
    if (GameConfig.loadDelay > 0) {
      --GameConfig.loadDelay;
      return false;
    }
    switch (this.loadingStep) {
      case 0:
        // Step 0 resets the run state for the stage and loads the chosen character's animation; a
        // failed load is caught and ignored.
        startStage();
        try {
          GameGraphics.unloadPlayerSprites(chosenCharacter);
          try (DataInputStream is = new DataInputStream(ResourceLoader.open("/system/anime/player" + chosenCharacter + ".ani"))) {
            soldier.loadAnimation(is);
          }
        } catch (Exception ex) {
        }
        activeSprite = soldier;
        for (int i = layerCursors.length - 1; i >= 0; i--) {
          layerCursors[i] = 0;
        }
        break;
      case 1:
        // Step 1 loads the stage and all the play HUD and overlay images. releaseScene(101)
        // unloads the same list, so the two lists must be changed together.
        GameConfig.loadStage(GameConfig.stage);
        // Missions 4 and 5 get their particles, which are objects of set 16.
        initParticles(GameConfig.missionNumber);
        GameGraphics.loadSprite(16);
        GameGraphics.loadHudImage(7);
        GameGraphics.loadHudImage(25);
        GameGraphics.loadHudImage(26);
        GameGraphics.loadOverlayImage(12);
        GameGraphics.loadOverlayImage(5);
        GameGraphics.loadOverlayImage(4);
        GameGraphics.loadOverlayImage(2);
        GameGraphics.loadOverlayImage(3);
        GameGraphics.loadOverlayImage(6 + chosenCharacter);
        GameGraphics.loadOverlayImage(13);
        GameGraphics.loadOverlayImage(14);
        GameGraphics.loadOverlayImage(15);
        // initButtons and the pad creation run only on the first stage load; later loads reuse
        // them.
        initButtons();
        if (directionPad == null) {
          (directionPad = new MapSelector(52, 298)).load(directionPadRects, directionPadKeys);
        }
        break;
      default:
        // The area loads one step per call, counting from 0 at loadingStep 2, until it reports it is
        // done.
        if (GameConfig.loadAreaStep(GameConfig.area, this.loadingStep - 2)) {
          return true;
        }
        break;
    }
    ++this.loadingStep;
    return false;
  }

  private static void resetCounter(int newLimit) {
    counter = 0;
    counterLimit = newLimit;
  }

  /**
   * Adds one per call and stops at counterLimit, so paint never shows more than 100%.
   */
  private static void advanceCounter(int amount) {
    if (++counter >= counterLimit) {
      counter = counterLimit;
    }
  }

  /**
   * Loads HUD images 19 and 20 and font 0. It is called on entering the main menu and at loading
   * step 10.
   */
  private static void loadCommonAssets() {
    GameGraphics.loadHudImage(19);
    GameGraphics.loadHudImage(20);
    GameGraphics.initFont(0);
  }

  /**
   * Frees what a scene loaded. Leaving state 4 frees the two portrait HUD images; leaving state
   * 101 frees the play entities, the play touch regions and the stage images.
   */
  private void releaseScene(int leavingState) {
    if (leavingState == 4) {
      GameGraphics.unloadHudImage(19);
      GameGraphics.unloadHudImage(20);
      System.gc();
      return;
    }
    if (leavingState == 101) {
      // Leaving play releases the play touch regions and every stage image that loadStageStep loaded,
      // including overlay 6 + chosenCharacter, so chosenCharacter must not change before this runs.
      removeByTags(65535);
      clearForcedKeys();
      System.gc();
      GameGraphics.unloadUnusedSprites();
      GameConfig.reset();
      GameGraphics.unloadHudImage(25);
      GameGraphics.unloadHudImage(7);
      GameGraphics.unloadHudImage(26);
      if (playTouchRegion != null) {
        ResourceLoader.release(playTouchRegion);
      }
      playTouchRegion = null;
      if (playTouchButtons != null) {
        for (int i = 0; i < playTouchButtons.length; i++) {
          ResourceLoader.releaseEntry(playTouchButtons[i]);
          playTouchButtons[i] = null;
        }
      }
      playTouchButtons = null;
      GameGraphics.unloadOverlayImage(12);
      GameGraphics.unloadOverlayImage(5);
      GameGraphics.unloadOverlayImage(4);
      GameGraphics.unloadOverlayImage(2);
      GameGraphics.unloadOverlayImage(3);
      GameGraphics.unloadOverlayImage(6 + chosenCharacter);
      GameGraphics.unloadOverlayImage(13);
      GameGraphics.unloadOverlayImage(14);
      GameGraphics.unloadOverlayImage(15);
    }
  }

  /**
   * Poses the previews for currentChoice. The chosen one gets animations 5 and 24 in slots 0 and
   * 1, and the other gets 1 and 20 in slots 2 and 3. currentWeapon ends at 1 either way.
   */
  private static void setPreviewAnimations() {
    if (currentChoice == 0) {
      currentWeapon = 2;
      characterPreviews[0].setAnimation(0, 5);
      characterPreviews[0].setAnimation(1, 24);
      currentWeapon = 1;
      characterPreviews[1].setAnimation(2, 1);
      characterPreviews[1].setAnimation(3, 20);
      return;
    }
    currentWeapon = 1;
    characterPreviews[0].setAnimation(2, 1);
    characterPreviews[0].setAnimation(3, 20);
    characterPreviews[1].setAnimation(0, 5);
    characterPreviews[1].setAnimation(1, 24);
  }






	/**
	 * Timer and step of updateSequence; restart resets both to 0.
	 */
	public static int sequenceTimer;

	public static int sequenceStep;






	public static int stageIndex;






	/**
	 * Background particles for missions 4 and 5, made by initParticles. updateParticles and
	 * cutscene 3 walk it without checks, so they need it built first.
	 */
	private static Node particlePool[];

	/**
	 * Chooses the short path of updateSequence.
	 */
	public static boolean shortSequence;


	/**
	 * Set to 1 when updateSequence reaches step 9.
	 */
	public static int sequenceResult;









	private boolean confirmed;



	/**
	 * Highlighted options row.
	 */
	private int encodedIndex;





	/**
	 * Wipe action that setSubMenu(0) starts instead of 27 while it is positive.
	 * startTransition(43) sets it to 43, and each stage loading tick clears it.
	 */
	private static int pendingMessage;

	/**
	 * Scroll row for the help and about pages; on help tab 0 it is the picture page index.
	 */
	private int itemIndex;













	/**
	 * Clears play entities for a continue. It removes nodes whose category shares a bit with 64095
	 * (0xFA5F), which leaves out bits 5, 7, 8 and 10, and also nodes with bit 5 or 7 (160) unless
	 * the slug is in control. It then empties the effect queue and resets updateSequence.
	 */
	public static void restart() {
		removeByTags(64095);
		if (activeSprite != slug) {
			removeByTags(160);
		}
		clearEffectQueue();
		sequenceTimer = 0;
		sequenceStep = 0;
		activeSprite.counter = 0;
	}

	/**
	 * Builds the particle pool for type 4 (six particles) or type 5 (four); other types leave
	 * particlePool as it was. For type 4, i >> 2 splits the pool into four slower particles of
	 * category 1 and frame 11 and two of category 32768 and frame 12, whose speed range doubles
	 * from 1024..3072 to 2048..6144.
	 */
	public static void initParticles(int type) {
		if (type == 4) {
			// The pool size must match the type later passed to updateParticles and startCutscene,
			// which index particlePool without any null check.
			particlePool = new Node[6];
			for (int i = 0; i < particlePool.length; i++) {
				particlePool[i] = new Node();
				particlePool[i].init(
						(i >> 2) == 0 ? 1 : 32768, 16, 1, 240
								+ MathUtil.randomRange(0, 240), 0
								+ MathUtil.randomRange(0, 240), 0, null,
						null, null);
				particlePool[i].frame = 11 + (i >> 2);
				particlePool[i].vx = -MathUtil.randomRange(1024 * ((i >> 2) + 1),
						3072 * ((i >> 2) + 1));
			}
		}
		// Type 5 uses i >> 1 for frames, giving 11, 11, 12, 12, while i >> 2 is 0 for all four, so
		// every particle takes the 1024 to 3072 speed range.
		if (type == 5) {
			particlePool = new Node[4];
			for (int i = 0; i < particlePool.length; i++) {
				particlePool[i] = new Node();
				particlePool[i].init(1, 16, 1, 240
						+ MathUtil.randomRange(0, 240), 0
						+ MathUtil.randomRange(0, 120), 0, null, null,
						null);
				particlePool[i].frame = 11 + (i >> 1);
				particlePool[i].vx = -MathUtil.randomRange(1024 * ((i >> 2) + 1),
						3072 * ((i >> 2) + 1));
			}
		}
	}

	public static void updateParticles(int type, int cameraOffsetX) {
		if (type == 4) {
			for (int i = 0; i < particlePool.length; i++) {
				// Positions are fixed point with 10 fractional bits, so 65536 is 64 pixels and
				// 245760 is 240 pixels; a particle is recycled at the right edge once it is 64
				// pixels past the left, offset by cameraOffsetX.
				if (particlePool[i].x < -65536 - cameraOffsetX) {
					particlePool[i].x = 245760
							+ (MathUtil.randomRange(0, 240) << 10) - cameraOffsetX;
					particlePool[i].y = 0 + (MathUtil.randomRange(0, 240) << 10);
					particlePool[i].vx = -MathUtil.randomRange(1024 * ((i >> 2) + 1),
							3072 * ((i >> 2) + 1));
				}
			}
			return;
		}
		// During cutscene 3, up to phase 4, type 5 particles that go more than 64 pixels above the
		// top restart 240 to 360 pixels down with a random direction. They restart faster and over
		// a wider x range from phase 4 on.
		if (type == 5) {
			if (cutscene == 3 && cutscenePhase <= 4) {
				for (int i = 0; i < particlePool.length; i++) {
					if (particlePool[i].y < -65536) {
						if (cutscenePhase < 4) {
							particlePool[i].x = 0
									+ (MathUtil.randomRange(240, 480) << 10)
									- cameraOffsetX;
							particlePool[i].y = 245760
									+ (MathUtil.randomRange(0, 120) << 10);
							particlePool[i].vx = MathUtil.randomDirectionX(640) << 3;
							particlePool[i].vy = MathUtil.directionY(640) << 4;
						}
						if (cutscenePhase >= 4) {
							particlePool[i].x = 0
									+ (MathUtil.randomRange(0, 240) << 10)
									- cameraOffsetX;
							particlePool[i].y = 245760
									+ (MathUtil.randomRange(0, 120) << 10);
							particlePool[i].vx = MathUtil.randomDirectionX(768) << 3;
							particlePool[i].vy = MathUtil
									.directionY(768) << 3;
						}
						if (cutscenePhase == 255) {
							particlePool[i].y = 0
									+ (MathUtil.randomRange(0, 15) << 10);
							particlePool[i].y = 15;
						}
					}
				}
				return;
			}
			// Outside that cutscene, type 5 particles recycle like type 4 but over y 0 to 120.
			for (int i = 0; i < particlePool.length; i++) {
				if (particlePool[i].x < -65536 - cameraOffsetX) {
					particlePool[i].x = 245760
							+ (MathUtil.randomRange(0, 240) << 10) - cameraOffsetX;
					particlePool[i].y = 0 + (MathUtil.randomRange(0, 120) << 10);
					particlePool[i].vx = -MathUtil.randomRange(1024 * ((i >> 2) + 1),
							3072 * ((i >> 2) + 1));
				}
				if (cutscenePhase == 255) {
					particlePool[i].y = 0
							+ (MathUtil.randomRange(0, 15) << 10);
					particlePool[i].y = 30;
				}
			}
		}
	}

	/**
	 * Starts a cutscene at phase 0 with the set-up it needs. Cutscene 1 clears the player's flag 2
	 * and hides the play soft keys; 2 forces key 8; 3 records shakeBaseY, puts both characters in
	 * state 0 with stateFlags bit 1 set, and scatters the particles, so particlePool must already
	 * exist.
	 */
	public static void startCutscene(int cutsceneId) {
		cutscene = cutsceneId;
		cutscenePhase = 0;
		if (cutscene == 1) {
			activeSprite.flags &= ~2;
			bossDefeated = false;
			setPlaySoftKeys(0, 0);
		} else
			switch (cutscene) {
			case 2:
				forceRightKey(8);
				break;
			case 3:
				bossDefeated = false;
				setPlaySoftKeys(0, 0);
				shakeBaseY = activeSprite.y;
				soldier.flags &= ~0x40;
				slug.flags &= ~0x40;
				soldier.state = 0;
				slug.state = 0;
				soldier.stateFlags |= 1;
				slug.stateFlags |= 1;
				soldier.flags &= ~0x80000;
				slug.flags &= ~0x80000;
				for (int i = 0; i < particlePool.length; i++) {
					particlePool[i].vx = MathUtil.randomDirectionX(640) << 3;
					particlePool[i].vy = MathUtil
							.directionY(640) << 3;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Leaves the result screen with wipe 45 or 48, chosen by hintVariant; both end in state 104.
	 */
	private static void showHighScores() {
		if (hintVariant == 0)
			startTransition(2, 45);
		else
			startTransition(2, 48);
	}

	/**
	 * Advances the stage-end sequence by one call, and only while no cutscene runs. The short path
	 * waits 16 calls, then clears the forced keys and sets the player's flag 2. The long path
	 * moves sequenceStep through 0, 1, 2, 3, 5, 6, 8 and 9, passing several steps in one call when
	 * their conditions already hold; mission 5 leaves at step 5 for cutscene 3.
	 */
	public static void updateSequence() {
		if (cutscene != 0) {
			return;
		}
		if (shortSequence && sequenceStep == 0
				&& ++sequenceTimer == 16) {
			clearForcedKeys();
			activeSprite.flags |= 2;
			sequenceStep = 1;
		}
		if (!shortSequence) {
			sequenceTimer++;
			if (sequenceStep == 0) {
				// At step 0 with the slug in control, the slug keeps updating and the step stays
				// the same; otherwise the soldier enters state 2 and the step moves to 1.
				if (activeSprite == slug)
					slug.update();
				else {
					resetSound(24);
					defaultHandler.age = -1;
					soldier.state = 2;
					sequenceStep = 1;
					sequenceTimer = 0;
				}
				bossDefeated = false;
				setPlaySoftKeys(0, 0);
			}
			if (sequenceStep == 1) {
				resetSound(24);
				if (slug.energy > 0)
					clearFlags |= 4;
				sequenceStep = 2;
				sequenceTimer = 0;
			}
			// Step 2 waits until the soldier has flag 2 and stateFlags bit 1 both set.
			if (sequenceStep == 2 && (soldier.flags & 2) != 0 && (soldier.stateFlags & 1) != 0) {
				sequenceStep = 3;
				sequenceTimer = 0;
			}
			// Step 3 clears flag 2, drops any power level other than 2 back to 0, and reapplies
			// the soldier's animations for that level.
			if (sequenceStep == 3) {
				soldier.flags &= ~2;
				if (soldier.powerLevel != 2)
					soldier.powerLevel = 0;
				soldier.setAnimation(2, 1 + soldier.powerLevel);
				soldier.setAnimation(3, 20 + soldier.powerLevel);
				sequenceStep = 5;
				sequenceTimer = 0;
			}
			if (sequenceStep == 5) {
				if (GameConfig.missionNumber != 5) {
					if (sequenceTimer == 16) {
						spawnEffect(10, camera.x >> 10,
								camera.y >> 10);
					}
					if (sequenceTimer > 16) {
						sequenceStep = 6;
						sequenceTimer = 0;
					}
				} else {
					startCutscene(3);
					sequenceTimer = 0;
					sequenceStep = 10;
				}
			}
			// Step 6 fires 16 calls after step 5 ends: it puts every listed entity in state 2 and
			// stops the camera.
			if (sequenceStep == 6 && sequenceTimer == 16) {
				Node node = actorHead.next;
				for (; node != actorHead; node = node.next) {
					node.state = 2;
				}
				sequenceStep = 8;
				sequenceTimer = 0;
				camera.moving = 0;
			}
			// sequenceResult becomes 1 only after soldier has cleared flag 2 while stateFlags
			// bit 1 is set.
			if (sequenceStep == 8 && (soldier.flags & 2) == 0 && (soldier.stateFlags & 1) != 0) {
				sequenceResult = 1;
				sequenceStep = 9;
				sequenceTimer = 0;
			}
		}
	}

	/**
	 * Handles and draws the difficulty menu for state 8. Left and right wrap through the
	 * MENU_SELECT_TEXT rows. A touch on the highlighted row, select or the 2112 mask confirms and
	 * starts wipe 19, which loads the character select images during the wipe and then enters
	 * state 4; back returns to the main menu through wipe 6.
	 */
	private void drawDifficultyMenu() {
		if (inputReady) {
			confirmed = false;
			int result;
			if ((result = findPressedCell()) >= 0) {
				if (difficultyChoice == result) {
					confirmed = true;
				} else {
					playSound(9, 1);
				}
				difficultyChoice = result;
			}
			if (isLeftPressed()) {
				difficultyChoice = ((difficultyChoice + Renderable.MENU_SELECT_TEXT.length) - 1)
						% Renderable.MENU_SELECT_TEXT.length;
				playSound(9, 1);
			} else if (isRightPressed()) {
				difficultyChoice = (difficultyChoice + 1) % Renderable.MENU_SELECT_TEXT.length;
				playSound(9, 1);
			} else if (isBackPressed()) {
				playSound(11, 1);
				startTransition(2, 6);
			} else if (isSelectPressed()
					|| Input.wasPressed(2112)) {
				confirmed = true;
			}
			if (confirmed) {
				playSound(10, 1);
				startTransition(2, 19);
				cooldown = 5;
			}
		}

		GameGraphics.resetStyle();
		GameGraphics.drawMenuBackground();
		GameGraphics.drawPanel(GameGraphics.typeFive);
		GameGraphics.drawTitleBar(true, 64);
		font.drawString(GameGraphics.getPainter(), lookupName(27), centerX,
				84, 3);

		int y;
		for (int i = 0; i < Renderable.MENU_SELECT_TEXT.length; i++) {
			y = 150 + i * 44;

			// Mode 0 is idle, 1 highlighted and 2 pressed; pressed text is drawn one pixel lower.
			int mode = (i == difficultyChoice ? (cooldown > 0) ? 2 : 1 : 0);
			GameGraphics.drawFrame(GameGraphics.getHudImage(14), mode, centerX, y);
			font.drawString(GameGraphics.getPainter(), Renderable.MENU_SELECT_TEXT[i], centerX + 1,
					y - 1 + ((mode == 2) ? 1 : 0), 3);
		}
	}

	/**
	 * Draws the two yes/no rows at y 185 and 229 and highlights the row at index. States 6 and 9,
	 * the quit sub menu and the continue prompt use it.
	 */
	private void drawYesNoItems(int index) {
		int titleID = 0;
		for (int i = 0; i < yesNoLabelIds.length; i++) {
			titleID = yesNoLabelIds[i];
			GameGraphics.setColor(0xffffff);
			itemY = 185 + i * 44;

			int mode = (i == index ? (cooldown > 0) ? 2 : 1 : 0);
			GameGraphics.drawFrame(GameGraphics.getHudImage(14), mode, centerX, itemY);
			font.drawString(GameGraphics.getPainter(), lookupName(titleID), centerX + 1,
					itemY - 1 + ((mode == 2) ? 1 : 0), 3);
		}
	}

	/**
	 * Handles and draws the four options rows, for the main menu (state 2) and the pause menu (sub
	 * menu 2). Touching the highlighted row, or select, confirms it. Back leaves through wipe 37
	 * to the pause list or wipe 8 to the main menu.
	 */
	private void drawOptionsMenu(boolean inPauseMenu) {
		if (optionActions == null) {
			optionLabelIds = new byte[4];
			optionActions = new byte[4];
			optionLabelIds[0] = 19;
			optionActions[0] = 0;
			optionLabelIds[1] = 20;
			optionActions[1] = 1;
			optionLabelIds[2] = 21;
			optionActions[2] = 2;
			optionLabelIds[3] = 22;
			optionActions[3] = 3;
		}

		confirmed = false;
		final int itemLength = optionActions.length;
		if (this.inputReady) {
			int result;
			if ((result = findPressedCell()) >= 0) {
				if (result == encodedIndex) {
					confirmed = true;
				} else {
					playSound(9, 1);
				}
				encodedIndex = result;
			}
			if (isLeftPressed()) {
				if (itemLength > 1) {
					encodedIndex = (encodedIndex - 1 + itemLength)
							% itemLength;
					playSound(9, 1);
				}
			} else if (isRightPressed()) {
				if (itemLength > 1) {
					encodedIndex = (encodedIndex + 1) % itemLength;
					playSound(9, 1);
				}
			} else if (isBackPressed()) {
				playSound(11, 1);
				if (inPauseMenu) {
					startTransition(2, 37);
				} else {
					startTransition(2, 8);
				}
			} else if (isSelectPressed() || Input
					.wasPressed(2112)) {
				confirmed = true;
			}
		}
		if (this.confirmed) {
			cooldown = 3;
			// optionActions maps each row to an action code: 0 is the level value, 1 is sound, 2 is
			// music and 3 is the input mode. optionLabelIds holds the label text id drawn for the
			// same row.
			if (optionActions[encodedIndex] == 0) {
				// The level value cycles through the entries of volumeLevels and wraps to the first
				// after the last.
				setVolumeLevel((volumeIndex + 1) % volumeLevels.length);
			} else if (optionActions[encodedIndex] == 3) {
				// Action 3 flips touchPadSetting; switching it on also calls flushCache.
				if ((touchPadSetting ^= 1) == 1)
					flushCache();
			} else if (optionActions[encodedIndex] == 1) {
				Audio.setSoundEnabled(!Audio.isSoundEnabled());
				if (!inPauseMenu && Audio.isSoundEnabled())
					playSound(7, -1);
			} else if (optionActions[encodedIndex] == 2) {
				Audio.setMusicEnabled(!Audio.isMusicEnabled());
			}
			// The confirm sound plays only while music is enabled, and not for the input mode row.
			if (Audio.isMusicEnabled() && optionActions[encodedIndex] != 3) {
				playSound(10, 1);
			}
		}

		GameGraphics.resetStyle();

		String valueStr = null;
		String keyStr = null;
		// Panel type six suits a two-row list; with four rows, panel type three is drawn.
		GameGraphics.drawPanel(optionActions.length == 2 ? GameGraphics.typeSix : GameGraphics.typeThree);
		GameGraphics.drawTitleBar(true, 64);
		font.drawString(GameGraphics.getPainter(), lookupName(2), centerX,
				84, 3);

		for (int i = 0; i < optionLabelIds.length; i++) {
			byte labelID = optionLabelIds[i];
			GameGraphics.setColor(0xffffff);
			int y = 150 + i * 44;
			final int mode = (i == encodedIndex ? (cooldown > 0) ? 2 : 1 : 0);
			GameGraphics.drawFrame(GameGraphics.getHudImage(14), mode, centerX, y);
			if (optionActions[i] == 0) {
				valueStr = String.valueOf(volumeIndex + 1);
			} else if (optionActions[i] == 3) {
				valueStr = lookupName((touchPadSetting == 1) ? 17 : 18);
			} else if (optionActions[i] == 1) {
				valueStr = lookupName(Audio.isSoundEnabled() ? 17 : 18);
			} else {
				valueStr = lookupName(Audio.isMusicEnabled() ? 17 : 18);
			}
			keyStr = lookupName(labelID);
			// Labels sit about 60 left of centre and values 64 right of it.
			int keyX = centerX - 61 + 1;
			int valueX = centerX + 63 + 1;
			int textY = y + ((mode == 2) ? 1 : 0);

			font.drawString(GameGraphics.getPainter(), keyStr, keyX, textY, 3);

			if (optionActions[i] == 0) {
				GameImage digits;
				// The digit strip holds ten equal glyphs, so the shown number, volumeIndex + 1,
				// must stay within 0..9 to index a glyph.
				int digitWidth = (digits = GameGraphics.getHudImage(9)).width() / 10;
				int digitHeight = digits.height();
				GameGraphics.drawImageRegion(digits, digitWidth * (volumeIndex + 1), 0,
						digitWidth, digitHeight, 0, valueX, textY, 3);
			} else {
				font.drawString(GameGraphics.getPainter(), valueStr, valueX, textY, 3);
			}
		}
	}

	/**
	 * Handles and draws the help screen. Up and down pick the tab, and the 260 and 16392 hold
	 * masks scroll the rows. When neither scroll key is held, the slider's position sets itemIndex
	 * instead, so dragging the slider and key scrolling agree.
	 */
	private void drawHelpMenu(boolean inPauseMenu) {
		GameGraphics.resetStyle();
		this.pageRows = 3;
		int tabLength = helpTexts.length;
		// helpTab is used here as the selected tab index and itemIndex as the scroll row within
		// it; switching tabs resets both the row and the slider.
		String[] tabLines = helpTexts[helpTab];
		int itemCount = tabLines.length;
		if (inputReady) {
			int selected;
			if ((selected = findPressedCell()) >= 0
					&& selected != helpTab) {
				helpTab = selected;
				itemIndex = 0;
				slider.setValue(0);
			}
			if (isUpPressed()) {
				if (--helpTab < 0) {
					helpTab = 0;
				} else {
					itemIndex = 0;
					slider.setValue(0);
				}
			} else if (isDownPressed()) {
				if (++helpTab >= tabLength) {
					helpTab = tabLength - 1;
				} else {
					itemIndex = 0;
					slider.setValue(0);
				}
			} else if (Input.isHeld(260)) {
				itemIndex--;
				if (itemIndex <= 0) {
					itemIndex = 0;
				}
			} else if (Input.isHeld(16392)) {
				itemIndex++;
				if (helpTab == 0) {
					// Tab 0 scrolls through Renderable.pages instead of text rows and stops at the
					// last page.
					itemIndex = itemIndex >= (Renderable.pages.length - 1) ? (Renderable.pages.length - 1) : itemIndex;
				} else if (itemIndex + pageRows >= itemCount) {
					itemIndex = itemCount - pageRows;
				}
			} else if (isBackPressed()) {
				// The top-right action leaves the help screen; the inPauseMenu flag picks which phase 2
				// screen it returns to.
				playSound(11, 1);
				if (inPauseMenu) {
					startTransition(2, 36);
				} else {
					startTransition(2, 14);
				}
			}
			boolean keyPressed = Input.isHeld(16392) ? true : Input.isHeld(260) ? true : false;
			int sliderValue = 0;
			if (keyPressed) {
				if (helpTab == 0) {
					sliderValue = ((itemIndex) * slider.getRange() / (Renderable.pages.length - 1));
				} else {
					// The scroll position maps onto the slider range over itemCount - pageRows
					// positions, so the last window of pageRows rows sits at full range; itemCount
					// must exceed pageRows or this divides by zero.
					sliderValue = ((itemIndex) * slider.getRange() / (itemCount - pageRows));
				}
				slider.setValue(sliderValue);
			} else {
				if (slider.getDelta() >= 0) {
					if (helpTab == 0) {
						itemIndex = (Renderable.pages.length - 1)
								* slider.getValue() / slider.getRange();
					} else {
						itemIndex = (itemCount - pageRows)
								* slider.getValue() / slider.getRange();
					}
				}
			}
		}
		GameGraphics.drawPanel(GameGraphics.typeOne);
		GameGraphics.drawTitleBar(true, 25);
		font.drawString(GameGraphics.getPainter(), lookupName(4), centerX,
				46, 3);
		GameGraphics.setColor(0xe54b00);
		GameGraphics.drawTextBold(Renderable.titles[helpTab], centerX + 1, 103, 3);

		int bracketOffset = (GameGraphics.measureText(Renderable.titles[helpTab]) >> 1) + 10;
		GameGraphics.drawText("\u3010", centerX - bracketOffset, 103, 3);
		GameGraphics.drawText("\u3011", centerX + bracketOffset, 103, 3);
		GameGraphics.resetStyle();
		// Tab 0 draws a picture page. Page 0 uses four frameRects pieces of overlay 10, pages 1
		// and 2 use fifths of overlay 9, page 4 uses overlay 11, and any other page uses three
		// pieces of overlay 8. listX is where that page's text list starts.
		if (helpTab == 0) {
			int index = itemIndex;
			int listX = 262;
			short[][] data = frameRects;
			if (index == 0) {
				GameImage img = GameGraphics.getOverlayImage(10);
				GameGraphics.drawImageRegion(img, data[2][0], data[2][1], data[2][2],
						data[2][3], 0, 220, 172, 40);
				GameGraphics.drawImageRegion(img, data[3][0], data[3][1], data[3][2],
						data[3][3], 0, 223, 172, 36);
				GameGraphics.drawImageRegion(img, data[0][0], data[0][1], data[0][2],
						data[0][3], 0, 222, 228, 33);
				GameGraphics.drawImageRegion(img, data[1][0], data[1][1], data[1][2],
						data[1][3], 0, 222, 236, 17);
			} else if (index == 1) {
				GameImage img = GameGraphics.getOverlayImage(9);
				// img.width() / 5 << 2 is four fifths in, the fifth frame of the strip.
				GameGraphics.drawImageRegion(img, img.width() / 5 << 2, 0,
						img.width() / 5, img.height(), 0, 177, 164, 3);
				GameGraphics.drawImageRegion(img, img.width() / 5 * 3, 0,
						img.width() / 5, img.height(), 0, 177, 245, 3);
				listX = 209;
			} else if (index == 2) {
				GameImage img = GameGraphics.getOverlayImage(9);
				GameGraphics.drawImageRegion(img, img.width() / 5 << 1, 0,
						img.width() / 5, img.height(), 0, 194, 148, 3);
				GameGraphics.drawImageRegion(img, 0, 0, img.width() / 5,
						img.height(), 0, 168, 220, 3);
				GameGraphics.drawImageRegion(img, img.width() / 5, 0,
						img.width() / 5, img.height(), 0, 221, 220, 3);
				listX = 260;

			} else if (index == 4) {
				GameImage img = GameGraphics.getOverlayImage(11);
				GameGraphics.drawImageIfPresent(img, 197, 152, 0x11);
			} else {
				GameImage img = GameGraphics.getOverlayImage(8);
				GameGraphics.drawImageRegion(img, 0, 0, 48, 48, 0, 205, 165, 3);
				GameGraphics.drawImageRegion(img, 48, 0, 51, 68, 0, 204, 216, 24);
				GameGraphics.drawImageRegion(img, 99, 0, 51, 52, 0, 205, 216, 20);
				listX = 265;
			}
			GameGraphics.drawMenuList(Renderable.pages[index], 0, 34, 20,
					Renderable.pages[index].length, listX);
		} else {
			// text pages are laid out 14 characters wide, 6 rows visible
			int row = 6;
			int lineChars = 14;
			int blockWidth = lineChars * GameGraphics.getCharWidth();
			int x = centerX - blockWidth / 2;
			GameGraphics.drawTextLines(HelpPages.lines[helpTab], itemIndex, 48, row, pageRows, x,
					(49 + 80), 288);
		}
		// Every tab box is drawn from box 0 of MenuLayout.boxes at the position in row 4 + i; the
		// selected tab is then drawn again with box 1.
		GameImage tabImage = GameGraphics.getHudImage(16);
		for (int i = 0; i < helpTexts.length; i++) {
			GameGraphics.drawImageRegion(tabImage, MenuLayout.boxes[0][0], MenuLayout.boxes[0][1],
					MenuLayout.boxes[0][2], MenuLayout.boxes[0][3], 0, MenuLayout.boxes[i + 4][0],
					MenuLayout.boxes[i + 4][1], 3);
		}
		GameGraphics.drawImageRegion(tabImage, MenuLayout.boxes[1][0], MenuLayout.boxes[1][1], MenuLayout.boxes[1][2],
				MenuLayout.boxes[1][3], 0, MenuLayout.boxes[4 + helpTab][0],
				MenuLayout.boxes[4 + helpTab][1], 3);
		GameGraphics.setColor(0xFFFFFF);
		// The scroll bar is a line at x 540 with a 10 by 50 thumb at y 119 plus the slider value.
		GameGraphics.drawLine(540, 109, 540, 308);
		GameGraphics.drawRect(535, 119 + slider.getValue(), 10, 50);
		GameGraphics.setColor(0);
		GameGraphics.fillRect(535, 119 + slider.getValue(), 10, 50);
	}

	/**
	 * Each sub menu sets its transition, soft keys and touch grid. Only sub menu 0 turns the d-pad on, and only
	 * sub menu 1 entered from sub menu 0 resets the cursor and audio.
	 */
	private void setSubMenu(byte state) {
		byte previous = subMenu;
		subMenu = state;
		switch (subMenu) {
		case 0:
			pauseIndex = 0;
			// A pending wipe action, such as 43 after the last life is lost, takes priority over
			// the usual wipe 27 back to play. Mission 5 in cutscene phase 2 starts wipe 49, which
			// sets phase 3 and stops the boss.
			if (pendingMessage > 0) {
				startTransition(2, pendingMessage);
			} else if (GameConfig.missionNumber == 5 && cutscenePhase == 2) {
				startTransition(2, 49);
			} else {
				startTransition(1, 27);
			}

			setSoftKeys(playLeftSoftKey, playRightSoftKey);
			// Audio is stopped when play resumes outside the continue prompt.
			if (continueChoice == 0) {
				Audio.stopAudio();
			}
			setGrid(null);
			break;

		case 1:
			// Coming from play resets the pause row to 0 and resets audio; returning from options,
			// help or the quit prompt keeps the row.
			if (previous == 0) {
				pauseIndex = 0;
				startTransition(1, 25);
				Audio.resetAudio();
			} else {
				startTransition(1, 25);
			}
			setSoftKeys(1, 3);
			// The slug dying loop stops while the pause list shows.
			stopSlugDyingLoop();
			setGrid(pauseRects);
			break;
		case 2:
			encodedIndex = 0;
			startTransition(1, 33);
			setSoftKeys(4, 3);

			setGrid(optionsRects);
			break;
		case 3:
			itemIndex = 0;
			helpTab = 0;
			startTransition(1, 35);
			setSoftKeys(0, 3);
			setGrid(helpTabRects);
			addHelpSlider();
			break;
		case 4:
			subMenuIndex = 1;
			startTransition(1, 29);
			setSoftKeys(1, 3);

			setGrid(yesNoRects);
			break;
		default:
			break;
		}
		setDpadActive(subMenu == 0);
	}

	/**
	 * Moves start toward end by one step of dt out of duration, adding minStep so it keeps moving.
	 * Example: start 0, end 100, dt 1, duration 5, minStep 2 gives t = 2000 and result 0 + 20 + 2
	 * = 22. Once a step would reach or pass end (start 99 gives 101), remainingProduct is 0 or
	 * below and end is returned. If duration is not above dt, start comes back unchanged.
	 */
	private static int interpolate(int start, int end, int dt, int duration,
			int minStep) {
		long remainingProduct = 0;
		int result = start;
		if (duration > dt) {
			int t = 100 * dt * (end - start) / duration;
			result = start + t / 100 + ((t == 0) ? 0 : ((t > 0) ? minStep
					: -minStep));
			remainingProduct = t * (100L * end - 100L * result);
			result = remainingProduct <= 0 ? end : result;
		}
		return result;
	}


    /**
     * Corner touch regions and one full-screen region, made by initGameSettings. isSelectPressed
     * and isBackPressed read the top corners, so initGameSettings must run before any menu input.
     */
    private static CachedResource topLeftRegion, topRightRegion, bottomLeftRegion, bottomRightRegion, fullScreenRegion;




    /**
     * Ammo of the current weapon; Integer.MIN_VALUE with the pistol.
     */
    public static int ammo;
    /**
     * Two counters that startStage and resetPlayer reset to 0.
     */
    public static int[] counters;


    /**
     * Handles and draws the high score table for states 5 and 104. In state 104, select or the
     * 2112 mask leaves; in state 5, back does. Both go through wipe 16 to the main menu. Rows
     * appear one at a time as sceneTimer climbs to 48.
     */
    private void drawHighScores() {
        if (this.inputReady) {
            boolean onPauseScreen = currentState == 104;
            boolean confirmed = onPauseScreen && (isSelectPressed() || Input.isKeyDown(2112));
            if (confirmed || !onPauseScreen && isBackPressed()) {
                startTransition(2, 16);
                playSound(11, 1);
            } else {
                if (highScoresScrollable) {
                    if (Input.isKeyPressed(260)) {
                        if (scoreScrollOffset > 0) {
                            playSound(9, 1);
                        }
                        scoreScrollOffset--;
                        scoreScrollOffset = scoreScrollOffset <= 0 ? 0 : scoreScrollOffset;
                    } else if (Input.isKeyPressed(16392)) {
                        if (scoreScrollOffset + visibleScoreRows < defaultScores.length) {
                            playSound(9, 1);
                        }
                        scoreScrollOffset++;
                        // The scroll offset is clamped so the visible window of visibleScoreRows rows
                        // never goes past the end of defaultScores.
                        scoreScrollOffset = scoreScrollOffset + visibleScoreRows >= defaultScores.length ? defaultScores.length - visibleScoreRows : scoreScrollOffset;
                    }
                }
            }
        }
        if (sceneTimer < 48) {
            sceneTimer++;
        }
        GameGraphics.drawMenuBackground();
        GameGraphics.drawPanel(GameGraphics.typeOne);
        GameGraphics.resetStyle();
        // The banner appears after frame 4 and the rows start after frame 8.
        if (sceneTimer > 4) {
            var frameImage = GameGraphics.getHudImage(22);
            GameGraphics.drawImageRegionScaled(frameImage, 0, 0, frameImage.width(), frameImage.height() / 3, 0, centerX, 66, 33);
            var iconImage = GameGraphics.getHudImage(15);
            GameGraphics.drawImageIfPresent(iconImage, centerX, 67, 17);
        }
        if (sceneTimer > 8) {
            var slotImage = GameGraphics.getHudImage(21);
            var slotWidth = slotImage.width() / 10;
            var slotHeight = slotImage.height();
            // One more row appears every 4 frames after frame 8. sceneTimer stops at 48, so at
            // most 10 rows show, which matches the 10 high scores.
            for (int slot = 0; slot < (sceneTimer - 8) >> 2; slot++) {
                // With scrolling, rows before scoreScrollOffset are skipped, and the window holds
                // defaultScores.length - visibleScoreRows rows, 5 with the defaults.
                if (!highScoresScrollable || (slot >= scoreScrollOffset && slot - scoreScrollOffset < defaultScores.length - visibleScoreRows)) {
                    // The row at highScoreRank blinks once the intro ends at frame 48. It is
                    // hidden on three of every four tickCount values.
                    if (slot != this.highScoreRank || sceneTimer != 48 || this.tickCount % 4 >= 3) {
                        this.itemY = 127 + ((slot - scoreScrollOffset) * 47);
                        // Each row draws its rank, an icon from HUD image 8 and the score, 47
                        // units apart starting at y 127.
                        GameGraphics.drawDigits(slotImage, slot + 1, 203, this.itemY, 40, 0, slotWidth, slotHeight);
                        var iconW = GameGraphics.getHudImage(8).width() / 14;
                        var iconH = GameGraphics.getHudImage(8).height() >> 1;
                        GameGraphics.drawDigits(GameGraphics.getHudImage(8), 0, 204, this.itemY, 36, 1, iconW, iconH);
                        GameGraphics.drawDigits(slotImage, this.highScores[slot], 490, this.itemY, 40, 0, slotWidth, slotHeight);
                    }
                }
            }
        }
        if (highScoresScrollable) {
            GameGraphics.advanceFrame();
            if (scoreScrollOffset >= 1) {
                GameGraphics.drawScrollArrow(-1, 95, 312);
            }
            if (scoreScrollOffset <= defaultScores.length - visibleScoreRows - 1) {
                GameGraphics.drawScrollArrow(1, 95, 312);
            }
        }
    }

    private static boolean isUpPressed() {
        return Input.isKeyDown(260);
    }

    private static boolean isDownPressed() {
        return Input.isKeyDown(16392);
    }

    private static boolean isLeftPressed() {
        return Input.isKeyDown(1040);
    }

    private static boolean isRightPressed() {
        return Input.isKeyDown(4128);
    }

    /**
     * Key mask 1 or a touch on the top-left corner region.
     */
    private static boolean isSelectPressed() {
        return Input.isKeyDown(1) || topLeftRegion.isHit();
    }

    /**
     * Key mask 2 or a touch on the top-right corner region.
     */
    private static boolean isBackPressed() {
        return Input.isKeyDown(2) || topRightRegion.isHit();
    }

    /**
     * Resets play for a stage start: removes every listed entity and sets up the soldier as the
     * player with the pistol, full grenades and an empty clear tally. It requests the mission
     * track through DigitSprite.pendingSound: mission 3 gives (2 << 4) | 1 = 33, and tick plays 33
     * >> 4 = 2, the "002" MIDI.
     */
    public static void startStage() {
        fastMode = true;
        // The mission's track, 000 to 004, is asked for as a sound request.
        DigitSprite.pendingSound = GameConfig.missionNumber - 1 << 4 | 1;
        removeByTags(65535);
        soldier.init(difficulty);
        soldier.init(0, 0, 0);
        activeSprite = soldier;
        clearRescuedPrisoners();
        currentWeapon = 1;
        ammo = Integer.MIN_VALUE;
        grenadeIndex = 0;
        // Both grenade counts start at 10 and both counters start at 0.
        for (int i = 1; i >= 0; i--) {
            grenadeCounts[i] = 10;
            counters[i] = 0;
        }
        clearStep = 0;
        clearFlags = 0;
        stageScore = 0;
        clearFlags = 0;
        for (int bonusIndex = tallyIconPos.length - 1; bonusIndex >= 0; bonusIndex--) {
            tallyIconPos[bonusIndex] = 0;
        }
        prisonersTallied = 0;
        bonusProgress = 0;
        stepTimer = 0;
        fadeMode = 0;
        cutscene = 0;
        cutscenePhase = 0;
    }

    /**
     * Adds points and caps the total at 9999999.
     */
    public static void addScore(int amount) {
        score += amount;
        if (score > 9999999) {
            score = 9999999;
        }
    }

    /**
     * Stops the player's motion, sets its flag 8 and zeroes both counters. The slug is also put
     * back on its first frame.
     */
    public static void resetPlayer() {
        activeSprite.flags |= 8;
        activeSprite.speed = 0;
        activeSprite.moveX = 0;
        activeSprite.moveY = 0;
        counters[0] = 0;
        counters[1] = 0;
        if (activeSprite == slug) {
            slug.frame = Hero.frames[0];
        }
    }

    /**
     * Takes a life, returns to the pistol, refills the current grenade count to 10 and clears the
     * rescued list. While lives remain, only the soldier respawns here.
     */
    public static void loseLife() {
        lives--;
        setWeapon(1);
        grenadeCounts[grenadeIndex] = 10;
        clearRescuedPrisoners();
        // No lives are left. With coins the continue prompt opens; with no coins the wipe
        // of action 43 ends play.
        if (lives < 0) {
            Platform.stopSound();
            lives = 0;
            // Coins count as left whenever they are not 0, so Integer.MIN_VALUE (no limit) always
            // allows a continue. continueChoice 1 opens the prompt with the yes/no grid, the pad
            // off and the continue soft keys.
            if (coins != 0) {
                continueChoice = 1;
                setGrid(yesNoRects);
                setDpadActive(false);
                clearForcedKeys();
                setPlaySoftKeys(1, 0);
            }
            if (coins == 0) {
                startTransition(2, 43);
                return;
            }
        } else if (activeSprite == soldier) {
            soldier.respawn();
        }
    }

    /**
     * Places the player at the start of a section. Outside world 4, the soldier enters 32 pixels
     * (32768) left of the view, or 40 pixels when on the slug. In world 1 or 5, episode 1, it
     * starts 32 pixels in and 32 pixels up and leaves the slug. In world 4 the slug spawns 40
     * pixels left of the view.
     */
    public static void placePlayerAtStart() {
        activeSprite.vx = 0;
        activeSprite.vy = 0;
        if (GameConfig.worldIndex != 4) {
            activeSprite.flags |= 1;
            if (activeSprite != slug) {
                if (GameConfig.worldIndex == 1 && GameConfig.episodeIndex == 2) {
                    slug.spawn(0, difficulty, 97, 1027, 207);
                }
                if (GameConfig.worldIndex == 3 && GameConfig.episodeIndex == 2) {
                    slug.spawn(0, difficulty, 97, 1200, 203);
                }
                if ((GameConfig.worldIndex == 1 || GameConfig.worldIndex == 5) && GameConfig.episodeIndex == 1) {
                    activeSprite.x = 32768 - GameConfig.cameraX;
                    activeSprite.y = -32768 - GameConfig.anchorY;
                    activeSprite.flags &= -3;
                    soldier.release();
                } else {
                    activeSprite.x = -32768 - GameConfig.cameraX;
                    activeSprite.y = GameConfig.cameraY - GameConfig.anchorY;
                }
            } else {
                activeSprite.x = -40960 - GameConfig.cameraX;
                activeSprite.y = GameConfig.cameraY - GameConfig.anchorY;
            }
            activeSprite.targetX = activeSprite.x;
            activeSprite.targetY = activeSprite.y;
        } else {
            slug.spawn(1, difficulty, 1, ((-40) - (GameConfig.cameraX >> 10)), GameConfig.cameraY >> 10);
            activeSprite.flags &= 0xfdf7ffe4;
            activeSprite.pending = 0;
            slug.setBusyTimer(0);
        }
        // A start left of the screen forces input 8 until clearForcedKeys runs.
        if (activeSprite.x < 0) {
            forceRightKey(8);
        }
    }

    /**
     * Ends the stage intro: clears fastMode and resets the scene timer and scroll.
     */
    public static void endStageIntro() {
        fastMode = false;
        sceneTimer = 0;
        scrollY = 0;
    }

    /**
     * For example, difficulty 0 with weapon 3 reads row 1, {30, 20, 15, 100}. The first pick-up
     * gives 30; another at 30 adds 20 to make 50; another at 50 adds 15 to make 65; the total
     * never passes 100.
     */
    public static void setWeapon(int weaponId) {
        if (weaponId != 1) {
            // weaponAmmo has five rows per difficulty and is indexed by weapon minus 2. Each row
            // holds the starting ammo, the amount added at or below it, the amount added above it,
            // and a cap.
            int[] ammoRow = weaponAmmo[(difficulty * 5) + weaponId - 2];
            if (currentWeapon != weaponId) {
                ammo = ammoRow[0];
                soldier.mode = 0;
            } else {
                if (ammo > ammoRow[0]) {
                    ammo += ammoRow[2];
                } else {
                    ammo += ammoRow[1];
                }
                if (ammo > ammoRow[3]) {
                    ammo = ammoRow[3];
                }
            }
        }
        currentWeapon = weaponId;
        if (weaponId == 1) {
            // Weapon 1, the pistol, has no ammo count, marked by Integer.MIN_VALUE. This also lets the
            // first call with another weapon take the reset branch.
            ammo = Integer.MIN_VALUE;
        }
        // Resets the soldier's animation slots 0 and 1 to 1 and 20 plus its powerLevel.
        if (activeSprite == soldier) {
            soldier.setAnimation(0, 1 + soldier.powerLevel);
            soldier.setAnimation(1, 20 + soldier.powerLevel);
            soldier.moveY = 0;
        }
    }

    public static void addGrenades() {
        grenadeCounts[grenadeIndex] = grenadeCounts[grenadeIndex] + 10;
        // Grenade counts go up in steps of 10, capped at 99.
        if (grenadeCounts[grenadeIndex] > 99) {
            grenadeCounts[grenadeIndex] = 99;
        }
    }

    /**
     * Stores a rescued prisoner in the first free slot and counts it in both the stage and run
     * totals. With all 16 slots used, the call does nothing.
     */
    public static void addRescuedPrisoner(String labelText, int labelItem) {
        for (int labelSlot = 0; labelSlot < freedNames.length; labelSlot++) {
            if (freedNames[labelSlot] == null) {
                freedNames[labelSlot] = labelText;
                freedItems[labelSlot] = labelItem;
                prisonersFreed++;
                totalPrisonersFreed++;
                return;
            }
        }
    }

    /**
     * Empties the blast queue; blastQueueClock keeps its value.
     */
    private static void clearEffectQueue() {
        queuedBlastCount = 0;
        for (int i = 75; i >= 0; i--) {
            queuedBlastTypes[i] = -1;
        }
    }

    /**
     * Plays the effect's sound and queues its particles in the blast queue, one slot each. Each
     * part of effectParts[effectId] adds a random count between its [1] and [2]. The search for a
     * free slot resumes from the last one filled, so once the queue is full the remaining
     * particles are dropped.
     */
    public static void spawnEffect(int effectId, int effectX, int effectY) {
        int lastSlot = 0;
        // Effect 2 while the slug is in control, outside world 4, puts the soldier at the slug's
        // position and attaches it.
        if (effectId == 2 && activeSprite == slug && GameConfig.worldIndex != 4) {
            soldier.init(slug.x, slug.y, 0);
            soldier.attach(soldier, 1);
        }
        // Effect 9 restarts sceneTimer.
        if (effectId == 9) {
            sceneTimer = 0;
        }
        playSound(effectSounds[effectId], 1);
        int length = effectParts[effectId].length;
        for (int entryIndex = 0; entryIndex < length; entryIndex++) {
            int[] effectEntry = effectParts[effectId][entryIndex];
            int particleCount = MathUtil.randomRange(effectEntry[1], effectEntry[2]);
            for (int particleIndex = 0; particleIndex < particleCount; particleIndex++) {
                int slotIndex = lastSlot;
                // take the next free slot at or after the last one used
                while (slotIndex < 76) {
                    if (queuedBlastTypes[slotIndex] < 0) {
                        queuedBlastTypes[slotIndex] = effectEntry[0];
                        if (effectId == 3 && entryIndex == 0) {
                            // Effect 3's first entry places particles on rings. Each group of four
                            // shares a radius of (particleIndex >> 2) * 32, and the low two bits pick one of
                            // four angles spaced 256 apart, offset by 128. For example particleIndex = 5
                            // gives radius 32 and angle 384.
                            queuedBlastX[slotIndex] = effectX + ((((particleIndex >> 2) << 5) * MathUtil.sin(((particleIndex & 3) << 8) + 128)) >> 10);
                            queuedBlastY[slotIndex] = effectY + ((((particleIndex >> 2) << 5) * MathUtil.cos(((particleIndex & 3) << 8) + 128)) >> 10);
                            // Particles in the same ring share a firing time, which is blastQueueClock plus
                            // the ring index, so outer rings come later.
                            queuedBlastTimes[slotIndex] = blastQueueClock + (particleIndex >> 2);
                        } else if (effectId == 8 || effectId == 9 || effectId == 10) {
                            // Effects 8, 9 and 10 take their spawn box from effectAreas by world
                            // instead of from the frame data. worldIndex must be 1 or more here,
                            // or the row index goes negative.
                            queuedBlastX[slotIndex] = MathUtil.randomRange(effectX + effectAreas[GameConfig.worldIndex - 1][0], effectX + effectAreas[GameConfig.worldIndex - 1][2]);
                            queuedBlastY[slotIndex] = MathUtil.randomRange(effectY + effectAreas[GameConfig.worldIndex - 1][1], effectY + effectAreas[GameConfig.worldIndex - 1][3]);
                            queuedBlastTimes[slotIndex] = blastQueueClock + MathUtil.randomRange(effectEntry[7], effectEntry[8]);
                        } else {
                            queuedBlastX[slotIndex] = MathUtil.randomRange(effectX + effectEntry[3], effectX + effectEntry[5]);
                            queuedBlastY[slotIndex] = MathUtil.randomRange(effectY + effectEntry[4], effectY + effectEntry[6]);
                            queuedBlastTimes[slotIndex] = blastQueueClock + MathUtil.randomRange(effectEntry[7], effectEntry[8]);
                        }
                        // queuedBlastCount counts filled entries; clearEffectQueue resets it to zero and marks
                        // all 76 types free with -1.
                        queuedBlastCount++;
                        lastSlot = slotIndex;
                        break;
                    } else {
                        slotIndex++;
                    }
                }
            }
        }
    }

    /**
     * Starts the first idle pickup, searching from slot 7 down; if none is idle the item is
     * dropped.
     */
    public static void spawnItem(int slot, int x, int y) {
        for (int i = 7; i >= 0; i--) {
            if (pickups[i].state == 0) {
                pickups[i].setup(slot, x, y);
                return;
            }
        }
    }

    /**
     * Gives the highest idle shot slot to owner and returns its index, or -1 when all 32 are busy.
     */
    public static int spawnShot(Node owner, int id, int slot, int x, int y, int z, int vx, int vy, int vz) {
        int i = 0;
        int dialogIndex = 31;
        while (dialogIndex >= 0) {
            if (shots[dialogIndex].state == 0) {
                shots[dialogIndex].owner = owner;
                shots[dialogIndex].init(id, slot, x, y, z, vx, vy, vz);
                break;
            } else {
                dialogIndex--;
            }
        }
        return dialogIndex;
    }

    /**
     * Starts the highest idle blast slot and returns its index, or -1 when none is idle.
     */
    public static int spawnBlast(int x, int y, int z) {
        for (int i = 31; i >= 0; i--) {
            if (blasts[i].state == 0) {
                blasts[i].init(x, y, z);
                return i;
            }
        }
        return -1;
    }

    /**
     * Re-initialises the single shared handler, replacing whatever it held.
     */
    public static void spawnOwnedBlast(Node owner, int id, int slot, int x) {
        defaultHandler.init(id, slot, x);
        defaultHandler.owner = owner;
    }

    /**
     * Starts the highest idle burst, searching slots 9 down to 0; owner is set only when it is not
     * null.
     */
    public static void spawnBurst(Node owner, int slot, int x, int y, int z, int vx, int vy) {
        for (int i = 9; i >= 0; i--) {
            if (bursts[i].state == 0) {
                bursts[i].init(slot, x, y, z, vx, vy);
                if (owner != null) {
                    bursts[i].owner = owner;
                    return;
                }
                return;
            }
        }
    }

    /**
     * Clears the rescued list only while no stage clear tally runs (clearStep 0), so the tally
     * keeps its names.
     */
    private static void clearRescuedPrisoners() {
        if (clearStep == 0) {
            prisonersFreed = 0;
            for (int i = freedNames.length - 1; i >= 0; i--) {
                freedNames[i] = null;
                freedItems[i] = 0;
            }
        }
    }

    /**
     * Reads the actor layer: a count byte, then for each entry a length-prefixed name, four bytes
     * into [2] to [5], x and y shorts into [0] and [1], and a short countdown into [7]; [6] marks
     * the entry as spawned. It then activates whatever is already in view.
     */
    public static void loadActorLayer(DataInputStream layerStream) throws IOException {
        if (actorNames != null) {
            for (int i = actorNames.length - 1; i >= 0; i--) {
                actorNames[i] = null;
                layerEntries[1][i] = null;
            }
            actorNames = null;
            layerEntries[1] = null;
        }
        layerCursors[1] = 0;
        layerEntriesLeft[1] = layerStream.readByte() & 255;
        actorNames = new String[layerEntriesLeft[1]];
        layerEntries[1] = new int[layerEntriesLeft[1]][8];
        for (int i = 0; i < layerEntriesLeft[1]; i++) {
            // The name bytes in the stream are skipped. Names come from Renderable.prisonerNames for
            // the current world and episode, and episodeIndex is 1-based.
            layerStream.read(new byte[layerStream.readByte() & 255]);
            layerEntries[1][i][2] = layerStream.readByte() & 255;
            layerEntries[1][i][3] = layerStream.readByte() & 255;
            layerEntries[1][i][4] = layerStream.readByte() & 255;
            layerEntries[1][i][5] = layerStream.readByte() & 255;
            layerEntries[1][i][0] = layerStream.readShort();
            layerEntries[1][i][1] = layerStream.readShort();
            layerEntries[1][i][6] = 0;
            layerEntries[1][i][7] = layerStream.readShort();
        }
        for (int nameIndex = 0; nameIndex < actorNames.length; nameIndex++) {
            actorNames[nameIndex] = null;
            // Renderable.prisonerNames must hold at least as many names for this world and episode
            // as the stream has entries.
            actorNames[nameIndex] = Renderable.prisonerNames[GameConfig.worldIndex][GameConfig.episodeIndex - 1][nameIndex];
        }
        activateLayer(1, GameConfig.cameraX >> 10, GameConfig.cameraY >> 10);
    }

    /**
     * Reads the item layer: a count byte, then for each item a type byte and x and y shorts. It
     * then activates whatever is in view.
     */
    public static void loadItemLayer(DataInputStream layerStream) throws IOException {
        if (layerEntries[2] != null) {
            for (int i = layerEntries[2].length - 1; i >= 0; i--) {
                layerEntries[2][i] = null;
            }
            layerEntries[2] = null;
        }
        layerCursors[2] = 0;
        layerEntriesLeft[2] = layerStream.readByte() & 255;
        layerEntries[2] = new int[layerEntriesLeft[2]][3];
        for (int i = 0; i < layerEntriesLeft[2]; i++) {
            layerEntries[2][i][2] = layerStream.readByte() & 255;
            layerEntries[2][i][0] = layerStream.readShort();
            layerEntries[2][i][1] = layerStream.readShort();
            // World 2 episode 2 moves four items found at fixed stream positions; for example, an
            // item at (740, 255) is placed at (876, 180).
            if (GameConfig.worldIndex == 2 && GameConfig.episodeIndex == 2) {
                if (layerEntries[2][i][2] == 22 && layerEntries[2][i][0] == 1736 && layerEntries[2][i][1] == 255) {
                    layerEntries[2][i][0] -= 68;
                    layerEntries[2][i][1] -= 23;
                } else if (layerEntries[2][i][0] == 740 && layerEntries[2][i][1] == 255) {
                    layerEntries[2][i][0] = 876;
                    layerEntries[2][i][1] = 180;
                } else if (layerEntries[2][i][0] == 767 && layerEntries[2][i][1] == 255) {
                    layerEntries[2][i][0] = 912;
                    layerEntries[2][i][1] = 172;
                } else if (layerEntries[2][i][0] == 710 && layerEntries[2][i][1] == 253) {
                    layerEntries[2][i][0] = 855;
                    layerEntries[2][i][1] = 170;
                }
            }
        }
        activateLayer(2, GameConfig.cameraX >> 10, GameConfig.cameraY >> 10);
    }

    /**
     * Reads the trigger layer into 12-int rows. The count is read as a signed byte, so 1 to 127
     * entries load; 0 or a negative count leaves the layer empty and layerEntries[0] null.
     */
    public static void loadTriggerLayer(DataInputStream layerStream) throws IOException {
        if (layerEntries[0] != null) {
            for (int i = layerEntries[0].length - 1; i >= 0; i--) {
                layerEntries[0][i] = null;
            }
            layerEntries[0] = null;
        }
        layerCursors[0] = 0;
        layerEntriesLeft[0] = layerStream.readByte();
        if (layerEntriesLeft[0] > 0) {
            layerEntries[0] = new int[layerEntriesLeft[0]][12];
            for (int i = 0; i < layerEntriesLeft[0]; i++) {
                layerEntries[0][i][2] = layerStream.readByte() & 255;
                layerEntries[0][i][3] = layerStream.readByte();
                layerEntries[0][i][6] = layerStream.readByte();
                layerEntries[0][i][4] = layerStream.readShort();
                layerEntries[0][i][5] = layerStream.readByte() & 255;
                layerEntries[0][i][0] = layerStream.readShort();
                layerEntries[0][i][1] = layerStream.readShort();
                layerEntries[0][i][7] = layerStream.readByte();
                layerEntries[0][i][8] = layerStream.readByte();
                // [9] is the fired flag; activateLayer and triggerEvents set it to 1 when they
                // spawn the trigger's burst.
                layerEntries[0][i][9] = 0;
                layerEntries[0][i][10] = layerStream.readShort();
                layerEntries[0][i][11] = layerStream.readByte();
            }
        }
    }

    /**
     * Spawns layer entries that come into GameConfig.spawnWindow. Trigger entries without bit 128
     * in [5] spawn a burst, actor entries fill the first idle actor when [4] and [6] are both 0,
     * and item entries spawn a pickup. viewX and viewY are the camera offset in pixels.
     */
    public static void activateLayer(int layerIndex, int viewX, int viewY) {
        if (layerEntriesLeft[layerIndex] > 0) {
            // Each layer is read in order from layerCursors[layerIndex]. Only the entry at the cursor can
            // fire, so an entry that isn't yet blocked holds back every entry behind it until a
            // later call.
            for (int entryIndex = layerCursors[layerIndex]; entryIndex < layerCursors[layerIndex] + layerEntriesLeft[layerIndex]; entryIndex++) {
                if (entryIndex == layerCursors[layerIndex] && MathUtil.isInside(GameConfig.spawnWindow, layerEntries[layerIndex][entryIndex][0] + viewX, layerEntries[layerIndex][entryIndex][1] + viewY)) {
                    int[] layerEntry = layerEntries[layerIndex][entryIndex];
                    if (layerIndex == 0 && (layerEntry[5] & 128) == 0) {
                        layerEntry[9] = 1;
                        spawnBurst(null, layerEntry[2], layerEntry[3], layerEntry[4], layerEntry[5], layerEntry[0], layerEntry[1]);
                    }
                    // An actor entry that does not spawn here keeps [6] at 0, so spawnLayerActors
                    // can still spawn it later.
                    if (layerIndex == 1) {
                        for (int actorSlot = 7; actorSlot >= 0; actorSlot--) {
                            if (actors[actorSlot].state == 0 && layerEntry[4] == 0 && layerEntry[6] == 0) {
                                layerEntry[6] = 1;
                                actors[actorSlot].init(16, 0, actorNames[entryIndex], layerEntry[2], layerEntry[3], layerEntry[5], layerEntry[0], layerEntry[1], 2048);
                                break;
                            }
                        }
                    }
                    if (layerIndex == 2) {
                        spawnItem(layerEntry[2], layerEntry[0], layerEntry[1]);
                    }
                    // Moving the cursor forward and shrinking the remaining count together keeps
                    // layerCursors[layerIndex] + layerEntriesLeft[layerIndex] fixed at the table length.
                    layerCursors[layerIndex]++;
                    layerEntriesLeft[layerIndex]--;
                }
            }
        }
    }

    /**
     * Counts down the event-driven triggers (bit 128 in [5]) whose event id [11] matches eventId.
     * The first one whose countdown [10] reaches 0 spawns its burst if a burst slot is free; at
     * most one burst per call, and triggers already fired ([9] is 1) are skipped.
     */
    public static void triggerEvents(int eventId) {
        if (layerEntriesLeft[0] <= 0) {
            return;
        }
        for (int triggerIndex = 0; triggerIndex < layerEntries[0].length; triggerIndex++) {
            int[] triggerEntry = layerEntries[0][triggerIndex];
            if ((triggerEntry[5] & 128) != 0 && triggerEntry[9] != 1 && triggerEntry[11] == eventId) {
                if (triggerEntry[10] > 0) {
                    triggerEntry[10] = triggerEntry[10] - 1;
                }
                if (triggerEntry[10] == 0) {
                    for (int burstSlot = 9; burstSlot >= 0; burstSlot--) {
                        if (bursts[burstSlot].state == 0) {
                            triggerEntry[9] = 1;
                            spawnBurst(null, triggerEntry[2], triggerEntry[3], triggerEntry[4], triggerEntry[5], triggerEntry[0], triggerEntry[1]);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Spawns waiting actor entries ([6] is 0). Mode 1 takes any entry; mode 3 only those whose [5]
     * equals GameConfig.currentItem, adding a burst at the entry. A matching entry counts down [7]
     * first and spawns at 0 into the first idle actor, shifted by shiftX and shiftY; the call
     * returns after the first spawn.
     */
    public static void spawnLayerActors(int spawnMode, int i2, int shiftX, int shiftY) {
        int actorGravity = 2048;
        for (int entryIndex = 0; entryIndex < layerEntries[1].length; entryIndex++) {
            int[] layerEntry = layerEntries[1][entryIndex];
            if (layerEntry[6] == 0 && (spawnMode == 1 || (spawnMode == 3 && GameConfig.currentItem == layerEntry[5]))) {
                if (layerEntry[7] > 0) {
                    layerEntry[7] = layerEntry[7] - 1;
                }
                if (layerEntry[7] == 0) {
                    for (int actorSlot = 7; actorSlot >= 0; actorSlot--) {
                        if (actors[actorSlot].state == 0) {
                            if (spawnMode == 1) {
                                // In mode 1, an entry with negative x gets gravity 0, and world 3
                                // spawns actor type 2 instead of 0.
                                if (GameConfig.worldIndex != 3) {
                                    if (layerEntry[0] < 0) {
                                        actorGravity = 0;
                                    }
                                    actors[actorSlot].init(16, 0, actorNames[entryIndex], layerEntry[2], layerEntry[3], layerEntry[5], layerEntry[0] + shiftX, layerEntry[1] + shiftY, actorGravity);
                                    layerEntry[6] = 1;
                                    return;
                                }
                                actors[actorSlot].init(16, 2, actorNames[entryIndex], layerEntry[2], layerEntry[3], layerEntry[5], layerEntry[0] + shiftX, layerEntry[1] + shiftY, 2048);
                                layerEntry[6] = 1;
                                return;
                            } else if (spawnMode == 3) {
                                spawnBurst(null, 3, -1, -1, 32, layerEntry[0], layerEntry[1] + 12);
                                actors[actorSlot].init(16, 0, actorNames[entryIndex], layerEntry[2], layerEntry[3], layerEntry[5], layerEntry[0] + shiftX, layerEntry[1] + shiftY, 2048);
                                layerEntry[6] = 1;
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks every live shot of owner with state -1, so tick's removal pass takes it out.
     */
    public static void removeShots(Node owner) {
        for (int i = 31; i >= 0; i--) {
            if (shots[i].state > 0 && shots[i].owner == owner) {
                shots[i].state = -1;
            }
        }
    }

    private static void removeByTags(int tagMask) {
        for (Node node = actorHead.next; node != actorHead; node = node.next) {
            if ((node.category & tagMask) != 0) {
                // step back first so iteration resumes after the removed node
                node = node.prev;
                node.next.unlink();
            }
        }
    }

    public static void setPaused(boolean pauseOn) {
        paused = pauseOn;
    }

    /**
     * Returns "X" for ids outside Renderable.lookupNames instead of throwing.
     */
    private static String lookupName(int id) {
        return (id < 0 || id >= Renderable.lookupNames.length) ? "X" : Renderable.lookupNames[id];
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Loads the soft key images, registers the four 78 by 58 corner regions and one full-screen
     * region (created once), and restores the level and input mode from the "ms3rd_s" record. When
     * no record exists it writes the default {1, 1}.
     */
    public final void initGameSettings() {
        GameGraphics.loadHudImage(23);
        GameGraphics.loadHudImage(10);
        topLeftRegion = new CachedResource(0, 0, 78, 58);
        topRightRegion = new CachedResource(screenWidth - 78, 0, 78, 58);
        bottomLeftRegion = new CachedResource(0, screenHeight - 58, 78, 58);
        bottomRightRegion = new CachedResource(screenWidth - 78, screenHeight - 58, 78, 58);
        ResourceLoader.register(bottomLeftRegion);
        ResourceLoader.register(bottomRightRegion);
        ResourceLoader.register(topLeftRegion);
        ResourceLoader.register(topRightRegion);
        if (fullScreenRegion == null) {
            fullScreenRegion = new CachedResource(0, 0, screenWidth, screenHeight);

            ResourceLoader.register(fullScreenRegion);
        }
        byte[] settingsBytes = ResourceLoader.load("ms3rd_s");
        if (settingsBytes == null) {
            settingsBytes = new byte[]{1, 1};
            ResourceLoader.store("ms3rd_s", settingsBytes);
        }
        touchPadSetting = settingsBytes[1];
        // Level 1 gives volumeLevels[1], which is 40.
        setVolumeLevel(settingsBytes[0]);
    }

    /**
     * Releases the platform, then writes volumeIndex and touchPadSetting over the loaded record.
     * initGameSettings must have run first, since it creates the record this reads.
     */
    public final void saveSettings() {
        Platform.release();
        byte[] settingsBytes = ResourceLoader.load("ms3rd_s");
        // Byte 0 stores volumeIndex, while initGameSettings passes the loaded byte 0 to setVolumeLevel.
        settingsBytes[0] = (byte) volumeIndex;
        settingsBytes[1] = touchPadSetting;
        ResourceLoader.store("ms3rd_s", settingsBytes);
    }

    /**
     * Stops sound. During play with no dialog open, no engine overlay (clearStep 7) and no result
     * overlay (resultStep 34), it also opens the pause list and cancels any running wipe.
     */
    public final void onHide() {
        Platform.stopSound();
        if (currentState == 101 && this.subMenu == 0 && clearStep != 7 && resultStep != 34) {
            setSubMenu((byte) 1);
            transitionPos = 0;
            transitionDir = 0;
            transitionAction = 0;
        }
    }

    /**
     * Passed with the score to Progress.isBeaten while the engine overlay is showing.
     */
    private static Widget nameWidget = new Widget();
    private static Widget codeWidget = new Widget();
    /**
     * Highlighted main menu row, indexing mainMenuLabelIds and mainMenuStates.
     */
    private int mainMenuIndex = 0;
    /**
     * Frame counter shared by the high score intro, the cutscenes and the result screen; each
     * scene resets it where it begins.
     */
    public static int sceneTimer;
    public static int sceneCounter;
    /**
     * Step of the result screen: 0, 1, 32, 33, 34 (engine overlay) and 35. paint tests bit 32 to
     * draw the score rows.
     */
    private static int resultStep;
    private static int stepTimer;
    private int resultOffsetY;
    /**
     * 0 while no continue prompt shows, 1 with continue highlighted and 2 with quit highlighted; 3
     * - continueChoice flips between the two.
     */
    private static int continueChoice;
    public static int sceneFlags;
    /**
     * 0 or 1, toggled by select during play and shown as soft key 5 + controlMode.
     */
    public static int controlMode;
    public static Boss boss;
    /**
     * Stage clear step: 0 none, then 4 slide in, 1 tally, 2 bonuses, 6 wait, 5 slide out and 3
     * fade; 7 hands control to the engine overlay.
     */
    private static int clearStep;
    /**
     * Clear tally flags: 1 means no prisoners tallied, 2 ten or more, and 4 is set by
     * updateSequence when the slug has energy left. paint shows a message or an icon for each.
     */
    private static int clearFlags;
    private static int stageScore;
    private static int bonusProgress;
    /**
     * 1 raises fadeLevel toward the clear panel; 2 lowers it and then finishes the section.
     */
    public static int fadeMode;
    private static int fadeLevel;
    private int pauseIndex;
    private byte[] pauseItems;
    /**
     * True from play start (action 38) until startTransition(43).
     */
    public static boolean gameActive;
    private int confirmIndex;
    /**
     * Character select slide: 0 idle, 1 waiting, 2 sliding out and 4 sliding back.
     */
    private byte slideState;
    /**
     * 0 shows the hint, 1 and 2 show a grey box scaled by slideTimer, and 3 shows nothing.
     */
    private byte hintMode;
    private int slideTimer;
    private int firstSceneX;
    private int secondSceneX;
    private int portraitOffsetX;
    /**
     * Rows for the first preview, the second preview and the portrait. For the previews, columns 0
     * and 1 are the x offsets for choices 0 and 1; the portrait row holds its out position (270)
     * and in position (0).
     */
    private int[][] slideTargets;
    /**
     * Highlighted row of the quit prompt.
     */
    private int subMenuIndex;
    /**
     * 1 while interpolate eases cameraY toward cameraTargetY.
     */
    private static byte cameraMoving;
    private static int cameraTargetY;
    private static int cameraMinY;
    private int[][] cameraZones;
    private boolean resultVisible;
    /**
     * x offset of the clear panel in pixels, from -240 to 240.
     */
    private int resultSlide;
    private static int transitionPos;
    /**
     * Checked when the pause list closes (action 26), which then starts wipe 40 or wipe 46.
     */
    public static boolean stageCleared;
    private static boolean gameFinished;
    private static int transitionDir;
    private static int transitionAction;
    /**
     * Player for the slug dying loop; tick keeps it running during play.
     */
    private static BgmPlayer bgmPlayer;
    /**
     * Built at loading step 0, played in state 13, drawn behind the title in state 10 and closed
     * by action 41.
     */
    private Overlay introVideo;

    /**
     * Runs one frame: finishes or advances the wipe and runs its action, then handles input and
     * updates for the current state. While Music.isPlaying reports true, the whole frame is
     * skipped, tickCount included.
     */
    public final void tick() {
        if (Music.isPlaying()) {
            return;
        }
        tickCount++;
        inputReady = true;
        // Values 1 to 4 drop by one per tick, while 5 is held, so a chosen row stays drawn pressed
        // until a return wipe ends or other code lowers it.
        if (cooldown > 0 && cooldown < 5) {
            cooldown--;
        }
        cooldown = cooldown < 0 ? 0 : cooldown;
        if (transitionDir > 0) {
            // a transition is running: input is blocked until it finishes and its action runs
            inputReady = false;
            int direction = transitionDir;
            int action;
            // The wipe moves 40 pixels per frame and ends once it passes Screen.width + 216, so
            // the trailing tile columns also clear the edge. With Screen.width at 320 that takes 14
            // frames (560 >= 536). The action is taken only on the frame it ends.
            if (transitionDir != 0 && (transitionPos += 40) >= Screen.width + 216) {
                transitionPos = 0;
                transitionDir = 0;
                action = transitionAction;
            } else {
                action = 0;
            }
            // When a return wipe (direction 2) ends, cooldown is cleared so the next screen starts
            // unpressed.
            if (action != 0 && direction == 2) {
                cooldown = 0;
            }
            // During wipe 19 the character select images load one per wipe frame, frames 1 to 4,
            // rather than all at once.
            if (transitionDir != 0 && transitionAction == 19) {
                int step;
                if ((step = transitionPos / 40) == 1) {
                    GameGraphics.loadHudImage(19);
                } else if (step == 2) {
                    GameGraphics.loadHudImage(20);
                } else if (step == 3) {
                    GameGraphics.loadSprite(11);
                } else if (step == 4) {
                    GameGraphics.loadSprite(12);
                }
            }
            // Action codes come from startTransition. Codes 1, 15 and 47, and codes without a case,
            // only end the wipe and change nothing else.
            switch (action) {
                case 1:
                case 15:
                case 35:
                case 47:
                    if (action == 35) {
                        cleanupAfterMenu();
                    }
                    break;
                case 2:
                case 6:
                case 8:
                case 12:
                case 14:
                case 16:
                    // These codes return to the main menu (state 1) and drop the touch grid first.
                    // Code 14 also removes the help slider, 2 the scroll buttons, and 16 the scroll buttons
                    // when the high scores scroll.
                    setGrid(null);
                    if (action == 14) {
                        removeHelpSlider();
                    } else if (action == 2) {
                        removeScrollButtons();
                    } else if (highScoresScrollable && action == 16) {
                        removeScrollButtons();
                    }
                    setState(1);
                    break;
                case 4:
                    // Enters whatever state the highlighted main menu item maps to. The
                    // mainMenuStates entries line up one-to-one with mainMenuLabelIds.
                    setState(mainMenuStates[mainMenuIndex]);
                    break;
                case 18:
                    setState(8);
                    break;
                case 19:
                    setState(4);
                    break;
                case 20:
                    setState(203);
                    break;
                case 23:
                    resetCounter(0);
                    setState(13);
                    break;
                case 24:
                case 31:
                case 36:
                case 37:
                    setSubMenu((byte) 1);
                    if (action == 36) {
                        removeHelpSlider();
                    }
                    break;
                // Action 26 returns to play; a cleared stage or a finished game then starts
                // another wipe at once.
                case 26:
                    setSubMenu((byte) 0);
                    if (stageCleared) {
                        startTransition(2, 40);
                        break;
                    }
                    if (gameFinished) {
                        startTransition(2, 46);
                    }
                    break;
                case 28:
                    setSubMenu((byte) 4);
                    break;
                case 30:
                    setState(1);
                    break;
                case 32:
                    setSubMenu((byte) 2);
                    break;
                case 34:
                    setSubMenu((byte) 3);
                    break;
                // Action 38 starts play after stage loading: the player is placed, the play soft
                // keys are shown and the camera is set from cameraTable.
                case 38:
                    {
                        resetCounter(0);
                        gameActive = true;
                        setState(101);
                        setSubMenu((byte) 0);
                        GameConfig.reset();
                        placePlayerAtStart();
                        setPlaySoftKeys(5 + controlMode, 7);
                        cameraMoving = 0;
                        cameraY = cameraTable[GameConfig.zone][GameConfig.section];
                        break;
                    }
                // Action 39 resumes the run from GameConfig's restart point and reloads in state
                // 203.
                case 39:
                    isResumed = true;
                    GameConfig.restart();
                    setState(203);
                    break;
                // Action 40 moves on. Past the last section it stops the boss and frees its
                // sprites; it then loads zone + 1 at section 1 and reloads in state 203.
                case 40:
                    {
                        if (GameConfig.section == GameConfig.sectionLimits[GameConfig.zone]) {
                            boss.deactivate();
                            GameGraphics.unloadSprite(13);
                            GameGraphics.unloadSprite(15);
                        }
                        int nextArea = GameConfig.zone + 1;
                        GameConfig.stage++;
                        GameConfig.load(nextArea, 1);
                        isResumed = true;
                        setState(203);
                        break;
                    }
                case 41:
                    {
                        // copy the title image into a darkened background
                        GameImage source;
                        Painter painter;
                        (painter = (menuBackground = GameImage.create((source = GameGraphics.getHudImage(11)).getWidth(), source.getHeight())).getPainter()).drawImage(source, 0, 0, 0);
                        painter.begin();
                        painter.setColor(72);
                        painter.setAlpha(0);
                        painter.fillRect(0, 0, menuBackground.getWidth(), menuBackground.getHeight());
                        painter.end();
                        System.gc();
                        GameGraphics.unloadHudImage(11);
                        if (introVideo != null) {
                            introVideo.getClip().stop();
                            introVideo.close();
                            introVideo = null;
                        }
                        GameGraphics.unloadHudImage(5);
                        GameGraphics.unloadHudImage(4);
                        setState(1);
                        break;
                    }
                case 42:
                    // Back on the main menu opens the exit prompt; its yes asks to leave.
                    setState(9);
                    break;
                case 43:
                    setState(102);
                    break;
                case 45:
                case 48:
                    setState(104);
                    break;
                case 46:
                    setState(103);
                    break;
                default:
                    break;
            }
            // Action 49 is handled after the switch: it moves cutscene 3 to phase 3, stops the
            // boss and starts wipe 50.
            if (action == 49) {
                cutscenePhase = 3;
                boss.deactivate();
                startTransition(1, 50);
            }
        }
        switch (currentState) {
            // Main menu input: touch, left and right move the highlight. Select, the 2112 mask or
            // a second touch on the highlighted row starts wipe 4; back opens the exit prompt
            // through wipe 42.
            case 1:
                {
                    actionPending = false;
                    if (inputReady) {
                        int pressed;
                        if ((pressed = findPressedCell()) >= 0) {
                            if (pressed == mainMenuIndex) {
                                actionPending = true;
                            } else {
                                playSound(9, 1);
                            }
                            mainMenuIndex = pressed;
                        }
                        if (isLeftPressed()) {
                            mainMenuIndex = (mainMenuIndex + mainMenuLabelIds.length - 1) % mainMenuLabelIds.length;
                            playSound(9, 1);
                        } else if (isRightPressed()) {
                            mainMenuIndex = (mainMenuIndex + 1) % mainMenuLabelIds.length;
                            playSound(9, 1);
                        } else if (!isSelectPressed() && !Keys.isHeld(2112)) {
                            if (isBackPressed()) {
                                playSound(11, 1);
                                startTransition(2, 42);
                            }
                        } else {
                            actionPending = true;
                        }
                        if (actionPending) {
                            playSound(10, 1);
                            startTransition(2, 4);
                            cooldown = 5;
                        }
                    }
                    break;
                }
            case 101:
                {
                    // While a dialog covers play, only that dialog reads input and play does not
                    // update. Sub menus 2 and 3 read their input in drawOptionsMenu and
                    // drawHelpMenu during paint.
                    if (subMenu > 0) {
                        if (subMenu == 1) {
                            int length = pauseItems.length;
                            if (inputReady) {
                                actionPending = false;
                                boolean resume = false;
                                int pressed;
                                if ((pressed = findPressedCell()) >= 0) {
                                    if (pauseIndex == pressed) {
                                        actionPending = true;
                                    } else {
                                        playSound(9, 1);
                                    }
                                    pauseIndex = pressed;
                                }
                                if (isLeftPressed()) {
                                    pauseIndex = (pauseIndex + length - 1) % length;
                                    playSound(9, 1);
                                } else if (isRightPressed()) {
                                    pauseIndex = (pauseIndex + 1) % length;
                                    playSound(9, 1);
                                } else if (!isSelectPressed() && !Keys.isHeld(2112)) {
                                    if (isBackPressed()) {
                                        resume = true;
                                    }
                                } else {
                                    actionPending = true;
                                }
                                if (actionPending) {
                                    playSound(10, 1);
                                    cooldown = 5;
                                    // Pause rows: 0 resumes, 1 opens options (wipe 32), 2 opens
                                    // help (wipe 34) and 3 opens the quit prompt (wipe 28).
                                    if (pauseItems[pauseIndex] == 0) {
                                        resume = true;
                                    } else if (pauseItems[pauseIndex] == 1) {
                                        startTransition(2, 32);
                                    } else if (pauseItems[pauseIndex] == 2) {
                                        startTransition(2, 34);
                                    } else if (pauseItems[pauseIndex] == 3) {
                                        startTransition(2, 28);
                                    }
                                }
                                if (resume) {
                                    playSound(11, 1);
                                    startTransition(2, 26);
                                }
                            }
                            break;
                        }
                        if (subMenu == 4) {
                            if (inputReady) {
                                actionPending = false;
                                boolean back = false;
                                boolean confirm = false;
                                int pressed;
                                if ((pressed = findPressedCell()) >= 0) {
                                    if (subMenuIndex == pressed) {
                                        confirm = true;
                                    } else {
                                        subMenuIndex = pressed;
                                        playSound(9, 1);
                                    }
                                    subMenuIndex = pressed;
                                }
                                if (!isLeftPressed() && !isRightPressed()) {
                                    if (isBackPressed()) {
                                        back = true;
                                    } else if (isSelectPressed() || Keys.isHeld(2112)) {
                                        confirm = true;
                                    }
                                } else {
                                    subMenuIndex = subMenuIndex == 0 ? 1 : 0;
                                    playSound(9, 1);
                                }
                                if (confirm) {
                                    if (subMenuIndex == 0) {
                                        actionPending = true;
                                    } else {
                                        back = true;
                                    }
                                    cooldown = 5;
                                }
                                // Yes on the quit prompt goes to the main menu through wipe 30 and
                                // ends any clear tally.
                                if (actionPending) {
                                    playSound(10, 1);
                                    startTransition(2, 30);
                                    clearStep = 0;
                                    break;
                                }
                                if (back) {
                                    playSound(11, 1);
                                    startTransition(2, 31);
                                }
                            }
                        }
                        break;
                    }
                    if (inputReady && continueChoice != 0) {
                        // continue prompt: choice 1 continues, choice 2 quits
                        actionPending = false;
                        if (inputReady) {
                            // The touch grid for the prompt is set only when no grid regions are
                            // registered, so an existing grid is kept.
                            if (gridRegions == null) {
                                setGrid(yesNoRects);
                            }
                            int pressed;
                            if ((pressed = findPressedCell()) >= 0) {
                                boolean otherChoice = pressed == 0 && continueChoice == 2 || pressed == 1 && continueChoice == 1;
                                if (otherChoice) {
                                    continueChoice = 3 - continueChoice;
                                    playSound(9, 1);
                                } else {
                                    actionPending = true;
                                }
                            }
                            if (!isLeftPressed() && !isRightPressed()) {
                                if (isSelectPressed() || Keys.isHeld(2112)) {
                                    actionPending = true;
                                }
                            } else {
                                continueChoice = 3 - continueChoice;
                                playSound(9, 1);
                            }
                            if (actionPending) {
                                playSound(10, 1);
                                // Continuing restores 2 lives, spends a coin unless coins are
                                // unlimited (Integer.MIN_VALUE), adds 1 to score for each of the
                                // first nine continues and restarts the section. Quitting wipes to
                                // the results with action 43.
                                int choice = continueChoice;
                                continueChoice = 0;
                                if (choice == 1) {
                                    lives = 2;
                                    if (coins > 0 && coins != Integer.MIN_VALUE) {
                                        coins--;
                                    }
                                    if (++continuesUsed < 10) {
                                        score++;
                                    }
                                    if (activeSprite == soldier) {
                                        soldier.revive();
                                    }
                                    setPlaySoftKeys(5 + controlMode, 7);
                                    SoundPlayer.restart();
                                    restart();
                                } else if (choice == 2) {
                                    startTransition(2, 43);
                                }
                                setGrid(null);
                            }
                        }
                        break;
                    }
                    // A track request from startStage is played once here, with sound index
                    // pendingSound >> 4.
                    if (DigitSprite.pendingSound > 0) {
                        playSound(DigitSprite.pendingSound >> 4, 0);
                        DigitSprite.pendingSound = 0;
                    }
                    if (subMenu == 0 && bgmPlayer != null && SoundPlayer.isEnabled()) {
                        // Keeps the slug's dying loop going: it starts from states 0 and 4, resumes
                        // from 1, plays with the current volume from 2, and when it is in state 3
                        // it only keeps the volume in step with the sound settings.
                        switch (bgmPlayer.getState()) {
                            case 0:
                            case 4:
                                bgmPlayer.start();
                                break;
                            case 1:
                                bgmPlayer.resume();
                                break;
                            case 2:
                                bgmPlayer.setVolume(SoundPlayer.getVolume());
                                bgmPlayer.play();
                                break;
                            case 3:
                                if (bgmPlayer.getVolume() != SoundPlayer.getVolume()) {
                                    bgmPlayer.setVolume(SoundPlayer.getVolume());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Play input: each frame rebuilds inputBits from the held keys. Up and down
                    // form an exclusive pair, as do left and right, and of the action masks only
                    // the first one held counts.
                    if (subMenu == 0) {
                        inputBits = 0;
                        if (Keys.isDown(260)) {
                            inputBits |= 0x400;
                        } else if (Keys.isDown(16392)) {
                            inputBits |= 0x10;
                        }
                        if (Keys.isDown(1040)) {
                            inputBits |= 4;
                        } else if (Keys.isDown(4128)) {
                            inputBits |= 8;
                        }
                        if (Keys.isHeld(640)) {
                            inputBits |= 0x20;
                        }
                        if (Keys.isHeld(2112)) {
                            inputBits |= 0x40;
                        } else if (Keys.isHeld(172032)) {
                            inputBits |= 0x80;
                        } else if (Keys.isHeld(262144)) {
                            inputBits |= 0x200;
                        } else if (Keys.isHeld(65536)) {
                            inputBits |= 0x100;
                        }
                        // While keys are forced, the player's own keys are dropped for this frame.
                        if (forcedInput != 0) {
                            inputBits = 0;
                        }
                        inputBits |= forcedInput;
                        boolean soldierGrounded = activeSprite == soldier && (activeSprite.stateFlags & 1) != 0;
                        boolean slugGrounded = slug == activeSprite && (slug.stateFlags & 1) != 0;
                        boolean anyGrounded = soldierGrounded || slugGrounded;
                        int[][] zones = null;
                        // camera follow rules per area and section
                        if (GameConfig.zone == 2 && GameConfig.section == 2) {
                            if (cameraMoving == 0 && anyGrounded) {
                                zones = cameraZones;
                            }
                        } else if (GameConfig.zone == 2 && GameConfig.section == 1) {
                            // Zone 2 section 1: high up (y at most 192) the camera eases to -19;
                            // lower down it follows the player toward the target screen y, at most
                            // 4 pixels per tick. For example, screen y 100 with target 110 moves
                            // the camera 4, not 10.
                            int screenY = (activeSprite.y + GameConfig.cameraY >> 10) + cameraY;
                            int delta = 0;
                            if (activeSprite.y >> 10 <= 192) {
                                if (cameraY != -19) {
                                    cameraTargetY = -19;
                                    cameraMoving = 1;
                                }
                            } else {
                                int target = followTargetY;
                                if (soldier.isLookingUp()) {
                                    target = followTargetUpY;
                                } else if (soldier.isLookingDown()) {
                                    target = followTargetDownY;
                                }
                                if (screenY < target) {
                                    delta = -screenY + target;
                                } else if (screenY > target) {
                                    delta = -screenY + target;
                                }
                            }
                            int step = delta > 4 ? 4 : delta < -4 ? -4 : delta;
                            cameraY += step;
                        } else if (GameConfig.zone == 3 && GameConfig.section == 1) {
                            zones = area3CameraZones;
                        } else if (GameConfig.zone == 5) {
                            // Zone 5 always eases: to -23 when the grounded soldier looks up or
                            // the grounded slug looks down, otherwise to the table value.
                            cameraMoving = 1;
                            if (soldierGrounded && soldier.isLookingUp() || slugGrounded && slug.isLookingDown()) {
                                cameraTargetY = -23;
                            } else {
                                cameraTargetY = cameraTable[GameConfig.zone][GameConfig.section];
                            }
                        } else if (GameConfig.zone == 4) {
                            // Zone 4 nudges the camera 2 pixels per tick to hold the player's
                            // screen y at 85 or 86.
                            int screenY = (activeSprite.y >> 10) + cameraY;
                            if (screenY < 85) {
                                cameraY += 2;
                            } else if (screenY > 86) {
                                cameraY -= 2;
                            }
                        }
                        if (cameraMoving == 1) {
                            if ((cameraY = interpolate(cameraY, cameraTargetY, 1, 6, 1)) == cameraTargetY) {
                                cameraMoving = 0;
                            }
                        }
                        // The first zone holding the player decides. A six-column zone whose item
                        // does not match GameConfig.currentItem ends the search with no change.
                        if (zones != null) {
                            int playerX = activeSprite.x >> 10;
                            int playerY = activeSprite.y >> 10;
                            for (int zone = 0; zone < zones.length; zone++) {
                                boolean insideX = playerX >= zones[zone][0];
                                if (zones[zone][1] != -1) {
                                    insideX = insideX && playerX <= zones[zone][1];
                                }
                                boolean insideY = playerY >= zones[zone][2] && playerY <= zones[zone][3];
                                if (insideX && insideY) {
                                    if (zones[zone].length == 6 && GameConfig.currentItem != zones[zone][5]) {
                                        break;
                                    }
                                    int target = zones[zone][4];
                                    // In zone 2 section 2, zones 3 and 5 shift with the look
                                    // direction, +30 looking up and -20 looking down, and zone 2
                                    // jumps to -60 when looking down.
                                    if (GameConfig.zone == 2 && GameConfig.section == 2 && (zone == 3 || zone == 5)) {
                                        if (soldier.isLookingUp()) {
                                            target += 30;
                                        } else if (soldier.isLookingDown()) {
                                            target -= 20;
                                        }
                                    } else if (GameConfig.zone == 2 && GameConfig.section == 2 && zone == 2 && soldier.isLookingDown()) {
                                        target = -60;
                                    }
                                    if (target > 0) {
                                        target = 0;
                                    } else if (target <= cameraMinY) {
                                        target = cameraMinY;
                                    }
                                    if (cameraY != target) {
                                        cameraTargetY = target;
                                        cameraMoving = 1;
                                    }
                                    break;
                                }
                            }
                        }
                        if (cameraY > 0) {
                            cameraY = 0;
                        } else if (cameraY <= cameraMinY) {
                            cameraY = cameraMinY;
                        }
                    }
                    // Back during play opens the pause list through wipe 24 and records the
                    // complement of any forced keys.
                    if (subMenu == 0 && inputReady && clearStep == 0) {
                        if (isBackPressed() && gameActive) {
                            startTransition(2, 24);
                            if (forcedInput > 0) {
                                forcedInputComplement = ~0 & ~forcedInput;
                            }
                            pauseIndex = 0;
                        } else if (gameActive && clearStep == 0 && continueChoice == 0 && isSelectPressed()) {
                            // Select toggles the control mode, shown as soft key 5 (Pad) or 6 (Keys).
                            controlMode ^= 1;
                            setPlaySoftKeys(5 + controlMode, 7);
                        }
                    }
                    if (inputReady) {
                        // Fade 1 raises fadeLevel by 8 per tick; at 128, 16 ticks after starting
                        // from 0, the clear panel starts sliding in from -240, actors[0] becomes
                        // the panel's item and HUD image 1 loads. Fade 2 lowers it back to 0 and
                        // finishes the section with code 4 in zone 5 and 3 elsewhere.
                        if (fadeMode > 0) {
                            if (fadeMode == 1 && (fadeLevel += 8) >= 128) {
                                fadeMode = 0;
                                clearStep = 4;
                                setPlaySoftKeys(0, 0);
                                resultSlide = -240;
                                int labelX = 58 - (GameConfig.cameraX >> 10) + 12 + 4;
                                int labelY = 102 - (GameConfig.cameraY >> 10) - 50 + 54;
                                actors[0].init(-1, 5, "", 0, 0, 0, labelX, labelY, 0);
                                GameGraphics.loadHudImage(1);
                            }
                            if (fadeMode == 2 && (fadeLevel -= 8) <= 0) {
                                fadeMode = 0;
                                GameConfig.finish(GameConfig.zone != 5 ? 3 : 4);
                            }
                        }
                        if (clearStep > 0) {
                            // stage clear results: bonus count-up, ranking, fade out
                            if (clearStep == 7 && Progress.instance().isBeaten(score, nameWidget.getValue(), codeWidget.getValue())) {
                                resultVisible = false;
                                clearStep = 5;
                            }
                            // actors[0], the panel item, animates in every step except the slide
                            // in.
                            if (clearStep != 4) {
                                actors[0].animFrame++;
                                actors[0].animate();
                            }
                            switch (clearStep) {
                                case 1:
                                    // Each prisoner takes 8 ticks: bonusProgress climbs by 128 to
                                    // 1024 while the icon moves along its curve, then the prisoner
                                    // is counted and 10000 points are added.
                                    if (prisonersFreed > 0) {
                                        bonusProgress += 128;
                                        MathUtil.curvePoint(tallyIconPos, 4 + (prisonersFreed << 3), 232, 120, 96, 120, 96, bonusProgress);
                                        if (bonusProgress >= 1024) {
                                            bonusProgress = 0;
                                            prisonersFreed--;
                                            prisonersTallied++;
                                            score += 10000;
                                            stageScore += 10000;
                                            playSound(10, 1);
                                        }
                                        break;
                                    }
                                    clearStep = 2;
                                    stepTimer = 0;
                                    break;
                                case 2:
                                    // Step 2 awards at fixed ticks: at 16 the flags are set, at 32
                                    // the 100000 bonus for ten or more prisoners is added, at 48
                                    // another 100000 if clear flag 4 is set, and at 64 the step
                                    // ends. With flags exactly 1, or without flag 4 at 48, it
                                    // jumps to step 6.
                                    if (++stepTimer == 16) {
                                        if (prisonersTallied == 0) {
                                            clearFlags |= 1;
                                        }
                                        if (prisonersTallied >= 10) {
                                            clearFlags |= 2;
                                        }
                                    }
                                    if (stepTimer == 32) {
                                        if (prisonersTallied >= 10) {
                                            score += 100000;
                                            stageScore += 100000;
                                            playSound(10, 1);
                                        }
                                        if (clearFlags == 1) {
                                            clearStep = 6;
                                        }
                                    }
                                    if (stepTimer == 48) {
                                        if ((clearFlags & 4) != 0) {
                                            score += 100000;
                                            stageScore += 100000;
                                            playSound(10, 1);
                                        } else {
                                            clearStep = 6;
                                        }
                                    }
                                    if (stepTimer == 64) {
                                        clearStep = 6;
                                        resultVisible = false;
                                    }
                                    if (clearStep == 6) {
                                        setPlaySoftKeys(8, 9);
                                    }
                                    break;
                                case 3:
                                    fadeMode = 2;
                                    clearStep = 0;
                                    actors[0].state = -1;
                                    GameGraphics.unloadHudImage(1);
                                    break;
                                case 4:
                                    // The panel slides 60 per tick, from -240 to 0 in four ticks.
                                    resultSlide += 60;
                                    if (resultSlide >= 0) {
                                        resultSlide = 0;
                                        clearStep = 1;
                                    }
                                    break;
                                case 5:
                                    setPlaySoftKeys(0, 0);
                                    resultSlide += 60;
                                    if (resultSlide >= 240) {
                                        clearStep = 3;
                                    }
                                    break;
                                case 6:
                                    // Step 6 waits: select or the 2112 mask slides the panel out;
                                    // back hands over to the engine overlay (step 7) and stops
                                    // sound.
                                    if (!Keys.isHeld(2112) && !isSelectPressed()) {
                                        if (isSelectPressed()) {}
                                        if (isBackPressed()) {
                                            clearStep = 7;
                                            SoundPlayer.stop();
                                        }
                                    } else {
                                        clearStep = 5;
                                    }
                                    if (Progress.instance().isFinished()) {
                                        resultVisible = false;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (queuedBlastCount > 0) {
                            // spawn queued icons when their time comes
                            blastQueueClock++;
                            for (int slot = 75; slot >= 0; slot--) {
                                if (queuedBlastTypes[slot] >= 0 && blastQueueClock == queuedBlastTimes[slot]) {
                                    spawnBlast(queuedBlastTypes[slot], queuedBlastX[slot], queuedBlastY[slot]);
                                    queuedBlastTypes[slot] = -1;
                                    if (--queuedBlastCount == 0) {
                                        blastQueueClock = 0;
                                    }
                                }
                            }
                        }
                        if (cutscene > 0) {
                            sceneIntro: {
                                if (1 == cutscene) {
                                    if (cutscenePhase == 0) {
                                        if (slug.isBusy()) {
                                            break sceneIntro;
                                        }
                                        activeSprite.flags &= ~2;
                                        // walk the player to the scene centre
                                        if (activeSprite.x + GameConfig.cameraX != 122880) {
                                            if (activeSprite.x + GameConfig.cameraX < 122880) {
                                                activeSprite.vx = 1024;
                                                slug.setPose(6 + chosenCharacter);
                                            }
                                            if (activeSprite.x + GameConfig.cameraX > 122880) {
                                                activeSprite.vx = -1024;
                                                slug.setPose(8 + chosenCharacter);
                                            }
                                            activeSprite.x += activeSprite.vx;
                                            if (activeSprite.vx > 0 && activeSprite.x + GameConfig.cameraX >= 122880 || activeSprite.vx < 0 && activeSprite.x + GameConfig.cameraX <= 122880) {
                                                activeSprite.x = 122880 - GameConfig.cameraX;
                                                activeSprite.vx = 0;
                                            }
                                        }
                                        if (activeSprite.y + GameConfig.cameraY != 122880) {
                                            if (activeSprite.y + GameConfig.cameraY < 122880) {
                                                activeSprite.vy = 1024;
                                                if (activeSprite.vx == 0) {
                                                    slug.setPose(4 + chosenCharacter);
                                                }
                                            }
                                            if (activeSprite.y + GameConfig.cameraY > 122880) {
                                                activeSprite.vy = -1024;
                                                if (activeSprite.vx == 0) {
                                                    slug.setPose(2 + chosenCharacter);
                                                }
                                            }
                                            activeSprite.y += activeSprite.vy;
                                            if (activeSprite.vy > 0 && activeSprite.y + GameConfig.cameraY >= 122880
                                                    || activeSprite.vy < 0 && activeSprite.y + GameConfig.cameraY <= 122880) {
                                                activeSprite.y = 122880 - GameConfig.cameraY;
                                                activeSprite.vy = 0;
                                            }
                                        }
                                        if (activeSprite.vx == 0 && activeSprite.vy == 0) {
                                            slug.setPose(0 + chosenCharacter);
                                            sceneTimer = 0;
                                            cutscenePhase = 1;
                                        }
                                    }
                                    // Phase 1 runs on sceneTimer: at 32 a shot and a downward push
                                    // on the slug, at 48 the soldier takes over 8 pixels above the
                                    // slug, at 56 it is activated, and at 96 the fade to the clear
                                    // panel starts.
                                    if (cutscenePhase == 1) {
                                        if (++sceneTimer == 32) {
                                            spawnShot(null, 8192, 42, 245760 - GameConfig.cameraX >> 10, 104, 16, 0, 0, 0);
                                            slug.forceX = 0;
                                            slug.forceY = 2048;
                                            slug.gravity = 8192;
                                        }
                                        if (sceneTimer == 48) {
                                            soldier.setCharacter(chosenCharacter);
                                            soldier.setPosition(slug.x, slug.y - 8192, -16384);
                                            activeSprite = soldier;
                                            // The player reference is switched to the soldier before
                                            // the flags are cleared, so later code acts on the
                                            // soldier.
                                            activeSprite.flags &= ~0x80002;
                                            activeSprite.counter = 0;
                                            slug.flags &= ~0x80000;
                                        }
                                        if (sceneTimer == 56) {
                                            soldier.activate();
                                            soldier.flags |= 0x4000000;
                                        }
                                        if (sceneTimer == 96) {
                                            fadeMode = 1;
                                        }
                                    }
                                }
                            }
                            switch (cutscene) {
                                case 3:
                                    sceneTimer++;
                                    if (cutscenePhase == 0) {
                                        // The shake grows by 1 pixel every 3 frames plus 0 to 2
                                        // random pixels. The soldier, the slug, the actors and pickups
                                        // follow it together.
                                        Boss.shakeY = sceneTimer / 3 + MathUtil.randomRange(0, 2);
                                        soldier.y = shakeBaseY + (Boss.shakeY << 10);
                                        slug.y = activeSprite.y;
                                        for (int slot = 7; slot >= 0; slot--) {
                                            if (actors[slot].state > 0) {
                                                actors[slot].y = activeSprite.y;
                                            }
                                        }
                                        for (int slot = 7; slot >= 0; slot--) {
                                            if (pickups[slot].state > 0) {
                                                pickups[slot].y = activeSprite.y;
                                            }
                                        }
                                        GameConfig.setOffset(Boss.shakeY, false, 0);
                                        int iconSlot;
                                        // spawnBlast returns the slot used; the velocity is set
                                        // only for slot values above 0.
                                        if ((iconSlot = spawnBlast(1, MathUtil.randomRange(0, 240) - (GameConfig.cameraX >> 10), MathUtil.randomRange(120, 240) + Boss.shakeY)) > 0) {
                                            blasts[iconSlot].vx = MathUtil.randomDirectionX(640) << 3;
                                            blasts[iconSlot].vy = MathUtil.directionY(640) << 3;
                                        }
                                        if ((sceneTimer & 3) == 0) {
                                            spawnBlast(4 + MathUtil.randomRange(0, 1), MathUtil.randomRange(0, 240) - (GameConfig.cameraX >> 10), MathUtil.randomRange(120, 240) + Boss.shakeY);
                                            playSound(18, 1);
                                        }
                                        // After 96 ticks, effect 9 fires at the boss, the soldier
                                        // is launched and phase 1 begins.
                                        if (sceneTimer == 96) {
                                            spawnEffect(9, boss.x >> 10, boss.y >> 10);
                                            soldier.launch(16384);
                                            GameGraphics.unloadSprite(8);
                                            sceneTimer = 0;
                                            cutscenePhase = 1;
                                        }
                                    }
                                    // Phase 1 moves the shake down 4 per tick. After 48 ticks it
                                    // clears every blast and the queue, frees the boss sprites and
                                    // starts wipe 49.
                                    if (cutscenePhase == 1) {
                                        GameConfig.setOffset(Boss.shakeY += 4, false, 0);
                                        if (sceneTimer == 48) {
                                            playSound(5, 1);
                                            SoundPlayer.stop();
                                            sceneTimer = 0;
                                            GameConfig.quakeTimer = 0;
                                            cutscenePhase = 2;
                                            for (int slot = 31; slot >= 0; slot--) {
                                                blasts[slot].drawFlags = 0;
                                                blasts[slot].state = -1;
                                            }
                                            clearEffectQueue();
                                            GameGraphics.unloadSprite(22);
                                            GameGraphics.unloadSprite(13);
                                            GameGraphics.unloadSprite(15);
                                            System.gc();
                                            startTransition(2, 49);
                                        }
                                    }
                                    if (cutscenePhase == 255 && sceneTimer >= 96) {
                                        sceneTimer = 0;
                                        cutscene = 0;
                                        gameFinished = true;
                                        startTransition(2, 46);
                                    }
                                    // Phase 3 puts the soldier at the screen centre, just above
                                    // the top, and speeds up the particles; phase 4, after 64
                                    // ticks, sets it at about 240 pixels down and spawns the slug
                                    // for the other character.
                                    if (cutscenePhase == 3) {
                                        soldier.x = 122880 - GameConfig.cameraX;
                                        soldier.y = -64;
                                        soldier.gravity = 4096;
                                        soldier.setMode(1);
                                        for (int slot = 0; slot < particlePool.length; slot++) {
                                            particlePool[slot].vx = MathUtil.randomDirectionX(768) << 4;
                                            particlePool[slot].vy = MathUtil.directionY(768) << 4;
                                        }
                                        sceneTimer = 0;
                                        cutscenePhase = 4;
                                    }
                                    if (cutscenePhase == 4 && sceneTimer == 64) {
                                        soldier.forceY = 0;
                                        soldier.vy = 0;
                                        soldier.y = 245792;
                                        soldier.stateFlags |= 1;
                                        soldier.powerLevel = 0;
                                        soldier.setAnimation(2, 1 + soldier.powerLevel);
                                        soldier.setAnimation(3, 20 + soldier.powerLevel);
                                        GameGraphics.loadSprite(14);
                                        slug.spawn(1, 1 - chosenCharacter, 1, 120 - (GameConfig.cameraX >> 10), 272);
                                        slug.counter = 0;
                                        for (int slot = 0; slot < particlePool.length; slot++) {
                                            particlePool[slot].vx = -MathUtil.randomRange(1024, 3072);
                                            particlePool[slot].vy = 0;
                                        }
                                        sceneTimer = 0;
                                        cutscenePhase = 5;
                                    }
                                    // Phase 5 raises both by 1 pixel per tick until the soldier
                                    // reaches 120 pixels, then starts fade 1 in phase 6.
                                    if (cutscenePhase == 5) {
                                        soldier.y -= 1024;
                                        slug.y -= 1024;
                                        if (soldier.y <= 122880) {
                                            sceneTimer = 0;
                                            cutscenePhase = 6;
                                            fadeMode = 1;
                                        }
                                    }
                                    // Phase 7 moves both right 6 pixels per tick. At 304 pixels,
                                    // phase 255 loads HUD image 24, the closing picture that paint
                                    // fades in and out over 96 ticks.
                                    if (cutscenePhase == 7) {
                                        soldier.x += 6144;
                                        slug.x += 6144;
                                        slug.setPose(6 + (1 - chosenCharacter));
                                        if (soldier.x + GameConfig.cameraX >= 311296) {
                                            sceneTimer = 0;
                                            cutscenePhase = 255;
                                            GameGraphics.loadHudImage(24);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (subMenu == 0) {
                            // The list is circular, with actorHead as the sentinel. All entities
                            // are updated before any are removed, so removal during the update
                            // pass is not needed.
                            for (Node node = actorHead.next; node != actorHead; node = node.next) {
                                node.update();
                            }
                            for (Node node = actorHead.next; node != actorHead; node = node.next) {
                                if (node.state < 0) {
                                    (node = node.prev).next.unlink();
                                }
                            }
                            GameConfig.update();
                        }
                    }
                    break;
                }
            // Result screen: step 0 waits; step 1 slides the banner up 16 per tick to 60; step 32
            // plays the count sounds at 48, 80 and 96 and shows the soft keys at 128; step 33
            // waits for select to go to the high scores, or, when hintVariant is 0, for back to
            // hand over to the engine overlay at step 34.
            case 102:
            case 103:
                {
                    // Once Progress.isBeaten holds during the overlay, step 35 moves on to the
                    // high scores.
                    if (resultStep == 34 && Progress.instance().isBeaten(score, nameWidget.getValue(), codeWidget.getValue())) {
                        resultStep = 35;
                        showHighScores();
                    }
                    stepTimer++;
                    switch (resultStep) {
                        case 0:
                            // Step 0 needs stepTimer at 2 or more, then four more ticks of
                            // sceneTimer.
                            if (stepTimer >= 2 && ++sceneTimer >= 4) {
                                pressTimer++;
                                sceneTimer = 0;
                                resultStep = 1;
                                stepTimer = 0;
                            }
                            break;
                        case 1:
                            resultOffsetY -= 16;
                            if (resultOffsetY <= 60) {
                                resultOffsetY = 60;
                                resultStep = 32;
                                stepTimer = 0;
                            }
                            break;
                        case 32:
                            if (stepTimer == 48 || stepTimer == 80 || stepTimer == 96) {
                                playSound(10, 0);
                            }
                            if (stepTimer >= 128) {
                                resultStep = 33;
                                if (hintVariant == 0) {
                                    setSoftKeys(1, 9);
                                } else {
                                    setSoftKeys(1, 0);
                                }
                            }
                            break;
                        case 33:
                            if (inputReady && (Keys.isHeld(2112) || isSelectPressed())) {
                                playSound(10, 1);
                                showHighScores();
                                break;
                            }
                            if (hintVariant == 0 && isBackPressed()) {
                                resultStep = 34;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 201:
                {
                    // The first ready tick starts loading; each later tick runs one loadStep and
                    // moves the bar. When loading is done, wipe 23 starts the intro in state 13.
                    if (loadingState == 0 && inputReady) {
                        loadingState = 1;
                        loadingStep = 0;
                    }
                    if (loadingState == 1) {
                        if (loadStep()) {
                            loadingState = 0;
                            startTransition(2, 23);
                        }
                        advanceCounter(1);
                    }
                    break;
                }
            case 203:
                {
                    if (loadingState == 0 && inputReady) {
                        loadingState = 1;
                        loadingStep = 0;
                        SoundPlayer.prepare();
                    }
                    if (loadingState == 1) {
                        if (loadStageStep()) {
                            loadingState = 0;
                            startTransition(2, 38);
                        }
                        // Clearing pendingMessage on every loading tick makes the setSubMenu(0)
                        // after loading use the plain wipe 27.
                        pendingMessage = 0;
                        advanceCounter(1);
                    }
                    break;
                }
            default:
                break;
        }
        if (currentState == 4) {
            // character select
            for (int slot = 1; slot >= 0; slot--) {
                characterPreviews[slot].frame++;
                characterPreviews[slot].setFacing(currentChoice != 0 ? -1 : 1);
            }
            actionPending = false;
            boolean changed = false;
            // Slide states: 1 waits 4 frames, 2 eases the previews to their targets and slides the portrait out, 4 slides it
            // back in, and 0 is idle. Switching is allowed only when the slide is idle.
            if (slideState == 1) {
                slideTimer--;
                if (slideTimer == 0) {
                    slideState = 2;
                    hintMode = 3;
                }
            } else if (slideState == 2) {
                // The first preview eases first; the second preview and the portrait ease only
                // until it arrives, then snap to their targets.
                int column = currentChoice == 1 ? 1 : 0;
                int targetX = slideTargets[0][column];
                firstSceneX = interpolate(firstSceneX, targetX, 1, 5, 2);
                if (firstSceneX == targetX) {
                    secondSceneX = slideTargets[1][column];
                    portraitOffsetX = slideTargets[2][0];
                    slideState = 4;
                    hintMode = 2;
                } else {
                    int secondTargetX = slideTargets[1][column];
                    secondSceneX = interpolate(secondSceneX, secondTargetX, 1, 5, 2);
                    int portraitTargetX = slideTargets[2][0];
                    portraitOffsetX = interpolate(portraitOffsetX, portraitTargetX, 1, 5, 2);
                }
            } else if (slideState == 4) {
                int portraitTargetX = slideTargets[2][1];
                portraitOffsetX = interpolate(portraitOffsetX, portraitTargetX, 1, 5, 2);
                slideTimer++;
                // Four ticks into the slide back, the hint returns and the pressed look clears.
                if (slideTimer == 4) {
                    hintMode = 0;
                    cooldown = 0;
                }
                if (portraitOffsetX == portraitTargetX) {
                    slideState = 0;
                    hintMode = 0;
                    cooldown = 0;
                }
            }
            if (inputReady) {
                int pressed;
                if ((pressed = findPressedCell()) >= 0) {
                    if (currentChoice != pressed) {
                        changed = true;
                    } else {
                        actionPending = true;
                    }
                    currentChoice = pressed;
                }
                // Any direction flips the choice, but only while no slide runs; a touch changes it
                // at any time.
                if ((isUpPressed() || isDownPressed() || isLeftPressed() || isRightPressed()) && slideState == 0) {
                    currentChoice ^= 1;
                    changed = true;
                } else if (!isSelectPressed() && !Keys.isHeld(2112)) {
                    if (isBackPressed()) {
                        playSound(11, 1);
                        startTransition(2, 18);
                    }
                } else {
                    actionPending = true;
                }
            }
            if (changed) {
                setGrid(currentChoice == 1 ? secondChoiceRects : firstChoiceRects);
                slideState = 1;
                hintMode = 1;
                slideTimer = 4;
                playSound(9, 1);
                setPreviewAnimations();
            }
            // Confirming sets chosenCharacter, loads the checkpoint stage and section, and starts
            // wipe 20 into stage loading (state 203).
            if (actionPending) {
                cooldown = 5;
                playSound(22, 1);
                chosenCharacter = currentChoice;
                GameConfig.load(Checkpoint.stage, Checkpoint.section);
                GameConfig.stage = Checkpoint.stage;
                startTransition(2, 20);
                cooldown = 5;
                setGrid(null);
            }
        } else if (currentState == 13) {
            // State 13 plays the intro video, starting /op.wav on its first frame, then moves to
            // state 10.
            if (introVideo != null) {
                if (introVideo.isFinished()) {
                    setState(10);
                } else {
                    if (introVideo.getPosition() == 0) {
                        SoundPlayer.play("/op.wav", false);
                    }
                    introVideo.advance();
                }
            }
        } else if (currentState == 6 || currentState == 9) {
            // yes/no confirmation; state 9 is the exit prompt
            boolean exitPrompt = currentState == 9;
            boolean back = false;
            boolean confirm = false;
            actionPending = false;
            if (inputReady) {
                int pressed;
                if ((pressed = findPressedCell()) >= 0) {
                    if (confirmIndex == pressed) {
                        confirm = true;
                    } else {
                        playSound(9, 1);
                    }
                    confirmIndex = pressed;
                }
                if (!isLeftPressed() && !isRightPressed()) {
                    if (isBackPressed()) {
                        back = true;
                    } else if (isSelectPressed() || Keys.isHeld(2112)) {
                        confirm = true;
                    }
                } else {
                    confirmIndex = confirmIndex == 0 ? 1 : 0;
                    playSound(9, 1);
                }
                if (confirm) {
                    if (confirmIndex == 0) {
                        actionPending = true;
                    } else {
                        back = true;
                    }
                    cooldown = 5;
                }
                // Yes on the exit prompt (state 9) calls Music.play(2), stops sound and sets
                // isCompleted; yes on state 6 calls Music.exit. No, or back, returns to the main
                // menu through wipe 12.
                if (actionPending) {
                    if (exitPrompt) {
                        Music.play(2);
                        playSound(10, 1);
                        SoundPlayer.stop();
                        isCompleted = true;
                    } else {
                        Music.exit();
                    }
                } else if (back) {
                    playSound(11, 1);
                    startTransition(2, 12);
                }
            }
        }
        // Once flushCache's 6 ticks run out, the loader's held resources are released.
        if (cacheTimer > 0 && --cacheTimer <= 0) {
            ResourceLoader.release();
        }
    }

    /**
     * Starts a wipe and stores the action to run when it ends, replacing any wipe already running.
     * Action 43 ends play and clears the play soft keys at once.
     */
    public static void startTransition(int direction, int action) {
        transitionPos = 0;
        transitionDir = direction;
        transitionAction = action;
        if (action == 43) {
            gameActive = false;
            setPlaySoftKeys(0, 0);
            pendingMessage = 43;
        }
    }

    /** Frees the memory left over once the in-game help has opened over play. */
    private static void cleanupAfterMenu() {
        System.gc();
    }

    /**
     * Draws the wipe: eight columns of 24-pixel tiles from HUD image 0, each column using its own
     * tile, stacked down the screen. Direction 1 uncovers the screen left to right, keeping black
     * right of transitionPos; direction 2 covers it, filling black behind the last column at
     * transitionPos - 192.
     */
    private static void drawTransition() {
        if (transitionDir == 0) {
            return;
        }
        int rows = Screen.height / 24;
        for (int column = 0; column < 8; column++) {
            int offset;
            if (transitionDir == 1) {
                offset = transitionPos + column * 24 - 192;
            } else {
                offset = transitionPos + column * -24 - 24;
            }
            for (int row = 0; row < rows + 1; row++) {
                GameGraphics.drawImageRegion(GameGraphics.getHudImage(0), column * 24, 0, 24, 24, 0, offset, row * 24, 20);
            }
        }
        // cover the part of the screen the tiles have already passed
        if (transitionDir == 1) {
            if (transitionPos < Screen.width) {
                GameGraphics.setColor(0);
                GameGraphics.fillRect(transitionPos, 0, Screen.width - transitionPos, Screen.height);
                return;
            }
        } else if (transitionPos > 192) {
            GameGraphics.setColor(0);
            GameGraphics.fillRect(0, 0, transitionPos - 192, Screen.height);
        }
    }


    /**
     * Draws the frame for currentState, then the soft keys, the wipe, and the engine overlay when
     * it owns the screen. The options, help, difficulty, about and high score screens read their
     * input here, during paint.
     */
    public final void paint(Painter painter) {
        GameGraphics.setPainter(painter);
        if (this.lastPainted == null) {
            GameGraphics.initFont(0);
        }
        // A suspended painter skips the whole frame.
        if (PaintGuard.isSuspended(painter)) {
            return;
        }
        this.lastPainted = painter;
        GameGraphics.setColor(0);
        GameGraphics.drawRectScaled(0, 0, Screen.width, Screen.height);
        switch (currentState) {
            case 1: {
                GameGraphics.drawMenuBackground();
                GameGraphics.resetStyle();
                GameGraphics.drawPanel(GameGraphics.typeTwo);
                for (int i = 0; i < mainMenuLabelIds.length; i++) {
                    byte entry = mainMenuLabelIds[i];
                    int baseY = 68 + i * 44;
                    int state = (i == mainMenuIndex ? (cooldown > 0 ? 2 : 1) : 0);
                    GameGraphics.drawFrame(GameGraphics.getHudImage(14), state, centerX, baseY);
                    final int textX = centerX + 1;
                    final int textY = (baseY - 1) + (state == 2 ? 1 : 0);
                    if (entry == 1) {
                        GameGraphics.drawImageIfPresent(GameGraphics.getHudImage(29), textX, textY + 1, 3);
                    } else {
                        font.drawString(GameGraphics.getPainter(), lookupName(entry), textX, textY, 3);
                    }
                }
            }
            break;
            case 2: {
                GameGraphics.resetStyle();
                GameGraphics.drawMenuBackground();
                drawOptionsMenu(false);
            }
            break;
            case 3: {
                GameGraphics.drawMenuBackground();
                drawHelpMenu(false);
            }
            break;
            // States 6 and 9 share the yes/no panel; state 6 adds a fixed line of text under the
            // panel.
            case 6:
            case 9: {
                final boolean isExit = (currentState == 9);
                GameGraphics.drawMenuBackground();
                int panelBottom = GameGraphics.drawPanel(GameGraphics.typeFour);
                GameGraphics.drawTitleBar(true, 86);
                final String message = lookupName(isExit ? 6 : 29);
                font.drawString(GameGraphics.getPainter(), message, centerX, 105, 3);
                drawYesNoItems(confirmIndex);
                if (!isExit) {
                    GameGraphics.resetStyle();
                    String closeText = "\u5173\u95ed\u6e38\u620f\u5e76\u8bbf\u95ee\u7f51\u9875";
                    GameGraphics.setColor(0x00FFFFFF);
                    GameGraphics.drawText(closeText, centerX,
                            panelBottom + 2, 17);
                }
            }
            break;
            // State 7 scrolls Screen.aboutLines, and its input is read here.
            case 7: {
                GameGraphics.resetStyle();
                final int rowHeight = GameGraphics.getFontHeight() + 2;
                // pageRows holds how many text rows fit in 217 units; with a row height of 18 that
                // is 217 / 18 = 12 rows.
                pageRows = 217 / rowHeight;
                final int length = Screen.aboutLines.length;
                if (inputReady) {
                    if (Input.isPressed(260)) {
                        --itemIndex;
                        if (itemIndex <= 0) {
                            itemIndex = 0;
                        }
                    } else if (Input.isPressed(16392)) {
                        ++itemIndex;
                        // Scrolling down stops where the last page of rows is full, at length -
                        // pageRows, or at 0 when the list is shorter than one page.
                        if (itemIndex + pageRows >= length) {
                            itemIndex = length > pageRows ? length - pageRows : 0;
                        }
                    } else {
                        if (isBackPressed()) {
                            playSound(11, 1);
                            startTransition(2, 2);
                        }
                    }
                }
                GameGraphics.drawMenuBackground();
                GameGraphics.drawPanel(GameGraphics.typeOne);
                GameGraphics.drawTitleBar(true, 25);
                font.drawString(GameGraphics.getPainter(), lookupName(5), centerX, 46, 3);
                GameGraphics.drawTextBlock(Screen.aboutLines, itemIndex, rowHeight,
                        17, pageRows);
                GameGraphics.advanceFrame();
                if (itemIndex >= 1) {
                    GameGraphics.drawScrollArrow(-1, 95, 312);
                }
                // The down arrow shows while more than one row remains below the window.
                if (itemIndex < length - pageRows - 1) {
                    GameGraphics.drawScrollArrow(1, 95, 312);
                }
            }
            break;
            case 8: {
                this.drawDifficultyMenu();
                break;
            }
            case 101: {
                // Clear step 7 hides the whole in-game scene; the engine overlay at the end of paint
                // draws in its place.
                if (clearStep != 7) {
                    // A non-zero subMenu selects a dialog that covers the game instead of the
                    // play field.
                    if (subMenu != 0) {
                        int[] items = null;
                        highlightedItem = 0;
                        // Only subMenu 1 fills items; the list branch below is reached for any
                        // subMenu other than 2, 3 and 4, and it reads items.length.
                        if (subMenu == 1) {
                            highlightedItem = pauseIndex;
                            items = pauseLabelIds;
                        }
                        itemY = 0;
                        GameGraphics.drawMenuBackground();
                        GameGraphics.resetStyle();
                        if (subMenu == 4) {
                            GameGraphics.drawPanel(GameGraphics.typeFour);
                            GameGraphics.drawTitleBar(true, 86);
                            final String message = lookupName(15);
                            font.drawString(GameGraphics.getPainter(), message, centerX, 105, 3);
                            drawYesNoItems(subMenuIndex);
                        } else if (subMenu == 3) {
                            drawHelpMenu(true);
                        } else {
                            if (subMenu == 2) {
                                drawOptionsMenu(true);
                            } else {
                                GameGraphics.drawPanel(GameGraphics.typeSeven);
                                GameGraphics.drawTitleBar(true, 58);
                                font.drawString(GameGraphics.getPainter(), lookupName(13), centerX, 78, 3);
                                for (int i = 0; i < items.length; ++i) {
                                    final int nameId = items[i];
                                    GameGraphics.setColor(0x00FFFFFF);
                                    itemY = 151 + i * 44;
                                    int state = (i == highlightedItem ? (cooldown > 0 ? 2 : 1) : 0);
                                    GameGraphics.drawFrame(GameGraphics.getHudImage(14), state, centerX, itemY);
                                    font.drawString(GameGraphics.getPainter(), lookupName(nameId), centerX, itemY, 3);
                                }
                            }
                        }
                    } else {
                        // The play field is drawn in a 240 by 240 view shifted by cameraY; mission
                        // 2 section 3 moves it up 8 and mission 5 moves it down 8.
                        GameGraphics.translate(GameGraphics.originX, 0 + cameraY);
                        GameGraphics.setClipRectScaled(0, 0, 240, 240);
                        if (GameConfig.missionNumber == 2 && GameConfig.sectionNumber == 3) {
                            GameGraphics.translate(0, 0);
                            GameGraphics.translate(GameGraphics.originX, -8 + cameraY);
                            GameGraphics.setClipRectScaled(0, 8, 240, 240);
                        } else if (GameConfig.missionNumber == 5) {
                            GameGraphics.translate(0, 0);
                            GameGraphics.translate(GameGraphics.originX, 8 + cameraY);
                            GameGraphics.setClipRectScaled(0, -8, 240, 240);
                        }
                        GameConfig.drawBackground();
                        // The closing picture of cutscene 3 fades in over the first 25 ticks and
                        // out after tick 72: sceneTimer 10 gives alpha 102, and sceneTimer 85
                        // gives 255 - 13 * 255 / 25 = 123.
                        if (cutscenePhase == 255 && 3 == cutscene) {
                            boolean fading;
                            if ((fading = sceneTimer < 25 || sceneTimer > 72)) {
                                int alpha;
                                if (sceneTimer < 25) {
                                    alpha = sceneTimer * 255 / 25;
                                } else {
                                    alpha = 255 - (sceneTimer - 72) * 255 / 25;
                                }
                                GameGraphics.getPainter().beginAlpha();
                                GameGraphics.getPainter().setAlpha(alpha);
                            }
                            GameGraphics.drawImageScaled(GameGraphics.getHudImage(24), 120, 120, 3);
                            if (fading) {
                                GameGraphics.getPainter().endAlpha();
                            }
                        }
                        for (Node node = actorHead.next; node != actorHead; node = node.next) {
                            node.draw();
                        }
                        if (GameConfig.missionNumber == 2 && GameConfig.sectionNumber == 3 || GameConfig.missionNumber == 5) {
                            GameGraphics.translate(0, 0);
                            GameGraphics.translate(GameGraphics.originX, 0);
                            GameGraphics.setClipRectScaled(0, 0, 240, 240);
                        }
                        GameGraphics.translate(0, 0);
                        GameGraphics.translate(GameGraphics.originX, GameGraphics.halve(screenHeight) - 240);
                        GameGraphics.clipRect(0, 0, GameGraphics.scale2x(240), GameGraphics.scale2x(240));
                        if (prisonersFreed > 0) {
                            GameImage strip = GameGraphics.getHudImage(26);
                            int stripStep = strip.getWidth() + 1;
                            // One strip image is drawn per unit of prisonersFreed, each one image width
                            // plus 1 further along.
                            for (int i = 0; i < prisonersFreed; ++i) {
                                GameGraphics.drawImageScaled(strip, GameGraphics.halve(4 + stripStep * i), 238, 36);
                            }
                        }
                        GameGraphics.translate(0, 0);
                        GameGraphics.translate(GameGraphics.originX, GameGraphics.halve(screenHeight / 2) - 120);
                        GameGraphics.clipRect(0, 0, GameGraphics.scale2x(240), GameGraphics.scale2x(240));
                        GameConfig.drawEffects();
                        GameConfig.drawForeground();
                        GameGraphics.translate(0, 0);
                        GameGraphics.setClipRectScaled(0, 0, Screen.width, Screen.height);
                        GameGraphics.saveClip();
                        GameGraphics.setClipRectScaled(GameGraphics.originX, 0, 240,
                                GameGraphics.halve(screenHeight));
                        GameGraphics.translateUnscaled(GameGraphics.scale2x(GameGraphics.originX), 0);
                        // HUD drawing: score, weapon, ammo, grenades, lives and coins. Image 8
                        // holds 14 cells in two rows; cell d + 1 draws digit d, cell 11 is drawn
                        // before the lives and coin digits, and the double-width cell 12 marks an
                        // unlimited count.
                        GameImage icons = GameGraphics.getHudImage(7);
                        GameImage digits = GameGraphics.getHudImage(8);
                        GameImage smallDigits = GameGraphics.getHudImage(9);
                        final int digitWidth = digits.getWidth() / 14;
                        final int digitHeight = digits.getHeight() >> 1;
                        final int smallDigitWidth = smallDigits.getWidth() / 10;
                        smallDigits.getHeight();
                        icons.getWidth();
                        GameGraphics.drawImageIfPresent(GameGraphics.getOverlayImage(15), 136, 24, 0);
                        if (activeSprite == slug && slug != null && slug.energy > 0) {
                            // The energy bar flashes in the second colour when energy is below 2,
                            // switching every 2 ticks through the (animTimer & 3) >= 2 test. Its width
                            // is 100 * energy / 3, so energy 2 gives 66.
                            GameGraphics.setColor(slug.energy < 2 && (slug.animTimer & 3) >= 2 ? 16711680 : 16744448);
                            GameGraphics.drawRect(139, 28, 100 * slug.energy / 3, 8);
                        }
                        if (currentWeapon >= 2) {
                            final short spriteWidth = Layout.hudCells[4][2];
                            final short spriteHeight = Layout.hudCells[4][3];
                            // Weapon icons start at weapon 2, so currentWeapon 3 takes the
                            // second frame of the strip.
                            GameGraphics.drawImageRegionScaled(GameGraphics.spriteImages[7], spriteWidth * (currentWeapon - 2), 0, spriteWidth, spriteHeight, 0, 277, 21, 3);
                        }
                        // The score is drawn right to left from x 247, one digit per pass, so a
                        // score of 0 still draws one digit.
                        int scoreX = 247;
                        int scoreRest = score;
                        do {
                            GameGraphics.drawImageRegionScaled(digits, (scoreRest % 10 + 1) * digitWidth, digitHeight, digitWidth, digitHeight, 0, scoreX + 1, 22, 40);
                            scoreRest /= 10;
                            scoreX -= smallDigitWidth - 2;
                        } while (scoreRest > 0);
                        GameImage panel = GameGraphics.getOverlayImage(14);
                        final int panelWidth = panel.getWidth();
                        final int panelHeight = panel.getHeight() / 4;
                        GameGraphics.drawImageRegionScaled(panel, 0, 0, panelWidth, panelHeight, 0, 327, 22, 33);
                        // The second HUD panel row depends on difficulty, with its own row for
                        // difficulty 1 in mission 4.
                        if (difficulty == 1 && GameConfig.missionNumber == 4) {
                            GameGraphics.drawImageRegionScaled(panel, 0, panelHeight << 1, panelWidth, panelHeight, 0, 386, 22, 33);
                        } else if (difficulty == 1) {
                            GameGraphics.drawImageRegionScaled(panel, 0, panelHeight * 3, panelWidth, panelHeight, 0, 386, 22, 33);
                        } else {
                            GameGraphics.drawImageRegionScaled(panel, 0, panelHeight, panelWidth, panelHeight, 0, 386, 22, 33);
                        }
                        int ammoX = 327;
                        if (currentWeapon > 1) {
                            int rest;
                            int digitCount;
                            // Counting digits centres the ammo: 150 has three digits, so the first
                            // digit drawn (the last one) starts about one digit width right of
                            // 327.
                            if ((rest = ammo) == 0) {
                                digitCount = 1;
                            } else {
                                digitCount = 0;
                            }
                            for (; rest > 0; rest /= 10) {
                                digitCount++;
                            }
                            if (digitCount > 0) {
                                ammoX = 327 + (digitCount * digitWidth / 2 - digitWidth / 2);
                            }
                            int value = ammo;
                            do {
                                GameGraphics.drawImageRegionScaled(digits, (value % 10 + 1) * digitWidth, 0, digitWidth, digitHeight, 0, ammoX, 39, 33);
                                value /= 10;
                                ammoX -= digitWidth;
                            } while (value > 0);
                        } else {
                            // With the pistol (weapon 1), a double-width glyph starting at cell 12
                            // is drawn instead of the ammo count.
                            GameGraphics.drawImageRegionScaled(digits, digitWidth * 12, 0, digitWidth << 1, digitHeight, 0, 327, 39, 33);
                        }
                        int levelX = 386;
                        int levelRest;
                        int levelDigits;
                        // grenadeCounts is indexed by difficulty, so it must have an entry for every
                        // difficulty value in use.
                        if ((levelRest = grenadeCounts[difficulty]) == 0) {
                            levelDigits = 1;
                        } else {
                            levelDigits = 0;
                        }
                        for (; levelRest > 0; levelRest /= 10) {
                            levelDigits++;
                        }
                        if (levelDigits > 0) {
                            levelX = 386 + (levelDigits * digitWidth / 2 - digitWidth / 2);
                        }
                        int levelValue = grenadeCounts[difficulty];
                        do {
                            GameGraphics.drawImageRegionScaled(digits, (levelValue % 10 + 1) * digitWidth, 0, digitWidth, digitHeight, 0, levelX,
                                    39, 33);
                            levelValue /= 10;
                            levelX -= digitWidth;
                        } while (levelValue > 0);
                        if (currentChoice == 0) {
                            GameGraphics.drawImageRegionScaled(icons, 242, 58, 32, 30, 0, 87, 39, 33);
                        } else {
                            GameGraphics.drawImageRegionScaled(icons, 280, 56, 44, 32, 0, 79, 39, 33);
                        }
                        if (lives >= 0) {
                            GameGraphics.drawImageRegionScaled(digits, digitWidth * 11, 0, digitWidth, digitHeight, 0, 110, 39, 33);
                            GameGraphics.drawImageRegionScaled(digits, (lives % 10 + 1) * digitWidth, 0, digitWidth, digitHeight, 0, 125, 39, 33);
                        }
                        GameGraphics.translate(0, 0);
                        final int coinY = screenHeight;
                        final int coinX = 442 + GameGraphics.scale2x(GameGraphics.originX);
                        GameGraphics.drawImageIfPresent(GameGraphics.getOverlayImage(13), coinX, coinY, 40);
                        // Coins show as one digit, coins % 10, after cell 11, or as the double
                        // cell 12 when unlimited (Integer.MIN_VALUE).
                        int coinDigit = 1 + coins % 10;
                        if (coins == Integer.MIN_VALUE) {
                            coinDigit = 12;
                        }
                        if (coinDigit == 12) {
                            GameGraphics.drawImageRegionScaled(digits, coinDigit * digitWidth, digitHeight, digitWidth << 1, digitHeight, 0, coinX + 4, coinY - 1, 36);
                        } else {
                            GameGraphics.drawImageRegionScaled(digits, digitWidth * 11, digitHeight, digitWidth, digitHeight, 0, coinX + 7, coinY - 1, 33);
                            GameGraphics.drawImageRegionScaled(digits, coinDigit * digitWidth, digitHeight, digitWidth, digitHeight, 0, coinX + 14, coinY - 1, 36);
                        }
                        GameGraphics.restoreClip();
                        GameGraphics.drawImageIfPresent(GameGraphics.getOverlayImage(6 + chosenCharacter), 0, screenHeight, 36);
                        GameGraphics.drawImageIfPresent(GameGraphics.getOverlayImage(4), directionPad.getX(),
                                directionPad.getY(), 3);
                        if (directionPad.isVisible()) {
                            // cursorOffsets holds x,y pairs, one pair per direction, so it needs 2
                            // entries for each direction directionPad can return.
                            int offX = cursorOffsets[2 * directionPad.getDirection()];
                            int offY = cursorOffsets[2 * directionPad.getDirection() + 1];
                            int cursorImage;
                            if (slug.isCharged()) {
                                cursorImage = 12;
                            } else {
                                cursorImage = 5;
                            }
                            GameGraphics.drawImageIfPresent(GameGraphics.getOverlayImage(cursorImage), directionPad.getX() + offX,
                                    directionPad.getY() + offY, 3);
                        }
                        // On-screen buttons: the left half of each row is the idle frame, the right half the pressed one
                        final GameImage buttons = GameGraphics.getOverlayImage(2);
                        final int buttonWidth = buttons.getWidth() >> 1;
                        final int buttonHeight = buttons.getHeight() / 5;
                        final boolean enabled = inputReady && subMenu == 0;
                        final boolean firstPressed = enabled && Input.isDown(buttonFlags[0]);
                        int firstX = buttonBounds[0][0] + buttonBounds[0][2] - 2;
                        int firstY = buttonBounds[0][1];
                        // While the slug is active, the first button uses its own three-row sheet,
                        // lowered 12 units, and always its first row.
                        if (activeSprite == slug) {
                            GameImage heroButton = GameGraphics.getOverlayImage(3);
                            int heroWidth = heroButton.getWidth();
                            int heroHeight = heroButton.getHeight() / 3;
                            firstY += 12;
                            GameGraphics.drawImageRegionScaled(heroButton, 0, heroHeight * 0, heroWidth, heroHeight, 0, firstX, firstY, 24);
                        } else {
                            GameGraphics.drawImageRegionScaled(buttons, buttonWidth * (firstPressed ? 1 : 0), chosenCharacter * buttonHeight, buttonWidth, buttonHeight, 0, firstX, firstY, 24);
                        }
                        GameGraphics.drawImageRegionScaled(buttons, buttonWidth * ((enabled && Input.isDown(buttonFlags[1])) ? 1 : 0), buttonHeight * 2, buttonWidth, buttonHeight, 0, buttonBounds[1][0] + buttonBounds[1][2] - 2, buttonBounds[1][1], 24);
                        GameGraphics.drawImageRegionScaled(buttons, buttonWidth * ((enabled && Input.isDown(buttonFlags[2])) ? 1 : 0), buttonHeight * 3, buttonWidth, buttonHeight, 0, buttonBounds[2][0] + buttonBounds[2][2] - 2, buttonBounds[2][1], 24);
                        GameGraphics.drawImageRegionScaled(buttons, buttonWidth * ((enabled && Input.isDown(buttonFlags[3])) ? 1 : 0), buttonHeight * 4, buttonWidth, buttonHeight, 0, buttonBounds[3][0] + buttonBounds[3][2] - 2, buttonBounds[3][1], 24);
                        // The clear panel slides with resultSlide, doubled to screen units.
                        if (clearStep > 0) {
                            GameGraphics.translate(0, 0);
                            GameGraphics.translate(GameGraphics.originX, GameGraphics.halve(screenHeight / 2) - 120);
                            GameGraphics.setClipRectScaled(0, 0, 240, 240);
                            final int resultSlideX = GameGraphics.scale2x(resultSlide);
                            GameGraphics.drawTiledPanel(resultSlideX + 80, 106, GameGraphics.scale2x(240) - 160, 264);
                            GameGraphics.drawFrameBorder(resultSlideX + 80, 106, GameGraphics.scale2x(240) - 160, 270);
                            font.drawString(GameGraphics.getPainter(), lookupName(25), GameGraphics.scale2x(120) + resultSlideX, 137, 3);
                            final int largeDigitWidth = GameGraphics.getHudImage(21).getWidth() / 10;
                            final int largeDigitHeight = GameGraphics.getHudImage(21).getHeight();
                            // A leading zero pads prisonersTallied to two digits.
                            if (prisonersTallied < 10) {
                                GameGraphics.drawDigits(GameGraphics.getHudImage(21), 0, 236 - largeDigitWidth + resultSlideX, 195, 40, 0, largeDigitWidth, largeDigitHeight);
                            }
                            GameGraphics.drawDigits(GameGraphics.getHudImage(21), prisonersTallied, resultSlideX + 236, 195, 40, 0, largeDigitWidth, largeDigitHeight);
                            final int scoreDigitWidth = GameGraphics.getHudImage(8).getWidth() / 14;
                            final int scoreDigitHeight = GameGraphics.getHudImage(8).getHeight() / 2;
                            GameGraphics.drawImageRegionScaled(GameGraphics.getHudImage(8), scoreDigitWidth * 11, scoreDigitHeight, scoreDigitWidth, scoreDigitHeight, 0, resultSlideX + 252, 195, 36);
                            GameGraphics.drawDigitString(GameGraphics.getHudImage(8), 10000, resultSlideX + 373, 195, 40, 1, scoreDigitWidth, scoreDigitHeight, 1);
                            GameGraphics.drawDigits(GameGraphics.getHudImage(21), stageScore, resultSlideX + 373, 245 + (scoreDigitHeight + 24) - 50, 40, 0, largeDigitWidth, largeDigitHeight);
                            if ((clearFlags & 0x1) != 0x0) {
                                font.drawString(GameGraphics.getPainter(), lookupName(23), GameGraphics.scale2x(120) + resultSlideX, 254, 3);
                            }
                            if ((clearFlags & 0x2) != 0x0 && (stepTimer & 7) <= 4) {
                                font.drawString(GameGraphics.getPainter(), lookupName(26), GameGraphics.scale2x(120) + resultSlideX, 254, 3);
                            }
                            if ((clearFlags & 0x4) != 0x0 && stepTimer >= 32) {
                                GameGraphics.drawImageIfPresent(GameGraphics.getHudImage(1), resultSlideX + 102, 270, 36);
                            }
                            // The first item is drawn shifted by resultSlide in 1/1024 units (<< 10)
                            // and then put back, so its stored position stays unchanged.
                            int savedScrollX = actors[0].scrollX;
                            actors[0].scrollX += resultSlide << 10;
                            actors[0].draw();
                            actors[0].scrollX = savedScrollX;
                            GameGraphics.setColor(0x00FFFFFF);
                            GameGraphics.resetStyle();
                            final int iconX = GameGraphics.scale2x(240) - 105;
                            final int rowHeight = GameGraphics.getFontHeight() + 3;
                            // At most the last three tallied prisoners are listed; with 5 tallied,
                            // the rows show entries 2, 3 and 4.
                            for (int row = 0; row < (prisonersTallied < 3 ? prisonersTallied : 3); ++row) {
                                final int entry = (prisonersTallied < 3) ? row : (row + (prisonersTallied - 3));
                                final int rowY = 327 + row * rowHeight - 50;
                                GameGraphics.drawText(freedNames[entry], resultSlideX + 105, rowY, 20);
                                GameGraphics.drawImageScaled(Actor.icons[freedItems[entry]], iconX + resultSlideX, rowY, 24);
                            }
                            if (prisonersFreed > 0) {
                                GameGraphics.drawImageIfPresent(GameGraphics.getHudImage(26), GameGraphics.scale2x(tallyIconPos[0]), GameGraphics.scale2x(tallyIconPos[1]), 32);
                            }
                            GameGraphics.drawSeparators(resultSlideX + 80, 275, GameGraphics.scale2x(240) - 80 - 3 + resultSlideX, 275);
                            GameGraphics.translate(0, 0);
                            GameGraphics.setClipRectScaled(0, 0, Screen.width, Screen.height);
                        }
                        // The continue prompt is drawn over a panel that covers the whole screen.
                        if (continueChoice != 0) {
                            GameGraphics.drawTiledPanel(0, 0, screenWidth, screenHeight);
                            GameGraphics.drawPanel(GameGraphics.typeFour);
                            GameGraphics.drawTitleBar(true, 86);
                            final String message = lookupName(16);
                            font.drawString(GameGraphics.getPainter(), message, centerX, 105, 3);
                            // continueChoice 1 highlights choice 0; any other non-zero value
                            // highlights choice 1.
                            drawYesNoItems((continueChoice == 1) ? 0 : 1);
                        }
                    }
                }
            }
            break;
            case 102:
            case 103: {
                GameGraphics.drawMenuBackground();
                GameGraphics.drawPanel(GameGraphics.typeOne);
                // Result banner: row 1 of HUD image 22 for state 102 and row 2 for state 103.
                if (resultStep != 4) {
                    GameImage image = GameGraphics.getHudImage(22);
                    int bannerHeight = image.getHeight() / 3;
                    GameGraphics.drawImageRegionScaled(image, 0,
                            bannerHeight * ((currentState == 102) ? 1 : 2), image.getWidth(), bannerHeight, 0, centerX, resultOffsetY, 17);
                }
                if ((resultStep & 0x20) == 32) {
                    if (stepTimer >= 16) {
                        GameGraphics.drawTitleBar(true, 114);
                        font.drawString(GameGraphics.getPainter(), lookupName(30), centerX, 118, 17);
                    }
                    final int valueX = screenWidth - 180;
                    final GameImage valueDigits = GameGraphics.getHudImage(9);
                    final int valueDigitWidth = valueDigits.getWidth() / 10;
                    final int valueDigitHeight = valueDigits.getHeight();
                    for (int row = 0; row < 3; ++row) {
                        // Rows appear one at a time as stepTimer passes 32, 64 and 96. Values show
                        // random numbers until stepTimer passes 48 (row 0) or 80 (row 1), which
                        // gives a rolling effect.
                        if ((row != 0 || stepTimer >= 32) && (row != 1 || stepTimer >= 64) && (row != 2 || stepTimer >= 96)) {
                            itemY = 200 + row * 42;
                            font.drawString(GameGraphics.getPainter(), lookupName(row + 31), 180, itemY, 20);
                            int value = stepTimer >= 48 ? continuesUsed : MathUtil.randomRange(111, 999);
                            if (row == 1) {
                                value = stepTimer >= 80 ? totalPrisonersFreed : MathUtil.randomRange(111, 999);
                            } else if (row == 2) {
                                value = score;
                            }
                            GameGraphics.drawDigits(valueDigits, value, valueX, itemY, 24, 0, valueDigitWidth, valueDigitHeight);
                        }
                    }
                }
                break;
            }
            case 201:
            case 203: {
                // Loading screen: a gradient bar of 31 nested bands, covered in black from
                // progressX to the right, so the lit part grows with counter. With a limit of 10,
                // counter 4 lights 256 of 640 units.
                final int percent = counter * 100 / counterLimit;
                GameGraphics.setColor(0);
                GameGraphics.drawRect(0, 0, screenWidth, screenHeight);
                for (int band = 1; band >= 0; --band) {
                    GameGraphics.drawBackgroundStripes(0, centerY - 8 + (band << 4), screenWidth, centerY - 8 + (band << 4), 0, 35071);
                }
                for (int band = 0; band < 31; ++band) {
                    GameGraphics.setRgb(0, 0, 7 + (band << 3));
                    GameGraphics.drawRect(band << 2, centerY - 5, screenWidth - (band << 3), 11);
                }
                final int progressX = counter * screenWidth / counterLimit;
                GameGraphics.setColor(0);
                GameGraphics.drawRect(progressX, centerY - 5, screenWidth - progressX, 11);
                GameGraphics.setColor(35071);
                GameGraphics.resetStyle();
                // A fixed text line above the bar and the percent below it.
                GameGraphics.drawText("\u52a0\u8f7d\u4e2d...", centerX, centerY - 24, 33);
                GameGraphics.drawText(new StringBuffer(String.valueOf(percent)).append("%").toString(), centerX,
                        centerY + 24, 17);
            }
            break;
            default:
                break;
        }
        if (currentState == 5 || currentState == 104) {
            this.drawHighScores();
        } else if (currentState == 4) {
            GameGraphics.drawMenuBackground();
            GameGraphics.resetStyle();
            GameGraphics.setColor(0x00FFFFFF);
            GameGraphics.drawPanel(GameGraphics.typeOne);
            GameGraphics.drawTitleBar(true, 22);
            font.drawString(GameGraphics.getPainter(), lookupName(10), centerX, 46, 3);
            // Each preview is drawn shifted by its own slide offset.
            GameGraphics.translateUnscaled(firstSceneX, 0);
            characterPreviews[0].draw();
            // currentChoice picks the highlighted button; the portrait and hint below show the other choice while
            // slideState is 1 or 2.
            int firstState = ((GameScreen.currentChoice == 0) ? ((cooldown > 0) ? 2 : 1) : 0);
            GameGraphics.drawFrame(GameGraphics.getHudImage(17), firstState, 218, 169);
            font.drawString(GameGraphics.getPainter(), Renderable.choiceNames[0], 218, 169, 3);
            GameGraphics.translateUnscaled(0, 0);
            GameGraphics.translateUnscaled(secondSceneX, 0);
            characterPreviews[1].draw();
            int secondState = ((GameScreen.currentChoice == 1) ? ((cooldown > 0) ? 2 : 1) : 0);
            GameGraphics.drawFrame(GameGraphics.getHudImage(17), secondState, 332, 294);
            font.drawString(GameGraphics.getPainter(), Renderable.choiceNames[1], 332, 294, 3);
            GameGraphics.translateUnscaled(0, 0);
            int choice = GameScreen.currentChoice;
            if (slideState == 1 || slideState == 2) {
                choice ^= 1;
            }
            // The portrait of the shown choice is drawn at the bottom-right corner point, shifted
            // by portraitOffsetX.
            GameGraphics.drawImageIfPresent(GameGraphics.getHudImage(choice + 19), screenWidth + portraitOffsetX, screenHeight, 40);
            int hintY = ((choice == 0) ? 121 : 245);
            int hintX = ((choice == 0) ? 373 : 371);
            if (hintMode == 0) {
                GameGraphics.drawImageIfPresent(GameGraphics.getOverlayImage(1), hintX, hintY, 3);
                GameGraphics.setColor(14410747);
                GameGraphics.resetStyle();
                GameGraphics.drawText(Renderable.choiceHints[GameScreen.currentChoice][0], hintX, hintY - 4, 33);
                GameGraphics.drawText(Renderable.choiceHints[GameScreen.currentChoice][1], hintX, hintY + 4, 17);
            } else if (hintMode == 1 || hintMode == 2) {
                GameGraphics.setColor(6251130);
                int hintWidth = GameGraphics.getOverlayImage(1).getWidth();
                int hintHeight = GameGraphics.getOverlayImage(1).getHeight();
                // The hint box is scaled by slideTimer out of 5, so slideTimer 5 gives full size. It
                // grows upward from the bottom edge.
                final int scaledWidth = hintWidth * slideTimer / 5;
                final int scaledHeight = hintHeight * slideTimer / 5;
                final int top = hintY + hintHeight / 2 - scaledHeight;
                GameGraphics.fillRect(hintX - hintWidth / 2 - 1, top, scaledWidth, scaledHeight);
                GameGraphics.fillRect(hintX - hintWidth / 2, top, scaledWidth, scaledHeight);
            }
        } else if (currentState == 10) {
            // State 10 is the title screen. It keeps sound 7 playing, and a key in mask 2113
            // (masks 1 and 2112 together) or a screen touch starts wipe 41, which builds the menu
            // background and enters the main menu.
            if (!Device.isMusicPlaying()) {
                this.playSound(7, -1);
            }
            if (inputReady) {
                final boolean pressed = Input.isDown(2113) || this.isScreenTouched();
                if (pressed) {
                    this.startTransition(2, 41);
                }
            }
            introVideo.paint(GameGraphics.getPainter());
            GameGraphics.drawImageIfPresent(GameGraphics.getHudImage(5), screenWidth - 2, screenHeight - 2, 40);
            this.drawPulse(GameGraphics.getPainter(), 508, 268, 3);
        } else if (currentState == 13) {
            if (this.introVideo != null) {
                this.introVideo.paint(painter);
            }
        } else if (currentState == 204) {
            GameImage image = GameGraphics.getHudImage(28);
            GameGraphics.setColor(0x00FFFFFF);
            // State 204 shows HUD image 28 centred on white for 16 ticks, then unloads it and
            // starts loading in state 201.
            GameGraphics.drawRectScaled(0, 0, Screen.width, Screen.height);
            GameGraphics.drawImageScaled(image, Screen.width >> 1, Screen.height >> 1, 3);
            if (tickCount >= 16) {
                GameGraphics.unloadHudImage(28);
                setState(201);
            }
        }
        // Soft key labels in the top corners; each label has an idle and an active row
        int labelWidth = 0;
        int labelHeight = 0;
        int frameHalfWidth = 0;
        int frameHalfHeight = 0;
        final GameImage labelImage = GameGraphics.getHudImage(10);
        final GameImage frameImage = GameGraphics.getOverlayImage(0);
        if (labelImage != null) {
            labelWidth = labelImage.getWidth();
            // HUD image 10 holds two rows, idle and active, per soft key id starting from 1. Key 3
            // while pressed takes row 2 * (3 - 1) + 1 = 5.
            labelHeight = labelImage.getHeight() / (Renderable.softKeys.length - 1) >> 1;
        }
        if (frameImage != null) {
            frameHalfWidth = frameImage.getWidth() >> 1;
            frameHalfHeight = frameImage.getHeight() >> 1;
        }
        if (leftSoftKey > 0 && leftSoftKey < Renderable.softKeys.length) {
            GameGraphics.drawImageIfPresent(frameImage, 1, 1, 20);
            GameGraphics.drawImageRegionScaled(labelImage, 0, labelHeight * 2 * (leftSoftKey - 1) + labelHeight * (isSelectPressed() ? 1 : 0), labelWidth, labelHeight, 0, frameHalfWidth + 1, frameHalfHeight + 1, 3);
        }
        if (rightSoftKey > 0 && rightSoftKey < Renderable.softKeys.length) {
            GameGraphics.drawImageIfPresent(frameImage, screenWidth - 1, 1, 24);
            GameGraphics.drawImageRegionScaled(labelImage, 0, labelHeight * 2 * (rightSoftKey - 1) + labelHeight * (isBackPressed() ? 1 : 0), labelWidth, labelHeight, 0, screenWidth - 1 - frameHalfWidth, frameHalfHeight + 1, 3);
        }
        drawTransition();
        // The engine paints last, over everything, when clear step is 7 or resultStep is 34.
        final boolean engineOverlay = clearStep == 7 || resultStep == 34;
        if (engineOverlay) {
            Engine.getInstance().paint(painter);
        }
    }














	/**
	 * Restarts the menu music on return, except during play (states 100 and up), after the exit
	 * was chosen, during the intro video, or while Settings reports enabled.
	 */
	public final void onShow() {
		if (currentState < 100 && !isCompleted && currentState != 13 && !Settings.isEnabled()) {
			playSound(7, -1);
		}
	}

	/**
	 * Sets the corner labels that paint draws.
	 */
	private static void setSoftKeys(int left, int right) {
		leftSoftKey = left;
		rightSoftKey = right;
	}

	private static void setPlaySoftKeys(int left, int right) {
		playLeftSoftKey = left;
		playRightSoftKey = right;
		// The play soft keys are also shown at once.
		setSoftKeys(playLeftSoftKey, playRightSoftKey);
	}

	/**
	 * Creates an image sized by GameGraphics.scale2x in both dimensions.
	 */
	public static GameImage createBlankImage(int tileWidth, int tileHeight) {
		return GameImage.create(GameGraphics.scale2x(tileWidth), GameGraphics.scale2x(tileHeight));
	}

	public static int getForcedKeys() {
		return forcedInput;
	}

	/** Sets the fixed key flag 8; the argument is not used. */
	public static void forceRightKey(int key) {
		forcedInput |= 8;
		// forcedInputComplement is set to the bitwise complement of forcedInput.
		forcedInputComplement = ~forcedInput;
	}

	public static void clearForcedKeys() {
		forcedInput = (forcedInputComplement = 0);
	}

	/**
	 * Tests this frame's inputBits for any bit of flag; for example, 0x40 is set when the 2112
	 * mask was held.
	 */
	public static final boolean hasInput(int flag) {
		if ((inputBits & flag) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * There is no range check: audioIndex must be 0 to 4 to index volumeLevels.
	 */
	private static void setVolumeLevel(int audioIndex) {
		volumeIndex = audioIndex;
		// volumeIndex records the requested level before the volume is set from volumeLevels.
		MusicPlayer.playTrack(volumeLevels[volumeIndex]);
	}

	/**
	 * Plays a sound: an index below the length of midiNames plays MIDI, any other WAV.
	 *
	 * @param index the sound index
	 * @param loop  -1 loops the MIDI
	 */
	public static void playSound(int index, int loop) {
		// Sounds share one index space. MIDI names come first, and WAV indexes are offset by
		// midiNames.length. For example, index midiNames.length + 2 plays wavNames[2]. The
		// loop flag only affects MIDI.
		if (index < midiNames.length) {
			MusicPlayer.playMidi(new StringBuffer().append("/").append(midiNames[index]).append(".mid").toString(), loop == -1);
		} else {
			MusicPlayer.playWav(new StringBuffer().append("/").append(wavNames[index - midiNames.length]).append(".wav").toString(), 0);
		}
	}

	public static void playSlugDyingLoop() {
		// This requires sound 24 to be a WAV entry, so midiNames.length must not exceed 24. A loop
		// already playing is stopped and released first.
		stopSlugDyingLoop();
		bgmPlayer = SoundPlayer.load(new StringBuffer().append("/").append(wavNames[24 - midiNames.length]).append(".wav").toString());
		bgmPlayer.play();
	}

	public static void stopSlugDyingLoop() {
		if (bgmPlayer != null) {
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
	}

	/** Stops the music when sound 24 is MIDI; the argument takes no part. */
	private static void resetSound(int index) {
		if (24 < midiNames.length) {
			MusicPlayer.stop();
		}
	}

	/**
	 * True when the full-screen region exists and reports loaded; the title screen uses it as its
	 * touch test.
	 */
	public static final boolean isScreenTouched() {
		return fullScreenRegion != null && fullScreenRegion.isLoaded();
	}

	/**
	 * Steps a frame every 80 ms, tints by the frame's phase and draws HUD image 23.
	 */
	public static void drawPulse(Painter painter, int x, int y, int imageAnchor) {
		long ts = System.currentTimeMillis();
		if (lastFrameTime == 0L) {
			lastFrameTime = ts;
			animFrame++;
		} else if (ts - lastFrameTime >= 80L) {
			lastFrameTime = ts;
			animFrame++;
		}
		// The tint follows animBounds: frame 0 gives -105, frame 5 gives 0, frame 13 the brightest
		// at 168, frame 21 gives 0 again and frame 26 gives -105, then the loop restarts.
		animFrame = animFrame > animLoopLength ? 0 : animFrame;
		int tintOffset = 0;
		painter.begin();
		if (animFrame < animBounds[0]) {
			tintOffset = -21 * (animBounds[0] - animFrame);
		} else if (animFrame < animBounds[1]) {
			tintOffset = 21 * (animFrame - animBounds[0]);
		} else if (animFrame < animBounds[2]) {
			tintOffset = 21 * (animBounds[1] - animBounds[0]) - 21 * (animFrame - animBounds[1]);
		} else {
			tintOffset = -21 * (animFrame - animBounds[2]);
		}
		painter.setTint(tintOffset, tintOffset, tintOffset);
		painter.drawImage(GameGraphics.getHudImage(23), x, y, 3);

		painter.end();
	}

	/**
	 * Creates and registers the top play strip and the four buttons on the first call; later calls
	 * do nothing.
	 */
	private static void initButtons() {
		if (topCenterRegion == null) {
			topCenterRegion = new CachedResource(GameGraphics.scale2x(GameGraphics.originX), 0, GameGraphics.scale2x(240), 54);
			ResourceLoader.add(topCenterRegion);
		}
		if (buttons == null) {
			buttons = new CachedResourceArray[buttonBounds.length];
			for (int i = 0; i < buttons.length; i++) {
				buttons[i] = new CachedResourceArray(buttonBounds[i][0], buttonBounds[i][1], buttonBounds[i][2], buttonBounds[i][3], buttonFlags[i]);
				ResourceLoader.add(buttons[i]);
			}
		}
	}

	/**
	 * Clears the pad, then registers it with ResourceLoader when visible, or removes it otherwise.
	 */
	private static void setDpadActive(boolean visible) {
		directionPad.clear();
		if (visible) {
			ResourceLoader.add(directionPad);
		} else {
			ResourceLoader.remove(directionPad);
		}
	}

	/**
	 * Loads the four help picture overlays on every call; the slider is created only when missing,
	 * and starts at 0.
	 */
	private void addHelpSlider() {
		GameGraphics.loadOverlayImage(8);
		GameGraphics.loadOverlayImage(9);
		GameGraphics.loadOverlayImage(10);
		GameGraphics.loadOverlayImage(11);
		if (slider == null) {
			slider = new Slider(540, 144, 129, (byte)0, 50, 50);
			slider.setValue(0);
			ResourceLoader.add(slider);
		}
	}

	/**
	 * Undoes addHelpSlider, dropping the slider and the four overlays.
	 */
	private void removeHelpSlider() {
		ResourceLoader.remove(slider);
		slider = null;
		GameGraphics.unloadOverlayImage(8);
		GameGraphics.unloadOverlayImage(9);
		GameGraphics.unloadOverlayImage(10);
		GameGraphics.unloadOverlayImage(11);
	}

	private static void addScrollButtons() {
		// Both panels are created together, so checking scrollUpRegion alone covers scrollDownRegion too.
		if (scrollUpRegion == null) {
			scrollUpRegion = new CachedResourceArray(136, 21, screenWidth - 272, 129, 260);
			ResourceLoader.add(scrollUpRegion);
			scrollDownRegion = new CachedResourceArray(136, 229, screenWidth - 272, 129, 16392);
			ResourceLoader.add(scrollDownRegion);
		}
	}

	private static void removeScrollButtons() {
		ResourceLoader.remove(scrollUpRegion);
		scrollUpRegion = null;
		ResourceLoader.remove(scrollDownRegion);
		scrollDownRegion = null;
	}

	/**
	 * Unregisters the grid's regions, then makes new ones from the given rectangles (x, y, width, height).
	 */
	private static void setGrid(short rects[][]) {
		if (gridRegions != null) {
			if (gridRegions != null) {
				for (int i = 0; i < gridRegions.length; i++) {
					ResourceLoader.remove(gridRegions[i]);
					gridRegions[i] = null;
				}
			}
			gridRegions = null;
		}
		// A null argument only clears the grid, so findPressedCell then returns -1.
		if (rects != null) {
			gridRegions = new CachedResource[rects.length];
			for (int i = 0; i < rects.length; i++) {
				gridRegions[i] = new CachedResource(rects[i][0], rects[i][1], rects[i][2], rects[i][3]);
				ResourceLoader.add(gridRegions[i]);
			}
		}
	}

	/** The index of the first touched cell, or -1 when none is. */
	private static int findPressedCell() {
		if (gridRegions != null) {
			for (int i = 0; i < gridRegions.length; i++) {
				if (gridRegions[i].isActive()) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}
}
