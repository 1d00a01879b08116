/*
 * Plays missions through the real key state. The soldier walks, crouches, jumps and shoots, and a
 * gunner shot down scores 100. Spawned items score by their kind or raise the weapon's power. An
 * enemy shot costs a life and leaves the player blinking and unhurt. In mission four the slug
 * takes three hits per life. Positions are fixed-point with 10 fraction bits, and shots and
 * enemies are found by walking the circular actor list from actorHead.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import unnamed.KeyState;

class PlayTest {
    /**
     * Key code of the shoot button, passed both to GameRun.holdUntil and straight to KeyState.
     */
    private static final int SHOOT = 128;

    @Test
    void keysMoveCrouchJumpAndShootAndAShotEnemyScores() {
        GameRun.newGame(1);
        Player p = GameScreen.soldier;
        // Bit 1 of stateFlags is what the tests wait on after a drop in or a jump.
        GameRun.waitFor("the drop in", () -> (p.stateFlags & 1) != 0, 5000);
        int x = p.x;
        // 20 << 10 is 20 pixels in fixed point (20480).
        GameRun.holdUntil(GameRun.RIGHT, () -> p.x > x + (20 << 10));
        assertEquals(1, p.facing);
        // box[1] goes from -28672 (28 px) standing to -16384 (16 px) crouched.
        GameRun.holdUntil(GameRun.DOWN, () -> p.box[1] == -16384);
        GameRun.frames(2);
        assertEquals(-28672, p.box[1], "stands up again");
        // A negative forceY means the jump has begun rising.
        GameRun.holdUntil(GameRun.FIRE, () -> p.forceY < 0);
        GameRun.waitFor("the landing", () -> (p.stateFlags & 1) != 0, 3000);
        GameRun.holdUntil(SHOOT, () -> shotOf(p) != null);

        // The gunner of x 260 comes into view as the player walks on; two shots kill it.
        GameRun.holdUntil(GameRun.RIGHT, () -> gunner() != null);
        assertEquals(0, GameRun.getInt("score"));
        // Pressed and released directly, so the key stays down across every frame while waitFor
        // polls the score.
        KeyState.keyPressed(SHOOT);
        GameRun.waitFor("the gunner shot down", () -> GameRun.getInt("score") == 100, 8000);
        KeyState.keyReleased(SHOOT);
        assertEquals(2, GameScreen.lives, "no life lost");
    }

    @Test
    void anItemScoresByItsKindAndAnEnemyShotCostsALifeThenThePlayerBlinksUnhurt() {
        GameRun.newGame(1);
        Player p = GameScreen.soldier;
        GameRun.waitFor("the drop in", () -> (p.stateFlags & 1) != 0, 5000);
        // What a freed prisoner leaves: kind 11 is worth 500, kind 0 raises the weapon's power.
        GameRun.locked(() -> GameScreen.spawnItem(11, p.x >> 10, (p.y >> 10) - 30));
        GameRun.waitFor("the pickup", () -> GameRun.getInt("score") == 500, 3000);
        // The power is kept so the next check can expect exactly one step up.
        int power = p.powerLevel;
        GameRun.locked(() -> GameScreen.spawnItem(0, p.x >> 10, (p.y >> 10) - 30));
        GameRun.waitFor("the power pickup", () -> p.powerLevel == power + 1, 3000);
        // The power item adds nothing to the 500 already scored.
        assertEquals(500, GameRun.getInt("score"));

        enemyShotAt(p);
        // State 3 is the hit; once the life is taken the player is back in state 1.
        GameRun.waitFor("the hit", () -> p.state == 3, 2000);
        GameRun.waitFor("the life taken", () -> GameScreen.lives == 1, 5000);
        assertEquals(1, p.state, "drops in again");
        // Flag bit 8 marks the blinking that follows a lost life.
        assertNotEquals(0, p.flags & 8, "blinking");
        GameRun.waitFor("the drop in", () -> (p.stateFlags & 1) != 0, 5000);
        enemyShotAt(p);
        // At 4 px per frame a shot 30 px away arrives in about 8 frames, well inside these 20.
        GameRun.frames(20);
        assertEquals(1, p.state, "a blinking player is not hurt");
        assertEquals(1, GameScreen.lives);
    }

    @Test
    void inMissionFourThePlayerDrivesTheSlugWhichTakesThreeHitsForALife() {
        GameRun.newGame(4);
        Hero slug = GameScreen.slug;
        assertSame(slug, GameScreen.activeSprite);
        // It drives itself in from the left, then takes the keys.
        GameRun.waitFor("the drive in", () -> GameRun.getInt("forcedInput") == 0 && (slug.stateFlags & 1) != 0, 8000);
        int x = slug.x;
        GameRun.holdUntil(GameRun.LEFT, () -> slug.x < x - (10 << 10));
        GameRun.holdUntil(SHOOT, () -> shotOf(slug) != null);
        // Energy counts down 3, 2, 1 while lives stay at 2. Each pass waits for the blink to start
        // and end, so the next shot can hurt.
        for (int hit = 3; hit > 0; hit--) {
            assertEquals(2, GameScreen.lives);
            assertEquals(hit, slug.energy);
            enemyShotAt(slug);
            GameRun.waitFor("the hit", () -> (slug.flags & 8) != 0, 2000);
            GameRun.waitFor("the blink to end", () -> (slug.flags & 8) == 0, 5000);
        }
        // The third hit takes a life and refills energy to 3, and the slug stays the active
        // sprite.
        assertEquals(1, GameScreen.lives, "the wrecked slug costs a life");
        assertEquals(3, slug.energy);
        assertSame(slug, GameScreen.activeSprite);
    }

    /** An enemy's shot (slot 7) flying at the target from 30 px to its right. */
    private static void enemyShotAt(Node target) {
        // No owner and an x speed of -4096 (4 px per frame leftward), starting 30 px right of the
        // target and 12 px above its y.
        GameRun.locked(() -> GameScreen.spawnShot(null, 0, 7, (target.x >> 10) + 30, (target.y >> 10) - 12, 0, -4096, 0, 0));
    }

    private static Node shotOf(Node owner) {
        // actorHead is the list's sentinel; the walk stops on reaching it again.
        for (Node n = GameScreen.actorHead.next; n != GameScreen.actorHead; n = n.next) {
            // A live shot is a Dialog owned by the shooter with state above 0.
            if (n instanceof Dialog && n.owner == owner && n.state > 0) {
                return n;
            }
        }
        return null;
    }

    private static Node gunner() {
        for (Node n = GameScreen.actorHead.next; n != GameScreen.actorHead; n = n.next) {
            // The gunner is the live Actor of kind 1.
            if (n instanceof Actor && n.kind == 1 && n.state > 0) {
                return n;
            }
        }
        return null;
    }
}
