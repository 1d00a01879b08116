// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sampled sounds (".wav") through javax.microedition.media. One sound plays at a time: playing
 * one stops the one before. Where a player cannot be made or started the game goes on silently.
 */
public class SoundPlayer {
    /** The sampled sound started last, and the one that play(String, boolean) made for itself. */
    private static Player current, owned;

    SoundPlayer() {
    }

    /** A realized player for a resource, looping forever when loops is -1; null when it fails. */
    static Player open(String path, String type, int loops) {
        try {
            Player p = Manager.createPlayer(ResourceLoader.open(path), type);
            p.setLoopCount(loops);
            p.realize();
            return p;
        } catch (Throwable e) {
            return null;
        }
    }

    /** Starts p at the volume of the level setting. */
    static void start(Player p) {
        setLevel(p);
        try {
            p.start();
        } catch (Throwable e) {
        }
    }

    /** Sets p to the volume of the level setting. */
    static void setLevel(Player p) {
        setLevel(p, MusicPlayer.volume);
    }

    /** Sets p to the volume level (0..100). */
    static void setLevel(Player p, int level) {
        try {
            VolumeControl volume = (VolumeControl) p.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(level);
            }
        } catch (Throwable e) {
        }
    }

    static void close(Player p) {
        try {
            p.close();
        } catch (Throwable e) {
        }
    }

    public static BgmPlayer load(String path) {
        return new BgmPlayer(open(path, "audio/x-wav", 1));
    }

    public static void play(String path, boolean loop) {
        stop();
        if (owned != null) {
            close(owned);
            owned = null;
        }
        if (Audio.isMusicEnabled()) {
            owned = current = open(path, "audio/x-wav", loop ? -1 : 1);
            if (current != null) {
                start(current);
            }
        }
    }

    /** Stops the sampled sound playing now. */
    public static void stop() {
        if (current != null) {
            try {
                current.stop();
            } catch (Throwable e) {
            }
        }
    }

    /** Closes every player, music too, so a load has the memory. */
    public static void prepare() {
        Audio.resetAudio();
    }

    /** Closes the sampled sounds (for Audio.resetAudio). */
    static void closeAll() {
        stop();
        if (owned != null) {
            close(owned);
        }
        owned = current = null;
    }

    /** Plays the current music track again from its start. */
    public static void restart() {
        MusicPlayer.restart();
    }

    /** Whether music may play (the sound setting, see Audio). */
    public static boolean isEnabled() {
        return Audio.isSoundEnabled();
    }

    /** The volume of the level setting, 0..100. */
    public static int getVolume() {
        return MusicPlayer.volume;
    }
}
