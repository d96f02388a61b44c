package bean;

/**
 * A stream url of a song.
 */
public class PlayUrl {
    private String url;

    public String getUrl() {
        return url;
    }
}
