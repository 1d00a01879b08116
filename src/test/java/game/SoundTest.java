/*
 * Checks audio through the player fields, read by reflection. The menu track loops (loop count
 * -1), and each cursor move starts a new effect object while the track stays. Hiding stops the
 * music and showing restarts it, and the option switches stop and start the track and the effects.
 * Play swaps in the mission's track, and opening the pause list clears both. The nested SoundCard
 * supplies a silent mixer whose proxied lines answer unlisted calls with zero, false or null, so
 * clips can open with no audio hardware.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

import org.junit.jupiter.api.Test;

import unnamed.Audio;
import unnamed.Device;
import unnamed.MusicPlayer;
import unnamed.SoundPlayer;

class SoundTest {
    @Test
    void theMenuTrackLoopsEffectsFollowTheCursorAndBothStopWithHidingPauseAndTheirOptions() {
        GameRun.start();
        GameRun.locked(() -> {
            // Both switches are turned on first, so the checks do not depend on settings saved
            // earlier.
            Audio.setSoundEnabled(true);
            Audio.setMusicEnabled(true);
        });
        GameRun.toMainMenu();
        assertTrue(Device.isMusicPlaying(), "the menu's track");
        // The track object is kept to tell later whether another track replaced it.
        Object track = music();
        assertEquals(-1, GameRun.get(track.getClass(), track, "iLoopCount"), "it loops");
        Object effect = effect();
        GameRun.press(GameRun.RIGHT);
        // Effects are compared by identity: a new player object means a new effect was started.
        assertNotSame(effect, effect(), "the cursor's effect");
        assertSame(track, music(), "an effect leaves the track playing");

        GameRun.lifecycle("hideNotify");
        assertFalse(Device.isMusicPlaying());
        GameRun.lifecycle("showNotify");
        assertTrue(Device.isMusicPlaying());

        // Options: the sound switch stops and starts the track, the music switch the effects.
        GameRun.openFromMenu(2, 2);
        // Right moves from the volume row to the sound row. Fire there clears the track, and fire
        // again brings it back.
        GameRun.press(GameRun.RIGHT);
        GameRun.press(GameRun.FIRE);
        assertNull(music());
        GameRun.press(GameRun.FIRE);
        assertTrue(Device.isMusicPlaying());
        // On the next row, fire switches effects off. The left and right that follow move the
        // cursor, which would otherwise start an effect.
        GameRun.press(GameRun.RIGHT);
        GameRun.press(GameRun.FIRE);
        effect = effect();
        GameRun.press(GameRun.LEFT);
        GameRun.press(GameRun.RIGHT);
        assertSame(effect, effect(), "no effect while they are off");
        GameRun.press(GameRun.FIRE);
        assertNotSame(effect, effect(), "switched on, the confirm effect plays");
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForState(1);

        // The stage's load closes the menu's track and play asks for the mission's; opening the
        // pause list closes both the track and the effects.
        GameRun.toPlay();
        // The mission's track starts some frames into play, hence the wait.
        GameRun.waitFor("the mission's track", Device::isMusicPlaying, 3000);
        assertNotSame(track, music());
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForSubMenu(1);
        // A cursor move in the pause list plays an effect.
        GameRun.press(GameRun.RIGHT);
        assertNotNull(effect(), "the pause list's cursor");
        // The list is left and opened again, and opening is what clears the track and the effect.
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForSubMenu(0);
        GameRun.press(GameRun.SOFT_RIGHT);
        GameRun.waitForSubMenu(1);
        assertNull(effect());
        assertNull(music());
    }

    private static Object music() {
        return GameRun.get(MusicPlayer.class, null, "music");
    }

    private static Object effect() {
        return GameRun.get(SoundPlayer.class, null, "current");
    }

    /** A silent sound card (registered in META-INF/services), so sampled effects get players on machines without one. */
    public static final class SoundCard extends MixerProvider {
        /**
         * Anonymous subclass, since Mixer.Info's constructor is protected.
         */
        private static final Mixer.Info INFO = new Mixer.Info("silent", "", "", "") {
        };

        /**
         * The one mixer this provider offers; getMixer hands out a proxy for it whatever info is
         * asked for.
         */
        public Mixer.Info[] getMixerInfo() {
            return new Mixer.Info[]{INFO};
        }

        public Mixer getMixer(Mixer.Info info) {
            return line(Mixer.class);
        }

        /**
         * Builds a dynamic proxy of the given interface. The mixer's getLine returns another
         * proxy, typed as Clip.
         */
        private static <T> T line(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> switch (m.getName()) {
                case "getMixerInfo" -> INFO;
                // Only Clip lines are reported as supported, so this mixer serves clips alone.
                case "isLineSupported" -> ((Line.Info) a[0]).getLineClass() == Clip.class;
                case "getLine" -> line(Clip.class);
                case "toString" -> "silent";
                // Primitive non-void results are read from a fresh one-element array, which yields
                // 0, false or '\0'. Void and object results get null.
                default -> m.getReturnType().isPrimitive() && m.getReturnType() != void.class
                        ? Array.get(Array.newInstance(m.getReturnType(), 1), 0) : null;
            }));
        }
    }
}
