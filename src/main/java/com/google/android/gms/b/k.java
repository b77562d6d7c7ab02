/*
 * Reads device power state from the sticky battery broadcast and PowerManager: a(Context) packs
 * screen and charging bits into one int, and b(Context) returns the battery level as a fraction,
 * refreshed at most once a minute.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;

public final class k {
    private static IntentFilter a = new IntentFilter("android.intent.action.BATTERY_CHANGED");
    private static long b = 0L;

    private static float c = Float.NaN;

    public static int a(Context context) {
        if ((context == null) || (context.getApplicationContext() == null)) return -1;

        // Registering a null receiver only returns the last sticky battery intent, or null.
        Intent intent = context.getApplicationContext().registerReceiver(null, a);
        int state = 0;
        int pluggedStatus = intent == null ? 0 : intent.getIntExtra("plugged", 0);
        // Any of the low three plugged bits counts as charging.
        if ((pluggedStatus & 0x7) != 0) state = 1;

        boolean isScreenOn;
        if (l.c()) {
            isScreenOn = ((PowerManager) context.getSystemService("power")).isInteractive();
        } else {
            isScreenOn = ((PowerManager) context.getSystemService("power")).isScreenOn();
        }
        int screen = isScreenOn ? 1 : 0;

        // Bit 1 is screen on, bit 0 charging: screen on and unplugged gives 2, on and charging
        // gives 3, and a null context gives -1.
        return screen << 1 | state;
    }

    public static synchronized float b(Context context) {
        // NaN means no reading yet; synchronized keeps b and c consistent. A null intent keeps the
        // old c, yet b still advances, so the next try waits a minute.
        if ((SystemClock.elapsedRealtime() - b >= 60000L) || Float.isNaN(c)) {
            Intent intent = context.getApplicationContext().registerReceiver(null, a);
            if (intent != null) c = (float) intent.getIntExtra("level", -1) / intent.getIntExtra("scale", -1);
            b = SystemClock.elapsedRealtime();
        }
        return c;
    }
}
