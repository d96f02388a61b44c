/*
 * Callback for UsageAccessHelper, which always passes 0 as the result.
 */
package com.neusoft.qdrivelink.interconnection;

public interface UsageAccessListener {
    void onResult(int result);
}
