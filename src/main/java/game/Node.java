package game;

/**
 * Base of every sprite and entity. Live nodes sit in the circular list headed by
 * GameScreen.actorHead, which tick() updates and paint(Painter) draws. Positions and
 * velocities are world coordinates in 1/1024 pixel; the screen position is
 * (x + GameConfig.cameraX) >> 10.
 */
public class Node {

    /**
     * next is null exactly while the node is out of the list; link and unlink rely on this.
     */
    public Node next;
    public Node prev;
    /** 0 free, above 0 live, below 0 removed by the next list pass. */
    public int state;
    /**
     * Category bit of the node: 256 the soldier and the boss, 1024 the slug (outside the masks that
     * GameScreen.restart() clears), 2048 items; removeByTags masks it.
     */
    public int category;
    public int spriteSet;
    /** 1 solid, 2 picks up items, 0x20 on screen, 0x40 tests collisions, 0x80 takes interact. */
    public int attributes;
    public int x;
    public int y;
    public int vx;
    public int vy;
    public int forceX;
    public int forceY;
    public int gravity;
    public int speed;
    public int moveX;
    public int moveY;
    public int targetX;
    public int targetY;
    public int screenX;
    public int screenY;
    /** Control bits: 1 walks in, 2 script holds the controls, 8 just reset. */
    public int flags;
    /** Bit 0: standing on ground. */
    public int stateFlags;
    public int drawFlags;
    public int frame;
    public int animTimer;
    public int blinkMode;
    public int lifeTime;
    public int kind;
    /**
     * The soldier's power, 0 to 3, raised by item kind 0 and added to his animations
     * (GameScreen.setWeapon); a shot's damage.
     */
    public int powerLevel;
    public int counter;
    public int pending;
    /** 1 faces right, -1 faces left. */
    public int facing = 1;
    public int[] box;
    public int[] hitBox;
    public Node owner;

    public void init(int category, int spriteSet, int attributes, int x, int y, int gravity,
            int[] box, int[] hitBox, Node owner) {
        this.category = category;
        this.spriteSet = spriteSet;
        this.attributes = attributes;
        // Takes whole pixels and stores 1/1024 px: x 5 becomes 5120.
        this.x = x << 10;
        this.y = y << 10;
        this.gravity = gravity;
        this.box = box;
        this.hitBox = hitBox;
        this.owner = owner;
        // Resets motion, flags and timers, so a node set up again starts with nothing from its
        // earlier use.
        vx = vy = forceX = forceY = 0;
        flags = stateFlags = drawFlags = 0;
        frame = animTimer = blinkMode = lifeTime = counter = 0;
        facing = 1;
        state = 1;
        // Linked last, once state already marks the node live.
        link();
    }

    /** Appends the node to the live list unless it is in it already. */
    public final void link() {
        Node head = GameScreen.actorHead;
        // The head never links to itself, and a node already in the list (next set) is not added
        // twice.
        if (next == null && head != null && head != this) {
            prev = head.prev;
            next = head;
            // Inserted just before the head, at the tail of the circular list.
            head.prev.next = this;
            head.prev = this;
        }
    }

    public final void unlink() {
        // On a node outside the list only the fields are reset.
        if (next != null) {
            prev.next = next;
            next.prev = prev;
        }
        next = prev = null;
        state = 0;
    }

    /** Moves, falls onto the ground, counts down lifeTime and tests collisions. */
    public void update() {
        animTimer++;
        // lifeTime 0 means no limit; from 1 it counts down and marks the node removed when it
        // reaches 0.
        if (lifeTime > 0 && --lifeTime == 0) {
            state = -1;
        }
        x += vx + forceX;
        y += vy + forceY;
        if (gravity != 0) {
            // Each frame adds a sixteenth of gravity, capped at 8192, which is 8 px per frame.
            forceY += gravity >> 4;
            if (forceY > 8192) {
                forceY = 8192;
            }
            int ground = GameConfig.groundY(x >> 10) << 10;
            // Lands only while not moving up, so a node rising through the ground line passes it.
            if (forceY + vy >= 0 && y >= ground) {
                y = ground;
                forceY = 0;
                stateFlags |= 1;
            } else {
                stateFlags &= ~1;
            }
        }
        // + binds before >>, so this is (x + cameraX) >> 10.
        int sx = x + GameConfig.cameraX >> 10;
        int sy = y + GameConfig.cameraY >> 10;
        if (sx > -48 && sx < 288 && sy > -48 && sy < 320) {
            attributes |= 0x20;
        } else {
            attributes &= ~0x20;
        }
        // n is read before the call and a null next ends the walk, so a node leaving the list
        // during onCollide does not break it.
        if ((attributes & 0x40) != 0 && next != null) {
            for (Node o = GameScreen.actorHead.next, n; o != GameScreen.actorHead && o != null; o = n) {
                n = o.next;
                if (o != this && o.state > 0) {
                    onCollide(o);
                }
            }
        }
    }

    public void draw() {
        if (state > 0 && spriteSet > 0) {
            // facing below 0 draws the sprite mirrored.
            GameGraphics.drawSprite(spriteSet, frame, GameGraphics.scale2x(x + GameConfig.cameraX >> 10),
                    GameGraphics.scale2x(y + GameConfig.cameraY >> 10), facing < 0 ? 1 : 0);
        }
    }

    /** True when this node's hit box overlaps the other's box. */
    public boolean onCollide(Node other) {
        // Boxes are offsets from the node's position in 1/1024 px; edges are strict, so boxes that
        // only touch do not overlap.
        int[] a = hitBox;
        int[] b = other.box;
        return a != null && b != null
                && x + a[0] < other.x + b[2] && other.x + b[0] < x + a[2]
                && y + a[1] < other.y + b[3] && other.y + b[1] < y + a[3];
    }

    /** Called on a node that another node touches or hits; by default nothing happens. */
    public void interact(Node from) {
    }
}
