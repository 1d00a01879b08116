/*
 * Handles a pickup sprite that is set up from a type number, sits in the world, and is collected
 * when another node touches it. Until it is collected, digits stays null: the sprite animates
 * through the Node base class, can blink between two frames, and scrolls with the screen in one
 * case. onCollide applies an effect chosen by kind and sets pendingSound. When there are points to
 * show, it fills digits and the per-digit arrays, which switches update and draw into a second
 * mode. In that mode the digits hop up one after another, then rise, and the sprite removes
 * itself.
 */
package game;

import unnamed.GameImage;

public final class DigitSprite extends Node {

    /**
     * Values are in the 1/1024 fixed point used for positions (they are shifted right by 10 when
     * drawn). smallBox spans -6..6 units across and -12..0 units down, so the box is centred
     * horizontally and sits above the anchor point.
     */
    private static final int[] smallBox = {-6144, -12288, 6144, 0};
    private static final int[] mediumBox = {-11264, -20480, 11264, 0};
    private static final int[] largeBox = {-14336, -28672, 14336, 0};
    /**
     * Indexed by kind - 10 in the default branch of onCollide, so its 17 entries cover types 10 to
     * 26. For example, type 12 gives scoreTable[2] = 5000, which shows as the digits "5000".
     */
    private static final int[] scoreTable = {
        10000, 500, 5000, 500, 10000, 1000, 10, 1000, 1000, 500, 10,
        10000, 500, 5000, 1000, 3000, 300
    };
    private static final int[] scores = scoreTable;
    /**
     * Indexed by type - 10, like scoreTable. A 1 makes update swap between the type's two frames
     * every 4 ticks of animTimer.
     */
    private static final int[] blinkModes = {1, 1, 1, 1, 1, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 1, 0};
    /**
     * Rows are indexed by the digit's value, so only digits 0 to 8 can be drawn framed. Each row
     * gives the four region arguments passed to drawImageRegion on HUD image 7.
     */
    private static final short[][] digitFrames = {
        {392, 100, 20, 18}, {414, 100, 20, 18}, {436, 100, 20, 18}, {458, 100, 20, 18},
        {230, 100, 20, 18}, {252, 100, 20, 18}, {274, 100, 20, 18}, {296, 100, 20, 18},
        {318, 100, 20, 18}
    };

    /**
     * Null while the pickup is still in play; any non-null value switches update and draw into
     * digit mode.
     */
    private String digits;
    private int digitCount;
    /**
     * Per-digit y, in the same fixed point as y. digitVy holds each digit's vertical speed, and
     * Integer.MIN_VALUE marks a digit that has not started hopping yet.
     */
    private int[] digitY;
    private int[] digitVy;
    /**
     * Set only by kind 1. It selects HUD image 7 and digitFrames instead of the 14-column strip in
     * HUD image 8.
     */
    private boolean framed = false;
    /**
     * Horizontal spacing of framed digits: the frame width plus one, 20 + 1 = 21.
     */
    private static short digitStep = (short) (digitFrames[0][2] + 1);
    /**
     * Overwritten on every collection: 401 by default, 497 for kind 0 and 0 for score kinds.
     */
    public static int pendingSound = 0;

    static {
        int[] altScores = {3000, 10, 10, 10, 10000, 10, 10, 10, 10, 10, 10, 500, 10, 5000, 10, 10, 10};
        short[][] smallDigits = {
            {196, 74, 10, 9}, {207, 74, 10, 9}, {218, 74, 10, 9}, {229, 74, 10, 9},
            {115, 74, 10, 9}, {126, 74, 10, 9}, {137, 74, 10, 9}, {148, 74, 10, 9},
            {159, 74, 10, 9}
        };
        short[][] tinyDigits = {
            {0, 33, 10, 9}, {11, 33, 10, 9}, {22, 33, 10, 9}, {33, 33, 10, 9},
            {44, 33, 10, 9}, {55, 33, 10, 9}, {66, 33, 10, 9}, {77, 33, 10, 9},
            {88, 33, 10, 9}
        };
        short[][] sparseDigits = {
            {0, 26, 10, 9}, {11, 26, 10, 9}, {22, 26, 10, 9}, {33, 26, 10, 9},
            {}, {}, {44, 26, 10, 9}, {55, 26, 10, 9}, {66, 26, 10, 9}
        };
    }

