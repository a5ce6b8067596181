/*
 * Tests the home pager, the weather page and the detail screens by driving `MainActivity` under
 * Robolectric and reading back the views. The expected strings are rebuilt from the weather kept
 * in `ApplicationModules` under each place's name, so the assertions follow whatever data was
 * fetched. `swipeTo` and `settle` animate the pager by stepping the clock and drawing frames,
 * `pullDown` fires the refresh listener directly, and `age` backdates a kept answer. Setting
 * changes are written to preferences first and then announced through `WeatherConstants`'
 * listeners, the same order the settings screen would need.
 */
package com.dalvanix.weather.forecast.realtime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.activities.SettingActivity;
import com.dalvanix.weather.forecast.realtime.custom.CustomViewPager;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.Preference;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.fragments.NavigationDrawerFragment;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.Location.Geometry;
import com.dalvanix.weather.forecast.realtime.models.Location.Location;
import com.dalvanix.weather.forecast.realtime.models.weather.Currently;
import com.dalvanix.weather.forecast.realtime.models.weather.DataDay;
import com.dalvanix.weather.forecast.realtime.models.weather.DataHour;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.utils.DateFormatOptions;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.weather.WeatherConstants;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.rainforecast.weather.R;
import com.utility.SharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather pages and the detail screens: the home pager (a page per place, the ad page, the
 * title, the dots, a widget's place), the page (current conditions, the 24-hour and daily strips
 * with their charts, the background, the kept answer, pull-to-refresh, offline and errors), the
 * "More days", "More hours" and tapped-day lists, the detail dialogs, and the way back home.
 */
public class WeatherPagesTest extends AppTestBase {
    /**
     * The name the current place's weather is kept under, the same key the other places use with
     * their own names.
     */
    private static final String HERE = ApplicationModules.CURRENT_ADDRESS;

    /**
     * Builds a saved place from a name and coordinates, as the address list stores it.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /**
     * Runs the main thread's queued tasks without moving the clock on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws if the view with that id is not a TextView or is absent.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so toolbar titles outside the page are found too.
     */
    private static View screen(MainActivity home) {
        return home.getWindow().getDecorView();
    }

    /**
     * Null until a fetch has stored weather for that place, which is why tests wait on it.
     */
    private static WeatherEntity kept(String id) {
        return ApplicationModules.getInstance().getWeatherData(app(), id);
    }

