/*
 * Static helpers behind the music screen: they restyle two tabs, read local audio from the
 * MediaStore provider, fetch album art, and turn WangYiSdk rank-list and search replies into calls
 * on a MusicView. The loading methods return nothing. Local songs are delivered synchronously
 * through onLocalMusicLoaded, while online results arrive later through callbacks registered on
 * the SDK just before each request. Local and search results share one code convention: 0 with a
 * list on success, -1 with null on failure. Local titles, albums and artists are cut to
 * maxNameLength characters before they are stored.
 */
package com.neusoft.qdrivelink.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.music.bean.AudioItem;
import com.neusoft.sdk.wangyilibinter.sdk.RankListCallback;
import com.neusoft.sdk.wangyilibinter.sdk.SearchCallback;
import com.neusoft.sdk.wangyilibinter.sdk.WangYiSdk;

import bean.OnlineSong;
import bean.SearchResult;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicUtils {

    /**
     * Base URI for cover art by album id; getAlbumBitmap appends the album id to it.
     */
    private static final Uri ALBUM_ART_URI = Uri
            .parse("content://media/external/audio/albumart");

    /**
     * Character cap that truncate reads at call time; it is public and not final, so changing it
     * affects every later local load.
     */
    public static int maxNameLength = 30;

    /**
     * Highlights the chosen tab and shows its layout while hiding the other, so each array needs
     * at least two elements; an index other than 0 or 1 matches no case and leaves every view
     * unchanged.
     */
    public static void updateTabs(int index, TextView[] tabNames, View[] tabImages, Context context, ConstraintLayout[] layouts) {
        switch (index) {
            case 0:
                tabNames[0].setTextColor(context.getResources().getColor(R.color.text_color_location_blue));
                tabNames[1].setTextColor(context.getResources().getColor(R.color.white));
                tabImages[0].setVisibility(View.VISIBLE);
                tabImages[1].setVisibility(View.GONE);
                layouts[0].setVisibility(View.VISIBLE);
                layouts[1].setVisibility(View.GONE);
                break;
            case 1:
                tabNames[0].setTextColor(context.getResources().getColor(R.color.white));
                tabNames[1].setTextColor(context.getResources().getColor(R.color.text_color_location_blue));
                tabImages[0].setVisibility(View.GONE);
                tabImages[1].setVisibility(View.VISIBLE);
                layouts[0].setVisibility(View.GONE);
                layouts[1].setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Queries the albums row for album_id and returns its album_art column from the first row, or
     * null when no row matches.
     */
    private static String getAlbumArt(int album_id, Context context) {
        String mUriAlbums = "content://media/external/audio/albums";
        String[] projection = new String[]{"album_art"};
        Cursor cur = context.getContentResolver().query(
                Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),
                projection, null, null, null);
        String album_art = null;
        // Both checks guard the read: with no rows moveToNext would leave the cursor past the end,
        // and getString would have no row to read.
        if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
            cur.moveToNext();
            album_art = cur.getString(0);
        }
        cur.close();
        return album_art;
    }

    /**
     * 加载本地歌曲列表
     *
     * @param context
     */
    public static void loadLocalSongs(Context context, final MusicView view) {
        // Reads all external audio sorted by TITLE_KEY and keeps the rows that pass the MIME,
        // duration and .awb filters. It reports exactly once: 0 with the list, which may be empty,
        // or -1 with null when the query throws or gives no cursor.
        List<AudioItem> songlist = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            // A null projection returns every column, which the loop needs for MIME type,
            // duration, path, id and tags.
            cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, MediaStore.Audio.Media.TITLE_KEY);
        } catch (Exception e) {
            view.onLocalMusicLoaded(-1, null);
            return;
        }
        if (cursor == null) {
            view.onLocalMusicLoaded(-1, null);
            return;
        }
        try {
        // On an empty cursor moveToFirst leaves it already after the last row, so the loop is
        // skipped and an empty list is reported.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Name of the first column; it is only checked for being non-empty below.
            String colname = cursor.getColumnName(0);
            String mime = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
            // Skips rows whose MIME type is null, empty or not under audio/, such as video rows.
            if ((mime != null) && (!TextUtils.isEmpty(mime) && !TextUtils.isEmpty(colname)
                    && mime.startsWith("audio/"))) {
                AudioItem song = new AudioItem();
                // DURATION is in milliseconds, so the two-minute limit below is 1000 * 120 =
                // 120000; a 90000 ms track is dropped.
                int time = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                song.setTotalTime(time);
                // only tracks longer than two minutes that are not .awb recordings
                if (song.getTotalTime() > 1000 * 120 && !cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)).contains(".awb")) {
                    song.setDuration(song.getTotalTime());
                    // _ID is read as a string and parsed to long; the same id then builds the
                    // item's content URI.
                    song.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID))));
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
                    // For local songs the file path is used as both listen file and play URL.
                    song.setListenFile(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    song.setPlayurl(song.getListenFile());
                    song.setUri(uri);
                    song.setSongName(truncate(cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE)), maxNameLength));
                    song.setAlbumName(truncate(cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM)), maxNameLength));
                    song.setArtistName(truncate(cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST)), maxNameLength));
                    // Play type 1 marks local songs; search results use 2.
                    song.setPlayType(1);
                    songlist.add(song);
                }
            }
        }
        // Reported inside the try, so the finally still closes the cursor if the view callback
        // throws.
        view.onLocalMusicLoaded(0, songlist);
        } finally {
            cursor.close();
        }
    }


    /**
     * Returns a 150 by 150 cover: by song id through media/<id>/albumart when albumID is negative,
     * otherwise by album id under ALBUM_ART_URI. If nothing decodes, the ic_launcher image is
     * scaled instead. Two negative ids throw IllegalArgumentException, and a null descriptor in
     * the album branch returns null without the fallback.
     */
    public static Bitmap getAlbumBitmap(Context context, long songID, long albumID) {
        Bitmap albumArt = null;
        if ((albumID < 0) && (songID < 0)) {
            throw new IllegalArgumentException(
                    "Must specify an album or a song id");
        }
        // openFileDescriptor throws FileNotFoundException when no art exists; that and other
        // IOExceptions are swallowed, leaving albumArt null for the fallback.
        try {
            if (albumID < 0) {
                Uri uri = Uri.parse("content://media/"
                        + "external/audio/media/" + songID + "/albumart");
                final ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (pfd != null) {
                    final FileDescriptor fd = pfd.getFileDescriptor();
                    albumArt = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumID);
                final ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (pfd == null) {
                    return null;
                }
                final FileDescriptor fd = pfd.getFileDescriptor();
                albumArt = BitmapFactory.decodeFileDescriptor(fd);
                pfd.close();
            }
        } catch (IOException ex) {

        }
        if (albumArt == null) {
            // The cast requires ic_launcher to resolve to a BitmapDrawable.
            albumArt = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        }
        // Filtering smooths the scaling; every non-null result, fallback included, is 150 by 150
        // pixels.
        return Bitmap.createScaledBitmap(albumArt, 150, 150, true);
    }


    /***
     * 加载播放列表
     *
     * @param sdk
     */
    public static void loadPlaylist(WangYiSdk sdk, final MusicView view) {
        // Forwards the rank type and songs unchanged to the view; it is registered before
        // requestRankList so that the reply has a receiver.
        RankListCallback callback = new RankListCallback() {
            @Override
            public void onResult(int type, List<OnlineSong> onlineSongs) {
                view.onRankDataLoaded(type, onlineSongs);
            }
        };
        sdk.setRankListCallback(callback);
        sdk.requestRankList();
    }


    /**
     * Looks up albums whose ALBUM_KEY equals album_key, passed as a bind argument, and returns
     * ALBUM_ART of the last matching row because the loop overwrites it. Returns null when the
     * query throws, gives no cursor or matches nothing.
     */
    public static String getAlbumArtByKey(String album_key, Context context) {
        String albumImage = null;

        String selection = MediaStore.Audio.Albums.ALBUM_KEY + " = ?";

        String[] selectionArgs = {album_key};

        ContentResolver cr = context.getContentResolver();

        Cursor cur = null;

        try {
            cur = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    null, selection, selectionArgs, null);
        } catch (Exception e) {
            return albumImage;
        }
        if (cur == null) {
            return albumImage;
        }
        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
            albumImage = cur.getString(cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
        }
        cur.close();
        return albumImage;
    }


    /***
     * 网络搜索歌曲列表
     *
     * @param sdk
     */
    public static void searchOnlineSongs(WangYiSdk sdk, final MusicView view,
                                         String key, int page, int pageSize, int type, int index) {
        // Turns each search hit into an AudioItem and reports 0 with the list, or -1 with null
        // when the result is null.
        SearchCallback callback = new SearchCallback() {
            @Override
            public void onResult(int type, SearchResult searchResult) {
                if (searchResult != null) {
                    List<AudioItem> songlist = new ArrayList<>();
                    for (int i = 0; i < searchResult.getSongs().size(); i++) {
                        AudioItem song = new AudioItem();
                        // Artists are joined with two spaces and no trailing separator: A, B and C
                        // give "A  B  C", one artist is taken as is, and none gives an empty
                        // string.
                        String artlist = "";
                        if ((searchResult.getSongs().get(i)).getArtists().size() == 1) {
                            artlist = (searchResult.getSongs().get(i)).getArtists().get(0).getName();

                        } else {
                            for (int j = 0; j < (searchResult.getSongs().get(i)).getArtists().size(); j++) {
                                if (j == (searchResult.getSongs().get(i)).getArtists().size() - 1) {
                                    artlist += (searchResult.getSongs().get(i)).getArtists().get(j).getName();
                                } else {
                                    artlist += (searchResult.getSongs().get(i)).getArtists().get(j).getName() + "  ";
                                }
                            }
                        }
                        song.setSongName((searchResult.getSongs().get(i)).getName());
                        song.setArtistName(artlist);
                        // Song ids arrive as strings; a non-numeric id throws
                        // NumberFormatException inside the callback.
                        song.setId(Long.parseLong((searchResult.getSongs().get(i)).getId()));
                        song.setAlbumName(searchResult.getSongs().get(i).getAlbum().getName());
                        // The album picture URL is stored as album image, play URL and listen file
                        // alike.
                        song.setAlbumImage(searchResult.getSongs().get(i).getAlbum().getPicUrl());
                        song.setPlayurl(searchResult.getSongs().get(i).getAlbum().getPicUrl());
                        song.setListenFile(searchResult.getSongs().get(i).getAlbum().getPicUrl());
                        song.setDuration(searchResult.getSongs().get(i).getDuration());
                        song.setPlayType(2);
                        songlist.add(song);
                    }
                    view.onSearchResult(0, songlist);
                } else {
                    view.onSearchResult(-1, null);
                }
            }

        };
        // The callback is set before the request so the reply is routed to this view.
        sdk.setSearchCallback(callback);
        sdk.requestSearch(key, page, pageSize, type, index);
    }


    /**
     * Null becomes an empty string, and a longer string keeps its first maxNameLength characters:
     * 40 characters with a cap of 30 keep 30.
     */
    private static String truncate(String str, int maxLength) {
        if (null == str)
            return "";
        if (str.length() <= maxNameLength)
            return str;
        return str.substring(0, maxNameLength);
    }
}
