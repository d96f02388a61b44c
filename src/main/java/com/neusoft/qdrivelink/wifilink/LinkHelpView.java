/*
 * Shows a connection help screen chosen by an int type carried in a Bundle: three native screens,
 * each with a picture, step text and hint in a scroll view, and one web page picked by the system
 * language. start builds the Bundle, selects a menu and the settings page, then adds the view. The
 * Bundle constructor reads the type before init, and init shows the native or web layout and fills
 * it. The view registers with EventBus in init and unregisters on the title's back button, on the
 * page's toPrePage call, or, for the two Wi-Fi types, when a ChangeViewBean with state 1 arrives.
 */
package com.neusoft.qdrivelink.wifilink;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.mainpage.MainPageView;
import com.neusoft.qdrivelink.mainpage.bean.ChangeViewBean;
import com.neusoft.qdrivelink.mine.setting.SettingView;
import com.neusoft.qdrivelink.mine.setting.help.UseHelpView;
import com.neusoft.qdrivezeusbase.utils.Construct;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;
import com.neusoft.qdrivezeusbase.view.customview.CustomTitleView;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

/**
 * 链接帮助
 **/
public class LinkHelpView extends BaseLayoutView {
    //USB连接帮助
    public static final int USB = 0x00;
    //前置热点连接 -- 热点连接帮助
    public static final int HOST_WIFI = 0x01;
    //WIFI热点 -- 无感连接帮助
    public static final int WIFI = 0x02;
    //链接帮助Web页面
    public static final int LINK_HELP = 0x03;
    /**
     * Bundle key shared by start, which writes the type, and the Bundle constructor, which reads
     * it.
     */
    private static final String TYPE = "TYPE";//链接帮助类型
    @ViewInject(R.id.custom_title)
    private CustomTitleView custom_title;//标题
    @ViewInject(R.id.sl_help)
    private ScrollView sl_help;//帮助
    @ViewInject(R.id.iv_help)
    private ImageView iv_help;//图片
    @ViewInject(R.id.tv_content_hint)
    private TextView tv_content_hint;//提示
    @ViewInject(R.id.tv_content_click)
    private TextView tv_content_click;//点击
    @ViewInject(R.id.tv_content_step)
    private TextView tv_content_step;//步骤
    @ViewInject(R.id.help_web_view)
    private WebView help_web_view;//链接帮助Web页面
    @ViewInject(R.id.ll_link_help)
    private LinearLayout ll_link_help;//链接帮助容器
    /**
     * Only the Bundle constructor sets this; the other three constructors leave it at 0, so they
     * always show the USB screen.
     */
    private int type;//类型

    //Constructor
    public LinkHelpView(Context mContext) {
        super(mContext);
        init(mContext);
    }

    public LinkHelpView(Context mContext, @Nullable AttributeSet attrs) {
        super(mContext, attrs);
        init(mContext);
    }

    public LinkHelpView(Context mContext, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        init(mContext);
    }

    public LinkHelpView(Context mContext, Bundle data) {
        super(mContext, data);
        // A missing key falls back to 0, the USB screen; this must run before init, which branches
        // on type.
        type = data.getInt(TYPE, 0);
        init(mContext);
    }

