/*
 * Checks what exception reports and usage counts write under the log tags FMD-exception and
 * Analytics, and how the BugReports and UsageStats preferences switch off only the Analytics side.
 * Before each test a package named com.google.android.gms is installed in the shadow package
 * manager. The assertions read the log entries that Robolectric captures.
 */
package com.oblavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);

    @Before
    public void playServices() {
        PackageInfo i = new PackageInfo();
        i.packageName = "com.google.android.gms";
        shadowOf(c.getPackageManager()).installPackage(i);
    }

    private static List<String> logs(String tag) {
        // Messages of the entries logged for one tag, in logging order.
        return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg).toList();
    }

    @Test
    public void bugReport() {
        // With BugReports unset, one exception gives a local log line and one tracker hit whose
        // fields print sorted by key.
        ChangeUpException.reportException(c, new ChangeUpException("x"), R.xml.app_tracker);
        assertEquals(List.of("ChangeUpException: x"), logs("FMD-exception"));
        assertEquals(List.of("app_tracker {&exd=ChangeUpException: x, &exf=0, &t=exception}"), logs("Analytics"));
        ShadowLog.clear();
        // With BugReports false the local line is still logged, but nothing goes to Analytics.
        p.edit().putBoolean("BugReports", false).commit();
        ChangeUpException.reportException(c, new ChangeUpException("y"), R.xml.app_tracker);
        assertEquals(List.of("ChangeUpException: y"), logs("FMD-exception"));
        assertEquals(List.of(), logs("Analytics"));
    }

    /**
     * Increments a DeleteLikesCount counter n times and has an anonymous ScrubManager record it,
     * which is the call a scan makes in its finally block.
     */
    private void record(int n) {
        ScrubCounter k = new ScrubCounter("DeleteLikesCount") {};
        for (int i = 0; i < n; i++) k.increment();
        new ScrubManager() {
            public void scrub(Context x, Credentials y, long r, boolean m) {}
            protected ScrubCounter getCounter() { return k; }
        }.recordStats(c);
    }

    @Test
    public void usageStats() {
        // A tally of zero leaves the preference absent.
        record(0);
        assertFalse(p.contains("DeleteLikesCount"));
        p.edit().putInt("DeleteLikesCount", 40).commit();
        // Three more on a stored 40 gives 43, and one event with value 3 is sent.
        record(3);
        assertEquals(43, p.getInt("DeleteLikesCount", 0));
        assertEquals(List.of("app_tracker {&ea=DeleteLikesCount, &ec=FS, &ev=3, &t=event}"), logs("Analytics"));
        p.edit().putBoolean("UsageStats", false).commit();
        ShadowLog.clear();
        // With UsageStats false the stored total still grows to 46, but no event is sent.
        record(3);
        assertEquals(46, p.getInt("DeleteLikesCount", 0));
        assertEquals(List.of(), logs("Analytics"));
    }
}
