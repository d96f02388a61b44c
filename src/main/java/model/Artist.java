package model;

/**
 * An artist of a song.
 */
public class Artist {
    private String name;

    public String getName() {
        return name;
    }
}
