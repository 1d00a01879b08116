package game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The soldier the player moves (GameScreen.soldier), and the two character previews of
 * the select screen. It reads GameScreen.inputBits each frame: 4 left, 8 right, 0x10 crouch
 * (looks down in the air), 0x400 looks and shoots up, 0x20 fires, 0x40 jumps, 0x80 and 0x200
 * throw a grenade. One hit kills it; GameScreen.loseLife() then takes a life and calls
 * respawn() to bring it back, or revive() after a continue.
 */
public class Player extends Node {

    /** Body box {left, top, right, bottom} in 1/1024 px from the feet; crouching lowers the top. */
    private static final int[] BOX = {-5120, -28672, 5120, 0};
    /**
     * Same width and feet as BOX with a lower top; update and draw compare box to CROUCH_BOX by
     * reference.
     */
    private static final int[] CROUCH_BOX = {-5120, -16384, 5120, 0};
    private static final int WALK = 1536;
    private static final int JUMP = 6144;
    /**
     * Given as the node's gravity: Node.update adds a sixteenth of it, 384, to the fall speed each
     * frame.
     */
    private static final int GRAVITY = 6144;
    /** Animation frame lists of player.ptn, used where a character's own file has none. */
    private static byte[][] sharedPatterns;

    /**
     * Null until loadAnimation runs; frameOf then falls back to sharedPatterns.
     */
    private byte[][] patterns;
    /** Animation id of each layer: 0 body, 1 legs, 2 and 3 the pair shown when the stage ends. */
    private final int[] anims = new int[4];
    /** Whether the soldier takes the keys this frame; a scene holding him takes only its forced keys. */
    private boolean controlled;
    private int cooldown;
    private boolean won;
    /** 0 under control, 1 moved by a scene (no input, no ground). */
    public int mode;

    public static void loadShared(DataInputStream in) throws IOException {
        sharedPatterns = readPatterns(in);
    }

    public void loadAnimation(DataInputStream in) throws IOException {
        patterns = readPatterns(in);
    }

    /** A count byte, then for each animation a length byte and that many frame numbers. */
    static byte[][] readPatterns(DataInputStream in) throws IOException {
        // Counts are read unsigned (0 to 255); an empty animation is allowed and frameOf shows
        // frame 0 for it.
        byte[][] table = new byte[in.readUnsignedByte()][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new byte[in.readUnsignedByte()];
            // readFully throws an EOFException if the stream ends inside an animation.
            in.readFully(table[i]);
        }
        return table;
    }

    public void setAnimation(int slot, int anim) {
        anims[slot] = anim;
    }

    /**
     * Readies the soldier for a stage. His power goes on from the stage before: the stage's end
     * keeps level 2 only (GameScreen.updateSequence), and a new game starts it at 0.
     */
    public void init(int difficulty) {
    }

    /** Puts the soldier of the chosen character at world (x, y) in 1/1024 px, with the vertical speed fallSpeed (negative rises). */
    public void init(int x, int y, int fallSpeed) {
        // Node.init shifts x and y left by 10, so it gets 0 here and the 1/1024 px values are set
        // just after.
        super.init(256, 11 + GameScreen.chosenCharacter, 3, 0, 0, GRAVITY, BOX, BOX, null);
        GameGraphics.loadSprite(spriteSet);
        this.x = x;
        this.y = y;
        forceY = fallSpeed;
        mode = 0;
        won = false;
    }

    /** Drops from the top of the screen after losing a life. */
    public void respawn() {
        state = 1;
        link();
        mode = 0;
        // 32 px from the left edge and at the top of the screen, in world units (screen = world +
        // camera).
        x = (32 << 10) - GameConfig.cameraX;
        y = -GameConfig.cameraY;
        forceY = 0;
        GameScreen.activeSprite = this;
        GameScreen.resetPlayer();
        counter = 0;
    }

    /** Comes back after a continue. */
    public void revive() {
        respawn();
    }

    /** Lets go of the soldier placed above the screen so that it falls in. */
    public void release() {
        forceY = 0;
        stateFlags &= ~1;
    }

    /** Hands control to target; how 1 makes it jump clear, as out of a wrecked slug. */
    public void attach(Node target, int how) {
        GameScreen.activeSprite = target;
        // target may already be in the list; link adds it only when it is not.
        target.state = 1;
        target.link();
        if (how == 1) {
            target.forceY = -JUMP;
            // On a Player, flag 8 makes interact ignore hits until update clears it once counter
            // passes 120.
            target.flags |= 8;
        }
    }

