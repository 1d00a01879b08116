/*
 * Checks the high-score table against the saved record. Opened from the menu, it shows the ten
 * default scores. An ended game's score is slotted into the descending list and written to the
 * "ms3_" record, and reopening the table reads the same list back. A score one below the lowest
 * entry leaves both table and record unchanged and sets the rank to -1. A game end is forced by
 * setting the score and starting transition 2, then waiting for state 104.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import unnamed.ResourceLoader;

class HighScoresTest {
    /**
     * The ten scores expected before anything has been saved, from 100000 down in steps of 10000.
     */
    private static final int[] DEFAULTS = {100000, 90000, 80000, 70000, 60000, 50000, 40000, 30000, 20000, 10000};

    @Test
    void theTableShowsAndAnEndedGamesScoreEntersInOrderAndIsKept() {
        GameRun.toMainMenu();
        GameRun.openFromMenu(3, 5);
        assertArrayEquals(DEFAULTS, table());
        assertArrayEquals(DEFAULTS, record());
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForState(1);

        // 55000 falls between 60000 and 50000, so it takes index 5, everything below moves down
        // one, and the old last entry 10000 drops off.
        int[] entered = {100000, 90000, 80000, 70000, 60000, 55000, 50000, 40000, 30000, 20000};
        endGameWith(55000);
        assertArrayEquals(entered, table());
        // The rank is the zero-based index the new score took in the table.
        assertEquals(5, GameRun.getInt("highScoreRank"));
        assertArrayEquals(entered, record());
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(1);

        GameRun.openFromMenu(3, 5);
        assertArrayEquals(entered, table(), "the table is read back from the record");
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForState(1);
    }

    @Test
    void aScoreUnderTheLowestLeavesTheTable() {
        GameRun.toMainMenu();
        // Whatever was saved before is the baseline; without a record the defaults are.
        int[] before = record() != null ? record() : DEFAULTS;
        // before[9] is the lowest of the ten, so one less can never enter.
        endGameWith(before[9] - 1);
        assertArrayEquals(before, table());
        assertEquals(-1, GameRun.getInt("highScoreRank"));
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(1);
    }

    /** The end of the game-over results: the results screen's last step opens the table (state 104). */
    private static void endGameWith(int score) {
        // The score is written before the transition starts, so the results that follow see this
        // value.
        GameRun.locked(() -> {
            GameRun.set("score", score);
            GameScreen.startTransition(2, 45);
        });
        GameRun.waitForState(104);
    }

    private static int[] table() {
        return (int[]) GameRun.get(GameScreen.class, GameRun.screen(), "highScores");
    }

    private static int[] record() {
        // The record is read as big-endian four-byte ints, the format DataInputStream reads. It is
        // null when nothing was saved, and a trailing partial int is ignored by the division.
        byte[] data = ResourceLoader.read("ms3_");
        if (data == null) {
            return null;
        }
        int[] scores = new int[data.length / 4];
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            for (int i = 0; i < scores.length; i++) {
                scores[i] = in.readInt();
            }
        } catch (IOException e) {
            // Any read failure fails the test instead of returning a short list.
            throw new AssertionError(e);
        }
        return scores;
    }
}
