/*
 * Drives the navigation drawer of a started MainActivity through clicks. After each one it checks
 * the value PreferenceHelper stored, the text or drawable of the page now shown, and the intent,
 * dialog, service or alarm the click produced. startHome sets the static home field that pageText,
 * tap and pick read, so a test must call it before using them. tap and pick idle the main looper
 * after a click because the handlers post their work there. The last test builds only
 * SettingActivity and needs no home.
 */
package com.dalvanix.weather.forecast.realtime;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvanix.weather.forecast.realtime.activities.MyLocationActivity;
import com.dalvanix.weather.forecast.realtime.activities.SettingActivity;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.service.AlarmService;
import com.dalvanix.weather.forecast.realtime.service.NotificationService;
import com.rainforecast.weather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer: its unit, clock and background toggles, its rows (store pages, mail, the place
 * picker, the unit settings dialog) and the unit settings dialog, which the pages and the ongoing
 * notification follow; the first-run settings' daily notification.
 */
public class DrawerSettingsTest extends AppTestBase {

    /**
     * Static so the static helpers can reach it; each startHome replaces it.
     */
    private static MainActivity home;

    private static MainActivity startHome() {
        home = startApp();
        waitFor(() -> shownPage(home) != null);
        return home;
    }

    private static String pageText(int id) {
        // Reads from whichever page shownPage picks at call time, so it follows pager changes. A
        // page with a drawn temperature must exist.
        return ((TextView) shownPage(home).findViewById(id)).getText().toString();
    }

