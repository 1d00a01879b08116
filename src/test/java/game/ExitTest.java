/*
 * Checks the exit prompt (state 9) that the right soft key opens on the main menu: no returns to
 * the menu, and yes ends the MIDlet and marks the screen completed.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import unnamed.Music;

class ExitTest {
    @Test
    void backOnTheMenuAsksNoReturnsAndYesEndsTheMidlet() {
        Main main = GameRun.start();
        GameRun.toMainMenu();
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForState(9);
        GameRun.press(GameRun.RIGHT);
        assertEquals(1, GameRun.getInt("confirmIndex"), "no");
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(1);

        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForState(9);
        GameRun.press(GameRun.LEFT);
        // Fire on yes is held until Music reports playing, then the test waits for MicroEmulator
        // to stop running this MIDlet.
        GameRun.holdUntil(GameRun.FIRE, Music::isPlaying);
        GameRun.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != main, 5000);
        assertTrue((Boolean) GameRun.get(GameScreen.class, GameRun.screen(), "isCompleted"));
    }
}
