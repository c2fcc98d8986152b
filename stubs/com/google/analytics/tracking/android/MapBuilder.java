package com.google.analytics.tracking.android;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics hit builder (not served): an event hit as a map of its fields; empty
 * fields are left out.
 */
public class MapBuilder {

    private final Map<String, String> mHit = new TreeMap<>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.put("type", "event");
        builder.put("category", category);
        builder.put("action", action);
        builder.put("label", label);
        builder.put("value", value == null ? null : value.toString());
        return builder;
    }

    private void put(String key, String value) {
        if (value != null) {
            mHit.put(key, value);
        }
    }

    public Map<String, String> build() {
        return new TreeMap<>(mHit);
    }
}
