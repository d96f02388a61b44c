/*
 * Keeps contact beans ordered by pinyin and finds where a typed name falls among them.
 * insertBySort and getBrace are binary searches over an already sorted list, one by
 * SortBean.compareTo and one by pinyin name. getPositonbyPinyin scans the leading entries, then
 * brackets the query's pinyin range with two getBrace calls and tries exact, homophone and
 * same-syllable matches. It returns a SearchResultBean holding the match kind and the index. The
 * shared instance also serves as a Comparator on sort keys.
 */
package com.neusoft.qdrivelink.phone.Utils;

import androidx.annotation.Nullable;

import com.neusoft.qdrivelink.phone.bean.SearchResultBean;
import com.neusoft.qdrivelink.phone.bean.SortBean;
import com.neusoft.qdrivezeusbase.utils.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class PinyinUtil implements Comparator<SortBean> {

    private static volatile PinyinUtil instance;

    public static PinyinUtil getInstance() {
        if (instance == null) {
            instance = new PinyinUtil();
        }
        return instance;
    }

    /**
     * Equal keys move low rightward, and the last probed index is returned, which can sit one
     * entry either side of the boundary. With names A, B, C, key B gives 2 and key A gives 0; an
     * empty list gives 0.
     */
    public static int getBrace(ArrayList<SortBean> sortBeans, SortBean sortBean) {
        int m = 0;
        int low = 0;
        int high = sortBeans.size() - 1;
        while (low <= high) {
            m = (low + high) >> 1;
            int comparison = sortBean.getPinyinName().compareTo(sortBeans.get(m).getPinyinName());
            if (comparison < 0) high = m - 1;
            else low = m + 1;
        }
        return m;
    }

    /**
     * The control character with code 31, which is stripped from stored pinyin before it is
     * compared with the query.
     */
    static char emoji = 31;

    @Nullable
    private static SearchResultBean getSearchExact(ArrayList<SortBean> sortBeans, SortBean sortBean, int funcLimit) {
        //tag: 0 精确匹配 1 音调 2 音节 5模糊匹配
        int tag = -1, tag2 = -1, tag3 = -1;
        int limit = sortBeans.size() > funcLimit ? funcLimit : sortBeans.size();
        LogUtils.e("limit:" + limit);
        for (int i = 0; i < limit; i++) {
            SortBean itemBean = sortBeans.get(i);

            if (filterEmoji(itemBean.getName()).equals(sortBean.getName())) {
                LogUtils.e("精确匹配:" + sortBean.getName());
                return new SearchResultBean(0, i);
            }
            //按照音节匹配,匹配最早项
            if (tag == -1 && itemBean.getPinyin().replace("" + emoji, "").equals(sortBean.getPinyin())) {
                LogUtils.e(itemBean.getName() + "按音节相同查找匹配项:" + itemBean.getName());
                tag = i;
            }
            //按照汉字,匹配最早项
            if (tag2 == -1 && tag == -1 && filterEmoji(itemBean.getName()).contains(sortBean.getName())) {
                LogUtils.e(itemBean.getName() + "按汉字查找近似匹配项:" + itemBean.getName());
                tag2 = i;
            }
            if (tag3 == -1 && tag2 == -1 && itemBean.getPinyin().replace("" + emoji, "").contains(sortBean.getPinyin())) {
                LogUtils.e("按拼音查找近似匹配项:" + itemBean.getName());
                tag3 = i;
            }
        }
        if (tag != -1) {
            LogUtils.e("getSearchExact相似");
            return new SearchResultBean(2, tag);
        } else if (tag2 != -1) {
            LogUtils.e("getSearchExact部分匹配汉字");
            return new SearchResultBean(5, tag2);
        } else {
            LogUtils.e("getSearchExact部分匹配拼音");
            return new SearchResultBean(5, tag3);
        }
    }

    public static SearchResultBean getPositonbyPinyin(ArrayList<SortBean> sortBeans, SortBean sortBean) {
        long start = System.currentTimeMillis();
        SearchResultBean temp = getSearchExact(sortBeans, sortBean, 15000);
        if (temp != null && temp.getMatch() == 0) return temp;
        String text = sortBean.getPinyin();
        LogUtils.e("匹配中:" + text + "---" + sortBean.getName());
        // The query's pinyin must be non-empty for this index to exist.
        char firstChar = text.toCharArray()[0];
        String pinyin = "a";
        // For "zhang" the lower key becomes "Zzhang"; a first character that is not an ASCII
        // letter gets the prefix "a" instead.
        if ((firstChar >= 'a' && firstChar <= 'z') || (firstChar >= 'A' && firstChar <= 'Z')) pinyin = (firstChar + "").toUpperCase();
        sortBean.setPinyinName(pinyin + text);
        int index = PinyinUtil.getBrace(sortBeans, sortBean);
        int low = index;
        // Steps back one to cover getBrace landing past the first candidate; a low of 0 is
        // kept as is.
        low = low > 0 ? low - 1 : low;
        // Appending U+FFFF puts the key after every pinyin name with the same start, so "Zzhang"
        // plus U+FFFF sorts after "Zzhangsan" and this search finds the end of the range.
        sortBean.setPinyinName(pinyin + sortBean.getPinyin() + '\uFFFF');
        int high = PinyinUtil.getBrace(sortBeans, sortBean);
        // high is exclusive. It is pushed one further, without passing the list size, because
        // getBrace may stop one entry short.
        high = high + 1 <= sortBeans.size() ? high + 1 : high;
        LogUtils.e("high:" + high + "-low" + low);
        //精确匹配
        if (low > 15000 && (high - low) <= 15000) {
            for (int m = low; m < high; m++) {
                SortBean itemBean = sortBeans.get(m);
                if (filterEmoji(itemBean.getName()).equals(sortBean.getName())) {
                    LogUtils.e("精确匹配:" + sortBean.getName());
                    return new SearchResultBean(0, m);
                }
            }
        }
        //同音字匹配
        if ((high - low) <= 1000) {
            String pinyinSel = ChineseSpelling.getInstance().getSelling(sortBean.getName(), true);
            for (int m = low; m < high; m++) {
                SortBean itemBean = sortBeans.get(m);
                String pinyinItem = ChineseSpelling.getInstance().getSelling(itemBean.getName(), true);
                LogUtils.e("同音匹配:" + low + "itme_pinyin" + pinyinItem + itemBean.getName() + "_" + pinyinSel);
                if (pinyinItem.equals(pinyinSel)) {
                    return new SearchResultBean(1, m);
                }
            }
        }
        //同音节匹配
        for (int m = low; m < high; m++) {
            SortBean itemBean = sortBeans.get(m);
            String pinyinItem = ChineseSpelling.getInstance().getSelling(itemBean.getName());
            LogUtils.e("同音节匹配:" + low + "itme_pinyin" + pinyinItem + "_" + sortBean.getPinyin());
            if (pinyinItem.equals(sortBean.getPinyin())) {
                return new SearchResultBean(2, m);
            }
        }
        LogUtils.e("同音节匹配:" + low + "-" + (System.currentTimeMillis() - start));
        LogUtils.e("temp匹配:" + temp.getMatch() + "-" + temp.getPosition());


        // Falls back to the leading-scan result (kind 2 or 5) when that scan found an index;
        // otherwise the result is kind 6 at low.
        if (temp.getPosition() != -1) {
            LogUtils.e("已匹配:" + temp.getMatch());
            return temp;
        }
        //未匹配
        return new SearchResultBean(6, low);
    }

    /**
     * The list must already be in compareTo order. Equal beans push low rightward, so a new bean
     * goes after its equals; inserting B into A, C gives low 1.
     */
    public static void insertBySort(ArrayList<SortBean> sortBeans, SortBean sortBean) {
        int low = 0;
        int high = sortBeans.size() - 1;
        while (low <= high) {
            int middle = (high + low) >> 1;
            int comparison = sortBean.compareTo(sortBeans.get(middle));
            if (comparison < 0) high = middle - 1;
            else low = middle + 1;
        }
        sortBeans.add(low, sortBean);
    }

    /**
     * Only the first reading of the first character is used. pinyin4j readings end in a tone
     * digit, so "张" gives "zhang1" and then "Zhang1".
     */
    public String getPinyinCapital(String nameString) {
        String pinyinString = CharacterParserUtil.convertPinyin(nameString);
        if (pinyinString.indexOf((System.getProperty("line.separator"))) != -1) {
            pinyinString = pinyinString.substring(0, pinyinString.indexOf(System.getProperty("line.separator")));
        }

        if (pinyinString.length() > 1) {
            char[] chars = pinyinString.toCharArray();
            if (chars[0] >= 'a' && chars[0] <= 'z') {
                chars[0] -= 32;
            }
            return String.valueOf(chars);
        }

        // With an empty or one-character reading the name itself goes through UnicodeGBK2Alpha; an
        // empty result becomes "Z".
        String result = UnicodeGBK2Alpha.getFirstCharOfString(nameString);
        if (result.length() > 0) {
            result = UnicodeGBK2Alpha.getFirstCharOfString(result);
        } else {
            result = "Z";
        }

        return result;
    }

    /**
     * An empty string throws. "li" gives "L"; "李" falls through to its reading and also gives "L";
     * a digit has no reading and gives "#".
     */
    public String getSortKey(String sortKeyString) {
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (key.matches("[A-Z]")) {
            return key;
        }

        String pinyinString = CharacterParserUtil.convertPinyin(key);
        if (pinyinString.length() > 1) {
            return pinyinString.substring(0, 1).toUpperCase();
        }

        return "#";
    }

    @Override
    public int compare(SortBean lhs, SortBean rhs) {
        if (lhs.getSortKey().equals(rhs.getSortKey())) {
            return 0;
        } else if (rhs.getSortKey().equals("#")) {
            return -1;
        } else if (lhs.getSortKey().equals("#")) {
            return 1;
        } else {
            return lhs.getSortKey().compareTo(rhs.getSortKey());
        }
    }


    /**
     * Removes every character beyond the Basic Multilingual Plane, which covers most emoji, and
     * any lone surrogate.
     */
    public static String filterEmoji(String str) {
        return str.replaceAll("[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]", "");
    }

}
