package com.oblavex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ChangeUpException extends Exception {
    /**
     * Constructor.
     */
    public ChangeUpException() {
        super();
    }

    /**
     * Constructor.
     * @param detailMessage detail message
     */
    public ChangeUpException(String detailMessage) {
        // The prefix makes getMessage() start with "ChangeUpException: "; the no-arg constructor
        // leaves the message null.
        super("ChangeUpException: " + detailMessage);
    }

    /**
     * Report exception message.
     * @param context application context
     * @param e changeup exception
     * @param resourceId the analytics tracker resource id
     */
    public static void reportException(Context context, ChangeUpException e, int resourceId) {
        reportMessage(context, e.getMessage(), resourceId);
    }

    /**
     * Report exception message.
     * @param context application context
     * @param message the exception message
     * @param resourceId the analytics tracker resource id
     */
    public static void reportMessage(Context context, String message, int resourceId) {
        // Log the exception message
        Logger.logLong("FMD-exception", message);

        // The message is logged above regardless of preferences; only the analytics send below is
        // gated.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Sends only when "BugReports" (default true) is on and Play services is available.
        if (prefs.getBoolean("BugReports", true) &&
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

            // Build and send exception
            analytics.newTracker(resourceId).send(new HitBuilders.ExceptionBuilder().setDescription(message).setFatal(false).build());
        }
    }
}
