package com.oblavex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * A receiver that handles scheduling a periodic wakeup for the scrub service.
 */
public abstract class AlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * Preference key name only; nothing in this class reads or writes it.
     */
    public static final String PREF_ALARM_NETWORK_ERROR_COUNT_KEY = "AlarmNetworkErrorCount";

    /**
     * Concrete classes supplied by the subclass; every Intent and ComponentName built here targets
     * them.
     */
    private final Class alarmReceiver;
    private final Class alarmBootReceiver;
    private final Class scrubService;

    /**
     * Constructor.
     * @param alarmReceiver the alarm receiver class
     * @param alarmBootReceiver the boot receiver
     * @param scrubService the scrub class
     */
    public AlarmReceiver(Class alarmReceiver, Class alarmBootReceiver, Class scrubService) {
        this.alarmReceiver = alarmReceiver;
        this.alarmBootReceiver = alarmBootReceiver;
        this.scrubService = scrubService;
    }

    /**
     * DONT_KILL_APP keeps the running process alive while the component state changes.
     */
    private void setBootReceiver(Context context, int state) {
        ComponentName receiver = new ComponentName(context, alarmBootReceiver);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
    }

    /**
     * Cancels the scrub service alarm and disables the boot receiver.
     * @param context the application context
     */
    public void cancel(Context context) {
        Intent intent = new Intent(context, alarmReceiver);
        // Must match the PendingIntent built in set() (same component, request code 0, no flags),
        // or cancel() will not find the alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Cancel the alarm
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // Keeps the boot receiver off until set() enables it again.
        setBootReceiver(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acquire the lock and start the service
        startWakefulService(context, new Intent(context, scrubService));
    }

    /**
     * Sets the alarm according to user preferences.
     * @param context the application context
     */
    public void set(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value is an index into ScanIntervals.intervals, default 3; an index outside
        // the array throws ArrayIndexOutOfBoundsException.
        int interval = prefs.getInt("ScanFrequency", 3);
        long millis = ScanIntervals.intervals[interval];
        set(context, millis);
    }

    /**
     * Sets the scrub service alarm.
     * @param context the application context
     * @param millis the alarm interval
     */
    public void set(Context context, long millis) {
        set(context, SystemClock.elapsedRealtime() + millis, millis);
    }

    /**
     * Sets the scrub service alarm.
     * @param context the application context
     * @param triggerAtMillis the trigger time for scrub
     * @param interval the scrub interval
     */
    public void set(Context context, long triggerAtMillis, long interval) {
        Intent intent = new Intent(context, alarmReceiver);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Set the alarm to fire every interval following trigger time
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancel any existing alarm to prevent duplicates
        am.cancel(sender);
        // ELAPSED_REALTIME_WAKEUP counts from boot, so triggerAtMillis must come from
        // SystemClock.elapsedRealtime(), not wall-clock time. The inexact form lets the system
        // batch wakeups.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, interval,
                sender);
        // AlarmManager alarms do not survive a reboot, so the boot receiver is enabled whenever an
        // alarm is armed.
        setBootReceiver(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }
}
