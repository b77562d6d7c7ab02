/*
 * Writes text at info level in chunks of at most 4000 chars under one tag; for example, 9000 chars
 * are logged as 4000, 4000 and 1000.
 */
package com.oblavex;

import android.util.Log;

public final class Logger {
	public static void logLong(String TAG, String text) {
		int maxLogSize = 4000;  // Size in chars.
		for(int i = 0; i <= text.length() / maxLogSize; i++) {
			int start = i * maxLogSize;
			int end = (i+1) * maxLogSize;
			end = end > text.length() ? text.length() : end;
			Log.i(TAG, text.substring(start, end));
		}
	}
}
