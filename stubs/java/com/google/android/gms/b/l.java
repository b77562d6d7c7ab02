package com.google.android.gms.b;

import android.os.Build;

/**
 * Stand-in for Play services' platform version checks (not served under this name).
 */
public final class l {
    private l() {
    }

    /** Whether the platform has PowerManager.isInteractive (API 20 and later). */
    public static boolean c() {
        return Build.VERSION.SDK_INT >= 20;
    }
}