    /** Taps a view of the drawer (the home screen has views of the same ids). */
    private static void tap(int id) {
        home.findViewById(R.id.navigation_drawer).findViewById(id).performClick();
        // Idling runs the work the click posted, so assertions after tap see the updated page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the unit dialog's picker opened by the given row. */
    private static void pick(View dialog, int row, int position) {
        dialog.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The picker's list is measured and laid out by hand at 1000 by 5000 pixels, tall enough
        // for every row, so that findViewHolderForAdapterPosition can return a holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Degrees, clock and background toggles: each is saved and the page on screen redraws. */
    @Test
    public void theTogglesAreSavedAndTheShownPageRedraws() {
        startHome();
        // Celsius is the starting unit; the toggle switches to Fahrenheit and stores the string
        // "true".
        assertEquals("C", pageText(R.id.tvTypeTemperature));
        tap(R.id.tgTemperature);
        assertEquals("true", PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", home));
        assertEquals("F", pageText(R.id.tvTypeTemperature));

        // In 24-hour mode the AM/PM label is empty. After the 12-hour toggle it holds AM or PM,
        // and the sunrise time takes the form hh:mm AM.
        assertEquals("", pageText(R.id.tvHourType));
        tap(R.id.tg_time_format_menu);
        assertEquals("true", PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", home));
        assertTrue(pageText(R.id.tvHourType).matches("AM|PM"));
        assertTrue(pageText(R.id.tvSunrise).matches("\\d\\d:\\d\\d (AM|PM)"));

        tap(R.id.tg_hide_bg);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", home));
        ImageView background = home.findViewById(R.id.ivHome);
        // getCreatedFromResId gives the resource the drawable was loaded from, so these checks
        // compare resource ids, not pixels.
        assertEquals(R.drawable.nobg, shadowOf(background.getDrawable()).getCreatedFromResId());
        // Shown again, the picture is the shown page's, not one of the pages kept beside it.
        tap(R.id.tg_hide_bg);
        // The expected picture comes from the current place's stored icon, mapped through
        // WeatherUtils.getBackgroundResource.
        String icon = ApplicationModules.getInstance().getWeatherData(app(), "CURRENT_ADDRESS").getCurrently().getIcon();
        assertEquals(WeatherUtils.getBackgroundResource(icon), shadowOf(background.getDrawable()).getCreatedFromResId());
        // The ad page, which has no weather, hides it too.
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        tap(R.id.tg_hide_bg);
        assertEquals(R.drawable.nobg, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    /** Location, Home, then the rows that send the user to the store, the share sheet or mail. */
    @Test
    public void theRowsOpenTheirPagesAndMail() {
        startHome();
        while (shadowOf(home).getNextStartedActivityForResult() != null) ;
        // Activities started for result during startup are drained first, so the next one read
        // here is the picker's.
        tap(R.id.llLocation);
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(110, picker.requestCode);
        assertEquals(MyLocationActivity.class.getName(), picker.intent.getComponent().getClassName());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // While the picker is open, the start drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        ViewPager pager = home.findViewById(R.id.pager);
        // Starts from page 2, so that ending on page 1 shows the Home row moved the pager.
        pager.setCurrentItem(2);
        tap(R.id.llHome);
        assertEquals(1, pager.getCurrentItem());

        String pkg = home.getPackageName();
        int[] rows = {R.id.llShare, R.id.llRate, R.id.llMoreApp, R.id.ll_get_full_version, R.id.llfeedback, R.id.ll_report_problem};
        // Each expected value is matched as a substring of the intent's URI with a "#" appended.
        // An entry ending in "#" therefore matches only when nothing follows it in the URI, which
        // tells the plain package apart from the one with the .pro suffix.
        String[] opened = {Intent.ACTION_CHOOSER, "market://details?id=" + pkg + "#", "market://search?q=pub",
                "market://details?id=" + pkg + ".pro#", "mailto:feedback@example.com", "mailto:feedback@example.com"};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            Intent sent = shadowOf(home).getNextStartedActivity();
            assertTrue(sent.toUri(0), (sent.toUri(0) + "#").contains(opened[i]));
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_get_full_version).getVisibility());
    }

    /** Every picker of the dialog, then Done: all is saved, the page and the notification follow. */
    @Test
    public void unitSettingsDoneSavesThemAndThePagesAndTheNotificationFollow() {
        startHome();
        // The ongoing notification is turned on first, so that Done's restart of
        // NotificationService can be checked.
        tap(R.id.tg_notifi_ongoing);
        tap(R.id.ll_unit_settings);
        // Runs half a second of looper time before the dialog is read; the plain idle inside tap
        // runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Goes through the Done button's root view, so the finds below search only the dialog's
        // own tree.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).getRootView();
        dialog.findViewById(R.id.tg_temperature).performClick();
        dialog.findViewById(R.id.tg_time_format).performClick();
        // Picks rows by position: date 3, distance 2, pressure 1 and precipitation 1. The stored
        // values asserted below are what these positions map to.
        pick(dialog, R.id.rl_date_format, 3);
        pick(dialog, R.id.rl_distance_format, 2);
        pick(dialog, R.id.rl_pressure_format, 1);
        pick(dialog, R.id.rl_precipitation_format, 1);
        assertTrue(texts(dialog.findViewById(R.id.ll_banner_dialog)).contains("Ad\n"));
        while (shadowOf(app()).getNextStartedService() != null) ;
        // Services started so far were drained just above, so the next started service read later
        // is the one Done caused.
        dialog.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The stored values are checked first, then the page fields show that the shown page
        // redrew with them.
        assertEquals("yyyy-MM-dd", PreferenceHelper.getStringSPR("DATE_FORMAT", home));
        assertEquals("Ms", PreferenceHelper.getStringSPR("WIND_SPEED_UNIT", home));
        assertEquals("inHg", PreferenceHelper.getStringSPR("PRESSURE_UNIT", home));
        assertEquals("in", PreferenceHelper.getStringSPR("PRECIPITATION_UNIT", home));
        assertEquals("F", pageText(R.id.tvTypeTemperature));
        assertTrue(pageText(R.id.tvHourType).matches("AM|PM"));
        // The drawer's temperature toggle also follows the choice made in the dialog.
        assertTrue(((CompoundButton) home.findViewById(R.id.tgTemperature)).isChecked());
        assertTrue(pageText(R.id.tvPressure).endsWith(" inHg"));
        assertTrue(pageText(R.id.tvPrecipitation).endsWith(" in"));
        assertTrue(pageText(R.id.tvDate).matches(".*\\d{4}-\\d\\d-\\d\\d.*"));
        assertEquals(NotificationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Passes whether Done dismissed the dialog or only hid it.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The first-run screen's daily notification switch sets the daily alarms as the drawer's does. */
    @Test
    public void theFirstRunDailyNotificationSwitchSetsTheAlarms() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Builds only the first-run screen; its notification switch is set before Done is clicked.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, launcher).setup().get();
        ((CompoundButton) settings.findViewById(R.id.sw_setting_notification)).setChecked(true);
        settings.findViewById(R.id.btn_setting_done).performClick();
        assertEquals("true", PreferenceHelper.getStringSPR("KEY_NOTIFICATION", app()));
        List<ScheduledAlarm> alarms = shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Expects two scheduled alarms; the first one's PendingIntent targets AlarmService.
        assertEquals(2, alarms.size());
        assertEquals(AlarmService.class.getName(), shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
    }
}
