/*
 * Long-click callback with view and adapter position, returning a boolean.
 */
package com.neusoft.qdrivelink.music.adapter;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
