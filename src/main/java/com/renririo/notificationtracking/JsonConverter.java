package com.renririo.notificationtracking;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import java.util.Map;

/**
 * Converts between JSON text and plain Java maps, lists, strings, numbers and booleans.
 */
public class JsonConverter {

    private static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    /**
     * Null if the value can't be written, e.g. a NaN number.
     */
    public static String toJson(Object value) {
        try {
            return GSON.toJson(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Null unless the text is a JSON object. Objects become maps, arrays lists, whole numbers Long
     * and other numbers Double.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> fromJson(String json) {
        if (json == null)
            return null;
        try {
            return GSON.fromJson(json, Map.class);
        } catch (JsonParseException e) {
            return null; // not a JSON object
        }
    }
}
