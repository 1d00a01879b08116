/*
 * Starts the game and records each distinct screen state until the title screen appears, within
 * 30000 ms, then checks the order was logo, loading, intro, title and that fire from the title
 * reaches the main menu state.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void splashLogoLoadingAndIntroLeadToTheTitleAndAKeyToTheMainMenu() {
        GameRun.start();
        List<Integer> seen = new ArrayList<>();
        GameRun.waitFor("the title screen", () -> {
            // A state is added only when it differs from the last one recorded, so many frames
            // spent in one state add a single entry.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != GameScreen.currentState) {
                seen.add(GameScreen.currentState);
            }
            return GameScreen.currentState == 10;
        }, 30000);
        assertEquals(List.of(204, 201, 13, 10), seen, "logo, loading, intro, title");
        GameRun.waitForState(10);
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(1);
    }
}
