package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Play services' analytics (not rebuilt): a tracker's hits are written to the log
 * under the tag "Analytics" instead of being sent.
 */
public final class g {
    private final Context context;

    private g(Context context) {
        this.context = context;
    }

    /** The instance. */
    public static g a(Context context) {
        return new g(context.getApplicationContext());
    }

    /** A tracker configured by an xml resource. */
    public Tracker a(int configResId) {
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }

    public static final class Tracker {
        private final String name;

        Tracker(String name) {
            this.name = name;
        }

        /** Sends a hit. */
        public void a(Map<String, String> hit) {
            Log.i("Analytics", name + " " + new TreeMap<String, String>(hit));
        }
    }
}
