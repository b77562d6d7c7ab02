package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Stand-in for the support library's WakefulBroadcastReceiver (served only as an AAR): keeps the
 * device awake while it starts a service.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    /** How long the wake lock is held at most, in milliseconds. */
    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + intent.getComponent());
        lock.setReferenceCounted(false);
        lock.acquire(WAKE_LOCK_TIMEOUT);
        return context.startService(intent);
    }
}
