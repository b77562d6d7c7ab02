package com.oblavex;

/**
 * Scan intervals in milliseconds, indexed by the scan frequency setting.
 */
public class ScanIntervals {
    /**
     * One day is 86400000 ms, so the entries are 30 days, 7 days, 1 day, then Long.MAX_VALUE.
     */
    public static final long[] intervals = {
        30 * 86400000L,
        7 * 86400000L,
        86400000L,
        Long.MAX_VALUE
    };
}
