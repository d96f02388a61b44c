/*
 * Shows a help web page chosen by the device language inside a settings screen. The page can be
 * left through a back icon or through a JavaScript call from the page itself. During construction
 * the view inflates its layout, injects its views, configures the WebView, then picks the help URL
 * from the locale and loads it. Both ways out blank and release the WebView before calling
 * pageBack, so the page is not expected to be shown again.
 */
package com.neusoft.qdrivelink.mine.setting.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import java.util.Locale;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class UseHelpView extends BaseLayoutView {

    @ViewInject(R.id.setting_back_info)
    private ImageView backButton;

    @ViewInject(R.id.help_web_view)
    private WebView helpWebView;

    public UseHelpView(Context context) {
        super(context);
        initView(context);
    }

    public UseHelpView(Context context, Bundle viewState) {
        super(context, viewState);
        initView(context);
    }

    public UseHelpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UseHelpView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflation must come before MyXUtils.initViewInject so the annotated ids resolve to views.
     * Injection must come before initWebView and loadWebView, because both skip all their work
     * while helpWebView is still null.
     */
    private void initView(Context context) {
        inflate(context, R.layout.layout_use_help, this);
        MyXUtils.initViewInject(this);

        initWebView();
        loadWebView();
    }

    /**
     * JavaScript is turned on so page scripts can reach the bridge registered below. Caching is
     * off, so each load fetches the page again. Wide viewport together with overview mode scales
     * the page to the width of the view.
     */
    private void initWebView() {
        if(null != helpWebView) {
            WebSettings webSettings = helpWebView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setSupportMultipleWindows(false);
            // 设置可以支持缩放
            webSettings.setSupportZoom(true);
            // 设置PluginState
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setDomStorageEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            // Page scripts reach the bridge as android.toPrePage(); the name given here is the
            // name the page has to use.
            helpWebView.addJavascriptInterface(new HelpJsBridge(), "android");
        }
    }

    /**
     * 判断当前语言，加载对应url地址
     */
    private String getHelpUrl() {
        // 获取当前系统使用语言
        Locale locale;
        // From Android N the configuration holds a ranked list of locales, and its first entry is
        // the user's top choice; older versions only expose the single locale field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Log.i("helpUrl", "UseHelpView getHelpUrl language:" + language + ",country:" + country);
        // The language code alone picks the page, except for Portuguese and Chinese, where the
        // country code also counts; any language not listed here falls through to the default page
        // at the end.
        if ("ar".equals(language)) {
            return "http://help.example/helpnew/index_ar.html";
        } else if ("es".equals(language)) {
            return "http://help.example/helpnew/index_es.html";
        } else if ("ru".equals(language)) {
            return "http://help.example/helpnew/index_ru.html";
        } else if ("nl".equals(language)) {
            return "http://help.example/helpnew/index_nl.html";
        } else if ("fr".equals(language)) {
            return "http://help.example/helpnew/index_fr.html";
        } else if ("de".equals(language)) {
            return "http://help.example/helpnew/index_de.html";
        } else if ("it".equals(language)) {
            return "http://help.example/helpnew/index_it.html";
        } else if ("sv".equals(language)) {
            return "http://help.example/helpnew/index_sv.html";
        } else if ("nb".equals(language)) {
            return "http://help.example/helpnew/index_nb.html";
        } else if ("da".equals(language)) {
            return "http://help.example/helpnew/index_da.html";
        } else if ("pl".equals(language)) {
            return "http://help.example/helpnew/index_pl.html";
        } else if ("pt".equals(language)) {
            // For example pt with BR gives the Brazilian page, while pt with PT or with no country
            // gives the generic Portuguese page.
            if ("BR".equals(country)) {
                return "http://help.example/helpnew/index_pt-rBR.html";
            } else {
                return "http://help.example/helpnew/index_pt.html";
            }
        } else if ("tr".equals(language)) {
            return "http://help.example/helpnew/index_tr.html";
        } else if ("iw".equals(language)) {
            return "http://help.example/helpnew/index_iw.html";
        } else if ("ms".equals(language)) {
            return "http://help.example/helpnew/index_ms.html";
        } else if ("el".equals(language)) {
            return "http://help.example/helpnew/index_el.html";
        } else if ("ro".equals(language)) {
            return "http://help.example/helpnew/index_ro.html";
        } else if ("zh".equals(language)) {
            // Chinese with a country other than CN, TW or HK, such as SG, matches none of these
            // branches and drops to the default page below; TW and HK share one page.
            if ("CN".equals(country)) {
                return "http://help.example/helpnew/index_cn.html";
            } else if ("TW".equals(country)) {
                return "http://help.example/helpnew/index_zh-rHKrTW.html";
            } else if ("HK".equals(country)) {
                return "http://help.example/helpnew/index_zh-rHKrTW.html";
            }
        } else if ("th".equals(language)) {
            return "http://help.example/helpnew/index_th.html";
        } else if ("fa".equals(language)) {
            return "http://help.example/helpnew/index_fa.html";
        }
        // Default page for every locale not matched above.
        return "http://help.example/helpnew/index.html";
    }

    private void loadWebView() {
        if(null != helpWebView) {
            // Installing any WebViewClient keeps link navigation inside this WebView instead of
            // handing it to an external browser; the overrides below only call the base class.
            helpWebView.setWebViewClient(new WebViewClient() {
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
            // The URL is resolved only here, during construction, so a language change while the
            // view is alive does not reload the page.
            String helpUrl = getHelpUrl();
            helpWebView.loadUrl(helpUrl);
        }
    }

    /**
     * Loading about:blank first replaces the help page's content, then any pending load is stopped
     * and the view is cleared and trimmed; callers run this right before pageBack.
     */
    private void releaseWebView() {
        if(null != helpWebView) {
            helpWebView.loadUrl("about:blank");
            helpWebView.stopLoading();
            helpWebView.clearView();
            helpWebView.freeMemory();
        }
    }

    /**
     * Bound by xUtils to the injected back icon; the WebView is released before leaving the page.
     */
    @Event(R.id.setting_back_info)
    private void back(ImageView imageView) {
        releaseWebView();
        pageBack();
    }

    public class HelpJsBridge {
        @JavascriptInterface
        public void toPrePage() {
            // Posting to the WebView moves the release and the page change onto the UI thread,
            // where WebView calls and view navigation must run.
            helpWebView.post(new Runnable() {
                @Override
                public void run() {
                    releaseWebView();
                    pageBack();
                }
            });
        }
    }
}
