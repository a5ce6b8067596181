/*
 * Schedules both notifications through AlarmManager, using PendingIntents that target the
 * services. The same private builders make the PendingIntent for scheduling and for cancelling, so
 * both operations refer to the same alarm. The daily alarms are one-shot exact alarms, one per
 * entry of DAILY_HOURS.
 */
package com.dalvanix.weather.forecast.realtime.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.AlarmManagerCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.dalvanix.weather.forecast.realtime.service.AlarmService;
import com.dalvanix.weather.forecast.realtime.service.NotificationService;

import java.util.Calendar;

/**
 * Starts and stops the two notifications: the ongoing temperature (NotificationService, now and
 * every 30 minutes) and the daily weather (AlarmService, at each of DAILY_HOURS).
 */
public class NotificationHelper {
    /** AlarmService acts only in minutes 0-5 of the hour it is given, so its alarms are exact. */
    private static final int[] DAILY_HOURS = {7, 19};

    private static PendingIntent ongoingIntent(Context context) {
        // Request code 0 and an intent without extras identify the ongoing alarm. Scheduling and
        // cancelling build it the same way, so AlarmManager matches them.
        Intent intent = new Intent(context, NotificationService.class);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static void showOngoingNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is now and later ones follow every half hour. Setting again with a
        // matching intent replaces the earlier alarm rather than adding a second one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, ongoingIntent(context));
        // The service is also started directly, so the notification appears without waiting for
        // the alarm.
        context.startService(new Intent(context, NotificationService.class));
    }

    public static void cancelOngoingNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(ongoingIntent(context));
        // The alarm is cancelled first, which stops further scheduled runs; then the notification
        // posted under id 1122 is removed.
        NotificationManagerCompat.from(context).cancel(1122);
    }

    private static PendingIntent dailyIntent(Context context, int hour) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        // PendingIntents whose intents differ only in extras count as equal, so the hour is used
        // as the request code to keep the 7 and 19 alarms apart. FLAG_UPDATE_CURRENT rewrites the
        // HOUR_OF_DAY extra.
        return PendingIntent.getService(context, hour, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets each hour's alarm for its next time. AlarmService calls this again when one fires, so
     * that the alarms go on day after day.
     */
    public static void enableDailyNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int hour : DAILY_HOURS) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // A slot that has passed, or that is exactly now, moves to tomorrow. At 08:30, for
            // example, the 7 o'clock alarm goes to tomorrow at 07:00 while the 19:00 alarm stays
            // today.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    dailyIntent(context, hour));
        }
    }

    public static void disableDailyNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int hour : DAILY_HOURS) {
            alarmManager.cancel(dailyIntent(context, hour));
        }
    }
}
