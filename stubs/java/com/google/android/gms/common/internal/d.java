package com.google.android.gms.common.internal;

import android.text.TextUtils;

/**
 * Stand-in for Play services' precondition checks (not served under this name).
 */
public final class d {
    private d() {
    }

    /** Null check: returns its argument. */
    public static <T> T a(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }

    /** Emptiness check: returns its argument, or throws with the message. */
    public static String a(String string, Object errorMessage) {
        if (TextUtils.isEmpty(string)) throw new IllegalArgumentException(String.valueOf(errorMessage));
        return string;
    }
}
