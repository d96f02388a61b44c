/*
 * Shows a dialog-style view that searches for link devices through WifiInterconnectionManager,
 * lists them and connects to one, either when a row is tapped or automatically when the remembered
 * device shows up. initView restores the last device from preferences and, if AUTO_LINK is set,
 * calls startFindWifi. startFindWifi picks the mode, arms two timed runnables and calls linkWifi,
 * which registers this view as the manager's callback. Device lists come back through
 * replayDeviceList and are applied on the UI thread. A successful connection arrives in
 * replyConnectSuccess, which closes the dialog. MyHandler turns message 0 into showing the dialog
 * and message 1 into ending the searching display.
 */
package com.neusoft.qdrivelink.wifilink;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.neusoft.interconnection.WifiInterconnectionManager;
import com.neusoft.interconnection.bean.SearchDevice;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.wificonnection.WifiConnectionCallback;
import com.neusoft.qdrivelink.MainActivity;
import com.neusoft.qdrivelink.MyApplication;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.mine.setting.SettingNoOp;
import com.neusoft.qdrivezeusbase.rvadapter.BaseQuickAdapter;
import com.neusoft.qdrivezeusbase.utils.LogUtils;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;
import com.neusoft.qdrivezeusbase.utils.StringUtils;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;
import com.neusoft.qdrivezeusbase.view.button.StateButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * One object takes both adapter row taps and the manager's discovery and connection replies.
 */
