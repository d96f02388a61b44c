/*
 * Click callback carrying the clicked view and its adapter position.
 */
package com.neusoft.qdrivelink.music.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
