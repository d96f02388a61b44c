/*
 * Generic RecyclerView adapter for search results, with binding left to a subclass's bindItem and
 * one row layout for all items. getItemViewType returns that layout id, and onCreateViewHolder
 * forwards it to getLayoutId, so subclasses receive the layout resource as holderId.
 * SearchViewHolder caches child views by id across binds.
 */
package com.neusoft.qdrivelink.phone.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.qdrivelink.R;

import java.util.List;

public abstract class SearchListAdapter<T> extends RecyclerView.Adapter<SearchListAdapter.SearchViewHolder> {
    private List<T> items;

    public SearchListAdapter(List<T> items) {
        this.items = items;
    }


    public abstract void bindItem(SearchViewHolder holder, T item, int position);

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    /**
     * holderId here is always R.layout.item_phone_search, the value getItemViewType returns.
     */
    public abstract int getLayoutId(int holderId);

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SearchViewHolder.create(parent, getLayoutId(viewType));
    }

    /**
     * Replaces the backing list without notifying; the caller must call a notify method afterward.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // items must be non-null, because the constructor and setItems store whatever they are
        // given.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_phone_search;
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private SparseArray<View> views;

        private SearchViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            views = new SparseArray<View>();
        }

        public static SearchViewHolder create(ViewGroup parent, int layoutId) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new SearchViewHolder(view);
        }

        public void setText3(int viewId, String value) {
            TextView tv = getView(viewId);
            tv.setText(value);
        }

        /**
         * Caches each child on its first lookup, and a null result is retried on the next call.
         * The unchecked cast fails at the caller's assignment if the type is wrong.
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