    /**
     * Types 4-8 and 22 get mediumBox, types up to 2 get largeBox, the rest smallBox.
     */
    private static int[] pickBox(int type) {
        // Examples: type 5 gets mediumBox, type 1 gets largeBox, type 12 gets smallBox. Any
        // negative type also falls into largeBox.
        if ((type >= 4 && type <= 8) || type == 22) {
            return mediumBox;
        }
        if (type <= 2) {
            return largeBox;
        }
        return smallBox;
    }

    /**
     * Types below 10 use their own number as frame; type 10 and above use two frames per type, 10
     * + 2*(type-10), e.g. type 12 gives frame 14, and blink between them when blinkModes says 1.
     */
    public final void setup(int type, int x, int y) {
        // The same box array is passed for both box arguments.
        super.init(2048, 7, 0x41, x, y, 2048, pickBox(type), pickBox(type), null);
        if (type < 10) {
            this.frame = type;
        } else {
            this.frame = (10 + ((type - 10) << 1));
            blinkMode = blinkModes[type - 10];
        }
        kind = type;
        stateFlags = 0;
        lifeTime = 1122;
        digits = null;
        digitCount = 0;
        // In zone 4 the sprite starts with vx = -2048, which is -2 units in the 1/1024 fixed
        // point.
        if (GameConfig.zone == 4) {
            this.vx = -2048;
        }
        framed = false;
    }

    public final void update() {
        if (digits == null) {
            if (blinkMode == 1) {
                if (animTimer >= 4) {
                    // For type 10 and above the base frame 10 + 2*(type-10) is even, so XOR with 1
                    // alternates between that frame and the next. Type 12 swaps between 14 and 15.
                    frame ^= 1;
                    animTimer = 0;
                }
            }
            // On the last section of zone 1 in fast mode the sprite scrolls with the screen, and
            // its speed drops to 0 once past x 200 when flag bit 0 is set.
            if (GameConfig.zone == 1 && GameConfig.section == GameConfig.sectionLimits[GameConfig.zone]
                    && GameScreen.fastMode) {
                // Subtracting the scroll step keeps the sprite fixed relative to the scrolling
                // screen.
                x -= GameConfig.scrollStep();
                if ((x >> 10) > 200 && (stateFlags & 1) != 0) {
                    speed = 0;
                }
            }
            super.update();
            // The sprite is removed once bit 0x20 of attributes is clear.
            if ((attributes & 0x20) == 0) {
                state = -1;
            }
        }
        if (digits != null) {
            // Digits hop up one after another, then rise away and the sprite is removed.
            for (int i = digitCount - 1; i >= 0; i--) {
                if (speed > 0) {
                    if (i == 0
                            || digitVy[i - 1] != Integer.MIN_VALUE
                            || digitVy[i] <= -16384 + speed) {
                        if (digitVy[i] >= 8192) {
                            if (i == 0) {
                                speed = 0;
                            }
                        } else if (digitVy[i] != Integer.MIN_VALUE) {
                            digitVy[i] += speed;
                            digitY[i] += digitVy[i];
                        }
                    } else {
                        // Starts the next digit once this one's speed has climbed past -16384
                        // plus speed.
                        digitVy[i - 1] = -16384;
                    }
                } else {
                    // Each digit rises 5120 per tick; once any reaches 120 world units (122880 in
                    // 1/1024 fixed point) above y the sprite is removed.
                    if (digitY[i] <= y - 122880) {
                        // With every digit resting 36864 above y and rising 5120 per tick, this is
                        // reached after 17 decrements.
                        state = -1;
                        return;
                    }
                    digitY[i] -= 5120;
                }
            }
        }
    }

