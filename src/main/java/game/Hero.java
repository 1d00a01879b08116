package game;

/**
 * The slug (GameScreen.slug): a tank the soldier climbs into by walking onto it while
 * it stands empty. Driven, it takes the same inputBits as the soldier: it fires its gun with
 * 0x20, its cannon with 0x80 once charged, jumps with 0x40 and lets the soldier out with 0x100.
 * Three hits wreck it and throw the soldier clear.
 */
public class Hero extends Node {

    private static final int[] BOX = {-12288, -28672, 12288, 0};
    /** The frame of each pose: still, going up, down, right, left, each once per character. */
    public static final int[] frames = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    /** Hits left, 0 to 3. */
    public int energy;
    private int busyTimer;
    private int cooldown;

    /**
     * Places the slug at world pixel (x, y): type 0 stands empty, type 1 is driven from the
     * start; pilot picks the still frame of frames.
     */
    public void spawn(int type, int pilot, int attributes, int x, int y) {
        // Attribute 2 marks the slug driven from the start and 0x40 is always set. Its gravity is
        // 6144.
        super.init(1024, 13, attributes | (type == 1 ? 2 : 0) | 0x40, x, y, 6144, BOX, BOX, null);
        GameGraphics.loadSprite(13);
        kind = type;
        energy = 3;
        // pilot & 1 gives frame 0 or 1.
        frame = frames[pilot & 1];
        // In a cutscene the soldier stays where it is.
        if (type == 1 && GameScreen.cutscene == 0) {
            // The soldier sits inside.
            GameScreen.soldier.unlink();
            GameScreen.activeSprite = this;
        }
    }

    public void setBusyTimer(int a) {
        busyTimer = a;
    }

    public boolean isBusy() {
        return busyTimer != 0;
    }

    public boolean isCharged() {
        // It charges 60 frames after climbing in or after the last cannon shot.
        return counter >= 60;
    }

    public boolean isLookingDown() {
        return GameScreen.activeSprite == this && GameScreen.hasInput(0x10);
    }

    public void setPose(int pose) {
        frame = frames[pose];
    }

    public void update() {
        // The return skips super.update too, so the slug doesn't move by itself here.
        if (GameScreen.cutscene == 1 && GameScreen.cutscenePhase == 0 || GameScreen.cutscene == 3) {
            // The closing scenes move the slug themselves.
            return;
        }
        if (GameScreen.activeSprite == this && (flags & 2) == 0) {
            // The forced keys stop once the slug is 40 px into the screen.
            if (GameScreen.getForcedKeys() != 0 && x + GameConfig.cameraX >= 40 << 10) {
                // The drive in from the left is over.
                GameScreen.clearForcedKeys();
            }
            // tick() puts the forced keys (getForcedKeys) into inputBits itself.
            vx = GameScreen.hasInput(4) ? -1024 : GameScreen.hasInput(8) ? 1024 : 0;
            if (vx != 0) {
                facing = vx < 0 ? -1 : 1;
            }
            // It jumps only with bit 1 of stateFlags set, with forceY -5120.
            if (GameScreen.hasInput(0x40) && (stateFlags & 1) != 0) {
                forceY = -5120;
            }
            counter++;
            // While cooling down it does nothing. Otherwise the gun comes before the cannon, and
            // the cannon before getting out.
            if (cooldown > 0) {
                cooldown--;
            } else if (GameScreen.hasInput(0x20)) {
                // The gun fires at most every 5 frames, 8 px a frame forward.
                GameScreen.spawnShot(this, 0, 2, (x >> 10) + facing * 16, (y >> 10) - 16, 0, facing * 8192, 0, 0);
                cooldown = 4;
            } else if (GameScreen.hasInput(0x80) && isCharged()) {
                // The shell is thrown 4 px forward and 2 px up; counter 0 starts the 60-frame
                // charge again.
                GameScreen.spawnShot(this, 1, 1, (x >> 10) + facing * 16, (y >> 10) - 24, 0, facing * 4096, -2048, 0);
                counter = 0;
                cooldown = 12;
            } else if (GameScreen.hasInput(0x100) && GameConfig.worldIndex != 4) {
                // The soldier can't get out in mission 4.
                getOut();
            }
        } else {
            vx = 0;
        }
        if (busyTimer > 0) {
            busyTimer--;
        }
        // Flag 8 is cleared once animTimer reaches 63 mod 64, so it lasts up to 64 frames.
        if ((flags & 8) != 0 && (animTimer & 63) == 63) {
            flags &= ~8;
        }
        super.update();
    }

    /** The soldier jumps out and the slug stands empty. */
    private void getOut() {
        // The soldier appears 8 px above the slug's feet.
        GameScreen.soldier.init(x, y - 8192, 0);
        GameScreen.soldier.attach(GameScreen.soldier, 1);
        kind = 0;
        // busyTimer 16 keeps the soldier from climbing straight back in, since onCollide needs it
        // at 0.
        busyTimer = 16;
        attributes &= ~2;
        GameScreen.stopSlugDyingLoop();
    }

    /** The soldier climbs in when it walks onto the empty slug. */
    public boolean onCollide(Node other) {
        boolean hit = super.onCollide(other);
        // Only the soldier, as the active player and in state 1, climbs in.
        if (hit && kind == 0 && busyTimer == 0 && other == GameScreen.soldier && GameScreen.activeSprite == other
                && other.state == 1) {
            other.unlink();
            GameScreen.activeSprite = this;
            kind = 1;
            energy = 3;
            attributes |= 2;
            counter = 0;
            GameScreen.playSound(23, 0);
        }
        return hit;
    }

    /** Anything that hurts the driven slug calls this. */
    public void interact(Node from) {
        // Hits count only while the slug is driven and not already flashing from a hit (flag 8).
        if (GameScreen.activeSprite != this || (flags & 8) != 0) {
            return;
        }
        flags |= 8;
        // energy goes 3 to 2, then 1, where the loop starts, then 0, the wreck.
        if (--energy > 0) {
            if (energy == 1) {
                // One hit from the wreck: the dying sound loops (GameScreen.tick keeps it going).
                GameScreen.playSlugDyingLoop();
            }
            return;
        }
        GameScreen.stopSlugDyingLoop();
        GameScreen.spawnEffect(2, x >> 10, y >> 10);
        if (GameConfig.worldIndex == 4) {
            // The slug is all there is here: it costs a life and comes back whole.
            energy = 3;
            GameScreen.loseLife();
        } else {
            state = -1;
        }
    }

    public void draw() {
        // While flag 8 is set it blinks, 2 frames shown and 2 hidden.
        if ((flags & 8) == 0 || (animTimer & 2) == 0) {
            super.draw();
        }
    }
}
