/*
 * Keeps one process-wide AppBase, which getInstance builds lazily as a DefaultScrubGate. release
 * calls the inherited no-argument a() and clears the field, so the next getInstance builds a fresh
 * one. Both methods are synchronized on the class, so concurrent first calls create only one
 * instance. Subclasses supply the purchase, readiness and result-handling operations declared
 * abstract here.
 */
package com.oblavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class AppBase extends com.a.a.a.a.d {
	private static AppBase instance;

	public static synchronized AppBase getInstance(Context context) {
		if(instance == null) instance = new DefaultScrubGate(context);
		return instance;
	}

	protected AppBase(Context context) {
		super(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		a(false);
	}

	public static synchronized void release() {
		if(instance != null) {
			instance.a();
			instance = null;
		}
	}

	public abstract void launchPurchaseFlow(Activity activity, com.a.a.a.a.d.a listener);
	public abstract boolean isReady();
	public abstract boolean isSubscribed();
	public abstract void onActivityAttached(Activity activity, com.a.a.a.a.d.a listener);
	public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract boolean isEnabled();
	public abstract boolean canRetry();
}
