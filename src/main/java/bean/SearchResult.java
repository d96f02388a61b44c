package bean;

import java.util.List;

/**
 * The songs a search found.
 */
public class SearchResult {
    private List<SongListItem> songs;

    public List<SongListItem> getSongs() {
        return songs;
    }
}
