/*
 * Drives the in-game touch controls through pointer events, where 0 puts the pointer down, 1 moves
 * it and 2 lifts it, and checks the resulting input bits. The pad is tested first, then the four
 * right-edge buttons, then the corner touch that pauses, after which the pad must no longer press
 * keys.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.Input;

class TouchTest {
    @Test
    void thePadWalksTheSoldierTheButtonsActAndTheCornerPausesWhileThePadIsOff() {
        GameRun.toPlay();
        int x = GameScreen.activeSprite.x;
        GameRun.pointer(0, 100, 300);
        assertEquals(8, GameScreen.inputBits, "the pad's right arrow");
        GameRun.frames(10);
        assertTrue(GameScreen.activeSprite.x > x, "the soldier walks right");
        // Sliding over to the left arrow lets go of right and holds left; lifting lets go of both.
        GameRun.pointer(1, 20, 300);
        assertEquals(4, GameScreen.inputBits);
        assertFalse(Input.isDown(GameRun.RIGHT));
        GameRun.pointer(1, 50, 300);
        assertEquals(0, GameScreen.inputBits, "the centre lets go of every arrow");
        GameRun.pointer(1, 50, 250);
        assertEquals(0x400, GameScreen.inputBits, "up");
        GameRun.pointer(2, 50, 250);
        assertEquals(0, GameScreen.inputBits);

        // The four buttons down the right edge, top to bottom.
        int[] bits = {0x100, 0x40, 0x80, 0x20};
        // Button i sits at y = 97 + 74 * i, so the buttons are at 97, 171, 245 and 319. The mask
        // test allows other bits to be set alongside the button's own.
        for (int i = 0; i < 4; i++) {
            GameRun.pointer(0, 600, 97 + 74 * i);
            assertEquals(bits[i], GameScreen.inputBits & bits[i], "button " + i);
            // Lifting before the next button stops a held button from carrying into the next
            // check.
            GameRun.pointer(2, 600, 97 + 74 * i);
        }

        GameRun.touch(600, 20);
        GameRun.waitForSubMenu(1);
        GameRun.pointer(0, 100, 300);
        assertFalse(Input.isDown(GameRun.RIGHT), "the pad is off while paused");
        // Lifting here ends the test with no touch still held.
        GameRun.pointer(2, 100, 300);
    }
}
