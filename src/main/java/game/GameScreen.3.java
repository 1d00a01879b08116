package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;

import unnamed.CachedResource;
import unnamed.CachedResourceArray;
import unnamed.Display;
import unnamed.Overlay;
import unnamed.ResourceLoader;
import unnamed.Script;
import unnamed.SystemSettings;

public final class GameScreen implements Renderable {

  private static CachedResource cachedResource;
  private static CachedResourceArray[] cachedResources;
  private static MapSelector colorMapper;
  private static final short[][][] collisionData;
  private static final int[] collisionIndex;
  public static final int screenHeight;
  private static int[] countTable;
  private static byte flagByte;
  private int lastSaveSlot;
  public static int frameCounter;
  public static int scrollY;
  private static int lineStart;
  public static int currentState;
  private static int hintVariant;
  private static int clipLeft;
  private static int clipRight;
  private int[] highScores = new int[10];
  private int pressTimer;
  private int fadeLevel;
  public static int levelIndex;
  private static int score;
  private static int bitOffset;
  private static int bonusTimer;
  private static int bonusScore;
  private static int coins;
  public static int gamePhase;
  public static int activePlayer;
  private static Player[] activeScenes;
  public static int frame;
  public static Node currentNode;
  public static Player playerNode;
  private static Actor[] activeItems;
  private static int[] activeIds;
  private static int bonusTotal;
  private static String[] cycleNames;
  private int initialDelay = GameGraphics.scale2x(120);
  private boolean isResumed = false;
  private static final int[] defaultScores;
  private static int cacheTimer;
  private static Font font;
  private static int counterLimit;
  private static int counter;
  private static int[][] gridFlags;
  private static int currentChoice;
  private byte[] cursorOrder;
  private int[] gridOffsets;
  private static int[] tableCopy;
  private final int[] menuItems;
  private boolean actionPending;
  private byte[] imageBuffer;
  private byte[] encodedBuffer;
  private final short[][] frameRects;
  private short[][] frameTableA;
  private short[][] endRects;
  private byte frameIndex;
  private int cursorX;
  private int frameY;
  private int frameWidth;
  private int frameHeight;
  private int[][] frameMap;
  private int cameraMode;
  private static int cameraMin;
  private int[][] pathA;
  private int[][] pathB;
  private int limitDefault;
  private int limitCrouch;
  private int limitAir;
  private int blinkTimer;
  private int highScoreRank;
  private static boolean isDemo;
  private int fadeTimer;
  private int pixelDepth;
  private boolean armed;
  private int holdFrames;
  private int lastKey;
  private int itemScroll;
  private boolean inputReady;
  private int exitTimer;
  private int idleCount;
  private byte cooldown;
  public static boolean gameOver;
  private static boolean bossActive;
  private boolean isCompleted;
  private String[][] blendNames;
  private static short[][] buttonRectsB;
  private static short[][] menuRects;
  private static short[][] collisionGrid;
  private static short[][] layoutHelp;
  private static short[][] helpRects;
  private Overlay overlay;

  // Positions are fixed point with 10 fractional bits.
  public static final boolean isRestrictedArea(int nX, int nY) {
    // Both coordinates drop their 10 fractional bits first, so every comparison below is in whole
    // pixels.
    nY >>= 10;
    nX >>= 10;
    boolean inStageTwo = GameConfig.stage == 2 && (GameConfig.area == 1 || GameConfig.area == 2);
    boolean inStageThree = GameConfig.stage == 3 && (GameConfig.area == 2 || GameConfig.area == 3) && nY < 208;
    // Only stage 2 areas 1 and 2, and stage 3 areas 2 and 3 above row 208, can be restricted;
    // everywhere else the answer is false.
    if (!inStageTwo && !inStageThree) {
      return false;
    }
    int row = nY;
    int col = nX;
    // In stage 2 area 2 only two strips count: columns 1720 to 1767 on row 208, and columns from
    // 1790 on row 160.
    if (GameConfig.stage == 2 && GameConfig.area == 2) {
      if (!(col >= 1720 && col < 1768 && row == 208)
          && !(col >= 1790 && row <= 2028 && row == 160)) {
        return false;
      }
      return true;
    }
    if (GameConfig.stage == 2 && GameConfig.area == 1) {
      // The camera offset is also fixed point, so it is shifted by 10 before being added to the
      // pixel row.
      int shiftedRow = row + (GameConfig.cameraY >> 10);
      // Most rows match exactly, so a position even one pixel off a listed row is not restricted
      // unless a range is given for it.
      return row == 1584 || row == 1536 || col >= 140 && row == 1488 || row == 1440
          || row == 1424 && col >= 146 && shiftedRow <= 216 || row == 1376 || row == 1328 || col >= 160 && row == 1280
          || row == 1216 || col <= 76 && row == 1168 || row == 1120 || row <= 1056 && row >= 1052 && GameConfig.eventFlag == 0
          || row == 1072 || col >= 178 && row == 1008 || row >= 970 && row <= 976 || col >= 162 && row == 944
          || col >= 94 && col <= 126 && row >= 906 && row <= 912 || row == 832 || row == 814
          || row == 720 && col >= 210 || row == 672 || row == 624 || row == 576 || row == 592 || row == 656
          || row == 528 && row + (GameConfig.cameraY >> 10) <= 200 || row >= 412 && row <= 416 || row == 336 || row == 240
          || row == 192 && col <= 42;
    }
    // Stage 3 areas 2 and 3 reach here only when the row is below 208, and every such position
    // counts as restricted.
    return true;
  }

