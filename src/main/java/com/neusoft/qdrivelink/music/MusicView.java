/*
 * Runs the music home screen: an online tab of rank albums, a local tab, a search entry and a play
 * button whose background animates with playback. A MusicPresenterImpl created during construction
 * fetches data and answers through the MusicViewCallback methods. Those methods store the lists in
 * fields and post numbered messages to a Handler, whose callback updates the views, starts
 * playback or opens other pages through addViewToPage. viewResume syncs the play animation and the
 * list highlight from MusicUtils.musicService and subscribes to item changes.
 */
package com.neusoft.qdrivelink.music;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.music.MusicContract.MusicPresenter;
import com.neusoft.qdrivelink.music.MusicContract.MusicViewCallback;
import com.neusoft.qdrivelink.music.adapter.LocalSongAdapter;
import com.neusoft.qdrivelink.music.adapter.OnItemClickListener;
import com.neusoft.qdrivelink.music.adapter.OnlineAlbumAdapter;
import com.neusoft.qdrivelink.music.bean.AudioItem;
import com.neusoft.qdrivelink.music.customview.AutoDividerDecoration;
import com.neusoft.qdrivelink.music.customview.MusicUtils;
import com.neusoft.qdrivelink.music.onlinemusic.MusicPlayView;
import com.neusoft.qdrivelink.music.onlinemusiclist.OnLineMusicListView;
import com.neusoft.qdrivelink.music.qqmusic.QQMusicSyncView;
import com.neusoft.qdrivelink.music.search.SearchMusicView;
import com.neusoft.qdrivelink.music.service.AudioItemListener;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import bean.OnlineSong;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MusicView extends BaseLayoutView implements MusicViewCallback {

    private ConstraintLayout[] tabLayouts;
    private TimerTask refreshTask;
    private Timer refreshTimer;
    private AnimationDrawable playAnimation;
    MusicPresenter presenter;
    /**
     * -1 means no tab has been chosen yet, so the first tap on either tab gets past the early
     * return in the click handlers.
     */
    private int currentTab = -1;
    /**
     * Ten localized search keywords, filled in initView; the random search draws an index from 0
     * to 9, which matches this length.
     */
    public String[] searchTypes;

    // 标题、选择状态下的TextView
    private TextView[] titleViews;
    private View[] lineViews;
    /**
     * One Bundle is reused for every album that is opened, so each click overwrites the same song
     * id and album name keys.
     */
    private Bundle requestBundle;
    private Random random;
    /**
     * Created in initView before data loading starts; every presenter callback routes its view
     * changes through it.
     */
    private Handler handler = null;
    private Bundle pendingBundle = null;
    private String songKeyword = "";
    private String artistKeyword = "";
    private String albumKeyword = "";
    private String sortKeyword = "";
    /**
     * These paging values are passed unchanged to every searchMusic call; pageSize goes into the
     * presenter's expect parameter.
     */
    private int limit = 20;
    private int pageSize = 20;
    private int offset = 0;
    private int pageNo = 1;
    private long responseCount = 0L;
    /**
     * Set by onSearchResult just before message 6 is posted, so the handler reads the list
     * delivered with that result.
     */
    private List<AudioItem> searchResults;

    @ViewInject(R.id.img_music_search)
    private ImageView searchButton;
    @ViewInject(R.id.img_music_play)
    private ImageView playButton;
    @ViewInject(R.id.layout_online)
    private ConstraintLayout onlineLayout;
    @ViewInject(R.id.txt_music_online)
    private TextView onlineTitle;
    @ViewInject(R.id.view_group_line_online)
    private View onlineLine;
    @ViewInject(R.id.layout_music_online)
    private ConstraintLayout onlineTab;
    @ViewInject(R.id.layout_local)
    private ConstraintLayout localLayout;
    @ViewInject(R.id.txt_music_local)
    private TextView localTitle;
    @ViewInject(R.id.view_group_line_local)
    private View localLine;
    @ViewInject(R.id.layout_music_local)
    private ConstraintLayout localTab;
    // 排行榜 最新专辑 相关变量
    @ViewInject(R.id.recyclerview_online_music)
    private RecyclerView onlineRecycler;
    @ViewInject(R.id.recyclerview_local_music)
    private RecyclerView localRecycler;
    @ViewInject(R.id.txt_reloaddata)
    private TextView reloadText;
    @ViewInject(R.id.txt_nodata)
    private TextView noDataText;

    private OnlineAlbumAdapter onlineAdapter;
    private LocalSongAdapter localAdapter;

    private List<OnlineSong> rankList;
    /**
     * Grows through addAll on every local load callback, and the whole list goes to the player
     * when message 2 reports success.
     */
    List<AudioItem> localSongList = new ArrayList<>();              // 本地音乐专辑相关曲目信息集合

    /**
     * Starts the cached drawable when it exists and is idle. When it is null or already running,
     * the drawable is fetched again from the play button background and started, which relies on
     * that background being an AnimationDrawable.
     */
    private void startPlayAnimation() {
        if(null != playAnimation && !playAnimation.isRunning()) {
            playAnimation.start();
        } else {
            playAnimation = (AnimationDrawable) playButton.getBackground();
            playAnimation.start();
        }
    }

    /**
     * Acts only on a running animation. After stopping, the background is reset to the
     * newmusic_play resource and that new drawable is cached, so the next start uses it.
     */
    private void stopPlayAnimation() {
        if(null != playAnimation && playAnimation.isRunning()) {
            playAnimation.stop();
            playButton.setBackgroundDrawable(null);
            playButton.setBackgroundResource(R.drawable.newmusic_play);
            playAnimation = (AnimationDrawable) playButton.getBackground();
        }
    }

    public MusicView(Context context) {
        super(context);
        initView(context);
    }

    public MusicView(Context context, Bundle viewState) {
        super(context, viewState);
        initView(context);
    }

    public MusicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MusicView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The presenter is created right after inflation and assigns itself through setPresenter. The
     * handler is built before loadPresenterData, which runs last, so any callback from the first
     * load finds the injected views, the presenter and the handler ready.
     */
    private void initView(Context context) {
        inflate(context, R.layout.layout_music, this);
        // the presenter registers itself through setPresenter
        new MusicPresenterImpl(this);
        MyXUtils.initViewInject(this);
        requestBundle = new Bundle();
        random = new Random();
        searchTypes = new String[10];
        searchTypes[0] = getViewContext().getResources().getString(R.string.search_type06);
        searchTypes[1] = getViewContext().getResources().getString(R.string.search_type07);
        searchTypes[2] = getViewContext().getResources().getString(R.string.search_type08);
        searchTypes[3] = getViewContext().getResources().getString(R.string.search_type09);
        searchTypes[4] = getViewContext().getResources().getString(R.string.search_type10);
        searchTypes[5] = getViewContext().getResources().getString(R.string.search_type11);
        searchTypes[6] = getViewContext().getResources().getString(R.string.search_type12);
        searchTypes[7] = getViewContext().getResources().getString(R.string.search_type13);
        searchTypes[8] = getViewContext().getResources().getString(R.string.search_type14);
        searchTypes[9] = getViewContext().getResources().getString(R.string.search_type15);

        // The three arrays share one index order, 0 for online and 1 for local, matching the
        // currentTab values the click handlers pass to the presenter.
        titleViews = new TextView[]{onlineTitle, localTitle};
        lineViews = new View[]{onlineLine, localLine};
        tabLayouts = new ConstraintLayout[]{onlineLayout, localLayout};
        reloadText.setVisibility(GONE);
        noDataText.setVisibility(GONE);
        // The play button starts on the newmusic_play background, which is cast here to
        // AnimationDrawable for the start and stop helpers.
        playButton.setBackgroundResource(R.drawable.newmusic_play);
        playAnimation = (AnimationDrawable) playButton.getBackground();

        // Four spans in vertical orientation (1), not reversed; the span lookup set on a
        // successful rank load makes the first and last items span a whole row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getViewContext(), 4, 1, false);
        onlineRecycler.setLayoutManager(layoutManager);
        // Divider sizes in pixels, converted from 35dp and 16dp for the current screen density.
        final int hDiv =  dpToPx(35.0F);
        final int vDiv =  dpToPx(16.0F);
        onlineRecycler.addItemDecoration(new AutoDividerDecoration(hDiv, vDiv));
        // This constructor binds to the looper of the current thread, so messages posted by the
        // presenter callbacks are handled on the thread that built this view. Returning false also
        // passes each message to Handler.handleMessage, which does nothing here.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    //数据加载
                    case 1:
                        // Message 1 comes from onRankDataLoaded with the presenter's result code.
                        // On 0 the grid is shown with a new adapter over rankList; any other value
                        // hides the grid and shows the reload text.
                        if (message.arg1 == 0) {
                            reloadText.setVisibility(GONE);
                            onlineRecycler.setVisibility(VISIBLE);
                            onlineAdapter = new OnlineAlbumAdapter(getViewContext(), rankList);
                            onlineRecycler.setAdapter(onlineAdapter);
                            // Position 0 and position rankList.size() + 1 take all four spans, so
                            // the adapter lays out one extra item before the ranks and one after
                            // them. With 8 ranks, positions 0 and 9 each fill a whole row, and
                            // positions 1 to 8 form two rows of four.
                            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    //如果是第一个 | 最后一个 占满一行
                                    if (position == 0 || position == rankList.size() + 1) {
                                        return layoutManager.getSpanCount();
                                    }
                                    else {
                                        return 1;
                                    }
                                }
                            });
                            onlineAdapter.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Adapter positions are shifted by one for the leading
                                    // full-width item, hence position - 1 when reading rankList.
                                    requestBundle.putString("key_songid", rankList.get(position - 1).getSongId());
                                    requestBundle.putString("key_aublmname", rankList.get(position - 1).getName());
                                    addViewToPage(1, new OnLineMusicListView(getViewContext(), requestBundle), true);
                                }
                            });

                            // The QQ music click opens the sync page and ignores the position.
                            onlineAdapter.setOnItemQQMusicClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    addViewToPage(1, new QQMusicSyncView(getViewContext()), true);
                                }
                            });
                        } else {
                            reloadText.setVisibility(VISIBLE);
                            onlineRecycler.setVisibility(GONE);
                        }
                        break;
                    case 2:
                        // Message 2 comes from onLocalMusicLoaded, which turns a null or empty
                        // list into -1. On 0 the accumulated local songs start playing from index
                        // 0 and the player page opens. The local list stays hidden in both
                        // outcomes.
                        if (message.arg1 == 0) {                 // 当有查询结果时
                            noDataText.setVisibility(GONE);
                            localRecycler.setVisibility(GONE);
                            MusicUtils.playerBinder.playAlbumList(localSongList, 0, "localautoalbum", 1);
                            addViewToPage(1, new MusicPlayView(getViewContext()), true);
                        } else {
                            noDataText.setVisibility(VISIBLE);
                            localRecycler.setVisibility(GONE);
                        }
                        break;
                    case 7:
                        // arg1 holds the service's playlist id. For playlist 1 the highlight is
                        // the current index plus one, to skip the leading adapter item. For 0 and
                        // 2 the highlight is set to -1, and any other id changes nothing.
                        switch (message.arg1) {
                            case 0:
                                if(null != localAdapter) {
                                    localAdapter.setSelectedPosition(-1);
                                }
                                break;
                            case 1:
                                if(null != localAdapter) {
                                    localAdapter.setSelectedPosition(MusicUtils.musicService.getCurrentIndex() + 1);
                                }
                                break;
                            case 2:
                                if(null != localAdapter) {
                                    localAdapter.setSelectedPosition(-1);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 8:
                        // Message 8 already carries the shifted index from the item-changed
                        // listener, so it is applied as it is.
                        if (null != localAdapter) {
                            localAdapter.setSelectedPosition(message.arg1);
                        }
                        break;
                    case 16:
                        // arg1 is the command for updatePlayAnimation: 0 starts the animation, 1
                        // stops it.
                        updatePlayAnimation(message.arg1);
                        break;
                    case 9:
                        // Message 9 reads the play status from arg2, unlike message 16, which uses
                        // arg1. 0 starts the animation, 1 stops it, and any other value does
                        // nothing.
                        switch(message.arg2) {
                            case 0:
                                startPlayAnimation();
                                break;
                            case 1:
                                stopPlayAnimation();
                                break;
                        }
                        break;
                    case 6:
                        // Message 6 follows onSearchResult. With result 0 and at least one song,
                        // the first hit is queued next in the player with argument 2 and the
                        // player page opens. An empty list or a nonzero result both end in the
                        // no-songs toast.
                        if (message.arg1 == 0) {
                            if (searchResults.size() > 0) {
                                MusicUtils.playerBinder.addNextItem(searchResults.get(0), 2);
                                addViewToPage(1, new MusicPlayView(getViewContext()), true);
                            } else {
                                showToastShort(getViewContext().getResources().getString(R.string.music_nosearch_songlist));
                            }
                        } else {
                            showToastShort(getViewContext().getResources().getString(R.string.music_nosearch_songlist));
                        }
                        break;
                    case 18:
                        // The random search runs only when songKeyword and albumKeyword are both
                        // null; otherwise the album keyword takes precedence over the song
                        // keyword. random.nextInt(10) yields 0 to 9, which stays within
                        // searchTypes.
                        if(null == songKeyword && null == albumKeyword) {
                            //随机搜索歌曲
                            try {
                                int type = random.nextInt(10);
                                searchMusic(searchTypes[type], pageNo, offset, limit, pageSize);
                            } catch (Exception ex) {
                                // Any exception from the random pick or from the search call falls
                                // back to one fixed keyword.
                                searchMusic("怀旧经典", pageNo, offset, limit, pageSize);
                            }
                        } else {
                            //根据播放专辑或歌曲搜索
                            if(null != albumKeyword) {
                                searchMusic(albumKeyword, pageNo, offset, limit, pageSize);
                            } else {
                                searchMusic(songKeyword, pageNo, offset, limit, pageSize);
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // 初次进入页面时去加载数据
        loadPresenterData();
    }

    @Override
    public void viewResume() {
        super.viewResume();
        Log.e("textlog", "viewResume MusicView");
        if (null != MusicUtils.musicService) {
            Message m = new Message();
            m.what = 9;
            // The play status goes into arg2 because message 9 reads arg2.
            m.arg2 = MusicUtils.musicService.getPlayStatus();
            handler.sendMessage(m);
        }
        if (null != MusicUtils.musicService) {
            Message m = new Message();
            m.what = 7;
            m.arg1 = MusicUtils.musicService.getPlaylistId();
            handler.sendMessage(m);
        }
        if (null != MusicUtils.musicService) {
            MusicUtils.musicService.setItemChangedListener(new AudioItemListener() {
                @Override
                public void onItemChanged(AudioItem item, int playlistId, int currentIndex) {
                    // Only changes in playlist 1 move the highlight; the index is shifted by one
                    // for the adapter's leading item before message 8 is posted.
                    if (playlistId == 1) {
                        Message m = new Message();
                        m.what = 8;
                        m.arg1 = currentIndex + 1;
                        handler.sendMessage(m);
                    }
                }
            });
        }
    }

    @Event(R.id.img_music_play)
    private void musicPlayOnClick(ImageView imgView) {
        // A non-null MusicUtils.allSongs is taken to mean there is something to play; otherwise a
        // toast says no song is current.
        if (null != MusicUtils.allSongs) {
            addViewToPage(1, new MusicPlayView(getViewContext()), true);
        } else {
            showToastShort(getViewContext().getResources().getString(R.string.music_currentnoplaysong));
        }
    }

    @Event(R.id.img_music_search)
    private void musicSearchOnClick(ImageView imgView) {
        addViewToPage(1, new SearchMusicView(getViewContext()), true);
    }

    @Event(R.id.layout_music_online)
    private void onlineLayoutOnClick(ConstraintLayout onlineLayout) {
        // Tapping the tab that is already active does nothing, so the presenter only switches tabs
        // on a real change.
        if (currentTab == 0) {
            return;
        }
        currentTab = 0;
        switchTabLayout(currentTab, titleViews, lineViews, tabLayouts);
    }

    @Event(R.id.layout_music_local)
    private void localLayoutOnClick(ConstraintLayout layout) {
        // Same early return for the local tab.
        if (currentTab == 1) {
            return;
        }
        currentTab = 1;
        switchTabLayout(currentTab, titleViews, lineViews, tabLayouts);
    }

    @Event(R.id.txt_reloaddata)
    private void reloaddataOnClick(TextView textView) {
        // The reload text is shown only after a failed rank load, and tapping it asks the
        // presenter to fetch the online data again.
        reloadOnlineData();
    }

    @Override
    public void setPresenter(MusicPresenter presenter) {
        this.presenter = presenter;
    }

    // DP单位转换为像素
    public int dpToPx(float dipValue) {
        // applyDimension multiplies by the display density and the cast truncates; for example
        // 35dp at density 1.5 gives 52.5, which is returned as 52.
        return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }
    /**
     * Passes straight to the presenter; the outcome comes back later through onSearchResult.
     */
    public void searchMusic(String str, int pageNo, int offSet, int limit, int pageSize) {
        presenter.searchSongs(str, pageNo, offSet, limit, pageSize);
    }
    /**
     * Shared by message 16; 0 starts the animation, 1 stops it, and other commands are ignored.
     */
    public void updatePlayAnimation(int command) {
        switch(command) {
            case 0:
                startPlayAnimation();
                break;
            case 1:
                stopPlayAnimation();
                break;
            default:
                break;
        }
    }

    private void loadPresenterData(){
        // presenter must already be set by the MusicPresenterImpl constructor, otherwise this call
        // throws a NullPointerException.
        presenter.loadData(getViewContext());
    }
    private void reloadOnlineData() {
        presenter.reloadOnlineData();
    }
    private void switchTabLayout(int clickPosition, TextView[] txtTitle,View[] viewList,ConstraintLayout[] constraintLayout) {
        // The view context is added here, so callers only pass the tab index and the parallel view
        // arrays.
        presenter.switchTab(clickPosition,txtTitle,viewList,getViewContext(),constraintLayout);
    }

    @Override
    public void onSearchResult(int result, List<AudioItem> songList) {
        // The list is stored before posting, so the handler reads this result's songs when message
        // 6 runs.
        searchResults = songList;
        Message msg = new Message();
        msg.what = 6;
        msg.arg1 = result;
        handler.sendMessage(msg);
    }

    @Override
    public void onLocalMusicLoaded(int result, List<AudioItem> songList) {
        Log.e("musiclog", "responseLocalMusicData iii:" + result);
        // recentSongs is replaced by this call's list even when it is null, while localSongList
        // also keeps the songs from earlier calls.
        MusicUtils.recentSongs = songList;
        if (songList != null) {
            localSongList.addAll(songList);
        }
        Message msg = new Message();
        msg.what = 2;
        // The result code is forwarded only for a non-empty list; a null or empty list becomes -1,
        // so message 2 shows the no-data text.
        if (songList != null && songList.size() > 0) {
            msg.arg1 = result;
        } else {
            msg.arg1 = -1;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onRankDataLoaded(int result, List<OnlineSong> songList) {
        Log.e("musiclog", "responseMusicRankData iii:" + result);
        responseCount++;
        // rankList is replaced before message 1 is posted, and the adapter and span lookup built
        // in the handler read this field.
        rankList = songList;
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = result;
        handler.sendMessage(msg);
    }
}
