package com.oblavex.facescrub;

import com.oblavex.ChangeUpException;
import com.oblavex.ScrubCounter;

import java.io.IOException;

/**
 * One type of activity: where its activity log is (pageTabId, the log_filter), which links on a
 * month of it delete an item, and the preferences of its tally (counterKey) and of where its last
 * completed scan ended (prefKey).
 */
public abstract class ActivityScanner extends ScrubCounter {
    final String prefKey;
    final int processingRes;
    final int doneRes;
    final String name;
    final String pageTabId;
    final String selectorToDelete;

    protected ActivityScanner(String counterKey, String prefKey, int processingRes, int doneRes, String name, String pageTabId, String selectorToDelete) {
        super(counterKey);
        this.prefKey = prefKey;
        this.processingRes = processingRes;
        this.doneRes = doneRes;
        this.name = name;
        this.pageTabId = pageTabId;
        this.selectorToDelete = selectorToDelete;
    }

    /**
     * Deletes the item behind itemUrl. Returns 1 when deleted and checked, 2 when the request was
     * sent and not checked (fake), 3 when not confirmed, -2 when interrupted.
     */
    protected abstract int processItem(FacebookCredential credential, String itemUrl, boolean fake) throws ChangeUpException, IOException;
}
