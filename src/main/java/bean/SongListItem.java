package bean;

import java.util.List;

import model.Artist;

/**
 * One song of a song list or of a search result.
 */
public class SongListItem {
    private String id;
    private String name;
    private List<Artist> artists;
    private Album album;
    private long duration;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    public Album getAlbum() {
        return album;
    }

    public long getDuration() {
        return duration;
    }
}
