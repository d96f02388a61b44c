/*
 * Turns text into pinyin with pinyin4j, one character at a time: a character with readings gives
 * its first reading, in lower case with ü written as v, and any other character is kept as it is.
 * Two output formats, one without tones and one with tone numbers, are built once per instance and
 * picked on each call. The one-argument getSelling passes false for tones.
 */
package com.neusoft.qdrivelink.phone.Utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音: each Chinese character becomes its first lower-case reading, other characters are
 * kept, and characters outside the Basic Multilingual Plane (emoji) become (char) 31, which
 * PinyinUtil strips before comparing.
 */
public class ChineseSpelling {

    /**
     * Created on the first getInstance call and handed out again on every later call.
     */
    private static volatile ChineseSpelling instance;
    private final HanyuPinyinOutputFormat plainFormat = format(HanyuPinyinToneType.WITHOUT_TONE);
    private final HanyuPinyinOutputFormat toneFormat = format(HanyuPinyinToneType.WITH_TONE_NUMBER);

    public static ChineseSpelling getInstance() {
        if (instance == null) {
            instance = new ChineseSpelling();
        }
        return instance;
    }

    /**
     * Builds a format with lower-case letters and ü written as v: 绿 gives lv without tones, or lv4
     * with tone numbers.
     */
    private static HanyuPinyinOutputFormat format(HanyuPinyinToneType toneType) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(toneType);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return format;
    }

    /**
     * 拼音，不带声调
     */
    public String getSelling(String text) {
        return getSelling(text, false);
    }

    /**
     * With tone set, each reading carries its tone number, so only homophones give equal strings.
     */
    public String getSelling(String text, boolean tone) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each half of a surrogate pair is its own char here, so one emoji yields two (char)
            // 31 values.
            if (Character.isSurrogate(c)) {
                builder.append((char) 31);
                continue;
            }
            String[] readings = null;
            try {
                // A character with several readings returns all of them; only the first is kept
                // below.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, tone ? toneFormat : plainFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // pinyin4j gives null for non-Chinese characters, so letters, digits and punctuation
            // pass through unchanged.
            if (readings != null && readings.length > 0) {
                builder.append(readings[0]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
