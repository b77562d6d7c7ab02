package com.oblavex;

import android.app.AlarmManager;

/**
 * Scan intervals in milliseconds, indexed by the scan frequency setting.
 */
public class ScanIntervals {
    /**
     * 30 days, 7 days, 1 day, then Long.MAX_VALUE.
     */
    public static final long[] intervals = {
        30 * AlarmManager.INTERVAL_DAY,
        7 * AlarmManager.INTERVAL_DAY,
        AlarmManager.INTERVAL_DAY,
        Long.MAX_VALUE
    };
}
