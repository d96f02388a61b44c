package bean;

/**
 * The album of a song: its name and cover.
 */
public class Album {
    private String name;
    private String picUrl;

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
