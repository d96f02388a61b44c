/*
 * Stores and reads simple values in one private SharedPreferences file, choosing the typed putter
 * or getter from the value's runtime class. Writes go through apply, so the in-memory preferences
 * change at once and the disk write happens in the background.
 */
package com.neusoft.qdrivezeusbase.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private final static String FILE_NAME = "Q_DRIVE_SHARE_DATE";
    public static final String KEY_DAY_NIGHT = "KEY_DAY_NIGHT";
    public final static String KEY_TRAFFIC = "KEY_TRAFFIC";
    public final static String KEY_NAVI_VOICE_TYPE = "KEY_NAVI_VOICE_TYPE";

    /**
     * 存储
     */
    public static void setParam(Context context, String key, Object object) {
        // A null object throws NullPointerException here. A type other than String, Integer,
        // Boolean, Float or Long matches no branch, so nothing is stored, although apply still
        // runs.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }

        editor.apply();

    }

    /**
     * 获取保存的数据
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        // The default value decides which getter runs, so it must have the stored value's type, or
        // SharedPreferences throws ClassCastException. A default of any other type returns null.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
        // Removes every key in this file only; other preference files are not touched.
        sp.edit().clear().apply();
    }

    /**
     * 清除sp缓存的key对应的值
     */

    public static void clearAll(Context context, String key) {
        // Only the given key is removed, and the other keys stay.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Key names for route calculation options. The class is inner, but its compile-time constants
     * can be read without an instance.
     */
    public class RouteCalcCondition {
        /**
         * 避开拥堵条件key
         */
        public static final String CALC_CONGESTION_CONDITION = "CALC_CONGESTION_CONDITION";

        /**
         * 避开高速条件key
         */
        public static final String CALC_AVOID_HIGH_SPEED_CONDITION = "CALC_AVOID_HIGH_SPEED_CONDITION";

        /**
         * 收费优先条件key
         */
        public static final String CALC_CHARGES_CONDITION = "CALC_CHARGES_CONDITION";

        /**
         * 优先高速条件key
         */
        public static final String CALC_HIGH_SPEED_CONDITION = "CALC_HIGH_SPEED_CONDITION";
    }
}
