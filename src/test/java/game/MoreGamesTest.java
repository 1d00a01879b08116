/*
 * Tests the confirm screen opened by menu item 1 (state 6). Right moves to no (index 1), and fire
 * there returns to state 1. Left moves to yes (index 0), and fire there ends the MIDlet, seen when
 * the bridge's current MIDlet is no longer the one started.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import unnamed.Music;

class MoreGamesTest {
    @Test
    void noReturnsToTheMenuAndYesLeavesTheGame() {
        Main main = GameRun.start();
        GameRun.toMainMenu();
        GameRun.openFromMenu(1, 6);
        GameRun.press(GameRun.RIGHT);
        assertEquals(1, GameRun.getInt("confirmIndex"), "no");
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(1);

        GameRun.openFromMenu(1, 6);
        GameRun.press(GameRun.LEFT);
        assertEquals(0, GameRun.getInt("confirmIndex"), "yes");
        GameRun.holdUntil(GameRun.FIRE, Music::isPlaying);
        GameRun.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != main, 5000);
    }
}
