/*
 * Two device checks: a() requires a static flag, an installed f reader and f's stored uid equal to
 * this process's uid; a(Context, String) reports whether a package carries the stopped flag.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

public class h {
    public static boolean a() {

        return (com.google.android.gms.common.internal.a.a) && (f.b()) && (f.a() == Process.myUid());
    }

    public static boolean a(Context base, String packageName) {
        PackageManager pm = base.getPackageManager();
        boolean flag = false;
        // An unknown package is caught and leaves the result false rather than throwing.
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            if ((ai.flags & ApplicationInfo.FLAG_STOPPED) != 0) flag = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return flag;
    }
}
