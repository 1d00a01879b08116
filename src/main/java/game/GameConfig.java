package game;

import java.io.DataInputStream;
import unnamed.ResourceLoader;

/**
 * The mission being played and its section, the camera over it, the section's tile map and
 * layers, loaded a step per frame from /stage/, and the drawing of the stage around the actors.
 * Positions are fixed point with 10 fractional bits; cameraX and cameraY are added to a world
 * position to give its screen position, so they are zero or negative.
 */
public final class GameConfig {
    /** The mission, 1 to 5, under each name its readers use; load sets them together. */
    public static int worldIndex, stage, zone, missionNumber;
    /** The section of the mission, from 1, under each name its readers use; load sets them together. */
    public static int area, episodeIndex, section, sectionNumber, level;
    /** The last section of each mission, indexed by mission. */
    public static final int[] sectionLimits = new int[6];
    public static int cameraX, cameraY;
    /** Minus the floor height, in 1/1024 px, where the player enters. */
    public static int anchorY;
    public static int loadDelay;
    public static int eventFlag;
    public static int currentItem;
    /** Written by the closing scene; nothing here quakes. */
    public static int quakeTimer;
    /**
     * The screen window {x, y, width, height} in pixels that a layer entry must lie in to be
     * placed: GameScreen.activateLayer tests each entry with MathUtil.isInside(spawnWindow, x, y).
     */
    public static final int[] spawnWindow = {-4096, -4096, 4352, 8192};
    /** Tiles of the section, [row][column], 16 px square; 0 is air, anything else is solid. */
    private static byte[][] tiles;
    /** Sky, ground and foreground colours, and the boss of the mission (0 for none). */
    private static int[] look = new int[4];
    private static DataInputStream areaStream;
    private static int offsetY;
    private static int lastStep;

    /** Sets the mission and section to load next; state 203 then loads them. */
    public static void load(int nStage, int nSection) {
        // The chained assignment keeps every alias equal.
        worldIndex = zone = missionNumber = stage = nStage;
        area = episodeIndex = section = sectionNumber = level = nSection;
        GameScreen.stageCleared = false;
    }

    public static void restart() {
        load(stage, section);
    }

    /**
     * Puts the camera back to the start of the section and the stage-end sequence to its start;
     * the loaded map and layers stay. A slug of an earlier mission is no longer intact here.
     */
    public static void reset() {
        cameraX = 0;
        cameraY = 0;
        eventFlag = 0;
        offsetY = 0;
        lastStep = 0;
        GameScreen.sequenceStep = GameScreen.sequenceTimer = GameScreen.sequenceResult = 0;
        // energy 0 means no hits left, so an old slug counts as not intact.
        GameScreen.slug.energy = 0;
    }

    /** Reads /stage/sN.dat: the section count, then the colours and boss as four ints. */
    public static void loadStage(int nStage) {
        // On any failure the catch leaves the old limits and look in place.
        try {
            DataInputStream is = new DataInputStream(ResourceLoader.open("/stage/s" + nStage + ".dat"));
            // nStage must be 0 to 5, the size of sectionLimits.
            sectionLimits[nStage] = is.readByte();
            for (int i = 0; i < look.length; i++) {
                look[i] = is.readInt();
            }
            is.close();
        } catch (Exception e) {
        }
    }

    /**
     * Loads /stage/sN_M.dat one part per step: 0 the tile map (columns and rows as unsigned
     * bytes, then the tiles row by row), 1 the trigger layer, 2 the actor layer, 3 the item
     * layer; returns true when the section is loaded.
     */
    public static boolean loadAreaStep(int nArea, int nStep) {
        try {
            switch (nStep) {
                case 0:
                    areaStream = new DataInputStream(ResourceLoader.open("/stage/s" + stage + "_" + nArea + ".dat"));
                    // & 255 reads the bytes unsigned, so a map can be up to 255 columns or rows.
                    // Columns come first in the file.
                    int cols = areaStream.readByte() & 255;
                    tiles = new byte[areaStream.readByte() & 255][cols];
                    for (int r = 0; r < tiles.length; r++) {
                        areaStream.readFully(tiles[r]);
                    }
                    // The entry floor is taken at x 32 px, column 2.
                    anchorY = -(groundY(32) << 10);
                    return false;
                case 1:
                    GameScreen.loadTriggerLayer(areaStream);
                    return false;
                case 2:
                    GameScreen.loadActorLayer(areaStream);
                    return false;
                default:
                    GameScreen.loadItemLayer(areaStream);
                    areaStream.close();
                    areaStream = null;
                    return true;
            }
        } catch (Exception e) {
            // A failed read still returns true, so the loading state ends with whatever was read.
            return true;
        }
    }

    /** The world pixel y of the floor at world pixel x: the top of the first solid tile. */
    public static int groundY(int x) {
        int c = x >> 4;
        // x is clamped to the map: a column left of 0 uses column 0, one past the end uses the
        // last.
        c = c < 0 ? 0 : c >= tiles[0].length ? tiles[0].length - 1 : c;
        for (int r = 0; r < tiles.length; r++) {
            if (tiles[r][c] != 0) {
                return r << 4;
            }
        }
        // With no solid tile, the floor is the bottom of the map.
        return tiles.length << 4;
    }

