/*
 * Help page view with four tappable entries, each of which opens PhoneHostWifiHelpView with its
 * own index from 0 to 3. The constructor registers the view with the default EventBus and inflates
 * the layout into itself. It then binds fields and click handlers through xUtils injection and
 * sets the title. The click handlers are the private @Event methods, which the injection wires to
 * the matching layout ids.
 */
package com.neusoft.qdrivelink.wifilink;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.mainpage.bean.ChangeModeBean;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;
import com.neusoft.qdrivezeusbase.view.customview.CustomTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class HostWifiHelpView extends BaseLayoutView {
    @ViewInject(R.id.ctv_title)
    private CustomTitleView ctv_title;
    @ViewInject(R.id.ll_host_wifi_help)
    private LinearLayout ll_host_wifi_help;
    @ViewInject(R.id.fl_huawei)
    private ConstraintLayout fl_huawei;
    @ViewInject(R.id.fl_xiaomi)
    private ConstraintLayout fl_xiaomi;
    @ViewInject(R.id.fl_oppo)
    private ConstraintLayout fl_oppo;
    @ViewInject(R.id.fl_vivo)
    private ConstraintLayout fl_vivo;
    @ViewInject(R.id.tv_huawei)
    private TextView tv_huawei;
    @ViewInject(R.id.tv_xiaomi)
    private TextView tv_xiaomi;
    @ViewInject(R.id.tv_oppo)
    private TextView tv_oppo;
    @ViewInject(R.id.tv_vivo)
    private TextView tv_vivo;
    @ViewInject(R.id.divider_host_wifi_help)
    private View divider_host_wifi_help;
    @ViewInject(R.id.tv_setting)
    private TextView tv_setting;

    public HostWifiHelpView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The isRegistered guard avoids EventBus's error when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault()
                .isRegistered(this)) {
            EventBus.getDefault()
                    .register(this);
        }
        // Inflation has to happen before initViewInject, because injection finds the ids among the
        // inflated children, and ctv_title stays null until then.
        ViewGroup.inflate(context, R.layout.layout_host_wifi_help, this);
        MyXUtils.initViewInject(this);
        ctv_title.setTitle("热点连接");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMode(ChangeModeBean changeModeBean) {

    }

    @Event(R.id.fl_huawei)
    private void fl_huawei(ConstraintLayout constraintLayout) {
        // Passes index 0, and the handlers below pass 1, 2 and 3 in order.
        PhoneHostWifiHelpView.start(this, 0);
    }

    @Event(R.id.fl_xiaomi)
    private void fl_xiaomi(ConstraintLayout constraintLayout) {
        PhoneHostWifiHelpView.start(this, 1);
    }

    @Event(R.id.fl_oppo)
    private void fl_oppo(ConstraintLayout constraintLayout) {
        PhoneHostWifiHelpView.start(this, 2);
    }

    @Event(R.id.fl_vivo)
    private void fl_vivo(ConstraintLayout constraintLayout) {
        PhoneHostWifiHelpView.start(this, 3);
    }

}
