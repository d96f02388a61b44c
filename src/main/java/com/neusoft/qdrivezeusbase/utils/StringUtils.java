/*
 * Tests only for null or the empty string; whitespace counts as content.
 */
package com.neusoft.qdrivezeusbase.utils;

public class StringUtils {

    public static boolean isEmpty(String string) {
        if (string == null || string.equals("")) {
            return true;
        }
        return false;
    }

}
