/*
 * Binds contact rows (name, number and avatar) into a RecyclerView and reports taps through an
 * OnItemClickListener. setData supplies the contacts, the section keys and a map of avatar bitmaps
 * keyed by icon id. onBindViewHolder reads the beans and the map each time a row is shown, so a
 * new map takes effect on the next bind. Every row is inflated from the contact row layout, and
 * its check mark is always hidden.
 */
package com.neusoft.qdrivelink.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.phone.bean.SortBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactRecyclerAdapter extends RecyclerView.Adapter {

    private List<SortBean> sortedBeans;//表项数据
    private ArrayList<String> sectionKeys;//关键字--即段落首字母，可以从sortbeans中得到，这里直接传过来，但是需要确保正确性
    private Context context;
    /**
     * Avatar cache keyed by each bean's icon id; when it is null, every row shows the default
     * avatar.
     */
    private HashMap<Long, Bitmap> iconBitmaps;
    private int sizeHint;
    private OnItemClickListener clickListener;

    public ContactRecyclerAdapter(Context mContext) {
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
        // Section keys are reset to an empty list first and taken from keys only when the bean
        // list is non-null, so null data leaves no sections.
        this.sectionKeys = new ArrayList<String>();
        this.iconBitmaps = icon_bitmaps;
        if (this.sortedBeans == null) {
            return;
        }
        this.sectionKeys = keys;
    }

    @Override
    public int getItemCount() {
        // A null list, before setData or after setting null, counts as zero rows.
        return sortedBeans != null ? sortedBeans.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.nameView.setText(sortedBeans.get(position).getName());
        itemViewHolder.numberView.setText(sortedBeans.get(position).getNumber());
        itemViewHolder.checkView.setVisibility(View.GONE);
        Bitmap icon = null;
        if (this.iconBitmaps != null) {
            // A bean whose icon id has no entry in the map gets null here, so the default avatar
            // is used below.
            icon = this.iconBitmaps.get(sortedBeans.get(position).getIcon_id());
        }
        if (icon != null) {
            itemViewHolder.iconView.setImageBitmap(icon);
        } else {
            itemViewHolder.iconView.setImageResource(R.mipmap.phone_image_touxiang3x);
        }
        // The listener field is read when the tap happens, so a listener set after binding still
        // receives it; the position is the one captured at bind time.
        itemViewHolder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows shift.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_phone_cotacts, null));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout clickLayout;
        public ImageView checkView, iconView;
        public TextView nameView, numberView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            clickLayout = (ConstraintLayout) itemView.findViewById(R.id.layout_click);
            nameView = (TextView) itemView.findViewById(R.id.qd_phone_list_item_nametv);
            numberView = (TextView) itemView.findViewById(R.id.qd_phone_list_item_numtv);
            iconView = (ImageView) itemView.findViewById(R.id.qd_phone_list_item_icon);
            checkView = (ImageView) itemView.findViewById(R.id.qd_phone_list_item_checkiv);
        }
    }

}
