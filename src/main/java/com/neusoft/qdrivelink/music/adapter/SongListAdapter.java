package com.neusoft.qdrivelink.music.adapter;

import android.content.Context;

import com.neusoft.qdrivelink.music.bean.AudioItem;

import java.util.List;

/**
 * The search result grid: the song list with its header row, which the user can clear.
 */
public class SongListAdapter extends LocalSongAdapter {

    public SongListAdapter(Context context, List<AudioItem> songs) {
        super(context, songs);
    }

    public void clearSongs() {
        if (songs != null) {
            songs.clear();
        }
        notifyDataSetChanged();
    }
}
