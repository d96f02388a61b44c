/*
 * Groups static state and helpers for the music screens. It holds numeric constants, string keys,
 * the bound play service and binder, shared song lists with a current queue index, and conversions
 * for millisecond durations and dp values. The static fields are shared by every caller in the
 * process. All of them start null except currentIndex, which starts at -1.
 */
package com.neusoft.qdrivelink.music.customview;

import android.content.Context;
import android.util.TypedValue;

import com.neusoft.qdrivelink.music.bean.AudioItem;
import com.neusoft.qdrivelink.music.service.MusicPlayService;

import java.util.List;

public class MusicUtils {
    public static final int STATE_1 = 0x01;
    public static final int STATE_2 = 0x02;
    public static final int STATE_3 = 0x03;
    public static final int STATE_4 = 0x04;
    public static final int STATE_5 = 0x05;
    public static final int STATE_6 = 0x06;
    public static final int STATE_7 = 0x07;
    public static final int STATE_8 = 0x08;
    public static final int STATE_9 = 0x09;
    public static final int STATE_16 = 0x10;
    public static final int STATE_17 = 0x11;
    public static final int STATE_18 = 0x12;
    public static final int STATE_19 = 0x13;
    public static final String songIdKey = "key_songid";
    public static final String albumNameKey = "key_aublmname";
    public static final String localAutoAlbumKey = "localautoalbum";
    public static MusicPlayService.MusicPlayBinder playerBinder = null;
    public static MusicPlayService musicService = null;
    public static List<AudioItem> allSongs;
    public static List<AudioItem> recentSongs;
    public static List<AudioItem> favoriteSongs;
    public static List<AudioItem> queue;
    public static int currentIndex = -1;

    public static final int CODE_257 = 0x0101;
    public static final int CODE_258 = 0x0102;
    public static final int CODE_259 = 0x0103;
    public static final int CODE_260 = 0x0104;
    public static final int CODE_261 = 0x0105;
    public static final int CODE_262 = 0x0106;
    public static final int CODE_263 = 0x0107;
    public static final int CODE_264 = 0x0108;
    public static final int CODE_265 = 0x0109;

    // 格式化为 mm:ss，整天与整小时部分被舍去
    public static String formatDuration(long duration) {
        String totalTime;
        // Strips whole days, then whole hours, and keeps the minutes of the remaining hour. For
        // 3,725,000 ms (1 h 2 min 5 s) there is no whole day, and 3,725,000 % 3,600,000 = 125,000,
        // so minute1 = 2, second1 = 5 and the result is "02:05".
        long minute1 = ((duration - ((duration / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24)))
                % (1000 * 60 * 60)) / (1000 * 60);
        long second1 = (((duration - ((duration / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24)))
                % (1000 * 60 * 60))
                - (minute1 * 60 * 1000)) / 1000;
        long millisecond1 = ((duration - ((duration / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24)))
                % (1000 * 60 * 60))
                - (minute1 * 60 * 1000)
                - (second1 * 1000);
        String millisecond;

        // Each part is zero-padded to two digits; after the reductions above, minutes and seconds
        // are always below 60.
        if (minute1 < 10) {
            totalTime = "0" + minute1;
        } else {
            totalTime = "" + minute1;
        }
        if (second1 < 10) {
            totalTime = totalTime + ":0" + second1;
        } else {
            totalTime = totalTime + ":" + second1;
        }
        if (millisecond1 < 10) {
            millisecond = "0" + millisecond1;
        } else {
            millisecond = "" + millisecond1;
        }

        return totalTime;
    }

    /**
     * Returns the duration's minutes and seconds as a total count of seconds, dropping whole hours
     * and days like formatDuration, by building the same mm:ss string and parsing it back.
     */
    public static int toTotalSeconds(long duration) {
        String totalTime;
        long minute1 = ((duration - ((duration / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24)))
                % (1000 * 60 * 60)) / (1000 * 60);
        long second1 = (((duration - ((duration / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24)))
                % (1000 * 60 * 60))
                - (minute1 * 60 * 1000)) / 1000;
        long millisecond1 = ((duration - ((duration / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24)))
                % (1000 * 60 * 60))
                - (minute1 * 60 * 1000)
                - (second1 * 1000);
        String millisecond;
        if (minute1 < 10) {
            totalTime = "0" + minute1;
        } else {
            totalTime = "" + minute1;
        }
        if (second1 < 10) {
            totalTime = totalTime + ":0" + second1;
        } else {
            totalTime = totalTime + ":" + second1;
        }
        if (millisecond1 < 10) {
            millisecond = "0" + millisecond1;
        } else {
            millisecond = "" + millisecond1;
        }

        int seconds;
        // Parses the text before the colon as minutes and the text after it as seconds, so "02:05"
        // gives 2*60 + 5 = 125. Durations of an hour or more wrap, so 3,725,000 ms yields 125, not
        // 3,725.
        seconds = Integer.valueOf(totalTime.substring(0, totalTime.indexOf(':'))) * 60
                + Integer.valueOf(totalTime.substring(totalTime.indexOf(':') + 1, totalTime.length()));
        return seconds;    }

    /**
     * Converts dp to pixels using the context's display density and truncates toward zero; at
     * density 2.0, 6 dp gives 12 px.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

}
