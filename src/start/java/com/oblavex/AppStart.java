/*
 * Boots the app under Robolectric against a SiteStandIn server that holds one demo account with
 * two statuses and a comment. The launcher activity is resolved from the manifest rather than
 * named in code. The test prints the visible text and checkbox states, clicks the header icon, and
 * runs the service that click started on this thread. It then drains the main looper so result
 * broadcasts reach the screen, prints the latest toast and the item ids still on the site, and
 * prints the screen again. The siteUrl system property points the app at the server and is cleared
 * in finally.
 */
package com.oblavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.SiteStandIn;

/**
 * Starts the app as Android does, under Robolectric: the launcher activity named by the manifest,
 * with the site stand-in on localhost holding a demo account and its activity. It prints the main
 * screen, taps the header icon to scan, and prints the screen again.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        try (SiteStandIn site = SiteStandIn.start()) {
            System.setProperty("com.oblavex.siteUrl", site.url());
            // Epoch seconds, the unit the item timestamps are given in.
            long now = System.currentTimeMillis() / 1000;
            site.addAccount("4", "demo@example.com", "demo", null);
            // Items four and three years old sit beside one that is a day old, so the printout
            // shows which ones the scan leaves.
            site.addItem("4", SiteStandIn.STATUS, now - 4 * 365 * 86400L, "old-status");
            site.addItem("4", SiteStandIn.COMMENT, now - 3 * 365 * 86400L, "old-comment");
            site.addItem("4", SiteStandIn.STATUS, now - 86400L, "new-status");
            Application app = RuntimeEnvironment.getApplication();
            // The scan reads the stored credentials and the ticked types; without them it
            // publishes no_credentials or nothing_to_delete instead of scanning.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("Username", "demo@example.com").putString("Password", "demo")
                    .putBoolean("DeleteStatuses", true).putBoolean("DeleteComments", true).commit();

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // resolveActivity finds the activity that the manifest registers for MAIN/LAUNCHER in
            // this package, and setClassName then makes the intent explicit.
            ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(app, launcher.activityInfo.name);
            // setup() takes the activity through create, start and resume and makes it visible, so
            // the views hold their initial state before printing.
            Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            System.out.println("Started " + launcher.activityInfo.name + " (site stand-in at " + site.url() + ")");
            print(activity.getWindow().getDecorView(), "");

            activity.findViewById(R.id.headerIcon).performClick();
            // The click only records a started service and Robolectric does not run it, so the
            // intent is taken here and its service is built and run by hand.
            Intent scan = shadowOf(app).getNextStartedService();
            ScrubIntent service = (ScrubIntent) Robolectric.buildService(
                    Class.forName(scan.getComponent().getClassName()).asSubclass(ScrubIntent.class), scan).create().get();
            service.onHandleIntent(scan);
            // Broadcasts and toasts that the service posts reach the activity only when the main
            // looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Scan: " + ShadowToast.getTextOfLatestToast() + "; left on the site: "
                    + site.itemIds("4", SiteStandIn.STATUS) + site.itemIds("4", SiteStandIn.COMMENT));
            print(activity.getWindow().getDecorView(), "");
        } finally {
            System.clearProperty("com.oblavex.siteUrl");
        }
    }

    /**
     * Depth-first walk of the visible tree; a hidden group is skipped together with its children,
     * and indent is passed unchanged, so the output is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof CheckBox || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String box = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(indent + box + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
