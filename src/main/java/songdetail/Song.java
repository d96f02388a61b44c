package songdetail;

/**
 * A song of /music/rank/song-detail (its fields are read nowhere).
 */
public class Song {
}
