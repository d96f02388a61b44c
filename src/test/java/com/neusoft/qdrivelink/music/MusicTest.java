/*
 * Drives the app's music tab under Robolectric. Each test starts MainActivity afresh with the
 * device's songs registered. It then taps views, sends media-button broadcasts, or changes call
 * state and audio focus, and checks the newest MediaPlayer and the static MusicUtils.musicService.
 * startApp resets the statics on Construct, MusicUtils and BaseLayoutView, because the app keeps
 * screen and song state there across activities. Online tests launch a server process and poll the
 * main looper until answers from the HTTP client's threads arrive. The after methods clear system
 * properties, release the music service and kill that process.
 */
package com.neusoft.qdrivelink.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.qdrivelink.MainActivity;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.music.customview.MusicUtils;
import com.neusoft.qdrivelink.music.service.MediaPlayerImpl;
import com.neusoft.qdrivezeusbase.utils.Construct;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import device.DeviceSongs;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The music tab as the app opens it, with the device's songs (device.DeviceSongs). */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Every MediaPlayer the app creates, in creation order, is added by the create listener.
     * player() reads the last one, so after a song change the new player is the one checked.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Application app;
    private Activity main;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before the activity is built, so the songs are already there when the app loads
        // them at start; the first test expects three.
        DeviceSongs.put(app);
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // Set before MainActivity is built so Robolectric binds the services the activity asks
        // for; unset clears it.
        System.setProperty("robolectric.bindRealServices", "true");
        // each test is a new start of the app process: no page or song left from the last one
        Construct.setMainView(null);
        Construct.setLayoutPage(null);
        Construct.setLayoutParent(null);
        Construct.clearViewMap();
        MusicUtils.allSongs = null;
        BaseLayoutView.mToastLayout = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the startup work queued on the main looper, so the first step of a test sees the
        // opened screen.
        idle();
    }

    @After
    public void unset() {
        System.clearProperty("robolectric.bindRealServices");
        // Clears the proxy host that the server-down test points at a closed port.
        System.clearProperty("http.proxyHost");
        // as the app does on exit: the player and its progress thread stop
        if (MusicUtils.musicService != null) {
            MusicUtils.musicService.release();
        }
    }

    private static void idle() {
        // Runs only tasks already due on the main looper; it does not move the looper clock
        // forward to delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) throws InterruptedException {
        Thread.sleep(310);  // xUtils drops a click within 300 ms (real time) of the last one
        main.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A row of a list (header row 0), laid out. */
    private View row(int listId, int position) {
        // The list is measured and laid out at a fixed 1280 by 2000 so that the adapter binds view
        // holders. Without that pass, findViewHolderForAdapterPosition returns null and reading
        // itemView throws. The same happens for a position outside the laid-out area.
        RecyclerView list = main.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row of a list (header row 0). */
    private void tapRow(int listId, int position) {
        row(listId, position).performClick();
        idle();
    }

    private MediaPlayer player() {
        // This throws if the app has created no player yet, so a test must start playback before
        // calling it.
        return players.get(players.size() - 1);
    }

    /** Opens the music tab and its local tab, which plays the device's songs from the first; then skips to the given one. */
    private void play(int song) throws InterruptedException {
        click(R.id.iv_music);
        click(R.id.layout_music_local);
        // song counts from 1. For example, play(3) taps next twice, from the first song to the
        // third, and each tap waits 310 ms through click.
        for (int i = 1; i < song; i++) {
            click(R.id.qd_frag_music_next_iv);
        }
    }

    @Test
    public void localTabPlaysTheDeviceSongsFromTheFirst() throws Exception {
        // bound at start: the songs over two minutes, in title order
        assertEquals(3, MusicUtils.allSongs.size());
        click(R.id.iv_music);
        assertEquals(-1, MusicUtils.musicService.getPlayStatus());  // the tab opens on the online list, nothing plays
        click(R.id.layout_music_local);
        assertEquals("Alpha", text(R.id.qd_frag_music_name_tv));
        assertTrue(player().isPlaying());
        // the queue and the song survive leaving and re-opening the tab
        click(R.id.iv_phone);
        click(R.id.iv_music);
        assertEquals(3, MusicUtils.allSongs.size());
        // Index 0 is the first of the three songs, the one the local tab started.
        assertEquals(0, MusicUtils.musicService.getCurrentIndex());
        assertTrue(player().isPlaying());
        // a stopped player does not start again without a new prepare
        MediaPlayerImpl impl = ReflectionHelpers.getField(MusicUtils.musicService, "player");
        impl.stop();
        assertFalse(impl.start());
    }

    @Test
    public void nowPlayingShowsTheSongAndItsControlsDriveThePlayer() throws Exception {
        play(2);
        assertEquals("Singer B", text(R.id.qd_frag_music_singer_tv));
        // 30:00 is the full length of the second song, 1800 seconds.
        assertEquals("30:00", text(R.id.txt_alltime));
        // seek to 25:00 of a 30-minute song
        SeekBar bar = main.findViewById(R.id.seekbar);
        // The listener is called the way a user drag calls it: start tracking, change the
        // progress, stop tracking.
        SeekBar.OnSeekBarChangeListener user = shadowOf(bar).getOnSeekBarChangeListener();
        user.onStartTrackingTouch(bar);
        // Progress here is in seconds: 1500 s is 25:00, which the player reports as 1500 × 1000 =
        // 1,500,000 ms.
        bar.setProgress(1500);
        user.onStopTrackingTouch(bar);
        idle();
        assertEquals(1500000, player().getCurrentPosition());
        click(R.id.qd_frag_music_play_iv);
        assertFalse(player().isPlaying());
        click(R.id.qd_frag_music_play_iv);
        assertTrue(player().isPlaying());
        // From Bravo (index 1), next goes to Charlie; the two previous taps then go back through
        // Bravo to Alpha.
        click(R.id.qd_frag_music_next_iv);
        assertEquals("Charlie", text(R.id.qd_frag_music_name_tv));
        click(R.id.qd_frag_music_pre_iv);
        click(R.id.qd_frag_music_pre_iv);
        assertEquals("Alpha", text(R.id.qd_frag_music_name_tv));
        // single loop: the song that ends starts again; list loop: the next one
        click(R.id.qd_frag_music_mode_iv);
        // One tap moves the mode from 0 to 1 (single loop), and two more taps come back to 0 (list
        // loop), so the taps cycle through three modes.
        assertEquals(1, MusicUtils.musicService.getPlayMode());
        // Completion is fired by hand through the shadow, as if the song had reached its end; the
        // idle runs what the app queues in response.
        shadowOf(player()).invokeCompletionListener();
        idle();
        assertEquals(0, MusicUtils.musicService.getCurrentIndex());
        assertTrue(player().isPlaying());
        click(R.id.qd_frag_music_mode_iv);
        click(R.id.qd_frag_music_mode_iv);
        assertEquals(0, MusicUtils.musicService.getPlayMode());
        shadowOf(player()).invokeCompletionListener();
        idle();
        // In list loop, the end of Alpha (index 0) moves on to Bravo.
        assertEquals("Bravo", text(R.id.qd_frag_music_name_tv));
        // the current-playlist panel marks the song; a tap plays another; close hides it
        click(R.id.qd_frag_music_menu_iv);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayout_currentlist).getVisibility());
        // Row 0 of the playlist is a header, so rows 1 to 3 are Alpha, Bravo and Charlie, and row
        // 3 plays Charlie.
        tapRow(R.id.recyclerview_playlist_music_list, 3);
        assertEquals("Charlie", text(R.id.qd_frag_music_name_tv));
        click(R.id.linearlayout_close);
        assertEquals(View.GONE, main.findViewById(R.id.linearlayout_currentlist).getVisibility());
    }

    @Test
    public void tabPlayButtonAnimatesAgainAfterAPause() throws Exception {
        click(R.id.iv_music);
        // the tab's play button animates while a song plays, each time the tab is shown
        for (int code : new int[]{KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY}) {
            key(code);
            click(R.id.iv_phone);
            click(R.id.iv_music);
        }
        // The cast throws unless the button's background is an AnimationDrawable.
        assertTrue(((AnimationDrawable) main.findViewById(R.id.img_music_play).getBackground()).isRunning());
    }

    private void key(int code) {
        // Only an ACTION_UP key event is sent. The package is set so that the broadcast goes to
        // this app, and the idle delivers it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code));
        app.sendBroadcast(intent);
        idle();
    }

    @Test
    public void mediaButtonsDriveThePlayer() {
        // No tab is opened first, so the play comes from the service alone.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player().isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player().isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player().isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        // NEXT moves from index 0 to 1, and PREVIOUS moves back to 0.
        assertEquals(1, MusicUtils.musicService.getCurrentIndex());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, MusicUtils.musicService.getCurrentIndex());
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player().isPlaying());
    }

    @Test
    public void callsAndFocusLossPauseAndResumeButAUserPauseStays() throws Exception {
        play(1);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(player().isPlaying());
        // In these checks, status 1 is the pause the call caused and 0 is playing again after the
        // call ends; -1 was seen earlier, before anything played.
        assertEquals(1, MusicUtils.musicService.getPlayStatus());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(player().isPlaying());
        assertEquals(0, MusicUtils.musicService.getPlayStatus());
        // The listener comes from the last focus request the app made to AudioManager. Calling it
        // directly acts as another app taking focus and then giving it back.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player().isPlaying());
        // A user pause. None of the call or focus changes that follow may resume the song.
        click(R.id.qd_frag_music_play_iv);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertFalse(player().isPlaying());
    }

    @Test
    public void mediaSessionShowsTheSongAndItsState() throws Exception {
        final Map<String, Object> session = new HashMap<>();
        Object media = ReflectionHelpers.getField(MusicUtils.musicService, "mediaSession");
        // The session's binder is replaced by a proxy that records the first argument of each call
        // under the method name and returns null. The last metadata and playback state the app
        // sent can then be read back from the map.
        ReflectionHelpers.setField(media, "mBinder", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Class.forName("android.media.session.ISession")}, (proxy, method, args) -> {
                    session.put(method.getName(), args == null ? null : args[0]);
                    return null;
                }));
        play(3);
        assertEquals("Charlie", ((android.media.MediaMetadata) session.get("setMetadata"))
                .getString(android.media.MediaMetadata.METADATA_KEY_TITLE));
        assertEquals(PlaybackState.STATE_PLAYING, ((PlaybackState) session.get("setPlaybackState")).getState());
        click(R.id.qd_frag_music_play_iv);
        assertEquals(PlaybackState.STATE_PAUSED, ((PlaybackState) session.get("setPlaybackState")).getState());
    }
    /**
     * The server process used by the online tests. It stays null in tests that do not start one,
     * and stopServer kills it.
     */
    private Process server;

    /** Runs stubs/server (the music API among others) on loopback, until it holds its ports. */
    private void startServer() throws Exception {
        // All of the server's output goes to this log, which the loop below reads again on each
        // round, looking for its ready line.
        java.io.File log = new java.io.File("target/music-server.log");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ServerStandIn.java")
                .redirectErrorStream(true).redirectOutput(log).start();
        // another run's stand-in may hold the ports a while: this one waits for them, then says so
        for (int i = 0; !new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("servers up"); i++) {
            assertTrue("music server did not start", i < 1200 && server.isAlive());
            Thread.sleep(100);
        }
    }

    @After
    public void stopServer() throws InterruptedException {
        if (server != null) {
            // The test waits for the forced exit so that the ports are freed before the next test
            // starts its own server.
            server.destroyForcibly().waitFor();
        }
    }

    /** Runs the main looper until the condition holds (answers come on OkHttp's threads). */
    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 800 rounds of 25 ms, about 20 seconds. Each round sleeps in real time so the
        // network threads can answer, then moves the looper clock forward by the same 25 ms to run
        // delayed main-thread work.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        // The condition is checked once more, so a timeout fails here and not at a later step.
        assertTrue(condition.getAsBoolean());
    }

    private int rows(int listId) {
        RecyclerView list = main.findViewById(listId);
        // Returns -1 while the list is not in the view tree or has no adapter yet, so await can
        // poll before the page is built.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Whether the image shows a picture from the server, not the placeholder (music_icon_cd2). */
    private static boolean cover(View image) {
        Drawable picture = ((ImageView) image).getDrawable();
        // The placeholder is also a BitmapDrawable, so the two are told apart by Robolectric's
        // bitmap description, which names the resource it was decoded from.
        return picture instanceof BitmapDrawable
                && !shadowOf(((BitmapDrawable) picture).getBitmap()).getDescription().contains("music_icon_cd2");
    }

    @Test
    public void onlineTabListsRanksAndARankSongStreamsWithItsCover() throws Exception {
        startServer();
        click(R.id.iv_music);
        // the grid: sync header and the two ranks of the catalog, with their covers
        await(() -> rows(R.id.recyclerview_online_music) == 3);
        await(() -> cover(row(R.id.recyclerview_online_music, 1).findViewById(R.id.btn_newmusic_onlinealbum)));
        tapRow(R.id.recyclerview_online_music, 1);
        // Hot Chart: play-all header and its three songs, one of them without an artist
        await(() -> rows(R.id.recyclerview_online_music_list) == 4);
        assertEquals("Hot Chart", text(R.id.txt_title));
        tapRow(R.id.recyclerview_online_music_list, 3);
        await(() -> player().isPlaying());
        assertEquals("Night Drive", text(R.id.qd_frag_music_name_tv));
        // now playing shows the song's album cover from the server
        assertEquals("http://api.music-service.example:8082/music/file/chart-hot.png",
                MusicUtils.allSongs.get(MusicUtils.musicService.getCurrentIndex()).getAlbumImage());
        await(() -> cover(main.findViewById(R.id.qd_frag_music_pic_iv)));
    }

    @Test
    public void searchListsMatchingSongsAndPlaysOne() throws Exception {
        startServer();
        click(R.id.iv_music);
        click(R.id.img_music_search);
        ((TextView) main.findViewById(R.id.edit_songsearch)).setText("zhou");
        click(R.id.btn_search);
        // The search returns three rows, and row 2 is tapped. The choice is checked through the
        // name and singer on the now-playing screen.
        await(() -> rows(R.id.recyclerview_searchsong) == 3);
        tapRow(R.id.recyclerview_searchsong, 2);
        await(() -> player().isPlaying());
        assertEquals("Blue Sky", text(R.id.qd_frag_music_name_tv));
        assertEquals("Zhou Ming", text(R.id.qd_frag_music_singer_tv));
    }

    @Test
    public void withTheServerDownTheGridOffersReloadAndSearchShowsTheErrorText() throws Exception {
        // the music server can't be reached, whichever other run holds its port: the device's
        // HTTP proxy is a closed port
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        click(R.id.iv_music);
        await(() -> main.findViewById(R.id.txt_reloaddata).getVisibility() == View.VISIBLE);
        click(R.id.img_music_search);
        ((TextView) main.findViewById(R.id.edit_songsearch)).setText("zhou");
        click(R.id.btn_search);
        // The error is shown in the app's own toast layout, not in a platform Toast, so the test
        // polls BaseLayoutView's static.
        await(() -> BaseLayoutView.mToastLayout != null);
        assertEquals(app.getString(R.string.music_online_fail),
                ((TextView) BaseLayoutView.mToastLayout.findViewById(R.id.tv_toast)).getText().toString());
    }

    @Test
    public void syncScreenOpensFromTheGridHeaderAndGoesBack() throws Exception {
        startServer();
        click(R.id.iv_music);
        await(() -> rows(R.id.recyclerview_online_music) == 3);
        tapRow(R.id.recyclerview_online_music, 0);
        assertEquals(app.getString(R.string.qqmusic_text_download01) + app.getString(R.string.qqmusic_text_download02)
                + app.getString(R.string.qqmusic_text_download03), text(R.id.txt_qqmusic_download));
        click(R.id.txt_qqmusic_sync);
        // The sync button shows a platform Toast, and ShadowToast returns the text of the newest
        // one.
        assertEquals("点击了qq同步按钮", ShadowToast.getTextOfLatestToast());
        click(R.id.menu_back_info);
        // Going back shows the online grid again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.recyclerview_online_music).getVisibility());
    }
}
