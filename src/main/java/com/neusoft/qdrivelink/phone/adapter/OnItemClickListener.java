/*
 * Callback receiving the tapped view and its adapter position.
 */
package com.neusoft.qdrivelink.phone.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
