/*
 * Fetches a song list through WangYiSdk and converts each returned item into an AudioItem for the
 * view. The callback is registered before requestSongList is called so that the result reaches
 * this view. On result 0 the converted list is delivered; otherwise null is passed with the same
 * result code.
 */
package com.neusoft.qdrivelink.music.onlinemusiclist;

import com.neusoft.qdrivelink.music.bean.AudioItem;
import com.neusoft.sdk.wangyilibinter.sdk.SongListCallback;
import com.neusoft.sdk.wangyilibinter.sdk.WangYiSdk;

import model.Artist;
import bean.SongListItem;

import java.util.ArrayList;
import java.util.List;

public class SongListLoader {

    public static void fetchSongList(String songId, WangYiSdk musicApi, OnLineMusicListView view) {
        musicApi.setSongListCallback(new SongListCallback() {
            @Override
            public void onResult(int result, List<SongListItem> songsList) {
                if (result == 0) {
                    List<AudioItem> items = new ArrayList<>();

                    for (int i = 0; i < songsList.size(); i++) {
                        AudioItem item = new AudioItem();

                        String artisname;

                        // A single artist's name is used as is. Several names are joined with two
                        // spaces, so artists A and B give "A  B", and no artists give an empty
                        // string.
                        if (songsList.get(i).getArtists().size() == 1) {
                            artisname = ((Artist) songsList.get(i).getArtists().get(0)).getName();
                        } else {
                            artisname = "";
                            for (int j = 0; j < songsList.get(i).getArtists().size(); j++) {
                                if (j == songsList.get(i).getArtists().size() - 1) {
                                    artisname += ((Artist) songsList.get(i).getArtists().get(j)).getName();
                                } else {
                                    artisname += ((Artist) songsList.get(i).getArtists().get(j)).getName() + "  ";
                                }
                            }
                        }

                        item.setSongName(songsList.get(i).getName());
                        item.setArtistName(artisname);
                        // Long.parseLong throws NumberFormatException if the id is not a decimal
                        // number, which stops the conversion before onSongListLoaded is called.
                        item.setId(Long.parseLong(                            songsList.get(i).getId()));
                        item.setAlbumName(                            songsList.get(i).getAlbum().getName());

                        item.setAlbumImage(                            songsList.get(i).getAlbum().getPicUrl());
                        item.setPlayurl(                            songsList.get(i).getAlbum().getPicUrl());
                        item.setListenFile(                            songsList.get(i).getAlbum().getPicUrl());
                        item.setDuration(                            songsList.get(i).getDuration());
                        item.setPlayType(0);

                        items.add(item);

                    }
                    // Result 0 is passed on so the view's handler takes the success branch.
                    view.onSongListLoaded(result, items);
                } else {
                    view.onSongListLoaded(result, null);
                }
            }
        });
        musicApi.requestSongList(songId);

    }
}
