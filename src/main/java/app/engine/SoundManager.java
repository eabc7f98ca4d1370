package app.engine;

import java.util.Vector;

import javax.microedition.media.Player;

/**
 * Knows every player that SoundClip and MidiPlayer make, so that all sound can be stopped at once.
 */
public final class SoundManager {

    private static Vector players;

    /** Starts with no players known. */
    public static final void init() {
        players = new Vector();
    }

    public static final void register(Player player) {
        players.addElement(player);
    }

    /**
     * Stops every known player and releases it, as the game closes; one that fails to stop does
     * not keep the others playing.
     */
    public static final void stopAll() {
        for (int i = 0; i < players.size(); i++) {
            try {
                ((Player) players.elementAt(i)).stop();
                ((Player) players.elementAt(i)).close();
            } catch (Exception e) {
            }
        }
    }
}
