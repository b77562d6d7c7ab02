/*
 * Answers the AppBase gate queries by handing purchase, readiness and subscription checks to the
 * inherited billing calls. The enabled and retry queries get a fixed true.
 */
package com.oblavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Gate over the billing helper: subscribed, ready and purchasing as the helper answers.
 */
public class DefaultScrubGate extends AppBase {
	protected DefaultScrubGate(final Context context) {
        super(context);
	}

	/**
	 * Every purchase request goes through the subscription flow, and the caller's listener is
	 * passed on unchanged.
	 */
	@Override
	public void launchPurchaseFlow(final Activity activity, final com.a.a.a.a.d.a listener) {
		launchSubscriptionFlow(activity, listener);
	}

	@Override
	public boolean isReady() {
		return isSetupDone();
	}

	@Override
	public boolean isSubscribed() {
		return ownsSubscription();
	}

	@Override
	public void onActivityAttached(final Activity activity, final com.a.a.a.a.d.a listener) {
	}

	@Override
	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean canRetry() {
		return true;
	}
}