  public GameScreen(Main main) {
    cursorOrder = new byte[]{0, 1, 2, 3};
    gridOffsets = new int[]{14, 2, 4, 15};
    menuItems = new int[]{8, 9};
    actionPending = false;
    imageBuffer = null;
    encodedBuffer = null;
    frameRects = new short[][]{{62, 0, 48, 62}, {0, 48, 48, 62}, {0, 0, 62, 48}, {48, 62, 62, 48}};
    frameTableA = new short[][]{{141, 68, 331, 125}, {142, 195, 302, 143}};
    endRects = new short[][]{{143, 63, 269, 126}, {136, 192, 294, 162}};
    cursorX = 0;
    frameMap = new int[][]{{0, 67}, {0, -116}, {270, 0}};
    cameraMode = 0;
    byte[] stepOrder = {0, 1, 2, 4, 5};
    pathA = new int[][]{{1046, 1126, 144, 144, 0, 2}, {1318, 1718, 112, 255, cameraMin}, {1675, -1, 160, 160, 0},
        {1734, 1960, 208, 208, -40}, {1680, -1, 250, 400, -60}, {1961, 2040, 209, 249, -60}};
    pathB = new int[][]{{562, 662, 176, 176, -28, 1}, {1138, 1238, 128, 128, 0}, {1630, 1742, 136, 176, -30},
        {1966, 2102, 176, 224, -60}};
    int[][] pathC = {{1675, -1, 160, 160, 0}, {1734, -1, 208, 208, 0}};
    limitDefault = GameGraphics.scale(screenHeight) / 2 + 20;
    limitCrouch = GameGraphics.scale(screenHeight) / 2 + 20 + 20 + 6;
    limitAir = GameGraphics.scale(screenHeight) / 2 - 12;
    short[] spawnTimes = {6, 5, 4, 3, 2, 1};
    blinkTimer = 0;
    int[][] actorOffsets = {{0, -48}, {0, -280}, {0, 26}};
    highScoreRank = 0;
    fadeTimer = 0;
    pixelDepth = isDemo ? 5 : defaultScores.length;
    armed = false;
    holdFrames = 0;
    lastKey = 0;
    itemScroll = 0;
    inputReady = false;
    exitTimer = 0;
    cooldown = 0;
    isCompleted = false;
    short[][] labelRects = {{0, 270, 14, 15}, {15, 270, 12, 15}, {27, 270, 10, 15}, {15, 270, 12, 15}};
    short[][] buttonRowsA = {{0, 0, 40, 15, 0, 15, 40, 15}, {0, 120, 40, 15, 0, 135, 40, 15}};
    short[][] buttonRowsB = {{0, 30, 40, 15, 0, 45, 40, 15}, {0, 60, 40, 15, 0, 75, 40, 15},
        {0, 90, 40, 15, 0, 105, 40, 15}, {0, 150, 40, 15, 0, 165, 40, 15}, {0, 0, 40, 15, 0, 15, 40, 15}};
    tableCopy = new int[Screen.initialValues.length];
    System.arraycopy(Screen.initialValues, 0, tableCopy, 0, tableCopy.length);
    setState(204);
    SystemSettings.apply(1);
    GameGraphics.initialize();
    ((MIDlet) main).getAppProperty("MIDlet-Version");
  }

