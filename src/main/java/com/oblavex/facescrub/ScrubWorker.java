package com.oblavex.facescrub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.oblavex.ChangeUpException;
import com.oblavex.Credentials;
import com.oblavex.IoRuntimeException;
import com.oblavex.ParseRuntimeException;
import com.oblavex.ScrubCounter;
import com.oblavex.ScrubIntent;
import com.oblavex.ScrubManager;

import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Runs one ActivityScanner: each item of its type in the months of the activity log between where
 * its last completed scan ended and the range goes to the scanner.
 */
public class ScrubWorker extends ScrubManager {
    private final ActivityScanner scanner;

    public ScrubWorker(final ActivityScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    protected ScrubCounter getCounter() {
        return scanner;
    }

    /**
     * The iterator's wrapped IOException and ChangeUpException are rethrown undeclared, so that the
     * scrub service publishes them as network or parse failures.
     */
    @Override
    @SneakyThrows
    public void scrub(final Context context, final Credentials credentials, final long range, final boolean minimal) {
        final FacebookCredential credential = (FacebookCredential) credentials;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean fake = prefs.getBoolean("skipDeletionCheck", false);
        // A full scan starts at the beginning, a quick one where the last completed scan ended.
        final long start = prefs.getInt("fullScan", 0) == 0 ? prefs.getLong(scanner.prefKey, 0) : 0;

        context.sendBroadcast(new Intent(ScrubIntent.BROADCAST_PROGRESS)
                .putExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID, scanner.processingRes));
        try {
            for (List<String> months : new ActivityPageIterable(credential, start, range, scanner.pageTabId)) {
                for (String month : months) {
                    if (isCancelled()) return;
                    for (Element item : Jsoup.connect(month).cookies(credential.getCookies()).execute().parse().select(scanner.selectorToDelete)) {
                        if (isCancelled() || (minimal && shouldPrompt(context))) return;
                        if (!process(context, credential, item.attr("abs:href"), fake)) return;
                    }
                }
            }
            if (!isCancelled()) {
                // range is Long.MAX_VALUE when every item is old enough.
                prefs.edit().putLong(scanner.prefKey, Math.min(range, System.currentTimeMillis() / 1000)).commit();
            }
        } catch (IoRuntimeException e) {
            throw e.getIoError();
        } catch (ParseRuntimeException e) {
            throw e.getParseError();
        } finally {
            recordStats(context);
        }
    }

    /**
     * Counts and reports a deleted item; an I/O error counts towards the error limit. Returns
     * false when the scanner was interrupted.
     */
    private boolean process(final Context context, final FacebookCredential credential, final String itemUrl, final boolean fake) throws ChangeUpException {
        try {
            int result = scanner.processItem(credential, itemUrl, fake);
            if (result == -2) return false;
            if (result == 1 || result == 2) {
                scanner.increment();
                context.sendBroadcast(new Intent(ScrubIntent.BROADCAST_PROGRESS)
                        .putExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID_QUANTITY, scanner.doneRes)
                        .putExtra(ScrubIntent.BROADCAST_EXTRA_QUANTITY, scanner.getCount()));
            }
        } catch (IOException e) {
            Log.w("ScrubWorker", scanner.name + ": " + itemUrl, e);
            onError(e);
        }
        return true;
    }
}
