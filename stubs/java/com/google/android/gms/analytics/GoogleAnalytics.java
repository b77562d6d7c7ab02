package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Play services' analytics (not rebuilt): its trackers write each hit to the log
 * instead of sending it.
 */
public final class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context.getApplicationContext());
    }

    /** A tracker configured by an xml resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
