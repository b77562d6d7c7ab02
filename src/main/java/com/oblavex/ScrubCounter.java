package com.oblavex;

/**
 * In-memory tally for one manager; getKey names the preference that recordStats adds this tally
 * to.
 */
public abstract class ScrubCounter {

    private final String key;

    public ScrubCounter(final String key) {
        this.key = key;
    }

    /**
     * Get the key used to store the number of deletions.
     */
    public String getKey() {
        return key;
    }

    private int count = 0;
    /**
     * Get number of actions that have been taken by this manager.
     */
    public synchronized int getCount() {
        return count;
    }

    public synchronized void increment() {
        count++;
    }
}
