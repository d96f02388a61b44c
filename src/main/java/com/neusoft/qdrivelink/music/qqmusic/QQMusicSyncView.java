/*
 * Lays out the sync screen, binds its child views and click handlers through annotation injection,
 * and links a presenter to itself. Every constructor ends in initView, so the layout, presenter
 * and styled download text are set up however the view is created. The sync and download handlers
 * only show short toasts. The back handler shows a toast and then leaves the page.
 */
package com.neusoft.qdrivelink.music.qqmusic;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class QQMusicSyncView extends BaseLayoutView implements QQMusicSyncContract.QQMusicSyncMvpView
{
    private QQMusicSyncContract.QQMusicSyncPresenter presenter;
    @ViewInject(R.id.txt_qqmusic_sync)
    private TextView syncText;
    @ViewInject(R.id.txt_qqmusic_download)
    private TextView downloadText;
    @ViewInject(R.id.menu_back_info)
    private ImageView backImage;

    public QQMusicSyncView(Context context) {
        super(context);
        initView(context);
    }
    public QQMusicSyncView(Context context, Bundle params) {
        super(context, params);
        initView(context);
    }
    public QQMusicSyncView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QQMusicSyncView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    @Event(R.id.menu_back_info)
    private void backOnClick(ImageView v) {
        Toast.makeText(getViewContext(),"点击了返回按钮",Toast.LENGTH_SHORT).show();
        pageBack();
    }

    @Event(R.id.txt_qqmusic_sync)
    private void qqmusicOnClick(TextView v) {
        Toast.makeText(getViewContext(),"点击了qq同步按钮",Toast.LENGTH_SHORT).show();
    }
    @Event(R.id.txt_qqmusic_download)
    private void qqmusicDownloadOnClick(TextView v) {
        Toast.makeText(getViewContext(),"点击了qq音乐下载按钮",Toast.LENGTH_SHORT).show();
    }

    public void initView(Context context)
    {
        // Inflation must come before initViewInject, because injection looks up the annotated ids
        // among this view's children; otherwise downloadText would still be null at the setText
        // call below.
        inflate(context, R.layout.layout_qqmusic_sync, this);
        // the presenter registers itself through setPresenter
        new QQMusicSyncPresenterImpl(this);
        MyXUtils.initViewInject(this);
        String ss1 = getResources().getString(R.string.qqmusic_text_download01);
        // Only the middle resource string is wrapped in a font color tag, so after Html.fromHtml
        // the text reads first, middle, last, with just the middle part colored.
        String ss2 = "<font color='#3394ff'>"+getResources().getString(R.string.qqmusic_text_download02)+"</font>";
        String ss3 = getResources().getString(R.string.qqmusic_text_download03);
        String sss = ss1+ss2+ss3;
        Spanned result = Html.fromHtml(sss);
        downloadText.setText(result);
    }

    @Override
    public void setPresenter(QQMusicSyncContract.QQMusicSyncPresenter presenter) {
        this.presenter = presenter;
    }
}
