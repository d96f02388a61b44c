/*
 * A mutable holder with no logic: every field starts at Java's default, 0 or null, and changes
 * only through its setter.
 */
package com.neusoft.qdrivelink.music.bean;

import android.net.Uri;

/**
 * One song of the play queue: a local MediaStore track (play type 1, played by uri) or an online
 * song (play type 0 or 2, streamed through the play-url request by id).
 */
public class AudioItem {
    private long id;
    private String songName;
    private String artistName;
    private String albumName;
    // null, not "": Picasso refuses an empty path
    private String albumImage;
    private String playurl;
    private String listenFile;
    /**
     * Set for local tracks; online items leave it null unless a caller sets it.
     */
    private Uri uri;
    /**
     * totalTime and duration are stored separately with no conversion between them, so a caller
     * that sets one doesn't update the other.
     */
    private int totalTime;
    private long duration;
    /**
     * The setter accepts any int; only 0, 1 and 2 have a meaning here.
     */
    private int playType;
    /**
     * Kept as given, with no check against duration.
     */
    private long currentPositon;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    /**
     * Stored unchanged with no normalization, so a caller with no cover must pass null itself.
     */
    public void setAlbumImage(String albumImage) {
        this.albumImage = albumImage;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public String getListenFile() {
        return listenFile;
    }

    public void setListenFile(String listenFile) {
        this.listenFile = listenFile;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public long getCurrentPositon() {
        return currentPositon;
    }

    public void setCurrentPositon(long currentPositon) {
        this.currentPositon = currentPositon;
    }
}