public class LinkDialog extends BaseLayoutView implements
        BaseQuickAdapter.OnItemClickListener,
        WifiConnectionCallback {

    @ViewInject(R.id.fl_link_dialog)
    private FrameLayout fl_link_dialog;

    @ViewInject(R.id.iv_dialog_help)
    private ImageView iv_dialog_help;

    @ViewInject(R.id.tv_cancel)
    private StateButton tv_cancel;

    @ViewInject(R.id.tv_refresh)
    private StateButton tv_refresh;

    @ViewInject(R.id.rv_link)
    private RecyclerView rv_link;

    @ViewInject(R.id.tv_dialog_title)
    private TextView tv_dialog_title;

    /**
     * Visible while a search runs; it is hidden by message 1 or by the Wi-Fi-off hint in linkWifi.
     */
    @ViewInject(R.id.pb_dialog_loading)
    private ProgressBar pb_title_loading;

    private LinkAdapter linkAdapter;
    /**
     * Each startFindWifi call builds a new instance, and replyConnectSuccess removes only the one
     * referenced at that moment.
     */
    private Runnable showDialogRunnable;
    private Runnable stopSearchRunnable;
    private MyHandler handler;
    /**
     * It is cleared after the first automatic connect and never set back, so replayDeviceList
     * auto-connects at most once per instance.
     */
    private boolean noConnect = true;
    private boolean isSearching = false;
    private final int WUGAN_LINK = 1;
    private final int WIFI_LINK = 0;
    TextView emptyView;
    /**
     * It starts as WIFI_LINK and is overwritten from the WUGAN_LINK preference on every
     * startFindWifi call.
     */
    int type = WIFI_LINK;
    List<SearchDevice> newlist = new ArrayList<>();
    /**
     * The last device the user picked, read from LINK_HISTORY. It drives auto-connect matching and
     * the adapter's highlighted row; it stays null when there is no history.
     */
    SearchDevice rememberLink;
    /**
     * It is set only by the two-argument constructor and cleared in dismissDialog. It chooses the
     * delayed-show path in startFindWifi.
     */
    private boolean isFirst;

    public LinkDialog(Context context) {
        super(context);
        initView(context);
    }

    public LinkDialog(Context context,boolean isFirst) {
        super(context);
        // This must be assigned before initView, because initView can reach startFindWifi, which
        // reads isFirst.
        this.isFirst=isFirst;
        initView(context);
    }

    public LinkDialog(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LinkDialog(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * dismissCustomDialog also clears the list and all pending handler work. After that, any
     * connect attempt is cancelled and the server is stopped. In link mode 1 it notifies
     * MainActivity.mainHandler with message 1, if that handler exists.
     */
    @Event(value = R.id.tv_cancel)
    private void cancel(TextView tv){
        dismissCustomDialog();
        WifiInterconnectionManager.getInstance(getViewContext()).cancelWifiDirectConnect();
        WifiInterconnectionManager.getInstance(getViewContext()).stopWifiServer();
        if (LinkConfig.getInstance().getLinkMode()==1){
            Handler messageHandler = MainActivity.mainHandler;
            if (messageHandler!=null){
                messageHandler.sendEmptyMessage(1);
            }
        }
    }

    @Event(R.id.iv_dialog_help)
    private void help(ImageView tv){
        // The help view gets 1 for Wi-Fi mode and 2 for the other mode; the dialog is dismissed
        // afterwards either way.
        if (type==WIFI_LINK){
            LinkHelpView.start(this,1);
        }else if (type==WUGAN_LINK){
            LinkHelpView.start(this,2);
        }
        dismissCustomDialog();
    }
    @Event(R.id.fl_link_dialog)
    private void  frameLayout(FrameLayout fl){


    }
    @Event(R.id.tv_refresh)
    private void refresh(TextView tv){
        WifiInterconnectionManager.getInstance(getViewContext()).startWifiDiscovery();
        // Dropping the earlier runnables and messages keeps an old 3000 or 20000 ms timer from
        // ending or reshowing the new search.
        handler.removeCallbacksAndMessages(null);
        startSearch();
    }

    private void initView(Context context) {
        Log.e("LinkDialog","initView");
        // The layout is inflated before injection so the annotated fields resolve. The handler
        // exists before startFindWifi can use it.
        inflate(context, R.layout.layout_dialog_link, this);
        MyXUtils.initViewInject(this);
        handler = new MyHandler();

        linkAdapter = new LinkAdapter();
        rv_link.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter shows this view when the list is empty, so its text doubles as the status
        // line: searching, or a hint to turn Wi-Fi on.
        emptyView = new TextView(mContext);

        LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        emptyView.setLayoutParams(emptyParams);
        emptyView.setTextColor(ContextCompat.getColor(mContext,R.color.link_wifi_hint));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        emptyView.setGravity(Gravity.CENTER);// 居中显示

        linkAdapter.setEmptyView(emptyView);
        linkAdapter.setOnItemClickListener(this);
        tv_cancel.setRadius(new float[]{0f, 0F, 0, 0, 0f, 0f, 24f, 24f});
        tv_refresh.setRadius(new float[]{0, 0, 0, 0, 24f, 24f, 0, 0});

        // The default is an empty string, which leaves rememberLink null, so replayDeviceList
        // returns before trying to auto-connect.
        String link_history = (String) SharedPreferencesUtils.getParam(mContext, "LINK_HISTORY", "");
        if (!StringUtils.isEmpty(link_history)) {
            rememberLink = new Gson().fromJson(link_history, SearchDevice.class);
            linkAdapter.setRememberBean(rememberLink);
        }else {
            LogUtils.e("StringUtils.isEmpty(link_history)");
        }
        rv_link.setAdapter(linkAdapter);


        // The search starts at construction only when auto-link is enabled; otherwise it waits for
        // startSearch or refresh.
        boolean aBoolean = (boolean) SharedPreferencesUtils.getParam(mContext, "AUTO_LINK", false);


        if (aBoolean) {
            //开启自动连接
                startFindWifi();
        }
    }



    /**
     * true maps to device mode 1 and false to 0. The callback is set before the mode is sent so
     * that replies reach this view.
     */
    private void link(boolean type) {
        LogUtils.i("link iswugan:" + type);
        WifiInterconnectionManager.getInstance(mContext).setCallback(this);


        WifiInterconnectionManager.getInstance(mContext).sendDeviceMode(type ? 1 : 0);
    }

    /**
     * 连接wifi
     */
    private void linkWifi() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi enabled or enabling, link always runs. With Wi-Fi off, only non-WUGAN mode
        // proceeds. For example, with WUGAN_LINK true and Wi-Fi off, no link call is made: type is
        // already WUGAN_LINK from startFindWifi, so the hint becomes link_sure_open and the
        // spinner hides.
        if (wifiManager != null && (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED || wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING)) {
            //打开wifi手机可以连接wifi网络
            link((boolean) SharedPreferencesUtils.getParam(mContext, "WUGAN_LINK", false));
        } else {
            //手机无法连接wifi网络
            boolean type = (boolean) SharedPreferencesUtils.getParam(mContext, "WUGAN_LINK", false);
            if (!type) {
                link(type);
            }else {
                //wifi网络未打开进行提示
                if (this.type == WIFI_LINK) {
                    emptyView.setText(getViewContext().getResources().getString(R.string.link_sure));
                } else if (this.type == WUGAN_LINK) {
                    emptyView.setText(getViewContext().getResources().getString(R.string.link_sure_open));
                }
                pb_title_loading.setVisibility(INVISIBLE);
            }
        }

    }

    public void showCustomDialog() {
        showDialog(this);
    }

    /**
     * Unlike a bare dismissDialog, this also empties the list and cancels every pending timer.
     */
    public void dismissCustomDialog() {

        dismissDialog();
        stopLink();
    }

    @Override
    public void dismissDialog() {
        LogUtils.e("dismissDialog isFirst:" + isFirst);
        // Resetting isFirst means any later startFindWifi shows the dialog at once instead of
        // waiting 3000 ms.
        isFirst=false;
        super.dismissDialog();

    }

    @Override
    public void replayDeviceList(List<SearchDevice> list) {


        // The reply is copied here and newlist is replaced inside the posted runnable, so the
        // list held by the adapter is only changed on the UI thread.
        final List<SearchDevice> snapshot = new ArrayList<>(list);
        LogUtils.e("replayDeviceList");
        post(new Runnable() {
            @Override
            public void run() {
                LinkDialog.this.newlist = snapshot;

                // get(0) in the else branch is only reached when at least one element is present.
                if (LinkDialog.this.newlist.size() == 0) {
                    Log.e("WifiDirectManager", "replayDeviceList===0,isFirst:" + isFirst);

                } else {
                    Log.e("WifiDirectManager", "replayDeviceList===" + LinkDialog.this.newlist.size() + ",isFirst:" + isFirst+"k:"+LinkDialog.this.newlist.get(0).getPort());

                }

                // The adapter receives the same list object that newlist now holds.
                linkAdapter.setNewData(LinkDialog.this.newlist);

                // Auto-connect runs only on a first-run dialog, before any automatic connect, and
                // with a remembered device. A row matches only if its MAC, name and type all equal
                // rememberLink's. The first match is connected and the loop stops, so later
                // duplicates are ignored.
                if (isFirst&&noConnect) {
                    if (rememberLink==null){
                        return;
                    }
                    //列表中有上次连接的设备时自动连接
                    for (int i = 0; i < newlist.size(); i++) {
                        if (rememberLink.getMac().equals(newlist.get(i).getMac())&&
                                rememberLink.getName().equals(newlist.get(i).getName())&&rememberLink.getType()==newlist.get(i).getType()){
                            // It is recorded but not saved to preferences, because saveLinkHistory
                            // is called only on a tap.
                            linkCanche=newlist.get(i);


                            WifiInterconnectionManager.getInstance(getViewContext()).connectToDevice(newlist.get(i));

                            noConnect = false;

                            return;
                        }

                    }
                }
            }
        });


    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // The row's own spinner marks the pending connection. History is saved before connecting,
        // so it names the tapped device even if the connection then fails.
        adapter.getViewByPosition(rv_link, position, R.id.pb_item_loading).setVisibility(VISIBLE);
        linkCanche= (SearchDevice) linkAdapter.getData().get(position);
        saveLinkHistory();

        WifiInterconnectionManager.getInstance(getViewContext().getApplicationContext()).connectToDevice((SearchDevice) linkAdapter.getData().get(position));
        Log.e("WifiDirectManager","onItemClick==="+new Gson().toJson(linkAdapter.getData().get(position)));

    }

    /**
     * The device whose connection was last started, whether by tap or by auto-connect;
     * saveLinkHistory persists it.
     */
    private SearchDevice linkCanche;
    @Override
    public void replyConnectSuccess() {
        // The flag and the two EventBus posts happen on the calling thread. Only the dismissal is
        // moved to the UI thread.
        MyApplication.isInitialized = true;
        Log.e("WifiDirectManager","LinkDialog======replyConnectSuccess");
        post(new Runnable() {
            @Override
            public void run() {
                // Removing the show runnable and message 0 stops a delayed first-run show from
                // reopening the dialog after the connection is made.
                handler.removeCallbacks(showDialogRunnable);
                handler.removeMessages(0);
                dismissDialog();
            }
        });



        EventBus.getDefault().post(new SearchDevice());


        EventBus.getDefault().post(new SettingNoOp());
    }

    /**
     * Failure codes are not acted on here, so the list and the spinners stay as they were.
     */
    @Override
    public void replayDiscoverFail(int code) {
    }

    @Override
    public void replyConnectFail(int code) {

    }

    public void saveLinkHistory() {
        // The in-memory copy is updated too, so updateDataConnect can highlight it without
        // re-reading preferences. Both keys get the same JSON; Gson writes null as the text
        // "null", which reads back as a null device.
        rememberLink = linkCanche;
        if (linkCanche != null) {
            LogUtils.e("saveLinkHistory(): linklinkCanche " + linkCanche.getMac());
        }

        SharedPreferencesUtils.setParam(mContext, "LINK_HISTORY", new Gson().toJson(linkCanche));
        SharedPreferencesUtils.setParam(mContext, "LINK_HISTORY_CURRENT", new Gson().toJson(linkCanche));

    }

    @Override
    public void viewDestroy() {



        super.viewDestroy();
    }

    public void startSearch() {

        // The list is emptied first so the empty view's searching text shows while the new results
        // are pending.
        linkAdapter.setNewData(null);

        pb_title_loading.setVisibility(VISIBLE);

        startFindWifi();


    }

    public void stopLink() {
        linkAdapter.setNewData(null);
        handler.removeCallbacksAndMessages(null);
    }



    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that built the
     * view. Message 0 shows the dialog only if none is open yet. Message 1 marks the search as
     * finished.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //对话框未显示时显示对话框
                    if (!BaseLayoutView.isDialogShow()) {
                        showCustomDialog();
                    }
                    break;
                case 1:
                    if (type == WUGAN_LINK) {
                        emptyView.setText(getViewContext().getResources().getString(R.string.link_sure_open));
                    } else if (type == WIFI_LINK) {
                        emptyView.setText(getViewContext().getResources().getString(R.string.link_sure));
                    }
                    pb_title_loading.setVisibility(INVISIBLE);

                    break;
            }
        }
    }

    /**
     * EventBus delivers this on the main thread, so it can touch the adapter directly to refresh
     * the remembered-device mark.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDataConnect(UpdateData updateData) {
        LogUtils.e("updateDataConnect 111" );
        linkAdapter.setRememberBean(rememberLink);
    }

    private void startFindWifi() {

        // The preference maps true to WUGAN_LINK (1) and false to WIFI_LINK (0). help and the
        // hints read the stored type later.
        int aBoolean = (boolean) SharedPreferencesUtils.getParam(mContext, "WUGAN_LINK", false)? WUGAN_LINK : WIFI_LINK;
        type = aBoolean;

        if (aBoolean == WIFI_LINK) {
            tv_dialog_title.setText(getViewContext().getResources().getString(R.string.link_hot));
        } else if (aBoolean == WUGAN_LINK) {
            tv_dialog_title.setText(getViewContext().getResources().getString(R.string.link_hot));
        }
        emptyView.setText(getViewContext().getResources().getString(R.string.link_search));

        showDialogRunnable = new Runnable() {
            @Override
            public void run() {
                //第一次连接时延时显示对话框
                handler.sendEmptyMessage(0);
            }
        };

        stopSearchRunnable = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };



        // On first run with auto-link on, linking starts, the dialog appears after 3000 ms and the
        // search ends after 20000 ms. On first run without auto-link, only the texts change.
        // Otherwise the dialog shows at once and the search ends after 3000 ms.
        if (isFirst) {
            boolean aBoolean2 = (boolean) SharedPreferencesUtils.getParam(mContext, "AUTO_LINK", false);
            if (aBoolean2) {
                //开启自动连接
                linkWifi();

                handler.postDelayed(showDialogRunnable,3000);
                handler.postDelayed(stopSearchRunnable,20000);
            }
        }else {
            linkWifi();

            handler.postDelayed(stopSearchRunnable,3000);
            showCustomDialog();
        }

    }
}
