/*
 * Follows a new game from the menu. Item 0 opens the difficulty choice (state 8), fire leads to
 * the character choice (state 4), and once the selection slide settles, fire loads the stage
 * through state 203 into play (state 101). The second test sets a load delay before starting and
 * checks that it counts down to 0 and that loading still ran its first step.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class NewGameTest {
    @Test
    void difficultyThenCharacterThenTheStageLoadsAndPlayBegins() {
        GameRun.toMainMenu();
        GameRun.openFromMenu(0, 8);
        assertEquals(0, GameScreen.difficultyChoice);
        GameRun.press(GameRun.RIGHT);
        assertEquals(1, GameScreen.difficultyChoice);
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(4);
        assertEquals(0, GameRun.getInt("currentChoice"));
        GameRun.press(GameRun.RIGHT);
        assertEquals(1, GameRun.getInt("currentChoice"));
        // Fire is pressed only once slideState is back at 0, so the pick acts on the settled
        // character.
        GameRun.waitFor("the slide to settle", () -> GameRun.getInt("slideState") == 0, 5000);
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(203);
        GameRun.waitForState(101);
        assertEquals(Checkpoint.stage, GameConfig.stage);
        assertEquals(2, GameScreen.lives, "lives");
        // Difficulty 1, picked above, gives 5 coins.
        assertEquals(5, GameRun.getInt("coins"), "credits of the second level");
        assertSame(GameScreen.soldier, GameScreen.activeSprite);
        assertEquals(12, GameScreen.soldier.spriteSet, "the second character");
        GameRun.frames(40);
        // Positions carry 10 fraction bits, so >> 10 gives pixels; 40 frames are enough for the
        // drop to land at y 208.
        assertEquals(208, GameScreen.soldier.y >> 10, "stands on the ground");
    }

    @Test
    void aLoadDelayHoldsTheStageLoadThatManyFramesThenItLoadsFromItsFirstStep() {
        GameRun.start();
        // Set before the game starts, so the stage load begins with a three-frame hold.
        GameRun.locked(() -> GameConfig.loadDelay = 3);
        GameRun.newGame(1);
        assertEquals(0, GameConfig.loadDelay);
        assertSame(GameScreen.soldier, GameScreen.activeSprite, "step 0 placed the soldier");
        GameRun.leavePlay();
    }
}
