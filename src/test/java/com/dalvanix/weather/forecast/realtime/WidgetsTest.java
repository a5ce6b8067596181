/*
 * Drives each widget provider through Robolectric's AppWidgetManager shadow and checks what the
 * widget shows after launches, taps, broadcasts and fetches. add() places a widget, and the
 * helpers below read its inflated view, its last RemoteViews or its list factories back out. Work
 * the widgets enqueue for WidgetService is recorded in SystemJobs.work and run on the main looper.
 * That is why tests whose result comes from a fetch poll with await(), which advances the looper's
 * clock and lets real time pass. Most tests first start the app and wait for its first page, so
 * that CURRENT_ADDRESS has cached weather before a widget reads it.
 */
package com.dalvanix.weather.forecast.realtime;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.activities.SettingActivity;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.Preference;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.Location.Geometry;
import com.dalvanix.weather.forecast.realtime.models.Location.Location;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.service.WidgetService;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.widgets.WidgetUtils;
import com.dalvanix.weather.forecast.realtime.widgets.hourly.WidgetProvider_4x4;
import com.dalvanix.weather.forecast.realtime.widgets.transparent.*;
import com.google.gson.Gson;
import com.rainforecast.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The nine home-screen widgets, hosted by Robolectric's AppWidgetManager shadow as a launcher hosts
 * them: drawn from a place's cached weather, the empty views, the refresh button and WidgetService's
 * fetch, next/previous place and the list pages, the tap into the app, the clock tick and resizing.
 * Robolectric keeps a JobIntentService's job but drops its work, so {@link SystemJobs} hands the
 * work to the service as the system's job scheduler would, and has no partial update, which
 * {@link Host} makes as the launcher does.
 */
@Config(shadows = {WidgetsTest.SystemJobs.class, WidgetsTest.Host.class})
public class WidgetsTest extends AppTestBase {
    // The widgets every per-provider loop walks through. Only the first one, the 4x4, uses its own
    // view ids (iv_widget_summary, tv_widget_date), so the loops pick the id by comparing with it.
    private static final List<Class<? extends AppWidgetProvider>> PROVIDERS = Arrays.asList(WidgetProvider_4x4.class,
            WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class, WidgetTransparentProvider_4x3.class,
            WidgetTransparentProvider_4x4.class, WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
            WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class);

