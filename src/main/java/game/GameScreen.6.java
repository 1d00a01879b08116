package game;

import unnamed.BgmPlayer;
import unnamed.GameImage;
import unnamed.Keys;
import unnamed.Music;
import unnamed.Painter;
import unnamed.Progress;
import unnamed.ResourceLoader;
import unnamed.Sequence;
import unnamed.SoundPlayer;
import unnamed.Widget;

/**
 * Screen controller for the menus, character select, gameplay, stage-clear results and loading
 * states; tick() advances one frame and drawTransition() paints the tiled wipe that covers every
 * state change.
 */
public final class GameScreen implements Renderable {
    public static final boolean FEATURE_ENABLED;
    private static Widget nameWidget;
    private static Widget codeWidget;
    private static byte[] mainMenuItems;
    private static int[] mainMenuStates;
    public static final int BASE_X;
    public static final int BASE_Y;
    public static final int BASE_SIZE;
    private int mainMenuIndex = 0;
    public static final int[] layoutOffsets;
    public static int sceneTimer;
    public static int sceneCounter;
    public static int currentState;
    private static int hintVariant;
    private static int resultStep;
    private static int stepTimer;
    private int resultRows;
    private int resultOffsetY;
    private static int score;
    private static int bonusRemaining;
    private static int continueCount;
    private static int continueChoice;
    public static Entity entityList;
    public static int sceneFlags;
    public static int viewMode;
    private static int extraLives;
    public static int playMode;
    private static Hero[] characterPreviews;
    public static int selectedCharacter;
    public static GameImage backgroundImage;
    public static Entity player;
    public static Hero hero;
    public static Partner partner;
    private static Icon[] iconSlots;
    public static Boss boss;
    private static Debris[] debrisSlots;
    private static Label[] labels;
    private static Entity[] particles;
    private static int clearStep;
    private static int clearFlags;
    private static int stageScore;
    private static int[] bonusAnim;
    private static int bonusCount;
    private static int bonusProgress;
    public static int fadeMode;
    private static int fadeLevel;
    private static int pendingSpawns;
    private static int spawnClock;
    private static int[] spawnTypes;
    private static int[] spawnXs;
    private static int[] spawnYs;
    private static int[] spawnTimes;
    public static int sceneId;
    public static int scenePhase;
    private static int sceneBaseY;
    private boolean isResumed = false;
    private static int cacheTimer;
    private byte menuState = 0;
    private static int characterChoice;
    private int pauseIndex;
    private byte[] pauseItems;
    public static boolean gameActive;
    private int confirmIndex;
    private boolean actionPending;
    private short[][] firstChoiceAreas;
    private short[][] secondChoiceAreas;
    private byte slideState;
    private byte slideFrame;
    private int slideTimer;
    private int slideX;
    private int slideY;
    private int slideWidth;
    private int[][] slideTargets;
    private byte subMenu;
    private int subMenuIndex;
    private static int lastTransition;
    private static byte cameraMoving;
    private static int cameraY;
    private static int cameraTargetY;
    private static int cameraMinY;
    private int[][] cameraZones;
    private int[][] cameraZonesAlt;
    private int cameraOffset;
    private int cameraOffsetUp;
    private int cameraOffsetDown;
    private static int[][] cameraStartY;
    private static boolean hasPanels;
    private boolean resultVisible;
    private int resultSlide;
    private boolean inputReady;
    private int frameCount;
    private int loadProgress;
    private byte cooldown;
    private static int transitionPos;
    public static boolean stageCleared;
    private static boolean gameFinished;
    private static int transitionDir;
    private static int transitionAction;
    private boolean exitRequested;
    public static int inputBits;
    private static int forcedInput;
    private static int maskedInput;
    private static BgmPlayer bgmPlayer;
    private static Widget[] touchWidgets;
    private static short[][] continueAreas;
    private Sequence introVideo;

