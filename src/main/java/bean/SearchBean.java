package bean;

/**
 * Answer of /music/rank/search: a code (200 = success) and the result.
 */
public class SearchBean {
    private int code;
    private SearchResult result;

    public int getCode() {
        return code;
    }

    public SearchResult getResult() {
        return result;
    }
}
