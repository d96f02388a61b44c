/*
 * Holds the song list of the song-detail data behind one getter.
 */
package songdetail;

import java.util.List;

/**
 * Data of /music/rank/song-detail.
 */
public class SongDetailBean {
    private List<Song> songs;

    public List<Song> getSongs() {
        return songs;
    }
}
