/*
 * Plays mission 1 until the last life is lost. At difficulty 1 a continue spends one of five
 * credits and brings back lives and soldier, while quitting goes through the results (102) and
 * high score table (104) to the menu. At difficulty 0 credits are not counted, and with none left
 * the prompt is skipped.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ContinueTest {
    @Test
    void theLastLifeLostOffersAContinueThatSpendsACreditAndQuittingEndsInTheHighScoreTable() {
        newGame(1);
        assertEquals(5, coins());
        dieOnLastLife();
        assertEquals(1, GameRun.getInt("continueChoice"), "the prompt stands on continue");
        GameRun.press(GameRun.FIRE);
        assertEquals(0, GameRun.getInt("continueChoice"));
        // Five credits less the continue just taken leaves four.
        assertEquals(4, coins());
        assertEquals(2, GameScreen.lives, "the lives are back");
        assertEquals(1, GameScreen.soldier.state, "the player is back");
        assertEquals(1, GameRun.getInt("score"), "a continue adds one to the score");

        dieOnLastLife();
        GameRun.press(GameRun.RIGHT);
        assertEquals(2, GameRun.getInt("continueChoice"), "quit");
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(102);
        assertEquals(4, coins());
        // resultStep 33 is where the results screen starts taking a key.
        GameRun.waitFor("the results to take a key", () -> GameRun.getInt("resultStep") == 33, 10000);
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(104);
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(1);
    }

    @Test
    void theFirstLevelHasNoCreditLimitAndWithNoCreditsLeftTheGameIsOverAtOnce() {
        newGame(0);
        // Integer.MIN_VALUE in coins is how this level shows no credit limit.
        assertEquals(Integer.MIN_VALUE, coins());
        dieOnLastLife();
        GameRun.press(GameRun.FIRE);
        assertEquals(Integer.MIN_VALUE, coins(), "no credit is counted");
        assertEquals(2, GameScreen.lives);

        // Set between two frames, so the frame loop never reads the change half done.
        GameRun.locked(() -> GameRun.set("coins", 0));
        dieOnLastLife();
        GameRun.waitForState(102);
        assertEquals(0, GameRun.getInt("continueChoice"), "no prompt");
        GameRun.waitFor("the results to take a key", () -> GameRun.getInt("resultStep") == 33, 10000);
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(104);
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(1);
    }

    /** A new game of mission 1 at the difficulty level, chosen in the difficulty select. */
    private static void newGame(int level) {
        GameRun.leavePlay();
        GameRun.toMainMenu();
        GameRun.openFromMenu(0, 8);
        // Right steps difficultyChoice until it reaches the level. Fire then confirms it and opens
        // the character select (4).
        while (GameScreen.difficultyChoice != level) {
            GameRun.press(GameRun.RIGHT);
        }
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(4);
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(101);
    }

    /** With no lives in hand and no blink an enemy's shot hits the player; the fall takes 60 frames. */
    private static void dieOnLastLife() {
        Player p = GameScreen.soldier;
        GameRun.waitFor("the player on the ground", () -> (p.stateFlags & 1) != 0, 5000);
        GameRun.locked(() -> {
            // Clearing bit 8 ends the blink, since Player.interact ignores hits while it is set.
            // Zero lives makes this death the last.
            p.flags &= ~8;
            GameScreen.lives = 0;
            // A shot with no owner starts 30 px right of the soldier and 12 px above his feet,
            // moving left.
            GameScreen.spawnShot(null, 0, 7, (p.x >> 10) + 30, (p.y >> 10) - 12, 0, -4096, 0, 0);
        });
        // State 4 follows the 60-frame fall, once loseLife has run. Leaving play (101) also ends
        // the wait, as when no prompt comes.
        GameRun.waitFor("the fall", () -> p.state == 4 || GameScreen.currentState != 101, 5000);
        GameRun.frames(2);
    }

    private static int coins() {
        return GameRun.getInt("coins");
    }
}
