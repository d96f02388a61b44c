package call;

/**
 * Receives the call state from PhoneService as codes: 865 ringing, 866 call ended, 867 outgoing
 * call started, 868 off-hook.
 */
public interface CallStateCallback {

    void onStateChanged(int stateCode);

    /** Told after 866, once the call has ended. */
    void onStateReset();
}
