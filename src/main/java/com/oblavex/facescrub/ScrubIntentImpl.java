/*
 * Shared base for the UI-driven and alarm-driven scrub services. onCreate builds one ScrubWorker
 * per enabled content type, in the order statuses, tags, comments, likes, and creates the
 * FacebookCredentialManager. The getters return null until onCreate has run. login hands off to
 * the credential manager and, if a birthday checkpoint is hit, answers it with the date of birth
 * stored by MainActivityImpl.
 */
package com.oblavex.facescrub;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.oblavex.AuthenticationException;
import com.oblavex.ChangeUpException;
import com.oblavex.Credentials;
import com.oblavex.CredentialManager;
import com.oblavex.R;
import com.oblavex.ScrubIntent;
import com.oblavex.ScrubManager;
import com.oblavex.facescrub.delete.CommentDeleter;
import com.oblavex.facescrub.delete.LikeDeleter;
import com.oblavex.facescrub.delete.StatusDeleter;
import com.oblavex.facescrub.delete.TagDeleter;

import java.io.IOException;
import java.util.ArrayList;

public abstract class ScrubIntentImpl extends ScrubIntent {
    private CredentialManager credentialManager;
    private ArrayList<ScrubManager> scrubManager;

    /**
     * Adds the four stored per-type totals, with a missing key counting 0. For example, 3
     * statuses, 0 tags, 5 comments and 2 likes give 10.
     */
    public static int getStoredDeletionCount(final Context c) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        int totalDeletions = 0;

        totalDeletions += preferences.getInt("DeleteStatusesCount", 0);
        totalDeletions += preferences.getInt("DeleteTagsCount", 0);
        totalDeletions += preferences.getInt("DeleteCommentsCount", 0);
        totalDeletions += preferences.getInt("DeleteLikesCount", 0);

        return totalDeletions;
    }

    @Override
    public CredentialManager getCredentialManager() {
        return credentialManager;
    }

    @Override
    public ArrayList<ScrubManager> getScrubManager() {
        return scrubManager;
    }

    @Override
    protected Credentials login(final String username, final String password) throws AuthenticationException, ChangeUpException, IOException {
        try {
            return credentialManager.authenticate(username, password);
        } catch (FacebookCredentialManager.BirthdayCheckpointException ex) {
            // Answer the birthday check with the stored date of birth, if any.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            int dobDay = preferences.getInt("DobDay", -1);
            int dobMonth = preferences.getInt("DobMonth", -1);
            int dobYear = preferences.getInt("DobYear", -1);

            // All three parts must be stored. If any is missing, no_dob is published as the result
            // and login returns null, with no credentials.
            if (dobDay != -1 && dobMonth != -1 && dobYear != -1) {
                return ex.verifyBirthday(dobDay, dobMonth, dobYear);
            } else {
                publishResult(R.string.no_dob);
                return null;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Rebuilt on each creation, so checkbox changes apply to the next service run. If no type
        // is enabled, the list is empty.
        scrubManager = new ArrayList<ScrubManager>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(preferences.getBoolean("DeleteStatuses", false)) {
            scrubManager.add(new ScrubWorker(new StatusDeleter()));
        }

        if(preferences.getBoolean("DeleteTags", false)) {
            scrubManager.add(new ScrubWorker(new TagDeleter()));
        }

        if(preferences.getBoolean("DeleteComments", false)) {
            scrubManager.add(new ScrubWorker(new CommentDeleter()));
        }

        if(preferences.getBoolean("DeleteLikes", false)) {
            scrubManager.add(new ScrubWorker(new LikeDeleter()));
        }

        credentialManager = new FacebookCredentialManager();
    }
}
