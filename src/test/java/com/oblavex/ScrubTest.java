/*
 * Runs whole scans under Robolectric against a SiteStandIn server that holds account 100, going
 * through ScrubIntentUI and MainActivityImpl. The tests check both what the service broadcasts and
 * which items remain on the server. setUp starts the server, points the siteUrl property at it and
 * stores the account's credentials. tearDown closes the server, releases AppBase, clears the
 * subscription override and removes the property. scan() runs a service on this thread and
 * resultOf picks its last BROADCAST_RESULT, so a test can chain scans and check each result.
 */
package com.oblavex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.oblavex.facescrub.MainActivityImpl;
import com.oblavex.facescrub.ScrubIntentUI;

import java.net.ServerSocket;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScrubTest {
    /**
     * Epoch seconds; OLD is three years before class load, old enough to be deleted here, while
     * items a few days old survive.
     */
    static final long NOW = System.currentTimeMillis() / 1000;
    static final long OLD = NOW - 3 * 365 * 86400L;
    SiteStandIn site;
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        site = SiteStandIn.start();
        System.setProperty("com.oblavex.siteUrl", site.url());
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        site.addAccount("100", "me@example.com", "secret", null);
        prefs.edit().putString("Username", "me@example.com").putString("Password", "secret").commit();
    }

    @After
    public void tearDown() {
        site.close();
        AppBase.release();
        com.a.a.a.a.d.setSubscribedForTest(false);
        System.clearProperty("com.oblavex.siteUrl");
    }

    void tick(String... keys) {
        // Each type preference is committed as true on its own; the scan reads the ticked ones.
        for (String key : keys) prefs.edit().putBoolean(key, true).commit();
    }

    /** Runs a scan as ScrubIntentUI and returns the published result. */
    int scan() {
        // Earlier broadcasts are cleared so that resultOf sees only this scan's.
        shadowOf(app).clearBroadcastIntents();
        ScrubIntent service = Robolectric.buildService(ScrubIntentUI.class).create().get();
        // onHandleIntent runs on the calling thread, so the scan has finished when it returns.
        service.onHandleIntent(new Intent());
        return resultOf(shadowOf(app).getBroadcastIntents());
    }

    static int resultOf(List<Intent> broadcasts) {
        // The last result broadcast wins, and 0 means none was sent.
        int result = 0;
        for (Intent b : broadcasts) {
            if (b.getAction().equals(ScrubIntent.BROADCAST_RESULT)) result = b.getIntExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID, 0);
        }
        return result;
    }

    @Test
    public void headerIconScanDeletesOldActivityAndKeepsNew() {
        site.addItem("100", SiteStandIn.STATUS, OLD, "s1");
        // s2 is ten days old and must survive; s1, c1 and l1 are old and must go.
        site.addItem("100", SiteStandIn.STATUS, NOW - 10 * 86400, "s2");
        site.addItem("100", SiteStandIn.COMMENT, OLD - 365 * 86400, "c1");
        site.addItem("100", SiteStandIn.LIKE, OLD, "l1");
        tick("DeleteStatuses", "DeleteComments", "DeleteLikes");
        MainActivityImpl activity = Robolectric.buildActivity(MainActivityImpl.class).setup().get();
        activity.findViewById(R.id.headerIcon).performClick();
        // The header icon starts ScrubIntentUI; the test builds that service from the same intent
        // and runs it itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScrubIntentUI.class.getName(), started.getComponent().getClassName());
        ScrubIntent service = Robolectric.buildService(ScrubIntentUI.class, started).create().get();
        service.onHandleIntent(started);
        boolean progress = false;
        // At least one progress broadcast must report one deleted comment with the
        // deleted_comment_pl plural.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            progress |= b.getIntExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID_QUANTITY, 0) == R.plurals.deleted_comment_pl
                    && b.getIntExtra(ScrubIntent.BROADCAST_EXTRA_QUANTITY, 0) == 1;
        }
        assertTrue(progress);
        // Idling delivers the result broadcast to the activity, which then shows the toast and
        // fills the count and last-scan views.
        shadowOf(getMainLooper()).idle();

        assertEquals(Set.of("s2"), site.itemIds("100", SiteStandIn.STATUS));
        assertTrue(site.itemIds("100", SiteStandIn.COMMENT).isEmpty() && site.itemIds("100", SiteStandIn.LIKE).isEmpty());
        assertEquals(app.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        // Three items were deleted: s1, c1 and l1.
        assertEquals(app.getResources().getQuantityString(R.plurals.deleted_pl, 3, 3),
                ((TextView) activity.findViewById(R.id.deleteCount)).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.lastScan)).getText().toString().isEmpty());
        // The one deleted status is counted under statuses or under tags, so only the sum is
        // checked.
        assertEquals(1, prefs.getInt("DeleteStatusesCount", 0) + prefs.getInt("DeleteTagsCount", 0));
        // The scan logs out at the end, leaving no session for the account on the site.
        assertFalse(site.hasSession("100"));
    }

    @Test
    public void abortStopsTheScan() {
        site.addItem("100", SiteStandIn.STATUS, OLD, "s1");
        tick("DeleteStatuses");
        MainActivityImpl activity = Robolectric.buildActivity(MainActivityImpl.class).setup().get();
        // Aborting right after the click stops the started service and shows the cancelled toast.
        activity.findViewById(R.id.headerIcon).performClick();
        activity.findViewById(R.id.headerAbort).performClick();
        assertEquals(ScrubIntentUI.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.cancelled), ShadowToast.getTextOfLatestToast());

        ScrubIntent service = Robolectric.buildService(ScrubIntentUI.class).create().get();
        // onDestroy before onHandleIntent is expected to cancel this instance, so it publishes no
        // result and s1 stays on the site.
        service.onDestroy();
        service.onHandleIntent(new Intent());
        assertEquals(0, resultOf(shadowOf(app).getBroadcastIntents()));
        assertEquals(Set.of("s1"), site.itemIds("100", SiteStandIn.STATUS));
    }

    @Test
    public void scanNeedsATickedTypeANetworkAndAnAccount() {
        // Each precondition is taken away on its own while the others hold, and each failure is
        // published as its own string.
        assertEquals(R.string.nothing_to_delete, scan());
        tick("DeleteLikes");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the result is network_unavailable; the saved network info is
        // restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(R.string.network_unavailable, scan());
        shadowOf(cm).setActiveNetworkInfo(network);
        prefs.edit().remove("Password").commit();
        assertEquals(R.string.no_credentials, scan());
        prefs.edit().putString("Password", "secret").commit();
        // setSubscribedForTest(true) changes what isSubscribed reports, and the scan then
        // completes; tearDown sets it back to false.
        assertFalse(AppBase.getInstance(app).isSubscribed());
        com.a.a.a.a.d.setSubscribedForTest(true);
        assertTrue(AppBase.getInstance(app).isSubscribed());
        assertEquals(R.string.complete, scan());
    }

    @Test
    public void loginFailuresArePublished() throws Exception {
        tick("DeleteStatuses");
        // A wrong password is a refused login and is published as authentication_failed.
        prefs.edit().putString("Password", "wrong").commit();
        assertEquals(R.string.authentication_failed, scan());
        prefs.edit().putString("Password", "secret").commit();
        // With the layout changed, the parse failure is published and also logged under
        // FMD-exception.
        site.setLayoutChanged(true);
        assertEquals(R.string.change_up_exception_failure, scan());
        assertFalse(ShadowLog.getLogsForTag("FMD-exception").isEmpty());
        // The socket is bound only to get a free port and is closed when the try ends, so
        // connecting to that port is refused and the scan publishes network_error.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("com.oblavex.siteUrl", "http://127.0.0.1:" + closed.getLocalPort());
        }
        assertEquals(R.string.network_error, scan());
    }

    @Test
    public void birthdayCheckIsAnsweredWithTheStoredDate() {
        // Account 200 logs in through the birthday checkpoint with day 5, month 7, year 1990.
        site.addAccount("200", "dob@example.com", "pw", new int[] {5, 7, 1990});
        site.addItem("200", SiteStandIn.STATUS, OLD, "s1");
        prefs.edit().putString("Username", "dob@example.com").putString("Password", "pw").commit();
        tick("DeleteStatuses");
        // With no stored date of birth the scan publishes no_dob; once DobDay, DobMonth and
        // DobYear are stored, it answers the checkpoint and deletes s1.
        assertEquals(R.string.no_dob, scan());
        prefs.edit().putInt("DobDay", 5).putInt("DobMonth", 7).putInt("DobYear", 1990).commit();
        assertEquals(R.string.complete, scan());
        assertTrue(site.itemIds("200", SiteStandIn.STATUS).isEmpty());
    }

    @Test
    public void tagsAreUntaggedAndCheckedUnlessTheCheckIsSkipped() {
        site.addItem("100", SiteStandIn.TAG, OLD, "t1");
        tick("DeleteTags");
        assertEquals(R.string.complete, scan());
        site.addItem("100", SiteStandIn.TAG, OLD, "t2");
        // skipDeletionCheck makes t2's untag go without the follow-up check, and fullScan makes
        // the second scan start from the beginning, so it still finds t2.
        prefs.edit().putBoolean("skipDeletionCheck", true).putInt("fullScan", 1).commit();
        assertEquals(R.string.complete, scan());
        assertTrue(site.itemIds("100", SiteStandIn.TAG).isEmpty());
        assertEquals(2, prefs.getInt("DeleteTagsCount", 0));
        // t1's photo page is requested once more than t2's, and that extra request is the check
        // that skipping leaves out.
        long checked = site.requests().stream().filter(r -> r.equals("GET /photo.php?fbid=t1")).count();
        long sent = site.requests().stream().filter(r -> r.equals("GET /photo.php?fbid=t2")).count();
        assertEquals(sent + 1, checked);
    }

    @Test
    public void quickScanStartsWhereTheLastEndedAndFullScanFromTheStart() {
        site.addItem("100", SiteStandIn.STATUS, OLD, "s1");
        tick("DeleteStatuses");
        assertEquals(R.string.complete, scan());
        // After a completed scan, OptFromStatuses holds where that scan ended, which lies between
        // OLD and now.
        long from = prefs.getLong("OptFromStatuses", 0);
        assertTrue(from > OLD && from < NOW);
        // s2 is as old as s1 but lies before the stored start, so a quick scan leaves it.
        site.addItem("100", SiteStandIn.STATUS, OLD, "s2");
        assertEquals(R.string.complete, scan());
        assertEquals(Set.of("s2"), site.itemIds("100", SiteStandIn.STATUS));
        // fullScan 1 scans from the beginning and deletes s2, and the scan then resets fullScan to
        // 0.
        prefs.edit().putInt("fullScan", 1).commit();
        assertEquals(R.string.complete, scan());
        assertTrue(site.itemIds("100", SiteStandIn.STATUS).isEmpty());
        assertEquals(0, prefs.getInt("fullScan", 1));
    }

    void sendResult(int id) {
        // Sends a result as the service would and idles the looper so that MainActivityImpl
        // handles it.
        app.sendBroadcast(new Intent(ScrubIntent.BROADCAST_RESULT).putExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID, id));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void resultsAreHandledOnTheMainScreen() throws Exception {
        Robolectric.buildActivity(MainActivityImpl.class).setup();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // Result and progress broadcasts are first sent from another package's context, before the
        // app's own results.
        for (String action : new String[] {ScrubIntent.BROADCAST_RESULT, ScrubIntent.BROADCAST_PROGRESS})
            app.createPackageContext("com.other", 0).sendBroadcast(new Intent(action).putExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID, 1));
        shadowOf(getMainLooper()).idle();
        sendResult(R.string.no_credentials);
        // no_credentials opens a dialog that contains a password field.
        assertNotNull(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.password));
        sendResult(R.string.no_dob);
        // no_dob opens a date dialog; setting day 9 and confirming stores DobDay 9 and a DobYear
        // after 1900.
        AlertDialog dob = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dob).getView().findViewById(R.id.numberPickerDay)).setValue(9);
        dob.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(9, prefs.getInt("DobDay", 0));
        assertTrue(prefs.getInt("DobYear", 0) > 1900);
        // Other results such as network_timeout show as a toast; trial_expired starts a purchase,
        // which here ends in the purchase_failed toast.
        sendResult(R.string.network_timeout);
        assertEquals(app.getString(R.string.network_timeout), ShadowToast.getTextOfLatestToast());
        sendResult(R.string.trial_expired);
        assertEquals(app.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trialExpiredStartLaunchesThePurchase() throws Exception {
        // Starting the main screen with TRIAL_EXPIRED set begins the purchase at once.
        Intent intent = new Intent(app, MainActivityImpl.class).putExtra(ScrubIntent.TRIAL_EXPIRED, true);
        Robolectric.buildActivity(MainActivityImpl.class, intent).setup();
        // The purchase answer arrives asynchronously, so the looper is idled up to 100 times at 20
        // ms intervals (about 2 s) until a toast appears.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
    }
}
