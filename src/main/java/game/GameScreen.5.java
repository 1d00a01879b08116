package game;

import engine.CachedResource;
import engine.Input;
import engine.Platform;
import engine.ResourceLoader;
import java.io.DataInputStream;
import java.io.IOException;

public final class GameScreen implements Renderable {

    public static final boolean featureFlag;

    private static CachedResource topLeftRegion, topRightRegion, bottomLeftRegion, bottomRightRegion, fullScreenRegion;
    public static final int screenWidth;
    public static final int screenHeight;
    public static final int centerX;
    public static final int centerY;

    private static final int[][] faceMasks;

    private static int[] tmpCounters;
    private static int[][][] polygonTables;

    private static String[] labelNames;
    private static final int[][][] frameDataB;
    public static final int[] layoutOffsets;
    private static final int[][] angleTableB;
    private static byte flagByte;
    public static int frameCounter;
    public static int scrollY;
    public static int currentState;
    private static int clipLeft, clipRight;

    private int[] highScores = new int[10];
    private int itemY;

    private static int score;
    private static int bitLimit;

    private static int bitOffset;
    private static String[] labels;
    private static int[] labelIndices;

    private static int bonusScore;
    public static Node actorHead;
    private static int coins;

    public static int gamePhase, activePlayer, powerLevel;
    public static int bonus;
    public static int[] levelScores;
    public static int[] counters;

    public static int difficulty;
    public static Node activeSprite;

    public static Player defaultSprite;
    public static Hero defaultMode;

    public static Dialog[] dialogs;
    private static HudBlock[] activeHandlers;
    public static HudBlock defaultHandler;

    private static DigitSprite[] activeBlocks;
    private static Burst[] activeGroups;

    private static Actor[] activeItems;
    private static int[] activeIds;

    public static boolean fastMode;

    private static boolean loadingFlag;

    private static int phase;

    private static int flags;

    private static int bonusTotal;
    private static int[] bonusTable;

    private static int levelsCleared;
    private static int animTimer;
    public static int frameBudget;

    private static int cacheLimit;
    private static int cacheSize;
    private static int[] cacheKeys, cacheValues, cacheStamps, cacheSlots;
    public static int cutscene, cutscenePhase;

    private static final int[] defaultScores;

    private byte frameCode;
    private int highScoreRank;
    private static boolean isDemo;

    private int fadeTimer;
    private int pixelDepth;

    private boolean inputReady;

    private int exitTimer;
    private static int mode;

    private static int sampleMin;
    private static int lives;

    private static int colorB;

    private static short[][] collisionGrid;

