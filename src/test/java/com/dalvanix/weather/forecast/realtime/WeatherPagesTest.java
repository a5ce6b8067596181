package com.dalvanix.weather.forecast.realtime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.github.mikephil.charting.d.k;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather pages and the detail screens: the home pager (a page per place, the ad page, the
 * title, the dots, a widget's place), the page itself (current conditions, the 24-hour and daily
 * strips with their charts, the background, the kept answer, pull-to-refresh, offline and errors),
 * the "More days", "More hours" and chosen-day lists, the detail dialogs, and the way back home.
 */
public class WeatherPagesTest extends AppTestBase {

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private static final Address PARIS = place("Paris,France", 48.8566, 2.3522);
    private static final Address TOKYO = place("Tokyo,Japan", 35.6762, 139.6503);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title(MainActivity home) {
        return text(home, R.id.tvTitle);
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static WeatherEntity kept(String id) {
        return ApplicationModules.getInstants().getWeatherData(app(), id);
    }

    private static long celsius(double fahrenheit) {
        return Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit));
    }

    private static String dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Starts the app as a tap on a widget of the place does: the first-run settings, then home. */
    private static MainActivity startFromWidget(String placeName) {
        Intent tap = new Intent(app(), SettingActivity.class).putExtra("KEY_LOCATION_WIDGET", placeName);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, tap).setup().get();
        settings.findViewById(R.id.btn_setting_done).performClick();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitFor(() -> shownPage(home) != null);
        return home;
    }

    /** Turns the pager to a page as a swipe does. */
    private static void swipeTo(CustomViewPager pager, int page) {
        pager.setCurrentItem(page);
        settle(pager);
    }

    /** Draws the view frame by frame for a second, so its scrolls and animations run their course. */
    private static void settle(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
            view.draw(canvas);
        }
        idle();
    }

    private static View pageOnScreen(CustomViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Pulls the page down: the refresh layout hands the pull to its listener, as at the end of its
     * spinner's animation, which doesn't run here.
     */
    private static void pullDown(View page) {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    private static View navButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    private static void keepAged(String id, int minutes) {
        WeatherEntity entity = kept(id);
        entity.setUpdatedTime(System.currentTimeMillis() - minutes * 60000L);
        ApplicationModules.getInstants().saveWeatherData(app(), id, entity);
    }

    private static long keptAge(String id) {
        return (System.currentTimeMillis() - kept(id).getUpdatedTime()) / 60000;
    }

    /** Places each have a page after the current place's, then the ad page; a widget's place shows first. */
    @Test
    public void thePagesFollowThePlacesTheTitleAndTheDots() {
        Preference.saveAddressList(app(), Arrays.asList(PARIS, TOKYO));
        MainActivity home = startFromWidget("tokyo,japan");
        CustomViewPager pager = home.findViewById(R.id.pager);
        assertEquals("Tokyo,Japan", title(home));
        assertEquals(celsius(kept("Tokyo,Japan").getCurrently().getTemperature()) + "", text(shownPage(home), R.id.tvTemperature));
        assertDots(home, 4, 2);

        swipeTo(pager, pager.getCurrentItem() + 1);
        assertEquals("Advertisement", title(home));
        assertEquals(View.VISIBLE, pageOnScreen(pager).findViewById(R.id.ll_adsview).getVisibility());
        assertEquals(View.GONE, pageOnScreen(pager).findViewById(R.id.ll_home_weather).getVisibility());
        assertDots(home, 4, 3);

        // Past the last page the pager goes round to the first: the current place.
        swipeTo(pager, pager.getCurrentItem() + 1);
        assertEquals("Hanoi,Vietnam", title(home));
        assertEquals(1, pager.getCurrentItem());
        assertDots(home, 4, 0);
    }

    private static void assertDots(MainActivity home, int count, int filled) {
        View dots = home.findViewById(R.id.indicatorHome);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, dots.getWidth()), Math.max(1, dots.getHeight()), Bitmap.Config.ARGB_8888));
        dots.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(count, drawn.getCirclePaintHistoryCount());
        for (int i = 0; i < count; i++) {
            assertEquals(i == filled ? Paint.Style.FILL : Paint.Style.STROKE, drawn.getDrawnCircle(i).paint.getStyle());
        }
    }

    /** The page shows the current conditions, the 24-hour strip and chart, the week with bars, the condition's background. */
    @Test
    public void thePageShowsTheConditionsTheStripsAndTheBackground() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        View page = shownPage(home);
        WeatherEntity weather = kept(ApplicationModules.CURRENT_ADDRESS);
        Currently now = weather.getCurrently();
        DataDay today = weather.getDaily().getData().get(0);
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        String rainType = WeatherUtils.isPrecipTypeEmpty(app(), now.getPrecipType()) ? "" : "(" + WeatherUtils.getPrecipTypeName(app(), now.getPrecipType()) + ") ";
        String shown = texts(page);
        assertTrue(shown, shown.contains(celsius(now.getTemperature()) + "\nC\nMax\n" + celsius(today.getTemperatureMax())
                + "\nMin\n" + celsius(today.getTemperatureMin()) + "\n" + WeatherUtils.translateSummary(now.getSummary(), app())
                + "\nWind\n" + WeatherUtils.getWindDirection(now.getWindBearing(), app())
                + "\nWind speed\n" + Math.round(WeatherUtils.mphToKmh(now.getWindSpeed())) + " km/h"
                + "\nHumidity\n" + Math.round(now.getHumidity() * 100) + "%"
                + "\nChance of rain\n" + rainType + (int) (Float.parseFloat(now.getPrecipProbability()) * 100) + "%"
                + "\nPrecipitation\n" + new DecimalFormat("#0.######").format(WeatherUtils.inchToMm(now.getPrecipIntensity())) + " mm"
                + "\nDew point\n" + celsius(now.getDewPoint())
                + "\nCloud cover\n" + Math.round(now.getCloudCover() * 100) + "%"
                + "\nUV index\n" + (int) now.getUvIndex() + " (" + WeatherUtils.getUvIndexLevel(app(), now.getUvIndex()) + ")"
                + "\nPressure\n" + Math.round(now.getPressure()) + " mbar"
                + "\nFeels like\n" + celsius(now.getApparentTemperature())
                + "\nSunrise\n" + TimeFormatter.formatTime(today.getSunriseTime() * 1000, offset, "HH:mm")
                + "\nSunset\n" + TimeFormatter.formatTime(today.getSunsetTime() * 1000, offset, "HH:mm")
                + "\nMoon phase\n" + WeatherUtils.getMoonPhaseName(Double.parseDouble(today.getMoonPhase()), app()) + "\n"));

        assertEquals(24, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        LineChart chart = page.findViewById(R.id.line_chart_hourly);
        List<Integer> temperatures = new ArrayList<>();
        for (DataHour hour : weather.getHourly().getData().subList(0, 24)) {
            temperatures.add((int) celsius(hour.getTemperature()));
        }
        List<Integer> drawn = new ArrayList<>();
        for (com.github.mikephil.charting.d.i value : ((k) chart.getData().a(0)).getValues()) {
            drawn.add((int) value.getY());
        }
        assertEquals(temperatures, drawn);
        assertEquals(Collections.min(temperatures) - 5, chart.getAxisLeft().getAxisMinimum(), 0);
        assertEquals(Collections.max(temperatures) + 2, chart.getAxisLeft().getAxisMaximum(), 0);
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvChartDaily)).getAdapter().getItemCount());

        ImageView background = home.findViewById(R.id.ivHome);
        assertEquals(WeatherUtils.getBackgroundResource(now.getIcon()), shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    /**
     * A kept answer under 15 minutes old is used as it is; from 15 minutes a pull asks again; past
     * 30 minutes showing the page asks again.
     */
    @Test
    public void aKeptAnswerIsUsedUntilItIsOld() {
        Preference.saveAddressList(app(), Collections.singletonList(PARIS));
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        CustomViewPager pager = home.findViewById(R.id.pager);
        String paris = PARIS.getFormatted_address();
        swipeTo(pager, 2);
        waitFor(() -> kept(paris) != null);

        keepAged(paris, 10);
        int dialogs = ShadowDialog.getShownDialogs().size();
        pullDown(pageOnScreen(pager));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(((SwipeRefreshLayout) pageOnScreen(pager).findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(10, keptAge(paris));

        keepAged(paris, 20);
        swipeTo(pager, 1);
        swipeTo(pager, 2);
        assertEquals(20, keptAge(paris));
        pullDown(pageOnScreen(pager));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Loading data…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        waitFor(() -> keptAge(paris) == 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        keepAged(paris, 31);
        swipeTo(pager, 1);
        swipeTo(pager, 2);
        waitFor(() -> keptAge(paris) == 0);
    }

    /** Offline a pull toasts "No network connection"; a refused request toasts its error. Both show the plain background. */
    @Test
    public void offlineAndFailedRequestsToastAndShowThePlainBackground() {
        Preference.saveAddressList(app(), Collections.singletonList(place("Nowhere", 95, 0)));
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        CustomViewPager pager = home.findViewById(R.id.pager);
        ImageView background = home.findViewById(R.id.ivHome);

        swipeTo(pager, 2);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("com.android.volley.ClientError", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bg1, shadowOf(background.getDrawable()).getCreatedFromResId());

        swipeTo(pager, 1);
        keepAged(ApplicationModules.CURRENT_ADDRESS, 20);
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        pullDown(pageOnScreen(pager));
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) pageOnScreen(pager).findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(R.drawable.bg1, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    /**
     * Each day's bar is as tall against 165 dp as its range against the widest range, and its labels
     * are the day's rounded min and max, as the day list shows them, in °C and in °F.
     */
    @Test
    public void theBarsScaleToTheWidestRangeAndShowTheDaysMinAndMax() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        View page = shownPage(home);
        List<DataDay> days = kept(ApplicationModules.CURRENT_ADDRESS).getDaily().getData();
        RecyclerView bars = page.findViewById(R.id.rvChartDaily);
        for (boolean fahrenheit : new boolean[]{false, true}) {
            PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheit), app());
            WeatherConstants.temperatureListener.onSettingChanged();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            long widest = 0;
            for (DataDay day : days) {
                widest = Math.max(widest, range(day, fahrenheit));
            }
            for (int i = 0; i < days.size(); i++) {
                View bar = bars.findViewHolderForAdapterPosition(i).itemView;
                long max = fahrenheit ? Math.round(days.get(i).getTemperatureMax()) : celsius(days.get(i).getTemperatureMax());
                long min = fahrenheit ? Math.round(days.get(i).getTemperatureMin()) : celsius(days.get(i).getTemperatureMin());
                assertEquals(max + "ᵒ\n" + min + "ᵒ\n", texts(bar));
                assertEquals(165 * range(days.get(i), fahrenheit) / widest, bar.findViewById(R.id.iv_chart_item_daily).getLayoutParams().height);
            }
        }
    }

    private static long range(DataDay day, boolean fahrenheit) {
        return fahrenheit ? (long) Math.abs(day.getTemperatureMax() - day.getTemperatureMin())
                : Math.abs(celsius(day.getTemperatureMax()) - celsius(day.getTemperatureMin()));
    }

    /** Every date format offered shows the weekday once on the page, after the page's own weekday. */
    @Test
    public void eachOfferedDateFormatShowsTheWeekdayOnce() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        View page = shownPage(home);
        String weekday = TimeFormatter.formatTime(0, "EEE");
        for (String format : DateFormatOptions.formats) {
            SharedPreference.setString(app(), "DATE_FORMAT", format);
            WeatherConstants.dateTimeListener.onSettingChanged();
            String date = text(page, R.id.tvDate);
            assertTrue(date, date.startsWith(weekday + " ") && date.indexOf(weekday, 1) < 0);
        }
    }

    /** "More days" lists the week, "More hours" the next 24 hours, a tapped day that day's hours. */
    @Test
    public void moreDaysMoreHoursAndATappedDaysHours() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        WeatherEntity weather = kept(ApplicationModules.CURRENT_ADDRESS);
        shownPage(home).findViewById(R.id.llMoreDay).performClick();
        idle();
        ListView days = home.findViewById(R.id.lvDay);
        assertEquals("Hanoi,Vietnam", text(home, R.id.tv_address_name));
        assertEquals(8, days.getCount());
        home.onBackPressed();
        idle();

        shownPage(home).findViewById(R.id.llMoreHour).performClick();
        idle();
        assertEquals("Hourly weather", text(home, R.id.tv_hourly_time));
        assertEquals(24, ((ListView) home.findViewById(R.id.lvHour)).getCount());
        home.onBackPressed();
        idle();

        DataDay third = weather.getDaily().getData().get(2);
        ((RecyclerView) shownPage(home).findViewById(R.id.rvDay)).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        ListView hours = home.findViewById(R.id.lvHour);
        waitFor(() -> hours.getCount() == 24);
        assertEquals(third.getTime(), ((DataHour) hours.getAdapter().getItem(0)).getTime());
        assertEquals("Hanoi,Vietnam", text(home, R.id.tv_address_name));
        assertEquals("Hourly weather 00:00", text(home, R.id.tv_hourly_time));
    }

    /** A day's hours are kept per day and place: offline, the day asked before shows again, another day doesn't. */
    @Test
    public void aDaysHoursAreKeptAndShownOffline() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        RecyclerView days = shownPage(home).findViewById(R.id.rvDay);
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        waitFor(() -> ((ListView) home.findViewById(R.id.lvHour)).getCount() == 24);
        home.onBackPressed();
        idle();

        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals(24, ((ListView) home.findViewById(R.id.lvHour)).getCount());
        assertNull(ShadowToast.getLatestToast());
        home.onBackPressed();
        idle();

        days.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        assertEquals(0, ((ListView) home.findViewById(R.id.lvHour)).getCount());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    /** The detail link, a day of the list and an hour of the list open their dialogs, named as the place's day. */
    @Test
    public void theDetailLinkAndTheListRowsOpenTheirDialogs() {
        Preference.saveAddressList(app(), Collections.singletonList(TOKYO));
        MainActivity home = startFromWidget("Tokyo,Japan");
        View page = shownPage(home);
        Currently now = kept("Tokyo,Japan").getCurrently();
        page.findViewById(R.id.tv_detail_weather_detail).performClick();
        assertTrue(dialogTexts().startsWith("Humidity\n" + Math.round(now.getHumidity() * 100) + "%\n"));
        assertTrue(dialogTexts().contains("Pressure\n" + Math.round(now.getPressure()) + " mbar\n"));

        page.findViewById(R.id.llMoreDay).performClick();
        idle();
        ListView days = home.findViewById(R.id.lvDay);
        DataDay day = (DataDay) days.getAdapter().getItem(1);
        days.getChildAt(1).performClick();
        assertTrue(dialogTexts(), dialogTexts().startsWith(text(days.getChildAt(1), R.id.tv_forecast_title) + "\n"
                + text(days.getChildAt(1), R.id.tv_forecast_date) + "\n" + celsius(day.getTemperatureMax()) + "\n" + celsius(day.getTemperatureMin()) + "\n"));
        home.onBackPressed();
        idle();

        shownPage(home).findViewById(R.id.llMoreHour).performClick();
        idle();
        ListView hours = home.findViewById(R.id.lvHour);
        DataHour hour = (DataHour) hours.getAdapter().getItem(0);
        hours.getChildAt(0).performClick();
        assertTrue(dialogTexts(), dialogTexts().startsWith(text(hours.getChildAt(0), R.id.tv_forecast_date) + "\n"
                + text(hours.getChildAt(0), R.id.tv_forecast_title) + "\n" + celsius(hour.getTemperature()) + "\nC\n"));
    }

    /** On a screen too narrow for the summary, the link to the current conditions shows and opens them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w64dp-h640dp", fontScale = 2f)
    public void aCutSummaryLinksToTheCurrentConditions() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        CustomViewPager pager = home.findViewById(R.id.pager);
        swipeTo(pager, 2);
        swipeTo(pager, 1);
        View page = shownPage(home);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_detail_currently).getVisibility());
        page.findViewById(R.id.tv_detail_currently).performClick();
        Currently now = kept(ApplicationModules.CURRENT_ADDRESS).getCurrently();
        assertTrue(dialogTexts(), dialogTexts().contains(celsius(now.getTemperature()) + "\nC\n" + WeatherUtils.translateSummary(now.getSummary(), app()) + "\n"));
    }

    /**
     * A detail screen covers the page; the toolbar's icon, the screen's up arrow and the back key
     * each bring the page back, and at home the icon opens the drawer.
     */
    @Test
    public void theIconTheUpArrowAndBackReturnHome() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        View container = home.findViewById(R.id.fragment_container);
        DrawerLayout drawer = NavigationDrawerFragment.drawerLayout;

        shownPage(home).findViewById(R.id.llMoreDay).performClick();
        idle();
        assertNotNull(((ViewGroup) container).getChildAt(0).getBackground());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        navButton(toolbar).performClick();
        idle();
        assertEquals(0, ((ViewGroup) container).getChildCount());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals("Hanoi,Vietnam", title(home));

        ((RecyclerView) shownPage(home).findViewById(R.id.rvDay)).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        navButton(home.findViewById(R.id.toolbar_hourly)).performClick();
        idle();
        assertEquals(0, ((ViewGroup) container).getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pager).getVisibility());

        shownPage(home).findViewById(R.id.llMoreHour).performClick();
        idle();
        home.onBackPressed();
        idle();
        assertEquals(0, ((ViewGroup) container).getChildCount());
        assertEquals("Hanoi,Vietnam", title(home));

        navButton(toolbar).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }
}
