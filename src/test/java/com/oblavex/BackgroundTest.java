/*
 * Covers the unattended side of scanning under Robolectric. The tests check the alarm receiver
 * starting ScrubIntentService while holding a wake lock, the boot receiver re-arming or cancelling
 * the alarm according to ScanFrequency, and how publishResult turns results into notifications and
 * retry alarms. Each test works on the shared default preferences and the shadow alarm and
 * notification managers.
 */
package com.oblavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.oblavex.facescrub.AlarmBootReceiverImpl;
import com.oblavex.facescrub.AlarmReceiverImpl;
import com.oblavex.facescrub.MainActivityImpl;
import com.oblavex.facescrub.ScrubIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    Application app;
    SharedPreferences prefs;
    ScrubIntent service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        service = Robolectric.buildService(ScrubIntentService.class).create().get();
    }

    @After
    public void tearDown() {
        AppBase.release();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    Notification notification() {
        // Every result checked here is expected to be posted under notification id 1.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    String text() {
        Notification n = notification();
        // Null when nothing has been posted; otherwise the body text, which the tests compare with
        // string resources.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    void clear() {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Test
    public void alarmStartsTheServiceAwakeAndBootRearmsIt() {
        // An empty intent is enough: the receiver is expected to start ScrubIntentService and to
        // hold a wake lock.
        new AlarmReceiverImpl().onReceive(app, new Intent());
        assertEquals(ScrubIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Frequency index 1: the boot receiver is expected to schedule a repeating alarm with
        // ScanIntervals.intervals[1] and to leave its own component enabled.
        prefs.edit().putInt("ScanFrequency", 1).commit();
        new AlarmBootReceiverImpl().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ScanIntervals.intervals[1], alarms().getNextScheduledAlarm().interval);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, AlarmBootReceiverImpl.class)));

        // Index 3 cancels, so no alarm remains and the boot receiver's component is expected to be
        // disabled.
        prefs.edit().putInt("ScanFrequency", 3).commit();
        new AlarmBootReceiverImpl().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, AlarmBootReceiverImpl.class)));
    }

    @Test
    public void completedAlarmScanNotifiesItsDeletions() throws Exception {
        try (SiteStandIn site = SiteStandIn.start()) {
            System.setProperty("com.oblavex.siteUrl", site.url());
            // Two likes with old epoch-second timestamps; with DeleteLikes ticked, an unattended
            // scan is expected to delete both.
            site.addAccount("1", "a@example.com", "pw", null);
            site.addItem("1", SiteStandIn.LIKE, 1000000000L, "l1");
            site.addItem("1", SiteStandIn.LIKE, 1100000000L, "l2");
            prefs.edit().putString("Username", "a@example.com").putString("Password", "pw").putBoolean("DeleteLikes", true).commit();
            service = Robolectric.buildService(ScrubIntentService.class).create().get();
            service.onHandleIntent(new Intent());
        } finally {
            System.clearProperty("com.oblavex.siteUrl");
        }
        // The notification reports the deletion count, 2, through the deleted_pl plural.
        assertEquals(app.getResources().getQuantityString(R.plurals.deleted_pl, 2, 2), text());
    }

    @Test
    public void networkErrorsRetryLaterAndNotifyAfterSevenInARow() {
        prefs.edit().putInt("ScanFrequency", 2).commit();
        // Under frequency 2, six network errors in a row post nothing and each reschedules the
        // scan one hour ahead. The seventh posts the network error plural with 7 and resets
        // AlarmNetworkErrorCount to 0.
        for (int i = 1; i < 7; i++) service.publishResult(R.string.network_error);
        assertNull(notification());
        ShadowAlarmManager.ScheduledAlarm retry = alarms().getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 3600000L, retry.triggerAtTime);
        service.publishResult(R.string.network_error);
        assertEquals(app.getResources().getQuantityString(R.plurals.network_error_on_alarm_pl, 7, 7), text());
        assertEquals(0, prefs.getInt("AlarmNetworkErrorCount", -1));

        // Under frequency 1 the retry is set one day ahead instead of one hour, and a complete
        // result sets the error count back to 0.
        prefs.edit().putInt("ScanFrequency", 1).commit();
        service.publishResult(R.string.network_error);
        assertEquals(SystemClock.elapsedRealtime() + 86400000L, alarms().getNextScheduledAlarm().triggerAtTime);
        service.publishResult(R.string.complete);
        assertEquals(0, prefs.getInt("AlarmNetworkErrorCount", -1));
    }

    @Test
    public void changeUpFailuresNotifyAtTheLimitOfTheFrequency() {
        // Pairs of ScanFrequency index and the number of change-up failures in a row that triggers
        // the notification: 14 for index 2, 2 for index 1 and 1 for index 0.
        int[][] limits = {{2, 14}, {1, 2}, {0, 1}};
        for (int[] limit : limits) {
            prefs.edit().putInt("ScanFrequency", limit[0]).commit();
            // Notifications are cleared between rounds so that the null check sees only this
            // round's.
            clear();
            for (int i = 1; i < limit[1]; i++) service.publishResult(R.string.change_up_exception_failure);
            assertNull(notification());
            service.publishResult(R.string.change_up_exception_failure);
            assertEquals(app.getResources().getQuantityString(
                    R.plurals.change_up_exception_failure_on_alarm_pl, limit[1], limit[1]), text());
        }
    }

    @Test
    public void trialExpiredOpensTheMainScreenAndOtherResultsShowTheirText() {
        service.publishResult(R.string.trial_expired);
        // Tapping the trial-expired notification is expected to open MainActivityImpl with
        // TRIAL_EXPIRED set to true.
        Intent click = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivityImpl.class.getName(), click.getComponent().getClassName());
        assertTrue(click.getBooleanExtra(ScrubIntent.TRIAL_EXPIRED, false));
        // Other results simply show their own string as the notification text.
        service.publishResult(R.string.no_credentials);
        assertEquals(app.getString(R.string.no_credentials), text());
    }
}
