package game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void splashLogoLoadingAndIntroLeadToTheTitleAndAKeyToTheMainMenu() {
        GameRun.start();
        GameRun.waitFor("the title screen", () -> GameScreen.currentState == 10, 30000);
        GameRun.sleep(1000);
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(1);
        assertEquals(1, GameScreen.currentState);
    }
}
