/*
 * Client for one music service's HTTP API, with five request methods: a rank list, a song list,
 * search results, song detail and a play URL. Each reports to its own listener. Every method
 * builds a URL or form body and hands an OkHttp Callback to OkHttpManager's get2 or post2. In
 * onResponse it parses the body with JsonUtil, mostly in two stages: first an envelope that
 * carries a status code, then that envelope's data into the result type. A listener must be set
 * through its setter before its request is made, because both callback paths call the field
 * without a null check.
 */
package com.neusoft.sdk.wangyilibinter.sdk;

import android.util.Log;

import bean.BaseBean;
import bean.PlayUrl;
import bean.PlayUrlData;
import bean.RankBean;
import bean.OnlineSong;
import bean.SearchBean;
import bean.SearchResult;
import bean.SongListItem;

import songdetail.SongDetailBean;
import songdetail.Song;

import com.neusoft.sdk.wangyilibinter.http.JsonUtil;
import com.neusoft.sdk.wangyilibinter.http.OkHttpManager;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

// Callback codes: -1 when the request fails, 1 when the response holds no usable data.
public class WangYiSdk {
    private static final String TAG = "wangyisdk";
    private static volatile WangYiSdk instance;

    /**
     * Each request type has one listener slot, shared by every request of that type. The handler
     * reads the field when the reply arrives, so a setter call made while a request is in flight
     * changes who receives that reply.
     */
    private RankListCallback rankListCallback;
    private SongListCallback songListCallback;
    private SearchCallback searchCallback;
    private SongDetailCallback songDetailCallback;
    private PlayUrlCallback playUrlCallback;

    //RankListCallback
    public void setRankListCallback(RankListCallback rankListCallback) {
        // Replaces any listener set before; the other four setters behave the same way.
        this.rankListCallback = rankListCallback;
    }

    //SongListCallback
    public void setSongListCallback(SongListCallback songListCallback) {
        this.songListCallback = songListCallback;

    }

    //SearchCallback
    public void setSearchCallback(SearchCallback callback) {
        this.searchCallback = callback;
    }

    //SongDetailCallback
    public void setSongDetailCallback(SongDetailCallback songDetailCallback) {
        this.songDetailCallback = songDetailCallback;
    }

    //PlayUrlCallback
    public void setPlayUrlCallback(PlayUrlCallback callback) {
        this.playUrlCallback = callback;
    }

