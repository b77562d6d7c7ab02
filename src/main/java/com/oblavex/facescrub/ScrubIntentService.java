/*
 * Alarm-driven scrub service. Init and progress messages are silent, and results become
 * notifications. Consecutive parse failures (ChangeUpCount) and network errors
 * (AlarmNetworkErrorCount) are counted in preferences, and a notification appears only once a
 * limit is reached. A network error below its limit also sets a retry alarm. Any other result
 * clears the matching counter, so each count tracks an unbroken run of one failure kind.
 */
package com.oblavex.facescrub;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.oblavex.AppBase;
import com.oblavex.R;
import com.oblavex.ScanIntervals;

/**
 * Scrubs from the repeating alarm and reports results as notifications.
 *
 */
public class ScrubIntentService extends ScrubIntentImpl {
    /**
     * Number of consecutive network errors on alarm before firing a notification.
     */
    private final int networkErrorLimit = 7;

    /**
     * The limit depends on the scan interval: daily gives 14, weekly (604800000 ms, 7 days) gives
     * 2, anything else gives 1. For example, on daily scans a stored 13 becomes 14, the user is
     * told of 14 failures, and the count returns to 0.
     */
    private void rescheduleChangeUp() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = preferences.edit();

        int errorCount = preferences.getInt("ChangeUpCount", 0);
        errorCount += 1;

        // ScanFrequency indexes ScanIntervals.intervals, so it must be 0 to 3. The default 3
        // selects Long.MAX_VALUE, which gives a limit of 1.
        int scanFreq = preferences.getInt("ScanFrequency", 3);
        int errorLimit = 1;

        if (ScanIntervals.intervals[scanFreq] == AlarmManager.INTERVAL_DAY) {
            errorLimit = 14;
        } else if (ScanIntervals.intervals[scanFreq] == 604800000L) {
            errorLimit = 2;
        } else if (ScanIntervals.intervals[scanFreq] == Long.MAX_VALUE) {
            errorLimit = 1;
        } else {
            errorLimit = 1;
        }

        if (errorCount >= errorLimit) {
            int failureCount = errorCount;
            errorCount = 0;

            sendNotification(getResources().getQuantityString(
                    R.plurals.change_up_exception_failure_on_alarm_pl,
                    failureCount, failureCount));
        }

        // Holds either the incremented run or 0 after a notification.
        e.putInt("ChangeUpCount", errorCount);
        e.commit();
    }

    /**
     * At 7 consecutive errors the user is notified and the count resets, with no retry alarm set.
     * Below that, a retry alarm fires one hour later for daily scans and one day later otherwise,
     * repeating at the scan interval. For example, a stored 6 becomes 7, which notifies.
     */
    private void rescheduleNetworkError() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = preferences.edit();

        int errorCount = preferences.getInt("AlarmNetworkErrorCount", 0);
        errorCount += 1;

        if (errorCount >= networkErrorLimit) {
            int failureCount = errorCount;
            errorCount = 0;

            sendNotification(getResources().getQuantityString(
                    R.plurals.network_error_on_alarm_pl,
                    failureCount, failureCount));
        } else {
            int scanFreq = preferences.getInt("ScanFrequency", 3);

            // Schedule another alarm
            if (ScanIntervals.intervals[scanFreq] == AlarmManager.INTERVAL_DAY) {
                // Daily scans retry after an hour.
                new AlarmReceiverImpl().set(this, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, ScanIntervals.intervals[scanFreq]);
            } else {
                // Other scans retry after a day.
                new AlarmReceiverImpl().set(this, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, ScanIntervals.intervals[scanFreq]);
            }
        }

        e.putInt("AlarmNetworkErrorCount", errorCount);
        e.commit();
    }

    private void sendNotification(final String text) {
        // An empty intent is used, so a click on the notification opens no particular screen.
        sendNotification(text, new Intent());
    }

    private void sendNotification(final String text, final Intent clickIntent) {
        NotificationCompat.Builder notify = new NotificationCompat.Builder(this);
        notify.setSmallIcon(R.drawable.ic_launcher_facescrub);
        notify.setContentText(text);
        notify.setAutoCancel(true);

        // Request code 0 with FLAG_UPDATE_CURRENT, together with the fixed notification id 1,
        // means each new notification replaces the previous one.
        notify.setContentIntent(PendingIntent.getActivity(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
            notify.setContentTitle(pm.getApplicationLabel(ai));
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to an empty title if the package's own label cannot be looked up.
            notify.setContentTitle("");
        }

        ((NotificationManager)getSystemService(
                NOTIFICATION_SERVICE)).notify(1, notify.build());
    }

    // OVERRIDES

    @Override
    public void onDestroy() {
        // AppBase is released before the base service tears down.
        AppBase.release();

        super.onDestroy();
    }

    @Override
    protected void publishInit(){

    }

    @Override
    protected void publishProgress(final int messageResId) {

    }

    @Override
    protected void publishResult(final int messageResId) {
        if(messageResId == R.string.change_up_exception_failure) {
            rescheduleChangeUp();
        } else if(messageResId == R.string.complete) {
            final int totalDeletions = getDeletionCount();

            // A completed run with no deletions posts nothing.
            if (totalDeletions > 0) {
                sendNotification(getResources().getQuantityString(R.plurals.deleted_pl, totalDeletions, totalDeletions));
            }
        } else if (messageResId == R.string.network_error) {
            rescheduleNetworkError();
        } else if (messageResId == R.string.trial_expired) {
            Intent clickIntent = new Intent(this, MainActivityImpl.class);
            // The extra marks the intent so MainActivityImpl can tell it was opened from the
            // expired-trial notification.
            clickIntent.putExtra("com.oblavex.ScrubIntent.TRIAL_EXPIRED", true);

            sendNotification(getResources().getString(messageResId), clickIntent);
        } else {
            sendNotification(getResources().getString(messageResId));
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = preferences.edit();

        // A network error leaves its own run counter alone but resets the other. The same holds
        // for a parse failure, so each counter counts only consecutive failures of its own kind.
        if (messageResId != R.string.network_error) {
            edit.putInt("AlarmNetworkErrorCount", 0);
            edit.commit();
        }

        if (messageResId != R.string.change_up_exception_failure) {
            edit.putInt("ChangeUpCount", 0);
            edit.commit();
        }
    }
}
