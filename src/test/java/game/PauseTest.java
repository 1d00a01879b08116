/*
 * Checks the pause list of play (subMenu 1). Hiding the canvas pauses, and showing it again keeps
 * the pause without starting music. Soft-right toggles between play (subMenu 0) and the list. The
 * list's four rows (resume, options, help and main menu) open their screens by fire or by a second
 * tap. Main menu asks for a confirm starting on No, and yes there returns to state 1.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import unnamed.Device;

class PauseTest {
    @Test
    void hidingOrTheBackKeyPausesAndTheListResumesOpensHelpAndOptionsAndLeavesAfterTheConfirm() {
        GameRun.toPlay();
        // MicroEmulator hides the canvas when the phone takes the screen: play pauses and stays paused.
        GameRun.lifecycle("hideNotify");
        assertEquals(1, subMenu());
        GameRun.lifecycle("showNotify");
        GameRun.frames(5);
        assertEquals(1, subMenu());
        assertFalse(Device.isMusicPlaying(), "showing play again starts no menu track");
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForSubMenu(0);
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForSubMenu(1);
        assertEquals(0, GameRun.getInt("pauseIndex"));

        // Rows are 44 high from y 129: the first tap on help highlights it, the second opens it.
        GameRun.touch(320, 240);
        assertEquals(2, GameRun.getInt("pauseIndex"));
        assertEquals(1, subMenu());
        GameRun.touch(320, 240);
        GameRun.waitForSubMenu(3);
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForSubMenu(1);
        // From help at index 2, left goes to index 1, whose screen is subMenu 2.
        GameRun.press(GameRun.LEFT);
        GameRun.press(GameRun.FIRE);
        GameRun.waitForSubMenu(2);
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForSubMenu(1);
        // The cursor is still on index 1; three rights pass 2 and 3 and wrap to 0.
        GameRun.press(GameRun.RIGHT);
        GameRun.press(GameRun.RIGHT);
        GameRun.press(GameRun.RIGHT);
        assertEquals(0, GameRun.getInt("pauseIndex"), "the list wraps from main menu to resume");
        GameRun.press(GameRun.FIRE);
        GameRun.waitForSubMenu(0);

        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForSubMenu(1);
        // Left from resume at 0 wraps to main menu at 3.
        GameRun.press(GameRun.LEFT);
        GameRun.press(GameRun.FIRE);
        GameRun.waitForSubMenu(4);
        assertEquals(1, GameRun.getInt("subMenuIndex"), "the confirm starts on No");
        // From No at 1, left selects yes at 0.
        GameRun.press(GameRun.LEFT);
        GameRun.press(GameRun.FIRE);
        GameRun.waitForState(1);
    }

    private static int subMenu() {
        return GameRun.getInt("subMenu");
    }
}
