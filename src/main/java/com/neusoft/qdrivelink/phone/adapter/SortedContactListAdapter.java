/*
 * ListView adapter for choosing contacts from an alphabetically sectioned list with sticky headers
 * and fast scroll. It keeps its own list of selected beans, which addSelected, removeSelected and
 * clearSelected change. getView marks each row as frequent, selected or unselected, checking the
 * frequent contacts in ContactsCallLogHelper before that list. The chosen mark is written back
 * onto the bean. Section lookup matches the section keys against each bean's sort key.
 */
package com.neusoft.qdrivelink.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.phone.Utils.BitmapUtil;
import com.neusoft.qdrivelink.phone.ContactsCallLogHelper;
import com.neusoft.qdrivelink.phone.bean.SortBean;

import java.util.ArrayList;
import java.util.List;

public class SortedContactListAdapter extends BaseAdapter implements StickyHeaderAdapter, SectionIndexer {

    /**
     * Selection owned by this adapter; getSelectedBeans hands out this same list, so changes made
     * by callers alter it too.
     */
    private ArrayList<SortBean> selectedBeans = new ArrayList<>();
    private List<SortBean> sortedBeans;//表项数据
    private ArrayList<String> sectionKeys;//关键字--即段落首字母，可以从sortbeans中得到，这里直接传过来，但是需要确保正确性
    private Context context;

    public SortedContactListAdapter(Context mContext) {
        this.context = mContext;
        sectionKeys = new ArrayList<String>();
    }

    public void addSelected(SortBean selectedBean){
        // If the bean has a title bitmap, its string form from BitmapUtil (argument 100) is stored
        // on the bean before adding; duplicates are not filtered, so adding the same bean twice
        // stores it twice.
        if(selectedBean.getTitle_icon() != null){
            selectedBean.setTitle_icon_str(BitmapUtil.bitmaptoString(selectedBean.getTitle_icon(),100));
        }
        selectedBeans.add(selectedBean);
    }

