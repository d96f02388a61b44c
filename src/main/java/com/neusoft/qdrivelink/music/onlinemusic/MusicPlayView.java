/*
 * Builds the music playback screen: song title, artist, album art, elapsed and total time, a seek
 * bar, mode and transport buttons and a slide-in playlist. Playback state lives in the static
 * MusicUtils.musicService and MusicUtils.playerBinder; the click handlers call the binder. The
 * service listeners registered in initView only post Messages to progressHandler, which updates
 * the widgets on the thread that created the view. Codes 257, 258, 259, 260 and 264 carry seek
 * progress, album art refresh, play state, failure notices and track changes. The static
 * lastProgress is a floor that stops service updates from pulling the bar below the last seek or
 * track reset.
 */
package com.neusoft.qdrivelink.music.onlinemusic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.neusoft.interconnection.MirrorSdk;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.music.adapter.OnItemClickListener;
import com.neusoft.qdrivelink.music.adapter.PlaylistAdapter;
import com.neusoft.qdrivelink.music.bean.AudioItem;
import com.neusoft.qdrivelink.music.customview.AutoDividerDecoration;
import com.neusoft.qdrivelink.music.customview.MarqueeText;
import com.neusoft.qdrivelink.music.customview.MusicUtils;
import com.neusoft.qdrivelink.music.customview.RoundCornerTransformation;
import com.neusoft.qdrivelink.music.service.AudioItemListener;
import com.neusoft.qdrivelink.music.service.IndexListener;
import com.neusoft.qdrivelink.music.service.ModeListener;
import com.neusoft.qdrivelink.music.service.SeekListener;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MusicPlayView extends BaseLayoutView implements MusicPlayContract.View2,SeekBar.OnSeekBarChangeListener{
    //歌曲名，歌手名,专辑图片
    @ViewInject(R.id.qd_frag_music_pic_iv) private ImageView albumImage;
    @ViewInject(R.id.qd_frag_music_name_tv) private MarqueeText songNameText;
    @ViewInject(R.id.qd_frag_music_singer_tv) private TextView singerText;
    //歌曲总时长，当前播放时长,播放进度
    @ViewInject(R.id.txt_nowtime) private TextView nowTimeText;
    @ViewInject(R.id.txt_alltime) private TextView allTimeText;
    @ViewInject(R.id.seekbar) private SeekBar seekBar;
    //播放/暂停，上一首/下一首，，播放列表,播放模式
    @ViewInject(R.id.qd_frag_music_mode_iv) private ImageView modeImage;
    @ViewInject(R.id.qd_frag_music_pre_iv) private ImageView previousImage;
    @ViewInject(R.id.qd_frag_music_play_iv) private ImageView playImage;
    @ViewInject(R.id.qd_frag_music_next_iv) private ImageView nextImage;
    @ViewInject(R.id.qd_frag_music_menu_iv)
    private ImageView menuImage;
    //控件
    @ViewInject(R.id.new_music_constraint_layout) private LinearLayout newMusicLayout;
    //暂无数据
    @ViewInject(R.id.txt_nodata) private TextView noDataText;
    //播放列表，
    @ViewInject(R.id.recyclerview_playlist_music_list) private RecyclerView playListRecycler;
    //当前列表内容
    @ViewInject(R.id.linearlayout_currentlist) private ConstraintLayout currentListLayout;
    @ViewInject(R.id.linearlayout_anim)
    private LinearLayout playListLayout;
    //关闭播放列表布局
    @ViewInject(R.id.linearlayout_close) private LinearLayout closeLayout;


    /**
     * 上一次点击时间
     */
    private static long lastClickTime;
    /**
     * 双击间隔
     */
    private static final int DOUBLE_CLICK_INTERVAL = 800;

    /**
     * 判断是否重复点击
     */
    public static boolean isRepeatedClick() {
        boolean isDoubleClick = false;

        long currentTime = System.currentTimeMillis();
        // Example: a previous click at 10000 ms and a new one at 10500 ms give 500, below the 800
        // ms interval, so the click counts as repeated; the first call compares against 0 and
        // returns false.
        long spaceTime = currentTime - lastClickTime;

        if (spaceTime < DOUBLE_CLICK_INTERVAL)
            isDoubleClick = true;

        // The stored time is updated on every call, repeated or not, so clicks that keep arriving
        // under 800 ms apart keep reporting repeats.
        lastClickTime = currentTime;

        return isDoubleClick;
    }

    private PlaylistAdapter playListAdapter;
    /**
     * Rounded-corner transform applied to each album image load; it is created in initView only on
     * the player branch.
     */
    private RoundCornerTransformation albumImageOptions = null;
    //图片url
    private String albumImageUrl = "";
    //进度条相关
    private Handler progressHandler = null;
    //跳转到指定位置的值
    private int seekProgress;
    //上一次进度值
    public static int lastProgress;
    //歌曲时长
    private long duration;
    //进入退出动画
    private Animation showAnimation=null;
    /**
     * Both animations are loaded in initView only on the player branch, and the playlist open and
     * close handlers run them.
     */
    private Animation hideAnimation=null;
    //分成1000份
    private int maxProgress = 1000;
    //判断是否已经在拖动了
    private boolean isTracking = false;

    /**
     * Set through setPresenter by the MusicPlayPresenter that initView creates.
     */
    MusicPlayContract.Presenter presenter;

    /**
     * Every constructor passes to the matching BaseLayoutView constructor and then runs initView,
     * so each route builds the same layout and listeners.
     */
    public MusicPlayView(Context context)
    {
        super(context);

        initView(context);
    }

    public MusicPlayView(Context context, Bundle bundle)
    {
        super(context, bundle);

        initView(context);
    }

    public MusicPlayView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        initView(context);
    }

    public MusicPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs,defStyleAttr);
        initView(context);
    }

    private void initShowAnimation(){
        // The duration is fixed at 300 ms, replacing whatever the animation resource sets; the
        // hide animation below does the same.
        showAnimation = AnimationUtils.loadAnimation(getViewContext(), R.anim.right_in);
        showAnimation.setDuration(300);
    }
    private void initHideAnimation(){
        hideAnimation = AnimationUtils.loadAnimation(getViewContext(), R.anim.right_out);
        hideAnimation.setDuration(300);
    }

    /**
     * 显示播放列表
     * @param view
     */
    @Event(value = R.id.qd_frag_music_menu_iv)
    private void playListOnClick(ImageView view) {
            // Adapter positions run one ahead of service track indices (an item click plays
            // position - 1), hence the +1 on the current index.
            currentListLayout.setVisibility(VISIBLE);
            playListLayout.startAnimation(showAnimation);
            if(null!=playListAdapter){
                playListAdapter.setSelectedPosition(MusicUtils.musicService.getCurrentIndex()+1);
            }
    }

    /**
     * 改变播放模式
     * @param view
     */
    @Event(value = R.id.qd_frag_music_mode_iv)
    private void changeModeOnClick(ImageView view) {
        // Cycles through modes 0, 1 and 2: for example mode 2 plus 1 gives 3, which wraps to 0.
        int mode = MusicUtils.musicService.getPlayMode()+1;
        if(mode>2){
            mode=0;
        }
        // The new mode goes to the binder, and the icon is set from the same local value rather
        // than read back from the service.
        MusicUtils.playerBinder.setPlayModeValue(mode);
        updatePlayModeIcon(mode);

    }

    /**
     * 上一首
     * @param view
     */
    @Event(value = R.id.qd_frag_music_pre_iv)
    private void preMusicOnClick(ImageView view) {
        // Zeroing lastProgress before switching tracks lets the next seek updates move the bar
        // down from the old track's position.
        lastProgress=0;
        MusicUtils.playerBinder.previousTrack();
        // In this view frame rate 1 goes with every action that leads to playing; only pausing
        // sets 0.
        MirrorSdk.getInstance().setFrameRate(1);
    }

    /**
     * 下一首
     * @param view
     */
    @Event(value = R.id.qd_frag_music_next_iv)
    private void nextMusicOnClick(ImageView view) {
        // Same progress reset and frame-rate step as the previous-track handler.
        lastProgress=0;
        MusicUtils.playerBinder.nextTrack();
        MirrorSdk.getInstance().setFrameRate(1);
    }

    /**
     * 暂停/播放
     * @param view
     */
    @Event(value = R.id.qd_frag_music_play_iv)
    private void playOrPauseMusicOnClick(ImageView view) {
        // Status -1 replays the current song, 0 is treated as playing and pauses, and 1 as paused
        // and resumes; any other status does nothing.
        if (MusicUtils.musicService.getPlayStatus() == -1) {
            MusicUtils.playerBinder.replayCurrent();
            MirrorSdk.getInstance().setFrameRate(1);
        } else if (MusicUtils.musicService.getPlayStatus() == 0) {//播放状态转为暂停状态
            MusicUtils.playerBinder.pausePlayback();

            MirrorSdk.getInstance().setFrameRate(0);
        } else if (MusicUtils.musicService.getPlayStatus() == 1) {//暂停状态转为播放状态
            MusicUtils.playerBinder.resumePlayback();

            MirrorSdk.getInstance().setFrameRate(1);
        }
    }

    /**
     * 关闭当前列表内容
     * @param layout
     */
    @Event(value = R.id.linearlayout_close)
    private void closeCurrentListOnClick(LinearLayout layout) {
        // Reverses playListOnClick: the inner panel gets the hide animation and the outer list
        // layout is set to GONE.
        playListLayout.startAnimation(hideAnimation);
        currentListLayout.setVisibility(GONE);
    }

    private void initView(Context context){
        // The layout must be inflated before initViewInject so the annotated fields and @Event
        // handlers can find their views.
        inflate(context, R.layout.qd_frag_music_playdetail, this);
        // The presenter's constructor calls setPresenter on this view, so presenter is set before
        // any widget work.
        new MusicPlayPresenter(this);
        // After this call the @ViewInject fields are non-null and the @Event click methods are
        // bound; seekBar is used right after, so this order matters.
        MyXUtils.initViewInject(this);
        seekBar.setOnSeekBarChangeListener(this);
        // The player is built only when MusicUtils.currentIndex is 0 (the scan found songs).
        // Otherwise only the no-data text is shown and no service listeners are registered.
        if (MusicUtils.currentIndex == 0) {
            newMusicLayout.setVisibility(VISIBLE);
            noDataText.setVisibility(GONE);
            currentListLayout.setVisibility(GONE);

            albumImageOptions = new RoundCornerTransformation(getViewContext());
            initShowAnimation();
            initHideAnimation();

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getViewContext(), 2, LinearLayoutManager.VERTICAL, false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getViewContext());
            playListRecycler.setLayoutManager(linearLayoutManager);
            // Rows are separated by a 10 dp divider with no side margin, converted to pixels for
            // the current display.
            int divider = MusicUtils.dpToPx(10, getViewContext());
            int margin = MusicUtils.dpToPx(0, getViewContext());
            playListRecycler.addItemDecoration(new AutoDividerDecoration(divider, margin));
            // The adapter gets MusicUtils.allSongs, the same list the handler reads by service
            // track index.
            playListAdapter = new PlaylistAdapter(getViewContext(), MusicUtils.allSongs,playListRecycler);
            playListRecycler.setAdapter(playListAdapter);
            playListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    lastProgress=0;
                    playListAdapter.setSelectedPosition(position);
                    // position - 1 turns the adapter position into the track index the binder
                    // takes, the reverse of the +1 used when selecting.
                    MusicUtils.playerBinder.playAt(position - 1);
                    MirrorSdk.getInstance().setFrameRate(1);
                }
            });

            // Service callbacks only post Messages here instead of touching widgets, so all widget
            // changes run in this callback on the Looper of the thread that built the view.
            progressHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        // arg1 is the new service index; it selects adapter row arg1 + 1 and is
                        // the index read from MusicUtils.allSongs.
                        case 264://播放歌曲变化
                            lastProgress=0;

                            if (playListAdapter != null) {
                                playListAdapter.setSelectedPosition(msg.arg1+1);
                            }

                            // Art is loaded at 150x150 with the rounded transform, and Picasso's
                            // memory cache is neither read nor written, so each track change
                            // fetches it again; the CD icon shows while loading and on error.
                            Picasso.with(mContext).load(MusicUtils.allSongs.get(msg.arg1).getAlbumImage())
                                    .resize(150, 150)
                                    .transform(albumImageOptions)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .placeholder(R.mipmap.music_icon_cd2)
                                    .error(R.mipmap.music_icon_cd2)
                                    .into(albumImage);
                            songNameText.setText(MusicUtils.allSongs.get(msg.arg1).getSongName());
                            singerText.setText(MusicUtils.allSongs.get(msg.arg1).getArtistName());
                            duration = MusicUtils.allSongs.get(msg.arg1).getDuration();
                            // The bar maximum is recomputed per track from its duration, so bar
                            // values are comparable only within one track.
                            maxProgress = MusicUtils.toTotalSeconds(duration);
                            seekBar.setMax(maxProgress);
                            allTimeText.setText(MusicUtils.formatDuration(MusicUtils.allSongs.get(msg.arg1).getDuration()));
                            nowTimeText.setText(MusicUtils.formatDuration(MusicUtils.allSongs.get(msg.arg1).getCurrentPositon()));
                            if(MusicUtils.allSongs.get(msg.arg1).getCurrentPositon()<MusicUtils.allSongs.get(msg.arg1).getDuration()) {
                                long i=MusicUtils.allSongs.get(msg.arg1).getCurrentPositon()*maxProgress/MusicUtils.allSongs.get(msg.arg1).getDuration();
                            }


                            // The play icon is read from the service, because this message carries
                            // only the index.
                            updatePlayStateIcon(MusicUtils.musicService.getPlayStatus());

                            break;
                        // The sender in initView leaves arg1 at 0, so row 1 is selected; the image
                        // comes from albumImageUrl, assigned before the message is posted.
                        case 258://更新序号和专辑图片
                            if (playListAdapter != null) {
                                playListAdapter.setSelectedPosition(msg.arg1+1);
                            }

                            Picasso.with(mContext).load(albumImageUrl)
                                    .resize(150, 150)
                                    .transform(albumImageOptions)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .placeholder(R.mipmap.music_icon_cd2)
                                    .error(R.mipmap.music_icon_cd2)
                                    .into(albumImage);
                            break;
                        case 259://更新播放状态
                            // updatePlayStateIcon ignores values other than 0 and 1.
                            updatePlayStateIcon(msg.arg1);
                            break;
                        case 257://跳转到指定位置
                            nowTimeText.setText(MusicUtils.formatDuration(msg.arg1));
                            int i;
                            // Scales the position to bar units in long arithmetic: maxProgress
                            // 240, position 60000 and length 240000 give 240 * 60000 / 240000 =
                            // 60. A position at or past the length, including a length of 0, gives
                            // 0.
                            if(msg.arg1<msg.arg2){
                                i = (int) ((long) MusicPlayView.this.maxProgress *msg.arg1/msg.arg2);
                            }else{
                                i = 0;
                            }
                            Log.e("seekbar1","min:"+i+",iii:"+seekProgress+",lastI:"+MusicPlayView.lastProgress);
                            // While the user drags, updates leave the bar alone; otherwise it
                            // never drops below lastProgress, so after a seek to 100 a computed 95
                            // still shows 100 until playback passes it.
                            if(!isTracking){
                                if(i>=lastProgress){
                                    seekBar.setProgress(i);
                                }else{
                                    seekBar.setProgress(lastProgress);
                                }
                            }

                            break;
                        case 260://播放失败提示
                                // Codes 1 and 2 both show the online-failure toast; other codes
                                // show nothing.
                                switch (msg.arg1) {
                                    case 1:
                                        showToastShort(getViewContext().getResources().getString(R.string.music_online_fail));
                                        break;
                                    case 2:
                                        showToastShort(getViewContext().getResources().getString(R.string.music_online_fail));
                                        break;
                                    default:
                                        break;
                                }

                            break;
                    }
                    // Returning false lets the Handler also run its own handleMessage, which has
                    // no effect on a plain Handler.
                    return false;
                }
            });
            // lastProgress is static, so it is reset here to keep a new view from inheriting the
            // floor left by an earlier one.
            lastProgress=0;
            // With a service present, the current track's name, artist, times, bar maximum, mode
            // and play icons are filled in now instead of waiting for a callback.
            if(null!=MusicUtils.musicService) {
                songNameText.setText(MusicUtils.allSongs.get(MusicUtils.musicService.getCurrentIndex()).getSongName());
                singerText.setText(MusicUtils.allSongs.get(MusicUtils.musicService.getCurrentIndex()).getArtistName());
                duration = MusicUtils.allSongs.get(MusicUtils.musicService.getCurrentIndex()).getDuration();
                maxProgress = MusicUtils.toTotalSeconds(duration);
                seekBar.setMax(maxProgress);

                allTimeText.setText(MusicUtils.formatDuration(MusicUtils.allSongs.get(MusicUtils.musicService.getCurrentIndex()).getDuration()));
                nowTimeText.setText(MusicUtils.formatDuration(MusicUtils.allSongs.get(MusicUtils.musicService.getCurrentIndex()).getCurrentPositon()));
                if(MusicUtils.allSongs.get(MusicUtils.musicService.getCurrentIndex()).getCurrentPositon()<MusicUtils.allSongs.get(MusicUtils.musicService.getCurrentIndex()).getDuration()) {
                    long i=MusicUtils.allSongs.get(MusicUtils.musicService.getCurrentIndex()).getCurrentPositon()*maxProgress/MusicUtils.allSongs.get(MusicUtils.musicService.getCurrentIndex()).getDuration();
                }

                Message message = new Message();
                message.what = 258;
                // The URL is assigned before sendMessage, and the message is handled later on this
                // thread, so the 258 case reads the new value.
                albumImageUrl = MusicUtils.allSongs.get(MusicUtils.musicService.getCurrentIndex()).getAlbumImage();
                progressHandler.sendMessage(message);
                int playMode = MusicUtils.musicService.getPlayMode();
                switch (playMode) {
                    case 0://列表循环
                        modeImage.setImageResource(R.drawable.qd_selector_music_cycle_land);
                        break;
                    case 1://单曲循环
                        modeImage.setImageResource(R.drawable.qd_selector_music_single_land);
                        break;
                    case 2://随机播放
                        modeImage.setImageResource(R.drawable.qd_selector_music_random_land);
                        break;
                    default:
                        break;
                }
                // Status 0 shows the stop drawable as in updatePlayStateIcon; every other status,
                // including -1, shows the play drawable.
                if (MusicUtils.musicService.getPlayStatus() == 0) {
                    playImage.setImageResource(R.drawable.qd_selector_music_stop_land);
                } else {
                    playImage.setImageResource(R.drawable.qd_selector_music_play_land);
                }
            }
            if (null != MusicUtils.musicService) {
            // Each callback only copies its arguments into a Message for progressHandler, so
            // widget changes happen in the handler.
            MusicUtils.musicService.setSeekListener(new SeekListener() {
                @Override
                public void onSeek(int currentPosition, int time) {//进度变化
                    Message message = new Message();
                    message.what = 257;
                    message.arg1 = currentPosition;
                    message.arg2 = time;
                    progressHandler.sendMessage(message);
                }
            });
            //播放歌曲变化
            MusicUtils.musicService.setItemChangedListener(new AudioItemListener() {
                @Override
                public void onItemChanged(AudioItem audioItem, int playState, int index) {
                    Message message = new Message();
                    message.what = 264;
                    message.arg1 = index;
                    progressHandler.sendMessage(message);
                }
            });
            MusicUtils.musicService.setStateListener(new IndexListener() {
                //播放状态变化
                @Override
                public void onIndexChanged(int playState) {
                    Message message = new Message();
                    message.what = 259;
                    message.arg1 = playState;
                    progressHandler.sendMessage(message);

                }
            });
            // The value passed to this completion listener goes out as code 260 and is read by the
            // handler as the failure code in arg1.
            MusicUtils.musicService.setCompletionListener(new ModeListener() {
                @Override
                public void onModeChanged(int playMode) {
                    Message message = new Message();
                    message.what = 260;
                    message.arg1 = playMode;
                    progressHandler.sendMessage(message);
                }
            });
            }
        } else {
            // On this branch showAnimation, hideAnimation and playListAdapter stay null and
            // progressHandler is never created.
            currentListLayout.setVisibility(GONE);
            newMusicLayout.setVisibility(GONE);
            noDataText.setVisibility(VISIBLE);
        }
    }

    //更新播放模式图标
    public void updatePlayModeIcon(int playMode) {
        // Uses the same codes that changeModeOnClick cycles; values outside 0 to 2 leave the icon
        // as it was.
        switch (playMode) {
            case 0://列表循环
                modeImage.setImageResource(R.drawable.qd_selector_music_cycle_land);
                break;
            case 1://单曲循环
                modeImage.setImageResource(R.drawable.qd_selector_music_single_land);
                break;
            case 2://随机播放
                modeImage.setImageResource(R.drawable.qd_selector_music_random_land);
                break;
            default:
                break;
        }
    }

    //更新播放状态图标
    public void updatePlayStateIcon(int playState) {
        // 1 shows the play drawable and 0 the stop drawable; -1 and any other value keep the
        // current icon.
        switch (playState) {
            case 1:
                playImage.setImageResource(R.drawable.qd_selector_music_play_land);
                break;
            case 0:
                playImage.setImageResource(R.drawable.qd_selector_music_stop_land);
                break;
            default:
                break;
        }
    }

    @Override
    public void setPresenter(MusicPlayContract.Presenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.e("seekbar","onProgressChanged: i:"+progress);
            // seekProgress is stored for every change, including ones the handler makes, since
            // fromUser is not checked; onStopTrackingTouch sends whatever the bar last held.
            seekProgress = progress;
            // Maps a bar value back to time: duration * progress / maxProgress. For example,
            // duration 240000, maxProgress 240 and progress 60 give 60000. A maxProgress of 0
            // gives 0.
            long i = maxProgress == 0 ? 0 : (duration * progress / maxProgress);
            nowTimeText.setText(MusicUtils.formatDuration(i));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
            Log.e("seekbar", "onStartTrackingTouch");
            // Touching the bar while status is -1 replays the current song before the drag begins.
            if (MusicUtils.musicService.getPlayStatus() == -1) {
                MusicUtils.playerBinder.replayCurrent();
                MirrorSdk.getInstance().setFrameRate(1);
            }
        // While isTracking is true the 257 case leaves the bar alone, so updates do not move the
        // thumb during the drag.
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
            Log.e("seekbar", "onStopTrackingTouch MusicConstant.musicPlayService.getIsPlayMusic():"+MusicUtils.musicService.getPlayStatus()+",max:"+maxProgress);
            // A paused track (status 1) is resumed before the seek is sent, so releasing the bar
            // leaves it playing.
            if (MusicUtils.musicService.getPlayStatus() == 1) {//暂停状态转为播放状态
                MusicUtils.playerBinder.resumePlayback();

                MirrorSdk.getInstance().setFrameRate(1);
            }
            if (null != MusicUtils.playerBinder) {
                // Both the bar value and its maximum are passed, for example 60 and 240 for a
                // point a quarter of the way through the track.
                MusicUtils.playerBinder.seekPlayback(seekProgress, maxProgress);
            }
                // lastProgress becomes the new floor for the 257 case, so the bar holds the seek
                // point until reported progress reaches it.
                lastProgress = seekProgress;
        isTracking = false;
    }

}
