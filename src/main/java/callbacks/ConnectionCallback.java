/*
 * Callback with three no-argument notifications: resume, suspend and ready.
 */
package callbacks;

public interface ConnectionCallback {
    void onResume();
    void onSuspend();
    void onReady();
}