    /**
     * Requests the play URL for a song id at bit rate br by GET. Both values are concatenated into
     * the query string as given, so id must already be text that is valid in a URL.
     */
    public void requestPlayUrl(String id,int br) {
        String url = "http://api.music-service.example:8082/music/rank/play-url?id=" + id + "&br=" + br;

        OkHttpManager.getInstance().get2(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,"requestPlayUrl call:onFailure");

                // On network or I/O failure this reports -1 with no data, and throws
                // NullPointerException if no play-URL listener has been set.
                playUrlCallback.onResult(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and can be consumed only once, so the
                // text is kept in json for both parsing and logging.
                String json = response.body().string();

                // First stage: the envelope supplies a status code and a data payload that is
                // parsed again below.
                BaseBean baseBean = JsonUtil.getInstance().fromJson(json, BaseBean.class);
                Log.e(TAG,"requestPlayUrl onResponse:"+json);

                if(baseBean!=null) {
                    // Status 0 means success for this endpoint; any other status is reported as
                    // code 1.
                    if(baseBean.getCode() == 0) {
                        // Second stage: the envelope's data is parsed into PlayUrlData, which
                        // holds a list of PlayUrl entries.
                        PlayUrlData playUrlData = JsonUtil.getInstance().fromJson(baseBean.getData(), PlayUrlData.class);

                        if (playUrlData != null) {
                            // Only the first entry is delivered. A list of three URLs yields
                            // element 0 with code 0; an empty list yields code 1 and null.
                            if (playUrlData.getData().size() >= 1) {
                                playUrlCallback.onResult(0, (PlayUrl) playUrlData.getData().get(0));
                            } else {
                                playUrlCallback.onResult(1, null);
                            }
                        } else {
                            playUrlCallback.onResult(1, null);
                        }
                    }else{
                        playUrlCallback.onResult(1, null);
                    }
                }else{
                    playUrlCallback.onResult(1, null);
                }
            }
        });
    }

    /**
     * Searches by keyword s through a POST form. The int arguments are turned into decimal
     * strings, so offset 30 is sent as the field value "30".
     */
    public void requestSearch(String s,int type,int offset,int total,int limit) {
        String url = "http://api.music-service.example:8082/music/rank/search";
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("s", s);
        formBuilder.add("type", ""+type);
        formBuilder.add("offset", ""+offset);
        formBuilder.add("total", ""+total);
        formBuilder.add("limit", ""+limit);

        OkHttpManager.getInstance().post2(url, formBuilder.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,"requestSearch call:onFailure");

                searchCallback.onResult(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();

                // Unlike the other requests, the body is parsed in one stage straight into
                // SearchBean, whose result is already a typed object.
                SearchBean searchBean = JsonUtil.getInstance().fromJson(json, SearchBean.class);

                // A null SearchBean means the body could not be mapped, and it is reported as code
                // 1.
                if(searchBean!=null) {
                    Log.e(TAG,"requestSearch onResponse: searchBean.getCode;"+searchBean.getCode());

                    // This endpoint signals success with 200, and 200 rather than 0 is passed on,
                    // so search listeners must test for 200.
                    if (searchBean.getCode() == 200) {
                        SearchResult searchResult = searchBean.getResult();

                        if(searchResult!=null){
                            searchCallback.onResult(200, searchResult);
                        }else{
                            searchCallback.onResult(1, null);
                        }
                    }else{
                        searchCallback.onResult(1, null);
                    }
                }else{
                    searchCallback.onResult(1, null);

                }
            }
        });
    }

    /**
     * Fetches details for one song id by GET, using the same envelope-then-data parsing as
     * requestPlayUrl.
     */
    public void requestSongDetail(String id) {
        String url = "http://api.music-service.example:8082/music/rank/song-detail?id=" + id;

        OkHttpManager.getInstance().get2(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,"requestSongDetail call:onFailure");

                songDetailCallback.onResult(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();

                BaseBean baseBean = JsonUtil.getInstance().fromJson(json, BaseBean.class);

                Log.e(TAG,"requestSongDetail onResponse:"+json);

                if(baseBean!=null) {
                    Log.e(TAG,"requestSongDetail onResponse:baseBean.getCode:"+baseBean.getCode());

                    if(baseBean.getCode() == 0) {
                        SongDetailBean songDetailBean = JsonUtil.getInstance().fromJson(baseBean.getData(), SongDetailBean.class);

                        if (songDetailBean != null) {
                            // Only the first song is delivered; an empty songs list is reported as
                            // code 1 with null.
                            if (songDetailBean.getSongs().size() >= 1) {
                                Log.e(TAG,"requestSongDetail onResponse:songBean.getSongs().size():"+songDetailBean.getSongs().size());

                                // baseBean.getCode() is always 0 here because of the check above,
                                // so success arrives as 0.
                                songDetailCallback.onResult(baseBean.getCode(), (Song) songDetailBean.getSongs().get(0));
                            } else {
                                songDetailCallback.onResult(1, null);

                            }
                        } else {
                            songDetailCallback.onResult(1, null);
                        }
                    }else{
                        songDetailCallback.onResult(1, null);
                    }
                }else{
                    songDetailCallback.onResult(1, null);
                    Log.e(TAG,"requestSongDetail onResponse:baseBean 解析数据失败");
                }
            }
        });
    }

    /**
     * Fetches the song list for an id by GET; the envelope's data is parsed as a JSON array of
     * SongListItem.
     */
    public void requestSongList(String id) {
        String url = "http://api.music-service.example:8082/music/rank/song-list?id=" + id;

        OkHttpManager.getInstance().get2(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,"requestSongList call:onFailure");

                songListCallback.onResult(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();

                BaseBean baseBean = JsonUtil.getInstance().fromJson(json, BaseBean.class);

                if(baseBean!=null) {
                    Log.e(TAG,"requestSongList onResponse:baseBean.getCode:"+baseBean.getCode());

                    if(baseBean.getCode() == 0) {
                        List<SongListItem> songListBeanList = JsonUtil.getInstance().parseJsonArray(baseBean.getData(), SongListItem.class);

                        // Only null counts as no data here. A non-null list is delivered with code
                        // 0 even when it is empty, unlike play URL and song detail, which need at
                        // least one element.
                        if (songListBeanList != null) {
                            Log.e(TAG,"requestSongList onResponse:songListBeanList.size():"+songListBeanList.size());

                            songListCallback.onResult(baseBean.getCode(), songListBeanList);
                        } else {
                            songListCallback.onResult(1, null);

                        }
                    }else{
                        songListCallback.onResult(1, null);
                    }
                }else{
                    songListCallback.onResult(1, null);
                    Log.e(TAG,"requestSongList onResponse:baseBean 解析数据失败");
                }
            }
        });
    }

    /**
     * Fetches the rank list by GET with no parameters. The body is parsed into RankBean, whose
     * data is then parsed as a JSON array of OnlineSong.
     */
    public void requestRankList() {
        String url = "http://api.music-service.example:8082/music/rank/list";

        OkHttpManager.getInstance().get2(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG,"requestRankList call:onFailure");

                rankListCallback.onResult(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();

                // The raw JSON is logged before parsing, so a body that fails to map into RankBean
                // can still be inspected.
                Log.e(TAG,"requestRankList onResponse:"+json);
                RankBean rankBean = JsonUtil.getInstance().fromJson(json, RankBean.class);

                if(rankBean!=null) {
                    Log.e(TAG,"requestRankList onResponse:RankBean"+rankBean.getCode());

                    if (rankBean.getCode() == 0) {
                        List<OnlineSong> topListBeanList = JsonUtil.getInstance().parseJsonArray(rankBean.getData(), OnlineSong.class);
                        // As with the song list, an empty but non-null list is delivered with code
                        // 0.
                        if (topListBeanList != null) {
                            Log.e(TAG,"requestRankList onResponse:RankListBean size():"+topListBeanList.size());

                            rankListCallback.onResult(rankBean.getCode(), topListBeanList);
                        } else {
                            rankListCallback.onResult(1, null);
                        }
                    } else {
                        rankListCallback.onResult(1, null);
                    }
                }else {
                    Log.e(TAG,"requestRankList onResponse:RankBean 解析数据失败");
                    rankListCallback.onResult(1, null);

                }
            }
        });
    }



}
