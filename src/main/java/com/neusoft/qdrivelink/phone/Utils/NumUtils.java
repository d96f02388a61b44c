/*
 * Phone-number helpers: a format check by regular expression, removal of dashes and spaces, and a
 * phone-state permission check.
 */
package com.neusoft.qdrivelink.phone.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumUtils {
    private static boolean match(String regex, String str) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * The result depends only on whether READ_PHONE_STATE is granted.
     */
    public static boolean simReady(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int i = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (i != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }


    public static String delRedundancy(String number) {
        // For example, "010-1234 5678" becomes "01012345678".
        return number.replace("-", "").trim().replace(" ", "");
    }

    public static boolean isTel(String tel) {
        // Allows an optional "+", one to three digits, then digits, spaces and dash-led groups. So
        // "1" fails, while "12" and "+86 138-0000 0000" pass, and any letter fails.
        return match("^[+]{0,1}(\\d){1,3}[ ]?[-]?[\\d ]+([-][\\d ]+)*$", tel);
    }
}
