package game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.KeyState;

class StageClearTest {
    private static final int SHOOT = 128;

    @Test
    void theBossDownAndTheEndReachedTheResultsCountTheFreedPrisonersAndTheSlugLeftIntactAndTheNextMissionBegins() {
        GameRun.newGame(1);
        Player p = GameScreen.soldier;
        GameRun.waitFor("the drop in", () -> (p.stateFlags & 1) != 0, 5000);
        // An empty slug stands behind the player's way, whole to the end.
        GameRun.locked(() -> GameScreen.slug.spawn(0, 0, 97, 300, 150));
        // The player, kept blinking so that nothing hurts him, is put at the prisoner of x 380.
        GameRun.locked(() -> {
            // The player is made to blink (flag 8) as in play. With the counter at the lowest int,
            // the blink keeps on.
            p.flags |= 8;
            p.counter = Integer.MIN_VALUE;
            moveTo(p, 380);
        });
        GameRun.waitFor("the prisoner freed", () -> GameRun.getInt("prisonersFreed") == 1, 5000);
        killTheBoss(p);
        // Nine more freed as a prisoner frees himself: each counts 10000, and ten rank for 100000 more.
        GameRun.locked(() -> {
            for (int i = 0; i < 9; i++) {
                GameScreen.addRescuedPrisoner("", 4);
            }
        });
        int score = GameRun.getInt("score");
        // Walking right reaches the end of the stage, which starts cutscene 1.
        GameRun.holdUntil(GameRun.RIGHT, () -> GameScreen.cutscene == 1);
        assertEquals(1, GameScreen.sequenceResult, "the stage-end sequence ran to its end");
        // Bit value 4 of clearFlags marks the slug left whole.
        assertEquals(4, GameRun.getInt("clearFlags") & 4, "the slug left intact");
        List<Integer> steps = results();
        // record drops repeats, so each step appears once, in the order it first showed.
        assertEquals(List.of(4, 1, 2, 6), steps, "slide in, bonus count, ranking, wait");
        // The results add 300000 to the score that was read just before the walk to the end.
        assertEquals(score + 300000, GameRun.getInt("score"));
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(203);
        GameRun.waitForState(101);
        assertEquals(2, GameConfig.stage);
        assertEquals(score + 300000, GameRun.getInt("score"), "the score goes on");
    }

    @Test
    void theLastMissionClearedLeadsToTheGameCompleteScreenAndTheHighScoreTable() {
        GameRun.newGame(5);
        Player p = GameScreen.soldier;
        GameRun.waitFor("the drop in", () -> (p.stateFlags & 1) != 0, 5000);
        GameRun.locked(() -> {
            // 9000000 is far above every score in the table, so the new score has to take rank 0.
            GameRun.set("score", 9000000);
            p.flags |= 8;
            p.counter = Integer.MIN_VALUE;
        });
        killTheBoss(p);
        // The sequence hands over to the collapse scene, which runs through its phases to the
        // results, then walks off to the game-complete screen.
        GameRun.holdUntil(GameRun.RIGHT, () -> GameScreen.cutscene == 3);
        List<Integer> phases = new ArrayList<>();
        GameRun.waitFor("the results", () -> {
            record(phases, GameScreen.cutscenePhase);
            return GameRun.getInt("clearStep") == 6;
        }, 30000);
        // Phase 3 starts and ends on the frame the wipe of phase 2 ends.
        phases.remove(Integer.valueOf(3));
        assertEquals(List.of(0, 1, 2, 4, 5, 6), phases);
        GameRun.press(GameRun.FIRE);
        phases.clear();
        GameRun.waitFor("the game-complete screen", () -> {
            // -1 stands for the frames after the collapse scene has ended.
            record(phases, GameScreen.cutscene == 3 ? GameScreen.cutscenePhase : -1);
            return GameScreen.currentState == 103;
        }, 20000);
        assertEquals(List.of(6, 7, 255, -1), phases);
        GameRun.waitForState(103);
        // Step 33 is where the results wait for a key.
        GameRun.waitFor("the results to take a key", () -> GameRun.getInt("resultStep") == 33, 10000);
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(104);
        assertEquals(0, GameRun.getInt("highScoreRank"), "the new score leads the table");
        assertEquals(GameRun.getInt("score"), ((int[]) GameRun.get(GameScreen.class, GameRun.screen(), "highScores"))[0]);
    }

    private static void killTheBoss(Player p) {
        GameRun.locked(() -> moveTo(p, 648));
        GameRun.waitFor("the boss", () -> GameScreen.bossActive, 3000);
        GameRun.frames(2);
        // With 1 hp left, one shot downs the boss, and that shot is worth 10000.
        setHp(1);
        int score = GameRun.getInt("score");
        KeyState.keyPressed(SHOOT);
        GameRun.waitFor("the boss shot down", () -> GameRun.getInt("score") == score + 10000, 5000);
        KeyState.keyReleased(SHOOT);
        GameRun.waitFor("the boss's end", () -> !GameScreen.bossActive, 5000);
    }

    /** Puts the player at world pixel x with the camera following him there. */
    private static void moveTo(Player p, int x) {
        p.x = x << 10;
        // The camera is offset so that the player lands at screen x 120. For x 380: (120 - 380) <<
        // 10 = -266240.
        GameConfig.cameraX = (120 - x) << 10;
    }

    /** The steps of the results screen up to its wait for a key. */
    private static List<Integer> results() {
        List<Integer> seen = new ArrayList<>();
        GameRun.waitFor("the results", () -> {
            int step = GameRun.getInt("clearStep");
            if (step != 0) {
                record(seen, step);
            }
            return step == 6;
        }, 15000);
        return seen;
    }

    private static void record(List<Integer> seen, int value) {
        // value is an int, so the Integer from the list is unboxed and the two are compared by
        // value, not by identity.
        if (seen.isEmpty() || seen.get(seen.size() - 1) != value) {
            seen.add(value);
        }
    }

    private static void setHp(int hp) {
        try {
            // hp is private to Boss, so it is set by reflection.
            Field f = Boss.class.getDeclaredField("hp");
            f.setAccessible(true);
            f.setInt(GameScreen.boss, hp);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
