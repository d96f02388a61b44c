package bean;

import java.util.List;

/**
 * Data of /music/rank/play-url: the stream urls of the asked song.
 */
public class PlayUrlData {
    private List<PlayUrl> data;

    public List<PlayUrl> getData() {
        return data;
    }
}
