/*
 * Holds one contact entry for a sortable list: name and number, pinyin forms of the name used for
 * ordering, icon data as a Bitmap or a string, and checked and special flags. Sorting uses
 * pinyinName, while equality and hashing use only number and name. Two entries with the same
 * number and name therefore count as equal even when their pinyin, icons or flags differ.
 */
package com.neusoft.qdrivelink.phone.bean;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Implements the raw Comparable, so compareTo receives an Object and casts it; any list sorted
 * with this ordering must hold only SortBean instances.
 */
public class SortBean implements Comparable{
    private String name;
    private String number;
    private transient Bitmap title_icon; // not stored: title_icon_str carries it
    private String title_icon_str;
    private String sortKey; // 排序时的key
    private String temp_first;
    private String pinyin;// 汉字转换成的拼音
    /**
     * The only key compareTo orders by, so it must be set on every bean before a list of them is
     * sorted.
     */
    private String pinyinName;
    private long icon_id;
    private int checked;

    //是否是特殊项
    private boolean isSpecial = false;
    /**
     * Stays -1 until setRepresentPosition assigns a value.
     */
    private int representPosition = -1;

    @Override
    public int compareTo(@NonNull Object obj) {
        // Orders by String.compareTo on pinyinName, that is, case-sensitively by UTF-16 code unit:
        // "Zhang" sorts before "li" because 'Z' (90) is below 'l' (108). Both beans need a
        // non-null pinyinName here.
        SortBean o = (SortBean) obj;
        return this.pinyinName.compareTo(o.getPinyinName());
    }

    @Override
    public boolean equals(Object obj) {
        SortBean o = (SortBean) obj;
        // Equal only when both number and name match; this bean's number and name must be
        // non-null, and pinyin, icons and flags play no part.
        if (this.getNumber().equals(o.getNumber())
                && this.getName().equals(o.getName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hashes the same fields that equals compares: number and name.
     */
    @Override
    public int hashCode() {
        // A null field contributes 0, so for number "10" and name null the result is 31 * 1567 =
        // 48577, where 1567 = 49 * 31 + 48 is "10".hashCode().
        int result = number != null ? number.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public int getChecked() {
        return checked;
    }

    public long getIcon_id() {
        return icon_id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public int getRepresentPosition() {
        return representPosition;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getTemp_first() {
        return temp_first;
    }

    public Bitmap getTitle_icon() {
        return title_icon;
    }

    public String getTitle_icon_str() {
        return title_icon_str;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public void setIcon_id(long icon_id) {
        this.icon_id = icon_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    public void setRepresentPosition(int representPosition) {
        this.representPosition = representPosition;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setSpecial(boolean special) {
        isSpecial = special;
    }

    public void setTemp_first(String temp_first) {
        this.temp_first = temp_first;
    }

    public void setTitle_icon(Bitmap title_icon) {
        this.title_icon = title_icon;
    }

    public void setTitle_icon_str(String title_icon_str) {
        this.title_icon_str = title_icon_str;
    }

    @Override
    public String toString() {
        // title_icon is printed through Bitmap's toString, which shows the object reference rather
        // than any image data.
        return "SortBean{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", title_icon=" + title_icon +
                ", title_icon_str='" + title_icon_str + '\'' +
                ", sortKey='" + sortKey + '\'' +
                ", temp_first='" + temp_first + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", pinyinName='" + pinyinName + '\'' +
                ", icon_id=" + icon_id +
                ", checked=" + checked +
                ", isSpecial=" + isSpecial +
                ", representPosition=" + representPosition +
                '}';
    }
}
