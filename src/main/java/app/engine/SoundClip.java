package app.engine;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A single WAV sound clip played through the JSR-135 MMAPI Manager.
 * Exceptions (e.g. unsupported audio) are caught and playback is silently skipped.
 */
public final class SoundClip {

    /**
     * Null only when createPlayer itself throws; if a later setup step fails, the player stays
     * non-null but may not be fully prepared.
     */
    private Player player;

    public SoundClip(byte[] wavData, boolean loop) {
        ByteArrayInputStream in = new ByteArrayInputStream(wavData);
        try {
            player = Manager.createPlayer(in, "audio/x-wav");
            SoundManager.register(player);
            // Realize must come before prefetch, and both come before start, so the clip is ready
            // to play when start is called.
            player.realize();
            player.prefetch();
            player.setLoopCount(loop ? -1 : 1);   // -1 = loop forever, 1 = play once
            VolumeControl vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            // 100 is the top of the VolumeControl range 0 to 100.
            vc.setLevel(100);
        } catch (Exception e) {
            // playback failed: start()/stop() stay no-ops if the player was not created
        }
    }

    /** Start (or resume) playback. */
    public final void play() {
        if (player == null) return;
        try {
            player.start();
        } catch (Exception e) {
        }
    }

    /** Stop playback. */
    public final void stop() {
        if (player == null) return;
        try {
            player.stop();
        } catch (Exception e) {
        }
    }
}
