/*
 * Tests the daily weather-news card and its permission prompt by driving the app through
 * Robolectric. Screen-on broadcasts and dialog answers stand in for the user. `itIsNow` moves the
 * hour by swapping the default time zone, and `restoreTheZone` puts the zone back after each test.
 * `card` sends screen-on and looks for the card's window, and `answer` clicks a button on the
 * newest question still open.
 */
package com.dalvanix.weather.forecast.realtime;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.news.WeatherNewsManager;
import com.rainforecast.weather.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily weather-news card, shown over other apps the first time the screen turns on each day
 * from five in the morning, and the prompt for the permission it needs.
 */
public class WeatherNewsTest extends AppTestBase {
    /**
     * JUnit builds a fresh instance for each test, so this holds the zone as it was before the
     * test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTheZone() {
        // Without this, a later test would run in whatever zone the last `itIsNow` chose, and its
        // hours and dates would shift.
        TimeZone.setDefault(zone);
    }

    /** Sets the clock's zone to one where it is now the given hour. */
    private static void itIsNow(int hour) {
        // Whole-hour offset from UTC to the wanted hour, kept in 0..23: at 20:xx UTC, asking for 4
        // gives (4 - 20 + 24) % 24 = 8; the minutes stay as they are.
        int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // Offsets above 14 are folded to the negative side so they stay within the GMT-12..GMT+14
        // range: 20 becomes GMT-4. The "%+d" format always writes the sign, as in "GMT+8".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
    }

    /**
     * Returns the window holding the news container, or null when the screen-on broadcast put no
     * card up.
     */
    private static View card() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The receiver only runs, and the card only gets added, once the main looper drains;
        // searching before that always finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        for (View window : windows()) {
            if (window.findViewById(R.id.container_weather_news) != null) {
                return window;
            }
        }
        return null;
    }

    /** Answers the last question asked; a page's loading spinner may have come up after it. */
    private static void answer(DialogAction action) {
        // Walks back from the newest dialog. If no question is open the index runs below zero and
        // `get` throws, which fails the test.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            // The shown list keeps dismissed dialogs too, so only one still showing counts.
            if (shown.get(i) instanceof MaterialDialog && shown.get(i).isShowing()) {
                ((MaterialDialog) shown.get(i)).getActionButton(action).performClick();
                return;
            }
        }
    }

    @Test
    public void theCardShowsOnScreenOnOnceADayFromFiveWhileTheNewsIsOn() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        // With overlay drawing granted, only the hour and the toggle decide whether the card
        // appears.
        ShadowSettings.setCanDrawOverlays(true);
        itIsNow(4);
        // At four no card shows, since it starts from five.
        assertNull(card());
        itIsNow(12);
        ToggleButton news = home.findViewById(R.id.tg_daily_weather_news);
        // Turning the news off asks first; agreeing leaves the toggle unchecked and stops the card
        // even at noon.
        news.performClick();
        answer(DialogAction.POSITIVE);
        assertFalse(news.isChecked());
        assertNull(card());
        // Turned back on without a question, so the next screen-on must show the card.
        news.performClick();

        View card = card();
        assertTrue(texts(card).contains("Hanoi,Vietnam\n"));
        // While the news is on, the card offers its turn-off row.
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_turn_off_feature).getVisibility());
        card.findViewById(R.id.btn_more_details).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // A second screen-on on the same day shows nothing, since the card shows once a day.
        assertNull(card());
    }

    @Test
    public void fromTheSecondOpenTheAppAsksForThePermissionUntilItIsCancelledTwice() {
        // With the open count stored as one, this start counts as the second open, which brings
        // the prompt up at once.
        PreferenceHelper.saveIntSPR("KEY_OPEN_COUNT", 1, app());
        MainActivity home = startApp();
        answer(DialogAction.POSITIVE);
        // Agreeing sends the user to the system's overlay-permission screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());
        home.showTodayNewsPermission(true);
        answer(DialogAction.NEGATIVE);
        home.showTodayNewsPermission(true);
        answer(DialogAction.NEGATIVE);
        // After two cancels the feature ends up off and its toggle unchecked.
        home.showTodayNewsPermission(true);
        assertFalse(WeatherNewsManager.isWeatherNewsEnabled(home));
        assertFalse(((ToggleButton) home.findViewById(R.id.tg_daily_weather_news)).isChecked());
    }
}
