/*
 * Shared Gson wrapper: fromJson parses one object into the given class, and parseJsonArray parses
 * a JSON array into a List of that element type.
 */
package com.neusoft.sdk.wangyilibinter.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson for the music API's answers. Text that does not parse gives null.
 */
public class JsonUtil {
    private static final JsonUtil instance = new JsonUtil();
    private final Gson gson = new Gson();

    public static JsonUtil getInstance() {
        return instance;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public <T> List<T> parseJsonArray(String json, Class<T> clazz) {
        try {
            // getParameterized builds the type List<clazz> at run time, so the elements become
            // clazz instances rather than generic maps.
            return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
