package com.oblavex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.g;
import com.google.android.gms.analytics.h;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.d;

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

        // Sends only when "BugReports" (default true) is on and d.a(context) returns
        // ConnectionResult.SUCCESS.
        if (prefs.getBoolean("BugReports", true) &&
                d.a(context) == ConnectionResult.SUCCESS) {
            g analytics = g.a(context);

            // Build and send exception
            analytics.a(resourceId).a(new h.b().a(message).a(false).a());
        }
    }
}
