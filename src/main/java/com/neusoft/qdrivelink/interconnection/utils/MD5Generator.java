package com.neusoft.qdrivelink.interconnection.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要工具
 */
public class MD5Generator {

    /**
     * MD5 hex digest of a string
     * @param s String to be hashed
     * @return 32-character lowercase hex string
     */
    public static String getMD5EncryptedString(String s) {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset, so non-ASCII input hashes according to that
        // charset.
        byte[] bytes = s.getBytes();
        mdEnc.update(bytes, 0, bytes.length);
        // BigInteger drops leading zeros, so the hex is left-padded to 32 characters. For example,
        // a digest starting with byte 0x0a gives 31 characters before padding.
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * MD5 hex digest of a file
     * @param filePath the file path
     * @return the md5 hex string
     */
    public static String getMD5EncryptedFile(String filePath) throws Exception {
        // Reads in 1024-byte chunks. The stream is closed even if reading throws.
        InputStream fis;
        fis = new FileInputStream(filePath);
        byte[] buffer = new byte[1024];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try {
            int numRead;
            while ((numRead = fis.read(buffer)) != -1) {
                if (numRead > 0) {
                    md5.update(buffer, 0, numRead);
                }
            }
        } finally {
            fis.close();
        }
        byte[] md5Bytes = md5.digest();
        String hexValue = "";
        for (byte md5Byte : md5Bytes) {
            // Masking with 0xff maps a negative byte to 0–255, so (byte) -1 becomes 255 and prints
            // "ff". Values below 16 get a leading "0", so each byte gives two digits and the
            // result is always 32 characters.
            int val = ((int) md5Byte) & 0xff;
            if (val < 16) {
                hexValue += "0";
            }
            hexValue += Integer.toString(val, 16);
        }
        return hexValue;
    }

    /**
     * MD5 hex digest of a file in assets
     * @param context Please ensure the context is available, the best way is to use the application context
     * @param assetFileName the assets asset path
     * @return the md5 hex string
     */
    public static String getMD5EncryptedFile(Context context, String assetFileName) throws Exception {
        // Same digest as the path overload, but read from the app's assets. Throws if the asset
        // cannot be opened.
        InputStream fis;
        fis = context.getResources().getAssets().open(assetFileName);
        byte[] buffer = new byte[1024];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try {
            int numRead;
            while ((numRead = fis.read(buffer)) != -1) {
                if (numRead > 0) {
                    md5.update(buffer, 0, numRead);
                }
            }
        } finally {
            fis.close();
        }
        byte[] md5Bytes = md5.digest();
        String hexValue = "";
        for (byte md5Byte : md5Bytes) {
            int val = ((int) md5Byte) & 0xff;
            if (val < 16) {
                hexValue += "0";
            }
            hexValue += Integer.toString(val, 16);
        }
        return hexValue;
    }

}
