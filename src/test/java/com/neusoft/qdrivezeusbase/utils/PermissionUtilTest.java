/*
 * Checks that PermissionUtil.requestPermission answers a two-permission request with exactly one
 * listener callback, and that the user's answer decides which one. The helper ask runs the request
 * in a Robolectric activity, sends back a grant or refusal for each permission, and returns the
 * callbacks it recorded.
 */
package com.neusoft.qdrivezeusbase.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private final StringBuilder calls = new StringBuilder();

    private final PermissionUtil.PermissionListener listener = new PermissionUtil.PermissionListener() {
        public void okOnclick() { calls.append("ok;"); }
        public void onRefusePermission() { calls.append("refuse;"); }
        public void onRefusePermissionAndSettings() { calls.append("settings;"); }
    };

    /** Asks for two permissions; the user answers with grant (true) or refusal per permission. */
    private String ask(boolean contacts, boolean location, boolean askAgain) {
        // Emptied first, so the returned string holds only this request's callbacks.
        calls.setLength(0);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Sets what shouldShowRequestPermissionRationale gives for contacts, which is what
        // separates the refuse case from the settings case.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, askAgain);
        PermissionUtil.requestPermission(activity, listener, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, matched by position to the names
        // read back from the request.
        int[] results = {contacts ? 0 : -1, location ? 0 : -1};
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        return calls.toString();
    }

    @Test
    public void oneCallbackForTheWholeSet() {
        assertEquals("ok;", ask(true, true, false));
        // Contacts refused while the rationale can still be shown gives refuse; refused with no
        // rationale left gives settings.
        assertEquals("refuse;", ask(false, true, true));
        assertEquals("settings;", ask(false, true, false));
    }
}
