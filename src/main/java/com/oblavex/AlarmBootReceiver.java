package com.oblavex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Re-arms the scrub alarm on boot from the stored scan frequency.
 */
public abstract class AlarmBootReceiver extends BroadcastReceiver {
    private final AlarmReceiver alarm;

    public AlarmBootReceiver(AlarmReceiver alarm) {
        this.alarm = alarm;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // As the scan-frequency dialog does: "Never" (index 3) cancels, any other choice sets.
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("ScanFrequency", 3) == 3) {
            alarm.cancel(context);
        } else {
            alarm.set(context);
        }
    }
}
