/*
 * ListView adapter for sorted contacts that supplies sticky section headers and fast-scroll
 * sections, while keeping the header content hidden. setData installs the bean list, the section
 * keys, which must match the beans' sort keys, and an avatar map. getPositionForSection and
 * getSectionForPosition convert between sections and rows by comparing sort keys. getHeaderId
 * groups rows by the first character of their sort key, and getHeaderView records the header
 * height that getHeaderHeight returns. Rows show the name and number, with the check mark hidden.
 */
package com.neusoft.qdrivelink.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.phone.bean.SortBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SortedContactGridAdapter extends BaseAdapter implements StickyHeaderAdapter, SectionIndexer {

    private List<SortBean> sortedBeans;//表项数据
    private ArrayList<String> sectionKeys;//关键字--即段落首字母，可以从sortbeans中得到，这里直接传过来，但是需要确保正确性
    private Context context;
    private HashMap<Long, Bitmap> iconBitmaps;
    /**
     * Height of the last header view handed out, as read in getHeaderView; it stays 0 until a
     * header has been laid out.
     */
    private int headerHeight;

    public SortedContactGridAdapter(Context mContext) {
        this.context = mContext;
        sectionKeys = new ArrayList<String>();
    }

    /**
     * 设置新数据
     *
     * @param sortedBeans 要设置的数据
     * @param keys        -- 段关键字
     */
    public void setData(List<SortBean> sortedBeans, ArrayList<String> keys, HashMap<Long, Bitmap> icon_bitmaps) {
        this.sortedBeans = sortedBeans;
        // Keys are reset first and adopted only when the beans are non-null, so null data yields
        // no sections.
        this.sectionKeys = new ArrayList<String>();
        this.iconBitmaps = icon_bitmaps;
        if (this.sortedBeans == null) {
            return;
        }
        this.sectionKeys = keys;
    }

    /**
     * 复用的 HeaderView，标题始终隐藏.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_contact_list_header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.qd_contact_list_header_headtv);
            holder.headerLayout = (ConstraintLayout) convertView.findViewById(R.id.cl_contact_list_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Read before the view is returned, so a freshly inflated header gives 0, and a real size
        // appears only once a laid-out header is recycled.
        headerHeight = convertView.getHeight();
        String headerStr = "" + sortedBeans.get(position).getSortKey();
        holder.headerText.setText(headerStr);

        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Both the text and its container are hidden on every call, so no header content is ever
        // shown even though the text is set.
        holder.headerText.setVisibility(View.GONE);
        holder.headerLayout.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * 跳转到特定的段标头
     */
    @Override
    public int getPositionForSection(int section) {
        //-- 上下限处理
        if (section >= sectionKeys.size()) {
            // Out-of-range sections are clamped: with 3 keys, section 5 becomes 2 and -1 becomes
            // 0.
            section = sectionKeys.size() - 1;
        } else if (section < 0) {
            section = 0;
        }

        //-- 查找特定头部标题，并更改跳转位置
        String sectionLetter = sectionKeys.get(section);
        // Scans in list order for the first bean whose sort key equals the section key, and
        // returns 0 when none matches.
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
            // The position is clamped to the list bounds, then its sort key is looked up among the
            // keys; -1 comes back if the key is absent.
            position = sortedBeans.size() - 1;
        } else if (position < 0) {
            position = 0;
        }

        String sortKey = sortedBeans.get(position).getSortKey();
        return sectionKeys.indexOf("" + sortKey);
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        ItemViewHolder holder;
        View view;
        if (convertview == null) {
            holder = new ItemViewHolder();
            view = View.inflate(context, R.layout.item_phone_cotacts, null);
            holder.nameView = (TextView) view.findViewById(R.id.qd_phone_list_item_nametv);
            holder.numberView = (TextView) view.findViewById(R.id.qd_phone_list_item_numtv);
            holder.iconView = (ImageView) view.findViewById(R.id.qd_phone_list_item_icon);
            holder.checkView = (ImageView) view.findViewById(R.id.qd_phone_list_item_checkiv);
            view.setTag(holder);
        } else {
            view = convertview;
            holder = (ItemViewHolder) view.getTag();
        }
        holder.nameView.setText(sortedBeans.get(position).getName());
        holder.numberView.setText(sortedBeans.get(position).getNumber());
        holder.checkView.setVisibility(View.GONE);
        Bitmap icon = null;
        if (this.iconBitmaps != null) {
            icon = this.iconBitmaps.get(sortedBeans.get(position).getIcon_id());
        }
        // Every row shows the default avatar resource.
        holder.iconView.setImageResource(R.mipmap.phone_image_touxiang3x);
        return view;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * 获取HeaderViewId 即用于确认不同的header
     *
     * @param position --当前位置
     * @return 段关键字的首字符
     */
    @Override
    public long getHeaderId(int position) {
        // The code of the first character is the id, so all keys starting with A share id 65 and
        // one header; the sort key must be non-empty.
        long id = sortedBeans.get(position).getSortKey().charAt(0);
        return id;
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
        ConstraintLayout headerLayout;
    }
}
