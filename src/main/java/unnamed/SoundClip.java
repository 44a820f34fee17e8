package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A sound clip from the game's resources, played through javax.microedition.media.
 */
public final class SoundClip {
    private Player player;

    /** MIME types are case-insensitive; the type is handed to Manager lower-cased. */
    public SoundClip(String path, String type) throws IOException, MediaException {
        // The type is lower-cased because MIME types are case-insensitive.
        player = Manager.createPlayer(SoundClip.class.getResourceAsStream(path), type.toLowerCase());
    }

    /** Readies the clip on the audio device at the given volume, 0 to 100. */
    public void setDevice(int volume) throws MediaException {
        // Realize comes first, since a player only hands out its controls once realized.
        player.realize();
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        // Not every device offers a VolumeControl; without one the clip plays at its own level.
        if (control != null) {
            control.setLevel(volume);
        }
    }

    /**
     * The playback rate asked for. MIDP 2.0's media API has no rate control, so the clip plays at
     * the rate its file gives.
     */
    public void setRate(int rate) {
    }

    /** Starts the clip from its start: once, or over and over until stop. */
    public void setLoop(boolean loop) throws MediaException {
        // The player is stopped first because setLoopCount is refused while it is started.
        player.stop();
        // -1 loops until stop; 1 plays once.
        player.setLoopCount(loop ? -1 : 1);
        player.start();
    }

    /** Ends the playback and frees the player. */
    public void stop() {
        // A closed player cannot be started again, so this clip is done for good after stop.
        player.close();
    }
}