    /**
     * 复用的 HeaderView.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_contact_list_header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.qd_contact_list_header_headtv);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header text is the row's full sort key.
        String headerStr = "" + sortedBeans.get(position).getSortKey();
        holder.headerText.setText(headerStr);
        return convertView;
    }

    /**
     * 跳转到特定的段标头
     */
    @Override
    public int getPositionForSection(int section) {
        //-- 上下限处理
        if (section >= sectionKeys.size()) {
            // Clamps to the valid range: with 4 keys, section 9 becomes 3 and -2 becomes 0.
            section = sectionKeys.size() - 1;
        } else if (section < 0) {
            section = 0;
        }

        //-- 查找特定头部标题，并更改跳转位置
        String sectionLetter = sectionKeys.get(section);
        // Returns the first row whose sort key equals the section key, or 0 if no row has it.
        for (int i = 0; i < sortedBeans.size(); i++) {
            String headerLetter = sortedBeans.get(i).getSortKey();
            if (TextUtils.equals(sectionLetter, headerLetter)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 得到段标头所在位置
     */
    @Override
    public int getSectionForPosition(int position) {
        //-- 上下限处理
        if (position >= sortedBeans.size()) {
            // Clamps the position, then returns the index of its sort key among the section keys,
            // or -1 if the key is absent.
            position = sortedBeans.size() - 1;
        } else if (position < 0) {
            position = 0;
        }

        String sortKey = sortedBeans.get(position).getSortKey();
        return sectionKeys.indexOf("" + sortKey);
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        // Recomputed on every bind, so a recycled row never keeps the previous row's mark.
        int checkFlag = 0;//默认未选中
        ItemViewHolder holder;
        View view;
        if (convertview == null) {
            holder = new ItemViewHolder();
            view = View.inflate(context, R.layout.item_phone_cotacts, null);
            holder.nameView = (TextView) view.findViewById(R.id.qd_phone_list_item_nametv);
            holder.numberView = (TextView) view.findViewById(R.id.qd_phone_list_item_numtv);
            holder.checkView = (ImageView) view.findViewById(R.id.qd_phone_list_item_checkiv);
            holder.iconView = (ImageView) view.findViewById(R.id.qd_phone_list_item_icon);
            view.setTag(holder);
        } else {
            view = convertview;
            holder = (ItemViewHolder) view.getTag();
        }
        //CheckBox只显示
        holder.checkView.setVisibility(View.VISIBLE);
        holder.iconView.setVisibility(View.GONE);
        holder.nameView.setText(sortedBeans.get(position).getName());
        holder.numberView.setText(sortedBeans.get(position).getNumber());

        //检查是否已经选过：常用联系人标记2，其余已选中联系人标记1
        if (ContactsCallLogHelper.frequentContacts != null && ContactsCallLogHelper.frequentContacts.contains(sortedBeans.get(position))) {
            // Frequent contacts take priority, so a bean in both collections gets 2, not 1; both
            // contains checks rely on SortBean's equals.
            checkFlag = 2;
        } else if (selectedBeans != null && selectedBeans.contains(sortedBeans.get(position))) {
            checkFlag = 1;
        }
        // The mark is set as the check view's background, not as its image source.
        holder.checkView.setBackgroundResource(getCheckIcon(checkFlag));
        // The row keeps the mark it shows, so a tap on it selects (0) or deselects (1).
        sortedBeans.get(position).setChecked(checkFlag);
        return view;
    }

    /**
     * 设置新数据
     *
     * @param sortedBeans 要设置的数据
     * @param keys        -- 段关键字
     */
    public void setData(List<SortBean> sortedBeans, ArrayList<String> keys) {
        this.sortedBeans = sortedBeans;
        // Keys start empty and are taken from keys only when the beans are non-null.
        this.sectionKeys = new ArrayList<String>();
        if (this.sortedBeans == null) {
            return;
        }
        this.sectionKeys = keys;
    }

    /**
     * 添加item选中的标志，item占位空间的图片地址
     *
     * @param checkFlag 0 --未选中； 1--已选中； 2--常用联系人
     * @return 图标资源id
     */
    private int getCheckIcon(int checkFlag) {
        int resIcon = 0xff000000;//default
        switch (checkFlag) {
            case 0:
                resIcon = R.mipmap.phone_btn_nochoose3x;
                break;
            case 2:
                resIcon = R.mipmap.phone_btn_choose_d3x;
                break;
            case 1:
                resIcon = R.mipmap.phone_btn_choose_n3x;
                break;
            // Any other flag returns the initial value unchanged.
            default:
                break;
        }
        return resIcon;
    }

    public void clearSelected() {
        // Clears only this adapter's own selection, so frequent contacts stay marked.
        selectedBeans.clear();
    }

    public void removeSelected(SortBean selectedBean){
        // Removes the first element equal to the bean by SortBean's equals; a bean that is not
        // present is ignored.
        selectedBeans.remove(selectedBean);
    }


    /**
     * 获取HeaderViewId 即用于确认不同的header
     *
     * @param position --当前位置
     * @return 段关键字的首字符
     */
    @Override
    public long getHeaderId(int position) {
        // Rows group under headers by the code of their key's first character, so B gives 66; the
        // key must be non-empty.
        long id = sortedBeans.get(position).getSortKey().charAt(0);
        return id;
    }

    public ArrayList<SortBean> getSelectedBeans() {
        // Returns the live list, not a copy.
        return selectedBeans;
    }

    @Override
    public int getCount() {
        return sortedBeans == null ? 0 : sortedBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return sortedBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 得到首字母序列
     */
    @Override
    public Object[] getSections() {
        //一定要确认正确性
        return sectionKeys.toArray(new String[sectionKeys.size()]);
    }

    static final class ItemViewHolder {
        public ImageView checkView, iconView;
        public TextView nameView, numberView;
    }

    class HeaderViewHolder {
        TextView headerText;
    }
}