    public void setCharacter(int character) {
        spriteSet = 11 + character;
        GameGraphics.loadSprite(spriteSet);
    }

    public void setPosition(int x, int y, int fallSpeed) {
        this.x = x;
        this.y = y;
        forceY = fallSpeed;
        // The ground bit is cleared so that in scene mode (1) gravity acts from the first frame.
        stateFlags &= ~1;
    }

    public void activate() {
        state = 1;
        mode = 0;
        link();
        GameScreen.activeSprite = this;
    }

    public void launch(int power) {
        forceY = -power;
        mode = 1;
        // Mode 1 skips Node.update, so gravity acts only while the ground bit stays clear.
        stateFlags &= ~1;
    }

    public void setMode(int m) {
        mode = m;
    }

    public void setFacing(int f) {
        facing = f;
    }

    public boolean isLookingUp() {
        return key(0x400);
    }

    public boolean isLookingDown() {
        return key(0x10);
    }

    /** The key bit is down (GameScreen.hasInput) while the soldier takes the keys. */
    private boolean key(int bit) {
        // Every key read goes through here, so a dying or winning soldier (controlled false)
        // ignores all keys.
        return controlled && GameScreen.hasInput(bit);
    }

    /** Anything that hurts the soldier calls this; it dies unless it is blinking. */
    public void interact(Node from) {
        // Only a live (state 1), controlled, non-blinking soldier is hurt; state 3 starts the fall
        // counted in update.
        if (state == 1 && mode == 0 && (flags & 8) == 0) {
            state = 3;
            counter = 0;
            vx = 0;
            // The hit knocks the soldier up, and gravity brings it down during the fall.
            forceY = -4096;
            GameScreen.playSound(16 - GameScreen.chosenCharacter, 0);
        }
    }

    public void update() {
        frame++;
        if (GameScreen.cutscene == 1 && GameScreen.cutscenePhase == 0
                || GameScreen.cutscene == 3 && GameScreen.cutscenePhase == 7) {
            // The closing scenes walk the player to the middle of the screen and off it themselves.
            return;
        }
        if (mode == 1) {
            // Scene movement: no keys, no ground test, no collisions.
            x += vx + forceX;
            y += vy + forceY;
            if ((stateFlags & 1) == 0) {
                forceY += gravity >> 4;
            }
            return;
        }
        // GameScreen.tick() puts the forced keys (getForcedKeys) into inputBits itself.
        controlled = (flags & 2) == 0 || GameScreen.getForcedKeys() != 0;
        // Read before super.update, so this frame acts on the landing of the last one.
        boolean grounded = (stateFlags & 1) != 0;
        // vx holds only this frame's walk and is set again from the keys below.
        vx = 0;
        if (state == 3) {
            // Dying: falls for a second, then the life is taken.
            controlled = false;
            // 60 frames of falling, then the life is taken; state 4 stops all updates until
            // respawn sets state 1.
            if (++counter == 60) {
                state = 4;
                GameScreen.loseLife();
            }
        } else if (state == 2) {
            // The stage is won: the soldier stops and, once, hands the controls to the scene.
            controlled = false;
            // won is cleared only by init(x, y, fallSpeed), so the controls are handed over once.
            if (!won) {
                won = true;
                flags |= 2;
            }
        } else if (state == 4) {
            return;
        }
        // Crouching needs the ground; in the air, down aims the shot instead (fire).
        box = grounded && key(0x10) ? CROUCH_BOX : BOX;
        hitBox = box;
        // Crouching halves the walk: 768 instead of 1536 per frame.
        speed = box == CROUCH_BOX ? WALK >> 1 : WALK;
        if (key(4)) {
            facing = -1;
            vx = -speed;
        } else if (key(8)) {
            facing = 1;
            vx = speed;
        }
        moveX = vx;
        if (key(0x40) && grounded) {
            forceY = -JUMP;
        }
        // The cooldown holds back both firing and grenades; fire wins when both keys are held.
        if (cooldown > 0) {
            cooldown--;
        } else if (key(0x20)) {
            fire();
        } else if (key(0x280) && GameScreen.grenadeCounts[GameScreen.grenadeIndex] > 0) {
            GameScreen.grenadeCounts[GameScreen.grenadeIndex]--;
            GameScreen.spawnShot(this, 1, 1, x >> 10, (y >> 10) - 20, 0, facing * 2048, -4096, 0);
            cooldown = 12;
        }
        // The blink lasts until counter passes 120; counter also counts the dying fall.
        if ((flags & 8) != 0 && ++counter > 120) {
            flags &= ~8;
        }
        // The walk-in ends 40 px from the left edge of the screen.
        if ((flags & 1) != 0 && x + GameConfig.cameraX >= 40 << 10) {
            // The walk in from the left is over.
            flags &= ~1;
            GameScreen.clearForcedKeys();
        }
        if (GameScreen.fastMode && (flags & 1) == 0 && grounded) {
            // Walked or dropped in, the soldier stands under control: the stage's start is over.
            GameScreen.endStageIntro();
        }
        // The screen limits come after the move, so they hold for the frame that is drawn.
        super.update();
        // Kept 8 to 232 px across the screen; the left limit is off during the walk-in, the right
        // one while a scene forces keys.
        if ((flags & 1) == 0 && x + GameConfig.cameraX < 8 << 10) {
            x = (8 << 10) - GameConfig.cameraX;
        } else if (GameScreen.getForcedKeys() == 0 && x + GameConfig.cameraX > 232 << 10) {
            x = (232 << 10) - GameConfig.cameraX;
        }
    }

