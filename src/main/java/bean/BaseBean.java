package bean;

import com.google.gson.JsonElement;

/**
 * Envelope of the music API's answers: a code (0 = success) and the data, handed on as JSON text.
 */
public class BaseBean {
    private int code;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data == null ? null : data.toString();
    }
}