    /**
     * Android hands an explicit broadcast to its component alone, Robolectric also to each receiver
     * whose filter takes the action: the providers are registered again without their filters.
     * The widgets' state of an earlier test's process is dropped.
     */
    @Before
    public void providersTakeOnlyTheirOwnBroadcasts() {
        // The list is static and so outlives a test; without clearing it, work.get(0) and the size
        // counts further down would see an earlier test's entries.
        SystemJobs.work.clear();
        WidgetUtils.failedAddressIds.clear();
        // The loop walks its own list, so unregistering and registering receivers inside it cannot
        // disturb the walk.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app()).getRegisteredReceivers())) {
            if (wrapper.getBroadcastReceiver() instanceof AppWidgetProvider) {
                app().unregisterReceiver(wrapper.getBroadcastReceiver());
                // An empty filter takes no action, so after this only broadcasts naming the
                // provider's class, such as the options change in the resize test, reach it.
                app().registerReceiver(wrapper.getBroadcastReceiver(), new IntentFilter());
            }
        }
    }

    /** Each widget shows its place's cached weather: place, summary, icon, temperature, unit, the clock in the place's zone. */
    @Test
    public void eachWidgetIsDrawnFromItsPlacesCachedWeather() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        WeatherEntity cached = cached("CURRENT_ADDRESS");
        // The phone's zone is kept and restored in finally, so later tests are not left in another
        // zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            // The current place's clock follows the phone's zone (see the clock tick test), so the
            // phone is put in Vietnam's zone to agree with the place's zone the assertion formats
            // with.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
            for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
                // Taken before the widget is drawn: the assertion accepts the minute at drawing or
                // at checking, so drawing at 10:59:59.9 and checking at 11:00:00.1 passes with
                // either "10:59" or "11:00".
                long drawn = System.currentTimeMillis();
                int id = add(provider);
                String shown = shown(view(id));
                // shown() ends every text with a newline, so the "\n" around each value makes it
                // match a whole text view: "\n31\n" cannot match inside "131". The (?s) flag lets
                // ".*" run across lines.
                assertTrue(provider + "\n" + shown, shown.contains("Hanoi,Vietnam\n") && shown.contains(cached.getCurrently().getSummary() + "\n")
                        && shown.contains("\n" + celsius(cached) + "\n") && shown.matches("(?s).*(" + clock(cached.getTimezone(), drawn) + "|"
                        + clock(cached.getTimezone(), System.currentTimeMillis()) + ")\n.*"));
                ImageView icon = view(id).findViewById(provider == WidgetProvider_4x4.class ? R.id.iv_widget_summary : R.id.iv_summary);
                // Compares the resource id the drawable was built from, not the pixels.
                assertEquals(WeatherUtils.getIconResource(cached.getCurrently().getIcon()), shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
        // Widget ids start at 1 in each test, so widget 1 is the first added, the 4x4 at the head
        // of PROVIDERS.
        assertEquals("C", text(1, R.id.tv_widget_temp_unit));
        // Switching the app's unit redraws the widgets; in Fahrenheit the widget shows the stored
        // temperature only rounded, where celsius() also converts it.
        home.findViewById(R.id.tgTemperature).performClick();
        idle();
        assertEquals("F " + Math.round(cached.getCurrently().getTemperature()), text(1, R.id.tv_widget_temp_unit) + " " + text(1, R.id.tv_widget_temperature));
    }

    /** No place: the 4x4's empty view, the others' "Location not found". A place without weather: "--" while WidgetService fetches it. */
    @Test
    public void noPlaceShowsTheEmptyViewsAndNoWeatherDashesUntilFetched() throws Exception {
        // No place has been saved and the app has not been started, so both widgets are drawn
        // without a place.
        int regular = add(WidgetProvider_4x4.class);
        int transparent = add(WidgetTransparentProvider_4x2.class);
        assertEquals(R.layout.view_widget_empty, lastViews(regular).getLayoutId());
        // Even the empty view shows a clock.
        assertTrue(shown(view(regular)).matches("(?s).*\\d\\d:\\d\\d.*"));
        assertTrue(shown(view(transparent)).contains("Location not found\n"));

        // Tokyo is saved with no weather stored under its name.
        Preference.saveAddressList(app(), Arrays.asList(tokyo()));
        int waiting = add(WidgetTransparentProvider_4x1.class);
        assertEquals("Tokyo, Japan -- --", text(waiting, R.id.tv_address_name) + " " + text(waiting, R.id.tv_summary) + " " + text(waiting, R.id.tv_temp));
        assertTrue(visible(waiting, R.id.iv_refresh_widget_animation));
        // The widget enqueued a fetch for the place, whose formatted name serves as its id.
        assertEquals("Tokyo, Japan", SystemJobs.work.get(0).getStringExtra("ADDRESS_ID"));
        // The fetch finishes later, so the looper is run until the temperature leaves its
        // placeholder.
        await(() -> !text(waiting, R.id.tv_temp).equals("--"));
        assertEquals(celsius(cached("Tokyo, Japan")), text(waiting, R.id.tv_temp));
        assertTrue(visible(waiting, R.id.iv_refresh_widget));
        // The two widgets drawn without a place move to Tokyo once it has been saved and fetched.
        await(() -> shown(view(regular)).contains("Tokyo, Japan\n") && shown(view(transparent)).contains("Tokyo, Japan\n"));
    }

    /** The refresh button: offline, a toast and no fetch; online, the spinner, a fetch from the weather server, the fresh weather. */
    @Test
    public void refreshButtonToastsOfflineElseFetchesAndRedraws() throws Exception {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        // The cached weather is turned to JSON so its text can be edited below.
        String json = new Gson().toJson(cached("CURRENT_ADDRESS"));
        // replaceFirst changes only the first match of each field. 212 shows as "100", a value the
        // fresh weather can be told apart from, and updatedTime 0 dates the stored weather to the
        // epoch.
        ApplicationModules.getInstance().saveWeatherData(app(), "CURRENT_ADDRESS", WeatherUtils.parseWeather(json
                .replaceFirst("\"temperature\":[-0-9.E]+", "\"temperature\":212").replaceFirst("\"updatedTime\":\\d+", "\"updatedTime\":0")));
        // Offline before the widget is added, so the only fetch tried is the tapped one.
        online(false);
        int id = add(WidgetTransparentProvider_5x2.class);
        assertEquals("100", text(id, R.id.tv_temp));
        tap(id, R.id.iv_refresh_widget);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // An offline tap enqueues nothing.
        assertTrue(SystemJobs.work.isEmpty());

        online(true);
        tap(id, R.id.iv_refresh_widget);
        assertTrue(visible(id, R.id.iv_refresh_widget_animation));
        assertEquals("CURRENT_ADDRESS", SystemJobs.work.get(0).getStringExtra("ADDRESS_ID"));
        // Waits until the fetched weather replaces the edited 100.
        await(() -> !text(id, R.id.tv_temp).equals("100"));
        assertEquals(celsius(cached("CURRENT_ADDRESS")), text(id, R.id.tv_temp));
        assertTrue(visible(id, R.id.iv_refresh_widget));
    }

    /** The refresh button's spinner leaves the rest of each widget as it was, also when the launcher draws it anew. */
    @Test
    public void theRefreshSpinnerLeavesTheRestOfTheWidget() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
            int id = add(provider);
            tap(id, R.id.iv_refresh_widget);
            // Rebuilding from the host's kept RemoteViews shows what a fresh launcher draw would;
            // the spinner survives only because Host merges each partial update into those views.
            widgets().reconstructWidgetViewAsIfPhoneWasRotated(id);
            assertTrue(provider.getName(), visible(id, R.id.iv_refresh_widget_animation) && shown(view(id)).contains("Hanoi,Vietnam\n"));
        }
    }

    /** Two places' refreshes taken before the main thread runs: each place's weather is fetched and kept under its own name. */
    @Test
    public void twoRefreshesAtOnceKeepEachPlacesOwnWeather() throws Exception {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        // Tokyo is saved with no weather, so its refresh must fetch it.
        Preference.saveAddressList(app(), Arrays.asList(tokyo()));
        WeatherEntity hanoi = cached("CURRENT_ADDRESS");
        // Hanoi's updatedTime is set to 0 so that the await below can tell its fresh weather by a
        // nonzero time.
        hanoi.setUpdatedTime(0);
        ApplicationModules.getInstance().saveWeatherData(app(), "CURRENT_ADDRESS", hanoi);
        // The service is built directly, and onHandleWork is called twice on the test thread
        // before the main looper runs anything posted by the first call.
        Service service = Robolectric.buildService(WidgetService.class).create().get();
        for (String id : new String[]{"Tokyo, Japan", "CURRENT_ADDRESS"}) {
            ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ClassParameter.from(Intent.class,
                    new Intent().putExtra("com.rainforecast.weatherWIDGET_REFRESH", true).putExtra("ADDRESS_ID", id)));
        }
        await(() -> cached("Tokyo, Japan") != null && cached("CURRENT_ADDRESS") != null && cached("CURRENT_ADDRESS").getUpdatedTime() != 0);
        // Tokyo's stored weather carries Tokyo's name and zone, so the two fetches were not
        // crossed.
        assertEquals("Tokyo, Japan Asia/Tokyo", cached("Tokyo, Japan").getAddressFormatted() + " " + cached("Tokyo, Japan").getTimezone());
        assertEquals(hanoi.getTimezone(), cached("CURRENT_ADDRESS").getTimezone());
    }

    /** The 4x4's next and previous buttons move between the places; a tap on a list's row shows the list's next page. */
    @Test
    public void nextAndPreviousPlaceAndListPages() throws Exception {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        Preference.saveAddressList(app(), Arrays.asList(tokyo()));
        int id = add(WidgetProvider_4x4.class);
        WeatherEntity hanoi = cached("CURRENT_ADDRESS");
        String zone = hanoi.getTimezone();
        // The list's factory is bound as the launcher would bind it, and each row() call renders
        // one row from it.
        RemoteViewsService.RemoteViewsFactory hours = bindList(id, R.id.widget_hourly_list);
        assertEquals(clock(zone, hanoi.getHourly().getData().get(0).getTime() * 1000), row(hours, 0));
        tapRow(id, R.id.widget_hourly_list, hours);
        // A tap on a row moves the hourly list to its next page, which begins at hour 5: five rows
        // to a page.
        assertEquals(clock(zone, hanoi.getHourly().getData().get(5).getTime() * 1000), row(hours, 0));
        RemoteViewsService.RemoteViewsFactory days = bindList(id, R.id.widget_daily_list);
        assertEquals(day(zone, hanoi.getDaily().getData().get(0).getTime()), row(days, 0));
        tapRow(id, R.id.widget_daily_list, days);
        // Of 8 days the second page moves back to keep its five rows full: days 3 to 7, the last one.
        assertEquals(day(zone, hanoi.getDaily().getData().get(3).getTime()), row(days, 0));
        assertEquals(day(zone, hanoi.getDaily().getData().get(7).getTime()), row(days, 4));

        // Next moves to the second saved place, Tokyo; await lets its weather arrive before the
        // name is checked.
        tap(id, R.id.iv_next_widget);
        await(() -> text(id, R.id.tv_widget_address_name).equals("Tokyo, Japan"));
        tap(id, R.id.iv_previous_widget);
        // Previous returns to Hanoi, whose weather is already cached, so one idle is enough.
        assertEquals("Hanoi,Vietnam", text(id, R.id.tv_widget_address_name));
    }

    /** A tap on the widget opens the app on the widget's place: the settings screen hands it on to the home screen. */
    @Test
    public void tapOpensTheAppOnThatPlace() {
        MainActivity first = startApp();
        waitFor(() -> shownPage(first) != null);
        Preference.saveAddressList(app(), Arrays.asList(tokyo()));
        int id = add(WidgetProvider_4x4.class);
        // The widget is moved to Tokyo first, so the tap must carry Tokyo and not the current
        // place.
        tap(id, R.id.iv_next_widget);
        tap(id, R.id.ll_widget);
        // The tap goes through the settings screen, which is then built with the tapped intent so
        // that it receives the widget's extras.
        Intent tapped = shadowOf(app()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), tapped.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, tapped).setup().get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Advances the main looper's clock by 8 seconds so that work the home screen posts with a
        // delay runs before its page is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitFor(() -> shownPage(home) != null);
        // The home screen opens on Tokyo, the place the widget showed.
        assertTrue(texts(home.getWindow().getDecorView()).startsWith("Tokyo, Japan\n"));
    }

    /** The clock tick redraws the widgets; a resize picks the layout variant for the new height. */
    @Test
    public void clockTickRedrawsAndResizePicksTheLayoutVariant() throws Exception {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        int id = add(WidgetTransparentProvider_4x1.class);
        TimeZone zone = TimeZone.getDefault();
        try {
            // The current place's clock is the phone's.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            idle();
            // The current place's clock is read in Tokyo's zone, the one the phone was just given.
            assertEquals(clock("Asia/Tokyo", System.currentTimeMillis()), text(id, R.id.tv_time));
        } finally {
            TimeZone.setDefault(zone);
        }

        int regular = add(WidgetProvider_4x4.class);
        // Pairs of maximum height and the layout expected for it, from tallest to shortest, so
        // every broadcast brings a different layout: 600 gives note8, 470 s8, 420 hl and 300 the
        // plain 4x4.
        int[][] variants = {{600, R.layout.view_widget_4x4_note8}, {470, R.layout.view_widget_4x4_s8},
                {420, R.layout.view_widget_4x4_hl}, {300, R.layout.view_widget_4x4}};
        for (int[] variant : variants) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 320);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, variant[0]);
            // Sent with the 4x4's class, so after the setup method only that provider receives it;
            // the width stays at 320 and only the height changes.
            app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app(), WidgetProvider_4x4.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, regular).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
            idle();
            assertEquals(variant[1], lastViews(regular).getLayoutId());
        }
    }

    /** A saved place's date line, its day's name included, is the date in the place's zone when the phone's date differs. */
    @Test
    public void dateLineIsThePlacesDate() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("KEY_CURRENT_LOCATION", false).commit();
        // A zone whose date now is not the phone's: the zones 25 hours apart never share it.
        long now = System.currentTimeMillis() / 1000;
        // day() gives only a weekday name, but two dates less than a week apart share a name only
        // when they are equal. If the phone's date is Kiritimati's, Pago Pago, 25 hours behind it,
        // is one or two days earlier, so its date is not the phone's either.
        String zone = day("Pacific/Kiritimati", now).equals(day(TimeZone.getDefault().getID(), now)) ? "Pacific/Pago_Pago" : "Pacific/Kiritimati";
        Preference.saveAddressList(app(), Arrays.asList(tokyo()));
        // Minimal weather stamped with the current time: one day without a time and no hours.
        ApplicationModules.getInstance().saveWeatherData(app(), "Tokyo, Japan", WeatherUtils.parseWeather("{\"timezone\":\"" + zone
                + "\",\"offset\":0,\"updatedTime\":" + System.currentTimeMillis() + ",\"currently\":{\"summary\":\"Clear\",\"icon\":\"clear-day\"},"
                + "\"daily\":{\"data\":[{\"moonPhase\":\"0.5\",\"icon\":\"clear-day\"}]},\"hourly\":{\"data\":[]}}"));
        // The expected line is the place's weekday name, a comma, then the date that TimeFormatter
        // gives for that zone.
        String expected = day(zone, System.currentTimeMillis() / 1000) + ", " + TimeFormatter.formatDate(app(), System.currentTimeMillis(), zone);
        for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
            int id = add(provider);
            assertEquals(provider.getName(), expected, text(id, provider == WidgetProvider_4x4.class ? R.id.tv_widget_date : R.id.tv_widget_day));
        }
        // One day and no hours, fewer than the lists' rows: the lists show what there is.
        int regular = add(WidgetProvider_4x4.class);
        // The single day has no time, so it is read as 0 and shows the weekday of the epoch in the
        // place's zone, as day(zone, 0) computes.
        assertEquals(day(zone, 0), row(bindList(regular, R.id.widget_daily_list), 0));
        // With no hours the first hourly row shows an empty text.
        assertEquals("", row(bindList(regular, R.id.widget_hourly_list), 0));
    }

    /** A failed fetch with nothing stored is not tried again by every redraw, only by the refresh button. */
    @Test
    public void failedFetchWaitsForTheRefreshButton() throws Exception {
        // Nothing listens on port 9: the fetch fails at once.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("KEY_CURRENT_LOCATION", false)
                .putString("SERVER_BASE_URL", "http://127.0.0.1:9/").commit();
        Preference.saveAddressList(app(), Arrays.asList(tokyo()));
        int id = add(WidgetTransparentProvider_4x3.class);
        // The fetch fails, the spinner ends, and the refresh button shows again.
        await(() -> visible(id, R.id.iv_refresh_widget));
        // Five more seconds of looper time give redraws a chance to enqueue another fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(visible(id, R.id.iv_refresh_widget));
        // Only the fetch made when the widget was added was enqueued.
        assertEquals(1, SystemJobs.work.size());
        tap(id, R.id.iv_refresh_widget);
        // The refresh button alone enqueues the second fetch.
        assertEquals(2, SystemJobs.work.size());
    }

    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** Places a widget of the provider on the home screen; its provider draws it at once. */
    private static int add(Class<? extends AppWidgetProvider> provider) {
        // The host first inflates the empty layout, then the provider's update replaces it; the
        // new widget's id is returned.
        return widgets().createWidget(provider, R.layout.view_widget_empty);
    }

    private static View view(int id) {
        return widgets().getViewFor(id);
    }

    private static String text(int id, int viewId) {
        return ((TextView) view(id).findViewById(viewId)).getText().toString();
    }

    private static boolean visible(int id, int viewId) {
        return view(id).findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    // The click only sends the pending intent; idling runs the broadcast and everything the
    // provider posts in answer.
    private static void tap(int id, int viewId) {
        view(id).findViewById(viewId).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Gives null while nothing is stored for the id, which the await in the two-refreshes test
    // relies on.
    private static WeatherEntity cached(String addressId) {
        return ApplicationModules.getInstance().getWeatherData(app(), addressId);
    }

    // Rounds the Fahrenheit value first, then the converted one: the edited 212 gives 212, then
    // 100, and so "100", as the refresh test expects.
    private static String celsius(WeatherEntity weather) {
        return String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature()))));
    }

    private static String clock(String zone, long millis) {
        // Follows the app's 12- or 24-hour setting, as the widgets' clock does.
        SimpleDateFormat format = new SimpleDateFormat(WeatherUtils.is12HourFormat(app()) ? "hh:mm" : "HH:mm");
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date(millis));
    }

    // Takes seconds, as the daily times are stored; clock() takes milliseconds, which is why the
    // hourly times are multiplied by 1000 before it.
    private static String day(String zone, long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("EEE");
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date(seconds * 1000));
    }

    private static Address tokyo() {
        // The formatted name doubles as the place's id under which its weather is stored and
        // fetched.
        Address tokyo = new Address("Tokyo, Japan", false);
        tokyo.setGeometry(new Geometry(new Location(35.6762, 139.6503)));
        return tokyo;
    }

    private static void online(boolean on) {
        // Online is a connected Wi-Fi network; offline leaves no active network at all.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper, its clock too, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A limit of 15 seconds of real time; each pass advances the looper's clock by a second
        // and runs what falls due, and the short sleep gives threads off the main looper time to
        // finish.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
    }

    /** The widget's last RemoteViews, as the host keeps them. */
    private static RemoteViews lastViews(int id) throws Exception {
        // Reads two private fields of the widget manager's shadow: its map of widgets by id, and
        // each widget's last RemoteViews. Host writes partial updates into the same field.
        return field(((Map<?, ?>) field(widgets(), "widgetInfos")).get(id), "lastRemoteViews");
    }

    /** The host binds the RemoteViewsService the widget's list names and takes its factory. */
    private static RemoteViewsService.RemoteViewsFactory bindList(int id, int listId) throws Exception {
        // Looks through the RemoteViews' private list of actions for the adapter that the provider
        // set on this list.
        for (Object action : (List<?>) field(lastViews(id), "mActions")) {
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent") && (int) field(action, "mViewId") == listId) {
                Intent intent = field(action, "mIntent");
                Class<? extends RemoteViewsService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(RemoteViewsService.class);
                // The service named by the adapter's intent is built with that intent, and its
                // factory gets onCreate before any row is read, as a host calls it.
                RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(type, intent).create().get().onGetViewFactory(intent);
                factory.onCreate();
                return factory;
            }
        }
        throw new AssertionError("no adapter on " + listId);
    }

    private static String row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        // Each row is applied to a throwaway parent; hourly and daily rows both put their first
        // text in tv_day_item_widget_hourly.
        View row = factory.getViewAt(position).apply(app(), new FrameLayout(app()));
        return ((TextView) row.findViewById(R.id.tv_day_item_widget_hourly)).getText().toString();
    }

    /** A tap on a list's first row: the host sends the list's template with the row's fill-in, then has the factory reload. */
    private static void tapRow(int id, int listId, RemoteViewsService.RemoteViewsFactory factory) throws Exception {
        // The RemoteViews action that sets a list's pending intent template leaves the template in
        // the list view's tag.
        PendingIntent template = (PendingIntent) view(id).findViewById(listId).getTag();
        View row = factory.getViewAt(0).apply(app(), new FrameLayout(app()));
        // Each row keeps its fill-in intent under the platform's internal fillInIntent tag;
        // sending the template with it merges the row's extras in, as a tap on the row would.
        template.send(app(), 0, (Intent) row.getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android")));
        idle();
        // The factory reloads as it would after the provider asks the host to refresh the list's
        // data, so later row() calls read the new page.
        factory.onDataSetChanged();
    }

    // The cast to T is unchecked; the type the caller expects is the one taken.
    private static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    /** The texts a widget shows, one per line (a widget's views are in no window). */
    private static String shown(View view) {
        // Hidden or gone views count for nothing, their children included.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, and each other text is followed by a newline: a group
            // holding "Tokyo, Japan" and "--" gives "Tokyo, Japan\n--\n".
            return text.length() > 0 ? text + "\n" : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The launcher's host: a partial update changes the views shown and those it keeps to draw the widget anew. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // The host's record of the widget: its last RemoteViews and its inflated view.
            Object info = ((Map<?, ?>) field(this, "widgetInfos")).get(appWidgetId);
            // The partial update's actions are merged into the kept views, so a later rebuild from
            // them keeps the change; mergeRemoteViews is hidden and therefore reached by
            // reflection.
            ReflectionHelpers.callInstanceMethod(field(info, "lastRemoteViews"), "mergeRemoteViews", ClassParameter.from(RemoteViews.class, views));
            // Applies only the partial update's actions to the view on screen, so the rest of it
            // stays as drawn.
            views.reapply(app(), field(info, "view"));
        }
    }

    /**
     * The system's job scheduler for JobIntentService: each piece of enqueued work goes to a new
     * service on the main looper.
     */
    @Implements(JobIntentService.class)
    public static class SystemJobs {
        /**
         * Every enqueued intent, in order; the setup method clears it before each test.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent intent) {
            // Recorded before it runs, so a test can check the enqueued work right after a tap.
            work.add(intent);
            // Posted, so the work runs at the next idle of the main looper and not inside the
            // caller.
            new Handler(Looper.getMainLooper()).post(() -> {
                // The job id plays no part: each piece of work gets a newly created service, whose
                // protected onHandleWork is reached by reflection.
                Class<? extends Service> type = ReflectionHelpers.loadClass(context.getClassLoader(), component.getClassName()).asSubclass(Service.class);
                ReflectionHelpers.callInstanceMethod(Robolectric.buildService(type).create().get(), "onHandleWork", ClassParameter.from(Intent.class, intent));
            });
        }
    }
}
