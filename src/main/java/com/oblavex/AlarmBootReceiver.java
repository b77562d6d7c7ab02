package com.oblavex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
        alarm.set(context);
    }
}
