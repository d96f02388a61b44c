/*
 * RecyclerView adapter that binds each SearchDevice row. It shows the device MAC as the label, a
 * loading indicator driven by the port value, and a marker for the remembered device set through
 * setRememberBean.
 */
package com.neusoft.qdrivelink.wifilink;

import com.neusoft.interconnection.bean.SearchDevice;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivezeusbase.rvadapter.BaseQuickAdapter;
import com.neusoft.qdrivezeusbase.rvadapter.BaseViewHolder;

public class LinkAdapter extends BaseQuickAdapter<SearchDevice, BaseViewHolder> {
    SearchDevice linkHistory;

    @Override
    protected void convert(BaseViewHolder helper, SearchDevice item) {
        helper.setText(R.id.tv_link_name, item.getMac());
        // Port works as a state code here: 0 and 2 pass false, 1 passes true, and any other value
        // makes no call for the indicator.
        if (item.getPort() == 0) {
            helper.setGone(R.id.pb_item_loading, false);
        } else if (item.getPort() == 1) {
            helper.setGone(R.id.pb_item_loading, true);
        }else if(item.getPort() == 2){
            helper.setGone(R.id.pb_item_loading, false);
        }
        // The marker gets true only when mac, name and type all match the remembered device, and a
        // null remembered device, mac or name gives false.
        if (linkHistory != null && linkHistory.getMac() != null && linkHistory.getName() != null) {
            if (linkHistory.getMac().equals(item.getMac()) && linkHistory.getName().equals(item.getName()) && (linkHistory.getType() == item.getType())) {
                helper.setGone(R.id.iv_link_type, true);
            } else {
                helper.setGone(R.id.iv_link_type, false);
            }
        } else {
            helper.setGone(R.id.iv_link_type, false);
        }
    }

    public LinkAdapter() {
        super(R.layout.item_wifi_link);
    }

    /**
     * Applies only to rows bound after this call, because the method does not refresh rows itself.
     */
    public void setRememberBean(SearchDevice linkHistory) {
        this.linkHistory = linkHistory;
    }

}
