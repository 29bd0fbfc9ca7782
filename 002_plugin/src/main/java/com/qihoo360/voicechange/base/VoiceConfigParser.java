/*
 * Turns JSON object text into a map of its top-level keys to string values.
 */
package com.qihoo360.voicechange.base;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VoiceConfigParser {
    /** A JSON object's members as strings; empty for anything else. */
    public static Map<String, String> parse(String config) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(config);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns numbers and booleans into their text, so {"a":1} gives a mapped
                // to "1".
                map.put(key, json.optString(key));
            }
        } catch (Exception ignored) {
        }
        // Empty when the text does not parse as an object, because the exception comes before any
        // key is added.
        return map;
    }
}
