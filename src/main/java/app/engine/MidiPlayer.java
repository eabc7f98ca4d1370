/*
 * Builds an MMAPI player from in-memory MIDI bytes, then realizes and prefetches it and sets
 * looping and volume. Any exception during setup is swallowed. If the player was never created,
 * start and stop hit a NullPointerException, which their catch blocks absorb, so they have no
 * effect.
 */
package app.engine;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MIDI music player using JSR-135 MMAPI.
 */
public final class MidiPlayer {

    private Player player;

    public MidiPlayer(byte[] data, boolean loop) {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            player = Manager.createPlayer(in, "audio/midi");
            // The player is registered before realize, so it stays registered even if a later
            // setup step throws.
            SoundManager.register(player);
            player.realize();
            player.prefetch();

            // A loop count of -1 repeats forever, and 1 plays once.
            player.setLoopCount(loop ? -1 : 1);

            VolumeControl vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            vc.setLevel(90);
        } catch (Exception e) {
        }
    }


    public final void start() {
        try {
            player.start();
        } catch (Exception e) {
        }
    }

    public final void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }
}
