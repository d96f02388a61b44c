/*
 * Checks whether the app can read usage statistics and, if not, shows a dialog that opens the
 * system usage-access settings. checkUsageAccess first makes sure some activity handles that
 * settings action, then probes access by querying usage stats, where a non-empty result counts as
 * granted. The listener receives 0 for granted access, for a confirm and for a cancel, and nothing
 * at all when no settings screen exists. One dialog is created in the constructor and reused on
 * every check.
 */
package com.neusoft.qdrivelink.interconnection;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivezeusbase.view.customview.CustomDialog;

import java.util.List;

public class UsageAccessHelper {
    public Context context;
    private UsageAccessListener listener;
    private CustomDialog dialog;
    public UsageAccessHelper(Context context) {
        this.context = context;
        dialog = new CustomDialog(context);
    }

    /**
     * True when at least one activity matches the usage-access settings action with
     * MATCH_DEFAULT_ONLY; when none does, checkUsageAccess shows nothing and reports nothing.
     */
    private boolean canOpenUsageSettings() {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Queries stats from time 0 up to now; a non-empty list is read as access granted, so an empty
     * history also counts as no access. The service name string is the value of
     * Context.USAGE_STATS_SERVICE.
     */
    private boolean hasUsageAccess() {
        long ts = System.currentTimeMillis();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getApplicationContext().getSystemService("usagestats");
        List<UsageStats> queryUsageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                0, ts);
        return queryUsageStats != null && !queryUsageStats.isEmpty();
    }

    public void checkUsageAccess() {
        if (canOpenUsageSettings()) {
            if (hasUsageAccess()) {
                // The same result 0 is sent here and from both dialog buttons, so the value does
                // not tell the outcomes apart.
                if (listener != null){
                    listener.onResult(0);
                }
            } else {
                dialog.setTitle(context.getResources().getString(R.string.data_permission));
                dialog.setConfirmText(context.getResources().getString(R.string.btnsure));
                dialog.setCancelText(context.getResources().getString(R.string.upgrade_cancel));
                dialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        context.startActivity(intent);
                        dialog.dismissDialog();
                        // The listener fires right after the settings screen is launched, before
                        // the user has changed anything there.
                        if (listener != null){
                            listener.onResult(0);
                        }
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismissDialog();
                        if (listener != null){
                            listener.onResult(0);
                        }
                    }
                });
                dialog.showCustomDialog();
            }
        }
    }

    public void setListener(UsageAccessListener listener) {
        this.listener = listener;
    }
}
