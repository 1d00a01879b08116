package game;

/**
 * The boss at the end of a mission's last section (GameScreen.boss), set off by GameConfig. It
 * paces before the end of the map, fires a fan of three shots at the player every 64 frames and
 * kills him by touch. The player's shots wear it down; at zero it bursts for 64 frames, gives
 * 10000 points and clears GameScreen.bossActive, which lets the stage end.
 */
public final class Boss extends Node {

    /** How far the ground sinks in the closing scene; GameScreen moves the actors with it. */
    public static int shakeY;
    /**
     * The box reaches 24 px to each side and 64 px above the feet.
     */
    private static final int[] BOX = {-24576, -65536, 24576, 0};
    private int hp;
    private int homeX;

    /** Kind 1 to 6 picks the sprite set, boss0 to boss5-3; it stands on world pixel (x, y). */
    public void activate(int kind, int x, int y) {
        // Category 256 is outside the masks of GameScreen.restart(), so a continue keeps it.
        super.init(256, 16 + kind, 0xC0, x, y, 0, BOX, BOX, null);
        GameGraphics.loadSprite(spriteSet);
        this.kind = kind;
        // hp runs from 30 for kind 1 to 80 for kind 6.
        hp = 20 + kind * 10;
        // It paces between its starting x and 64 px to the left of it.
        homeX = this.x;
        facing = -1;
        vx = -512;
        GameScreen.bossActive = true;
    }

    public void deactivate() {
        state = -1;
        GameScreen.bossActive = false;
    }

    public void update() {
        super.update();
        if (hp > 0) {
            // Once outside that range it turns around. At 0.5 px a frame, a lap each way takes
            // about 128 frames.
            if (x > homeX || x < homeX - 65536) {
                vx = -vx;
            }
            // Frames 0 and 1 alternate every 8 ticks.
            frame = animTimer >> 3 & 1;
            if ((animTimer & 63) == 0) {
                int dir = GameScreen.activeSprite.x < x ? -1 : 1;
                for (int i = -1; i <= 1; i++) {
                    // The three shots fly 4 px a frame toward the player, with vy of -1, 0 and +1
                    // px, which fans them out.
                    GameScreen.spawnShot(this, 0, 8, (x >> 10) + dir * 24, (y >> 10) - 32, 0, dir * 4096, i * 1024, 0);
                }
            }
        } else if ((++counter & 7) == 0) {
            // counter starts at 0 on defeat, so a blast comes every 8th frame, 8 in all. Its
            // offsets step through the box: counter 8 gives (-4, 0) and counter 16 gives (4, -16).
            GameScreen.spawnBlast(2, (x >> 10) + (counter & 24) - 12, (y >> 10) - (counter & 48));
            if (counter >= 64) {
                deactivate();
            }
        }
    }

    public boolean onCollide(Node other) {
        if (hp > 0 && other == GameScreen.activeSprite && super.onCollide(other)) {
            other.interact(this);
            return true;
        }
        return false;
    }

    /** Hit by the player's shot. */
    public void interact(Node from) {
        // The hp > 0 test makes the kill happen once; later hits change nothing.
        if (hp > 0 && (hp -= from.powerLevel) <= 0) {
            vx = 0;
            counter = 0;
            frame = 2;
            // Clearing 0xC0 stops further shots hitting it.
            attributes &= ~0xC0;
            GameScreen.spawnEffect(8, x >> 10, y >> 10);
            GameScreen.addScore(10000);
        }
    }
}
