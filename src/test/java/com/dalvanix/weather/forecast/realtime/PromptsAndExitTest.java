/*
 * Drives MainActivity under Robolectric to check its start-up prompts, its back and exit handling,
 * its ads and how it reacts to connectivity, time-tick and locale broadcasts. The helpers fake
 * device state (the active network, the GPS provider, location mode), read and press the newest
 * dialog, and run the main looper. Each test changes state, then idles the looper before checking,
 * because the activity posts its responses instead of running them inline. startedFor and the
 * started-activity queues are drained as they are read, so each check sees only the starts made
 * since the last read.
 */
package com.dalvanix.weather.forecast.realtime;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvanix.weather.forecast.realtime.activities.SettingActivity;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.service.LocationService;
import com.rainforecast.weather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's prompts (no network, GPS settings, GPS low accuracy, the location permission's
 * answer, the pro upsell), back and exit, the ads, and what it does on a connectivity change, each
 * minute and on a locale change.
 */
public class PromptsAndExitTest extends AppTestBase {

    /**
     * Runs every task queued on the main looper up to now without moving the clock, so delayed
     * tasks stay queued until idleFor passes their time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives an empty string when there is no dialog or the newest one was dismissed; tests
        // wait on that to know a progress dialog closed. Older dialogs that are still open are
        // never read here.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /**
     * Only fits the support AlertDialog prompts; MaterialDialog prompts are pressed through
     * getActionButton instead. The idle lets the work the click posts run before the next check.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static void setOnline(boolean online) {
        // A null active network reads as offline; online is a connected Wi-Fi network.
        NetworkInfo info = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private static void gps(boolean on) {
        // Only the GPS provider is switched; other providers keep their state.
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** The activity the app started last with this request code, else null. */
    private static Intent startedFor(Activity activity, int requestCode) {
        Intent found = null;
        // Pops every pending start-for-result and keeps the last whose code matches, so entries
        // read here are gone for later calls. Example: starts with codes 116 then 115 give back
        // the 116 intent, and a later startedFor(home, 115) finds nothing.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            found = next.requestCode == requestCode ? next.intent : found;
        }
        return found;
    }

    /** Robolectric draws no frames: a drawer's or pager's slide is run here. */
    private static void slide(View sliding) {
        // 50 frames of 20 ms give one second of animation time; computeScroll after each step
        // moves the scroller as a drawn frame would.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sliding.computeScroll();
        }
    }

    /** The home screen as the first-run settings start it, not yet created. */
    private static ActivityController<MainActivity> homeController() {
        // The launcher intent makes SettingActivity behave as on a first run; its done button then
        // starts the home screen.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, launcher).setup().get();
        settings.findViewById(R.id.btn_setting_done).performClick();
        // The intent SettingActivity started is reused, so MainActivity gets the same extras as in
        // the real flow; it is left uncreated so callers drive the lifecycle.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    /** Asked at the start, the permission is granted with GPS off, then GPS comes on in low accuracy. */
    @Test
    public void theLocationPermissionsAnswerThenTheGpsPromptsOpenLocationSettings() {
        // GPS is off before the start, so granting the permission leads to the GPS settings
        // prompt.
        gps(false);
        MainActivity home = startApp();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        // Granting in the shadow first makes permission checks agree with the result passed by
        // hand below.
        shadowOf(app()).grantPermissions(asked);
        // Robolectric answers no permission request, so the callback is called directly with 1004
        // as the request code and both permissions granted.
        home.onRequestPermissionsResult(1004, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(dialogText().contains("GPS settings\n"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The GPS prompt opens location settings for result with code 116; the low accuracy prompt
        // reuses that code.
        Intent settings = startedFor(home, 116);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        gps(true);
        // GPS on but in battery-saving mode is what the low accuracy prompt answers when the
        // settings screen returns.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        // Returning from settings starts LocationService and shows the low accuracy prompt.
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(dialogText().contains("low accuracy"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, startedFor(home, 116).getAction());

        // Denied, the place is looked up by IP address.
        home.onRequestPermissionsResult(1004, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With the permission denied a progress dialog shows while the place is found by IP, and
        // the wait ends once it closes.
        assertTrue(dialogText().contains("Detecting your location…\n"));
        waitFor(() -> dialogText().isEmpty());
    }

    /** Later at the 3rd start; OK at the 8th, and the 13th is not asked. */
    @Test
    public void theProUpsellComesAtTheThirdStartThenEveryFifthUntilOk() {
        // Every pass starts the app again and the stored start count carries over. "Later" at the
        // 3rd start asks again 5 starts on, at the 8th; OK there opens the store page and ends the
        // asking, so the 13th, 5 more on, shows nothing.
        for (int start = 1; start <= 13; start++) {
            // Clears the dialogs of the previous pass, so an old upsell is not read as this
            // start's.
            ShadowDialog.reset();
            MainActivity home = startApp();
            assertEquals("start " + start, start == 3 || start == 8, dialogText().contains("Get the Pro version without ads?"));
            if (start == 3 || start == 8) {
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(start == 3 ? DialogAction.NEGATIVE : DialogAction.POSITIVE).performClick();
            }
            if (start == 8) {
                // The pro version is this package name with ".pro" added, opened through a market
                // link.
                assertEquals("market://details?id=" + home.getPackageName() + ".pro", shadowOf(home).getNextStartedActivity().getDataString());
            }
        }
    }

    /** An open drawer closes first; then the exit dialog, its banner and "never show again". */
    @Test
    public void backClosesTheDrawerThenAsksToExitWithTheSideBannerAndYesFinishes() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The toolbar's navigation icon is an ImageButton child; clicking it opens the drawer as a
        // tap would.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();  // the menu icon
            }
        }
        // The drawer opens by animation, so its frames are run before checking it.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back only closes it and asks nothing.
        home.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        home.onBackPressed();
        idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(exit.getWindow().getDecorView()).contains("Exit the app?\n"));
        // The exit dialog holds its own banner in ll_ads_container_exit.
        assertTrue(texts(exit.findViewById(R.id.ll_ads_container_exit)).contains("Ad\n"));
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing is posted with a delay, so it has not happened right after the click but has
        // after 150 ms of looper time.
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(home.isFinishing());

        // Never show again: the next time back finishes at once.
        MainActivity again = startApp();
        // Clears the dialogs of this start, so the null below proves back made none.
        ShadowDialog.reset();
        again.onBackPressed();
        // The checked "never show again" box is stored and read at the next start, so back
        // finishes with no dialog.
        assertTrue(again.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The banners in the home page's and a detail page's slots; the interstitial at the splash. */
    @Test
    public void theBannersFillTheirSlotsAndTheInterstitialShowsAtTheSplash() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        // The interstitial was shown and, once closed, the start went on.
        assertFalse(home.interstitialAd.isLoaded());
        // The hidden progress view shows the splash is over.
        assertEquals(View.GONE, home.findViewById(R.id.progress_loading).getVisibility());
        assertTrue(texts(shownPage(home).findViewById(R.id.ll_AdView_Botton)).contains("Ad\n"));
        // The more-days row opens a detail page in fragment_container, whose own bottom banner
        // slot is then checked.
        shownPage(home).findViewById(R.id.llMoreDay).performClick();
        idle();
        assertTrue(texts(home.findViewById(R.id.fragment_container).findViewById(R.id.ll_banner_bottom)).contains("Ad\n"));
    }

    /** Away from the app when the splash ends, the interstitial waits for the first back from a page. */
    @Test
    public void theInterstitialNotShownAtTheSplashShowsOnTheBackFromAPage() {
        BaseApplication.disable();
        ActivityController<MainActivity> controller = homeController();
        // Started and stopped before the splash ends, so the app is in the background when the
        // splash runs out.
        controller.create().start().stop();
        // Eight seconds of looper time let the splash end while stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        MainActivity home = controller.start().resume().visible().get();
        assertEquals(View.GONE, home.findViewById(R.id.progress_loading).getVisibility());
        // The splash ended in the background, so the interstitial was kept loaded and not shown.
        assertTrue(home.interstitialAd.isLoaded());
        waitFor(() -> shownPage(home) != null);

        shownPage(home).findViewById(R.id.llMoreDay).performClick();
        idle();
        // The first back, from the detail page, uses up the waiting interstitial.
        home.onBackPressed();
        idle();
        assertFalse(home.interstitialAd.isLoaded());
        ShadowDialog.reset();
        // The next back asks to exit, so the interstitial took only one back press.
        home.onBackPressed();
        idle();
        assertTrue(dialogText().contains("Exit the app?\n"));
    }

    /** Offline at the start: the prompt, the Wi-Fi settings and a toast; back online the place
     * found is shown with its weather, without a swipe. */
    @Test
    public void offlineTheAppOffersWifiSettingsAndBackOnlineItLoads() {
        setOnline(false);
        MainActivity home = startApp();
        assertTrue(dialogText().contains("No network connection\n"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The no-network prompt opens Wi-Fi settings for result with code 115.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, startedFor(home, 115).getAction());
        // A connectivity broadcast while still offline gives only the toast.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // Tapping the title while offline brings the no-network dialog back.
        home.findViewById(R.id.llTitleToolbar).performClick();
        Dialog noNetwork = ShadowDialog.getLatestDialog();
        assertTrue(noNetwork.isShowing());

        setOnline(true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Coming online dismisses that dialog with no tap.
        assertFalse(noNetwork.isShowing());
        // The place is found once online; the wait ends when the current address is stored.
        waitFor(() -> ApplicationModules.getCurrentAddress(home) != null);
        assertEquals("Hanoi,Vietnam", ApplicationModules.getCurrentAddress(home).getFormatted_address());
        ViewPager pager = home.findViewById(R.id.pager);
        // The pager already stands on page 1; the slide only runs its settling frames.
        assertEquals(1, pager.getCurrentItem());
        slide(pager);
        waitFor(() -> shownPage(home) != null);
        assertEquals("Hanoi,Vietnam", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** Online with the current place turned off, the start offers no network settings. */
    @Test
    public void onlineWithTheCurrentPlaceOffTheStartOffersNoNetworkSettings() {
        startApp();
        // Stored after the first start, so the second start reads the current place as off.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app());
        ShadowDialog.reset();
        startApp();
        // All shown dialogs are checked, not only the latest, since another prompt can come after.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(texts(dialog.getWindow().getDecorView()).contains("No network connection\n"));
        }
    }

    /** The minute tick draws the clock again, in the clock format stored now. */
    @Test
    public void eachMinuteTheClockIsDrawnAgain() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        // Stored after the page is drawn, so only the tick can bring in the 12-hour format.
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", home);
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // In the 12-hour format the hour type view shows AM or PM.
        assertTrue(((TextView) shownPage(home).findViewById(R.id.tvHourType)).getText().toString().matches("AM|PM"));
    }

    /**
     * The locale's broadcast comes before the screen is made again for the new locale; that screen,
     * closed during its splash, asks nothing when the splash would have ended.
     */
    @Test
    public void aLocaleChangeStartsTheHomeScreenAfreshInANewTask() {
        // setup creates, starts and resumes the home screen as the first-run settings launch it.
        ActivityController<MainActivity> controller = homeController().setup();
        // Eight seconds let the first screen's splash end before the locale changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle();
        Configuration french = new Configuration(app().getResources().getConfiguration());
        french.setLocale(Locale.FRANCE);
        controller.configurationChange(french);
        // After configurationChange the controller hands back the screen made for the French
        // configuration.
        MainActivity recreated = controller.get();
        Intent relaunch = null;
        // Keeps the last started intent that names a component, skipping implicit ones.
        for (Intent next; (next = shadowOf(recreated).getNextStartedActivity()) != null; ) {
            relaunch = next.getComponent() != null ? next : relaunch;
        }
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking checks that both task flags are set while ignoring any others.
        assertEquals(task, relaunch.getFlags() & task);
        assertTrue(recreated.isFinishing());
        // Closed before its splash ended, the screen asks nothing afterwards.
        controller.destroy();
        // Eight more seconds pass the point where the destroyed screen's splash would have ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(shadowOf(recreated).getLastRequestedPermission());
        assertEquals("", dialogText());
    }
}
