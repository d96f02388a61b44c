/*
 * Callbacks with no arguments for when mirroring starts and when it closes.
 */
package app.callback2;

public interface LifecycleListener {

    void onStartMirror();
    void onMirrorClosed();
}
