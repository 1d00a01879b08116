package game;

import unnamed.Device;
import unnamed.Engine;
import unnamed.GameImage;
import unnamed.Input;
import unnamed.Overlay;
import unnamed.PaintGuard;
import unnamed.Painter;

public final class GameScreen implements Renderable {
    private static byte[] byteTableB;
    private static MapSelector colorMapper;
    private static final int[] cursorOffsets;
    public static final int screenWidth;
    public static final int screenHeight;
    public static final int centerX;
    public static final int centerY;
    private int cursorIndex = 0;
    public static final int[] layoutOffsets;
    private int lastSaveSlot;
    public static int frameCounter;
    public static int currentState;
    private static int clipLeft;
    private static int clipRight;
    private int fadeLevel;
    private int itemY;
    private static int score;
    private static int bitLimit;
    private static int bitOffset;
    private static String[] labels;
    private static int[] labelIndices;
    private static int bonusTimer;
    private static int bonusScore;
    public static Node actorHead;
    private static int coins;
    public static int gamePhase;
    public static int activePlayer;
    public static int bonus;
    public static int difficulty;
    public static int[] levelScores;
    private static Player[] activeScenes;
    public static int frame;
    public static Node activeSprite;
    public static Hero defaultMode;
    private static Actor[] activeItems;
    private static int phase;
    private static int flags;
    private static int bonusTotal;
    private static int[] bonusTable;
    private static int levelsCleared;
    public static int cutscene;
    public static int cutscenePhase;
    private static Font font;
    private static int counterLimit;
    private static int counter;
    private static int currentChoice;
    private int cursorRow;
    private int[] gridOffsets;
    private int cursorColumn;
    private byte frameType;
    private byte frameFlag;
    private int cursorX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    private byte frameCode;
    private int cameraMode;
    private static int cameraY;
    private int cameraX;
    private int itemScroll;
    private int lastKey;
    private boolean inputReady;
    private int exitTimer;
    private byte cooldown;
    private Painter lastPainted;
    private static int blendA;
    private static int blendB;
    private static int[] buttonFlags;
    private static int[][] buttonBounds;
    private Overlay overlay;