    /** One shot of the weapon in hand; weapons other than the pistol use up GameScreen.ammo. */
    private void fire() {
        int weapon = GameScreen.currentWeapon;
        int up = isLookingUp() ? 1 : 0;
        // Down aims only in the air; on the ground it crouches.
        int down = (stateFlags & 1) == 0 && isLookingDown() ? 1 : 0;
        int top = box == CROUCH_BOX ? 10 : 18;
        // 1 - up - down is 0 when aiming up or down, so the shot starts at the body's centre and
        // moves only up or down, at 8 px per frame.
        GameScreen.spawnShot(this, 0, weapon, (x >> 10) + facing * 10 * (1 - up - down), (y >> 10) - top - up * 14,
                0, facing * 8192 * (1 - up - down), (down - up) * 8192, 0);
        // Weapon 2 fires every 4 frames, the others every 8.
        cooldown = weapon == 2 ? 4 : 8;
        // Weapon 1 never spends ammo, and running dry falls back to it.
        if (weapon != 1 && --GameScreen.ammo <= 0) {
            GameScreen.setWeapon(1);
        }
    }

    /** The legs, then the body; a blinking soldier shows every other frame. */
    public void draw() {
        // Two frames shown, two hidden, while the blink lasts.
        if ((flags & 8) != 0 && (frame & 2) != 0) {
            return;
        }
        // Legs action, added to the legs animation id: 4 dying, 3 crouching, 2 in the air (soldier
        // only), 1 walking, 0 standing.
        int action = state == 3 ? 4 : box == CROUCH_BOX ? 3 : (stateFlags & 1) == 0 && this == GameScreen.soldier ? 2
                : vx != 0 ? 1 : 0;
        int sx = x >> 10;
        int sy = y >> 10;
        // Only the soldier is in world units; the select-screen previews are placed in screen
        // pixels.
        if (this == GameScreen.soldier) {
            sx += GameConfig.cameraX >> 10;
            sy += GameConfig.cameraY >> 10;
        }
        int flip = facing < 0 ? 1 : 0;
        // The won pose uses anims 2 and 3 instead of 0 and 1.
        int pair = state == 2 ? 2 : 0;
        GameGraphics.drawSprite(spriteSet, frameOf(anims[pair + 1] + action), GameGraphics.scale2x(sx), GameGraphics.scale2x(sy), flip);
        GameGraphics.drawSprite(spriteSet, frameOf(anims[pair] + (isLookingUp() ? 1 : 0)), GameGraphics.scale2x(sx),
                GameGraphics.scale2x(sy - 12), flip);
    }

    /** The frame of animation id at this point of its loop; 0 when no pattern holds it. */
    private int frameOf(int id) {
        byte[][] table = patterns != null ? patterns : sharedPatterns;
        // An unknown id or an empty animation gives frame 0 instead of an index error.
        if (table == null || id >= table.length || table[id].length == 0) {
            return 0;
        }
        // Each frame shows for 4 updates; & 255 reads the byte unsigned, so frame numbers go up to
        // 255.
        return table[id][(frame >> 2) % table[id].length] & 255;
    }
}
