package com.google.android.gms.common.internal;

/**
 * Stand-in for Play services' settable debug flag (not served under this name).
 */
public final class a {
    public static boolean a = false;

    private a() {
    }
}