    public final void removeSprite(Painter painter) {
        // Every paint starts by binding the painter, so later GameGraphics calls draw to this
        // frame even when painting is suspended below.
        GameGraphics.setPainter(painter);
        // The font is initialised once, on the first paint only, because lastPainted stays null
        // until a paint gets past the suspension check.
        if (this.lastPainted == null) {
            GameGraphics.initFont(0);
        }
        // A suspended painter returns before lastPainted is updated, so the next accepted paint
        // still sees the previous painter.
        if (PaintGuard.isSuspended(painter)) {
            return;
        }
        this.lastPainted = painter;
        GameGraphics.setColor(0);
        // The whole screen is cleared to black first, so every state below draws over a known
        // background.
        GameGraphics.drawRectScaled(0, 0, Screen.width, Screen.height);
        switch (currentState) {
            case 1: {
                GameScreen self = this;
                GameGraphics.drawHudLabel();
                GameGraphics.resetStyle();
                GameGraphics.drawPanel(GameGraphics.typeTwo);
                for (int i = 0; i < byteTableB.length; i++) {
                    byte entry = byteTableB[i];
                    // Rows are 44 units apart from a base of 68, so row 2 sits at 68 + 2 * 44 =
                    // 156.
                    int baseY = 68 + i * 44;
                    // Button state is 0 for idle, 1 for the highlighted row and 2 for the
                    // highlighted row while cooldown is running; the pressed look (2) also moves
                    // the label down by one pixel.
                    int state = (i == self.cursorIndex ? (self.cooldown > 0 ? 2 : 1) : 0);
                    GameGraphics.drawButton(GameGraphics.getHudImage(14), state, centerX, baseY);
                    final int textX = centerX + 1;
                    final int textY = (baseY - 1) + (state == 2 ? 1 : 0);
                    // Entry 1 is drawn as an image instead of a looked-up name.
                    if (entry == 1) {
                        GameGraphics.drawImageIfPresent(GameGraphics.getHudImage(29), textX, textY + 1, 3);
                    } else {
                        font.drawString(GameGraphics.getPainter(), lookupName(entry), textX, textY, 3);
                    }
                }
            }
            break;
            case 2: {
                GameScreen self = this;
                GameGraphics.resetStyle();
                GameGraphics.drawHudLabel();
                self.drawOptionsMenu(false);
            }
            break;
            case 3: {
                GameScreen self = this;
                GameGraphics.drawHudLabel();
                self.drawSliderMenu(false);
            }
            break;
            case 6:
            case 9: {
                GameScreen self = this;
                // States 6 and 9 share one layout; only the message and the extra line of text
                // under the panel differ.
                final boolean isExit = (currentState == 9);
                GameGraphics.drawHudLabel();
                int panelBottom = GameGraphics.drawPanel(GameGraphics.typeFour);
                GameGraphics.drawScoreBar(true, 86);
                final String message = lookupName(isExit ? 6 : 29);
                font.drawString(GameGraphics.getPainter(), message, centerX, 105, 3);
                self.drawItems(self.cursorColumn);
                // The line under the panel is drawn only in state 6, placed 2 units below the
                // bottom edge that drawPanel returns.
                if (!isExit) {
                    GameGraphics.resetStyle();
                    String closeText = "\u5173\u95ed\u6e38\u620f\u5e76\u8bbf\u95ee\u7f51\u9875";
                    GameGraphics.setColor(0x00FFFFFF);
                    GameGraphics.drawText(closeText, centerX,
                            panelBottom + 2, 17);
                }
            }
            break;
            case 7: {
                GameScreen self = this;
                GameGraphics.resetStyle();
                final int rowHeight = GameGraphics.getFontHeight() + 2;
                // lastKey holds how many text rows fit in 217 units; with a row height of 18 that
                // is 217 / 18 = 12 rows.
                self.lastKey = 217 / rowHeight;
                final int length = Screen.menuItems.length;
                if (self.inputReady) {
                    if (Input.isPressed(260)) {
                        --self.itemScroll;
                        // Scrolling up stops at 0.
                        if (self.itemScroll <= 0) {
                            self.itemScroll = 0;
                        }
                    } else if (Input.isPressed(16392)) {
                        ++self.itemScroll;
                        // Scrolling down stops where the last page of rows is full, at length -
                        // lastKey. If the list is shorter than one page this limit goes below
                        // zero.
                        if (self.itemScroll + self.lastKey >= length) {
                            self.itemScroll = length - self.lastKey;
                        }
                    } else {
                        // Only when neither scroll key is pressed is the top-right soft key
                        // checked, so a scroll press in the same frame wins over leaving the
                        // screen.
                        if (isTopRightActive()) {
                            playSound(11, 1);
                            setPhase(2, 2);
                        }
                    }
                }
                GameGraphics.drawHudLabel();
                GameGraphics.drawPanel(GameGraphics.typeOne);
                GameGraphics.drawScoreBar(true, 25);
                font.drawString(GameGraphics.getPainter(), lookupName(5), centerX, 46, 3);
                GameGraphics.drawTextBlock(Screen.menuItems, self.itemScroll, rowHeight,
                        17, self.lastKey);
                GameGraphics.advanceFrame();
                // The up arrow shows whenever the view is scrolled down at all. The down arrow
                // shows only while more than one row is still hidden below.
                if (self.itemScroll >= 1) {
                    GameGraphics.drawCursor(-1, 95, 312);
                }
                if (self.itemScroll < length - self.lastKey - 1) {
                    GameGraphics.drawCursor(1, 95, 312);
                }
            }
            break;
            case 8: {
                this.drawMainMenu();
                break;
            }
            case 101: {
                GameScreen self = this;
                // Phase 7 hides the whole in-game scene; the engine overlay at the end of paint
                // draws in its place.
                if (phase != 7) {
                    // A non-zero frameCode selects a dialog that covers the game instead of the
                    // play field.
                    if (self.frameCode != 0) {
                        GameScreen other = self;
                        int[] items = null;
                        other.lastSaveSlot = 0;
                        // Only frameCode 1 fills items; the list branch below is reached for any
                        // frameCode other than 2, 3 and 4, and it reads items.length.
                        if (other.frameCode == 1) {
                            other.lastSaveSlot = other.cursorRow;
                            items = other.gridOffsets;
                        }
                        other.itemY = 0;
                        GameGraphics.drawHudLabel();
                        GameGraphics.resetStyle();
                        if (other.frameCode == 4) {
                            GameGraphics.drawPanel(GameGraphics.typeFour);
                            GameGraphics.drawScoreBar(true, 86);
                            final String message = lookupName(15);
                            font.drawString(GameGraphics.getPainter(), message, centerX, 105, 3);
                            other.drawItems(other.cameraMode);
                        } else if (other.frameCode == 3) {
                            other.drawSliderMenu(true);
                        } else {
                            if (other.frameCode == 2) {
                                other.drawOptionsMenu(true);
                            } else {
                                GameGraphics.drawPanel(GameGraphics.typeSeven);
                                GameGraphics.drawScoreBar(true, 58);
                                font.drawString(GameGraphics.getPainter(), lookupName(13), centerX, 78, 3);
                                for (int i = 0; i < items.length; ++i) {
                                    final int itemIndex = items[i];
                                    GameGraphics.setColor(0x00FFFFFF);
                                    other.itemY = 151 + i * 44;
                                    int state = (i == other.lastSaveSlot ? (other.cooldown > 0 ? 2 : 1) : 0);
                                    GameGraphics.drawButton(GameGraphics.getHudImage(14), state, centerX, other.itemY);
                                    font.drawString(GameGraphics.getPainter(), lookupName(itemIndex), centerX, other.itemY, 3);
                                }
                            }
                        }
                    } else {
                        int py;
                        // The play field is moved down by cameraY and clipped to a 240 by 240
                        // area.
                        GameGraphics.translate(GameGraphics.originX, 0 + (py = cameraY));
                        GameGraphics.setClipRectScaled(0, 0, 240, 240);
                        // These two layouts shift the field by 8 units, up or down, and move the
                        // clip the other way, so the visible window stays in place on screen.
                        if (GameConfig.mode == 2 && GameConfig.subMode == 3) {
                            GameGraphics.translate(0, 0);
                            GameGraphics.translate(GameGraphics.originX, -8 + py);
                            GameGraphics.setClipRectScaled(0, 8, 240, 240);
                        } else if (GameConfig.mode == 5) {
                            GameGraphics.translate(0, 0);
                            GameGraphics.translate(GameGraphics.originX, 8 + py);
                            GameGraphics.setClipRectScaled(0, -8, 240, 240);
                        }
                        GameConfig.drawBackground();
                        // The cutscene image fades in over frames 0 to 24 and fades out after
                        // frame 72. For example, frame 10 gives alpha 10 * 255 / 25 = 102, and
                        // frame 85 gives 255 - 13 * 255 / 25 = 123.
                        if (cutscenePhase == 255 && 3 == cutscene) {
                            boolean fading;
                            if ((fading = frameCounter < 25 || frameCounter > 72)) {
                                int alpha;
                                if (frameCounter < 25) {
                                    alpha = frameCounter * 255 / 25;
                                } else {
                                    alpha = 255 - (frameCounter - 72) * 255 / 25;
                                }
                                // beginAlpha and endAlpha are called only while fading, so the two
                                // calls always come in pairs.
                                GameGraphics.getPainter().beginAlpha();
                                GameGraphics.getPainter().setAlpha(alpha);
                            }
                            GameGraphics.drawImageScaled(GameGraphics.getHudImage(24), 120, 120, 3);
                            if (fading) {
                                GameGraphics.getPainter().endAlpha();
                            }
                        }
                        // The actor list is circular with actorHead as its sentinel node; the walk
                        // starts at next and stops when it comes back to the head, so the head
                        // itself is never drawn.
                        for (Node node = actorHead.next; node != actorHead; node = node.next) {
                            node.draw();
                        }
                        // The same mode test as above undoes the 8-unit shift before the HUD is
                        // drawn.
                        if (GameConfig.mode == 2 && GameConfig.subMode == 3 || GameConfig.mode == 5) {
                            GameGraphics.translate(0, 0);
                            GameGraphics.translate(GameGraphics.originX, 0);
                            GameGraphics.setClipRectScaled(0, 0, 240, 240);
                        }
                        GameGraphics.translate(0, 0);
                        // The strip row is drawn against the bottom of the 240-unit field.
                        GameGraphics.translate(GameGraphics.originX, GameGraphics.halve(screenHeight) - 240);
                        GameGraphics.clipRect(0, 0, GameGraphics.scale2x(240), GameGraphics.scale2x(240));
                        if (bitLimit > 0) {
                            GameImage strip = GameGraphics.getHudImage(26);
                            int stripStep = strip.getWidth() + 1;
                            // One strip image is drawn per unit of bitLimit, each one image width
                            // plus 1 further along.
                            for (int i = 0; i < bitLimit; ++i) {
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
                        // The full-screen clip is saved here and restored after the HUD digits are
                        // drawn, so the HUD clip does not affect the overlays that follow.
                        GameGraphics.saveClip();
                        GameGraphics.setClipRectScaled(GameGraphics.originX, 0, 240,
                                GameGraphics.halve(screenHeight));
                        GameGraphics.setCursor(GameGraphics.scale2x(GameGraphics.originX), 0);
                        GameImage icons = GameGraphics.getHudImage(7);
                        GameImage digits = GameGraphics.getHudImage(8);
                        GameImage smallDigits = GameGraphics.getHudImage(9);
                        // The digit sheet is 14 cells wide and 2 rows high. Cells 1 to 10 hold the
                        // digits 0 to 9 (value % 10 + 1), and cells 11 and 12 hold other glyphs.
                        final int digitWidth = digits.getWidth() / 14;
                        final int digitHeight = digits.getHeight() >> 1;
                        final int smallDigitWidth = smallDigits.getWidth() / 10;
                        // These two results are discarded.
                        smallDigits.getHeight();
                        icons.getWidth();
                        GameGraphics.drawImageIfPresent(GameGraphics.getOverlayImage(15), 136, 24, 0);
                        if (activeSprite == defaultMode && defaultMode != null && defaultMode.energy > 0) {
                            // The energy bar flashes in the second colour when energy is below 2,
                            // switching every 2 ticks through the (ticks & 3) >= 2 test. Its width
                            // is 100 * energy / 3, so energy 2 gives 66.
                            GameGraphics.setColor(defaultMode.energy < 2 && (defaultMode.ticks & 3) >= 2 ? 16711680 : 16744448);
                            GameGraphics.drawRect(139, 28, 100 * defaultMode.energy / 3, 8);
                        }
                        if (activePlayer >= 2) {
                            final short spriteWidth = Layout.sizes[4][2];
                            final short spriteHeight = Layout.sizes[4][3];
                            // Player portraits start at index 2, so activePlayer 3 takes the
                            // second frame of the strip.
                            GameGraphics.drawImageRegionScaled(GameGraphics.spriteImages[7], spriteWidth * (activePlayer - 2), 0, spriteWidth, spriteHeight, 0, 277, 21, 3);
                        }
                        int scoreX = 247;
                        int scoreRest = score;
                        // The score is drawn from its last digit leftward. The do-while always
                        // draws at least one digit, so a score of 0 shows "0".
                        do {
                            GameGraphics.drawImageRegionScaled(digits, (scoreRest % 10 + 1) * digitWidth, digitHeight, digitWidth, digitHeight, 0, scoreX + 1, 22, 40);
                            scoreRest /= 10;
                            scoreX -= smallDigitWidth - 2;
                        } while (scoreRest > 0);
                        GameImage panel = GameGraphics.getOverlayImage(14);
                        final int panelWidth = panel.getWidth();
                        final int panelHeight = panel.getHeight() / 4;
                        GameGraphics.drawImageRegionScaled(panel, 0, 0, panelWidth, panelHeight, 0, 327, 22, 33);
                        if (difficulty == 1 && GameConfig.mode == 4) {
                            GameGraphics.drawImageRegionScaled(panel, 0, panelHeight << 1, panelWidth, panelHeight, 0, 386, 22, 33);
                        } else if (difficulty == 1) {
                            GameGraphics.drawImageRegionScaled(panel, 0, panelHeight * 3, panelWidth, panelHeight, 0, 386, 22, 33);
                        } else {
                            GameGraphics.drawImageRegionScaled(panel, 0, panelHeight, panelWidth, panelHeight, 0, 386, 22, 33);
                        }
                        int bonusX = 327;
                        if (activePlayer > 1) {
                            int rest;
                            int digitCount;
                            // A value of 0 still counts as one digit, so the loop below would give
                            // 0 digits on its own. For a negative value the count also stays 0.
                            if ((rest = bonus) == 0) {
                                digitCount = 1;
                            } else {
                                digitCount = 0;
                            }
                            for (; rest > 0; rest /= 10) {
                                digitCount++;
                            }
                            if (digitCount > 0) {
                                // The number is centred on x = 327. For 3 digits of width 10, the
                                // first digit drawn (the last one) is placed at 327 + 15 - 5 =
                                // 337.
                                bonusX = 327 + (digitCount * digitWidth / 2 - digitWidth / 2);
                            }
                            int value = bonus;
                            do {
                                GameGraphics.drawImageRegionScaled(digits, (value % 10 + 1) * digitWidth, 0, digitWidth, digitHeight, 0, bonusX, 39, 33);
                                value /= 10;
                                bonusX -= digitWidth;
                            } while (value > 0);
                        } else {
                            // With one player or fewer, a double-width glyph starting at cell 12
                            // is drawn instead of a bonus number.
                            GameGraphics.drawImageRegionScaled(digits, digitWidth * 12, 0, digitWidth << 1, digitHeight, 0, 327, 39, 33);
                        }
                        int levelX = 386;
                        int levelRest;
                        int levelDigits;
                        // levelScores is indexed by difficulty, so it must have an entry for every
                        // difficulty value in use.
                        if ((levelRest = levelScores[difficulty]) == 0) {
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
                        int levelValue = levelScores[difficulty];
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
                        if (gamePhase >= 0) {
                            GameGraphics.drawImageRegionScaled(digits, digitWidth * 11, 0, digitWidth, digitHeight, 0, 110, 39, 33);
                            GameGraphics.drawImageRegionScaled(digits, (gamePhase % 10 + 1) * digitWidth, 0, digitWidth, digitHeight, 0, 125, 39, 33);
                        }
                        GameGraphics.translate(0, 0);
                        final int coinY = screenHeight;
                        final int coinX = 442 + GameGraphics.scale2x(GameGraphics.originX);
                        GameGraphics.drawImageIfPresent(GameGraphics.getOverlayImage(13), coinX, coinY, 40);
                        int coinDigit = 1 + coins % 10;
                        // coins % 10 is negative for negative coins. Integer.MIN_VALUE is mapped
                        // to glyph 12 and drawn double width with no prefix.
                        if (coins == Integer.MIN_VALUE) {
                            coinDigit = 12;
                        }
                        if (coinDigit == 12) {
                            GameGraphics.drawImageRegionScaled(digits, coinDigit * digitWidth, digitHeight, digitWidth << 1, digitHeight, 0, coinX + 4, coinY - 1, 36);
                        } else {
                            // Any other count is drawn as glyph 11 followed by one digit, so only
                            // the last digit of coins shows.
                            GameGraphics.drawImageRegionScaled(digits, digitWidth * 11, digitHeight, digitWidth, digitHeight, 0, coinX + 7, coinY - 1, 33);
                            GameGraphics.drawImageRegionScaled(digits, coinDigit * digitWidth, digitHeight, digitWidth, digitHeight, 0, coinX + 14, coinY - 1, 36);
                        }
                        GameGraphics.restoreClip();
                        GameGraphics.drawImageIfPresent(GameGraphics.getOverlayImage(6 + frame), 0, screenHeight, 36);
                        GameGraphics.drawImageIfPresent(GameGraphics.getOverlayImage(4), colorMapper.getX(),
                                colorMapper.getY(), 3);
                        if (colorMapper.isVisible()) {
                            // cursorOffsets holds x,y pairs, one pair per direction, so it needs 2
                            // entries for each direction colorMapper can return.
                            int offX = cursorOffsets[2 * colorMapper.getDirection()];
                            int offY = cursorOffsets[2 * colorMapper.getDirection() + 1];
                            int cursorImage;
                            if (defaultMode.isCharged()) {
                                cursorImage = 12;
                            } else {
                                cursorImage = 5;
                            }
                            GameGraphics.drawImageIfPresent(GameGraphics.getOverlayImage(cursorImage), colorMapper.getX() + offX,
                                    colorMapper.getY() + offY, 3);
                        }
                        // On-screen buttons: the left half of each row is the idle frame, the right half the pressed one
                        final GameImage buttons = GameGraphics.getOverlayImage(2);
                        final int buttonWidth = buttons.getWidth() >> 1;
                        final int buttonHeight = buttons.getHeight() / 5;
                        // Buttons are drawn pressed only while input is accepted and no dialog is
                        // open.
                        final boolean enabled = self.inputReady && self.frameCode == 0;
                        final boolean firstPressed = enabled && Input.isDown(buttonFlags[0]);
                        // Each button is anchored at its bounds' x plus width minus 2; bounds rows
                        // are {x, y, width, ...}.
                        int firstX = buttonBounds[0][0] + buttonBounds[0][2] - 2;
                        int firstY = buttonBounds[0][1];
                        // While the hero is active, the first button uses its own three-row sheet,
                        // lowered 12 units, and always its first row.
                        if (activeSprite == defaultMode) {
                            GameImage heroButton = GameGraphics.getOverlayImage(3);
                            int heroWidth = heroButton.getWidth();
                            int heroHeight = heroButton.getHeight() / 3;
                            firstY += 12;
                            GameGraphics.drawImageRegionScaled(heroButton, 0, heroHeight * 0, heroWidth, heroHeight, 0, firstX, firstY, 24);
                        } else {
                            GameGraphics.drawImageRegionScaled(buttons, buttonWidth * (firstPressed ? 1 : 0), frame * buttonHeight, buttonWidth, buttonHeight, 0, firstX, firstY, 24);
                        }
                        GameGraphics.drawImageRegionScaled(buttons, buttonWidth * ((enabled && Input.isDown(buttonFlags[1])) ? 1 : 0), buttonHeight * 2, buttonWidth, buttonHeight, 0, buttonBounds[1][0] + buttonBounds[1][2] - 2, buttonBounds[1][1], 24);
                        GameGraphics.drawImageRegionScaled(buttons, buttonWidth * ((enabled && Input.isDown(buttonFlags[2])) ? 1 : 0), buttonHeight * 3, buttonWidth, buttonHeight, 0, buttonBounds[2][0] + buttonBounds[2][2] - 2, buttonBounds[2][1], 24);
                        GameGraphics.drawImageRegionScaled(buttons, buttonWidth * ((enabled && Input.isDown(buttonFlags[3])) ? 1 : 0), buttonHeight * 4, buttonWidth, buttonHeight, 0, buttonBounds[3][0] + buttonBounds[3][2] - 2, buttonBounds[3][1], 24);
                        if (phase > 0) {
                            GameGraphics.translate(0, 0);
                            GameGraphics.translate(GameGraphics.originX, GameGraphics.halve(screenHeight / 2) - 120);
                            GameGraphics.setClipRectScaled(0, 0, 240, 240);
                            final int screen2x = GameGraphics.scale2x(self.cameraX);
                            GameGraphics.drawTiledPanel(screen2x + 80, 106, GameGraphics.scale2x(240) - 160, 264);
                            font.drawString(GameGraphics.getPainter(), lookupName(25), GameGraphics.scale2x(120) + screen2x, 137, 3);
                            final int largeDigitWidth = GameGraphics.getHudImage(21).getWidth() / 10;
                            final int largeDigitHeight = GameGraphics.getHudImage(21).getHeight();
                            // A leading zero pads levelsCleared to two digits.
                            if (levelsCleared < 10) {
                                GameGraphics.drawDigits(GameGraphics.getHudImage(21), 0, 236 - largeDigitWidth + screen2x, 195, 40, 0, largeDigitWidth, largeDigitHeight);
                            }
                            GameGraphics.drawDigits(GameGraphics.getHudImage(21), levelsCleared, screen2x + 236, 195, 40, 0, largeDigitWidth, largeDigitHeight);
                            final int scoreDigitWidth = GameGraphics.getHudImage(8).getWidth() / 14;
                            final int scoreDigitHeight = GameGraphics.getHudImage(8).getHeight() / 2;
                            GameGraphics.drawImageRegionScaled(GameGraphics.getHudImage(8), scoreDigitWidth * 11, scoreDigitHeight, scoreDigitWidth, scoreDigitHeight, 0, screen2x + 252, 195, 36);
                            GameGraphics.drawDigitString(GameGraphics.getHudImage(8), 10000, screen2x + 373, 195, 40, 1, scoreDigitWidth, scoreDigitHeight, 1);
                            GameGraphics.drawDigits(GameGraphics.getHudImage(21), bonusTotal, screen2x + 373, 245 + (scoreDigitHeight + 24) - 50, 40, 0, largeDigitWidth, largeDigitHeight);
                            if ((flags & 0x1) != 0x0) {
                                font.drawString(GameGraphics.getPainter(), lookupName(23), GameGraphics.scale2x(120) + screen2x, 254, 3);
                            }
                            if ((flags & 0x2) != 0x0 && (clipRight & 7) <= 4) {
                                font.drawString(GameGraphics.getPainter(), lookupName(26), GameGraphics.scale2x(120) + screen2x, 254, 3);
                            }
                            if ((flags & 0x4) != 0x0 && clipRight >= 32) {
                                GameGraphics.drawImageIfPresent(GameGraphics.getHudImage(1), screen2x + 102, 270, 36);
                            }
                            // The first item is drawn shifted by cameraX in 1/1024 units (<< 10)
                            // and then put back, so its stored position stays unchanged.
                            int savedScrollX = activeItems[0].scrollX;
                            activeItems[0].scrollX += self.cameraX << 10;
                            activeItems[0].draw();
                            activeItems[0].scrollX = savedScrollX;
                            GameGraphics.setColor(0x00FFFFFF);
                            GameGraphics.resetStyle();
                            final int iconX = GameGraphics.scale2x(240) - 105;
                            final int rowHeight = GameGraphics.getFontHeight() + 3;
                            // At most three rows are listed, the last three cleared. With 5
                            // cleared, entries 2, 3 and 4 are shown.
                            for (int row = 0; row < (levelsCleared < 3 ? levelsCleared : 3); ++row) {
                                final int entry = (levelsCleared < 3) ? row : (row + (levelsCleared - 3));
                                final int rowY = 327 + row * rowHeight - 50;
                                GameGraphics.drawText(labels[entry], screen2x + 105, rowY, 20);
                                GameGraphics.drawImageScaled(Actor.icons[labelIndices[entry]], iconX + screen2x, rowY, 24);
                            }
                            if (bitLimit > 0) {
                                GameGraphics.drawImageIfPresent(GameGraphics.getHudImage(26), GameGraphics.scale2x(bonusTable[0]), GameGraphics.scale2x(bonusTable[1]), 32);
                            }
                            GameGraphics.drawPanelBorder(screen2x + 80, 106, GameGraphics.scale2x(240) - 160, 270);
                            GameGraphics.drawFrameBorder(screen2x + 80, 275, GameGraphics.scale2x(240) - 80 - 3 + screen2x, 275);
                            GameGraphics.translate(0, 0);
                            GameGraphics.setClipRectScaled(0, 0, Screen.width, Screen.height);
                        }
                        if (bonusScore != 0) {
                            GameGraphics.drawTiledPanel(0, 0, screenWidth, screenHeight);
                            GameGraphics.drawPanel(GameGraphics.typeFour);
                            GameGraphics.drawScoreBar(true, 86);
                            final String message = lookupName(16);
                            font.drawString(GameGraphics.getPainter(), message, centerX, 105, 3);
                            // bonusScore 1 highlights choice 0; any other non-zero value
                            // highlights choice 1.
                            self.drawItems((bonusScore == 1) ? 0 : 1);
                        }
                    }
                }
            }
            break;
            case 102:
            case 103: {
                GameScreen other2 = this;
                GameGraphics.drawHudLabel();
                GameGraphics.drawPanel(GameGraphics.typeOne);
                if (clipLeft != 4) {
                    GameImage image = GameGraphics.getHudImage(22);
                    int bannerHeight = image.getHeight() / 3;
                    GameGraphics.drawImageRegionScaled(image, 0,
                            bannerHeight * ((currentState == 102) ? 1 : 2), image.getWidth(), bannerHeight, 0, centerX, other2.fadeLevel, 17);
                }
                if ((clipLeft & 0x20) == 32) {
                    if (clipRight >= 16) {
                        GameGraphics.drawScoreBar(true, 114);
                        font.drawString(GameGraphics.getPainter(), lookupName(30), centerX, 118, 17);
                    }
                    final int valueX = screenWidth - 180;
                    final GameImage valueDigits = GameGraphics.getHudImage(9);
                    final int valueDigitWidth = valueDigits.getWidth() / 10;
                    final int valueDigitHeight = valueDigits.getHeight();
                    for (int row = 0; row < 3; ++row) {
                        // Rows appear one at a time as clipRight passes 32, 64 and 96. Values show
                        // random numbers until clipRight passes 48 (row 0) or 80 (row 1), which
                        // gives a rolling effect.
                        if ((row != 0 || clipRight >= 32) && (row != 1 || clipRight >= 64) && (row != 2 || clipRight >= 96)) {
                            other2.itemY = 200 + row * 42;
                            font.drawString(GameGraphics.getPainter(), lookupName(row + 31), 180, other2.itemY, 20);
                            int value = clipRight >= 48 ? bonusTimer : MathUtil.randomRange(111, 999);
                            if (row == 1) {
                                value = clipRight >= 80 ? bitOffset : MathUtil.randomRange(111, 999);
                            } else if (row == 2) {
                                value = score;
                            }
                            GameGraphics.drawDigits(valueDigits, value, valueX, other2.itemY, 24, 0, valueDigitWidth, valueDigitHeight);
                        }
                    }
                }
                break;
            }
            case 201:
            case 203: {
                // counterLimit must not be 0. For counter 30 of a limit of 120, this gives 25%.
                final int percent = counter * 100 / counterLimit;
                GameGraphics.setColor(0);
                GameGraphics.drawRect(0, 0, screenWidth, screenHeight);
                for (int i4 = 1; i4 >= 0; --i4) {
                    GameGraphics.drawBackgroundStripes(0, centerY - 8 + (i4 << 4), screenWidth, centerY - 8 + (i4 << 4), 0, 35071);
                }
                for (int i4 = 0; i4 < 31; ++i4) {
                    // 31 nested rectangles, each 4 units further in and growing brighter in blue,
                    // draw the bar's gradient.
                    GameGraphics.setRgb(0, 0, 7 + (i4 << 3));
                    GameGraphics.drawRect(i4 << 2, centerY - 5, screenWidth - (i4 << 3), 11);
                }
                // The unfilled part on the right is painted back to black.
                final int progressX = counter * screenWidth / counterLimit;
                GameGraphics.setColor(0);
                GameGraphics.drawRect(progressX, centerY - 5, screenWidth - progressX, 11);
                GameGraphics.setColor(35071);
                GameGraphics.resetStyle();
                GameGraphics.drawText("\u52a0\u8f7d\u4e2d...", centerX, centerY - 24, 33);
                GameGraphics.drawText(new StringBuffer(String.valueOf(percent)).append("%").toString(), centerX,
                        centerY + 24, 17);
            }
            break;
            default:
                break;
        }
        if (currentState == 5 || currentState == 104) {
            this.drawMenu();
        } else if (currentState == 4) {
            GameScreen other = this;
            GameGraphics.drawHudLabel();
            GameGraphics.resetStyle();
            GameGraphics.setColor(0x00FFFFFF);
            GameGraphics.drawPanel(GameGraphics.typeOne);
            GameGraphics.drawScoreBar(true, 22);
            font.drawString(GameGraphics.getPainter(), lookupName(10), centerX, 46, 3);
            GameGraphics.setCursor(other.frameY, 0);
            activeScenes[0].draw();
            // currentChoice picks the highlighted button; the arrow image below is flipped when
            // frameType is 1 or 2.
            int firstState = ((GameScreen.currentChoice == 0) ? ((other.cooldown > 0) ? 2 : 1) : 0);
            GameGraphics.drawButton(GameGraphics.getHudImage(17), firstState, 218, 169);
            font.drawString(GameGraphics.getPainter(), Renderable.choiceNames[0], 218, 169, 3);
            GameGraphics.setCursor(0, 0);
            GameGraphics.setCursor(other.frameWidth, 0);
            activeScenes[1].draw();
            int secondState = ((GameScreen.currentChoice == 1) ? ((other.cooldown > 0) ? 2 : 1) : 0);
            GameGraphics.drawButton(GameGraphics.getHudImage(17), secondState, 332, 294);
            font.drawString(GameGraphics.getPainter(), Renderable.choiceNames[1], 332, 294, 3);
            GameGraphics.setCursor(0, 0);
            int choice = GameScreen.currentChoice;
            if (other.frameType == 1 || other.frameType == 2) {
                choice ^= 1;
            }
            GameGraphics.drawImageIfPresent(GameGraphics.getHudImage(choice + 19), screenWidth + other.frameHeight, screenHeight, 40);
            int hintY = ((choice == 0) ? 121 : 245);
            int hintX = ((choice == 0) ? 373 : 371);
            if (other.frameFlag == 0) {
                GameGraphics.drawImageIfPresent(GameGraphics.getOverlayImage(1), hintX, hintY, 3);
                GameGraphics.setColor(14410747);
                GameGraphics.resetStyle();
                GameGraphics.drawText(Renderable.choiceHints[GameScreen.currentChoice][0], hintX, hintY - 4, 33);
                GameGraphics.drawText(Renderable.choiceHints[GameScreen.currentChoice][1], hintX, hintY + 4, 17);
            } else if (other.frameFlag == 1 || other.frameFlag == 2) {
                GameGraphics.setColor(6251130);
                int hintWidth = GameGraphics.getOverlayImage(1).getWidth();
                int hintHeight = GameGraphics.getOverlayImage(1).getHeight();
                // The hint box is scaled by cursorX out of 5, so cursorX 5 gives full size. It
                // grows upward from the bottom edge.
                final int scaledWidth = hintWidth * other.cursorX / 5;
                final int scaledHeight = hintHeight * other.cursorX / 5;
                final int top = hintY + hintHeight / 2 - scaledHeight;
                GameGraphics.fillRect(hintX - hintWidth / 2 - 1, top, scaledWidth, scaledHeight);
                GameGraphics.fillRect(hintX - hintWidth / 2, top, scaledWidth, scaledHeight);
            }
        } else if (currentState == 10) {
            final GameScreen self = this;
            // The music is restarted whenever it has stopped, with -1 as the loop argument.
            if (!Device.isMusicPlaying()) {
                this.playSound(7, -1);
            }
            if (self.inputReady) {
                final boolean pressed = Input.isDown(2113) || this.isButtonPressed();
                if (pressed) {
                    this.setPhase(2, 41);
                }
            }
            self.overlay.paint(GameGraphics.getPainter());
            GameGraphics.drawImageIfPresent(GameGraphics.getHudImage(5), screenWidth - 2, screenHeight - 2, 40);
            this.drawPulse(GameGraphics.getPainter(), 508, 268, 3);
        } else if (currentState == 13) {
            if (this.overlay != null) {
                this.overlay.paint(painter);
            }
        } else if (currentState == 204) {
            final GameScreen self = this;
            GameImage image = GameGraphics.getHudImage(28);
            GameGraphics.setColor(0x00FFFFFF);
            GameGraphics.drawRectScaled(0, 0, Screen.width, Screen.height);
            GameGraphics.drawImageScaled(image, Screen.width >> 1, Screen.height >> 1, 3);
            // After 16 ticks the image is freed before the state switch, so state 201 never draws
            // it.
            if (self.exitTimer >= 16) {
                GameGraphics.freeImage(28);
                self.setState(201);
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
            // The label sheet holds two rows (idle and active) for each soft key except index 0.
            // Index 0 means no label, so the drawing below accepts only values 1 to length - 1.
            labelHeight = labelImage.getHeight() / (Renderable.softKeys.length - 1) >> 1;
        }
        if (frameImage != null) {
            frameHalfWidth = frameImage.getWidth() >> 1;
            frameHalfHeight = frameImage.getHeight() >> 1;
        }
        if (blendA > 0 && blendA < Renderable.softKeys.length) {
            GameGraphics.drawImageIfPresent(frameImage, 1, 1, 20);
            GameGraphics.drawImageRegionScaled(labelImage, 0, labelHeight * 2 * (blendA - 1) + labelHeight * (isTopLeftActive() ? 1 : 0), labelWidth, labelHeight, 0, frameHalfWidth + 1, frameHalfHeight + 1, 3);
        }
        if (blendB > 0 && blendB < Renderable.softKeys.length) {
            GameGraphics.drawImageIfPresent(frameImage, screenWidth - 1, 1, 24);
            GameGraphics.drawImageRegionScaled(labelImage, 0, labelHeight * 2 * (blendB - 1) + labelHeight * (isTopRightActive() ? 1 : 0), labelWidth, labelHeight, 0, screenWidth - 1 - frameHalfWidth, frameHalfHeight + 1, 3);
        }
        afterPaint();
        // The engine paints last, over everything, during phase 7 or when clipLeft is 34.
        final boolean engineOverlay = phase == 7 || clipLeft == 34;
        if (engineOverlay) {
            Engine.getInstance().paint(painter);
        }
    }

}
