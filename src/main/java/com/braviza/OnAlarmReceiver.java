package com.braviza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the device awake while starting Alarm, because the receiver's own wake window ends when
 * onReceive returns.
 */
public class OnAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Start the service, keeping the device awake while it is launching.
        WakeIntentService.acquireStaticLock(context);
        context.startService(new Intent(context, Alarm.class));
    }
}
