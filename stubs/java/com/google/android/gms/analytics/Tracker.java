package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Play services' analytics tracker (not rebuilt): each hit is written to the log
 * under the tag "Analytics" instead of being sent.
 */
public final class Tracker {
    private final String name;

    Tracker(String name) {
        this.name = name;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", name + " " + new TreeMap<String, String>(hit));
    }
}
