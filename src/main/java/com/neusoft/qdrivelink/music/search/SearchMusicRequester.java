/*
 * Turns a search request into a client callback plus a request, and converts the client's raw song
 * results into AudioItem objects for the search view. Success and failure go through the same view
 * method and are told apart by its first argument.
 */
package com.neusoft.qdrivelink.music.search;

import com.neusoft.qdrivelink.music.bean.AudioItem;
import com.neusoft.sdk.wangyilibinter.sdk.SearchCallback;
import com.neusoft.sdk.wangyilibinter.sdk.WangYiSdk;

import bean.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchMusicRequester
{
    /**
     * Sets a callback on the given client that converts the returned songs to AudioItems for the
     * view, then issues the search on that same client. Every search sets a new callback.
     */
    public static void requestSongs(WangYiSdk mWangYiSdk,final SearchMusicView mSearchMusicView,String searchWord,int pageNumber,int pageOffset,int pageSize,int sizeLimit)
    {
        mWangYiSdk.setSearchCallback(new SearchCallback()
        {
            @Override
            public void onResult(int code, SearchResult searchResult)
            {
                // Only whether searchResult is null decides the outcome; the code argument is not
                // consulted.
                if(searchResult!=null)
                {
                    List<AudioItem> mMusics = new ArrayList<AudioItem>();
                    // Each song becomes one AudioItem, in the same order; an empty song list still
                    // reports success with an empty list.
                    for (int i = 0; i < searchResult.getSongs().size(); i++) {
                        AudioItem audioItem = new AudioItem();
                        String artistName;
                        // With exactly one artist that name is used directly; with zero artists
                        // the loop below never runs and the name stays empty.
                        if (searchResult.getSongs().get(i).getArtists().size() == 1) {
                            artistName = searchResult.getSongs().get(i).getArtists().get(0).getName();
                        } else {
                            // several artists are joined with two spaces
                            String tempArtistName;
                            artistName = "";
                            for (int m = 0; m < searchResult.getSongs().get(i).getArtists().size(); m++) {
                                // The last artist gets no trailing separator, so artists A, B, C
                                // yield "A  B  C" instead of ending in two spaces.
                                if (m == searchResult.getSongs().get(i).getArtists().size() - 1) {
                                    tempArtistName = artistName;
                                    artistName = tempArtistName + searchResult.getSongs().get(i).getArtists().get(m).getName();
                                } else {
                                    tempArtistName = artistName;
                                    artistName = tempArtistName + searchResult.getSongs().get(i).getArtists().get(m).getName() + "  ";
                                }
                            }
                        }

                        audioItem.setSongName(searchResult.getSongs().get(i).getName());
                        audioItem.setArtistName(artistName);
                        // Song ids arrive as strings; a value that is not a decimal long makes
                        // parseLong throw, which leaves this callback before showSearchResults is
                        // reached.
                        audioItem.setId(Long.parseLong(searchResult.getSongs().get(i).getId()));
                        audioItem.setAlbumName(searchResult.getSongs().get(i).getAlbum().getName());
                        audioItem.setAlbumImage(searchResult.getSongs().get(i).getAlbum().getPicUrl());
                        audioItem.setPlayurl(searchResult.getSongs().get(i).getAlbum().getPicUrl());
                        audioItem.setListenFile(searchResult.getSongs().get(i).getAlbum().getPicUrl());
                        audioItem.setDuration(searchResult.getSongs().get(i).getDuration());
                        audioItem.setPlayType(2);
                        mMusics.add(audioItem);
                    }
                   mSearchMusicView.showSearchResults(0,mMusics);
                }
                else
                {
                    // Failure passes -1 and a null list; the view keeps its previous results in
                    // that case.
                    mSearchMusicView.showSearchResults(-1,null);
                }
            }
        });
        mWangYiSdk.requestSearch(searchWord,pageNumber,pageOffset,pageSize,sizeLimit);
    }
}
