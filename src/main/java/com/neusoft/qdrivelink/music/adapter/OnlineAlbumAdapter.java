/*
 * RecyclerView adapter for the online list: a title row at position 0, then one card per
 * OnlineSong with its name and a 50dp rounded cover loaded by Picasso. Card clicks send the
 * adapter position to the item listener, and title-row clicks go to onQqMusicClickListener. Covers
 * skip Picasso's memory cache for both reading and writing, and show music_icon_cd2 while loading
 * or when loading fails.
 */
package com.neusoft.qdrivelink.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.music.customview.MusicUtils;
import com.neusoft.qdrivelink.music.customview.MarqueeText;
import com.neusoft.qdrivelink.music.customview.RoundCornerTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import bean.OnlineSong;

import java.util.List;

public class OnlineAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<OnlineSong> albums;


    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_OTHER = 2;
    /**
     * One rounding transformation, built once in the constructor and applied to every cover.
     */
    private RoundCornerTransformation transformation = null;
    /**
     * Rows ahead of the albums; adapter position p shows albums[p - headCount], so position 1
     * shows albums[0].
     */
    private int headCount = 1;
    private int extraCount = 1;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemClickListener onQqMusicClickListener;

    public OnlineAlbumAdapter(Context context, List<OnlineSong> albums) {
        this.context = context;
        this.albums = albums;
        transformation = new RoundCornerTransformation(context);
    }

    @Override
    public int getItemCount() {
        // Null albums give no rows at all; an empty list still shows the title row.
        if (albums != null) {
            return albums.size() + headCount;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder hh = (AlbumViewHolder) holder;
            hh.albumNameView.setText(albums.get(position - headCount).getName());
            // Both sides are 50dp converted to pixels; NO_CACHE and NO_STORE mean the cover is
            // neither read from nor written to the memory cache on any bind.
            Picasso.with(context).load(albums.get(position - 1).getPicUrl())
                    .resize(MusicUtils.dpToPx(50.0F, context), MusicUtils.dpToPx(50.0F, context))
                    .transform(transformation).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.mipmap.music_icon_cd2).error(R.mipmap.music_icon_cd2)
                    .into(hh.albumImage);
            // The listener is reattached on every bind and captures the adapter position as it
            // stood at bind time.
            hh.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
        if (holder instanceof QqMusicHeaderViewHolder) {
            QqMusicHeaderViewHolder hhh = (QqMusicHeaderViewHolder) holder;
            hhh.qqMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onQqMusicClickListener != null) {
                        onQqMusicClickListener.onItemClick(v, position);
                    }
                }
            });

        }
    }

    /**
     * Inflates the card or title layout by view type with no parent, so layout params on the XML
     * root are not applied.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {//内容
            View view = View
                    .inflate(context, R.layout.newmusic_online_gridview_item, null);
            return new AlbumViewHolder(view);
        } else if (viewType == TYPE_TITLE) {
            View view = View
                    .inflate(context, R.layout.layout_music_online_title, null);
            return new QqMusicHeaderViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // With headCount 1, only position 0 is the title row.
        if (headCount != 0 && position < headCount) {
            return TYPE_TITLE;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Caches a card's marquee name, cover image and clickable root.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        MarqueeText albumNameView;
        ImageView albumImage;
        ConstraintLayout itemLayout;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumNameView = (MarqueeText) itemView.findViewById(R.id.txtview_newmusic_onlinealbumtxt);
            albumImage = (ImageView) itemView.findViewById(R.id.btn_newmusic_onlinealbum);
            itemLayout = (ConstraintLayout) itemView.findViewById(R.id.linearlayout_online_item);
        }
    }

    /**
     * Holds the title row's clickable area.
     */
    class QqMusicHeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout qqMusicLayout;

        public QqMusicHeaderViewHolder(View itemView) {
            super(itemView);
            qqMusicLayout = (RelativeLayout) itemView.findViewById(R.id.qqmusic_releativelayout);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /**
     * The title-row listener receives that row's position, which is 0.
     */
    public void setOnItemQQMusicClickListener(OnItemClickListener Listener) {
        onQqMusicClickListener = Listener;
    }

}
