/*
 * Drives the main screen activity under Robolectric and checks what it shows and what it stores.
 * Each test seeds default shared preferences, calls open() to build the activity, then clicks
 * rows, checkboxes, menu items or dialog buttons. It then asserts on view text, visibility and
 * stored preference values. Dialogs are fetched through latest(), so a test must fetch each one
 * right after the click that opens it. Scan frequency changes are also checked against the shadow
 * alarm manager and the boot receiver's enabled state.
 */
package com.oblavex.facescrub;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.oblavex.NumberPicker;
import com.oblavex.R;
import com.oblavex.ScanIntervals;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric builds a fresh application for each test, so preferences written by one test are
 * gone in the next, and open() sees only what that test seeded.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The asserts show the activity reading these same default preferences, so writing here before
     * open() sets its starting state.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private MainActivityImpl a;
    private View v;

    /**
     * setup() takes the activity through create, start and resume, so its views are filled in; the
     * decor view is kept because the lookups below search its tree.
     */
    private void open() {
        a = Robolectric.buildActivity(MainActivityImpl.class).setup().get();
        v = a.getWindow().getDecorView();
    }

    private static View dv(AlertDialog d) {
        return d.getWindow().getDecorView();
    }

    /**
     * Dialogs shown from posted work exist only after the main looper is idled. The result is
     * whichever alert dialog was shown last, so call this straight after the action that opens the
     * wanted one.
     */
    private static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling after the click lets work posted by the button handler run before the test reads
     * preferences or the next dialog.
     */
    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Rows reuse the child ids label and checkbox, as the maximumDataLife and scanFrequency rows
     * both do, so the row is found first. A lookup from root alone would hit the first row holding
     * that id.
     */
    private static String label(View root, int row) {
        return text(root.findViewById(row), R.id.label);
    }

    private static CheckBox box(View root, int row) {
        return (CheckBox) root.findViewById(row).findViewById(R.id.checkbox);
    }

    /**
     * AlertDialog has no public title getter, so the title is read from its shadow.
     */
    private static String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    @Test
    public void opensWithStoredCountsOptionsAndSettings() {
        long scan = 1700000000000L;
        // commit() writes synchronously, so the values are in place when open() reads them.
        // DeleteTags and DeleteComments are left unset and must come up unticked.
        prefs().edit().putInt("DeleteStatusesCount", 1).putInt("DeleteTagsCount", 2)
            .putInt("DeleteCommentsCount", 3).putInt("DeleteLikesCount", 4).putLong("LastScanMillis", scan)
            .putBoolean("DeleteStatuses", true).putBoolean("DeleteLikes", true).putBoolean("BugReports", false)
            .putBoolean("skipDeletionCheck", true).putInt("MaxDataLifeYears", 0).putInt("MaxDataLifeMonths", 0)
            .putInt("ScanFrequency", 1).putInt("fullScan", 1).putBoolean("BasicView", false).commit();
        open();
        // The four stored counts 1+2+3+4 are expected to show as one total of 10.
        assertEquals("10 items deleted", text(v, R.id.deleteCount));
        assertEquals(5000, v.findViewById(R.id.headerIcon).getAnimation().getStartOffset());
        assertEquals(a.getString(R.string.last_scan,
            android.text.format.DateFormat.getMediumDateFormat(a).format(new Date(scan))), text(v, R.id.lastScan));
        assertTrue(box(v, R.id.deleteStatuses).isChecked() && box(v, R.id.deleteLikes).isChecked());
        assertFalse(box(v, R.id.deleteTags).isChecked() || box(v, R.id.deleteComments).isChecked());
        // A data life of 0 years and 0 months is expected to read as 0 months and to mean deleting
        // all activity.
        assertEquals("0 months", label(v, R.id.maximumDataLife));
        assertEquals("Deleting all activity", text(a.findViewById(R.id.maximumDataLife), R.id.description));
        // ScanFrequency 1 and fullScan 1 are list indexes, as the later dialog tests show, and
        // pick the second entry of each list.
        assertEquals("Every 7 days", label(v, R.id.scanFrequency));
        assertEquals("Full scan on the next run", label(v, R.id.fullScan));
        assertFalse(box(v, R.id.bugReports).isChecked());
        // UsageStats is never seeded here, so its ticked box shows the screen's default.
        assertTrue(box(v, R.id.usageStats).isChecked() && box(v, R.id.skipDeletionCheck).isChecked());
        assertNull(a.findViewById(R.id.maximumDataLife).findViewById(R.id.checkbox));
        for (int id : new int[] {R.id.appOptionsTitle, R.id.maximumDataLifeTitle, R.id.scanFrequencyTitle,
                R.id.privacySettings, R.id.additionalSettings}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
    }

    @Test
    public void tickingDeleteOptionAsksToConfirm() {
        open();
        box(v, R.id.deleteStatuses).performClick();
        AlertDialog d = latest();
        assertEquals("Delete statuses?", title(d));
        press(d, BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("DeleteStatuses", false));
        // Cancelling the confirmation must untick the box again and write nothing at all, not even
        // false.
        box(v, R.id.deleteTags).performClick();
        press(latest(), BUTTON_NEGATIVE);
        assertFalse(box(v, R.id.deleteTags).isChecked());
        assertFalse(prefs().contains("DeleteTags"));
        // Unticking needs no confirmation: false is stored at once, with no dialog button pressed.
        box(v, R.id.deleteStatuses).performClick();
        assertFalse(prefs().getBoolean("DeleteStatuses", true));
    }

    @Test
    public void maximumDataLifeDialogStoresPickedAge() {
        open();
        a.findViewById(R.id.maximumDataLife).performClick();
        AlertDialog d = latest();
        NumberPicker years = d.findViewById(R.id.numberPickerYears);
        NumberPicker months = d.findViewById(R.id.numberPickerMonths);
        assertEquals("0 10 0 11", years.getMinValue() + " " + years.getMaxValue() + " "
            + months.getMinValue() + " " + months.getMaxValue());
        // With nothing stored, the pickers start at 2 years and 6 months.
        assertEquals("2 6", years.getValue() + " " + months.getValue());
        years.setValue(1);
        months.setValue(3);
        press(d, BUTTON_POSITIVE);
        assertEquals(1, prefs().getInt("MaxDataLifeYears", -1));
        assertEquals(3, prefs().getInt("MaxDataLifeMonths", -1));
        assertEquals("1 year 3 months", label(v, R.id.maximumDataLife));
        // The description names the month lying 1 year and 3 months before today. In the pattern,
        // '' is an escaped literal apostrophe between the month abbreviation and the two-digit
        // year.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        c.add(Calendar.MONTH, -3);
        assertEquals(a.getString(R.string.data_life_description, new SimpleDateFormat("MMM''yy").format(c.getTime())),
            text(a.findViewById(R.id.maximumDataLife), R.id.description));
    }

    @Test
    public void scanFrequencyArmsAndCancelsAlarm() {
        open();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        ComponentName boot = new ComponentName(a, AlarmBootReceiverImpl.class);
        a.findViewById(R.id.scanFrequency).performClick();
        AlertDialog d = latest();
        // Four frequencies are offered, and clicking an item stores its index without any button
        // press.
        assertEquals(4, d.getListView().getCount());
        shadowOf(d).clickOnItem(1);
        assertEquals(1, prefs().getInt("ScanFrequency", -1));
        assertEquals("Every 7 days", label(v, R.id.scanFrequency));
        // Choosing item 1 must leave exactly one alarm, repeating at the interval at index 1, and
        // must enable the boot receiver.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(ScanIntervals.intervals[1], alarms.peekNextScheduledAlarm().interval);
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, a.getPackageManager().getComponentEnabledSetting(boot));
        a.findViewById(R.id.scanFrequency).performClick();
        // Item 3 is expected to cancel every scheduled alarm and to disable the boot receiver
        // again.
        shadowOf(latest()).clickOnItem(3);
        assertEquals(3, prefs().getInt("ScanFrequency", -1));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, a.getPackageManager().getComponentEnabledSetting(boot));
    }

    @Test
    public void fullScanDialogStoresChoice() {
        open();
        a.findViewById(R.id.fullScan).performClick();
        shadowOf(latest()).clickOnItem(1);
        assertEquals(1, prefs().getInt("fullScan", -1));
        assertEquals("Full scan on the next run", label(v, R.id.fullScan));
    }

    @Test
    public void privacyTogglesStorePrefs() {
        open();
        box(v, R.id.bugReports).performClick();
        box(v, R.id.usageStats).performClick();
        box(v, R.id.skipDeletionCheck).performClick();
        // Each getBoolean default is the opposite of the expected value, so a pref that the click
        // never wrote fails the assert.
        assertFalse(prefs().getBoolean("BugReports", true));
        assertFalse(prefs().getBoolean("UsageStats", true));
        assertTrue(prefs().getBoolean("skipDeletionCheck", false));
    }

    @Test
    public void viewToggleSwitchesBasicAndAdvanced() {
        open();
        // Main-looper work left over from setup is drained before the menu and views are read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(a).getOptionsMenu();
        View statuses = a.findViewById(R.id.deleteStatuses);
        LinearLayout row = a.findViewById(R.id.deleteOptionsFacescrub);
        // The screen starts in basic view. The menu offers Advanced, privacy settings are hidden,
        // and the delete rows show the long label and an icon, laid out side by side.
        assertEquals("Advanced", menu.findItem(R.id.action_view).getTitle().toString());
        assertEquals(View.GONE, a.findViewById(R.id.privacySettings).getVisibility());
        assertEquals(View.VISIBLE, statuses.findViewById(R.id.labelLong).getVisibility());
        assertEquals(View.GONE, statuses.findViewById(R.id.label).getVisibility());
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        assertNotNull(statuses.findViewById(R.id.icon));
        // Switching to advanced stores BasicView false and relabels the item Basic. It also shows
        // the privacy settings and stacks the delete rows vertically with short labels.
        assertTrue(menu.performIdentifierAction(R.id.action_view, 0));
        assertFalse(prefs().getBoolean("BasicView", true));
        assertEquals("Basic", menu.findItem(R.id.action_view).getTitle().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.privacySettings).getVisibility());
        assertEquals(View.GONE, statuses.findViewById(R.id.labelLong).getVisibility());
        assertEquals(View.VISIBLE, statuses.findViewById(R.id.label).getVisibility());
        assertEquals(LinearLayout.VERTICAL, row.getOrientation());
        // Widths are checked only after another idle, so the rearranged rows have been measured.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.deleteStatuses, R.id.deleteTags, R.id.deleteComments, R.id.deleteLikes}) {
            assertTrue(a.findViewById(id).getWidth() > 0 && box(v, id).getWidth() > 0);
        }
        boolean likes = box(v, R.id.deleteLikes).isChecked();
        box(v, R.id.deleteLikes).performClick();
        assertEquals(!likes, box(v, R.id.deleteLikes).isChecked());
        // In advanced view both labels keep their text, though only the short one is visible.
        assertEquals("Delete old statuses Statuses", text(statuses, R.id.labelLong) + " " + label(v, R.id.deleteStatuses));
        shadowOf(a).clickMenuItem(R.id.action_view);
        assertTrue(prefs().getBoolean("BasicView", false));
        assertEquals(View.GONE, a.findViewById(R.id.additionalSettings).getVisibility());
    }

    @Test
    public void statisticsDialogShowsStoredTotals() {
        prefs().edit().putInt("DeleteStatusesCount", 5).putInt("DeleteTagsCount", 6)
            .putInt("DeleteCommentsCount", 7).putInt("DeleteLikesCount", 8).commit();
        open();
        shadowOf(a).clickMenuItem(R.id.action_statistics);
        AlertDialog d = latest();
        assertEquals("Deletion statistics", title(d));
        String s = "";
        // Each statistics row shows its stored count as its description, so the four counts joined
        // in order give 5678.
        for (int id : new int[] {R.id.statsStatuses, R.id.statsTags, R.id.statsComments, R.id.statsLikes}) {
            s += text(d.findViewById(id), R.id.description);
        }
        assertEquals("5678", s);
    }

    @Test
    public void accountsDialogDeletesAndAddsAccount() {
        prefs().edit().putString("Username", "me@x.org").putString("Password", "pw").putLong("OptFromStatuses", 9)
            .putLong("OptFromTags", 9).putLong("OptFromComments", 9).putLong("OptFromLikes", 9).commit();
        open();
        shadowOf(a).clickMenuItem(R.id.action_accounts);
        AlertDialog d = latest();
        assertEquals("Facebook account", title(d));
        assertEquals("me@x.org", text(dv(d), R.id.username));
        // Deleting the account clears the username and password and opens a separate add dialog.
        d.findViewById(R.id.delete).performClick();
        assertFalse(prefs().contains("Username") || prefs().contains("Password"));
        AlertDialog add = latest();
        assertNotSame(d, add);
        assertEquals("Add Facebook account", title(add));
        // Confirming the add dialog with empty fields stores no account and leaves the OptFrom
        // values untouched.
        press(add, BUTTON_POSITIVE);
        assertFalse(prefs().contains("Username"));
        assertEquals(9, prefs().getLong("OptFromLikes", 0));
        shadowOf(a).clickMenuItem(R.id.action_accounts);
        add = latest();
        ((EditText) add.findViewById(R.id.username)).setText(" new@x.org ");
        ((EditText) add.findViewById(R.id.password)).setText("secret");
        press(add, BUTTON_POSITIVE);
        // The username is stored with its surrounding spaces trimmed.
        assertEquals("new@x.org secret", prefs().getString("Username", "") + " " + prefs().getString("Password", ""));
        // Adding an account resets each OptFrom value to 0; the key is passed as the failure
        // message to show which one failed.
        for (String k : new String[] {"OptFromStatuses", "OptFromTags", "OptFromComments", "OptFromLikes"}) {
            assertEquals(k, 0, prefs().getLong(k, -1));
        }
    }

    @Test
    public void aboutDialogShowsNameVersionAndTermsLink() {
        open();
        shadowOf(a).clickMenuItem(R.id.action_about);
        AlertDialog d = latest();
        assertEquals(a.getString(R.string.app_name), text(dv(d), R.id.aboutName));
        assertEquals(a.getString(R.string.app_version, "1.0"), text(dv(d), R.id.aboutVersion));
        Spanned terms = (Spanned) ((TextView) d.findViewById(R.id.termsOfService)).getText();
        // The terms text must carry a URL span, and its first span must point at the expected
        // terms page.
        URLSpan[] links = terms.getSpans(0, terms.length(), URLSpan.class);
        assertEquals("https://example.com/terms", links[0].getURL());
    }
}
