package com.miraria.globalhr.timecard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the time-card alarms that TimeCardManager sets and shows their notification.
 */
public class EventAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TimeCardManager.ACTION_ALARM.equals(intent.getAction())) {
            TimeCardManager.showNotificationEvent(context, intent);
        }
    }
}
