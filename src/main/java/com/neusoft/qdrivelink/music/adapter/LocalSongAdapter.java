/*
 * RecyclerView adapter showing one header row followed by the songs, each with name and artist.
 * Because the header sits at position 0, adapter position p shows songs[p - headCount], so
 * position 3 shows songs[2]. Song clicks send the adapter position, not the list index, to the
 * item listener, and header clicks go to the play-all listener. setSelectedPosition takes an
 * adapter position and rebinds every row to move the highlight.
 */
package com.neusoft.qdrivelink.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.music.bean.AudioItem;

import java.util.List;

public class LocalSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; only HEAD and SONG are ever produced.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_SONG = 1;
    private static final int TYPE_OTHER = 2;
    Context context;
    List<AudioItem> songs;
    /**
     * Header rows ahead of the songs; every index into songs subtracts it.
     */
    private int headCount = 1;
    private int extraCount = 1;
    private OnItemClickListener itemClickListener;
    private OnItemClickListener playAllClickListener;
    /**
     * Adapter position of the highlighted row; -1 matches no row, so nothing is highlighted.
     */
    private int selectedPosition = -1;

    public LocalSongAdapter(Context context, List<AudioItem> songs) {
        this.context = context;
        this.songs = songs;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        // A full rebind is needed because both the old and the new highlighted rows must recolor.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (songs != null) {
            // A null list gives zero rows, header included; an empty list still shows the header.
            return headCount + songs.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SongViewHolder) {
            SongViewHolder hh = (SongViewHolder) holder;
            hh.nameView.setText(songs.get(position - headCount).getSongName());
            hh.artistView.setText(songs.get(position - headCount).getArtistName());
            // Colors are set in both branches because recycled holders keep whatever colors they
            // last had.
            if (position == selectedPosition) {
                hh.nameView.setTextColor(context.getResources().getColor(R.color.btn_blue_n));
                hh.artistView.setTextColor(context.getResources().getColor(R.color.btn_blue_n));
            } else {
                hh.nameView.setTextColor(context.getResources().getColor(R.color.white));
                hh.artistView.setTextColor(context.getResources().getColor(R.color.voice_help_detail_text_color));
            }
            // A new listener is attached on each bind and captures the final position as it stood
            // at bind time.
            hh.playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
        if (holder instanceof HeadViewHolder) {
            HeadViewHolder hhh = (HeadViewHolder) holder;
            hhh.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playAllClickListener != null) {
                        playAllClickListener.onItemClick(v, position);
                    }
                }
            });

        }
    }

    /**
     * Inflates the song or header layout by view type with no parent, so layout params on the XML
     * root are not applied.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SONG) {
            View view = View
                    .inflate(context, R.layout.qd_music_song_item, null);
            return new SongViewHolder(view);
        } else if (viewType == TYPE_HEAD) {
            View view = View
                    .inflate(context, R.layout.layout_local_head_item, null);
            return new HeadViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // With headCount 1, only position 0 is the header and every later position is a song.
        if (headCount != 0 && position < headCount) {
            return TYPE_HEAD;
        } else {
            return TYPE_SONG;
        }
    }

    /**
     * Caches a song row's name, artist and clickable play area.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView artistView;
        LinearLayout playLayout;

        public SongViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            artistView = (TextView) itemView.findViewById(R.id.tv_songer);
            playLayout = (LinearLayout) itemView.findViewById(R.id.linearlayout_playmusic);
        }
    }

    /**
     * Holds the header's clickable area, which triggers play-all.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;

        public HeadViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.relativeLayout_musicone);
        }
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPlayAllonItemClickListener(OnItemClickListener playAllClickListener) {
        this.playAllClickListener = playAllClickListener;
    }

}
