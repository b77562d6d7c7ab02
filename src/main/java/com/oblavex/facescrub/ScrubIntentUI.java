/*
 * Sends init, progress and result as broadcasts. Progress and result carry the message resource id
 * under BROADCAST_EXTRA_RESOURCE_ID for receivers to display.
 */
package com.oblavex.facescrub;

import android.content.Intent;

import com.oblavex.ScrubIntent;

/**
 * Publishes scrub progress and results as broadcasts for the UI.
 */
public class ScrubIntentUI extends ScrubIntentImpl {
    @Override
    protected void publishInit() {
        // Init carries no extra.
        Intent b = new Intent(ScrubIntent.BROADCAST_INIT);
        sendBroadcast(b);
    }

    @Override
    protected void publishProgress(final int messageResId) {
        Intent b = new Intent(ScrubIntent.BROADCAST_PROGRESS)
            .putExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID, messageResId);
        sendBroadcast(b);
    }

    /**
     * Results, including no_dob from a failed birthday check, reach the screen only through this
     * broadcast.
     */
    @Override
    protected void publishResult(final int messageResId) {
        Intent b = new Intent(ScrubIntent.BROADCAST_RESULT)
            .putExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID, messageResId);
        sendBroadcast(b);
    }
}
