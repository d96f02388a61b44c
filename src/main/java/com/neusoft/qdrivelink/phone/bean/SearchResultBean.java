/*
 * Carries one search outcome: a match kind taken from the MATCH_ constants, plus an integer
 * position, both readable and writable.
 */
package com.neusoft.qdrivelink.phone.bean;

public class SearchResultBean {
    /**没有找到*/
    public static final int MATCH_NONE_ALL = 6;
    /**部分找到*/
    public static final int MATCH_NONE_PART = 5;
    /**完全匹配*/
    public static final int MATCH_EXACT = 0;
    /**读音匹配*/
    public static final int MATCH_PRONOUNCE = 1;
    /**模糊搜索-相似结果*/
    public static final int MATCH_SIMILAR = 2;

    /**
     * Expected to hold one of the MATCH_ constants; nothing in this class checks the value.
     */
    public int match;
    public int position;

    public SearchResultBean(int match, int position) {
        this.match = match;
        this.position = position;
    }

    public int getMatch() {
        return match;
    }

    public int getPosition() {
        return position;
    }

    public void setMatch(int match) {
        this.match = match;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
