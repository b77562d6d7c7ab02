package com.oblavex.facescrub;

import android.content.Intent;

/**
 * Publishes scrub progress and results as broadcasts for the UI.
 */
public class ScrubIntentUI extends ScrubIntentImpl {
    @Override
    protected void publishInit() {
        // Receivers must use these exact action and extra strings; init carries no extra.
        Intent b = new Intent("com.oblavex.ScrubIntent.BROADCAST_INIT");
        sendBroadcast(b);
    }

    @Override
    protected void publishProgress(final int messageResId) {
        Intent b = new Intent("com.oblavex.ScrubIntent.BROADCAST_PROGRESS")
            .putExtra("com.oblavex.ScrubIntent.BROADCAST_RESOURCE_ID", messageResId);
        sendBroadcast(b);
    }

    @Override
    protected void publishResult(final int messageResId) {
        // The extra holds the message's string resource id.
        Intent b = new Intent("com.oblavex.ScrubIntent.BROADCAST_RESULT")
            .putExtra("com.oblavex.ScrubIntent.BROADCAST_RESOURCE_ID", messageResId);
        sendBroadcast(b);
    }
}
