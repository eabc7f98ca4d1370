/*
 * Wraps a MidiPlayer built from the given bytes and loop flag, and forwards play and stop to it
 * whenever a player exists.
 */
package app.engine;

public final class MusicPlayer {
	private MidiPlayer player;

	public MusicPlayer(final byte[] data, final boolean loop) {
		player = new MidiPlayer(data, loop);
	}

	public final void play() {
		if (player != null) {
			this.player.start();
		}
	}

	public final void stop() {
		if (player != null) {
			this.player.stop();
		}
	}
}
