/*
 * Shows a two-column grid of pictures plus a title and a step hint for one of four phone types,
 * chosen by an int carried in a Bundle. start builds the Bundle and adds the view on page 6, and
 * the constructor reads the type. init then registers with EventBus, inflates and binds the
 * layout, and calls chooseType, which fills the title and hint and returns the drawable ids the
 * adapter shows. changeMode receives ChangeModeBean events and ignores them.
 */
package com.neusoft.qdrivelink.wifilink;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.mainpage.bean.ChangeModeBean;
import com.neusoft.qdrivezeusbase.rvadapter.BaseQuickAdapter;
import com.neusoft.qdrivezeusbase.rvadapter.BaseViewHolder;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;
import com.neusoft.qdrivezeusbase.view.customview.CustomTitleView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

/**
 * 热点连接手机相关帮助
 **/

public class PhoneHostWifiHelpView extends BaseLayoutView {

    //华为手机
    public static final int HUAWEI = 0x00;
    //小米手机
    public static final int XIAMI = 0x01;
    //oppo手机
    public static final int OPPO = 0x02;
    //vivo手机
    public static final int VIVO = 0x03;
    /**
     * Bundle key written by start and read by the constructor.
     */
    private static final String TYPE = "TYPE";
    @ViewInject(R.id.ctv_title)
    private CustomTitleView ctv_title;
    @ViewInject(R.id.rv_host_wifi_help)
    private RecyclerView recyclerView;
    @ViewInject(R.id.tv_hint)
    private TextView tv_hint;
    //手机类型
    private int type;
    /**
     * Adapter over drawable resource ids; each item becomes one picture cell.
     */
    private BaseQuickAdapter<Integer, BaseViewHolder> adapter;
    @ViewInject(R.id.ll_phone_host_wifi_help)
    private LinearLayout ll_phone_host_wifi_help;

    public PhoneHostWifiHelpView(Context mContext, Bundle data) {
        super(mContext, data);
        // A missing key gives 0, the first phone type.
        type = data.getInt(TYPE, 0);
        init(mContext);
    }

    private void init(Context mContext) {
        // Guarded because EventBus throws on a second registration of the same object.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        inflate(mContext, R.layout.layout_phone_host_wifi_help, this);
        //bind the view with xutils
        MyXUtils.initViewInject(this);
        //选择类型
        List<Integer> paths = chooseType();
        //recycleview初始化
        final LinearLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        // GridLayoutManager is a LinearLayoutManager; vertical orientation fills rows of two, so
        // five pictures give three rows with one picture in the last.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_phone_host_wifi_help) {
            @Override
            protected void convert(BaseViewHolder helper, Integer item) {
                // The item is a drawable id, set straight into the cell's image.
                helper.setImageResource(R.id.iv_show, item);
            }
        };
        recyclerView.setAdapter(adapter);
        // setNewData replaces the list with the pictures from chooseType.
        adapter.setNewData(paths);
    }

    /**
     * Must run after view injection, since it writes to ctv_title and tv_hint. Each case adds its
     * pictures in display order; a type outside 0 to 3 gets an empty list, an empty title and an
     * empty hint, leaving the grid blank.
     */
    private List<Integer> chooseType() {
        List<Integer> paths = new ArrayList<>();
        String title;
        String hint;
        switch (type) {
            case HUAWEI:
                paths.add(R.mipmap.hw_pic1);
                paths.add(R.mipmap.hw_pic2);
                paths.add(R.mipmap.hw_pic3);
                paths.add(R.mipmap.hw_pic4);
                paths.add(R.mipmap.hw_pic5);
                paths.add(R.mipmap.hw_pic6);
                title = "华为手机";
                hint = "步骤：在手机“设置”中找到“移动网络”-“移动网络共享”-“便携式WLAN热点”-“配置WLAN热点”-“AP频段”-“5GHz频段”";
                break;
            case XIAMI:
                paths.add(R.mipmap.xm_pic1);
                paths.add(R.mipmap.xm_pic2);
                paths.add(R.mipmap.xm_pic3);
                paths.add(R.mipmap.xm_pic4);
                title = "小米手机";
                hint = "步骤：在手机“设置”中找到“个人热点”-“设置WLAN热点”-“AP频段”-“5GHz频段”";
                break;
            case OPPO:
                paths.add(R.mipmap.oppo_pic1);
                paths.add(R.mipmap.oppo_pic2);
                paths.add(R.mipmap.oppo_pic3);
                paths.add(R.mipmap.oppo_pic4);
                paths.add(R.mipmap.oppo_pic5);
                title = "OPPO手机";
                hint = "步骤：在手机“设置”中找到“其他无线连接”-“个人热点”-“个人热点设置”-“AP频段”-“5GHz频段”";
                break;
            case VIVO:
                paths.add(R.mipmap.vivo_pic1);
                paths.add(R.mipmap.vivo_pic2);
                paths.add(R.mipmap.vivo_pic3);
                paths.add(R.mipmap.vivo_pic4);
                title = "vivo手机";
                hint = "步骤：在手机“设置”中找到“个人热点”-“热点配置”-“AP频段”-“5GHz频段”";
                break;
            default:
                title = "";
                hint = "";
        }
        ctv_title.setTitle(title);
        tv_hint.setText(hint);
        return paths;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMode(ChangeModeBean event) {
    }

    /**
     * Unlike LinkHelpView.start, this only adds the view on page 6, without touching the menu or
     * SettingView.
     */
    public static void start(BaseLayoutView view, int type) {
        Bundle data = new Bundle();
        data.putInt(TYPE, type);
        view.addViewToPage(6, new PhoneHostWifiHelpView(view.getViewContext(), data), true);
    }
}
