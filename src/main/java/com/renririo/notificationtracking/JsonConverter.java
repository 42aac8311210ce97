package com.renririo.notificationtracking;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON text and plain Java maps, lists, strings, numbers and booleans.
 */
public class JsonConverter {

    /**
     * Null if the value can't be written, e.g. a NaN number.
     */
    public static String toJson(Object value) {
        try {
            Object json = wrap(value);
            if (json instanceof String)
                return JSONObject.quote((String)json);
            if (json instanceof Number)
                return JSONObject.numberToString((Number)json);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null unless the text is a JSON object. Objects become HashMaps, arrays ArrayLists, whole
     * numbers Long and other numbers Double.
     */
    public static Map<String, Object> fromJson(String json) {
        if (json == null)
            return null;
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject)
                return toMap((JSONObject)value);
        } catch (JSONException e) {
            // not JSON
        }
        return null;
    }

    private static Object wrap(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet())
                json.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
            return json;
        }
        if (value instanceof Collection) {
            JSONArray json = new JSONArray();
            for (Object item : (Collection<?>)value)
                json.put(wrap(item));
            return json;
        }
        if (value == null)
            return JSONObject.NULL;
        Object json = JSONObject.wrap(value);
        return json != null ? json : value.toString();
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(json.get(key)));
        }
        return map;
    }

    private static Object unwrap(Object value) throws JSONException {
        if (value instanceof JSONObject)
            return toMap((JSONObject)value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray)value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                list.add(unwrap(array.get(i)));
            return list;
        }
        if (value == JSONObject.NULL)
            return null;
        if (value instanceof Integer || value instanceof Long)
            return ((Number)value).longValue();
        if (value instanceof Number)
            return ((Number)value).doubleValue();
        return value;
    }
}
