// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

import javax.microedition.media.Player;

/** The music (".mid", one track at a time) and the sound effects the game asks for by name. */
public class MusicPlayer {
    static Player music;
    /** Volume 0..100 for every player, set by the options' level through playTrack. */
    static int volume = 100;

    public static void playMidi(String path, boolean loop) {
        stop();
        if (Audio.isSoundEnabled()) {
            music = SoundPlayer.open(path, "audio/midi", loop ? -1 : 1);
            if (music != null) {
                SoundPlayer.start(music);
            }
        }
    }

    /** A sound effect; the second argument (always 0 in the game) is not used. */
    public static void playWav(String path, int unused) {
        SoundPlayer.play(path, false);
    }

    /** Sets the volume (0..100) from the options' level value. */
    public static void playTrack(int level) {
        volume = level < 0 ? 0 : level > 100 ? 100 : level;
        if (music != null) {
            SoundPlayer.setLevel(music);
        }
    }

    /** Stops and closes the music track. */
    public static void stop() {
        if (music != null) {
            SoundPlayer.close(music);
            music = null;
        }
    }

    /** Stops the music track and keeps it, so restart can play it again. */
    static void pause() {
        if (music != null) {
            try {
                music.stop();
            } catch (Throwable e) {
            }
        }
    }

    static void restart() {
        if (music != null) {
            pause();
            try {
                music.setMediaTime(0);
            } catch (Throwable e) {
            }
            SoundPlayer.start(music);
        }
    }

    static boolean isPlaying() {
        return music != null && music.getState() == Player.STARTED;
    }
}
