/*
 * Wraps one looping MIDI Player for a named resource. play creates it on first use and starts it
 * unless it is started already; stop halts it but keeps it for the next play. Failures in play are
 * printed and swallowed, so player can stay null, and stop then does nothing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Loops the background music "/" + name + ".mid". Without a sound device the emulator logs the
 * failure and the game goes on in silence.
 */
public final class MusicPlayer {

    private final String name;
    Player player;

    public MusicPlayer(final String name) {
        this.name = name;
    }

    /** Starts the music unless it is playing already. */
    public void play() {
        try {
            if (this.player == null) {
                this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + this.name + ".mid"), "audio/midi");
                // -1 repeats the music without end.
                this.player.setLoopCount(-1);
            }
            if (this.player.getState() != Player.STARTED) {
                this.player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (this.player != null && this.player.getState() == Player.STARTED) {
            try {
                this.player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }
}
