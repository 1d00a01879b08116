// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/**
 * The sound and music settings. The framework keeps them itself, in the record "mf_audio"
 * (byte 0 sound, byte 1 music), since the game's own settings record does not hold them. As the
 * options take them, sound lets the music tracks play (switching it on starts the menu's track)
 * and music lets the effects play (the confirm effect asks for it).
 */
public class Audio {
    private static final String RECORD = "mf_audio";
    private static boolean sound = true, music = true;

    static {
        byte[] saved = ResourceLoader.read(RECORD);
        if (saved != null && saved.length == 2) {
            sound = saved[0] != 0;
            music = saved[1] != 0;
        }
    }

    public static boolean isSoundEnabled() {
        return sound;
    }

    public static boolean isMusicEnabled() {
        return music;
    }

    public static void setSoundEnabled(boolean on) {
        sound = on;
        if (!on) {
            MusicPlayer.stop();
        }
        save();
    }

    public static void setMusicEnabled(boolean on) {
        music = on;
        if (!on) {
            SoundPlayer.stop();
        }
        save();
    }

    private static void save() {
        ResourceLoader.write(RECORD, new byte[]{(byte) (sound ? 1 : 0), (byte) (music ? 1 : 0)});
    }

    /** Stops the music and the sound playing now; the music track is kept for a restart. */
    public static void stopAudio() {
        MusicPlayer.pause();
        SoundPlayer.stop();
    }

    /** Stops and closes every player. */
    public static void resetAudio() {
        MusicPlayer.stop();
        SoundPlayer.closeAll();
    }
}