    /**
     * Runs one frame. Order matters: the running transition advances first and may fire its
     * action, then the current state handles input, then the select screen, intro video and
     * confirm prompts, and last the resource cache timer. Nothing runs while Music.isPlaying() is
     * true.
     */
    public final void tick() {
        if (Music.isPlaying()) {
            return;
        }
        frameCount++;
        inputReady = true;
        // A cooldown of 5 set on confirm is left alone here; only values 1 to 4, set elsewhere,
        // count down. Negative values are clamped to zero on the next line.
        if (cooldown > 0 && cooldown < 5) {
            cooldown--;
        }
        cooldown = cooldown < 0 ? (byte) 0 : cooldown;
        if (transitionDir > 0) {
            // a transition is running: input is blocked until it finishes and its action runs
            inputReady = false;
            int direction = transitionDir;
            int finishedAction;
            // The wipe moves 40 pixels per frame and ends once it passes Screen.width + 216, so
            // the trailing tile columns also clear the edge. For a 240-pixel screen that takes 12
            // frames (480 >= 456). The action is taken only on the frame it ends.
            if (transitionDir != 0 && (transitionPos += 40) >= Screen.width + 216) {
                transitionPos = 0;
                transitionDir = 0;
                finishedAction = transitionAction;
            } else {
                finishedAction = 0;
            }
            int action = finishedAction;
            // Closing a direction-2 wipe with an action clears any cooldown, so the new state
            // takes input at once.
            if (finishedAction != 0 && direction == 2) {
                cooldown = 0;
            }
            // While the wipe toward action 19 runs, one asset is loaded per 40-pixel step, at
            // steps 1 to 4, to spread the load over several frames. Each step is reached on
            // exactly one frame because the position grows by 40.
            if (transitionDir != 0 && transitionAction == 19) {
                int step;
                if ((step = transitionPos / 40) == 1) {
                    Gfx.loadSprite(19);
                } else if (step == 2) {
                    Gfx.loadSprite(20);
                } else if (step == 3) {
                    Gfx.loadSound(11);
                } else if (step == 4) {
                    Gfx.loadSound(12);
                }
            }
            // Action codes come from setPhase. Codes that fall through to default, such as 1, 15
            // and 47, only end the wipe and change nothing else.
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
                    // Codes 14 and 2 also remove their overlays, and 16 removes the panels only if
                    // some are shown.
                    setGrid((short[][]) null);
                    if (action == 14) {
                        removeTouchPad();
                    } else if (action == 2) {
                        removePanels();
                    } else if (hasPanels && action == 16) {
                        removePanels();
                    }
                    setState(1);
                    break;
                case 4:
                    // Enters whatever state the highlighted main menu item maps to. The
                    // mainMenuStates entries line up one-to-one with mainMenuItems.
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
                    prepareLoad(0);
                    setState(13);
                    break;
                case 24:
                case 31:
                case 36:
                case 37:
                    openSubMenu((byte) 1);
                    if (action == 36) {
                        removeTouchPad();
                    }
                    break;
                case 26:
                    openSubMenu((byte) 0);
                    if (stageCleared) {
                        setPhase(2, 40);
                        break;
                    }
                    if (gameFinished) {
                        setPhase(2, 46);
                    }
                    break;
                case 28:
                    openSubMenu((byte) 4);
                    break;
                case 30:
                    setState(1);
                    break;
                case 32:
                    openSubMenu((byte) 2);
                    break;
                case 34:
                    openSubMenu((byte) 3);
                    break;
                case 38:
                    {
                        prepareLoad(0);
                        gameActive = true;
                        setState(101);
                        // This starts play. Sub menu 0 means no overlay, and the camera is reset
                        // to the start height stored for the current area and section.
                        openSubMenu((byte) 0);
                        Stage.reset();
                        setView(5 + viewMode, 7);
                        cameraMoving = 0;
                        cameraY = cameraStartY[Stage.area][Stage.section];
                        break;
                    }
                case 39:
                    isResumed = true;
                    Stage.restart();
                    setState(203);
                    break;
                case 40:
                    {
                        // Leaving the last section of an area also shuts down the boss and frees
                        // its sprites before the next area loads, at section 1.
                        if (Stage.section == Stage.lastSection[Stage.area]) {
                            boss.deactivate();
                            Gfx.unloadSprite(13);
                            Gfx.unloadSprite(15);
                        }
                        int nextArea = Stage.area + 1;
                        Stage.stageNumber++;
                        Stage.load(nextArea, 1);
                        isResumed = true;
                        setState(203);
                        break;
                    }
                // Takes a full copy of image 11 and covers it with a translucent fill. The copy is
                // made before image 11 is unloaded, because the source must still exist while it
                // is drawn.
                case 41:
                    {
                        // copy the title image into a darkened background
                        GameImage source;
                        Painter painter;
                        (painter = (backgroundImage = GameImage.create((source = Gfx.getImage(11)).getWidth(), source.getHeight())).getPainter()).drawImage(source, 0, 0, 0);
                        painter.begin();
                        painter.setColor(72);
                        painter.setAlpha(0);
                        painter.fillRect(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight());
                        painter.end();
                        // Asks for a collection between freeing the intro video and the title
                        // images, to free memory before the menu's resources are used.
                        System.gc();
                        Gfx.unloadImage(11);
                        if (introVideo != null) {
                            introVideo.getClip().stop();
                            introVideo.close();
                            introVideo = null;
                        }
                        Gfx.unloadImage(5);
                        Gfx.unloadImage(4);
                        setState(1);
                        break;
                    }
                case 42:
                    Music.play(2);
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
            // Action 49 is checked outside the switch, so it always runs on the frame its wipe
            // ends and then starts a new wipe with action 50.
            if (action == 49) {
                scenePhase = 3;
                boss.deactivate();
                setPhase(1, 50);
            }
        }
        switch (currentState) {
            case 1:
                {
                    actionPending = false;
                    if (inputReady) {
                        int pressed;
                        if ((pressed = findPressedCell()) >= 0) {
                            // Tapping the already highlighted cell activates it; tapping any other
                            // cell only moves the highlight.
                            if (pressed == mainMenuIndex) {
                                actionPending = true;
                            } else {
                                playSound(9, 1);
                            }
                            mainMenuIndex = pressed;
                        }
                        if (isLeftPressed()) {
                            // Adding length - 1 instead of subtracting 1 keeps the index from
                            // going negative. With 4 items, index 0 wraps to 3.
                            mainMenuIndex = (mainMenuIndex + mainMenuItems.length - 1) % mainMenuItems.length;
                            playSound(9, 1);
                        } else if (isRightPressed()) {
                            mainMenuIndex = (mainMenuIndex + 1) % mainMenuItems.length;
                            playSound(9, 1);
                        } else if (!isSelectPressed() && !Keys.isHeld(2112)) {
                            if (isBackPressed()) {
                                playSound(11, 1);
                                setPhase(2, 42);
                            }
                        } else {
                            actionPending = true;
                        }
                        if (actionPending) {
                            playSound(10, 1);
                            setPhase(2, 4);
                            // Cooldown 5 is outside the 1-4 countdown range, so it stays set until
                            // the wipe resets it.
                            cooldown = 5;
                        }
                    }
                    break;
                }
            case 101:
                {
                    // Sub menu values: 1 is the pause list, 4 is a two-option confirm, and 2 and 3
                    // are handled elsewhere. Play does not update while any sub menu is open.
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
                                    // The pause item codes map as 0 resume, 1 to action 32, 2 to
                                    // action 34 and 3 to action 28. Any other code does nothing.
                                    if (pauseItems[pauseIndex] == 0) {
                                        resume = true;
                                    } else if (pauseItems[pauseIndex] == 1) {
                                        setPhase(2, 32);
                                    } else if (pauseItems[pauseIndex] == 2) {
                                        setPhase(2, 34);
                                    } else if (pauseItems[pauseIndex] == 3) {
                                        setPhase(2, 28);
                                    }
                                }
                                if (resume) {
                                    playSound(11, 1);
                                    setPhase(2, 26);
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
                                    // Left and right both toggle between the two options, because
                                    // the prompt has only two.
                                    subMenuIndex = subMenuIndex == 0 ? 1 : 0;
                                    playSound(9, 1);
                                }
                                if (confirm) {
                                    // Option 0 confirms and goes to action 30; option 1 acts like
                                    // back and goes to action 31.
                                    if (subMenuIndex == 0) {
                                        actionPending = true;
                                    } else {
                                        back = true;
                                    }
                                    cooldown = 5;
                                }
                                if (actionPending) {
                                    playSound(10, 1);
                                    setPhase(2, 30);
                                    clearStep = 0;
                                    break;
                                }
                                if (back) {
                                    playSound(11, 1);
                                    setPhase(2, 31);
                                }
                            }
                        }
                        break;
                    }
                    // The continue prompt takes over the play state while continueChoice is not
                    // zero, so nothing else in play is updated during it.
                    if (inputReady && continueChoice != 0) {
                        // continue prompt: choice 1 continues, choice 2 quits
                        actionPending = false;
                        if (inputReady) {
                            // The touch grid for the prompt is set only when no touch widgets are
                            // shown, so the widgets keep their own areas.
                            if (touchWidgets == null) {
                                setGrid(continueAreas);
                            }
                            int pressed;
                            if ((pressed = findPressedCell()) >= 0) {
                                // Cell 0 is continue and cell 1 is quit. Tapping the option that
                                // is not chosen switches to it, and tapping the chosen one
                                // confirms it.
                                boolean otherChoice = pressed == 0 && continueChoice == 2 || pressed == 1 && continueChoice == 1;
                                if (otherChoice) {
                                    // Because choices are 1 and 2, 3 - choice swaps them: 1
                                    // becomes 2 and 2 becomes 1.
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
                                int choice = continueChoice;
                                // The choice is cleared before acting so the prompt closes even if
                                // the restart opens a new flow.
                                continueChoice = 0;
                                if (choice == 1) {
                                    Hero.continued = true;
                                    playMode = 2;
                                    // Lives are decreased only while positive. The MIN_VALUE test
                                    // is also present, though a positive value can never equal it.
                                    if (extraLives > 0 && extraLives != Integer.MIN_VALUE) {
                                        extraLives--;
                                    }
                                    // Only the first nine continues add to score. From the tenth
                                    // on, the count grows but score does not.
                                    if (++continueCount < 10) {
                                        score++;
                                    }
                                    if (player == hero) {
                                        hero.revive();
                                    }
                                    setView(5 + viewMode, 7);
                                    SoundPlayer.restart();
                                    restartStage(true);
                                } else if (choice == 2) {
                                    setPhase(2, 43);
                                }
                                setGrid((short[][]) null);
                            }
                        }
                        break;
                    }
                    if (Debris.pendingSound > 0) {
                        // The high bits above the low nibble hold the sound id; the low 4 bits are
                        // dropped by the shift.
                        playSound(Debris.pendingSound >> 4, 0);
                        Debris.pendingSound = 0;
                    }
                    if (subMenu == 0 && bgmPlayer != null && SoundPlayer.isEnabled()) {
                        // Keeps the music player going: it starts from states 0 and 4, resumes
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
                    if (subMenu == 0) {
                        // Rebuilt every frame from the key masks. Within each group the first
                        // matching key wins, so opposite directions cannot both be set.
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
                        // While forcedInput is set it fully replaces player input, so scripted
                        // movement cannot be steered.
                        if (forcedInput != 0) {
                            inputBits = 0;
                        }
                        inputBits |= forcedInput;
                        boolean heroGrounded = player == hero && (player.stateFlags & 1) != 0;
                        boolean partnerGrounded = partner == player && (partner.stateFlags & 1) != 0;
                        boolean anyGrounded = heroGrounded || partnerGrounded;
                        int[][] zones = null;
                        // camera follow rules per area and section
                        if (Stage.area == 2 && Stage.section == 2) {
                            if (cameraMoving == 0 && anyGrounded) {
                                zones = cameraZones;
                            }
                        } else if (Stage.area == 2 && Stage.section == 1) {
                            int playerY;
                            // Positions are fixed point with 10 fractional bits, so >> 10 gives
                            // whole pixels. Here the y that includes scrolling is turned into a
                            // screen y using cameraY.
                            int screenY = (playerY = player.y + Stage.scrollY >> 10) + cameraY;
                            int delta = 0;
                            // At or above pixel 192 the camera eases to -19. Below it the camera
                            // follows the player toward an offset chosen by where the hero is
                            // looking.
                            if (player.y >> 10 <= 192) {
                                if (cameraY != -19) {
                                    cameraTargetY = -19;
                                    cameraMoving = 1;
                                }
                            } else {
                                int target = cameraOffset;
                                if (hero.isLookingUp()) {
                                    target = cameraOffsetUp;
                                } else if (hero.isLookingDown()) {
                                    target = cameraOffsetDown;
                                }
                                if (screenY < target) {
                                    delta = -screenY + target;
                                } else if (screenY > target) {
                                    delta = -screenY + target;
                                }
                            }
                            int limited;
                            // Clamps the follow step to between -4 and 4 pixels per frame. A
                            // 10-pixel gap therefore closes over 3 frames: 4, 4 and 2.
                            int step = (limited = delta > 4 ? 4 : delta) < -4 ? -4 : limited;
                            cameraY += step;
                        } else if (Stage.area == 3 && Stage.section == 1) {
                            zones = cameraZonesAlt;
                        } else if (Stage.area == 5) {
                            cameraMoving = 1;
                            if (heroGrounded && hero.isLookingUp() || partnerGrounded && partner.isLookingDown()) {
                                cameraTargetY = -23;
                            } else {
                                cameraTargetY = cameraStartY[Stage.area][Stage.section];
                            }
                        } else if (Stage.area == 4) {
                            int playerY;
                            int screenY;
                            // Area 4 nudges the camera 2 pixels per frame to hold the player at
                            // screen y 85 to 86.
                            if ((screenY = (playerY = player.y >> 10) + cameraY) < 85) {
                                cameraY += 2;
                            } else if (screenY > 86) {
                                cameraY -= 2;
                            }
                        }
                        if (cameraMoving == 1) {
                            // Eases toward the target and stops eased mode on exact arrival.
                            if ((cameraY = interpolate(cameraY, cameraTargetY, 1, 6, 1)) == cameraTargetY) {
                                cameraMoving = 0;
                            }
                        }
                        // Zone rows are {minX, maxX or -1 for no limit, minY, maxY, targetY,
                        // optional required phase}. Only the first zone that contains the player
                        // is used, and a phase mismatch in that zone ends the search without
                        // trying later zones.
                        if (zones != null) {
                            int playerX = player.x >> 10;
                            int playerY = player.y >> 10;
                            for (int zone = 0; zone < zones.length; zone++) {
                                boolean insideX = playerX >= zones[zone][0];
                                if (zones[zone][1] != -1) {
                                    insideX = insideX && playerX <= zones[zone][1];
                                }
                                boolean insideY = playerY >= zones[zone][2] && playerY <= zones[zone][3];
                                if (insideX && insideY) {
                                    if (zones[zone].length == 6 && Stage.phase != zones[zone][5]) {
                                        break;
                                    }
                                    int target = zones[zone][4];
                                    // Zones 3 and 5 of area 2 section 2 shift by looking
                                    // direction; zone 2 looks down to a fixed -60.
                                    if (Stage.area == 2 && Stage.section == 2 && (zone == 3 || zone == 5)) {
                                        if (hero.isLookingUp()) {
                                            target += 30;
                                        } else if (hero.isLookingDown()) {
                                            target -= 20;
                                        }
                                    } else if (Stage.area == 2 && Stage.section == 2 && zone == 2 && hero.isLookingDown()) {
                                        target = -60;
                                    }
                                    // The target is kept inside [cameraMinY, 0], the same limits
                                    // applied to cameraY just below.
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
                        // Keeps the camera within 0 and cameraMinY after every rule, including the
                        // direct follow adjustments above.
                        if (cameraY > 0) {
                            cameraY = 0;
                        } else if (cameraY <= cameraMinY) {
                            cameraY = cameraMinY;
                        }
                    }
                    if (subMenu == 0 && inputReady && clearStep == 0) {
                        if (isBackPressed() && gameActive) {
                            setPhase(2, 24);
                            if (forcedInput > 0) {
                                // While input is forced, pausing stores the complement of the
                                // forced bits.
                                maskedInput = ~0 & ~forcedInput;
                            }
                            pauseIndex = 0;
                        } else if (gameActive && clearStep == 0 && continueChoice == 0 && isSelectPressed()) {
                            // Select toggles between the two view modes, 5 and 6.
                            viewMode ^= 1;
                            setView(5 + viewMode, 7);
                        }
                    }
                    if (inputReady) {
                        if (fadeMode > 0) {
                            // Fading in adds 8 per frame, 16 frames to reach 128, then starts the
                            // results with the panel sliding in from -240.
                            if (fadeMode == 1 && (fadeLevel += 8) >= 128) {
                                fadeMode = 0;
                                clearStep = 4;
                                setView(0, 0);
                                resultSlide = -240;
                                int labelX = 58 - (Stage.scrollX >> 10) + 12 + 4;
                                int labelY = 102 - (Stage.scrollY >> 10) - 50 + 54;
                                labels[0].show(-1, 5, "", 0, 0, 0, labelX, labelY, 0);
                                Gfx.loadSprite(1);
                            }
                            // Fading out reaches 0 and finishes the stage. The finish code is 4 in
                            // area 5 and 3 everywhere else.
                            if (fadeMode == 2 && (fadeLevel -= 8) <= 0) {
                                fadeMode = 0;
                                Stage.finish(Stage.area != 5 ? 3 : 4);
                            }
                        }
                        // Results step order: 4 slides the panel in, 1 counts bonuses, 2 shows the
                        // ranking, 6 waits for a key, 5 slides out and 3 fades. Step 7 waits for
                        // the score check.
                        if (clearStep > 0) {
                            // stage clear results: bonus count-up, ranking, fade out
                            if (clearStep == 7 && Progress.instance().isBeaten(score, nameWidget.getValue(), codeWidget.getValue())) {
                                resultVisible = false;
                                clearStep = 5;
                            }
                            if (clearStep != 4) {
                                labels[0].animFrame++;
                                labels[0].animate();
                            }
                            switch (clearStep) {
                                case 1:
                                    if (bonusRemaining > 0) {
                                        // Each bonus animates over 8 frames (128 per frame up to
                                        // 1024) and gives 10000 points when it finishes.
                                        bonusProgress += 128;
                                        MathUtil.animateCounter(bonusAnim, 4 + (bonusRemaining << 3), 232, 120, 96, 120, 96, bonusProgress);
                                        if (bonusProgress >= 1024) {
                                            bonusProgress = 0;
                                            bonusRemaining--;
                                            bonusCount++;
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
                                    // The ranking goes in 16-frame beats. At 16 the flags are set,
                                    // at 32 the 10-bonus award is given, at 48 the flag-4 award is
                                    // given, and at 64 it always ends. Flag 1 alone or a missing
                                    // flag 4 ends it early.
                                    if (++stepTimer == 16) {
                                        if (bonusCount == 0) {
                                            clearFlags |= 1;
                                        }
                                        if (bonusCount >= 10) {
                                            clearFlags |= 2;
                                        }
                                    }
                                    if (stepTimer == 32) {
                                        if (bonusCount >= 10) {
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
                                        setView(8, 9);
                                    }
                                    break;
                                case 3:
                                    fadeMode = 2;
                                    clearStep = 0;
                                    labels[0].state = -1;
                                    Gfx.unloadImage(1);
                                    break;
                                case 4:
                                    // The panel slides 60 pixels per frame, 4 frames from -240 to
                                    // 0.
                                    resultSlide += 60;
                                    if (resultSlide >= 0) {
                                        resultSlide = 0;
                                        clearStep = 1;
                                    }
                                    break;
                                case 5:
                                    setView(0, 0);
                                    resultSlide += 60;
                                    // Slides out from 0 toward 240 over 4 frames, then fades.
                                    if (resultSlide >= 240) {
                                        clearStep = 3;
                                    }
                                    break;
                                case 6:
                                    if (!Keys.isHeld(2112) && !isSelectPressed()) {
                                        // Unlike the other prompts, select leaves this screen by
                                        // sliding out, while back moves to step 7, which stops the
                                        // sound first.
                                        if (isSoftKeyPressed()) {}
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
                        // Only runs while spawns are pending. The clock counts frames from 0 once
                        // nothing is pending, and a slot fires when the clock equals its time.
                        // Type -1 marks a slot as free.
                        if (pendingSpawns > 0) {
                            // spawn queued icons when their time comes
                            spawnClock++;
                            // Scans all 76 slots. A slot whose time has already passed never
                            // fires.
                            for (int slot = 75; slot >= 0; slot--) {
                                if (spawnTypes[slot] >= 0 && spawnClock == spawnTimes[slot]) {
                                    spawnIcon(spawnTypes[slot], spawnXs[slot], spawnYs[slot]);
                                    spawnTypes[slot] = -1;
                                    if (--pendingSpawns == 0) {
                                        spawnClock = 0;
                                    }
                                }
                            }
                        }
                        if (sceneId > 0) {
                            sceneIntro: {
                                if (1 == sceneId) {
                                    if (scenePhase == 0) {
                                        if (partner.isBusy()) {
                                            break sceneIntro;
                                        }
                                        player.drawFlags &= ~2;
                                        // walk the player to the scene centre
                                        if (player.x + Stage.scrollX != 122880) {
                                            if (player.x + Stage.scrollX < 122880) {
                                                player.vx = 1024;
                                                partner.setPose(6 + selectedCharacter);
                                            }
                                            if (player.x + Stage.scrollX > 122880) {
                                                player.vx = -1024;
                                                partner.setPose(8 + selectedCharacter);
                                            }
                                            player.x += player.vx;
                                            if (player.vx > 0 && player.x + Stage.scrollX >= 122880 || player.vx < 0 && player.x + Stage.scrollX <= 122880) {
                                                player.x = 122880 - Stage.scrollX;
                                                player.vx = 0;
                                            }
                                        }
                                        if (player.y + Stage.scrollY != 122880) {
                                            if (player.y + Stage.scrollY < 122880) {
                                                player.vy = 1024;
                                                if (player.vx == 0) {
                                                    partner.setPose(4 + selectedCharacter);
                                                }
                                            }
                                            if (player.y + Stage.scrollY > 122880) {
                                                player.vy = -1024;
                                                if (player.vx == 0) {
                                                    partner.setPose(2 + selectedCharacter);
                                                }
                                            }
                                            player.y += player.vy;
                                            if (player.vy > 0 && player.y + Stage.scrollY >= 122880
                                                    || player.vy < 0 && player.y + Stage.scrollY <= 122880) {
                                                player.y = 122880 - Stage.scrollY;
                                                player.vy = 0;
                                            }
                                        }
                                        // Once both axes arrive, the partner takes the idle pose
                                        // and the timed part of the scene starts.
                                        if (player.vx == 0 && player.vy == 0) {
                                            partner.setPose(0 + selectedCharacter);
                                            sceneTimer = 0;
                                            scenePhase = 1;
                                        }
                                    }
                                    if (scenePhase == 1) {
                                        // Timed events in frames: at 32 the sprite spawns and the
                                        // partner is pushed, at 48 control passes to the hero, at
                                        // 56 the hero activates, and at 96 the fade to results
                                        // starts.
                                        if (++sceneTimer == 32) {
                                            spawnSprite(null, 8192, 42, 245760 - Stage.scrollX >> 10, 104, 16, 0, 0, 0);
                                            partner.forceX = 0;
                                            partner.forceY = 2048;
                                            partner.gravity = 8192;
                                        }
                                        if (sceneTimer == 48) {
                                            hero.setPose(selectedCharacter);
                                            hero.setPosition(partner.x, partner.y - 8192, -16384);
                                            Entity controlled = hero;
                                            player = controlled;
                                            // The player reference is switched to the hero before
                                            // the flags are cleared, so later code acts on the
                                            // hero.
                                            controlled.drawFlags &= ~0x80002;
                                            player.counter = 0;
                                            partner.drawFlags &= ~0x80000;
                                        }
                                        if (sceneTimer == 56) {
                                            hero.activate();
                                            hero.drawFlags |= 0x4000000;
                                        }
                                        if (sceneTimer == 96) {
                                            fadeMode = 1;
                                        }
                                    }
                                }
                            }
                            switch (sceneId) {
                                case 3:
                                    sceneTimer++;
                                    if (scenePhase == 0) {
                                        // The shake grows by 1 pixel every 3 frames plus 0 to 2
                                        // random pixels. The hero, partner, labels and debris
                                        // follow it together.
                                        Boss.shakeY = sceneTimer / 3 + MathUtil.random(0, 2);
                                        hero.y = sceneBaseY + (Boss.shakeY << 10);
                                        partner.y = player.y;
                                        for (int slot = 7; slot >= 0; slot--) {
                                            if (labels[slot].state > 0) {
                                                labels[slot].y = player.y;
                                            }
                                        }
                                        for (int slot = 7; slot >= 0; slot--) {
                                            if (debrisSlots[slot].state > 0) {
                                                debrisSlots[slot].y = player.y;
                                            }
                                        }
                                        Stage.setOffset(Boss.shakeY, false, 0);
                                        int icon;
                                        // spawnIcon returns the slot used; the velocity is set
                                        // only for slot values above 0.
                                        if ((icon = spawnIcon(1, MathUtil.random(0, 240) - (Stage.scrollX >> 10), MathUtil.random(120, 240) + Boss.shakeY)) > 0) {
                                            iconSlots[icon].vx = MathUtil.randomX(640) << 3;
                                            iconSlots[icon].vy = MathUtil.randomY(640) << 3;
                                        }
                                        if ((sceneTimer & 3) == 0) {
                                            spawnIcon(4 + MathUtil.random(0, 1), MathUtil.random(0, 240) - (Stage.scrollX >> 10), MathUtil.random(120, 240) + Boss.shakeY);
                                            playSound(18, 1);
                                        }
                                        if (sceneTimer == 96) {
                                            spawnEffect(9, boss.x >> 10, boss.y >> 10);
                                            hero.launch(16384);
                                            Gfx.unloadSprite(8);
                                            sceneTimer = 0;
                                            scenePhase = 1;
                                        }
                                    }
                                    if (scenePhase == 1) {
                                        // After the blast the screen sinks 4 pixels per frame. At
                                        // frame 48 the sound, icons, effects and boss sprites are
                                        // cleared, and the memory is then freed before wipe 49.
                                        Stage.setOffset(Boss.shakeY += 4, false, 0);
                                        if (sceneTimer == 48) {
                                            playSound(5, 1);
                                            SoundPlayer.stop();
                                            sceneTimer = 0;
                                            Stage.quakeTimer = 0;
                                            scenePhase = 2;
                                            for (int slot = 31; slot >= 0; slot--) {
                                                iconSlots[slot].drawFlags = 0;
                                                iconSlots[slot].state = -1;
                                            }
                                            clearEffects();
                                            Gfx.unloadSprite(22);
                                            Gfx.unloadSprite(13);
                                            Gfx.unloadSprite(15);
                                            System.gc();
                                            setPhase(2, 49);
                                        }
                                    }
                                    // Phase 255 is the final wait: after 96 frames the game is
                                    // marked finished and the scene moves to action 46.
                                    if (scenePhase == 255 && sceneTimer >= 96) {
                                        sceneTimer = 0;
                                        sceneId = 0;
                                        gameFinished = true;
                                        setPhase(2, 46);
                                    }
                                    if (scenePhase == 3) {
                                        hero.x = 122880 - Stage.scrollX;
                                        hero.y = -64;
                                        hero.gravity = 4096;
                                        hero.setMode(1);
                                        for (int slot = 0; slot < particles.length; slot++) {
                                            particles[slot].vx = MathUtil.randomX(768) << 4;
                                            particles[slot].vy = MathUtil.randomY(768) << 4;
                                        }
                                        sceneTimer = 0;
                                        scenePhase = 4;
                                    }
                                    if (scenePhase == 4 && sceneTimer == 64) {
                                        hero.forceY = 0;
                                        hero.vy = 0;
                                        // 245792 is pixel 240 plus 32 fractional units; the hero
                                        // then rises 1 pixel per frame to pixel 120 in phase 5.
                                        hero.y = 245792;
                                        hero.stateFlags |= 1;
                                        hero.animBase = 0;
                                        hero.setAnimation(2, 1 + hero.animBase);
                                        hero.setAnimation(3, 20 + hero.animBase);
                                        Gfx.loadAnimation(14);
                                        partner.spawn(1, 1 - selectedCharacter, 1, 120 - (Stage.scrollX >> 10), 272);
                                        partner.counter = 0;
                                        for (int slot = 0; slot < particles.length; slot++) {
                                            particles[slot].vx = -MathUtil.random(1024, 3072);
                                            particles[slot].vy = 0;
                                        }
                                        sceneTimer = 0;
                                        scenePhase = 5;
                                    }
                                    if (scenePhase == 5) {
                                        hero.y -= 1024;
                                        partner.y -= 1024;
                                        if (hero.y <= 122880) {
                                            sceneTimer = 0;
                                            scenePhase = 6;
                                            fadeMode = 1;
                                        }
                                    }
                                    if (scenePhase == 7) {
                                        hero.x += 6144;
                                        partner.x += 6144;
                                        partner.setPose(6 + (1 - selectedCharacter));
                                        boolean offScreen;
                                        // 311296 is pixel 304, past the right edge, where the exit
                                        // walk ends.
                                        if (offScreen = hero.x + Stage.scrollX >= 311296) {
                                            sceneTimer = 0;
                                            scenePhase = 255;
                                            Gfx.loadSprite(24);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (subMenu == 0) {
                            // The list is circular, with entityList as the sentinel. All entities
                            // are updated before any are removed, so removal during the update
                            // pass is not needed.
                            for (Entity node = entityList.next; node != entityList; node = node.next) {
                                node.update();
                            }
                            for (Entity node = entityList.next; node != entityList; node = node.next) {
                                if (node.state < 0) {
                                    (node = node.prev).next.unlink();
                                }
                            }
                            Stage.update();
                        }
                    }
                    break;
                }
            case 102:
            case 103:
                {
                    // Step 34 waits for the score check, then shows the menu hint.
                    if (resultStep == 34 && Progress.instance().isBeaten(score, nameWidget.getValue(), codeWidget.getValue())) {
                        resultStep = 35;
                        showMenuHint();
                    }
                    stepTimer++;
                    switch (resultStep) {
                        case 0:
                            // Waits 2 frames, then counts 4 more before starting the slide.
                            if (stepTimer >= 2 && ++sceneTimer >= 4) {
                                resultRows++;
                                sceneTimer = 0;
                                resultStep = 1;
                                stepTimer = 0;
                            }
                            break;
                        case 1:
                            resultOffsetY -= 16;
                            // Slides 16 pixels per frame up to y 60, then plays sounds at frames
                            // 48, 80 and 96 and allows input from frame 128.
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
                                    setPointer(1, 9);
                                } else {
                                    setPointer(1, 0);
                                }
                            }
                            break;
                        case 33:
                            if (inputReady && (Keys.isHeld(2112) || isSelectPressed())) {
                                playSound(10, 1);
                                showMenuHint();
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
                    if (menuState == 0 && inputReady) {
                        menuState = 1;
                        loadProgress = 0;
                    }
                    if (menuState == 1) {
                        // One loading step runs per frame; action 23 follows once it reports done.
                        if (loadStep()) {
                            menuState = 0;
                            setPhase(2, 23);
                        }
                        advanceCounter(1);
                    }
                    break;
                }
            case 203:
                {
                    if (menuState == 0 && inputReady) {
                        menuState = 1;
                        loadProgress = 0;
                        SoundPlayer.prepare();
                    }
                    if (menuState == 1) {
                        // Next-stage loading is spread over frames like the state above, then play
                        // starts through action 38.
                        if (loadNextStage()) {
                            menuState = 0;
                            setPhase(2, 38);
                        }
                        lastTransition = 0;
                        advanceCounter(1);
                    }
                    break;
                }
            default:
                break;
        }
        // Character select. The preview faces follow the current choice every frame.
        if (currentState == 4) {
            // character select
            for (int slot = 1; slot >= 0; slot--) {
                characterPreviews[slot].frame++;
                characterPreviews[slot].setFacing(characterChoice != 0 ? -1 : 1);
            }
            actionPending = false;
            boolean changed = false;
            // Slide states: 1 waits 4 frames, 2 eases to the target position and width, 4 grows to
            // the final width, and 0 is idle. Switching is allowed only when the slide is idle.
            if (slideState == 1) {
                slideTimer--;
                if (slideTimer == 0) {
                    slideState = 2;
                    slideFrame = 3;
                }
            } else if (slideState == 2) {
                int column = characterChoice == 1 ? 1 : 0;
                int targetX = slideTargets[0][column];
                slideX = interpolate(slideX, targetX, 1, 5, 2);
                if (slideX == targetX) {
                    slideY = slideTargets[1][column];
                    slideWidth = slideTargets[2][0];
                    slideState = 4;
                    slideFrame = 2;
                } else {
                    int targetY = slideTargets[1][column];
                    slideY = interpolate(slideY, targetY, 1, 5, 2);
                    int targetWidth = slideTargets[2][0];
                    slideWidth = interpolate(slideWidth, targetWidth, 1, 5, 2);
                }
            } else if (slideState == 4) {
                int targetWidth = slideTargets[2][1];
                slideWidth = interpolate(slideWidth, targetWidth, 1, 5, 2);
                slideTimer++;
                if (slideTimer == 4) {
                    slideFrame = 0;
                    cooldown = 0;
                }
                if (slideWidth == targetWidth) {
                    slideState = 0;
                    slideFrame = 0;
                    cooldown = 0;
                }
            }
            if (inputReady) {
                int pressed;
                if ((pressed = findPressedCell()) >= 0) {
                    if (characterChoice != pressed) {
                        changed = true;
                    } else {
                        actionPending = true;
                    }
                    characterChoice = pressed;
                }
                boolean moved;
                boolean canSwitch;
                // Any direction toggles between the two characters, but only while the slide is
                // idle. Otherwise the direction press falls into the select and back checks below.
                if (canSwitch = (moved = isUpPressed() || isDownPressed() || isLeftPressed() || isRightPressed()) && slideState == 0) {
                    characterChoice ^= 1;
                    changed = true;
                } else if (!isSelectPressed() && !Keys.isHeld(2112)) {
                    if (isBackPressed()) {
                        playSound(11, 1);
                        setPhase(2, 18);
                    }
                } else {
                    actionPending = true;
                }
            }
            if (changed) {
                setGrid(characterChoice == 1 ? secondChoiceAreas : firstChoiceAreas);
                slideState = 1;
                slideFrame = 1;
                slideTimer = 4;
                playSound(9, 1);
                swapPlayers();
            }
            if (actionPending) {
                cooldown = 5;
                playSound(22, 1);
                selectedCharacter = characterChoice;
                // The stage loads from the checkpoint before the wipe, so action 20 enters loading
                // state 203 with the stage already set.
                Stage.load(Checkpoint.stage, Checkpoint.section);
                Stage.stageNumber = Checkpoint.stage;
                setPhase(2, 20);
                cooldown = 5;
                setGrid((short[][]) null);
            }
        } else if (currentState == 13) {
            if (introVideo != null) {
                if (introVideo.isFinished()) {
                    setState(10);
                } else {
                    int position;
                    // The soundtrack is started when the video is at position 0, so audio and
                    // video start together.
                    if ((position = introVideo.getPosition()) == 0) {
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
                    // Option 0 is yes, and confirming option 1 counts as back, the same as the
                    // other two-option prompts.
                    if (confirmIndex == 0) {
                        actionPending = true;
                    } else {
                        back = true;
                    }
                    cooldown = 5;
                }
                if (actionPending) {
                    if (exitPrompt) {
                        Music.play(2);
                        playSound(10, 1);
                        SoundPlayer.stop();
                        exitRequested = true;
                    } else {
                        Music.exit();
                    }
                } else if (back) {
                    playSound(11, 1);
                    setPhase(2, 12);
                }
            }
        }
        // The cached resources are released once, on the frame the countdown reaches zero.
        if (cacheTimer > 0 && --cacheTimer <= 0) {
            ResourceLoader.release();
        }
    }

    /**
     * Starts a wipe and stores the action to run when it ends, replacing any wipe already running.
     * Action 43 ends play and clears the view at once.
     */
    public static void setPhase(int direction, int action) {
        transitionPos = 0;
        transitionDir = direction;
        transitionAction = action;
        if (action == 43) {
            gameActive = false;
            setView(0, 0);
            lastTransition = 43;
        }
    }

    private static void drawTransition() {
        if (transitionDir == 0) {
            return;
        }
        // Draws 8 columns of 24-pixel tiles, with one extra row to cover any leftover height.
        int rows = Screen.height / 24;
        for (int column = 0; column < 8; column++) {
            int offset;
            if (transitionDir == 1) {
                // Direction 1 sweeps the tiles starting 192 pixels behind transitionPos. The other
                // direction sweeps them mirrored.
                offset = transitionPos + column * 24 - 192;
            } else {
                offset = transitionPos + column * -24 - 24;
            }
            for (int row = 0; row < rows + 1; row++) {
                Gfx.drawRegion(Gfx.getImage(0), column * 24, 0, 24, 24, 0, offset, row * 24, 20);
            }
        }
        // cover the part of the screen the tiles have already passed
        if (transitionDir == 1) {
            // Direction 1 blacks out the area ahead of the tiles, which shrinks as they advance.
            // The other direction blacks out the area behind them once they are more than 192
            // pixels in.
            if (transitionPos < Screen.width) {
                Gfx.setColor(0);
                Gfx.fillRect(transitionPos, 0, Screen.width - transitionPos, Screen.height);
                return;
            }
        } else if (transitionPos > 192) {
            Gfx.setColor(0);
            Gfx.fillRect(0, 0, transitionPos - 192, Screen.height);
        }
    }
}
