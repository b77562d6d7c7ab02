/*
 * Runs one scrub pass per received intent on the IntentService worker thread: it checks that scrub
 * managers exist, that a network is connected and that a username and password are stored, then
 * checks the subscription, logs in, and asks each manager to scrub items older than a cutoff.
 * Subclasses supply the managers, the credential manager and the publish callbacks through which
 * start, progress and a final result string resource reach the caller. onDestroy sets a volatile
 * cancelled flag and cancels each manager; the worker checks that flag between steps and returns
 * without publishing a result when it sees it.
 */
package com.oblavex;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public abstract class ScrubIntent extends IntentService {
    public static final String BROADCAST_INIT = "com.oblavex.ScrubIntent.BROADCAST_INIT";
    public static final String BROADCAST_PROGRESS = "com.oblavex.ScrubIntent.BROADCAST_PROGRESS";
    public static final String BROADCAST_RESULT = "com.oblavex.ScrubIntent.BROADCAST_RESULT";

    public static final String BROADCAST_EXTRA_QUANTITY =
            "com.oblavex.ScrubIntent.BROADCAST_QUANTITY";
    public static final String BROADCAST_EXTRA_RESOURCE_ID =
            "com.oblavex.ScrubIntent.BROADCAST_RESOURCE_ID";
    public static final String BROADCAST_EXTRA_RESOURCE_ID_QUANTITY =
            "com.oblavex.ScrubIntent.BROADCAST_RESOURCE_ID_QUANTITY";
    public static final String TRIAL_EXPIRED = "com.oblavex.ScrubIntent.TRIAL_EXPIRED";

    /**
     * Starts as an empty list so getDeletionCount and onDestroy work before onHandleIntent
     * replaces it with the subclass's managers.
     */
    private ArrayList<ScrubManager> scrubManager = new ArrayList<>();
    /**
     * Written on the main thread by onDestroy and read on the worker thread; volatile makes the
     * write visible there without locking.
     */
    private volatile boolean cancelled = false;

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     */
    public ScrubIntent() {
        super("ScrubIntent");
    }

    /**
     * Returns the authentication class of this scrub service.
     * @return the credentials manager
     */
    abstract public CredentialManager getCredentialManager();

    /**
     * Returns the number of deleted items.
     * @return the deletion total
     */
    public int getDeletionCount() {
        // Sums each manager's counter; before onHandleIntent runs the list is empty and the total
        // is 0.
        int total = 0;

        for (ScrubManager manager : scrubManager) {
            total += manager.getCounter().getCount();
        }

        return total;
    }

    /**
     * Gets the scrub manager for the scrub service.
     * @return the scrub manager
     */
    public abstract ArrayList<ScrubManager> getScrubManager();

    /**
     * Delegates to the subclass's credential manager; a null return skips the scrub loop, and the
     * pass then ends with no result published.
     */
    protected Credentials login(String username, String password) throws AuthenticationException,
            ChangeUpException, IOException {
        return getCredentialManager().authenticate(username, password);
    }

    @Override
    public void onDestroy() {
        // Set before the managers are cancelled so the worker stops at its next check instead of
        // moving on to another manager.
        cancelled = true;

        if (scrubManager != null) {
            for (ScrubManager manager : scrubManager) {
                manager.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Initializes and starts the scrub, reporting progress and results through the publish
     * methods.
     * @param intent the scan intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        int resourceId;

        // The returned list is kept in the field so onDestroy can cancel these same managers.
        scrubManager = getScrubManager();

        if (scrubManager.isEmpty()) {
            resourceId = R.string.nothing_to_delete;
        } else {
            ConnectivityManager cm = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // Network is available
            if (activeNetwork != null && activeNetwork.isConnected()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

                String deleteUsername = prefs.getString("Username", null);
                String deletePassword = prefs.getString("Password", null);

                // Credentials found
                if (deleteUsername != null && deletePassword != null) {
                    // Only this path publishes an init event; the early exits for no managers, no
                    // network or no credentials go straight to a single result.
                    publishInit();

                    // Store scan start time
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    // Recorded in milliseconds before the subscription check, so a pass that later
                    // fails or is cancelled still updates it.
                    prefsEditor.putLong("LastScanMillis", System.currentTimeMillis());
                    prefsEditor.commit();

                    // Minimum age for data
                    // Default is 2 years and 6 months
                    int minimumAgeYears = prefs.getInt("MaxDataLifeYears", 2);
                    int minimumAgeMonths = prefs.getInt("MaxDataLifeMonths", 6);

                    // 0 indicates that user wants to remove data created recently ('today')
                    long trashBefore;

                    // With both values at 0 the cutoff becomes Long.MAX_VALUE, so every item
                    // counts as old enough to delete.
                    if (minimumAgeYears == 0 && minimumAgeMonths == 0) {
                        trashBefore = Long.MAX_VALUE;
                    } else {
                        // The cutoff is in epoch seconds, using 365-day years and 30-day months:
                        // with the defaults of 2 years and 6 months it is now minus 63072000 +
                        // 15552000 = 78624000 seconds.
                        trashBefore = System.currentTimeMillis() / 1000 -
                                (Long.valueOf(minimumAgeYears) * 31536000L +
                                        Long.valueOf(minimumAgeMonths) * 2592000L);
                    }

                    Credentials credentials = null;

                    try
                    {
                        publishProgress(R.string.check_subscription);

                        AppBase app = AppBase.getInstance(this);

                        if (!cancelled) {
                            boolean expired = !app.isSubscribed();

                            if (!cancelled) {
                                if (expired) {
                                    // Before login, an expired subscription ends the pass with the
                                    // trial-expired result as soon as any manager asks to prompt.
                                    for (ScrubManager manager : scrubManager) {
                                        if (manager.shouldPrompt(this)) {
                                            publishResult(R.string.trial_expired);
                                            return;
                                        }
                                    }
                                }

                                if (!cancelled) {
                                    publishProgress(R.string.authenticating);
                                    credentials = login(deleteUsername, deletePassword);

                                    if (credentials != null) {
                                        for (ScrubManager manager : scrubManager) {
                                            if (cancelled) {
                                                return;
                                            }

                                            // Managers run in list order with the same
                                            // credentials, cutoff and expired flag.
                                            manager.scrub(this, credentials, trashBefore,
                                                    expired);

                                            // Rechecked after each scrub, so managers later in the
                                            // list are skipped once one asks to prompt.
                                            if (expired && manager.shouldPrompt(this)) {
                                                publishResult(R.string.trial_expired);
                                                return;
                                            }
                                        }

                                        if (!cancelled) {
                                            // If this was a full scan reset flag
                                            if (prefs.getInt("fullScan", 0) == 1) {
                                                prefsEditor.putInt("fullScan", 0);
                                                prefsEditor.commit();
                                            }

                                            publishResult(R.string.complete);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (SocketTimeoutException e) {
                        // SocketTimeoutException is caught before the more general IOException, so
                        // timeouts get their own message.
                        publishResult(R.string.network_timeout);
                    } catch (IOException e) {
                        publishResult(R.string.network_error);
                    } catch (AuthenticationException e) {
                        publishResult(R.string.authentication_failed);
                    } catch (ChangeUpException e) {
                        // Only this failure is also reported through
                        // ChangeUpException.reportException, tagged with the app tracker resource;
                        // the others just publish a result.
                        ChangeUpException.reportException(this, e, R.xml.app_tracker);
                        publishResult(R.string.change_up_exception_failure);
                    } catch (IllegalStateException e) {
                        publishResult(R.string.subscription_error);
                    } catch (com.a.a.a.a.c e) {
                        publishResult(R.string.subscription_error);
                    } finally {
                        // Ensure logout
                        if (credentials != null) {
                            // Runs on every exit from the try, including the early returns and
                            // caught exceptions, so any successful login is followed by a logout.
                            getCredentialManager().logout(this, credentials);
                        }
                    }

                    // Reached after a caught exception, a null login or a cancellation; the try
                    // block publishes any result itself, so this path skips the shared publish
                    // below.
                    return;
                } else {
                    resourceId = R.string.no_credentials;
                }
            } else {
                resourceId = R.string.network_unavailable;
            }
        }

        // Single publish point for the three early exits: nothing to delete, no credentials, or no
        // network.
        publishResult(resourceId);
    }

    /**
     * Publishes the result of the scrub.
     * @param result the resource string id
     */
    protected abstract void publishResult(int result);

    /**
     * Publishes the start of the scrub.
     */
    protected abstract void publishInit();

    /**
     * Publishes a progress update of the scrub.
     * @param progress the resource string id of the progress update
     */
    protected abstract void publishProgress(int progress);
}
