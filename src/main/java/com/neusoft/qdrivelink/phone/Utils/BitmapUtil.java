package com.neusoft.qdrivelink.phone.Utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns a contact icon into a string, so it can be stored with the frequent contacts.
 */
public class BitmapUtil {

    /**
     * Base64 of the bitmap compressed as JPEG at the given quality (0-100).
     */
    public static String bitmaptoString(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
