/*
 * Walks the four option rows (volume level, sound, music and input mode), moving down with right
 * and changing each row with fire. It then checks that saveSettings writes volume and input mode
 * to "ms3rd_s" and the sound and music switches to "mf_audio". Finally it checks that
 * initGameSettings restores the saved values after the fields have been overwritten.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import unnamed.Audio;
import unnamed.ResourceLoader;

class OptionsTest {
    @Test
    void eachRowChangesItsValueAndTheValuesAreSavedAndRestoredOnStart() {
        GameRun.toMainMenu();
        GameRun.openFromMenu(2, 2);
        assertEquals(1, GameRun.getInt("volumeIndex"), "the default level");
        assertEquals(1, GameRun.getInt("touchPadSetting"), "the default input mode");
        // Fire on the first row steps the level from 1 to 2.
        GameRun.press(GameRun.FIRE);
        assertEquals(2, GameRun.getInt("volumeIndex"));
        GameRun.press(GameRun.RIGHT);
        GameRun.press(GameRun.FIRE);
        assertFalse(Audio.isSoundEnabled());
        GameRun.press(GameRun.RIGHT);
        GameRun.press(GameRun.FIRE);
        assertFalse(Audio.isMusicEnabled());
        GameRun.press(GameRun.RIGHT);
        GameRun.press(GameRun.FIRE);
        assertEquals(0, GameRun.getInt("touchPadSetting"));
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForState(1);

        // MFMain's destroyApp saves the settings as the game closes; its start reads them back.
        GameRun.locked(() -> GameRun.screen().saveSettings());
        // The record's two bytes are the volume index 2 and the input mode 0.
        assertArrayEquals(new byte[]{2, 0}, ResourceLoader.read("ms3rd_s"));
        assertArrayEquals(new byte[]{0, 0}, ResourceLoader.read("mf_audio"), "sound and music off");
        GameRun.locked(() -> {
            // Both fields are overwritten first, so values seen afterwards can only have come from
            // the records.
            GameRun.set("volumeIndex", 0);
            GameRun.set("touchPadSetting", (byte) 1);
            GameRun.screen().initGameSettings();
        });
        assertEquals(2, GameRun.getInt("volumeIndex"));
        assertEquals(0, GameRun.getInt("touchPadSetting"));
    }
}