  /**
   * Type 1 is skipped on purpose and returns false before any stream is opened.
   */
  private static boolean loadResource(int nType) {
    DataInputStream stream = null;
    if (nType == 1) {
      return false;
    }
    boolean ret = false;
    try {
      // A type equal to cycleNames.length opens no stream; it only copies shared data, so the name
      // table must not hold an entry at that index.
      if (nType >= 0 && nType < cycleNames.length) {
        stream = new DataInputStream(ResourceLoader.open("/system/" + cycleNames[nType]));
      }
      // The true result comes only from the final sharing step; the load steps leave it false even
      // when they succeed.
      if (nType == 0) {
        MathUtil.loadTable(stream);
        // Each branch closes its stream and the finally block closes it again; a second close on a
        // closed stream is harmless.
        stream.close();
      } else if (nType == 2) {
        Player.loadShared(stream);
        stream.close();
      } else if (nType == 3) {
        Burst.loadTable(stream);
        stream.close();
      } else if (nType == 4) {
        JoypadState.loadTable(stream);
        stream.close();
      } else if (nType == 5) {
        activeItems[0].loadData(stream);
        stream.close();
      } else if (nType == cycleNames.length) {
        // The other actors share the data loaded into the first one.
        for (int i = 1; i < 8; i++) {
          activeItems[i].animData = activeItems[0].animData;
          activeItems[i].frameData = activeItems[0].frameData;
          activeItems[i].boxData = activeItems[0].boxData;
          activeItems[i].imageData = activeItems[0].imageData;
        }
        ret = true;
      }
    } catch (Exception e) {
      ret = false;
    } finally {
      try {
        if (stream != null) {
          stream.close();
        }
        // The collector runs after every load to free the buffers used for parsing.
        System.gc();
      } catch (Exception e) {
      }
    }
    return ret;
  }

  private void setState(int nMenu) {
    // The previous state is kept so that leaving a state can release what it loaded, before the
    // new state loads its own assets.
    lineStart = currentState;
    currentState = nMenu;
    // Stage assets from state 101 stay loaded only when the next state is 203, which reloads the
    // stage.
    if (lineStart == 101 && currentState != 203) {
      releaseScene(lineStart);
    }
    // Menu images from state 4 are released only when play starts from it.
    if (lineStart == 4 && currentState == 203) {
      releaseScene(lineStart);
    }
    if (currentState == 1) {
      playSound(7, -1);
      loadCommonAssets();
      levelIndex = 0;
      score = 0;
      isResumed = false;
      // Each menu state sets its phase, pointer and touch grid as one set; a new state needs all
      // three, or the old grid stays active.
      setPhase(1, 3);
      setPointer(1, 2);
      bonusScore = 0;
      setGrid(menuRects);
      return;
    } else if (currentState == 7) {
      itemScroll = 0;
      holdFrames = 0;
      setPhase(1, 1);
      setPointer(0, 3);
      setGrid(null);
      addPanels();
      return;
    } else if (currentState == 8) {
      setPhase(1, 5);
      setPointer(1, 3);
      setGrid(helpRects);
      return;
    } else if (currentState == 2) {
      setPhase(1, 7);
      setPointer(4, 3);
      setGrid(layoutHelp);
      return;
    } else if (currentState == 9) {
      setPhase(1, 11);
      setPointer(1, 3);
      setGrid(collisionGrid);
      return;
    } else if (currentState == 6) {
      setPhase(1, 9);
      setPointer(1, 3);
      setGrid(collisionGrid);
      return;
    } else if (currentState == 3) {
      itemScroll = 0;
      holdFrames = 0;
      setPhase(1, 13);
      setPointer(0, 3);
      setGrid(buttonRectsB);
      addTouchPad();
      return;
    } else if (currentState == 5 || currentState == 104) {
      if (currentState == 5) {
        playSound(7, -1);
      }
      fadeTimer = 0;
      highScoreRank = -1;
      lastSaveSlot = -1;
      // The table is stored under the key "ms3_" as ten big-endian ints; with no saved data the
      // defaults are used and written back at once.
      byte[] data = ResourceLoader.read("ms3_");
      // The array is rebuilt here so a read that fails halfway leaves zeros after it, not scores
      // from the last visit.
      highScores = new int[highScores.length];
      boolean needsSave = false;
      if (data == null) {
        System.arraycopy(defaultScores, 0, highScores, 0, defaultScores.length);
        needsSave = true;
      } else {
        try {
          ByteArrayInputStream s = new ByteArrayInputStream(data);
          DataInputStream is = new DataInputStream(s);
          // Only defaultScores.length entries are read, so the stored table and defaultScores must
          // be the same length as highScores.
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
          for (int i2 = 0; i2 < highScores.length; i2++) {
            os.writeInt(highScores[i2]);
          }
          ResourceLoader.write("ms3_", bo.toByteArray());
          // The bytes are taken before the stream is closed; a write failure is ignored and the
          // scores on screen are still updated.
          os.close();
        } catch (Exception ex) {
        }
      }
      setGrid(null);
      addPanels();
      setPhase(1, 15);
      // State 104 shows the same table as state 5 but without music and with a different pointer.
      if (currentState == 104) {
        setPointer(1, 0);
        return;
      }
      setPointer(0, 3);
      return;
    } else if (currentState == 4) {
      currentChoice = 0;
      swapPlayers();
      setGrid(frameTableA);
      frameHeight = 0;
      // The frame position and width start from the first column of frameMap, and the camera goes
      // back to the origin.
      frameY = frameMap[0][0];
      frameWidth = frameMap[1][0];
      frameIndex = 0;
      cursorX = 0;
      GameConfig.cameraX = 0;
      GameConfig.cameraY = 0;
      setPhase(1, 17);
      setPointer(1, 3);
      return;
    } else if (currentState == 203) {
      gameOver = false;
      bossActive = false;
      GameGraphics.unloadUnusedSprites();
      GameConfig.reset();
      // When play is resumed, the progress counters are kept; a new game resets them and takes its
      // coin count from countTable for the level.
      if (!isResumed) {
        bitOffset = 0;
        bonusTimer = 0;
        coins = countTable[levelIndex];
        gamePhase = 2;
      }
      frameCounter = 0;
      scrollY = 0;
      setPhase(1, 21);
      Display.refresh();
      setPointer(0, 0);
      resetCounter(8);
      return;
    } else if (currentState == 201) {
      resetCounter(10);
      return;
    } else if (currentState == 102) {
      setPhase(1, 44);
      resetTransition();
      return;
    } else if (currentState == 103) {
      GameGraphics.unloadHudImage(24);
      setPhase(1, 47);
      resetTransition();
      return;
    }
    if (currentState == 10) {
      return;
    } else if (currentState == 204) {
      GameGraphics.loadHudImage(28);
      exitTimer = 0;
    }
  }

