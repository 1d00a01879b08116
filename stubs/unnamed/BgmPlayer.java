// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

import javax.microedition.media.Player;

/**
 * One loaded sound seen as a player: state 0 when it has none, 3 while it plays and 2 when it is
 * ready but stopped. Where the sound cannot be played the game goes on silently.
 */
public class BgmPlayer {
    private Player player;
    private int volume = -1;

    BgmPlayer(Player player) {
        this.player = player;
    }

    public int getState() {
        if (player == null) {
            return 0;
        }
        return player.getState() == Player.STARTED ? 3 : 2;
    }

    /** Plays the sound from its start. */
    public void start() {
        try {
            player.setMediaTime(0);
        } catch (Throwable e) {
        }
        play();
    }

    public void resume() {
        play();
    }

    public void play() {
        if (player != null && Audio.isSoundEnabled()) {
            SoundPlayer.start(player);
            if (volume >= 0) {
                setVolume(volume);
            }
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Throwable e) {
        }
    }

    public void release() {
        if (player != null) {
            SoundPlayer.close(player);
        }
        player = null;
    }

    public void setVolume(int volume) {
        this.volume = volume;
        SoundPlayer.setLevel(player, volume);
    }

    public int getVolume() {
        return volume < 0 ? MusicPlayer.volume : volume;
    }
}
