/*
 * Drives the app's two notifications end to end under Robolectric. Each test starts the app and
 * flips a toggle or the settings switch. It then checks the alarm the AlarmManager shadow holds,
 * the services the app asked to start, and what the NotificationManager shadow shows.
 * NotificationService and AlarmService are built and started by hand from the recorded intents,
 * and their work ends on worker threads, so awaitNotification and waitFor poll rather than run the
 * main looper. startedServices drains the shadow's queue of started services, so each call sees
 * only services started after the previous call.
 */
package com.dalvanix.weather.forecast.realtime;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvanix.weather.forecast.realtime.activities.SettingActivity;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.models.weather.Currently;
import com.dalvanix.weather.forecast.realtime.service.AlarmService;
import com.dalvanix.weather.forecast.realtime.service.NotificationService;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.rainforecast.weather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ongoing and the daily notification, started as the app starts them (the drawer's toggles,
 * MainActivity's start, the boot broadcast); the services run on their own worker threads.
 */
public class NotificationsTest extends AppTestBase {

    @Test
    public void ongoingNotificationShowsCachedThenFreshWeatherUntilTurnedOff() throws Exception {
        // startApp, waitFor and shownPage come from AppTestBase; waiting for a shown page means
        // the home screen has its first page before the toggle is touched.
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        // The first click turns the ongoing notification on: a repeating alarm is set and
        // NotificationService is asked to start at once.
        home.findViewById(R.id.tg_notifi_ongoing).performClick();
        ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        // The repeat must be the platform's half-hour constant, and the alarm's saved intent must
        // name NotificationService as the component it starts.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
        assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(startedServices().contains(NotificationService.class.getName()));

        // The cache now holds 212 °F, which converts and rounds to exactly 100 °C, so the text
        // "100°C (Clear)" can only come from this cached entry.
        saveStaleWeather();
        // Robolectric records startService calls instead of running them, so the service is built
        // here and sent one start command with start id 1.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
        // The cache is shown at once; the fresh answer comes only when the main looper runs.
        assertEquals("100°C (Clear)", text(awaitNotification(1122), R.id.tv_temperature_second));
        // The service stops itself once the fresh answer is handled; the cache is then read back
        // for the values that answer saved.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        Currently fresh = ApplicationModules.getInstance().getWeatherData(app(), "CURRENT_ADDRESS").getCurrently();
        // The expected number follows the app's rule: Fahrenheit to Celsius, then Math.round, so
        // 212 gives 100.
        long celsius = Math.round(WeatherUtils.fahrenheitToCelsius(fresh.getTemperature()));
        Notification shown = notifications().getNotification(1122);
        assertEquals(celsius + "°C (" + fresh.getSummary() + ")", text(shown, R.id.tv_temperature_second));
        assertEquals("Hanoi,Vietnam", text(shown, R.id.tv_address_second));
        // Only the clock's shape is checked (two digits, a colon, two digits), since the real time
        // differs on every run.
        assertTrue(text(shown, R.id.tv_time_system).matches("\\d\\d:\\d\\d"));
        assertEquals(R.drawable.temp_image_c, shown.icon);
        // The status-bar icon is the Celsius image, and its level carries the same rounded
        // temperature.
        assertEquals(celsius, shown.iconLevel);

        // A second click turns it off: the notification with this id is gone and no alarm is left.
        home.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertNull(notifications().getNotification(1122));
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void ongoingWaitEndsWhenTheErrorComesBeforeTheWorkerMarksIt() throws Exception {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        home.findViewById(R.id.tg_notifi_ongoing).performClick();
        saveStaleWeather();
        // The error comes while the request is being queued, before requestWeather returns.
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            // Only the queuing event is acted on; cancelling right after the error keeps any later
            // response from reaching the service.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                request.deliverError(new VolleyError("refused"));
                request.cancel();
            }
        });
        NotificationService service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
        // Even with the error delivered this early, the service must still stop itself, and the
        // notification keeps the cached text instead of being cleared.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("100°C (Clear)", text(notifications().getNotification(1122), R.id.tv_temperature_second));
    }

    @Test
    public void ongoingNotificationRestartsWithTheAppAndAfterBoot() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Settings is opened with the launcher intent; checking the switch and pressing Done
        // records a start of MainActivity, which the next lines build from that recorded intent.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, launcher).setup().get();
        ((CompoundButton) settings.findViewById(R.id.sw_setting_ongoing)).setChecked(true);
        settings.findViewById(R.id.btn_setting_done).performClick();
        Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        // 1800000 ms is 30 × 60 × 1000, the half-hour interval.
        assertEquals(1800000L, alarm.getIntervalMs());
        assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(startedServices().contains(NotificationService.class.getName()));

        // The boot receiver runs only when the main looper idles; the earlier startedServices call
        // emptied the queue, so this check sees only a start caused by the boot broadcast.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedServices().contains(NotificationService.class.getName()));
    }

    @Test
    public void dailyNotificationComesAtItsHoursUntilTurnedOff() throws Exception {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        TimeZone zone = TimeZone.getDefault();
        try {
            // The device's clock is put at 07:01, in the minutes the 7 o'clock alarm acts in.
            long offset = Math.floorMod(421 - System.currentTimeMillis() / 60000, 1440);
            // SimpleTimeZone takes the offset in milliseconds; the largest, 1439 minutes, is
            // 86340000 ms and fits an int. The id string is only a label.
            TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "07:01"));
            home.findViewById(R.id.tg_alarm).performClick();
            List<ScheduledAlarm> scheduled = shadowOf(alarms()).getScheduledAlarms();
            // Turning the daily notification on schedules exactly two alarms.
            assertEquals(2, scheduled.size());
            Intent seven = null;
            for (ScheduledAlarm alarm : scheduled) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.getTriggerAtMs());
                // Each alarm must fire on the hour named by its intent's HOUR_OF_DAY extra, read
                // in the shifted zone, and at most a day ahead.
                assertEquals(intent.getIntExtra("HOUR_OF_DAY", -1), at.get(Calendar.HOUR_OF_DAY));
                assertEquals(0, at.get(Calendar.MINUTE));
                assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 86400000L);
                // Keeps the intent of the alarm set for 7 so AlarmService can be started with it;
                // if no alarm were at 7 the variable would stay null.
                seven = at.get(Calendar.HOUR_OF_DAY) == 7 ? intent : seven;
            }

            Robolectric.buildService(AlarmService.class, seven).create().startCommand(0, 1);
            Notification shown = awaitNotification(1100);
            Currently cached = ApplicationModules.getInstance().getWeatherData(app(), "CURRENT_ADDRESS").getCurrently();
            // The title is the cached address, and the text is the cached temperature in rounded
            // Celsius followed by the summary.
            assertEquals("Hanoi,Vietnam", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(cached.getTemperature())) + "°C (" + cached.getSummary() + ")",
                    shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            home.findViewById(R.id.tg_alarm).performClick();
            assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        } finally {
            // Restoring the zone in finally keeps the shifted clock out of later tests, even when
            // an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    private static void saveStaleWeather() {
        // Stores a fixed weather under the current-place key: address Hanoi,Vietnam, 212 °F,
        // summary Clear.
        ApplicationModules.getInstance().saveWeatherData(app(), "CURRENT_ADDRESS",
                WeatherUtils.parseWeather("{\"addressFormatted\":\"Hanoi,Vietnam\",\"currently\":{\"temperature\":212,\"summary\":\"Clear\",\"icon\":\"clear-day\"}}"));
    }

    private static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Each getNextStartedService call removes the intent it returns, so the loop empties the
        // queue.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /** Waits, without running the main looper, for a service's worker to post the notification. */
    private static Notification awaitNotification(int id) throws InterruptedException {
        // Polls every 10 ms, up to 500 times (about five seconds), then returns whatever is there,
        // null if nothing was posted.
        for (int i = 0; i < 500 && notifications().getNotification(id) == null; i++) {
            Thread.sleep(10);
        }
        return notifications().getNotification(id);
    }

    private static String text(Notification notification, int id) {
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so a TextView
        // can be found by id and its text read.
        View view = notification.contentView.apply(app(), new FrameLayout(app()));
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
