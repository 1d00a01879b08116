/*
 * Opens the about screen from main menu item 5 (state 7), checks that down and up move the scroll
 * index one line, that it stops at the last page, and that the right soft key returns to the menu.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AboutTest {
    @Test
    void upAndDownScrollTheTextUpToItsLastPageAndBackReturnsToTheMenu() {
        GameRun.toMainMenu();
        GameRun.openFromMenu(5, 7);
        GameRun.press(GameRun.DOWN);
        GameRun.press(GameRun.DOWN);
        // Two downs then one up leave the index at 1.
        GameRun.press(GameRun.UP);
        assertEquals(1, GameRun.getInt("itemIndex"));
        // The last page's top line leaves pageRows lines showing down to the end of aboutLines.
        int last = Screen.aboutLines.length - GameRun.getInt("pageRows");
        while (GameRun.getInt("itemIndex") < last) {
            GameRun.press(GameRun.DOWN);
        }
        GameRun.press(GameRun.DOWN);
        assertEquals(last, GameRun.getInt("itemIndex"), "the scroll stops at the last page");
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForState(1);
    }
}
