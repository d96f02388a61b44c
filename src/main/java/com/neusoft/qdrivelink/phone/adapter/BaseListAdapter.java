/*
 * Generic RecyclerView adapter that holds a list of items and leaves row layout and binding to
 * subclasses. onCreateViewHolder asks getLayoutId for a layout and inflates it into a
 * BaseViewHolder2. onBindViewHolder passes that holder, the item and its position to bindItem.
 */
package com.neusoft.qdrivelink.phone.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter.BaseViewHolder2> {
    private List<T> items;

    public BaseListAdapter(List<T> items) {
        this.items = items;
    }


    public abstract void bindItem(BaseViewHolder2 holder, T item, int position);

    @Override
    public void onBindViewHolder(BaseViewHolder2 holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    /**
     * Receives the view type RecyclerView passes to onCreateViewHolder; this class does not
     * override getItemViewType, so the value is 0 unless a subclass does.
     */
    public abstract int getLayoutId(int holderId);

    @Override
    public BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder2.create(parent, getLayoutId(viewType));
    }

    /**
     * Only swaps the reference; rows refresh only after the caller notifies the adapter.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BaseViewHolder2 extends RecyclerView.ViewHolder {

        private View rootView;
        private SparseArray<View> views;

        private BaseViewHolder2(View itemView) {
            super(itemView);
            rootView = itemView;
            views = new SparseArray<View>();
        }

        public static BaseViewHolder2 create(ViewGroup parent, int layoutId) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new BaseViewHolder2(view);
        }

        public void setText2(int viewId, String value) {
            TextView tv = getView(viewId);
            tv.setText(value);
        }

        /**
         * Looks each id up once and caches it; a null result is tried again on the next call. The
         * cast is unchecked, so a wrong type fails where the result is assigned.
         */
        public <T extends View> T getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = rootView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }
    }
}
