/*
 * Facebook screen of the scrub activity. It builds the deletion option rows and the statistics
 * rows from default SharedPreferences, and sets the basic or advanced layout. When an error says
 * no date of birth is stored, it asks for one. The Delete* flags shown here are what
 * ScrubIntentImpl.onCreate reads to choose deleters. The DobDay, DobMonth and DobYear values saved
 * here are what ScrubIntentImpl.login uses to pass the birthday checkpoint.
 */
package com.oblavex.facescrub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.oblavex.ListItem;
import com.oblavex.ListItemMultiUI;
import com.oblavex.NumberPicker;
import com.oblavex.R;
import com.oblavex.ScrubActivityBase;

import java.util.Calendar;

public class MainActivityImpl extends ScrubActivityBase {
    public MainActivityImpl() {
        // Scrubs started from this screen run through ScrubIntentUI, which reports back by
        // broadcasts.
        super(ScrubIntentUI.class, new AlarmReceiverImpl());
    }

    @Override   
    protected void showError(final int messageResId) {

    // Only no_dob is handled; any other message id shows nothing from this method.
    if (messageResId == R.string.no_dob) {
        // Ask for the date of birth needed to log in.
        LayoutInflater inflater = LayoutInflater.from(MainActivityImpl.this);
        final View dialogView = inflater.inflate(R.layout.dob, null);
        int actualYear = Calendar.getInstance().get(Calendar.YEAR);

        ((NumberPicker) dialogView.findViewById(R.id.numberPickerYear)).setMinValue(actualYear - 100);
        ((NumberPicker) dialogView.findViewById(R.id.numberPickerYear)).setMaxValue(actualYear - 12);

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityImpl.this);
        builder.setInverseBackgroundForced(true);
        builder.setTitle(getString(R.string.dob));
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                int dobDay = ((NumberPicker)dialogView.findViewById(R.id.numberPickerDay)).getValue();
                int dobMonth = ((NumberPicker)dialogView.findViewById(R.id.numberPickerMonth)).getValue();
                // Values are read when OK is pressed, so whatever the pickers show at that moment
                // is stored.
                int dobYear = ((NumberPicker)dialogView.findViewById(R.id.numberPickerYear)).getValue();

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivityImpl.this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("DobDay", dobDay);
                editor.putInt("DobMonth", dobMonth);
                editor.putInt("DobYear", dobYear);
                // These keys are read by ScrubIntentImpl.login, where a missing key reads as -1
                // and blocks the birthday answer.
                editor.commit();
            }
        });
        // Cancel stores nothing, so the next login that meets the birthday check publishes no_dob
        // again.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
        }
    }

    @Override
    protected void updateAdvancedVisibility() {
        // BasicView defaults to true. Both option groups then use the basic row UI and a
        // horizontal layout; when false, the layout is vertical.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Basic view is the default. It lays the option rows out horizontally; otherwise they are
        // vertical.
        boolean basicView = preferences.getBoolean("BasicView", true);

        // Basic view
        ((ListItemMultiUI)findViewById(R.id.deleteStatuses)).setUI(basicView);
        ((ListItemMultiUI)findViewById(R.id.deleteTags)).setUI(basicView);
        ((LinearLayout)findViewById(R.id.deleteOptionsFacescrub)).setOrientation(basicView ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        // Basic view B
        ((ListItemMultiUI)findViewById(R.id.deleteComments)).setUI(basicView);
        ((ListItemMultiUI)findViewById(R.id.deleteLikes)).setUI(basicView);
        ((LinearLayout)findViewById(R.id.deleteOptionsFacescrubB)).setOrientation(basicView ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        // The rows are set before the base class runs, so its own visibility handling sees the
        // updated layout.
        super.updateAdvancedVisibility();
    }

    @Override
    protected void onAccountAdded() {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // Each content type's OptFrom value is reset to 0 and committed before the base class
        // handles the new account.
        e.putLong("OptFromStatuses", 0);
        e.putLong("OptFromTags", 0);
        e.putLong("OptFromComments", 0);
        e.putLong("OptFromLikes", 0);

        e.commit();

        super.onAccountAdded();
    }

    @Override
    protected String getAccountName() {
        return getString(R.string.facebook);
    }

    @Override
    protected View createOptionsView() {
        LayoutInflater li = LayoutInflater.from(this);
        View v = li.inflate(R.layout.main_facescrub, null);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Each checkbox starts from its Delete* preference, defaulting to false. Its click
        // listener is built with the same key, paired with that type's confirmation title and
        // explanation strings.
        final ListItem deleteStatuses = (ListItem)v.findViewById(R.id.deleteStatuses);
        deleteStatuses.setChecked(preferences.getBoolean("DeleteStatuses", false));
        deleteStatuses.setCheckboxOnClickListener(createConfirmationListener(
            R.string.confirmation_delete_statuses,
            R.string.confirmation_delete_statuses_explanation,
            "DeleteStatuses"));

        final ListItem deleteTags = (ListItem)v.findViewById(R.id.deleteTags);
        deleteTags.setChecked(preferences.getBoolean("DeleteTags", false));
        deleteTags.setCheckboxOnClickListener(createConfirmationListener(
            R.string.confirmation_delete_tags,
            R.string.confirmation_delete_tags_explanation,
            "DeleteTags"));

        final ListItem deleteComments = (ListItem)v.findViewById(R.id.deleteComments);
        deleteComments.setChecked(preferences.getBoolean("DeleteComments", false));
        deleteComments.setCheckboxOnClickListener(createConfirmationListener(
            R.string.confirmation_delete_comments,
            R.string.confirmation_delete_comments_explanation,
            "DeleteComments"));

        final ListItem deleteLikes = (ListItem)v.findViewById(R.id.deleteLikes);
        deleteLikes.setChecked(preferences.getBoolean("DeleteLikes", false));
        deleteLikes.setCheckboxOnClickListener(createConfirmationListener(
            R.string.confirmation_delete_likes,
            R.string.confirmation_delete_likes_explanation,
            "DeleteLikes"));

        return v;
    }

    @Override
    protected View createStatisticsView() {
        LayoutInflater li = LayoutInflater.from(this);
        View v = li.inflate(R.layout.stats, null);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Each row shows its stored Delete*Count total, 0 if never saved. These are the same four
        // keys ScrubIntentImpl.getStoredDeletionCount sums.
        final ListItem statsStatuses = (ListItem)v.findViewById(R.id.statsStatuses);
        statsStatuses.setDescription(String.valueOf(
            preferences.getInt("DeleteStatusesCount", 0)));

        final ListItem statsTags = (ListItem)v.findViewById(R.id.statsTags);
        statsTags.setDescription(String.valueOf(
            preferences.getInt("DeleteTagsCount", 0)));

        final ListItem statsComments = (ListItem)v.findViewById(R.id.statsComments);
        statsComments.setDescription(String.valueOf(
                preferences.getInt("DeleteCommentsCount", 0)));

        final ListItem statsLikes = (ListItem)v.findViewById(R.id.statsLikes);
        statsLikes.setDescription(String.valueOf(
                preferences.getInt("DeleteLikesCount", 0)));

        return v;
    }
}
