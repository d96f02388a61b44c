/*
 * Looks up the Hanyu Pinyin readings of a string's first character with pinyin4j and joins them,
 * putting the system line separator after each one.
 */
package com.neusoft.qdrivelink.phone.Utils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CharacterParserUtil {

    private static String concatPinyinStringArray(String[] pinyinArray) {
        StringBuffer pinyinSbf = new StringBuffer();
        if ((pinyinArray != null) && (pinyinArray.length > 0)) {
            for (int i = 0; i < pinyinArray.length; i++) {
                pinyinSbf.append(pinyinArray[i]).append(System.getProperty("line.separator"));
            }
        }

        return pinyinSbf.toString();
    }


    public static String convertPinyin(String src) {
        // An empty src throws here; a character with no reading yields an empty string.
        String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(src.charAt(0));
        return concatPinyinStringArray(pinyinArray);
    }
}
