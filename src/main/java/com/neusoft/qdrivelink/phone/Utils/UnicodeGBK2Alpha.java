package com.neusoft.qdrivelink.phone.Utils;

/**
 * 取首字母: the upper-case initial of each Chinese character or Latin letter; other characters
 * are dropped.
 */
public class UnicodeGBK2Alpha {

    public static String getFirstCharOfString(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String pinyin = ChineseSpelling.getInstance().getSelling(text.substring(i, i + 1));
            char c = pinyin.charAt(0);
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
                builder.append(Character.toUpperCase(c));
            }
        }
        return builder.toString();
    }
}