    public final void draw() {
        if (digits == null) {
            super.draw();
        }
        if (digits != null) {
            if (framed) {
                GameImage img = GameGraphics.getHudImage(7);
                for (int i = digitCount - 1; i >= 0; i--) {
                    // Each character of digits is turned into its numeric value so it can index a
                    // frame table. Every string set in onCollide contains only decimal digits.
                    int num = Integer.valueOf(
                            new StringBuffer().append(digits.charAt(i)).toString()).intValue();
                    // The + is evaluated before >> 10, so the camera-shifted fixed-point position
                    // becomes pixels before scale2x.
                    int cx = GameGraphics.scale2x(x + GameConfig.cameraX >> 10);
                    int cy = GameGraphics.scale2x(digitY[i] + GameConfig.cameraY >> 10);
                    // Centres the row on cx. With 4 digits and a step of 21, the first offset is
                    // -(84 >> 1) + 10 = -32, giving digits at cx-32, -11, 10 and 31.
                    GameGraphics.drawImageRegion(img, digitFrames[num][0], digitFrames[num][1],
                            digitFrames[num][2], digitFrames[num][3], 0,
                            cx - (digitStep * digitCount >> 1) + (digitStep >> 1) + i * digitStep,
                            cy, drawFlags);
                }
            } else {
                GameImage img = GameGraphics.getHudImage(8);
                // HUD image 8 is cut into 14 equal columns and the top half is used. A digit n is
                // drawn from column n + 1, so 0 comes from column 1.
                int sw = img.getWidth() / 14;
                int sh = img.getHeight() >> 1;
                for (int i = digitCount - 1; i >= 0; i--) {
                    int num = Integer.valueOf(
                            new StringBuffer().append(digits.charAt(i)).toString()).intValue();
                    screenX = GameGraphics.scale2x(
                            (x + GameConfig.cameraX >> 10) - (digitCount << 3 >> 1) + (i << 3));
                    screenY = GameGraphics.scale2x(digitY[i] + GameConfig.cameraY >> 10);
                    GameGraphics.drawImageRegion(img, sw * (num + 1), 0, sw, sh, 0, screenX, screenY, drawFlags);
                }
            }
        }
    }

    public final boolean onCollide(Node other) {
        // Collection needs this sprite's flag bit 0 and the other node's attribute bit 2. The
        // method then returns true even when the base onCollide rejects the contact.
        if ((stateFlags & 1) != 0 && (other.attributes & 2) != 0) {
            if (super.onCollide(other)) {
                pendingSound = 401;
                switch (kind) {
                    case 0:
                        // Kind 0 gives 1000 points once other.category is 1024 or powerLevel is
                        // already 3 or more. Otherwise it only raises powerLevel by one, and with
                        // no digits the sprite is removed at once.
                        if (other.category == 1024 || other.powerLevel >= 3) {
                            digits = "1000";
                            GameScreen.addScore(1000);
                        } else {
                            other.powerLevel++;
                        }
                        GameScreen.playSound(22, 0);
                        pendingSound = 497;
                        break;
                    case 1:
                        // The digit strings here index digitFrames, because framed is set below.
                        GameScreen.addGrenades();
                        if (GameConfig.zone == 4) {
                            digits = "0145";
                        } else if (GameScreen.difficulty == 0) {
                            digits = "0123";
                        } else {
                            digits = "01678";
                        }
                        framed = true;
                        GameScreen.playSound(22, 0);
                        break;
                    case 2:
                        // Kind 2 re-applies the weapon already in use.
                        GameScreen.setWeapon(GameScreen.currentWeapon);
                        GameScreen.playSound(22, 0);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        // Kinds 4 to 8 map onto sounds 26 to 30 and weapons 2 to 6.
                        GameScreen.playSound(26 + (kind - 4), 0);
                        GameScreen.setWeapon(2 + (kind - 4));
                        break;
                    default:
                        pendingSound = 0;
                        digits = String.valueOf(scores[kind - 10]);
                        GameScreen.addScore(scores[kind - 10]);
                        GameScreen.playSound(31, 0);
                        break;
                }
                // Pickups that show no digits disappear immediately after collection.
                if (digits == null) {
                    state = -1;
                }
                if (digits != null) {
                    digitCount = digits.length();
                    digitY = new int[digitCount];
                    digitVy = new int[digitCount];
                    int i;
                    // Every digit is parked at the sprite's y and marked not started. After the
                    // loop i equals digitCount, so only the last digit gets a starting speed. The
                    // strings set above are never empty.
                    for (i = 0; i < digitCount; i++) {
                        digitY[i] = y;
                        digitVy[i] = Integer.MIN_VALUE;
                    }
                    digitVy[i - 1] = -16384;
                    // In digit mode speed acts as the per-tick increase of each digit's vertical
                    // speed. Clearing it later is what starts the rising phase.
                    speed = 2048;
                    // -65 has every bit set except 64, so only attribute bit 0x40 is cleared.
                    attributes &= -65;
                    lifeTime = 0;
                }
            }
            return true;
        } else if (other.category == 2 && (other.attributes & 0x80) != 0) {
            if (super.onCollide(other)) {
                other.interact(this);
            }
        }
        return false;
    }
}