  private void resetTransition() {
    if (currentState == 102) {
      GameGraphics.loadSpriteGroup(4);
      playSound(8, 1);
    }
    // Gives 0 for state 102 and 1 for state 103.
    hintVariant = currentState - 102;
    clipLeft = 0;
    clipRight = 0;
    this.fadeLevel = this.initialDelay;
    this.pressTimer = 0;
  }

  public static void flushCache() {
    // The cache is cleared only when the timer has run out; each call restarts the timer at 6, so
    // calls close together clear it only once.
    if (flagByte == 1) {
      if (cacheTimer <= 0) {
        ResourceLoader.clearCache();
      }
      cacheTimer = 6;
    }
  }

  private boolean loadStep() {
    // One step is done per call, so loading is spread across frames; true is returned once, at
    // step 10, and idleCount is not moved past it.
    switch (this.idleCount) {
      case 0: {
        GameGraphics.loadOverlayImage(0);
        GameGraphics.loadOverlayImage(1);
        GameGraphics.loadHudImage(11);
        GameGraphics.loadHudImage(5);
        Script script = new Script();
        script.load("/op/e.dat", null, null);
        script.setImage(0, GameGraphics.getHudImage(11));
        this.overlay = new Overlay(script);
        this.overlay.setActive(false);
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
        // Steps 3 to 9 map to resource types 0 to 6; type 1 does nothing and type 6 shares the
        // actor data.
        loadResource(this.idleCount - 3);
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
        this.blendNames = Screen.texts;
        loadCommonAssets();
        activeScenes = new Player[2];
        // Index 1 is built before index 0, and each loads its animation from "player" plus its
        // index; a failed load leaves that player without animation.
        for (int i = 1; i >= 0; i--) {
          activeScenes[i] = new Player();
          activeScenes[i].init(-1, i + 11, 1, gridFlags[i][0], gridFlags[i][1], 0, null, null, null);
          activeScenes[i].state = 1;
          try {
            DataInputStream is = new DataInputStream(ResourceLoader.open("/system/anime/player" + i + ".ani"));
            activeScenes[i].loadAnimation(is);
            is.close();
          } catch (Exception ex) {
          }
        }
        // activePlayer is set before each pair of setAnimation calls, so it likely affects how
        // they are applied; it is left at 1.
        activePlayer = 2;
        activeScenes[0].setAnimation(0, 5);
        activeScenes[0].setAnimation(1, 24);
        activePlayer = 1;
        activeScenes[1].setAnimation(0, 1);
        activeScenes[1].setAnimation(1, 20);
        System.gc();
        return true;
      }
      default:
        break;
    }
    ++this.idleCount;
    return false;
  }

