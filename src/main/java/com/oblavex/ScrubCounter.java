package com.oblavex;

/**
 * In-memory tally for one manager; getKey names the preference that recordStats adds this tally
 * to.
 */
public abstract class ScrubCounter {

    private final String count;

    public ScrubCounter(final String key) {
        count = key;
    }

    /**
     * Get the key used to store the number of deletions.
     */
    public String getKey() {
        return count;
    }

    private int key = 0;
    /**
     * Get number of actions that have been taken by this manager.
     */
    public synchronized int getCount() {
        return key;
    }

    public synchronized void increment() {
        key++;
    }
}
