/*
 * Parses the text as a JSON object and walks it depth first, appending each leaf value to one
 * shared list, so nested values appear where their container sits.
 */
package com.lanvemex.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the values of a JSON object, in key order, descending into nested objects and arrays.
 */
public class JsonHeloper {
    public static List<Object> getValues(String json) throws JSONException {
        List<Object> values = new ArrayList<>();
        // Text that is not a JSON object makes the constructor throw JSONException.
        collect(new JSONObject(json), values);
        return values;
    }

    /**
     * Leaves are anything not an object or array, JSONObject.NULL included;
     * {"a":1,"b":[2,{"c":3}]} gives 1, 2, 3 when keys() yields a then b.
     */
    private static void collect(Object value, List<Object> values) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                collect(object.get(keys.next()), values);
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) collect(array.get(i), values);
        } else {
            values.add(value);
        }
    }
}
