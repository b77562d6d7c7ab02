package com.oblavex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;

/**
 * Some methods related to doing deletions.
 *
 */
public abstract class ScrubManager {

    /**
     * Set when scrubbing has been cancelled.
     */
    private boolean cancelled = false;

    /**
     * Number of I/O errors encountered so far.
     */
    private int errorCount = 0;

    /**
     * Limit on the number of I/O exceptions that it is acceptable to
     * encounter before cancelling the scrubbing operation.
     */
    private final int errorLimit = 20;

    /**
     * Cancel scrubbing.
     */
    public synchronized void cancel() {
        // Nothing in this class clears the flag, so a cancel lasts for the life of this instance.
        cancelled = true;
    }

    /**
     * Persist stats for this deletion manager.
     */
    public void recordStats(final Context c) {
        final ScrubCounter counter = getCounter();

        final String key = counter.getKey();
        final int count = counter.getCount();

        // Nothing was counted this run, so there is no preference write and no analytics event.
        if(count == 0) {
            return;
        }

        // Save deletions.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = preferences.edit();

        // Adds this run to the stored total; for example, stored 40 plus counter 3 writes 43.
        int oldCount = preferences.getInt(key, 0);

        editor.putInt(key, oldCount + count);
        editor.commit();

        // Log an event.
        if(preferences.getBoolean("UsageStats", true)) {
            final int status = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(c);

            if (status == com.google.android.gms.common.ConnectionResult.SUCCESS) {
                com.google.android.gms.analytics.GoogleAnalytics.getInstance(c).newTracker(R.xml.app_tracker)
                        .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("FS")
                        .setAction(key)
                        .setValue(count)
                        .build());
            }
        }
    }

    /**
     * Start scrub.
     */
    public abstract void scrub(final Context context, final Credentials credentials, final long range, final boolean minimal);

    /**
     * Determines if the stored and current counts together have reached the prompt threshold.
     */
    public boolean shouldPrompt(final Context c) {
        final ScrubCounter counter = getCounter();
        String key = counter.getKey();

        // These four keys never prompt, whatever their totals.
        if(key.equals("DeleteStatusesCount") ||
            key.equals("DeleteTagsCount") ||
            key.equals("DeleteCommentsCount") ||
            key.equals("DeleteLikesCount")) {
            return false;
        }

        int count = counter.getCount();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        // For example, stored 20 plus 5 this run gives 25, so this returns true.
        count += preferences.getInt(key, 0);

        // Prompt once the total is at least 25.
        return (count >= 25);
    }

    /**
     * Counts an I/O error and cancels scrubbing once the limit is reached.
     */
    protected synchronized void onError(final IOException ex) {
        errorCount++;

        // The 20th error cancels. errorCount is never reset, so errors add up over the whole life
        // of the instance.
        if (errorCount >= errorLimit) {
            cancelled = true;
        }
    }

    /**
     * Checks if cancel() has been called. Use this to abort a scrubbing
     * operation cleanly.
     */
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Get the counter of deletions made by this manager.
     */
    protected abstract ScrubCounter getCounter();
}
