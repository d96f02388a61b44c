/*
 * The device's songs, for the host and the tests: a media store (content://media) that lists them
 * and Robolectric's MediaPlayer told each song's length, so the app's player can play them. A
 * stream from the network is the decoder's too: it reads the WAV header at the URL for the length.
 */
package device;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DeviceSongs {
    /** id, title, artist, length in ms: Ding is under two minutes, Bravo over 24 minutes. */
    public static final Object[][] SONGS = {
            {1, "Alpha", "Singer A", 200000}, {2, "Bravo", "Singer B", 1800000},
            {3, "Charlie", "Singer C", 240000}, {4, "Ding", "Singer D", 90000}};

    public static void put(Application app) {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "mime_type", "is_recording", "duration",
                        "_data", "title", "album", "artist"});
                for (Object[] s : SONGS) {
                    c.addRow(new Object[]{s[0], "audio/mpeg", "0", s[3], "/sdcard/Music/" + s[1] + ".mp3", s[1], "Album", s[2]});
                }
                return c;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        for (Object[] s : SONGS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri((Integer) s[0])),
                    new ShadowMediaPlayer.MediaInfo((Integer) s[3], 0));
        }
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                String url = ReflectionHelpers.getField(source, "dataSource");
                byte[] head = new byte[44];
                try (DataInputStream in = new DataInputStream(new URL(url).openStream())) {
                    in.readFully(head);
                } catch (IOException e) {
                    ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(0, 0);
                    broken.scheduleErrorAtOffset(0, 1, -1004);  // MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO
                    return broken;
                }
                ByteBuffer wav = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                return new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0);
            }
        });
    }

    public static Uri uri(int id) {
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
}
