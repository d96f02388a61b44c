/*
 * Runs background music playback and keeps the track list in the static fields of MusicUtils. At
 * creation it scans MediaStore for local tracks. Binder calls then choose an entry in
 * MusicUtils.allSongs by currentIndex. A local entry plays by content URI through MediaPlayerImpl;
 * any other entry asks WangYiSdk for a stream URL, and its callback passes the URL to the player.
 * The player calls back into onPrepared, onSeekChanged, onError and onPlayCompletion, which update
 * playStatus and lastPreparedIndex and push state to MediaSession, RemoteControlClient and the
 * registered listeners. Audio focus and phone-call listeners pause and resume through the same
 * fields. onCreate must run before any binder call, because it creates player, streamPlayer,
 * random and audioManager.
 */
package com.neusoft.qdrivelink.music.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.neusoft.qdrivelink.music.bean.AudioItem;
import com.neusoft.qdrivelink.music.customview.MusicUtils;
import com.neusoft.qdrivelink.music.musicreceiver.MyMediaButtonReceiver;
import com.neusoft.sdk.wangyilibinter.sdk.PlayUrlCallback;
import com.neusoft.sdk.wangyilibinter.sdk.WangYiSdk;

import bean.PlayUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The service itself is the PlayerCallback for its MediaPlayerImpl, so every player event comes
 * back to the override methods below.
 */
