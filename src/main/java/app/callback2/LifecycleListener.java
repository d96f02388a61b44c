package app.callback2;

public interface LifecycleListener {

    /**
     * Called once when work begins.
     */
    void onStarted();
    /**
     * Called once when that work ends.
     */
    void onFinished();
}
