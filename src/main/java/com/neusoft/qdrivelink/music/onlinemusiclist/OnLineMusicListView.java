/*
 * Shows the songs of one online album in a two-column grid and starts playback from it. viewResume
 * reads the song id and album name from the page parameters and, through a Handler, starts a load
 * when the album changes. The presenter's loader then calls onSongListLoaded, which stores the
 * list in MusicUtils.favoriteSongs and posts a message so the grid is rebuilt on the Handler's
 * thread. Adapter positions 0 and size + 1 are full-width rows around the songs, so song index i
 * sits at position i + 1. The music service's current index is shifted the same way for
 * highlighting.
 */
package com.neusoft.qdrivelink.music.onlinemusiclist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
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
import com.neusoft.qdrivelink.music.bean.AudioItem;
import com.neusoft.qdrivelink.music.customview.AutoDividerDecoration;
import com.neusoft.qdrivelink.music.customview.MusicUtils;
import com.neusoft.qdrivelink.music.onlinemusic.MusicPlayView;
import com.neusoft.qdrivelink.music.service.AudioItemListener;
import com.neusoft.qdrivelink.music.service.ModeListener;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;
import com.neusoft.qdrivezeusbase.view.customview.CustomLoadingDialog;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OnLineMusicListView extends BaseLayoutView implements
        OnLineMusicListContract.OnLineMusicListContractView {
    /**
     * Set twice to the same instance: first by the presenter's constructor through setPresenter,
     * then by the assignment in initView.
     */
    OnLineMusicListContract.OnLineMusicListPresenter presenter;
    @ViewInject(R.id.menu_back_info)
    private ImageView backButton;
    @ViewInject(R.id.recyclerview_online_music_list)
    private RecyclerView recyclerView;
    @ViewInject(R.id.txt_title)
    private TextView titleText;
    @ViewInject(R.id.txt_reloaddataonlinelist)
    private TextView reloadText;
    /**
     * Rebuilt on every successful load and null until the first one, which is why the highlight
     * message and the item listener check it.
     */
    private LocalSongAdapter adapter;
    private CustomLoadingDialog loadingDialog;
    private Bundle param = null;
    /**
     * Id of the list to fetch, kept so the reload text can retry the same request.
     */
    private String songId = "-1";
    /**
     * Used as the title and passed to playSearchList as the playlist name. It is compared with the
     * service's playlist name to decide whether to highlight the playing song.
     */
    private String albumName = "萌驾音乐";
    private Handler handler = null;
    private String strWaring = "";

    public OnLineMusicListView(Context context) {
        super(context);
        initView(context);
    }

    public OnLineMusicListView(Context context, Bundle bundle) {
        super(context, bundle);
        initView(context);
    }

    public OnLineMusicListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OnLineMusicListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Event(R.id.menu_back_info)
    private void imageBackOnClick(ImageView view) {
        pageBack();
    }

    @Event(R.id.txt_reloaddataonlinelist)
    private void reloadOnClick(TextView view) {
        // Retries the last requested id after a failed load has made this text visible.
        requestSongs(songId);
    }

    /**
     * The dialog is closed only by the load-result message (what 3), whether the load succeeded or
     * failed.
     */
    private void requestSongs(String id) {
        presenter.loadSongList(id);
        loadingDialog.showCustomDialog();
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates: 35 dp at density
     * 1.5 gives 52.5, returned as 52.
     */
    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The layout is inflated before injection so the annotated fields find their views, and
     * recyclerView is used only after MyXUtils.initViewInject has filled it.
     */
    public void initView(Context context) {
        ViewGroup.inflate(context, R.layout.layout_online_music_list, this);
        presenter = new OnLineMusicListPresenterImpl(this);
        MyXUtils.initViewInject(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getViewContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager); // 设置布局管理器
        // Item spacing for AutoDividerDecoration, converted from dp to pixels.
        int left = dpToPx(35), top = dpToPx(14);
        recyclerView.addItemDecoration(new AutoDividerDecoration(left, top));

        loadingDialog = new CustomLoadingDialog(getViewContext());
        // The one-argument Handler constructor binds to the Looper of the thread running initView.
        // Messages sent from load and service callbacks are handled there, where views may be
        // changed.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // show the album title
                    case 19:
                        reloadText.setVisibility(View.GONE);
                        titleText.setText(albumName);
                        break;
                    // highlight the currently playing song
                    case 265:
                        if (null != adapter) {
                            adapter.setSelectedPosition(msg.arg1);
                        }
                        break;
                    // album changed, load its songs
                    case 17:
                        // Uses the songId that viewResume updated before it sent this message.
                        requestSongs(songId);
                        break;
                    // song list loaded
                    case 3:
                        // Dismissed on both outcomes; arg1 is the loader's result code, and 0
                        // means success.
                        loadingDialog.dismissCustomDialog();
                        if (msg.arg1 == 0) {
                            reloadText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // A new adapter over the shared favoriteSongs list replaces any
                            // earlier one, along with its click listeners and selection.
                            adapter = new LocalSongAdapter(getViewContext(), MusicUtils.favoriteSongs);
                            recyclerView.setAdapter(adapter);
                            // Highlights the playing song only when the service is playing this
                            // album: service index 2 maps to adapter position 3.
                            if (MusicUtils.musicService.getPlaylistName().equals(albumName)) {
                                adapter.setSelectedPosition(MusicUtils.musicService.getCurrentIndex() + 1);
                            }
                            // The lookup reads favoriteSongs.size() on each call, so it follows
                            // the list stored by the latest load. With 4 songs, positions 0 and 5
                            // take both columns and positions 1 to 4 take one each.
                            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    if (position == 0 || position == MusicUtils.favoriteSongs.size() + 1) {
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
                                    // Position minus one gives the song index. The album name
                                    // passed here is the same name compared with getPlaylistName()
                                    // elsewhere in this class.
                                    MusicUtils.playerBinder.playSearchList(MusicUtils.favoriteSongs, position - 1, albumName, 0);
                                    addViewToPage(1, new MusicPlayView(getViewContext()), true);
                                }
                            });
                            adapter.setPlayAllonItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Position 1 is the first song, which matches index 0 in the
                                    // list.
                                    adapter.setSelectedPosition(1);
                                    MusicUtils.playerBinder.playSearchList(MusicUtils.favoriteSongs, 0, albumName, 0);
                                    addViewToPage(1, new MusicPlayView(getViewContext()), true);
                                }
                            });
                        } else {
                            // On failure the grid is hidden and the reload text is offered
                            // instead.
                            reloadText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        break;
                    // playback warning
                    case 262:
                        // Only arg1 values 1 and 2 show the failure toast; other values are
                        // ignored.
                        switch (msg.arg1) {
                            case 1:
                            case 2:
                                showToastShort(getViewContext().getResources().getString(R.string.music_online_fail));
                                break;
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
        // Registered once per view. Unlike the Handler paths, it updates the adapter directly from
        // the callback, and only while the service's playlist name equals albumName.
        MusicUtils.musicService.setItemChangedListener(new AudioItemListener() {
            @Override
            public void onItemChanged(AudioItem item, int max, int index) {
                if (null != adapter && MusicUtils.musicService.getPlaylistName().equals(albumName)) {
                    adapter.setSelectedPosition(index + 1);
                }
            }
        });
    }

    @Override
    public void onSongListLoaded(int result, List<AudioItem> songsList) {
        Log.e("onlinewang", "responseOnLineMusicSongList iii:" + result);

        // The list is stored in shared state before the message is posted, so case 3 can read it.
        // A failed load stores null here.
        MusicUtils.favoriteSongs = songsList;
        Message message = new Message();
        message.what = 3;
        message.arg1 = result;
        handler.sendMessage(message);
    }

    @Override
    public void viewResume() {
        super.viewResume();
        // Registered on every resume so that completion warnings reach this view's handler.
        MusicUtils.musicService.setCompletionListener(new ModeListener() {
            @Override
            public void onModeChanged(int modechanged) {
                Message message = new Message();
                message.what = 262;
                message.arg1 = modechanged;
                handler.sendMessage(message);
            }
        });

        // The song id is always taken from the parameters, but a new request is posted only when
        // the album name differs from the current one.
        param = getParam();
        if (null != param) {
            songId = param.getString("key_songid");
            // Returning to the same album keeps the current grid instead of fetching it again.
            if (!albumName.equals(param.getString("key_aublmname"))) {
                albumName = param.getString("key_aublmname");
                Message message = new Message();
                message.what = 17;
                handler.sendMessage(message);
            }

            // Posted after message 17, so the load starts before the title is set and the reload
            // text is hidden.
            Message message = new Message();
            message.what = 19;
            handler.sendMessage(message);
        }
        // Runs even without parameters and re-highlights the playing song if this album is the
        // current playlist.
        if (MusicUtils.musicService.getPlaylistName().equals(albumName)) {
            Message message = new Message();
            message.what = 265;
            message.arg1 = MusicUtils.musicService.getCurrentIndex() + 1;
            handler.sendMessage(message);
        }
    }

    @Override
    public void setPresenter(OnLineMusicListContract.OnLineMusicListPresenter presenter) {
        this.presenter = presenter;
    }
}
