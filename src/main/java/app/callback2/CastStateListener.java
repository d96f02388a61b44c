package app.callback2;

/**
 * Told when the screen capture is ready to cast and when it has been released.
 */
public interface CastStateListener {
    void onStateReady();

    void onStateReleased();
}
