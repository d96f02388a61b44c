package bean;

/**
 * One entry of the rank list: its id (asked for with /music/rank/song-list), name and cover.
 */
public class OnlineSong {
    private String songId;
    private String name;
    private String picUrl;

    public String getSongId() {
        return songId;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