  private boolean loadNextStage() {
    // While loadDelay is positive, the first two calls only count up, so the real loading starts
    // two frames later.
    if (this.idleCount < 2 && GameConfig.loadDelay > 0) {
      ++this.idleCount;
      return false;
    }
    switch (this.idleCount) {
      case 0:
        try {
          GameGraphics.releaseSprites(frame);
          DataInputStream is = new DataInputStream(ResourceLoader.open("/system/anime/player" + frame + ".ani"));
          playerNode.loadAnimation(is);
          is.close();
        } catch (Exception ex) {
        }
        currentNode = playerNode;
        // Every active id is cleared before the stage loads, so no entity from the last stage
        // stays marked.
        for (int i = activeIds.length - 1; i >= 0; i--) {
          activeIds[i] = 0;
        }
        break;
      case 1:
        GameConfig.loadStage(GameConfig.stage);
        GameGraphics.loadHudImage(7);
        GameGraphics.loadHudImage(25);
        GameGraphics.loadHudImage(26);
        GameGraphics.loadOverlayImage(12);
        GameGraphics.loadOverlayImage(5);
        GameGraphics.loadOverlayImage(4);
        GameGraphics.loadOverlayImage(2);
        GameGraphics.loadOverlayImage(3);
        GameGraphics.loadOverlayImage(6 + frame);
        GameGraphics.loadOverlayImage(13);
        GameGraphics.loadOverlayImage(14);
        GameGraphics.loadOverlayImage(15);
        initButtons();
        if (colorMapper == null) {
          (colorMapper = new MapSelector(52, 298)).load(collisionData, collisionIndex);
        }
        break;
      default:
        // The area loads one step per call, counting from 0 at idleCount 2, until it reports it is
        // done.
        if (GameConfig.loadAreaStep(GameConfig.area, this.idleCount - 2)) {
          return true;
        }
        break;
    }
    ++this.idleCount;
    return false;
  }

  private static void resetCounter(int nLimit) {
    counter = 0;
    counterLimit = nLimit;
  }

  private static void advanceCounter(int nAmount) {
    // The argument is ignored; each call adds exactly one and the counter stops at the limit.
    if (++counter >= counterLimit) {
      counter = counterLimit;
    }
  }

  private static void loadCommonAssets() {
    GameGraphics.loadHudImage(19);
    GameGraphics.loadHudImage(20);
    GameGraphics.initFont();
  }

  private void releaseScene(int nAction) {
    if (nAction == 4) {
      GameGraphics.unloadHudImage(19);
      GameGraphics.unloadHudImage(20);
      System.gc();
      return;
    }
    if (nAction == 101) {
      // Leaving play releases every stage image and cached resource that loadNextStage loaded,
      // including overlay 6 + frame, so frame must not change before this runs.
      processFlagged(65535);
      clearKeys();
      System.gc();
      GameGraphics.unloadUnusedSprites();
      GameConfig.reset();
      GameGraphics.unloadHudImage(25);
      GameGraphics.unloadHudImage(7);
      if (cachedResource != null) {
        ResourceLoader.release(cachedResource);
      }
      cachedResource = null;
      if (cachedResources != null) {
        // Every entry is released and nulled before the array itself is dropped.
        for (int i = 0; i < cachedResources.length; i++) {
          ResourceLoader.releaseEntry(cachedResources[i]);
          cachedResources[i] = null;
        }
      }
      cachedResources = null;
      GameGraphics.unloadOverlayImage(12);
      GameGraphics.unloadOverlayImage(5);
      GameGraphics.unloadOverlayImage(4);
      GameGraphics.unloadOverlayImage(2);
      GameGraphics.unloadOverlayImage(3);
      GameGraphics.unloadOverlayImage(6 + frame);
      GameGraphics.unloadOverlayImage(13);
      GameGraphics.unloadOverlayImage(14);
      GameGraphics.unloadOverlayImage(15);
    }
  }

  private static void swapPlayers() {
    // Choice 0 gives scene 0 the animations of slots 0 and 1 and scene 1 those of slots 2 and 3;
    // any other choice swaps them.
    if (currentChoice == 0) {
      activePlayer = 2;
      activeScenes[0].setAnimation(0, 5);
      activeScenes[0].setAnimation(1, 24);
      activePlayer = 1;
      activeScenes[1].setAnimation(2, 1);
      activeScenes[1].setAnimation(3, 20);
      return;
    }
    activePlayer = 1;
    activeScenes[0].setAnimation(2, 1);
    activeScenes[0].setAnimation(3, 20);
    activeScenes[1].setAnimation(0, 5);
    activeScenes[1].setAnimation(1, 60);
  }
}