    private void init(Context mContext) {
        // EventBus throws if the same object is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflate first, because initViewInject resolves the annotated fields from this view's
        // children; the fields are only usable after both calls.
        inflate(mContext, R.layout.layout_link_help, this);
        //bind the view with xutils
        MyXUtils.initViewInject(this);
        //设置链接帮助类型
        if (type == LINK_HELP) {
            sl_help.setVisibility(GONE);
            help_web_view.setVisibility(VISIBLE);
        } else {
            sl_help.setVisibility(VISIBLE);
            help_web_view.setVisibility(GONE);
        }
        // Each native type sets the title, picture, step and hint text; only HOST_WIFI shows the
        // clickable text, which opens HostWifiHelpView on page 6.
        if (type == USB) {
            custom_title.setTitle("USB连接");
            iv_help.setImageResource(R.mipmap.mine_pic_usb);
            tv_content_click.setVisibility(GONE);
            tv_content_step.setText(getString(R.string.link_usb_step));
            tv_content_hint.setText(getString(R.string.link_usb_hint));
        } else if (type == HOST_WIFI) {
            custom_title.setTitle("热点连接");
            iv_help.setImageResource(R.mipmap.mine_pic_wifi);
            tv_content_click.setVisibility(VISIBLE);
            tv_content_step.setText(getString(R.string.link_host_wifi_step));
            tv_content_hint.setText(getString(R.string.link_host_wifi_hint));
            tv_content_click.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addViewToPage(6, new HostWifiHelpView(getViewContext()), true);
                }
            });
        } else if (type == WIFI) {
            custom_title.setTitle("无感连接");
            iv_help.setImageResource(R.mipmap.mine_pic_hotspot);
            tv_content_click.setVisibility(GONE);
            tv_content_step.setText(getString(R.string.link_wifi_step));
            tv_content_hint.setText(getString(R.string.link_wifi_hint));
        } else {
            // LINK_HELP and any value outside 0 to 2 reach this branch; the title stays hidden
            // until toPrePage shows it again.
            custom_title.setTitle(getString(R.string.use_link_help_web));
            custom_title.setVisibility(GONE);
            // Settings must be applied before loadWebView starts the load.
            initWebView();
            loadWebView();
        }
        // Back button teardown: unregister, release the web view only for the web type, then leave
        // the page; the try swallows any unregister failure so pageBack still runs.
        custom_title.setBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (EventBus.getDefault().isRegistered(LinkHelpView.this)) {
                        EventBus.getDefault().unregister(LinkHelpView.this);

                    }
                } catch (Exception e) {

                }
                if (type == LINK_HELP) {
                    releaseWebView();
                }
                pageBack();
            }
        });
    }

    /**
     * Takes the primary system locale (getLocales on API 24 and up, the older locale field below)
     * and maps its language code to a localized help page. Portuguese and Chinese also check the
     * country: pt-BR gets its own page, zh-TW and zh-HK share one, and zh-CN has one. Any other
     * Chinese country, such as zh-SG, falls back to the default page, as does every unmatched
     * language, such as en or ja.
     */
    private String getHelpUrl() {
        Locale systemCurrentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemCurrentLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            systemCurrentLocale = getResources().getConfiguration().locale;
        }
        String language = systemCurrentLocale.getLanguage();
        String country = systemCurrentLocale.getCountry();
        Log.i("helpUrl", "UseHelpView getHelpUrl language:" + language + ",country:" + country);
        if ("ar".equals(language)) {
            return "http://helpsite.example/helpnew/index_ar.html";
        } else if ("es".equals(language)) {
            return "http://helpsite.example/helpnew/index_es.html";
        } else if ("ru".equals(language)) {
            return "http://helpsite.example/helpnew/index_ru.html";
        } else if ("nl".equals(language)) {
            return "http://helpsite.example/helpnew/index_nl.html";
        } else if ("fr".equals(language)) {
            return "http://helpsite.example/helpnew/index_fr.html";
        } else if ("de".equals(language)) {
            return "http://helpsite.example/helpnew/index_de.html";
        } else if ("it".equals(language)) {
            return "http://helpsite.example/helpnew/index_it.html";
        } else if ("sv".equals(language)) {
            return "http://helpsite.example/helpnew/index_sv.html";
        } else if ("nb".equals(language)) {
            return "http://helpsite.example/helpnew/index_nb.html";
        } else if ("da".equals(language)) {
            return "http://helpsite.example/helpnew/index_da.html";
        } else if ("pl".equals(language)) {
            return "http://helpsite.example/helpnew/index_pl.html";
        } else if ("pt".equals(language)) {
            if ("BR".equals(country)) {
                return "http://helpsite.example/helpnew/index_pt-rBR.html";
            }
            return "http://helpsite.example/helpnew/index_pt.html";
        } else if ("tr".equals(language)) {
            return "http://helpsite.example/helpnew/index_tr.html";
        } else if ("iw".equals(language)) {
            return "http://helpsite.example/helpnew/index_iw.html";
        } else if ("ms".equals(language)) {
            return "http://helpsite.example/helpnew/index_ms.html";
        } else if ("el".equals(language)) {
            return "http://helpsite.example/helpnew/index_el.html";
        } else if ("ro".equals(language)) {
            return "http://helpsite.example/helpnew/index_ro.html";
        } else if ("zh".equals(language)) {
            if ("CN".equals(country)) {
                return "http://helpsite.example/helpnew/index_cn.html";
            } else if ("TW".equals(country)) {
                return "http://helpsite.example/helpnew/index_zh-rHKrTW.html";
            } else if ("HK".equals(country)) {
                return "http://helpsite.example/helpnew/index_zh-rHKrTW.html";
            }
            return "http://helpsite.example/helpnew/index.html";
        } else if ("th".equals(language)) {
            return "http://helpsite.example/helpnew/index_th.html";
        } else if ("fa".equals(language)) {
            return "http://helpsite.example/helpnew/index_fa.html";
        }
        return "http://helpsite.example/helpnew/index.html";
    }

    /**
     * JavaScript is enabled so the page can call JsObject through the name android, for example
     * android.toPrePage(). LOAD_NO_CACHE makes each load fetch from the network, and the mixed
     * content mode lets an https page pull http resources.
     */
    private void initWebView() {
        if (help_web_view != null) {
            WebSettings webSettings = help_web_view.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setSupportZoom(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setDomStorageEnabled(true);//DOM Storage
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            //Web页面加载http和https混合资源的[https]页面
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            help_web_view.addJavascriptInterface(new JsObject(), "android");
        }
    }

    /**
     * Setting a WebViewClient keeps page navigation inside this WebView instead of handing links
     * to another app; the overrides only call super. Nothing loads if the web view was not bound.
     */
    private void loadWebView() {
        if (help_web_view != null) {
            help_web_view.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                }
            });
            help_web_view.loadUrl(getHelpUrl());
        }
    }

    /**
     * Loading about:blank first replaces the help page before loading is stopped and the view's
     * memory trimmed; both the back button and toPrePage call this for the web type.
     */
    private void releaseWebView() {
        if (help_web_view != null) {
            help_web_view.loadUrl("about:blank");
            help_web_view.stopLoading();
            help_web_view.clearView();
            help_web_view.freeMemory();
        }
    }

    /**
     * Runs on the main thread. Only connectState 1 matters, and only the two Wi-Fi types react:
     * they unregister and return to UseHelpView on page 6 through backgroundPageBack, while the
     * USB and web screens stay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ChangeViewBean event) {
        if (event != null && event.getConnectState() == 1) {
            Log.e("hou", "LinkHelpView event bus onMessage:" + event.getConnectState() + ",type:" + type);
            if (type == WIFI || type == HOST_WIFI) {
                try {
                    if (EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().unregister(this);

                    }
                } catch (Exception e) {

                }
                backgroundPageBack(6, UseHelpView.class);
            }
        }
    }

    /**
     * Opens a help screen from any view: selects menu 5 on the main view, adds or resumes
     * SettingView on page 6, then adds a new LinkHelpView carrying the type in a Bundle on that
     * same page.
     */
    public static void start(BaseLayoutView view, int type) {
        ((MainPageView) Construct.getMainView()).selectMenu(5);
        view.addOrResumeMainViewToPage(6, SettingView.class, null, true);
        Bundle data = new Bundle();
        data.putInt(TYPE, type);
        view.addViewToPage(6, new LinkHelpView(view.getViewContext(), data), true);
    }

    public class JsObject {
        @JavascriptInterface
        public void toPrePage() {
            // JavaScript interface calls arrive on a WebView background thread, so the teardown is
            // posted to the UI thread before it touches views. It mirrors the back button and also
            // shows the title again.
            help_web_view.post(new Runnable() {
                @Override
                public void run() {
                    custom_title.setVisibility(VISIBLE);
                    if (EventBus.getDefault().isRegistered(LinkHelpView.this)) {
                        EventBus.getDefault().unregister(LinkHelpView.this);
                    }
                    releaseWebView();
                    pageBack();
                }
            });

        }
    }
}
