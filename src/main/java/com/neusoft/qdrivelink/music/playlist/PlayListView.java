/*
 * Shows the songs in MusicUtils.allSongs in a two-column grid and lets the user jump to any of
 * them. The adapter is built once in initView; the first and last positions span the full width,
 * and song index i sits at position i + 1. When the music service exists, viewResume highlights
 * the current song and registers completion and index listeners. Their callbacks post messages to
 * a Handler, so adapter changes and toasts happen on the Handler's thread.
 */
package com.neusoft.qdrivelink.music.playlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.music.adapter.LocalSongAdapter;
import com.neusoft.qdrivelink.music.adapter.OnItemClickListener;
import com.neusoft.qdrivelink.music.customview.AutoDividerDecoration;
import com.neusoft.qdrivelink.music.customview.MusicUtils;
import com.neusoft.qdrivelink.music.service.ModeListener;
import com.neusoft.qdrivelink.music.service.ProgressListener;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PlayListView extends BaseLayoutView implements
        PlayListContract.PlayListContractView {
    PlayListContract.PlayListPresenter presenter;

    private LocalSongAdapter adapter;
    @ViewInject(R.id.menu_back_info)
    private ImageView backButton;
    @ViewInject(R.id.recyclerview_online_music_list)
    private RecyclerView recyclerView;
    @ViewInject(R.id.txt_title)
    private TextView titleText;
    private Handler handler = null;

    public PlayListView(Context context) {
        super(context);
        initView(context);
    }

    public PlayListView(Context context, Bundle bundle) {
        super(context, bundle);
        initView(context);
    }

    public PlayListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Event(R.id.menu_back_info)
    private void backOnClick(ImageView view) {
        pageBack();
    }

    private void initView(Context context) {
        // Reuses the online-list layout, so the injected ids match those in OnLineMusicListView.
        ViewGroup.inflate(context, R.layout.layout_online_music_list, this);
        presenter = new PlayListPresenterImpl(this);
        MyXUtils.initViewInject(this);
        // The title is fixed here, unlike the online list, where it comes from the page
        // parameters.
        titleText.setText(getViewContext().getResources().getString(R.string.music_currentplaymusic));
        // Bound to the Looper of the thread running initView; messages from service callbacks are
        // handled there.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // playback warning
                    case 263:
                        // Only arg1 values 1 and 2 show the failure toast.
                        switch (msg.arg1) {
                            case 1:
                            case 2:
                                showToastShort(getViewContext().getResources().getString(R.string.music_online_fail));
                                break;
                        }
                        break;
                    // highlight the currently playing song
                    case 5:
                        // arg1 already carries the +1 shift applied by the index listener.
                        adapter.setSelectedPosition(msg.arg1);
                        break;
                }
                return false;
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getViewContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager); // 设置布局管理器
        // Left spacing is narrower than the online list's 35 dp.
        int left = MusicUtils.dpToPx(22, getViewContext()), top = MusicUtils.dpToPx(14, getViewContext());
        recyclerView.addItemDecoration(new AutoDividerDecoration(left, top));
        // Created before any message can arrive, so case 5 needs no null check.
        adapter = new LocalSongAdapter(getViewContext(), MusicUtils.allSongs);
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 3 songs, positions 0 and 4 take both columns and positions 1 to 3 take one
                // each.
                if (position == 0 || position == MusicUtils.allSongs.size() + 1) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.setSelectedPosition(position);
                // Plays by index, position minus one, within the service's current list; unlike
                // the online list, no player page is opened.
                MusicUtils.playerBinder.playAt(position - 1);
            }
        });
        adapter.setPlayAllonItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Play-all selects position 1, the first song, and starts playback at index 0.
                adapter.setSelectedPosition(1);
                MusicUtils.playerBinder.playAt(0);
            }
        });
    }

    @Override
    public void viewResume() {
        super.viewResume();
        // Without a service, nothing is registered and no highlight is set.
        if (MusicUtils.musicService != null) {
            MusicUtils.musicService.setCompletionListener(new ModeListener() {
                @Override
                public void onModeChanged(int modechanged) {
                    Message message = new Message();
                    message.what = 263;
                    message.arg1 = modechanged;
                    handler.sendMessage(message);
                }
            });
            // Set directly on resume; later index changes arrive through message 5. Index 0 maps
            // to position 1.
            adapter.setSelectedPosition(MusicUtils.musicService.getCurrentIndex() + 1);
            MusicUtils.musicService.setIndexListener(new ProgressListener() {
                @Override
                public void onProgress(int index) {
                    Message message = new Message();
                    message.what = 5;
                    // Shifted by one so the value is an adapter position.
                    message.arg1 = index + 1;
                    handler.sendMessage(message);
                }
            });
        }
    }

    @Override
    public void setPresenter(PlayListContract.PlayListPresenter presenter) {
        this.presenter = presenter;
    }

}
