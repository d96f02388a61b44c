/*
 * Computes MD5 digests as lowercase hexadecimal strings from a string, a file path or a bundled
 * asset. The two file variants read the stream in 8192-byte chunks, close it in a finally block,
 * and let I/O errors propagate to the caller.
 */
package com.neusoft.qdrivelink.upgrade.update;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Generator {

    public static String getMD5EncryptedString(String encTarget) {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        mdEnc.update(encTarget.getBytes());
        // Signum 1 makes the digest read as a positive number. toString(16) drops leading zeros,
        // so the loop pads back to 32 digits; a digest starting with byte 0x0a gives 31 digits,
        // then "0a...".
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    public static String getMD5EncryptedFile(String filename)throws Exception {
        InputStream fis;
        byte[] buffer = new byte[8192];
        int sz = -1;
        fis = new FileInputStream(filename);
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            do {
                sz = fis.read(buffer);
                // read returns -1 at end of stream, which ends the loop. Reads of zero bytes are
                // skipped.
                if (sz > 0) {
                    md5.update(buffer, 0, sz);
                }
            } while (sz != -1);
        } finally {
            fis.close();
        }
        //converting bytes to hex
        byte[] bytes=md5.digest();
        String result = "";
        for (byte b : bytes) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two. For
            // example, 0x0a becomes "10a" and then "0a", and byte -1 becomes "1ff" and then "ff".
            result+=Integer.toString( ( b & 0xff ) + 0x100, 16).substring(1);
        }
        return result;
    }

    public static String getMD5EncryptedFile(Context context, String filename)throws Exception {
        InputStream fis;
        byte[] buffer = new byte[8192];
        int sz = -1;
        // Same as the path variant, but reads from the application's assets under the given asset
        // name.
        fis = context.getResources().getAssets().open(filename);
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            do {
                sz = fis.read(buffer);
                if (sz > 0) {
                    md5.update(buffer, 0, sz);
                }
            } while (sz != -1);
        } finally {
            fis.close();
        }
        //converting bytes to hex
        byte[] bytes=md5.digest();
        String result = "";
        for (byte b : bytes) {
            result+=Integer.toString( ( b & 0xff ) + 0x100, 16).substring(1);
        }
        return result;
    }
}