public class MusicPlayService extends Service implements PlayerCallback{
    private MediaPlayerImpl player;
    private MediaSession mediaSession;
    private MyMediaButtonReceiver mediaButtonReceiver;
    /**
     * A value of -1 means no list has been started yet. startPlaylist, playAlbumList and
     * playSearchList treat that as a first call and build allSongs unconditionally.
     */
    private int playlistId = -1;
    /**
     * Index into MusicUtils.allSongs. It is -1 until a list is started, and every next, previous
     * and auto-advance step moves it before loading.
     */
    private int currentIndex = -1;
    /**
     * Compared with the listType argument. The same id with a different name still rebuilds
     * allSongs instead of resuming.
     */
    private String playlistName =  "albumauto";//列表名
    /**
     * Quality value passed with every requestPlayUrl call. It is not changed anywhere in this
     * class.
     */
    private int bitrate = 128000;//歌曲品质
    /**
     * One of REPEAT_ALL, REPEAT_ONE or SHUFFLE. It decides how playNext, playNextAuto and
     * playPrevious pick the next index.
     */
    private int playMode = REPEAT_ALL;
    private  WangYiSdk  streamPlayer;
    private Random random;
    private AudioManager audioManager;
    /**
     * What each listener receives, going by the calls. stateListener.onIndexChanged gets the play
     * status (0 playing, 1 paused). completionListener.onModeChanged gets 0 when prepared, 1 on
     * error and 2 on a missing stream URL. indexListener.onProgress gets currentIndex.
     * itemChangedListener gets the item, playlistId and index.
     */
    public AudioItemListener itemChangedListener = null;
    public SeekListener seekListener = null;
    public IndexListener stateListener = null;
    public ModeListener completionListener = null;
    public ProgressListener indexListener = null;
    /**
     * Stays -1 before any playback and after resumePlayback fails. Only value 0 lets focus loss
     * and incoming calls pause.
     */
    public int playStatus = -1;//0 播放中, 1 暂停
    /**
     * Set only in onPrepared. When it equals currentIndex, playAt, resumePlayback and the list
     * methods restart the loaded track with start() instead of reloading it.
     */
    public int lastPreparedIndex = -1;
    /**
     * Used by scanLocalAudio to cut song, album and artist names through truncateText.
     */
    public static int maxTitleLength = 30;
    /**
     * AUDIOFOCUS_GAIN restarts playback only when this is 1. pausePlayback, onError and a failed
     * URL lookup set 2, so regaining focus never overrides a pause the user chose.
     */
    private int focusPausedStatus = -1;//1 因失去焦点而暂停, 2 失去焦点前已暂停
    private static final int REPEAT_ALL = 0;
    private static final int REPEAT_ONE = 1;
    private static final int SHUFFLE = 2;
    /**
     * Ringing and off-hook both go to onCallRinging, so an outgoing call also pauses music. Idle
     * goes to onCallIdle.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String imcomingNumber) {
            super.onCallStateChanged(state, imcomingNumber);
            Log.e("textwwwww", "mPhoneStateListener onCallStateChanged state:" + state + "imcomingNumber;" + imcomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    onCallRinging();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    onCallRinging();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    onCallIdle();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set only when a call paused music that was playing. onCallIdle resumes only then and always
     * clears it.
     */
    private boolean pausedForCall = false;
    /**
     * Mirrors the MediaSession state through the older remote-control API. Every use checks it for
     * null.
     */
    RemoteControlClient remoteControlClient;
    ComponentName mediaButtonComponent;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.e("textwwwww","AudioManager.OnAudioFocusChangeListener focusChange:"+focusChange);
            switch (focusChange){
                // Transient loss pauses only if music is playing and marks it with 1 for a later
                // resume. Music that was already paused is marked 2 so it stays paused.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e("textwwwww","AUDIOFOCUS_LOSS_TRANSIENT currentStatus :"+focusPausedStatus+",isPlayMusic:"+playStatus);
                    if (player != null) {
                        if(playStatus == 0){
                            focusPausedStatus = 1;
                            player.pause();
                            playStatus = 1;
                        }else if(playStatus == 1){
                            focusPausedStatus = 2;
                        }
                    }
                    // The session reports paused at position 0 whether or not anything was
                    // playing.
                    PlaybackState state = new PlaybackState.Builder()
                            .setState(PlaybackState.STATE_PAUSED, 0, 1.0f)
                            .build();
                    if (mediaSession != null) {
                        mediaSession.setPlaybackState(state);
                    }
                    if (remoteControlClient != null) {
                        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                        Log.e("textwwwww","RemoteControlClient.PLAYSTATE_PAUSED111");
                    }
                    if (stateListener != null) {
                        stateListener.onIndexChanged(playStatus);
                    }
                    break;
                // Permanent loss also gives up focus through releaseAudioFocus, which pushes the
                // paused state too. Exceptions are caught so the focus callback never throws.
                case AudioManager.AUDIOFOCUS_LOSS:
                    try {
                        if (player != null) {
                            Log.e("textwwwww","AUDIOFOCUS_LOSS isPlayMusic :"+playStatus);
                            if(playStatus == 0){
                                focusPausedStatus = 1;
                                player.pause();
                                releaseAudioFocus();
                                playStatus = 1;
                            }else if(playStatus == 1){
                                focusPausedStatus = 2;
                            }
                        }
                        if (stateListener != null) {
                            stateListener.onIndexChanged(playStatus);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Resumes only music that focus loss itself paused, that is focusPausedStatus 1.
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.e("textwwwww","AUDIOFOCUS_GAIN currentStatus :"+focusPausedStatus+",isPlayMusic:"+playStatus);
                    if(focusPausedStatus == 1){
                        try {
                            if (player != null) {
                                if (player != null) {
                                    player.start();
                                    playStatus = 0;
                                }
                            }
                            if (stateListener != null) {
                                stateListener.onIndexChanged(playStatus);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Requests permanent focus on the music stream with audioFocusListener and returns true if it
     * was granted. Callers call it before start() and in onPrepared, and they ignore the result.
     */
    private boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        );
            mediaButtonComponent = new ComponentName(getPackageName(), MyMediaButtonReceiver.class.getName());
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonComponent);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
    /**
     * Abandons focus and reports paused at position 0 to both the session and the remote control
     * client. It does not change playStatus.
     */
    private void releaseAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        PlaybackState state = new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PAUSED, 0, 1.0f)
                .build();
        if(mediaSession != null) {
            mediaSession.setPlaybackState(state);
        }
        if (remoteControlClient != null) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            Log.e("textwwwww","RemoteControlClient.PLAYSTATE_PAUSED222");
        }
    }
    /**
     * Resumes only if onCallRinging paused the music. The flag is cleared even when player is
     * null.
     */
    private void onCallIdle() {
        Log.e("textwwwww","callStateIdle getIsPlayMusic():"+getPlayStatus()+",telPauseFlag:"+pausedForCall);
        if(player != null){
            if (pausedForCall) {
                player.start();
                playStatus = 0;
                if (stateListener != null) {
                    stateListener.onIndexChanged(playStatus);
                }
            }
        }
        pausedForCall = false;
    }
    /**
     * Acts only when playStatus is 0. Paused or never-started music is left alone and
     * pausedForCall stays false.
     */
    private void onCallRinging() {
        Log.e("textwwwww","callStateRinging getIsPlayMusic():"+getPlayStatus());
        if (player != null) {
            if (getPlayStatus() == 0) {
                pausedForCall = true;
                player.pause();
                playStatus = 1;
                if (stateListener != null) {
                    stateListener.onIndexChanged(playStatus);
                }
                PlaybackState state = new PlaybackState.Builder()
                        .setState(PlaybackState.STATE_PAUSED, 0, 1.0f)
                        .build();
                if (mediaSession != null) {
                    mediaSession.setPlaybackState(state);
                }
                if (remoteControlClient != null) {
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    Log.e("textwwwww","callStateRinging RemoteControlClient.PLAYSTATE_PAUSED4444");
                }
            }
        }
    }
    /**
     * Queries every MediaStore audio column, sorted by TITLE_KEY, and builds AudioItems for local
     * tracks. If the query throws or returns no cursor, it clears recentSongs and queue and sets
     * currentIndex to -1. A row is kept only if its MIME type starts with "audio/", it is not a
     * recording, it lasts more than 120000 ms and its path lacks ".awb". For example, a 90000 ms
     * clip is skipped.
     */
    public static void scanLocalAudio(Context context) {
        List<AudioItem> musicList = new ArrayList<>();
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        try {
             cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Audio.Media.TITLE_KEY);
        }catch (Exception e){
            MusicUtils.recentSongs = null;
            MusicUtils.queue = null;
            MusicUtils.currentIndex = -1;
            return;
        }
        if (cursor == null) {
            MusicUtils.recentSongs = null;
            MusicUtils.queue = null;
            MusicUtils.currentIndex = -1;
            return;
        }

        if (cursor.moveToFirst()) {
            do {
                // The name of the first column. It is only used in the emptiness check below.
                String columnName = cursor.getColumnName(0);
                String mime_type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                String is_recording = "0";
                // IS_RECORDING is read only on Android 12 and later. Earlier versions keep "0", so
                // no row is rejected as a recording there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    is_recording = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RECORDING));
                }
                 if(mime_type != null && "0".equals(is_recording)){
                     if (!TextUtils.isEmpty(mime_type) && !TextUtils.isEmpty(columnName)) {
                         if (mime_type.startsWith("audio/")) {
                             AudioItem audio = new AudioItem();
                             audio.setTotalTime(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                             // 只收录长于两分钟且不是 .awb 录音的文件
                             if (audio.getTotalTime() > 120000 && !cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)).contains(".awb")) {
                                 // Duration and total time are both set from the MediaStore
                                 // DURATION value.
                                 audio.setDuration(audio.getTotalTime());
                                 audio.setId(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))));
                                 audio.setListenFile(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA)));
                                 // For local items the play URL is just the file path.
                                 audio.setPlayurl(audio.getListenFile());
                                 // The content URI built from the row id is what playUri receives
                                 // when this item is played.
                                 audio.setUri(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.getId()));
                                 audio.setSongName(truncateText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE)), maxTitleLength));
                                 audio.setAlbumName(truncateText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM)), maxTitleLength));
                                 audio.setArtistName(truncateText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST)), maxTitleLength));
                                 // playType 1 marks a local item. Every play path sends it to
                                 // player.playUri; other types go through
                                 // streamPlayer.requestPlayUrl.
                                 audio.setPlayType(1);
                                 musicList.add(audio);
                             }
                         }
                     }
                 }
            } while (cursor.moveToNext());
        }
        // recentSongs and queue end up as the same list object, and the playable index starts at
        // 0.
        if (musicList.size() > 0) {
            MusicUtils.recentSongs = musicList;
            MusicUtils.queue = musicList;
            MusicUtils.currentIndex = 0;
        } else {
            // With no matching tracks, any earlier recentSongs and queue lists are left as they
            // were; only the index is reset.
            MusicUtils.currentIndex = -1;
        }
        cursor.close();
    }
    /**
     * Returned from onBind. Clients drive playback through it, and getService lets them register
     * listeners directly on the service.
     */
    public class MusicPlayBinder extends Binder {
        /**
         * Acts only on the first call (playlistId -1). It copies recentSongs into a new allSongs
         * and records the index and list name without starting playback. Later calls change
         * nothing.
         */
        public void startPlaylist(List<AudioItem> trackList, int startIndex, String listType,int listId) {
            if(playlistId == -1){
                playlistId = listId;
                MusicUtils.allSongs = new ArrayList<>();
                if(MusicUtils.recentSongs != null){
                    MusicUtils.allSongs.addAll(MusicUtils.recentSongs);
                }
                currentIndex = startIndex;
                playlistName = listType;
            }
        }

        /**
         * A user pause sets focusPausedStatus to 2 so a later focus gain does not restart. If
         * player is null, playStatus is left unchanged but listeners and the session are still
         * told about a pause.
         */
        public void pausePlayback() {
            if(player != null) {
                player.pause();
                playStatus = 1;
                focusPausedStatus = 2;
            }
            if(stateListener != null) {
                stateListener.onIndexChanged(playStatus);
            }
            PlaybackState state = new PlaybackState.Builder()
                    .setState(
                            PlaybackState.STATE_PAUSED,
                            0,
                            1.0f)
                    .build();
            if(mediaSession != null) {
                mediaSession.setPlaybackState(state);
            }
            if(remoteControlClient != null) {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                Log.e("textwwwww","RemoteControlClient.PLAYSTATE_PAUSED333");
            }
        }

        /**
         * The same index, once prepared, resumes without reloading. Another index loads that track: a local track
         * by URI, a streamed one by URL request, and playback then starts from the URL callback.
         * index must lie within allSongs.
         */
        public void playAt(int index) {
            if( MusicUtils.allSongs != null){
                // Both conditions are needed. The index must be selected and already prepared;
                // otherwise the track would restart without ever having been loaded.
                if(index == currentIndex && index == lastPreparedIndex) {
                    if(player != null) {
                        requestAudioFocus();
                        player.start();
                        playStatus = 0;
                    }
                    if(stateListener != null) {
                        stateListener.onIndexChanged(playStatus);
                    }
                }else{
                    // Loading does not set playStatus here. It becomes 0 when the player reaches
                    // onPrepared, or when the URL callback fails it becomes 1.
                    currentIndex = index;
                    if( MusicUtils.allSongs.get(currentIndex).getPlayType() == 1) {
                        player.playUri( MusicUtils.allSongs.get(currentIndex).getUri());
                    }else{
                        streamPlayer.requestPlayUrl(String.valueOf( MusicUtils.allSongs.get(currentIndex).getId()), bitrate);
                    }
                }
            }
        }
        /**
         * Reloads the current entry by its URI. Any exception, such as an index outside allSongs,
         * is swallowed, so this fallback never throws back into resumePlayback.
         */
        public void replayCurrent() {
           try {
               if (player != null) {
                   player.playUri(MusicUtils.allSongs.get(currentIndex).getUri());
               }

           }catch (Exception e){

           }
        }
        /**
         * Picks one of three paths. A first call, or a different id or name, rebuilds allSongs
         * from recentSongs and loads startIndex by URI. The same list with the already-prepared
         * index resumes. The same list with another index loads that index. Example: with
         * playlistId 3, name "albumauto" and index 5 prepared, a call with (3, "albumauto", 5)
         * resumes, a call with (3, "albumauto", 6) loads 6, and a call with (4, ...) rebuilds.
         */
        public void playAlbumList(List<AudioItem> trackList, int startIndex, String listType,int listId) {
            if(playlistId == -1){
                playlistId = listId;
                MusicUtils.allSongs = new ArrayList<>();
                // Unlike startPlaylist there is no null check, so recentSongs must already hold
                // the scanned tracks.
                MusicUtils.allSongs.addAll(MusicUtils.recentSongs);
                currentIndex = startIndex;
                playlistName = listType;
                player.playUri( MusicUtils.allSongs.get(currentIndex).getUri());
            }else{
                if(listId == playlistId){
                    if(playlistName.equals(listType)){
                        if(currentIndex == startIndex && startIndex == lastPreparedIndex){
                            if(player != null) {
                                requestAudioFocus();
                                player.start();
                                playStatus = 0;
                            }
                            if(stateListener != null) {
                                stateListener.onIndexChanged(playStatus);
                            }
                        }else{
                            currentIndex = startIndex;
                            player.playUri( MusicUtils.allSongs.get(currentIndex).getUri());
                        }
                    }else{
                        playlistId = listId;
                        MusicUtils.allSongs = new ArrayList<>();
                        MusicUtils.allSongs.addAll(MusicUtils.recentSongs);
                        currentIndex = startIndex;
                        playlistName = listType;
                        player.playUri( MusicUtils.allSongs.get(currentIndex).getUri());
                    }
                }else{
                    playlistId = listId;
                    MusicUtils.allSongs = new ArrayList<>();
                    MusicUtils.allSongs.addAll(MusicUtils.recentSongs);
                    currentIndex = startIndex;
                    playlistName = listType;
                    player.playUri( MusicUtils.allSongs.get(currentIndex).getUri());
                }
            }
        }
        /**
         * Follows the same three-way choice as playAlbumList, but it adopts the passed trackList
         * and loads through streamPlayer's URL request. Playback then starts from the
         * PlayUrlCallback registered in onCreate.
         */
        public void playSearchList(List<AudioItem> trackList, int startIndex, String listType,int listId) {
            if(playlistId == -1){
                playlistId = listId;
                // The caller's list is assigned, not copied, so later inserts by addNextItem
                // change that same list object.
                MusicUtils.allSongs = trackList;
                currentIndex = startIndex;
                playlistName = listType;
                streamPlayer.requestPlayUrl(String.valueOf( MusicUtils.allSongs.get(currentIndex).getId()), bitrate);
            }else{
                if(listId == playlistId){
                    if(playlistName.equals(listType)){
                        if(currentIndex == startIndex && startIndex == lastPreparedIndex){
                            if(player != null) {
                                requestAudioFocus();
                                player.start();
                                playStatus = 0;
                            }
                            if(stateListener != null) {
                                stateListener.onIndexChanged(playStatus);
                            }
                        }else{
                            currentIndex = startIndex;
                            streamPlayer.requestPlayUrl(String.valueOf( MusicUtils.allSongs.get(currentIndex).getId()), bitrate);
                        }
                    }else{
                        playlistId = listId;
                        MusicUtils.allSongs = trackList;
                        currentIndex = startIndex;
                        playlistName = listType;
                        streamPlayer.requestPlayUrl(String.valueOf( MusicUtils.allSongs.get(currentIndex).getId()), bitrate);
                    }
                }else{
                    playlistId = listId;
                    MusicUtils.allSongs = trackList;
                    currentIndex = startIndex;
                    playlistName = listType;
                    streamPlayer.requestPlayUrl(String.valueOf( MusicUtils.allSongs.get(currentIndex).getId()), bitrate);
                }
            }
        }
        /**
         * Inserts the item right after the current one and plays it at once. Example: with
         * currentIndex 2, the item goes in at 3 and currentIndex becomes 3. With no list yet, a
         * one-item list is created at index 0. The list name becomes "searchablumauto" either way.
         */
        public  void addNextItem(AudioItem newItem,int listId) {
            if( MusicUtils.allSongs != null){
                MusicUtils.allSongs.add(currentIndex + 1, newItem);
                currentIndex = currentIndex + 1;
                playlistName = "searchablumauto";
                playlistId = listId;
                streamPlayer.requestPlayUrl(String.valueOf( MusicUtils.allSongs.get(currentIndex).getId()), bitrate);
            }else{
                MusicUtils.allSongs = new ArrayList<>();
                MusicUtils.allSongs.add(newItem);
                currentIndex = 0;
                playlistName = "searchablumauto";
                playlistId = listId;
                streamPlayer.requestPlayUrl(String.valueOf( MusicUtils.allSongs.get(currentIndex).getId()), bitrate);
            }
        }
        /**
         * Manual skip. Unlike completion, it advances even in REPEAT_ONE.
         */
        public void nextTrack() {
            playNext();
        }

        public void previousTrack() {
            playPrevious();
        }

        /**
         * Passes both values straight to the player, which works out the target position from
         * them.
         */
        public void seekPlayback(int currentTime, int duration) {
            if(player != null) {
                player.seekToProgress(currentTime, duration);
            }
        }

        /**
         * If the current index is already prepared, it starts it; otherwise it loads the track and
         * playStatus waits for onPrepared. Either way, the metadata of allSongs[currentIndex] and
         * a playing state are pushed to the remote control client and the session. Any exception
         * sets playStatus to -1 and falls back to replayCurrent.
         */
        public void resumePlayback() {
            try {
                if (currentIndex == lastPreparedIndex) {
                    if (player != null) {
                        requestAudioFocus();
                        player.start();
                        playStatus = 0;
                    }
                } else {
                    requestAudioFocus();
                    if (MusicUtils.allSongs.get(currentIndex).getPlayType() == 1) {
                        player.playUri(MusicUtils.allSongs.get(currentIndex).getUri());
                    } else {
                        streamPlayer.requestPlayUrl(String.valueOf(MusicUtils.allSongs.get(currentIndex).getId()), bitrate);
                    }
                }
                if (remoteControlClient != null) {
                    RemoteControlClient.MetadataEditor editor = remoteControlClient.editMetadata(false);
                    editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, MusicUtils.allSongs.get(currentIndex).getAlbumName());
                    editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, MusicUtils.allSongs.get(currentIndex).getArtistName());
                    editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, MusicUtils.allSongs.get(currentIndex).getSongName());
                    editor.putLong(
                            MediaMetadataRetriever.METADATA_KEY_DURATION,
                            MusicUtils.allSongs.get(currentIndex).getDuration());
                    editor.apply();
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    Log.e("textwwwww", "RemoteControlClient.PLAYSTATE_PLAYING111");
                }
                {
                    MediaMetadata.Builder builder = new MediaMetadata.Builder();
                    builder.putString(MediaMetadata.METADATA_KEY_ALBUM, MusicUtils.allSongs.get(currentIndex).getAlbumName());
                    builder.putString(MediaMetadata.METADATA_KEY_ARTIST, MusicUtils.allSongs.get(currentIndex).getArtistName());
                    builder.putString(MediaMetadata.METADATA_KEY_TITLE, MusicUtils.allSongs.get(currentIndex).getSongName());
                    builder.putLong(MediaMetadata.METADATA_KEY_DURATION, MusicUtils.allSongs.get(currentIndex).getDuration());
                    if (mediaSession != null) {
                        mediaSession.setMetadata(builder.build());
                    }
                }
                // currentPosition is the last position stored by onSeekChanged, so the session
                // resumes its clock from there rather than from 0.
                PlaybackState state = new PlaybackState.Builder()
                        .setState(
                                PlaybackState.STATE_PLAYING,
                                currentPosition,
                                1.0f)
                        .build();
                if (mediaSession != null) {
                    mediaSession.setPlaybackState(state);
                }
                if (stateListener != null) {
                    stateListener.onIndexChanged(playStatus);
                }
            }catch (Exception e){
                e.printStackTrace();
                playStatus = -1;
                replayCurrent();//异常重新传URL
            }
        }

        /**
         * No range check. A value outside 0 to 2 matches no case in playNext, playNextAuto or
         * playPrevious, so the same index is reloaded.
         */
        public void setPlayModeValue(int mode) {
            playMode = mode;
        }

        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

    /**
     * Last playback position reported by onSeekChanged. resumePlayback uses it as the starting
     * position of the session state.
     */
    private int currentPosition = 0;

    /**
     * REPEAT_ALL and REPEAT_ONE both step forward and wrap. With 5 songs, index 4 becomes 0.
     * SHUFFLE draws any index, possibly the current one, and keeps the index when there is one
     * song. Exceptions such as a null or empty allSongs are caught and only printed.
     */
    public void playNext() {
        try {
            switch (playMode) {
                case REPEAT_ALL:
                    currentIndex++;
                    if (currentIndex >= MusicUtils.allSongs.size()) {
                        currentIndex = 0;
                    }
                    break;
                case REPEAT_ONE:
                    currentIndex++;
                    if (currentIndex >= MusicUtils.allSongs.size()) {
                        currentIndex = 0;
                    }
                    break;
                case SHUFFLE:
                    if (MusicUtils.allSongs.size() != 1) {
                        currentIndex = random.nextInt(MusicUtils.allSongs.size());
                    }
                    break;
            }
            if (MusicUtils.allSongs.get(currentIndex).getPlayType() == 1) {
                player.playUri(MusicUtils.allSongs.get(currentIndex).getUri());
            } else {
                streamPlayer.requestPlayUrl(String.valueOf(MusicUtils.allSongs.get(currentIndex).getId()), bitrate);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Runs when a track ends. It differs from playNext only in REPEAT_ONE, which keeps
     * currentIndex, so the same track is loaded again.
     */
    public void playNextAuto() {
        try {
            switch (playMode) {
                case REPEAT_ALL:
                    currentIndex++;
                    if (currentIndex >= MusicUtils.allSongs.size()) {
                        currentIndex = 0;
                    }
                    break;
                case REPEAT_ONE:
                    break;
                case SHUFFLE:
                    if (MusicUtils.allSongs.size() != 1) {
                        currentIndex = random.nextInt(MusicUtils.allSongs.size());
                    }
                    break;
            }
            if (MusicUtils.allSongs.get(currentIndex).getPlayType() == 1) {
                player.playUri(MusicUtils.allSongs.get(currentIndex).getUri());
            } else {
                streamPlayer.requestPlayUrl(String.valueOf(MusicUtils.allSongs.get(currentIndex).getId()), bitrate);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Steps back and wraps. Index 0 with 5 songs becomes 4. SHUFFLE picks randomly as in playNext.
     */
    public void playPrevious() {
        try {
            switch (playMode) {
                case REPEAT_ALL:
                    currentIndex--;
                    if (currentIndex < 0) {
                        currentIndex = MusicUtils.allSongs.size() - 1;
                    }
                    break;
                case REPEAT_ONE:
                    currentIndex--;
                    if (currentIndex < 0) {
                        currentIndex = MusicUtils.allSongs.size() - 1;
                    }
                    break;
                case SHUFFLE:
                    if (MusicUtils.allSongs.size() != 1) {
                        currentIndex = random.nextInt(MusicUtils.allSongs.size());
                    }
                    break;
            }
            if (MusicUtils.allSongs.get(currentIndex).getPlayType() == 1) {
                player.playUri(MusicUtils.allSongs.get(currentIndex).getUri());
            } else {
                streamPlayer.requestPlayUrl(String.valueOf(MusicUtils.allSongs.get(currentIndex).getId()), bitrate);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports paused at position 0 to the session and the remote control client without touching
     * playStatus or the player.
     */
    public void refreshPausedState() {
        PlaybackState state = new PlaybackState.Builder()
                .setState(
                        PlaybackState.STATE_PAUSED,
                        0,
                        1.0f)
                .build();
        if(mediaSession != null) {
            mediaSession.setPlaybackState(state);
        }
        if (remoteControlClient != null) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED, 0, 1.0f);
        }
    }

    @Override
    public void onBufferingUpdate(int i, int i1) {
    }

    /**
     * Progress callback from the player. i is stored as the current position, both on the service
     * and on the current item, and is reported as a playing position. i and i1 are forwarded
     * unchanged to seekListener.
     */
    @Override
    public void onSeekChanged(int i, int i1, Object o) {
        currentPosition = i;
        if (MusicUtils.allSongs!= null)
             MusicUtils.allSongs.get(currentIndex).setCurrentPositon(i);
        PlaybackState state = new PlaybackState.Builder()
                .setState(
                        PlaybackState.STATE_PLAYING,
                        i,
                        1.0f)
                .build();
        if(mediaSession != null) {
            mediaSession.setPlaybackState(state);
        }
        if (remoteControlClient != null) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING, i, 1.0f);
            Log.e("textwwwww","RemoteControlClient.PLAYSTATE_PLAYING333 i:"+i);
        }
        if (seekListener != null) {
            seekListener.onSeek(i,i1);
        }
    }

    /**
     * Treats a player error as a user-style pause. It sets status 1 and focusPausedStatus 2 so
     * focus gain won't restart, sends mode 1, and re-announces the current index and item.
     * allSongs must be non-null when itemChangedListener is set.
     */
    @Override
    public void onError(int i, long l) {
        Log.e("textwang","onError: i:"+i+",long l:"+l);
        playStatus = 1;
        focusPausedStatus = 2;
        if(stateListener != null) {
            stateListener.onIndexChanged(1);
        }
        if(player != null) {
            player.pause();
        }
        if(completionListener != null) {
            completionListener.onModeChanged(1);
        }
        if(indexListener != null) {
            indexListener.onProgress(currentIndex);
        }
        if(itemChangedListener != null) {
            itemChangedListener.onItemChanged(MusicUtils.allSongs.get(currentIndex), playlistId, currentIndex);
        }
    }

    /**
     * Always reports 0, and setSavedPosition discards its value, so these callbacks keep no
     * position.
     */
    @Override
    public long getSavedPosition() {
        return 0;
    }

    @Override
    public void setSavedPosition(long l) {  }

    /**
     * Order matters. The player and its callback come first, then streamPlayer, the local scan
     * that fills recentSongs, the call listener, audioManager and random. The URL callback and the
     * media session come last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayerImpl(this);
        player.setCallback(this);
        streamPlayer = new WangYiSdk();
        scanLocalAudio(this);
        try {
            // Registering for call state can throw, for example without phone permission, so the
            // failure is ignored and only the call pause is lost.
            TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) { }
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        random = new Random();
        // A usable URL goes to player.playUrl, which leads on to onPrepared. A missing response or
        // URL is handled like onError, except that completionListener gets 2 so callers can tell
        // the two failures apart.
        streamPlayer.setPlayUrlCallback(new PlayUrlCallback() {
            @Override
            public void onResult(int i, PlayUrl playUrl) {
                if(playUrl != null&& playUrl.getUrl() != null ){
                    if (player != null) {
                        player.playUrl(playUrl.getUrl());
                    }
                }else {
                    Log.e("textwang","playUrl == null");
                    playStatus = 1;
                    focusPausedStatus = 2;
                    if (player != null) {
                        player.pause();
                    }
                    if(stateListener != null) {
                        stateListener.onIndexChanged(playStatus);
                    }
                    if(completionListener != null) {
                        completionListener.onModeChanged(2);
                    }
                    if(indexListener != null) {
                        indexListener.onProgress(currentIndex);
                    }
                    if(itemChangedListener != null) {
                        itemChangedListener.onItemChanged(MusicUtils.allSongs.get(currentIndex), playlistId, currentIndex);
                    }
                }
            }
        });

        // The session claims media buttons and transport controls. Button intents are passed to
        // MyMediaButtonReceiver and then to the default session handling.
        mediaButtonReceiver = new MyMediaButtonReceiver();
        mediaSession = new MediaSession(this, "MusicPlayService");
        mediaSession.setFlags(
                MediaSession.FLAG_HANDLES_MEDIA_BUTTONS|
                        MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);
        if(mediaSession != null) {
            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(@NonNull Intent mediaButtonIntent) {
                    Log.e("wwwwq", "onMediaButtonEvent sss");
                    mediaButtonReceiver.onReceive(MusicPlayService.this, mediaButtonIntent);
                    return super.onMediaButtonEvent(mediaButtonIntent);
                }
            });
        }
    }

    /**
     * Releases focus, the player and the call listener before deactivating and releasing the
     * session. Session failures are ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
        try {
            if (mediaSession != null) {
                mediaSession.setActive(false);
                mediaSession.release();
            }
        } catch (Exception e) { }
    }

    /**
     * Called by onDestroy, and by MainActivity when the app exits.
     */
    public void release() {
        // Focus is abandoned first. The player release and the call-listener removal each have
        // their own try, so a failure in one does not skip the other.
        releaseAudioFocus();
        try {
            if (player != null) {
                player.release();
            }
        } catch (Exception e) { }
        try {
            TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) { }
    }

    /**
     * End of track goes through playNextAuto so REPEAT_ONE repeats the same track.
     */
    @Override
    public void onPlayCompletion() {
        playNextAuto();
    }

    /**
     * The common point where a load becomes playback. It records lastPreparedIndex so a later
     * resume of this index skips reloading, takes focus, sets status 0, and publishes metadata and
     * a playing state at position i. It then notifies the item, index and mode listeners, the last
     * with 0.
     */
    @Override
    public void onPrepared(int i, int i1) {
        lastPreparedIndex = currentIndex;
        requestAudioFocus();
        playStatus = 0;
        if(stateListener != null) {
            stateListener.onIndexChanged(0);
        }
        if (remoteControlClient != null) {
            RemoteControlClient.MetadataEditor editor = remoteControlClient.editMetadata(false);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, MusicUtils.allSongs.get(currentIndex).getAlbumName());
            editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, MusicUtils.allSongs.get(currentIndex).getArtistName());
            editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, MusicUtils.allSongs.get(currentIndex).getSongName());
            editor.putLong(
                    MediaMetadataRetriever.METADATA_KEY_DURATION,
                    MusicUtils.allSongs.get(currentIndex).getDuration());
            editor.apply();
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            Log.e("textwwwww","RemoteControlClient.PLAYSTATE_PLAYING222 onPrepared i:"+i+",i1"+i1);
        }
        {
            MediaMetadata.Builder builder = new MediaMetadata.Builder();
            builder.putString(MediaMetadata.METADATA_KEY_ALBUM, MusicUtils.allSongs.get(currentIndex).getAlbumName());
            builder.putString(MediaMetadata.METADATA_KEY_ARTIST, MusicUtils.allSongs.get(currentIndex).getArtistName());
            builder.putString(MediaMetadata.METADATA_KEY_TITLE, MusicUtils.allSongs.get(currentIndex).getSongName());
            builder.putLong(MediaMetadata.METADATA_KEY_DURATION, MusicUtils.allSongs.get(currentIndex).getDuration());
            if(mediaSession != null) {
                mediaSession.setMetadata(builder.build());
            }
        }
        PlaybackState state = new PlaybackState.Builder()
                .setState(
                        PlaybackState.STATE_PLAYING,
                        i,
                        1.0f)
                .build();
        if(mediaSession != null) {
            mediaSession.setPlaybackState(state);
        }
        if(itemChangedListener != null) {
            itemChangedListener.onItemChanged(MusicUtils.allSongs.get(currentIndex), playlistId, currentIndex);
        }
        if(indexListener != null) {
            indexListener.onProgress(currentIndex);
        }
        if(completionListener != null) {
            completionListener.onModeChanged(0);
        }
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    /**
     * 0 means playing and 1 paused. -1 means nothing has played yet or a resume failed.
     */
    public int getPlayStatus() {
        return playStatus;
    }

    public int getPlayMode() {
        return playMode;
    }

    /**
     * Setting -1 makes the next startPlaylist, playAlbumList or playSearchList behave as a first
     * call. Any other changed id makes the next list call rebuild allSongs.
     */
    public void setPlaylistId(int listId) {
        playlistId = listId;
    }

    /**
     * Each listener setter keeps one listener and replaces the one set before.
     */
    public void setIndexListener(ProgressListener listener) {
        indexListener = listener;
    }

    public void setItemChangedListener(AudioItemListener listener) {
        itemChangedListener = listener;
    }

    public void setStateListener(IndexListener listener) {
        stateListener = listener;
    }

    public void setCompletionListener(ModeListener listener) {
        completionListener = listener;
    }

    public void setSeekListener(SeekListener listener) {
        seekListener = listener;
    }

    /**
     * Each bind gets a new binder. Binders hold no state of their own, so all of them act on the
     * same service fields.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MusicPlayBinder();
    }
    /**
     * Turns null into "" and cuts longer text to maxLength characters. A 35-character title with a
     * limit of 30 keeps its first 30 characters.
     */
    private static String truncateText(String original, int maxLength) {
        if (original == null) return "";
        return original.length() > maxLength ? original.substring(0, maxLength) : original;
    }
}