    /**
     * Rounded the way the page shows whole degrees, so expected and shown text match.
     */
    private static long celsius(double fahrenheit) {
        return Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit));
    }

    private static String dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static MainActivity startHome() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        return home;
    }

    /** Starts the app as a tap on a place's widget does: the first-run settings, then home. */
    private static MainActivity startFromWidget(String placeName) {
        // The extra names the widget's place; the settings screen hands it on in the intent it
        // starts.
        Intent tap = new Intent(app(), SettingActivity.class).putExtra("KEY_LOCATION_WIDGET", placeName);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, tap).setup().get();
        settings.findViewById(R.id.btn_setting_done).performClick();
        // Home is built from the intent the settings screen started, so it gets whatever that
        // intent carries.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Moves the clock on eight seconds so delayed main-thread work scheduled at start runs
        // before the wait for a page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitFor(() -> shownPage(home) != null);
        return home;
    }

    /** Turns the pager to a page as a swipe does, drawing it frame by frame till it settles. */
    private static View swipeTo(CustomViewPager pager, int page) {
        // `setCurrentItem` starts a smooth scroll, and the page only arrives once frames are
        // drawn.
        pager.setCurrentItem(page);
        settle(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Once settled, the shown page is the child whose left edge lines up with the pager's
            // scroll; if none does, null is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static void settle(View view) {
        // Needs a laid-out view: a zero width or height makes `createBitmap` throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty 16 ms frames, about a second, with each `computeScroll` advancing the scroller
        // before the draw.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
            view.draw(canvas);
        }
        idle();
    }

    /** Pulls the page down: the layout hands the pull to its listener (its spinner doesn't run here). */
    private static SwipeRefreshLayout pullDown(View page) throws ReflectiveOperationException {
        // Sets refreshing first, as a real pull does, so the test can later see whether the app
        // turned it off.
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        // The listener sits in a private field and no gesture is simulated, so it is read out by
        // reflection and called by hand.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
        return swipe;
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    /**
     * Taps every ImageButton in the toolbar; the navigation icon is one of them.
     */
    private static void tapNavigation(MainActivity home, int toolbar) {
        ViewGroup bar = home.findViewById(toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                tap(bar.getChildAt(i));
            }
        }
    }

    private static void tapDay(MainActivity home, int day) {
        // The day must already be laid out in the strip, or the view holder is null and this
        // throws.
        tap(((RecyclerView) shownPage(home).findViewById(R.id.rvDay)).findViewHolderForAdapterPosition(day).itemView);
    }

    private static void back(MainActivity home) {
        home.onBackPressed();
        idle();
    }

    private static void age(String id, int minutes) {
        WeatherEntity entity = kept(id);
        // Backdates the kept answer: 20 minutes sets it 1,200,000 ms before now. The `L` keeps the
        // product in long arithmetic.
        entity.setUpdatedTime(System.currentTimeMillis() - minutes * 60000L);
        ApplicationModules.getInstance().saveWeatherData(app(), id, entity);
    }

    private static long age(String id) {
        // Whole minutes, rounded down, so a just-refreshed answer reads 0.
        return (System.currentTimeMillis() - kept(id).getUpdatedTime()) / 60000;
    }

    /**
     * Reads the dots from what they draw: the canvas shadow records each circle, and only the dot
     * at `filled` is drawn filled.
     */
    private static void assertDots(MainActivity home, int count, int filled) {
        View dots = home.findViewById(R.id.indicatorHome);
        Canvas canvas = new Canvas(Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888));
        dots.draw(canvas);
        // Relies on the legacy canvas shadow, which records draw calls; the native-graphics test
        // never calls this.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(count, drawn.getCirclePaintHistoryCount());
        for (int i = 0; i < count; i++) {
            assertEquals(i == filled ? Paint.Style.FILL : Paint.Style.STROKE, drawn.getDrawnCircle(i).paint.getStyle());
        }
    }

    /** A page per place after the current place's, then the ad page; a widget's place comes first. */
    @Test
    public void thePagesFollowThePlacesTheTitleAndTheDots() {
        // Two saved places, so there are four dots: the current place, Paris, Tokyo and the ad
        // page.
        Preference.saveAddressList(app(), Arrays.asList(place("Paris,France", 48.86, 2.35), place("Tokyo,Japan", 35.68, 139.65)));
        // The widget's name is given in lower case, and the title still shows the saved spelling,
        // so the match ignores case.
        MainActivity home = startFromWidget("tokyo,japan");
        CustomViewPager pager = home.findViewById(R.id.pager);
        assertEquals("Tokyo,Japan", text(screen(home), R.id.tvTitle));
        assertEquals(celsius(kept("Tokyo,Japan").getCurrently().getTemperature()) + "", text(shownPage(home), R.id.tvTemperature));
        // Tokyo is the third page, so dot 2 is the filled one.
        assertDots(home, 4, 2);

        // The page after the last place is the ad page, dot 3, with the weather layout hidden.
        View ads = swipeTo(pager, pager.getCurrentItem() + 1);
        assertEquals("Advertisement", text(screen(home), R.id.tvTitle));
        assertEquals(View.VISIBLE, ads.findViewById(R.id.ll_adsview).getVisibility());
        assertEquals(View.GONE, ads.findViewById(R.id.ll_home_weather).getVisibility());
        assertDots(home, 4, 3);

        // Past the last page the pager goes round to the first: the current place.
        swipeTo(pager, pager.getCurrentItem() + 1);
        // Pager item 1 is the current place and shows as dot 0, so pager items run one ahead of
        // the dots.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Hanoi,Vietnam", text(screen(home), R.id.tvTitle));
        assertDots(home, 4, 0);
    }

    /** The page shows the current conditions, the 24 hours and their chart, the week and its bars, the condition's background. */
    @Test
    public void thePageShowsTheConditionsTheStripsAndTheBackground() {
        MainActivity home = startHome();
        View page = shownPage(home);
        WeatherEntity weather = kept(HERE);
        Currently now = weather.getCurrently();
        DataDay today = weather.getDaily().getData().get(0);
        // The zone's current offset in ms, used to format sunrise and sunset in local time, as the
        // page does.
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // The type appears in brackets only when there is one. The probability string is scaled
        // and truncated: "0.37" gives 37%.
        String rain = (WeatherUtils.isPrecipTypeEmpty(app(), now.getPrecipType()) ? "" : "(" + WeatherUtils.getPrecipTypeName(app(), now.getPrecipType()) + ") ")
                + (int) (Float.parseFloat(now.getPrecipProbability()) * 100) + "%";
        String wind = WeatherUtils.getWindDirection(now.getWindBearing(), app()) + " ";
        String shown = texts(page);
        // The expected text is the page's text in layout order; the rain line is expected twice,
        // once in each of two places on the page.
        assertTrue(shown, shown.contains(celsius(now.getTemperature()) + "\nC\nMax\n" + celsius(today.getTemperatureMax())
                + "\nMin\n" + celsius(today.getTemperatureMin()) + "\n" + WeatherUtils.translateSummary(now.getSummary(), app())
                + "\nWind\n" + wind + Math.round(WeatherUtils.mphToKmh(now.getWindSpeed())) + " km/h"
                + "\nChance of rain\n" + rain
                + "\nHumidity\n" + Math.round(now.getHumidity() * 100) + "%"
                + "\nChance of rain\n" + rain
                + "\nPrecipitation\n" + new DecimalFormat("#0.######").format(WeatherUtils.inchToMm(now.getPrecipIntensity())) + " mm"
                + "\nDew point\n" + celsius(now.getDewPoint()) + "\nCloud cover\n" + Math.round(now.getCloudCover() * 100) + "%"
                + "\nUV index\n" + (int) now.getUvIndex() + " (" + WeatherUtils.getUvIndexLevel(app(), now.getUvIndex()) + ")"
                + "\nPressure\n" + Math.round(now.getPressure()) + " mbar\nFeels like\n" + celsius(now.getApparentTemperature())
                + "\nSunrise\n" + TimeFormatter.formatTime(today.getSunriseTime() * 1000, offset, "HH:mm")
                + "\nSunset\n" + TimeFormatter.formatTime(today.getSunsetTime() * 1000, offset, "HH:mm")
                + "\nMoon phase\n" + WeatherUtils.getMoonPhaseName(Double.parseDouble(today.getMoonPhase()), app()) + "\n"));
        // A new wind unit redraws the wind alone.
        SharedPreference.setString(app(), "WIND_SPEED_UNIT", "Ms");
        // The preference is written first, then the listener is told, since the page reads the
        // unit when notified.
        WeatherConstants.windSpeedListener.onSettingChanged();
        assertEquals(wind + Math.round(WeatherUtils.mphToMs(now.getWindSpeed())) + " m/s", text(page, R.id.tvWind));
        // The rain text is unchanged, showing that only the wind was redrawn.
        assertEquals(rain, text(page, R.id.tv_rain_probability));

        assertEquals(24, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        List<Integer> hours = new ArrayList<>();
        // The first 24 kept hours, in rounded °C, must equal the chart line's points.
        for (DataHour hour : weather.getHourly().getData().subList(0, 24)) {
            hours.add((int) celsius(hour.getTemperature()));
        }
        LineChart chart = page.findViewById(R.id.line_chart_hourly);
        List<Integer> line = new ArrayList<>();
        for (Entry point : chart.getData().getDataSetByIndex(0).getValues()) {
            line.add((int) point.getY());
        }
        assertEquals(hours, line);
        // The axis runs from 5 below the coldest hour to 2 above the warmest: hours spanning
        // 20..31 give an axis of 15..33.
        assertEquals(Collections.min(hours) - 5, chart.getAxisLeft().getAxisMinimum(), 0);
        assertEquals(Collections.max(hours) + 2, chart.getAxisLeft().getAxisMaximum(), 0);
        // Eight days in both the day strip and its bar chart.
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvChartDaily)).getAdapter().getItemCount());
        ImageView background = home.findViewById(R.id.ivHome);
        // The background is the drawable picked for the current condition's icon.
        assertEquals(WeatherUtils.getBackgroundResource(now.getIcon()), shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    /** A kept answer under 15 minutes old is used; from 15 a pull asks again; past 30 showing the page does. */
    @Test
    public void aKeptAnswerIsUsedUntilItIsOld() throws ReflectiveOperationException {
        Preference.saveAddressList(app(), Collections.singletonList(place("Paris,France", 48.86, 2.35)));
        CustomViewPager pager = startHome().findViewById(R.id.pager);
        String paris = "Paris,France";
        // Item 2 is Paris, since item 1 is the current place.
        swipeTo(pager, 2);
        waitFor(() -> kept(paris) != null);

        // Ten minutes old: a pull turns the spinner off at once, opens no dialog and leaves the
        // age at 10.
        age(paris, 10);
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertFalse(pullDown(swipeTo(pager, 2)).isRefreshing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(10, age(paris));

        // Twenty minutes old: leaving and returning keeps the answer, but a pull shows the loading
        // dialog, refetches and resets the age to 0.
        age(paris, 20);
        swipeTo(pager, 1);
        View page = swipeTo(pager, 2);
        assertEquals(20, age(paris));
        pullDown(page);
        assertEquals("Loading data…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        waitFor(() -> age(paris) == 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Past 30 minutes, merely showing the page again refetches.
        age(paris, 31);
        swipeTo(pager, 1);
        swipeTo(pager, 2);
        waitFor(() -> age(paris) == 0);
    }

    /** A refused request toasts its error; offline a pull toasts "No network connection"; both show the plain background. */
    @Test
    public void offlineAndFailedRequestsToastAndShowThePlainBackground() throws ReflectiveOperationException {
        // Latitude 95 is beyond ±90, so the request is refused with the error toasted.
        Preference.saveAddressList(app(), Collections.singletonList(place("Nowhere", 95, 0)));
        MainActivity home = startHome();
        CustomViewPager pager = home.findViewById(R.id.pager);
        ImageView background = home.findViewById(R.id.ivHome);
        swipeTo(pager, 2);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The given location is invalid.", ShadowToast.getTextOfLatestToast());
        // With no weather to show, the page falls back to the plain background.
        assertEquals(R.drawable.bg1, shadowOf(background.getDrawable()).getCreatedFromResId());

        View page = swipeTo(pager, 1);
        // Aged past 15 minutes so the pull would ask again, which makes it reach the network
        // check.
        age(HERE, 20);
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Clears the earlier error toast so the assertion sees only the pull's toast.
        ShadowToast.reset();
        assertFalse(pullDown(page).isRefreshing());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bg1, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    /** A day's bar is to 165 dp as its range to the widest; its labels are the day's rounded max and min, in °C and °F. */
    @Test
    public void theBarsScaleToTheWidestRangeAndShowTheDaysMaxAndMin() {
        RecyclerView bars = shownPage(startHome()).findViewById(R.id.rvChartDaily);
        List<DataDay> days = kept(HERE).getDaily().getData();
        for (boolean fahrenheit : new boolean[]{false, true}) {
            // The unit is stored as the string "true" or "false", then announced, then given 100
            // ms for the strip to redraw.
            PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheit), app());
            WeatherConstants.temperatureListener.onSettingChanged();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            long[] max = new long[days.size()], min = new long[days.size()];
            long widest = 0;
            for (int i = 0; i < days.size(); i++) {
                double high = days.get(i).getTemperatureMax(), low = days.get(i).getTemperatureMin();
                max[i] = fahrenheit ? Math.round(high) : celsius(high);
                min[i] = fahrenheit ? Math.round(low) : celsius(low);
                // In °C the widest range comes from the rounded max and min; in °F it is the raw
                // difference, truncated.
                widest = Math.max(widest, fahrenheit ? (long) (high - low) : max[i] - min[i]);
            }
            for (int i = 0; i < days.size(); i++) {
                View bar = bars.findViewHolderForAdapterPosition(i).itemView;
                assertEquals(max[i] + "ᵒ\n" + min[i] + "ᵒ\n", texts(bar));
                long range = fahrenheit ? (long) (days.get(i).getTemperatureMax() - days.get(i).getTemperatureMin()) : max[i] - min[i];
                // Height is 165 * range / widest in integer division: a 7-degree day with a widest
                // of 10 gets 115.
                assertEquals(165 * range / widest, bar.findViewById(R.id.iv_chart_item_daily).getLayoutParams().height);
            }
        }
    }

    /** Every date format offered shows the weekday once on the page, after the page's own weekday. */
    @Test
    public void eachOfferedDateFormatShowsTheWeekdayOnce() {
        View page = shownPage(startHome());
        // Today's abbreviated weekday in the default zone, the same zone the page uses.
        String weekday = TimeFormatter.formatTime(TimeZone.getDefault().getOffset(System.currentTimeMillis()), "EEE");
        for (String format : DateFormatOptions.formats) {
            SharedPreference.setString(app(), "DATE_FORMAT", format);
            WeatherConstants.dateTimeListener.onSettingChanged();
            String date = text(page, R.id.tvDate);
            // The date must start with the weekday and a space, and must not contain it again
            // after the first character.
            assertTrue(date, date.startsWith(weekday + " ") && date.indexOf(weekday, 1) < 0);
        }
    }

    /** "More days" lists the week, "More hours" the next 24 hours, a tapped day that day's hours. */
    @Test
    public void moreDaysMoreHoursAndATappedDaysHours() {
        MainActivity home = startHome();
        tap(shownPage(home).findViewById(R.id.llMoreDay));
        assertEquals("Hanoi,Vietnam", text(screen(home), R.id.tv_address_name));
        assertEquals(8, ((ListView) home.findViewById(R.id.lvDay)).getCount());
        // Closed, the list is told of the background switch no more.
        Fragment days = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The background updater's private list of fragments it notifies, read by reflection.
        List<?> told = ReflectionHelpers.getField(WeatherConstants.BackgroundUpdater, "fragments");
        assertTrue(told.contains(days));
        back(home);
        assertFalse(told.contains(days));

        tap(shownPage(home).findViewById(R.id.llMoreHour));
        assertEquals("Hourly weather", text(screen(home), R.id.tv_hourly_time));
        assertEquals(24, ((ListView) home.findViewById(R.id.lvHour)).getCount());
        back(home);

        tapDay(home, 2);
        ListView hours = home.findViewById(R.id.lvHour);
        // A tapped day's hours load asynchronously, so the test waits until all 24 arrive.
        waitFor(() -> hours.getCount() == 24);
        // The day's hours start at the day's own time, which is why the header reads 00:00.
        assertEquals(kept(HERE).getDaily().getData().get(2).getTime(), ((DataHour) hours.getAdapter().getItem(0)).getTime());
        assertEquals("Hanoi,Vietnam", text(screen(home), R.id.tv_address_name));
        assertEquals("Hourly weather 00:00", text(screen(home), R.id.tv_hourly_time));
    }

    /** A day's hours are kept per day and place: offline, a day asked before shows again, another doesn't. */
    @Test
    public void aDaysHoursAreKeptAndShownOffline() {
        MainActivity home = startHome();
        tapDay(home, 2);
        waitFor(() -> ((ListView) home.findViewById(R.id.lvHour)).getCount() == 24);
        back(home);

        // Offline from here on, with the toasts cleared so only this part's are seen.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        tapDay(home, 2);
        // Day 2 was fetched before, so its hours show from what was kept, with no toast.
        assertEquals(24, ((ListView) home.findViewById(R.id.lvHour)).getCount());
        assertNull(ShadowToast.getLatestToast());
        back(home);

        tapDay(home, 3);
        // Day 3 was never fetched, so the list stays empty and the offline toast shows.
        assertEquals(0, ((ListView) home.findViewById(R.id.lvHour)).getCount());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    /** The detail link, a day row and an hour row open their dialogs; a day's is named as the place's day. */
    @Test
    public void theDetailLinkAndTheListRowsOpenTheirDialogs() {
        Preference.saveAddressList(app(), Collections.singletonList(place("Tokyo,Japan", 35.68, 139.65)));
        MainActivity home = startFromWidget("Tokyo,Japan");
        Currently now = kept("Tokyo,Japan").getCurrently();
        tap(shownPage(home).findViewById(R.id.tv_detail_weather_detail));
        assertTrue(dialogTexts().startsWith("Humidity\n" + Math.round(now.getHumidity() * 100) + "%\n"));
        assertTrue(dialogTexts().contains("Pressure\n" + Math.round(now.getPressure()) + " mbar\n"));

        tap(shownPage(home).findViewById(R.id.llMoreDay));
        // The second visible row, which is day 1 only while the list is scrolled to the top.
        View row = ((ListView) home.findViewById(R.id.lvDay)).getChildAt(1);
        DataDay day = kept("Tokyo,Japan").getDaily().getData().get(1);
        tap(row);
        assertTrue(dialogTexts(), dialogTexts().startsWith(text(row, R.id.tv_forecast_title) + "\n" + text(row, R.id.tv_forecast_date)
                + "\n" + celsius(day.getTemperatureMax()) + "\n" + celsius(day.getTemperatureMin()) + "\n"));
        back(home);

        tap(shownPage(home).findViewById(R.id.llMoreHour));
        row = ((ListView) home.findViewById(R.id.lvHour)).getChildAt(0);
        DataHour hour = kept("Tokyo,Japan").getHourly().getData().get(0);
        tap(row);
        assertTrue(dialogTexts(), dialogTexts().startsWith(text(row, R.id.tv_forecast_date) + "\n" + text(row, R.id.tv_forecast_title)
                + "\n" + celsius(hour.getTemperature()) + "\nC\n"));

        // After a unit change an hour's dialog still shows the day's moon phase.
        ShadowDialog.getLatestDialog().dismiss();
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app());
        WeatherConstants.temperatureListener.onSettingChanged();
        idle();
        tap(((ListView) home.findViewById(R.id.lvHour)).getChildAt(0));
        // The moon phase comes from the first day, since an hour has none of its own.
        String moon = WeatherUtils.getMoonPhaseName(Double.parseDouble(kept("Tokyo,Japan").getDaily().getData().get(0).getMoonPhase()), app());
        assertTrue(dialogTexts(), ShadowDialog.getLatestDialog().isShowing() && dialogTexts().contains("\n" + moon + "\n"));
    }

    /** Where the summary is cut short, a link to the current conditions shows and opens them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w64dp-h640dp", fontScale = 2f)
    public void aCutSummaryLinksToTheCurrentConditions() {
        CustomViewPager pager = startHome().findViewById(R.id.pager);
        swipeTo(pager, 2);
        View page = swipeTo(pager, 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_detail_currently).getVisibility());
        tap(page.findViewById(R.id.tv_detail_currently));
        Currently now = kept(HERE).getCurrently();
        assertTrue(dialogTexts(), dialogTexts().contains(celsius(now.getTemperature()) + "\nC\n" + WeatherUtils.translateSummary(now.getSummary(), app()) + "\n"));
        // The expected text always has brackets, so the kept current conditions must carry a
        // precipitation type.
        assertTrue(dialogTexts(), dialogTexts().contains("\nWind\n" + WeatherUtils.getWindDirection(now.getWindBearing(), app()) + " "
                + Math.round(WeatherUtils.mphToKmh(now.getWindSpeed())) + " km/h\nChance of rain\n(" + WeatherUtils.getPrecipTypeName(app(), now.getPrecipType())
                + ") " + (int) (Float.parseFloat(now.getPrecipProbability()) * 100) + "%\n"));
    }

    /** A detail screen takes the page's place; the toolbar's icon, the up arrow and back return home; there the icon opens the drawer. */
    @Test
    public void theIconTheUpArrowAndBackReturnHome() {
        MainActivity home = startHome();
        ViewGroup details = home.findViewById(R.id.fragment_container);
        // A static reference, set once the drawer fragment is created.
        DrawerLayout drawer = NavigationDrawerFragment.drawerLayout;
        tap(shownPage(home).findViewById(R.id.llMoreDay));
        assertEquals(View.GONE, home.findViewById(R.id.pager).getVisibility());
        // While a detail screen is open the drawer is locked shut and the pager is hidden.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        tapNavigation(home, R.id.toolbar);
        // The icon empties the detail container and unlocks the drawer.
        assertEquals(0, details.getChildCount());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals("Hanoi,Vietnam", text(screen(home), R.id.tvTitle));

        tapDay(home, 1);
        // The hourly screen has its own toolbar, and its up arrow returns home too.
        tapNavigation(home, R.id.toolbar_hourly);
        assertEquals(0, details.getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pager).getVisibility());

        tap(shownPage(home).findViewById(R.id.llMoreHour));
        back(home);
        assertEquals(0, details.getChildCount());

        tapNavigation(home, R.id.toolbar);
        // The drawer opens with an animation, so frames are drawn until it settles.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }
}
