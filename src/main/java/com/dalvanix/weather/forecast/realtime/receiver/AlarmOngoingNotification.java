/*
 * Starts NotificationService on each broadcast it receives, but only while the
 * KEY_NOTIFICATION_ONGOING preference is true; any exception, such as a failed service start, is
 * logged and dropped.
 */
package com.dalvanix.weather.forecast.realtime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.service.NotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DebugLog.loge("");
			if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING",context)) {
				context.startService(new Intent(context, NotificationService.class));
			}
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}
}
