/*
 * Keeps the device awake across background work. A caller takes a hold on one process-wide partial
 * wake lock with acquireStaticLock, then starts a subclass. That subclass's onHandleIntent runs
 * doReminderWork on the service's worker thread and then drops one hold. The lock is created on
 * first use and shared by every subclass.
 */
package com.braviza;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService that runs doReminderWork under a partial wake lock, taken by acquireStaticLock
 * before the service is started and released when the work is done.
 */
public abstract class WakeIntentService extends IntentService {

    private static final String LOCK_NAME = "com.braviza:WakeIntentService";
    private static PowerManager.WakeLock lockStatic = null;

    abstract void doReminderWork(Intent intent);

    public static void acquireStaticLock(Context context) {
        getLock(context).acquire();
    }

    /**
     * Synchronized so that two threads asking at once cannot each create a lock.
     */
    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lockStatic = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            // Each acquire adds one hold that needs its own release, so two starts queued back to
            // back keep the device awake until both are handled.
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    public WakeIntentService(String name) {
        super(name);
    }

    @Override
    final protected void onHandleIntent(Intent intent) {
        try {
            doReminderWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(this);
            // Guards against a start that was not preceded by acquireStaticLock, where there is no
            // hold to drop.
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
