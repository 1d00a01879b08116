package game;

/**
 * A shot (GameScreen.shots, started by GameScreen.spawnShot). Type 0 flies straight, type 1
 * is thrown: it falls and bursts where it lands or on what it hits; any other type is a still
 * prop that hits nothing. Shots of the soldier or the slug hit what takes hits (attribute 0x80),
 * the others hit the player. The hit node's interact gets the shot, whose powerLevel is the
 * damage.
 */
public final class Dialog extends Node {

    private static final int[] BOX = {-3072, -3072, 3072, 3072};
    private static final int[] BLAST = {-32768, -40960, 32768, 8192};
    /** Damage by slot: the weapons of GameScreen.currentWeapon, 1 pistol to 6; 7 and 8 enemy shots. */
    private static final int[] DAMAGE = {1, 1, 1, 4, 3, 2, 2, 1, 1};

    /**
     * Shot type, bulletFrames frame, world pixel (x, y), frames it lasts (0 until it leaves the
     * screen), velocity in 1/1024 px a frame and gravity. The caller sets owner first.
     */
    public void init(int type, int slot, int x, int y, int lifeFrames, int vx, int vy, int shotGravity) {
        // Types above 1 lack 0x40. A thrown shot always falls at 4096, whatever shotGravity is
        // passed, and owner is passed on as the caller set it.
        super.init(4, 8, type > 1 ? 0 : 0x40, x, y, type == 1 ? 4096 : shotGravity, BOX, BOX, owner);
        GameGraphics.loadSprite(8);
        kind = type;
        frame = slot;
        // Slots past the table do 1 damage.
        powerLevel = slot < DAMAGE.length ? DAMAGE[slot] : 1;
        this.vx = vx;
        this.vy = vy;
        facing = vx < 0 ? -1 : 1;
        lifeTime = lifeFrames;
    }

    public void update() {
        super.update();
        // Bit 1 of stateFlags is the one the slug needs to jump, so a thrown shot bursts when it
        // lands.
        if (kind == 1 && (stateFlags & 1) != 0) {
            burst();
        } else if ((attributes & 0x20) == 0) {
            // Any shot is dropped as soon as 0x20 clears.
            state = -1;
        }
    }

    public boolean onCollide(Node other) {
        // state <= 0 keeps a shot that has already burst or hit from hitting again in the same
        // frame.
        if (kind > 1 || state <= 0 || !hits(other)) {
            return false;
        }
        if (kind == 1) {
            burst();
        } else {
            other.interact(this);
            state = -1;
            GameScreen.spawnBlast(0, x >> 10, y >> 10);
        }
        return true;
    }

    private boolean hits(Node other) {
        // Shots of the player's side hit only nodes with 0x80; all other shots hit only the
        // player.
        boolean mine = owner != null && (owner == GameScreen.soldier || owner == GameScreen.slug);
        return other != owner && other.state > 0
                && (mine ? (other.attributes & 0x80) != 0 : other == GameScreen.activeSprite)
                && super.onCollide(other);
    }

    /** A thrown shot hurts everything it may hit within 32 px. */
    private void burst() {
        // state is set first so onCollide can't call burst again. The hitBox grows to 32 px to
        // each side, 40 px up and 8 px down before the ring is tested.
        state = -1;
        hitBox = BLAST;
        // The walk starts at head.next and stops at the head, so the head itself is never tested.
        for (Node o = GameScreen.actorHead.next; o != GameScreen.actorHead; o = o.next) {
            if (hits(o)) {
                o.interact(this);
            }
        }
        GameScreen.spawnBlast(2, x >> 10, y >> 10);
        GameScreen.playSound(17, 0);
    }
}
