/*
 * Generic RecyclerView adapter that inflates one row layout per item and leaves filling each row
 * to the subclass's convert. When an empty view is set and the data list is empty, the adapter
 * reports a single item of a separate view type. onCreateViewHolder then wraps the empty view in a
 * full-size FrameLayout instead of inflating a row. Item clicks are wired once per holder and pass
 * the holder's current adapter position to the listener.
 */
package com.neusoft.qdrivezeusbase.rvadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list: one row layout, rows filled by convert, item clicks, and an
 * empty view shown while the list is empty.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * View type of the empty placeholder; normal rows all use 0, so the two never clash.
     */
    private static final int EMPTY_VIEW = 0x111;
    private final int mLayoutResId;
    private List<T> mData = new ArrayList<>();
    private View mEmptyView;
    private OnItemClickListener mOnItemClickListener;

    public BaseQuickAdapter(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    /**
     * Keeps the given list itself; null stands for an empty list.
     */
    public void setNewData(List<T> data) {
        // The list is stored, not copied, so later changes to the caller's list show here after
        // another notify.
        mData = (data == null) ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        // Refreshes so that getItemCount switches at once between the data and the placeholder.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Returns null when no row is laid out at that position, since no holder exists for it then.
     */
    public View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        if (recyclerView == null)
            return null;
        BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
        return (holder == null) ? null : holder.getView(viewId);
    }

    private boolean isShowEmpty() {
        return mEmptyView != null && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        // With 0 items and an empty view set, the count is 1; with 0 items and no empty view, it
        // is 0.
        return isShowEmpty() ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isShowEmpty() ? EMPTY_VIEW : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            FrameLayout emptyLayout = new FrameLayout(parent.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A view can have only one parent, so the empty view is detached from any earlier
            // container first; otherwise addView would throw.
            if (mEmptyView.getParent() != null)
                ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
            emptyLayout.addView(mEmptyView);
            return (K) new BaseViewHolder(emptyLayout);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        final K holder = (K) new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, not captured at creation, because a holder is reused for
                // other positions; NO_POSITION during a pending update is ignored.
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION)
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // The placeholder has no data item, and its position 0 must not index the empty list.
        if (holder.getItemViewType() != EMPTY_VIEW)
            convert(holder, mData.get(position));
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
