package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the in-app billing helper (billing is not rebuilt): no store is reached, so it
 * answers unpaid. Only a test's own call to setSubscribedForTest makes it paid.
 */
public class d {
    /** Response code of a purchase that no store can serve. */
    public static final int BILLING_UNAVAILABLE = 3;

    private static boolean subscribed = false;

    private boolean debugLogging = false;
    private boolean disposed = false;

    public d(Context context, String base64PublicKey) {
    }

    /** For tests only: whether the stand-in answers that the subscription is owned. */
    public static void setSubscribedForTest(boolean owned) {
        subscribed = owned;
    }

    /** Debug logging. */
    public void a(boolean enable) {
        debugLogging = enable;
    }

    /** Dispose. */
    public void a() {
        disposed = true;
    }

    /** Takes an activity result; no purchase flow of its own is ever pending, so none is its own. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isSetupDone() {
        return !disposed;
    }

    public boolean ownsSubscription() {
        if (disposed) throw new IllegalStateException("Billing helper was disposed");
        return subscribed;
    }

    /** Answers the listener on the main thread with a failed result: no store can sell here. */
    public void launchSubscriptionFlow(Activity activity, final a listener) {
        if (disposed) throw new IllegalStateException("Billing helper was disposed");
        if (debugLogging) Log.d("billing", "Purchase requested; no store is available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.a(new e(BILLING_UNAVAILABLE), null);
            }
        });
    }

    /** Listener of a finished purchase. */
    public interface a {
        void a(e result, f inventory);
    }
}
