package com.oblavex;

import android.util.Log;

public final class Logger {
	public static void logLong(String TAG, String text) {
		int maxLogSize = 4000;  // Size in chars.
		for(int i = 0; i <= text.toString().length() / maxLogSize; i++) {
			int start = i * maxLogSize;
			int end = (i+1) * maxLogSize;
			end = end > text.toString().length() ? text.toString().length() : end;
			Log.i(TAG, text.toString().substring(start, end));
		}
	}
}