    /** The change of cameraX on the last update: minus how far the view moved right. */
    public static int scrollStep() {
        return lastStep;
    }

    /** How far the ground sinks in the closing scene; its callers never ask for a quake. */
    public static void setOffset(int nOffsetY, boolean quake, int nTime) {
        offsetY = nOffsetY;
    }

    /**
     * Runs once a frame in play: the camera follows the player forward, the layers place what
     * has come into view, the boss comes at the end of the last section, and reaching the end
     * with no boss left runs the stage-end sequence, then starts the closing scene. In missions 4
     * and 5 the particles drift across the screen.
     */
    public static void update() {
        Node player = GameScreen.activeSprite;
        int old = cameraX;
        // The camera stops where the last 240 px are in view. A map of 100 columns (1600 px) gives
        // end = -(1360 << 10).
        int end = -((tiles[0].length << 4) - 240 << 10);
        // The camera only ever moves forward, keeping the player at screen x 120 or less; walking
        // back never scrolls.
        if (player.x + cameraX > 120 << 10) {
            cameraX = (120 << 10) - player.x;
        }
        if (cameraX < end) {
            cameraX = end;
        }
        // lastStep is zero or negative.
        lastStep = cameraX - old;
        if (missionNumber >= 4) {
            GameScreen.updateParticles(missionNumber, cameraX);
        }
        for (int i = 2; i >= 0; i--) {
            GameScreen.activateLayer(i, cameraX >> 10, cameraY >> 10);
        }
        // All of this runs only at the camera's end, outside a cutscene, in the mission's last
        // section.
        if (cameraX == end && GameScreen.cutscene == 0 && section == sectionLimits[stage]) {
            // The boss comes first. With none to come and none alive, the sequence starts when the
            // player reaches screen x 200, and once started it runs every frame.
            if (look[3] != 0) {
                GameScreen.boss.activate(look[3], (tiles[0].length << 4) - 48, groundY((tiles[0].length << 4) - 48));
                // Zeroing look[3] means the boss is activated once, until loadStage reads the file
                // again.
                look[3] = 0;
            } else if (!GameScreen.bossActive && (player.x + cameraX >= 200 << 10 || GameScreen.sequenceStep > 0
                    || GameScreen.sequenceTimer > 0)) {
                // True only on the first frame of the sequence.
                if (GameScreen.sequenceStep == 0 && GameScreen.sequenceTimer == 0) {
                    // The end is reached: the slug of mission 4, which the soldier can't leave,
                    // stops short; elsewhere the sequence ends at the wreck of the boss. The
                    // slug's dying sound stops and the complete track is asked for.
                    GameScreen.shortSequence = worldIndex == 4;
                    GameScreen.camera.x = GameScreen.boss.x;
                    GameScreen.camera.y = GameScreen.boss.y;
                    GameScreen.stopSlugDyingLoop();
                    DigitSprite.pendingSound = 6 << 4 | 1;
                }
                GameScreen.updateSequence();
                if (GameScreen.sequenceResult == 1 || GameScreen.shortSequence && GameScreen.sequenceStep == 1) {
                    GameScreen.startCutscene(1);
                }
            }
        }
    }

    /**
     * Ends the stage once its results have faded out: code 3 goes on to the next mission, code 4,
     * the last mission, lets the collapse scene, waiting in its phase 6, walk off to the
     * game-complete screen.
     */
    public static void finish(int code) {
        if (code == 4) {
            // The collapse scene waits in phase 6; phase 7 lets it go on.
            GameScreen.cutscenePhase = 7;
            return;
        }
        GameScreen.stageCleared = true;
        GameScreen.startTransition(2, 40);
    }

    /** The sky, then the solid tiles in view. */
    public static void drawBackground() {
        GameGraphics.setColor(look[0]);
        GameGraphics.drawRectScaled(0, 0, 240, 240);
        GameGraphics.setColor(look[1]);
        // left is the world pixel at the screen's left edge.
        int left = -cameraX >> 10;
        int top = (cameraY >> 10) + offsetY;
        // 16 columns cover the 240 px plus the one cut at the edge, and c never passes the map's
        // end.
        for (int c = left >> 4; c <= (left >> 4) + 15 && c < tiles[0].length; c++) {
            for (int r = 0; r < tiles.length; r++) {
                if (tiles[r][c] != 0) {
                    GameGraphics.drawRectScaled((c << 4) - left, (r << 4) + top, 16, 16);
                }
            }
        }
    }

    /** The effects over the field: the stages have none. */
    public static void drawEffects() {
    }

    /**
     * A strip of the foreground colour in front of the actors along the bottom of the screen,
     * which is y 210 of the field as the paint translates it here.
     */
    public static void drawForeground() {
        GameGraphics.setColor(look[2]);
        // The strip runs from y 202 to y 210.
        GameGraphics.drawRectScaled(0, 202, 240, 8);
    }
}
