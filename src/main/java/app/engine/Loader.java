package app.engine;

/**
 * Static entry point for stopping sound.
 */
public final class Loader {

    /** Makes the sound registry ready at start. */
    public static final void init() {
        SoundManager.init();
    }

    /** Stops all sounds. */
    public static final void stopMusic() {
        // Delegates to SoundManager.stopAll; this class holds no sound state of its own.
        SoundManager.stopAll();
    }
}
