/*
 * Converts org.json trees into plain Java collections and formats distances, durations and dp
 * sizes for display with localized unit strings. The two JSON methods call each other recursively:
 * objects become HashMaps, arrays become Lists, and scalar values are copied as they are.
 */
package com.neusoft.qdrivezeusbase.utils;

import android.content.Context;

import com.neusoft.qdrivezeusbase.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据转换类，支持json各种对象的转换，基础数据类型的转换
 */
public class DataUtils {

    /**
     * 将 {@link org.json.JSONArray}对象转换成在Java中可以识别的{@link List}对象.
     */
    public static List<Object> JsonArray2HashMap(JSONArray ja, HashMap<String, Object> hashMap) {
        // The hashMap argument is only passed on to nested array calls; nothing reads it.
        List<Object> hv = new ArrayList<Object>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                // An element whose read throws JSONException is printed and skipped, so the list
                // can be shorter than the array.
                if (ja.get(i) instanceof JSONObject) {
                    hv.add(JsonObject2HashMap((JSONObject) ja.get(i)));
                } else if (ja.get(i) instanceof JSONArray) {
                    hv.add(JsonArray2HashMap((JSONArray) ja.get(i), hashMap));
                } else {
                    hv.add(ja.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hv;
    }

    /**
     * 将 JSONObject对象转换成在Java中可以识别的HashMap对象.
     */
    public static HashMap<String, Object> JsonObject2HashMap(JSONObject jo) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        Iterator<?> it = jo.keys();
        while (it.hasNext()) {
            try {
                String key1 = (String) it.next();
                if (jo.get(key1) instanceof JSONObject) {
                    m.put(key1, JsonObject2HashMap((JSONObject) jo.get(key1)));
                } else if (jo.get(key1) instanceof JSONArray) {
                    m.put(key1, JsonArray2HashMap((JSONArray) jo.get(key1), m));
                } else {
                    // Every scalar value, JSONObject.NULL included, is also printed to standard
                    // output.
                    System.out.println("key1:" + key1 + "----------jo.get(key1):"
                            + jo.get(key1));
                    m.put(key1, jo.get(key1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return m;
    }

    /**
     * 距离的格式化规则
     */
    public static String formatDistance(int distance, Context context) {
        StringBuffer sBuffer = new StringBuffer();
        // Values under 1000, negatives included, are shown as whole metres: 850 gives 850 followed
        // by the metre string.
        if (distance < 1000) {
            sBuffer.append(distance);
            sBuffer.append(context.getResources().getString(R.string.text_m));
        } else {
            // Integer division by 100 truncates before the float division, which keeps one decimal
            // without rounding: 1234 becomes 12 and then 1.2 km, while 1999 gives 1.9.
            float distanceValue = (float) (distance / 100) / 10;
            sBuffer.append(distanceValue);
            sBuffer.append(context.getResources().getString(R.string.text_km));
        }
        return sBuffer.toString();
    }


    /**
     * 时间的格式化规则
     */
    public static String formatTime(int second, Context context) {
        return formatTime(second, context, false);
    }

    /**
     * 时间的格式化规则
     */
    public static String formatTime(int second, Context context, boolean isShortStep) {
        StringBuffer sBuffer = new StringBuffer();
        if (second < 60) {
            sBuffer.append(second);
            sBuffer.append(context.getResources().getString(R.string.text_second));
        } else {
            // Minutes and hours are truncated, not rounded, so 119 seconds shows as 1 minute.
            int minute = second / 60;
            if (minute < 60) {
                sBuffer.append(minute);
                sBuffer.append(context.getResources().getString(R.string.text_minute));
            } else {
                int hour = minute / 60;
                int minuteLeft = minute % 60;
                sBuffer.append(hour);
                sBuffer.append(context.getResources().getString(R.string.text_hour));
                // In short mode the leftover minutes appear only under two hours. 3725 s gives 1
                // hour 2 minutes in both modes, while 7500 s gives 2 hours 5 minutes normally but
                // only 2 hours in short mode. Zero leftover minutes are left out in both modes.
                if (isShortStep) {
                    if (minuteLeft > 0 && hour < 2) {
                        sBuffer.append(minuteLeft);
                        sBuffer.append(context.getResources().getString(R.string.text_minute));
                    }
                } else {
                    if (minuteLeft > 0) {
                        sBuffer.append(minuteLeft);
                        sBuffer.append(context.getResources().getString(R.string.text_minute));
                    }
                }
            }
        }
        return sBuffer.toString();
    }

    /**
     * 根据手机的分辨率将 dp 转成为 px(像素)
     *
     * @param dpValue dp的值
     * @return px值
     */
    public static int dip2px(Context context, float dpValue) {
        // A null context yields 0 instead of throwing.
        if (context == null) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the truncating cast rounds positive results to the nearest pixel: 10.3
        // dp at density 2.0 is 20.6, plus 0.5 gives 21.1, which becomes 21.
        return (int) (dpValue * scale + 0.5f);
    }

}
