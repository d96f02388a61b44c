/*
 * Adapter contract for the sticky list headers library, restating its header id and header view
 * methods.
 */
package com.neusoft.qdrivelink.phone.adapter;

import android.view.View;
import android.view.ViewGroup;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public interface StickyHeaderAdapter extends StickyListHeadersAdapter {

  public long getHeaderId(int position);

  public View getHeaderView(int position, View convertView, ViewGroup parent);
}
