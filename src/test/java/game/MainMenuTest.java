/*
 * Drives the main-menu cursor by keys and by touch. Right and left step through the items with
 * wrap-around, and fire on the last item opens state 7, which soft-right leaves back to state 1. A
 * touched row selects only when it already holds the cursor.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MainMenuTest {
    @Test
    void theKeysMoveTheCursorFireSelectsAndATouchedRowSelectsOnTheSecondTap() {
        GameRun.toMainMenu();
        assertEquals(0, GameRun.getInt("mainMenuIndex"));
        GameRun.press(GameRun.RIGHT);
        assertEquals(1, GameRun.getInt("mainMenuIndex"));
        GameRun.press(GameRun.LEFT);
        GameRun.press(GameRun.LEFT);
        // From index 1, two lefts give 0 and then 5, so the list has six items, 0 to 5.
        assertEquals(5, GameRun.getInt("mainMenuIndex"), "the cursor wraps from the first item to the last");
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(7);
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForState(1);

        // Rows are 44 high from y 46, x 198 to 442: the third row is options.
        GameRun.touch(320, 156);
        assertEquals(2, GameRun.getInt("mainMenuIndex"));
        assertEquals(1, GameScreen.currentState, "the first tap only moves the cursor");
        GameRun.touch(320, 156);
        GameRun.waitForState(2);
    }
}
