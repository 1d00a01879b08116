package game;

import java.io.DataInputStream;
import java.io.IOException;

import unnamed.GameImage;

/**
 * A character of the actor layer (GameScreen.actors). Kind 0 is a prisoner, tied up until
 * the player touches or shoots him: he then thanks the player (GameScreen.addRescuedPrisoner), leaves his
 * item and runs off to the left. Kinds 1 to 3 are enemy soldiers that wake up on screen: 1 walks
 * up and fires, 2 runs at the player and kills him by touch, 3 throws grenades; two hits kill
 * one. Variant 5 is the prisoner saluting on the results panel, which animates him itself.
 */
public final class Actor extends Node {

    /** Icons of the results panel, one for each item a prisoner leaves. */
    public static GameImage[] icons;
    /** Sprite set of each kind. */
    private static final int[] SETS = {10, 23, 24, 26};

    /** Frame lists of /system/anime/prisoner.bin: tied, freed, saluting, running, walking, firing, dying. */
    public byte[][] animPatterns;
    /** Ticks each frame of an animation shows. */
    public byte[] frameTicks;
    /** Body box {left, top, right, bottom} in 1/1024 px from the feet. */
    public int[] bodyBox;
    public GameImage[] iconImages;
    /** Added to x when drawn: the results panel slides the saluting prisoner with it. */
    public int scrollX;
    public int animFrame;

    private String name;
    private int variant;
    private int item;
    private int anim;
    private int step;
    private int hits;

    /**
     * A count byte, then for each animation a length byte and its frames; a tick byte for each
     * animation; the body box as four shorts in pixels; the number of icons.
     */
    public void loadData(DataInputStream in) throws IOException {
        animPatterns = Player.readPatterns(in);
        frameTicks = new byte[animPatterns.length];
        in.readFully(frameTicks);
        bodyBox = new int[4];
        for (int i = 0; i < 4; i++) {
            // readShort keeps the sign, and << 10 turns pixels into 1/1024 px: a left edge of -12
            // becomes -12288.
            bodyBox[i] = in.readShort() << 10;
        }
        iconImages = new GameImage[in.readUnsignedByte()];
        for (int i = 0; i < iconImages.length; i++) {
            iconImages[i] = GameScreen.createBlankImage(12, 12);
        }
        // The panel reads the static icons, so the images made by the last load are the ones it
        // shows.
        icons = iconImages;
    }

    /** Places the actor on world pixel (x, y); group is the layer's and not used here. */
    public void init(int category, int variant, String name, int kind, int item, int group, int x, int y,
            int gravity) {
        // Variant 5 starts without the 0xC0 bits, which freeing and dying also clear; the player's
        // shots hit only nodes with 0x80.
        super.init(category, SETS[kind], variant == 5 ? 0 : 0xC0, x, y, gravity, bodyBox, bodyBox, null);
        GameGraphics.loadSprite(spriteSet);
        this.variant = variant;
        this.name = name;
        this.kind = kind;
        this.item = item;
        step = 0;
        hits = 2;
        scrollX = 0;
        facing = -1;
        // Variant 5 salutes (2), a prisoner starts tied (0), and a soldier starts walking (4).
        setAnim(variant == 5 ? 2 : kind == 0 ? 0 : 4);
    }

    private void setAnim(int a) {
        anim = a;
        animFrame = 0;
        animate();
    }

    public void animate() {
        byte[] frames = animPatterns[anim];
        // Each tick byte must be at least 1. With 4 ticks and 3 frames, animFrame 9 shows frame 2
        // and animFrame 12 wraps back to frame 0.
        frame = frames[animFrame / frameTicks[anim] % frames.length];
    }

    public void update() {
        super.update();
        if (variant == 5) {
            return;
        }
        // animFrame drives the frames from the last setAnim; counter times the steps below.
        animFrame++;
        counter++;
        Node player = GameScreen.activeSprite;
        if (kind == 0) {
            // Freed at step 1: 16 frames later he drops his item 8 px above his feet and salutes,
            // and 24 frames after that he runs.
            if (step == 1 && counter == 16) {
                GameScreen.spawnItem(item, x >> 10, (y >> 10) - 8);
                setAnim(2);
                step = 2;
                counter = 0;
            } else if (step == 2 && counter == 24) {
                setAnim(3);
                step = 3;
                // He runs 2 px a frame to the left until the off-screen test removes him.
                vx = -2048;
            }
        } else if (step == 1) {
            // A dead soldier is removed 24 frames after the hit.
            if (counter == 24) {
                state = -1;
            }
        } else if ((attributes & 0x20) != 0) {
            // Soldiers act only while attribute 0x20 is set, which shots also need to stay alive.
            facing = player.x < x ? -1 : 1;
            // Multiplying by facing makes the distance positive on either side: far means more
            // than 80 px ahead.
            boolean far = (player.x - x) * facing > 80 << 10;
            // Kind 2 runs at 1.5 px a frame, kind 1 walks at 0.75 px only while far, and kind 3
            // stands.
            vx = kind == 2 ? facing * 1536 : kind == 1 && far ? facing * 768 : 0;
            // This sets anim directly rather than through setAnim, so animFrame is not reset and
            // the cycle keeps its phase.
            anim = vx != 0 ? 4 : 5;
            if (kind != 2 && counter % 80 == 0) {
                // One shot every 80 frames. Kind 3's grenade is thrown (type 1), 2 px a frame
                // forward and 4 px up; kind 1's flies straight at 4 px.
                GameScreen.spawnShot(this, kind == 3 ? 1 : 0, 7, (x >> 10) + facing * 10, (y >> 10) - 16, 0,
                        facing * (kind == 3 ? 2048 : 4096), kind == 3 ? -4096 : 0, 0);
            }
        }
        // x + cameraX is the screen x, and -65536 is 64 px beyond the left edge.
        if (x + GameConfig.cameraX < -65536) {
            state = -1;
        }
        animate();
    }

    /** A tied prisoner is freed by the player's touch; kind 2 kills the player by touch. */
    public boolean onCollide(Node other) {
        // Once freed or dying (step != 0), touches do nothing.
        if (other != GameScreen.activeSprite || step != 0 || !super.onCollide(other)) {
            return false;
        }
        if (kind == 0) {
            free();
        } else if (kind == 2) {
            other.interact(this);
        }
        return true;
    }

    /** Hit by the player's shot. */
    public void interact(Node from) {
        if (step != 0) {
            return;
        }
        if (kind == 0) {
            free();
        } else if ((hits -= from.powerLevel) <= 0) {
            // hits starts at 2, so one shot of power 2 or more kills at once.
            step = 1;
            counter = 0;
            vx = 0;
            attributes &= ~0xC0;
            setAnim(6);
            GameScreen.addScore(100);
            // animTimer % 3 picks one of sounds 12, 13 and 14.
            GameScreen.playSound(12 + animTimer % 3, 0);
        }
    }

    private void free() {
        step = 1;
        counter = 0;
        vx = 0;
        attributes &= ~0xC0;
        setAnim(1);
        GameScreen.addRescuedPrisoner(name, item);
        GameScreen.playSound(21, 0);
    }

    public void draw() {
        // x moves only for the draw and is put back, so movement and collisions keep the real x.
        x += scrollX;
        super.draw();
        x -= scrollX;
    }
}