    private void updateHighScores() {
        if (this.inputReady) {
            boolean onPauseScreen = currentState == 104;
            boolean confirmed = onPauseScreen && (isLeftSoftKey() || Input.isKeyDown(2112));
            if (confirmed || !onPauseScreen && isRightSoftKey()) {
                setPhase(2, 16);
                playSound(11, 1);
            } else {
                if (isDemo) {
                    if (Input.isKeyPressed(260)) {
                        if (fadeTimer > 0) {
                            playSound(9, 1);
                        }
                        fadeTimer--;
                        fadeTimer = fadeTimer <= 0 ? 0 : fadeTimer;
                    } else if (Input.isKeyPressed(16392)) {
                        if (fadeTimer + pixelDepth < defaultScores.length) {
                            playSound(9, 1);
                        }
                        fadeTimer++;
                        // The scroll offset is clamped so the visible window of pixelDepth rows
                        // never goes past the end of defaultScores.
                        fadeTimer = fadeTimer + pixelDepth >= defaultScores.length ? defaultScores.length - pixelDepth : fadeTimer;
                    }
                }
            }
        }
        if (frameCounter < 48) {
            frameCounter++;
        }
        Graphics.clip();
        Graphics.setPainter(Graphics.typeOne);
        Graphics.resetStyle();
        if (frameCounter > 4) {
            var frameImage = Graphics.getHudImage(22);
            Graphics.drawImageRegionScaled(frameImage, 0, 0, frameImage.width(), frameImage.height() / 3, 0, centerX, 66, 33);
            var iconImage = Graphics.getHudImage(15);
            Graphics.drawImageIfPresent(iconImage, centerX, 67, 17);
        }
        if (frameCounter > 8) {
            int i = 0;
            int i2 = 0;
            int i3 = 0;
            int i4 = 0;
            Object obj = null;
            var slotImage = Graphics.getHudImage(21);
            var slotWidth = slotImage.width() / 10;
            var slotHeight = slotImage.height();
            // One more row appears every 4 frames after frame 8. frameCounter stops at 48, so at
            // most 10 rows show, which matches the 10 high scores.
            for (int slot = 0; slot < ((int) ((frameCounter - 8) >> 2)); slot++) {
                if (!isDemo || (slot >= fadeTimer && slot - fadeTimer < defaultScores.length - pixelDepth)) {
                    // The row at highScoreRank blinks once the intro ends at frame 48. It is
                    // hidden on three of every four exitTimer values.
                    if (slot != this.highScoreRank || frameCounter != 48 || this.exitTimer % 4 >= 3) {
                        this.itemY = 127 + ((slot - fadeTimer) * 47);
                        Graphics.drawDigits(slotImage, slot + 1, 203, this.itemY, 40, 0, slotWidth, slotHeight);
                        var iconW = Graphics.getHudImage(8).width() / 14;
                        var iconH = Graphics.getHudImage(8).height() >> 1;
                        Graphics.drawDigits(Graphics.getHudImage(8), 0, 204, this.itemY, 36, 1, iconW, iconH);
                        Graphics.drawDigits(slotImage, this.highScores[slot], 490, this.itemY, 40, 0, slotWidth, slotHeight);
                    }
                }
            }
        }
        if (isDemo) {
            Graphics.advanceFrame();
            if (fadeTimer >= 1) {
                Graphics.drawCursor(-1, 95, 312);
            }
            if (fadeTimer <= defaultScores.length - pixelDepth - 1) {
                Graphics.drawCursor(1, 95, 312);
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

    private static boolean isLeftSoftKey() {
        return Input.isKeyDown(1) || topLeftRegion.isHit();
    }

    private static boolean isRightSoftKey() {
        return Input.isKeyDown(2) || topRightRegion.isHit();
    }

    public static void startStage() {
        fastMode = true;
        removeByTags(65535);
        defaultSprite.init(difficulty);
        defaultSprite.init(0, 0, 0);
        activeSprite = defaultSprite;
        clearMessages();
        activePlayer = 1;
        powerLevel = Integer.MIN_VALUE;
        bonus = 0;
        // Both players' level scores start at 10 and their counters start at 0.
        for (int i = 1; i >= 0; i--) {
            levelScores[i] = 10;
            counters[i] = 0;
        }
        phase = 0;
        flags = 0;
        bonusTotal = 0;
        flags = 0;
        for (int i2 = bonusTable.length - 1; i2 >= 0; i2--) {
            bonusTable[i2] = 0;
        }
        levelsCleared = 0;
        animTimer = 0;
        clipRight = 0;
        frameBudget = 0;
        cutscene = 0;
        cutscenePhase = 0;
    }

    public static void addScore(int i) {
        int i2 = score + i;
        score = i2;
        // The score is capped at 9999999, seven digits.
        if (i2 > 9999999) {
            score = 9999999;
        }
    }

    public static void resetPlayer() {
        activeSprite.flagBits |= 8;
        activeSprite.speed = 0;
        activeSprite.moveX = 0;
        activeSprite.moveY = 0;
        counters[0] = 0;
        counters[1] = 0;
        if (activeSprite == defaultMode) {
            defaultMode.frame = Hero.frames[0];
        }
    }

    public static void updateCountdown() {
        int i = gamePhase - 1;
        gamePhase = i;
        setMode(1);
        levelScores[bonus] = 10;
        clearMessages();
        // The countdown has run out. With coins the stage layers reset; with no coins play moves
        // to phase 2, state 43.
        if (i < 0) {
            Platform.stopSound();
            gamePhase = 0;
            if (coins != 0) {
                bonusScore = 1;
                setupLayers(collisionGrid);
                setPopupVisible(false);
                clearKeys();
                setView(1, 0);
            }
            if (coins == 0) {
                setPhase(2, 43);
                return;
            }
        } else if (activeSprite == defaultSprite) {
            defaultSprite.tick();
        }
    }

    public static void updatePlayerPosition() {
        activeSprite.velX = 0;
        activeSprite.velY = 0;
        if (GameConfig.worldIndex != 4) {
            activeSprite.collisionFlags |= 1;
            if (activeSprite != defaultMode) {
                if (GameConfig.worldIndex == 1 && GameConfig.episodeIndex == 2) {
                    defaultMode.setAnim(0, difficulty, 97, 1027, 207);
                }
                if (GameConfig.worldIndex == 3 && GameConfig.episodeIndex == 2) {
                    defaultMode.setAnim(0, difficulty, 97, 1200, 203);
                }
                if ((GameConfig.worldIndex == 1 || GameConfig.worldIndex == 5) && GameConfig.episodeIndex == 1) {
                    activeSprite.posX = 32768 - GameConfig.cameraX;
                    activeSprite.posY = -32768 - GameConfig.anchorY;
                    activeSprite.flagBits &= -3;
                    defaultSprite.release();
                } else {
                    activeSprite.posX = -32768 - GameConfig.cameraX;
                    activeSprite.posY = GameConfig.cameraY - GameConfig.anchorY;
                }
            } else {
                activeSprite.posX = -40960 - GameConfig.cameraX;
                activeSprite.posY = GameConfig.cameraY - GameConfig.anchorY;
            }
            activeSprite.targetX = activeSprite.posX;
            activeSprite.targetY = activeSprite.posY;
        } else {
            defaultMode.setAnim(1, difficulty, 1, ((-40) - (GameConfig.cameraX >> 10)), GameConfig.cameraY >> 10);
            // This mask clears bits 0, 1, 3, 19 and 25 of the flags.
            activeSprite.flagBits &= 0xfdf7ffe4;
            activeSprite.pending = 0;
            defaultMode.setAction(0);
        }
        if (activeSprite.posX < 0) {
            // Key flag 8 is set whenever the player ends up left of x 0.
            setKeyFlag(8);
        }
    }

    public static void clearStage() {
        fastMode = false;
        frameCounter = 0;
        scrollY = 0;
    }

    public static void setMode(int i) {
        if (i != 1) {
            // faceMasks has five rows per difficulty and is indexed by mode minus 2. Each row
            // holds the start level, the step used at or below the start, the step used above it,
            // and a cap.
            int[] iArr = faceMasks[(difficulty * 5) + i - 2];
            if (activePlayer != i) {
                powerLevel = iArr[0];
                defaultSprite.mode = 0;
            } else {
                if (powerLevel > iArr[0]) {
                    powerLevel += iArr[2];
                } else {
                    powerLevel += iArr[1];
                }
                if (powerLevel > iArr[3]) {
                    powerLevel = iArr[3];
                }
            }
        }
        activePlayer = i;
        if (i == 1) {
            // Mode 1 means no power, marked by Integer.MIN_VALUE. This also lets the first call
            // with another mode take the reset branch.
            powerLevel = Integer.MIN_VALUE;
        }
        if (activeSprite == defaultSprite) {
            defaultSprite.setFrame(0, 1 + activeSprite.facing);
            defaultSprite.setFrame(1, 20 + activeSprite.facing);
            defaultSprite.moveY = 0;
        }
    }

    public static void addBonus() {
        levelScores[bonus] = levelScores[bonus] + 10;
        // Level scores go up in steps of 10, capped at 99.
        if (levelScores[bonus] > 99) {
            levelScores[bonus] = 99;
        }
    }

    public static void addMessage(String str, int i) {
        // A message takes the first empty label slot. When every slot is full, the message is
        // dropped without notice.
        for (int i2 = 0; i2 < labels.length; i2++) {
            if (labels[i2] == null) {
                labels[i2] = str;
                labelIndices[i2] = i;
                bitLimit++;
                bitOffset++;
                return;
            }
        }
    }

    private static void clearSlots() {
        cacheLimit = 0;
        for (int i = 75; i >= 0; i--) {
            cacheKeys[i] = -1;
        }
    }

    public static void spawnEffect(int i, int i2, int i3) {
        int i4 = 0;
        if (i == 2 && activeSprite == defaultMode && GameConfig.worldIndex != 4) {
            defaultSprite.init(defaultMode.posX, defaultMode.posY, 0);
            defaultSprite.attach(defaultSprite, 1);
        }
        if (i == 9) {
            frameCounter = 0;
        }
        playSound(layoutOffsets[i], 1);
        int length = frameDataB[i].length;
        for (int i5 = 0; i5 < length; i5++) {
            int[] iArr = frameDataB[i][i5];
            int randomRange = MathUtil.randomRange(iArr[1], iArr[2]);
            for (int i6 = 0; i6 < randomRange; i6++) {
                // Each particle scans forward from the last slot it filled, so one call fills the
                // 76-entry pool in one pass and stops early once every slot is taken.
                int i7 = i4;
                // take the next free slot at or after the last one used
                while (i7 < 76) {
                    if (cacheKeys[i7] < 0) {
                        cacheKeys[i7] = iArr[0];
                        if (i == 3 && i5 == 0) {
                            // Effect 3's first entry places particles on rings. Each group of four
                            // shares a radius of (i6 >> 2) * 32, and the low two bits pick one of
                            // four angles spaced 256 apart, offset by 128. For example i6 = 5
                            // gives radius 32 and angle 384.
                            cacheValues[i7] = i2 + ((((i6 >> 2) << 5) * MathUtil.sin(((i6 & 3) << 8) + 128)) >> 10);
                            cacheStamps[i7] = i3 + ((((i6 >> 2) << 5) * MathUtil.cos(((i6 & 3) << 8) + 128)) >> 10);
                            // Particles in the same ring share a stamp, which is cacheSize plus
                            // the ring index, so outer rings come later.
                            cacheSlots[i7] = cacheSize + (i6 >> 2);
                        } else if (i == 8 || i == 9 || i == 10) {
                            // Effects 8, 9 and 10 take their spawn box from angleTableB by world
                            // instead of from the frame data. worldIndex must be 1 or more here,
                            // or the row index goes negative.
                            cacheValues[i7] = MathUtil.randomRange(i2 + angleTableB[GameConfig.worldIndex - 1][0], i2 + angleTableB[GameConfig.worldIndex - 1][2]);
                            cacheStamps[i7] = MathUtil.randomRange(i3 + angleTableB[GameConfig.worldIndex - 1][1], i3 + angleTableB[GameConfig.worldIndex - 1][3]);
                            cacheSlots[i7] = cacheSize + MathUtil.randomRange(iArr[7], iArr[8]);
                        } else {
                            cacheValues[i7] = MathUtil.randomRange(i2 + iArr[3], i2 + iArr[5]);
                            cacheStamps[i7] = MathUtil.randomRange(i3 + iArr[4], i3 + iArr[6]);
                            cacheSlots[i7] = cacheSize + MathUtil.randomRange(iArr[7], iArr[8]);
                        }
                        // cacheLimit counts filled entries; clearSlots resets it to zero and marks
                        // all 76 keys free with -1.
                        cacheLimit++;
                        i4 = i7;
                        break;
                    } else {
                        i7++;
                    }
                }
            }
        }
    }

    public static void spawnParticle(int slot, int x, int y) {
        for (int i = 7; i >= 0; i--) {
            if (activeBlocks[i].state == 0) {
                activeBlocks[i].setup(slot, x, y);
                return;
            }
        }
    }

    public static int spawnSprite(Node owner, int id, int slot, int x, int y, int z, int vx, int vy, int vz) {
        int i = 0;
        int i2 = 31;
        // Dialog slots are searched from 31 down. The returned index is -1 when none is free.
        while (i2 >= 0) {
            if (dialogs[i2].state == 0) {
                dialogs[i2].owner = owner;
                dialogs[i2].init(id, slot, x, y, z, vx, vy, vz);
                break;
            } else {
                i2--;
            }
        }
        return i2;
    }

    public static int spawnIcon(int x, int y, int z) {
        for (int i = 31; i >= 0; i--) {
            if (activeHandlers[i].state == 0) {
                activeHandlers[i].init(x, y, z);
                return i;
            }
        }
        return -1;
    }

    public static void drawPulse(Node owner, int id, int slot, int x) {
        defaultHandler.init(id, slot, x);
        defaultHandler.owner = owner;
    }

    public static void spawnBurst(Node owner, int slot, int x, int y, int z, int vx, int vy) {
        for (int i = 9; i >= 0; i--) {
            if (activeGroups[i].state == 0) {
                activeGroups[i].init(slot, x, y, z, vx, vy);
                if (owner != null) {
                    activeGroups[i].owner = owner;
                    return;
                }
                return;
            }
        }
    }

    private static void clearMessages() {
        // Messages are cleared only in phase 0.
        if (phase == 0) {
            bitLimit = 0;
            for (int i = labels.length - 1; i >= 0; i--) {
                labels[i] = null;
                labelIndices[i] = 0;
            }
        }
    }

    public static void loadActorLayer(DataInputStream dataInputStream) throws IOException {
        if (labelNames != null) {
            for (int i = labelNames.length - 1; i >= 0; i--) {
                labelNames[i] = null;
                polygonTables[1][i] = null;
            }
            labelNames = null;
            polygonTables[1] = null;
        }
        activeIds[1] = 0;
        tmpCounters[1] = dataInputStream.readByte() & 255;
        labelNames = new String[tmpCounters[1]];
        polygonTables[1] = new int[tmpCounters[1]][8];
        for (int i = 0; i < tmpCounters[1]; i++) {
            // The name bytes in the stream are skipped. Names come from Renderable.levelLabels for
            // the current world and episode, and episodeIndex is 1-based.
            dataInputStream.read(new byte[dataInputStream.readByte() & 255]);
            polygonTables[1][i][2] = dataInputStream.readByte() & 255;
            polygonTables[1][i][3] = dataInputStream.readByte() & 255;
            polygonTables[1][i][4] = dataInputStream.readByte() & 255;
            polygonTables[1][i][5] = dataInputStream.readByte() & 255;
            polygonTables[1][i][0] = (int) dataInputStream.readShort();
            polygonTables[1][i][1] = (int) dataInputStream.readShort();
            polygonTables[1][i][6] = 0;
            polygonTables[1][i][7] = (int) dataInputStream.readShort();
        }
        for (int i2 = 0; i2 < labelNames.length; i2++) {
            labelNames[i2] = null;
            labelNames[i2] = Renderable.levelLabels[GameConfig.worldIndex][GameConfig.episodeIndex - 1][i2];
        }
        activateLayer(1, GameConfig.cameraX >> 10, GameConfig.cameraX >> 10);
    }

    public static void loadItemLayer(DataInputStream dataInputStream) throws IOException {
        if (polygonTables[2] != null) {
            for (int i = polygonTables[2].length - 1; i >= 0; i--) {
                polygonTables[2][i] = null;
            }
            polygonTables[2] = null;
        }
        activeIds[2] = 0;
        tmpCounters[2] = dataInputStream.readByte() & 255;
        polygonTables[2] = new int[tmpCounters[2]][3];
        for (int i = 0; i < tmpCounters[2]; i++) {
            polygonTables[2][i][2] = dataInputStream.readByte() & 255;
            polygonTables[2][i][0] = (int) dataInputStream.readShort();
            polygonTables[2][i][1] = (int) dataInputStream.readShort();
            // World 2, episode 2 moves four item positions right after they are read, before the
            // layer is first activated.
            if (GameConfig.worldIndex == 2 && GameConfig.episodeIndex == 2) {
                if (polygonTables[2][i][2] == 22 && polygonTables[2][i][0] == 1736 && polygonTables[2][i][1] == 255) {
                    polygonTables[2][i][0] -= 68;
                    polygonTables[2][i][1] -= 23;
                } else if (polygonTables[2][i][0] == 740 && polygonTables[2][i][1] == 255) {
                    polygonTables[2][i][0] = 876;
                    polygonTables[2][i][1] = 180;
                } else if (polygonTables[2][i][0] == 767 && polygonTables[2][i][1] == 255) {
                    polygonTables[2][i][0] = 912;
                    polygonTables[2][i][1] = 172;
                } else if (polygonTables[2][i][0] == 710 && polygonTables[2][i][1] == 253) {
                    polygonTables[2][i][0] = 855;
                    polygonTables[2][i][1] = 170;
                }
            }
        }
        activateLayer(2, GameConfig.cameraX >> 10, GameConfig.cameraX >> 10);
    }

    public static void loadTriggerLayer(DataInputStream dataInputStream) throws IOException {
        if (polygonTables[0] != null) {
            for (int i = polygonTables[0].length - 1; i >= 0; i--) {
                polygonTables[0][i] = null;
            }
            polygonTables[0] = null;
        }
        activeIds[0] = 0;
        // This count is read as a signed byte, so 128 or more reads as negative and the layer is
        // skipped. The actor and item layers mask the count to 0..255 instead.
        tmpCounters[0] = dataInputStream.readByte();
        if (tmpCounters[0] > 0) {
            polygonTables[0] = new int[tmpCounters[0]][12];
            for (int i = 0; i < tmpCounters[0]; i++) {
                polygonTables[0][i][2] = dataInputStream.readByte() & 255;
                polygonTables[0][i][3] = dataInputStream.readByte();
                polygonTables[0][i][6] = dataInputStream.readByte();
                polygonTables[0][i][4] = (int) dataInputStream.readShort();
                polygonTables[0][i][5] = dataInputStream.readByte() & 255;
                polygonTables[0][i][0] = (int) dataInputStream.readShort();
                polygonTables[0][i][1] = (int) dataInputStream.readShort();
                polygonTables[0][i][7] = dataInputStream.readByte();
                polygonTables[0][i][8] = dataInputStream.readByte();
                polygonTables[0][i][9] = 0;
                polygonTables[0][i][10] = (int) dataInputStream.readShort();
                polygonTables[0][i][11] = dataInputStream.readByte();
            }
        }
    }

    public static void activateLayer(int i, int i2, int i3) {
        if (tmpCounters[i] > 0) {
            // Each layer is read in order from activeIds[i]. Only the entry at the cursor can
            // fire, so an entry that isn't yet blocked holds back every entry behind it until a
            // later call.
            for (int i4 = activeIds[i]; i4 < activeIds[i] + tmpCounters[i]; i4++) {
                if (i4 == activeIds[i] && MathUtil.isBlocked(GameConfig.tileMap, polygonTables[i][i4][0] + i2, polygonTables[i][i4][1] + i3)) {
                    int[] iArr = polygonTables[i][i4];
                    // Trigger entries with bit 128 of field 5 set are not spawned here;
                    // triggerEvents spawns them by event id once their delay runs out.
                    if (i == 0 && (iArr[5] & 128) == 0) {
                        iArr[9] = 1;
                        spawnBurst(null, iArr[2], iArr[3], iArr[4], iArr[5], iArr[0], iArr[1]);
                    }
                    if (i == 1) {
                        for (int i5 = 7; i5 >= 0; i5--) {
                            // An actor entry with nonzero field 4 never spawns here. Field 6 marks
                            // it spawned so it is not spawned twice.
                            if (activeItems[i5].state == 0 && iArr[4] == 0 && iArr[6] == 0) {
                                iArr[6] = 1;
                                activeItems[i5].init(16, 0, labelNames[i4], iArr[2], iArr[3], iArr[5], iArr[0], iArr[1], 2048);
                                break;
                            }
                        }
                    }
                    if (i == 2) {
                        spawnParticle(iArr[2], iArr[0], iArr[1]);
                    }
                    // Moving the cursor forward and shrinking the remaining count together keeps
                    // activeIds[i] + tmpCounters[i] fixed at the table length.
                    activeIds[i]++;
                    tmpCounters[i]--;
                }
            }
        }
    }

    public static void triggerEvents(int i) {
        if (tmpCounters[0] <= 0) {
            return;
        }
        for (int i2 = 0; i2 < polygonTables[0].length; i2++) {
            int[] iArr = polygonTables[0][i2];
            // Field 9 marks a trigger as fired, and field 10 is its countdown. The countdown ticks
            // once per call with a matching id, and the trigger fires when it reaches zero.
            if ((iArr[5] & 128) != 0 && iArr[9] != 1 && iArr[11] == i) {
                if (iArr[10] > 0) {
                    iArr[10] = iArr[10] - 1;
                }
                if (iArr[10] == 0) {
                    // The trigger only fires and gets marked if a burst slot is free. Otherwise it
                    // stays at zero and tries again on the next call. At most one trigger fires
                    // per call.
                    for (int i3 = 9; i3 >= 0; i3--) {
                        if (activeGroups[i3].state == 0) {
                            iArr[9] = 1;
                            spawnBurst(null, iArr[2], iArr[3], iArr[4], iArr[5], iArr[0], iArr[1]);
                            return;
                        }
                    }
                }
            }
        }
    }

    public static void spawnLayerActors(int i, int i2, int i3, int i4) {
        int i5 = 2048;
        for (int i7 = 0; i7 < polygonTables[1].length; i7++) {
            int[] iArr = polygonTables[1][i7];
            int i8 = iArr[6];
            if (i8 == 0 && (i == 1 || (i == 3 && GameConfig.currentItem == iArr[5]))) {
                // The delay in field 7 counts down once per call. At zero the actor spawns into
                // the first free slot among the eight, counting down from 7, and the method
                // returns, so at most one actor spawns per call.
                if (iArr[7] > 0) {
                    iArr[7] = iArr[7] - 1;
                }
                if (iArr[7] == 0) {
                    for (int i9 = 7; i9 >= 0; i9--) {
                        if (activeItems[i9].state == 0) {
                            if (i == 1) {
                                if (GameConfig.worldIndex != 3) {
                                    // An actor placed at a negative x gets 0 for the last init
                                    // argument instead of 2048.
                                    if (iArr[0] < 0) {
                                        i5 = 0;
                                    }
                                    activeItems[i9].init(16, 0, labelNames[i7], iArr[2], iArr[3], iArr[5], iArr[0] + i3, iArr[1] + i4, i5);
                                    iArr[6] = 1;
                                    return;
                                }
                                // In world 3, mode 1 spawns use variant 2 with a fixed 2048.
                                activeItems[i9].init(16, 2, labelNames[i7], iArr[2], iArr[3], iArr[5], iArr[0] + i3, iArr[1] + i4, 2048);
                                iArr[6] = 1;
                                return;
                            } else if (i == 3) {
                                spawnBurst(null, 3, -1, -1, 32, iArr[0], iArr[1] + 12);
                                activeItems[i9].init(16, 0, labelNames[i7], iArr[2], iArr[3], iArr[5], iArr[0] + i3, iArr[1] + i4, 2048);
                                iArr[6] = 1;
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    public static void removeSprite(Node owner) {
        for (int i = 31; i >= 0; i--) {
            if (dialogs[i].state > 0 && dialogs[i].owner == owner) {
                dialogs[i].state = -1;
            }
        }
    }

    private static void removeByTags(int i) {
        for (Node node = actorHead.next; node != actorHead; node = node.next) {
            if ((node.tags & i) != 0) {
                // step back first so iteration resumes after the removed node
                node = node.prev;
                node.next.unlink();
            }
        }
    }

    public static void setPaused(boolean z) {
        loadingFlag = z;
    }

    private static String lookupName(int id) {
        return (id < 0 || id >= Renderable.lookupNames.length) ? "X" : Renderable.lookupNames[id];
    }

    public static boolean isPaused() {
        return loadingFlag;
    }

    public final void initGameSettings() {
        Graphics.loadHudImage(23);
        Graphics.loadHudImage(10);
        topLeftRegion = new CachedResource(0, 0, 78, 58);
        topRightRegion = new CachedResource(screenWidth - 78, 0, 78, 58);
        bottomLeftRegion = new CachedResource(0, screenHeight - 58, 78, 58);
        bottomRightRegion = new CachedResource(screenWidth - 78, screenHeight - 58, 78, 58);
        ResourceLoader.register(bottomLeftRegion);
        ResourceLoader.register(bottomRightRegion);
        ResourceLoader.register(topLeftRegion);
        ResourceLoader.register(topRightRegion);
        if (fullScreenRegion == null) {
            fullScreenRegion = new CachedResource(0, 0, 640, 360);
            ResourceLoader.register(fullScreenRegion);
        }
        byte[] load = ResourceLoader.load("ms3rd_s");
        // When no settings are stored yet, both default to 1 and are saved at once, so
        // saveSettings can read them back.
        if (load == null) {
            load = new byte[]{1, 1};
            ResourceLoader.store("ms3rd_s", load);
        }
        flagByte = load[1];
        playSoundIndex(load[0]);
    }

    public final void saveSettings() {
        Platform.release();
        byte[] load = ResourceLoader.load("ms3rd_s");
        // Byte 0 stores colorB, while initGameSettings passes the loaded byte 0 to playSoundIndex.
        load[0] = (byte) colorB;
        load[1] = flagByte;
        ResourceLoader.store("ms3rd_s", load);
    }

    public final void handleStageExit() {
        Platform.stopSound();
        if (currentState == 101 && this.frameCode == 0 && bonusTotal != 7 && clipLeft != 34) {
            setState((byte) 1);
            mode = 0;
            sampleMin = 0;
            lives = 0;
        }
    }
}
