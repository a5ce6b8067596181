/*
 * Hosts the home screen: it shows a pager with one page per saved address plus a trailing ad page,
 * a splash countdown, location detection, ads, the lock screen toggle and the back and exit flow.
 * onCreate registers five broadcast receivers and builds the views and address list. It then
 * starts SplashCountdownTimer, whose end either shows the interstitial or runs initLocationState
 * directly. Location comes either from LocationService, reported back through locationReceiver, or
 * from an IP lookup whose result arrives in onRequestSuccess or onRequestError; each path rebuilds
 * the shared addresses list and may jump the pager to page 1. Back presses go through
 * handleBackNavigation, which pops detail fragments, closes the drawer or starts the exit path,
 * while the flags adPending, exitDialogPending and startupPending tell the interstitial's listener
 * what to do after it opens or closes.
 */
package com.dalvanix.weather.forecast.realtime;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalvanix.weather.forecast.realtime.activities.BaseActivity;
import com.dalvanix.weather.forecast.realtime.activities.MyLocationActivity;
import com.dalvanix.weather.forecast.realtime.adapters.WeatherPagerAdapter;
import com.dalvanix.weather.forecast.realtime.custom.CustomViewPager;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.Preference;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.fragments.DailyForecastFragment;
import com.dalvanix.weather.forecast.realtime.fragments.DayHourlyFragment;
import com.dalvanix.weather.forecast.realtime.fragments.HourlyForecastFragment;
import com.dalvanix.weather.forecast.realtime.fragments.NavigationDrawerFragment;
import com.dalvanix.weather.forecast.realtime.models.FamousCity;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.Location.Geometry;
import com.dalvanix.weather.forecast.realtime.models.Location.Location;
import com.dalvanix.weather.forecast.realtime.models.LocationNetwork;
import com.dalvanix.weather.forecast.realtime.network.LocationIpFetcher;
import com.dalvanix.weather.forecast.realtime.network.PromoTask;
import com.dalvanix.weather.forecast.realtime.network.RequestType;
import com.dalvanix.weather.forecast.realtime.news.WeatherNewsManager;
import com.dalvanix.weather.forecast.realtime.radar.RadarActivity;
import com.dalvanix.weather.forecast.realtime.service.LocationService;
import com.dalvanix.weather.forecast.realtime.service.NotificationService;
import com.dalvanix.weather.forecast.realtime.service.ServiceLockScreen;
import com.dalvanix.weather.forecast.realtime.utils.GeoPlaceStore;
import com.dalvanix.weather.forecast.realtime.utils.LockScreenController;
import com.dalvanix.weather.forecast.realtime.utils.ShareHelper;
import com.dalvanix.weather.forecast.realtime.utils.ViewUtils;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.weather.WeatherConstants;
import com.dalvanix.weather.forecast.realtime.weather.customview.WeatherPageChangeListener;
import com.dalvanix.weather.forecast.realtime.weather.indicator.CirclePageIndicator;
import com.dalvanix.weather.forecast.realtime.weather.listener.ClickListener;
import com.dalvanix.weather.forecast.realtime.weather.listener.LockScreenListener;
import com.rainforecast.weather.R;
import com.tohsoft.lib.ExitAppHelper;
import com.tohsoft.lib.LibInitializer;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Almost config for main Activity of app: show-hide background, location...
 */

public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks, LockScreenListener {

    /**
     * Assigned in initViews from the fragment manager. It is static so other code can reach the
     * drawer, and lockReceiver checks it for null before refreshing it.
     */
    public static NavigationDrawerFragment navigationDrawer;
    /**
     * Milliseconds the splash view stays up. startSplashCountdown adds 5000 ms for non-pro builds,
     * so the whole countdown runs 7000 ms there and 2000 ms in pro builds.
     */
    private static int splashDelay = 2000;
    /**
     * Set to this in onCreate after the views, splash countdown and famous-city load have been
     * started, and returned by getInstance.
     */
    public static MainActivity instance;
    /**
     * Holds at most one dialog: showProgressDialog dismisses any previous one first, and
     * dismissProgressDialog nulls the field so repeated calls do nothing.
     */
    private ProgressDialog progressDialog;
    /**
     * Created lazily by restartMarquee and reused for every title change, so only one pending
     * marqueeRunnable can exist at a time.
     */
    Handler marqueeHandler;
    /**
     * Set true in onStop and false in onResume; onCountdownFinished does not call
     * interstitialAd.show() while this is true.
     */
    public volatile boolean stopped = false;
    /**
     * Used only by showGiftAd: shown when loaded, otherwise a new load is requested.
     */
    private InterstitialAd giftAd;
    /**
     * Created by loadExitAd and set back to null by its listener when loading fails.
     * SplashCountdownTimer, onCountdownFinished, handleBackPress and showAdIfReady all read it,
     * and a null value makes the splash timer end at its next tick.
     */
    InterstitialAd interstitialAd;
    /**
     * The weather-news overlay dialog; kept so showTodayNewsPermission does not open a second one
     * while this one is still showing.
     */
    private MaterialDialog alertDialog;
    /**
     * Bound by ButterKnife in onCreate. It is shown while the splash runs, and
     * handleBackNavigation ignores back presses while it is visible.
     */
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    /**
     * The SplashCountdownTimer started in startSplashCountdown. The timer cancels itself through
     * this field when it ends early, and onDestroy cancels it so onCountdownFinished cannot run
     * after teardown.
     */
    CountDownTimer countDownTimer;
    /**
     * The one list shared by reference with WeatherPagerAdapter and WeatherPageChangeListener,
     * which is why it is always refilled in place with clear and addAll instead of being replaced.
     * After each refill addAdAddress puts the ad entry last.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Reacts to CONNECTIVITY_ACTION. When the network is back it closes the no-network dialog,
     * reloads banners and either starts an IP lookup or refreshes the current page; when it is
     * gone it closes the detecting dialog and shows a toast.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() { // receiver network state
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts as false so that a failing availability check is handled like having no
            // network.
            boolean isConnected = false;
            try {
                isConnected = WeatherUtils.isNetworkAvailable(MainActivity.this);
            } catch (Exception e) {
                // Ignores.
            }
            try {
                if (isConnected) { // network is available and enable
                    // The no-network dialog is pointless once the network is back, so it is closed
                    // before anything else.
                    if (currentLocationDialog != null && currentLocationDialog.isShowing()) {
                        currentLocationDialog.dismiss();
                    }
                    loadAds();
                    // The preference is read again here instead of using the
                    // currentLocationEnabled field, so a change made since loadAddresses is picked
                    // up.
                    boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    Address address = ApplicationModules.getCurrentAddress(getActivityContext());
                    // Current location is on but no current address is stored yet, so one is
                    // looked up by IP with the progress dialog; otherwise only the visible page is
                    // reloaded.
                    if (address == null && currentLocationEnabled) {
                        detectLocationByIp(true);
                    } else {
                        if (pagerAdapter != null) {
                            pagerAdapter.refreshWeather(pager.getCurrentItem());
                        }
                    }
                } else {
                    // An IP lookup cannot finish without a network, so any detecting dialog is
                    // closed before the toast appears.
                    dismissProgressDialog();
                    Toast.makeText(getActivityContext(),
                            getActivityContext().getString(R.string.network_not_found),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Ignore.
            }
        }
    };
    private LinearLayout titleToolbarLayout;
    private LinearLayout locationLayout;
    private LinearLayout lockHomeLayout;
    private RelativeLayout optionHomeLayout;
    private Toolbar toolbar;
    private TextView titleText;
    private TextView lockText;
    private ImageView homeBackground;
    private ImageView locationIcon;
    private ImageView giftIcon;
    private ImageView lockIcon;
    private CustomViewPager pager;
    private WeatherPagerAdapter pagerAdapter;
    /**
     * Set through setLockListener; each lock toggle in this class reports its new state to it with
     * the tag "LOCK_HOME".
     */
    private LockScreenListener lockListener;
    private WeatherPageChangeListener pageChangeListener;
    private CirclePageIndicator pageIndicator;
    /**
     * Fetched in onCreate after initViews and read only by checkWifiConnection, which runs later
     * from dialog buttons or the gift icon.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Formatted address passed by a widget launch. setupViewPager's delayed call and
     * onRequestSuccess select its page while hasWidget is true.
     */
    private String locationWidgetAddress;
    /**
     * Last title given to setTitleText; restored when a detail fragment is popped and the home
     * pager shows again.
     */
    private String currentTitle;
    /**
     * Written by loadAddresses; other methods read the preference into locals of the same name
     * instead of using this field.
     */
    private boolean currentLocationEnabled = false;
    /**
     * Mirrors the KEY_FIRT_SETTINGS preference. initLocationState clears both the field and the
     * preference when it shows the GPS settings dialog, so that path offers the dialog at most
     * once.
     */
    private boolean firstSettings = false;
    /**
     * Set when the user taps the location icon. The next address update then jumps to page 1 and
     * clears it, and it is also cleared when the user cancels a dialog or denies permission.
     */
    private boolean locationRequested = false;
    /**
     * True when the launch intent carries KEY_HAS_WIDGET. A tap on the location icon clears it so
     * a later lookup no longer jumps back to the widget's address.
     */
    private boolean hasWidget = false;
    private int adRetryCount = 0;
    /**
     * Counts top-banner retries: at most 2 retries, 3 load attempts in all, then reset to 0; a
     * successful load also resets it.
     */
    private int bannerRetryCount = 0;
    /**
     * Counts back navigations out of detail fragments; showAdIfReady uses it to space out
     * interstitials.
     */
    private int adShowCounter = 0; // counter
    /**
     * Its isRequesting check keeps IP lookups from overlapping, and its results come back through
     * onRequestSuccess and onRequestError.
     */
    private LocationIpFetcher locationIpHelper;
    /**
     * Cached copy of KEY_LOCK_SCREEN, read again from the preference each time before use.
     */
    private boolean lockScreenOn;
    private AlertDialog exitDialog; // dialog ask to exit app
    /**
     * Background drawable chosen through setHomeBackground. It stays 0 until then, and
     * setBackgroundState falls back to bg1 in that case.
     */
    private int backgroundRes; // resource id of background
    /**
     * The no-network dialog built by showNetworkDialog. It is kept so connectivityReceiver and the
     * 115 result can close it once a network appears.
     */
    private AlertDialog currentLocationDialog; // current location dialog
    /**
     * Set from the OPEN_APP_SETTINGS extra. When true, checkOpenSettings calls
     * navigateBackOrOpenDrawer and scheduleProPrompt is skipped.
     */
    public boolean openSettings = false; // settings status
    /**
     * Set once showAdIfReady has called interstitialAd.show(); handleBackPress then goes straight to
     * the exit dialog instead of using the interstitial.
     */
    private volatile boolean adPending = false;
    /**
     * Set by localeReceiver and checked in onRestoreInstanceState, which then relaunches the
     * activity in a new task. Being static, it outlives the activity instance that was running
     * when the locale changed.
     */
    private static volatile boolean restartRequested = false;
    /**
     * Cleared first thing in onDestroy; the IP lookup callbacks check it so a late response does
     * not touch the UI of a destroyed activity.
     */
    private volatile boolean active = true;
    /**
     * Set when the back path hands off to the interstitial; the listener's onAdClosed then opens the
     * exit dialog.
     */
    private volatile boolean exitDialogPending = false;
    /**
     * Set when the splash hands off to the interstitial; the listener's onAdOpened then hides the
     * loading overlay and runs initLocationState, which otherwise would not run on that path.
     */
    private volatile boolean startupPending = false;
    /**
     * Runs exitRunnable; scheduleExit posts the first check on it.
     */
    private Handler handler = new Handler();
    /**
     * Posted 3000 ms after each title change by restartMarquee. It switches the title from
     * end-ellipsis to a marquee, so new text shows truncated first and starts scrolling later.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 makes the marquee scroll without end.
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };
    // polls the exit library until it allows the app to finish
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the exit helper allows it, the flag is reset so the next exit does not finish
            // at once, the polling stops and the activity finishes.
            if (ExitAppHelper.isReadyToExit()) {
                ExitAppHelper.setReadyToExit(false);
                handler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                handler = null;
                finish();
            } else {
                // Not ready yet: check again in 100 ms, so the poll continues until the helper's
                // flag is set.
                handler.postDelayed(this, 100);
            }
        }
    };

    // receiver address changed
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent carrying DETECT_LOCATION asks for an IP lookup; any other broadcast means
            // the stored address list has changed.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION")) {
                detectLocationByIp(true);
            } else {
                dismissProgressDialog();
                List<Address> addressList = ApplicationModules.getAddressList(context);
                // Worked out before the list is replaced. For example, if the old list was just
                // [Ad] (size 1) and the new one is [Home, Ad], this is true and the pager jumps to
                // Home on page 1.
                boolean onlyAdShown = addresses.size() < 2;
                addresses.clear();
                addresses.addAll(addressList);
                // Keeps the ad entry last, where openRadarForAddress expects it.
                addAdAddress(addresses);
                // The first result builds the adapter; later ones only notify it, because the
                // adapter already holds this same list.
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                // Page 1 shows the first address (see selectAddressPage). The pager jumps there
                // for a location request the user started, or when only the ad page was shown,
                // and only when a real address exists besides the ad entry.
                if (pager != null && addresses.size() >= 2 && (locationRequested || onlyAdShown)) {
                    locationRequested = false;
                    pager.setCurrentItem(1);
                }
                // Page 1 is reloaded whether the pager just jumped there or was already on it, so
                // the first address shows data for the new list.
                if (pager.getCurrentItem() == 1) {
                    pagerAdapter.refreshWeather(1);
                }
            }
        }
    };

    // receiver local changed
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the change; the relaunch happens in onRestoreInstanceState.
            restartRequested = true;
        }
    };
    //-- receiver local changed
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The icon follows the stored preference instead of the broadcast's content, and the
            // drawer's onResume is called so its lock-screen state refreshes too.
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockIcon.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationDrawer != null) {
                navigationDrawer.onResume();
            }
        }
    };
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_TIME_TICK arrives once per minute, keeping the time on the current weather
            // display up to date.
            WeatherConstants.CurrentWeatherLoader.refreshTime();
        }

    };
    /**
     * Set elsewhere while a detail fragment is open. handleBackNavigation clears all three, and
     * refreshViews updates banners only on the ones still set.
     */
    public DayHourlyFragment homeFragment;
    public DailyForecastFragment dayFragment;
    public HourlyForecastFragment detailFragment;
    /**
     * Found in initViews. SplashCountdownTimer hides it once splashDelay has elapsed, and
     * onCountdownFinished hides it at the end.
     */
    View splashView;

    /**
     * MainActivity also implements LockScreenListener itself; this sets the separate listener that
     * the lock toggles notify.
     */
    public void setLockListener(LockScreenListener lockListener) {
        this.lockListener = lockListener;
    }

    public static MainActivity getInstance() {
        if (instance == null)
            instance = new MainActivity();
        return instance;
    }

    /**
     * The order matters: initViews must find splashView before startSplashCountdown uses it, and
     * loadExitAd runs before the countdown so its first tick sees the created interstitial, or
     * null when ads are off or there is no network.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means no saved fragment state is restored, so the pager's fragments are
        // always rebuilt from the current address list.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        UtilsLib.preventCrashError(this);

        locationIpHelper = new LocationIpFetcher(this);
        // Widget launches set KEY_HAS_WIDGET; the address itself is read later, once the pager
        // exists.
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

        // Read before initViews so initLocationState, which runs after the splash, sees the stored
        // flag.
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);

        // register receiver
        this.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each receiver registered here is unregistered in onDestroy; localeReceiver only marks a
        // restart.
        this.registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        this.registerReceiver(locationReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        this.registerReceiver(lockReceiver, new IntentFilter("com.rainforecast.weather.unlock"));
        this.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Builds the address list and views and posts setupViewPager with a 100 ms delay.
        initViews(); // init app views

        // load exit ad
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadExitAd();
            }
        }
        ).run();

        // Shows the splash and loading overlay; initLocationState runs only once this countdown
        // ends or the interstitial opens.
        startSplashCountdown();
        loadFamousCities(); // load famous cities
        instance = this; // save instance
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); // get connectivity manager
        // Library setup and banner loading wait 2000 ms, so they start after onCreate has
        // returned.
        new Handler().postDelayed(() -> {
            initAppLib();
            loadAds(); // load ads for enable user
        }, 2000);
        // set background of app
        WeatherUtils.loadBackground(this, R.drawable.bg1, homeBackground);
        // Deletes old hourly weather data 3000 ms from now.
        scheduleHourlyCleanup();
        runStartupTask();
    }

    /**
     * Get permissions, load data for show up.
     */
    private void initLocationState() {
        // All location work needs a network; the lock screen service, settings check, pro prompt
        // and news prompt below run either way.
        if (WeatherUtils.isNetworkAvailable(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {   //Access location permission
                // On the first run with GPS off, the settings dialog is offered once and the flag
                // is cleared in memory and in preferences; every later run starts LocationService
                // directly.
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService(); // start background service
                }
            } else {
                // The answer comes back in onRequestPermissionsResult, where code 1004 starts the
                // service or falls back to an IP lookup.
                RuntimePermissions.requestLocationPermission(getActivityContext()); // ask user permission allow access location
            }
        }
        updateLockScreenService(); // update lock screen
        // open settings
        checkOpenSettings();
        // get pro version prompt
        scheduleProPrompt();
        //Show Weather News
        int count = PreferenceHelper.getIntSPR("KEY_OPEN_COUNT", getActivityContext());
        // KEY_OPEN_COUNT counts calls to this method, so the news overlay prompt appears from the
        // second call on.
        if (count >= 1) {
            showTodayNewsPermission(true);
        }
        count++;
        // The count is capped by wrapping 10000 back to 100, which keeps it at least 1 so the news
        // prompt condition still holds. For example, a stored 9999 becomes 10000 here and 100 is
        // saved.
        if (count == 10000) {
            count = 100;
        }
        PreferenceHelper.saveIntSPR("KEY_OPEN_COUNT", count, getActivityContext());
    }

    /**
     * Check open Settings when app after app is started.
     */
    public void checkOpenSettings() {
        // open setting
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            // The OPEN_APP_SETTINGS extra turns on openSettings, which also stops
            // scheduleProPrompt from running.
            openSettings = true;
        }
        // After 200 ms, navigateBackOrOpenDrawer with an empty back stack toggles the drawer open.
        new Handler().postDelayed(() -> {
            // open setting
            if (openSettings)
                navigateBackOrOpenDrawer();
        }, 200);
    }

    /**
     * Show ad or show exit dialog when back key is pressed.
     * Ad: check ad is available. Otherwise show dialog.
     */
    public void handleBackPress() {
        // The interstitial is used only when it is loaded and showAdIfReady has not already
        // used it. exitDialogPending makes the listener's onAdClosed open the exit dialog afterwards.
        // Otherwise the exit dialog opens directly.
        if (interstitialAd != null && interstitialAd.isLoaded() && !adPending) {
            // The interstitial's onAdClosed sees this flag and opens the exit dialog.
            exitDialogPending = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    // count cancel time
    private void incrementOverlayCancelCount() {
        // Each Cancel on the news dialog adds 1 to this stored count, starting from 0.
        SharedPreference.setInt(
                this,
                "com.rainforecast.weatherCOUNT_CANCEL_OVERLAY_PERMISSION",
                SharedPreference.getInt(
                        this,
                        "com.rainforecast.weatherCOUNT_CANCEL_OVERLAY_PERMISSION",
                        0) + 1
        );
    }

    /**
     * Wheater overlay prompt mode.
     *
     * @return true if the overlay permission was cancelled 2 or more times. Otherwise false.
     */
    private boolean isOverlayPromptSuppressed() {
        // For example, after the second Cancel the count is 2 and this returns true.
        return SharedPreference.getInt(this, "com.rainforecast.weatherCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    // show weather news permission. If reject more 2 then don't popup anymore
    public void showTodayNewsPermission(boolean canPromptIfAllow) {
        // Prompts only when weather news is on, the overlay permission is missing and this dialog
        // is not already showing.
        if (WeatherNewsManager.isWeatherNewsEnabled(getActivityContext())
                && !WeatherUtils.canDrawOverlays(this)
                && (alertDialog == null || !alertDialog.isShowing())) {
            // When the user has cancelled twice and canPromptIfAllow is true, weather news is
            // turned off instead of asking again. With canPromptIfAllow false the dialog is still
            // shown.
            if (isOverlayPromptSuppressed() && canPromptIfAllow) {
                WeatherNewsManager.setWeatherNewsEnabled(getActivityContext(), false);
            } else {
                // Cancel adds to the cancel count; Grant asks for the overlay permission.
                alertDialog = new MaterialDialog.Builder(getActivityContext())
                        .title(R.string.lbl_today_weather_news)
                        .content(R.string.lbl_description_today_weather_news_permission)
                        .negativeText(R.string.button_cancel)
                        .onNegative((dialog, which) -> incrementOverlayCancelCount())
                        .positiveText(R.string.lbl_grant)
                        .onPositive((dialog, which) -> RuntimePermissions.requestOverlayPermission(MainActivity.this))
                        .build();
                alertDialog.show();
            }
        }
    }

    private void runStartupTask() {
        // Runs PromoTask with the application context.
        new PromoTask(getApplicationContext()).start();
    }

    /**
     * Delete old data of hourly weather after a short delay.
     */
    private void scheduleHourlyCleanup() {
        // The 3000 ms delay keeps the cleanup from running during startup.
        new Handler().postDelayed(() -> ApplicationModules.getInstance().clearOldDataOfHourlyWeather(getActivityContext()), 3000);
    }

    /**
     * Config for GPS service
     *
     * @return return true.
     */
    public boolean startLocationService() {
        // Location is on but not in high accuracy mode while the GPS provider is enabled, so the
        // user is asked to change the mode. LocationService starts either way, and the method
        // always returns true.
        if (!isLocationEnabled() && isGpsEnabled()) {
            showGpsAccuracyDialog();
        }
        startService(new Intent(this, LocationService.class));
        return true;
    }

    /**
     * Whether location mode is high accuracy (or, before KitKat, any provider is allowed).
     *
     * @return true or false.
     */
    public boolean isLocationEnabled() {
        // From API 19 this reads LOCATION_MODE. A missing setting leaves 0 (LOCATION_MODE_OFF), so
        // the result is false.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // Only high accuracy counts; battery-saving and sensors-only modes return false.
            // Before API 19, any non-empty provider list counts.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
                    && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            String providers = Settings.Secure.getString(getActivityContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(providers);
        }
    }


    // show  low accuracy mode dialog request user turn on settings
    private void showGpsAccuracyDialog() {
        // The dialog cannot be dismissed with back. Cancel drops the user's request and its
        // progress dialog; Settings opens location settings with code 116, which onActivityResult
        // handles.
        new MaterialDialog.Builder(getActivityContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative((dialog, which) -> {
                    locationRequested = false;
                    dismissProgressDialog();
                })
                .positiveText(R.string.settings)
                .onPositive((dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116))
                .build().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag onStop set, so the splash may hand off to the interstitial again.
        stopped = false;
        // SplashCountdownTimer checks BaseApplication.isEnabled, so a loaded interstitial ends the
        // splash early only while the activity is resumed.
        BaseApplication.enable();
        updateLockIcon();
        // Re-renders the current page and the banners of any open detail fragments.
        refreshViews();
        if (pagerAdapter != null) {
            // Lets the visible page react to the activity resuming.
            pagerAdapter.onResumePage(pager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reverses enable from onResume, so a splash tick while paused does not end the splash
        // because of the interstitial.
        BaseApplication.disable();
    }

    @Override
    protected void onStop() {
        // Stops onCountdownFinished from calling interstitialAd.show() while the activity is not
        // visible.
        stopped = true; // set stop app
        // Hides the soft keyboard before the activity leaves the screen.
        WeatherUtils.showKeyboard(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared before anything else so callbacks arriving during teardown skip their UI work.
        active = false;
        // Without this cancel the timer could call onCountdownFinished on a destroyed activity.
        countDownTimer.cancel();
        // Unregisters every receiver registered in onCreate.
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        // -- unregister receiver
        super.onDestroy();
    }

    /**
     * Popup to notify user get pro version.
     */
    private void scheduleProPrompt() {
        // The prompt is only for non-pro builds and is skipped when the app opened straight into
        // settings.
        if (!AppConfig.isProVersion && !openSettings) {
            // show get pro version prompt
            new Handler().postDelayed(() -> {
                if (!SharedPreference.getBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
                    // GET_PRO_APP_VERSION counts launches. Trace: 1 and 2 show nothing; 3 shows
                    // the dialog and stores 5; the next launches give 6 to 9 with nothing, then
                    // 10, 15 and 20 show it. Choosing OK or No thanks sets
                    // GET_PRO_APP_VERSION_DISABLE and stops it.
                    int count = SharedPreference.getInt(getActivityContext(), "GET_PRO_APP_VERSION", 0) + 1;
                    SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", count);
                    if (count > 0) {
                        if (count == 3 || count % 5 == 0) { // on the 3rd open, then every 5th
                            if (count == 3)
                                SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", 5);
                            showProRatingDialog();
                        }
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // start alarm manager and notification service for show notification
        startNotificationAlarm();
    }

    /**
     * Start notification service to show notify on notification bar.
     */
    public void startNotificationAlarm() {
        // Does nothing unless the ongoing notification preference is on.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            // set alarm manager
            Intent intent = new Intent(this, NotificationService.class);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so
            // repeated onStart calls leave one alarm instead of several.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // First fires now and then every 1800000 ms (30 minutes), waking the device through
            // RTC_WAKEUP.
            am.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), 1800000L, pendingIntent);
            // --- set alarm manager
            startService(new Intent(this, NotificationService.class));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Relaunches only after a locale change, and clears the flag first so the new instance
        // does not relaunch again.
        if (restartRequested) {
            restartRequested = false;
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK with NEW_TASK starts a new task, so the new instance loads resources for
            // the new locale.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Load the banner ads.
     */
    private void loadAds() {
        // Skipped when ads are disabled or there is no network; connectivityReceiver calls this
        // again when a network comes back.
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext())) {
            new Thread(() -> {
                // Loads the top, bottom and side banners one after another.
                loadTopAd();
                loadBottomAd();
                loadSideAd();
            }).run();
        }
    }

    /**
     * Load the interstitial ad shown at splash and on exit.
     */
    private void loadExitAd() {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext())) {
            // Its callbacks read exitDialogPending and startupPending to decide what happens after
            // the ad closes or opens.
            interstitialAd = ViewUtils.createInterstitialAd(getActivityContext(),
                    new AdListener() {

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Nulled so later checks treat the ad as absent; SplashCountdownTimer
                            // then ends the splash at its next tick.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Only the back path sets this flag, so closing an interstitial shown
                            // by the splash or by showAdIfReady does not open the exit dialog.
                            if (exitDialogPending) {
                                exitDialogPending = false;
                                showExitDialog();
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            // Only the splash sets this flag; the loading overlay is hidden and
                            // startup continues, since onCountdownFinished skipped
                            // initLocationState on this path.
                            if (startupPending) {
                                startupPending = false;
                                mProgressLoading.setVisibility(View.GONE);
                                initLocationState();
                            }
                        }
                    });
        }
    }

    /**
     * Load the banner ad at the top of screen, retrying up to 2 times.
     */
    private void loadTopAd() {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext())) {
            // Kept in WeatherConstants so detail fragments can place the same banner through
            // updateBanner.
            WeatherConstants.topAd = ViewUtils.createTopBanner(getActivityContext(),
                    new AdListener() {

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Hidden while failing so no empty banner area is left on screen.
                            WeatherConstants.topAd.setVisibility(View.GONE);
                            // Retries at most 2 more times. For example, three failures in a row
                            // leave bannerRetryCount back at 0 and the banner hidden.
                            if (bannerRetryCount < 2) {
                                bannerRetryCount++;
                                loadTopAd();
                            } else {
                                bannerRetryCount = 0;
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            WeatherConstants.topAd.setVisibility(View.VISIBLE);
                            bannerRetryCount = 0;
                            // refreshViews makes the current page and open fragments pick up the
                            // newly loaded banner.
                            refreshViews();
                        }
                    });
        }
    }

    /**
     * Load the banner ad at the bottom of screen.
     */
    private void loadBottomAd() {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext())) {
            // Kept in WeatherConstants for other screens; its visibility follows each load result.
            WeatherConstants.bottomAd = ViewUtils.createBottomBanner(getActivityContext(),
                    new AdListener() {

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // The field may not be set yet when the callback arrives, so it is
                            // checked before use.
                            if (WeatherConstants.bottomAd != null) {
                                WeatherConstants.bottomAd.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (WeatherConstants.bottomAd != null) {
                                WeatherConstants.bottomAd.setVisibility(View.VISIBLE);
                                // The page and fragments are refreshed only when the banner
                                // exists.
                                refreshViews();
                            }
                        }
                    });
        }
    }

    /**
     * Load the banner ad shown in the exit dialog.
     */
    private void loadSideAd() {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext())) {
            // This banner is placed inside the exit dialog by showExitDialog.
            WeatherConstants.sideAd = ViewUtils.createSideBanner(getActivityContext(),
                    new AdListener() {

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            if (WeatherConstants.sideAd != null) {
                                WeatherConstants.sideAd.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (WeatherConstants.sideAd != null) {
                                WeatherConstants.sideAd.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Re-renders the current page and updates the banner in each detail fragment still referenced.
     */
    private void refreshViews() {
        if (pagerAdapter != null && pager != null) {
            pagerAdapter.refreshPage(pager.getCurrentItem());
        }
        if (dayFragment != null) {
            dayFragment.updateBanner();
        }
        if (homeFragment != null) {
            homeFragment.updateBanner();
        }
        if (detailFragment != null) {
            detailFragment.updateBanner();
        }
    }

    /**
     * End of splash: show the interstitial ad if it is ready, otherwise continue loading.
     */
    final void onCountdownFinished() {
        // Either the interstitial takes over, and startupPending makes its onAdOpened continue startup, or
        // startup continues here. The splash view hides in both cases.
        if (!stopped && interstitialAd != null && interstitialAd.isLoaded()) {
            // Set before show so onAdOpened can run the skipped startup steps.
            startupPending = true;
            interstitialAd.show();
        } else {
            // Without an interstitial, or while stopped, startup continues directly and the
            // loading overlay is hidden.
            initLocationState();
            mProgressLoading.setVisibility(View.GONE);
        }
        // Hidden on both paths; on the interstitial path mProgressLoading stays visible until
        // onAdOpened hides it.
        splashView.setVisibility(View.GONE);
    }

    /**
     * Example for a non-pro build: totalMillis is 2000 + 5000 = 7000 ms with a tick every 100 ms.
     * The splash view hides once 2000 ms have passed, and the timer ends early on any tick where
     * the interstitial is null, or loaded while the app is enabled.
     */
    private void startSplashCountdown() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        final long splashDelay = MainActivity.splashDelay;
        // Pro builds have no interstitial wait, so their countdown equals splashDelay.
        final long totalMillis = splashDelay + (AppConfig.isProVersion ? 0L : 5000L);
        // totalMillis is passed again so each tick can compute elapsed time as totalMillis minus
        // the time remaining.
        countDownTimer = new SplashCountdownTimer(this, totalMillis, 100, totalMillis, splashDelay);
        countDownTimer.start();
    }

    /**
     * Check if gps enabled
     *
     * @return true if the GPS provider is enabled
     */
    public boolean isGpsEnabled() {
        // Checks only the GPS provider; network-based location does not count.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The dialog cannot be dismissed with back. Settings opens location settings with code 116;
     * Cancel falls back to an IP lookup for a user request, or starts LocationService anyway
     * otherwise.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, (dialog, which) -> {
            dialog.dismiss();
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
        });
        builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
            if (locationRequested)
                detectLocationByIp(true);
            else
                startLocationService();

            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1004 is handled as the location permission result and 1010 as the phone-state
        // permission result.
        switch (requestCode) {
            case 1004:
                // An empty grantResults array, which the platform passes when a request is
                // interrupted, counts as denied.
                boolean ok = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (ok) {
                    if (!isGpsEnabled()) {// check first and display message
                        // Granted but GPS off: the settings dialog is shown and KEY_FIRT_SETTINGS
                        // is cleared so initLocationState does not offer it again.
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    // Denied: the user's request is dropped and the location comes from an IP
                    // lookup instead.
                    locationRequested = false;
                    detectLocationByIp(true);
                }
                break;
            case 1010:
                ok = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // A toast appears only when permission was denied and the rationale can still be
                // shown; a grant or a permanent denial shows nothing.
                if (ok || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                } else {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;

        }
    }

    /**
     * Open Wi-Fi settings if there is no connected network.
     *
     * @return true if there is no connection and settings were opened, otherwise false
     */
    public boolean checkWifiConnection() {
        // No active network, or one not connected, opens Wi-Fi settings with code 115;
        // onActivityResult checks again on return.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isReject = false;
        if (networkInfo == null || !networkInfo.isConnected()) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);
            isReject = true;
        }
        return isReject;
    }

    private void updateLockScreenService() {
        // Starts or stops ServiceLockScreen to match the stored preference on each run of
        // initLocationState.
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }
    }

    // start service take part and show
    private void startLockScreenService() {
        Intent intent = new Intent(this, ServiceLockScreen.class);
        startService(intent);
        // After 500 ms, the controller is started if it is not already running.
        new Handler().postDelayed(() -> {
            if (!LockScreenController.getInstance().isRunning(getActivityContext())) {
                LockScreenController.getInstance().start(getActivityContext());
            }
        }, 500);
    }

    // stop if prohibit service
    private void stopLockScreenService() {
        Intent intent = new Intent(this, ServiceLockScreen.class);
        stopService(intent);
    }

    /**
     * Initialize the app library.
     */
    private void initAppLib() {
        try {
            // Any exception from library setup is logged and does not stop the activity.
            LibInitializer.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog(String msg) {
        try {
            // Any earlier dialog is closed first, so only one is ever open.
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
            // The user can close it with back or an outside tap; the lookup keeps running.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAddresses() {
        // Called from initViews before the pager exists, so setupViewPager later wraps this list.
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
        addAdAddress(addresses); // Add Ad address
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (WeatherUtils.isNetworkAvailable(this)) {  // check network, get current address
            Address curAddress = ApplicationModules.getCurrentAddress(getActivityContext());
            // Starts an IP lookup when current location is on but there is no stored current
            // address or it has no coordinates.
            if (currentLocationEnabled && (curAddress == null || curAddress.getGeometry() == null)) {
                detectLocationByIp(true);
            }
        } else {
            // Offline at startup: the no-network dialog offers Wi-Fi settings.
            showNetworkDialog();
        }
    }

    // request location by IP
    private void detectLocationByIp(boolean showDialog) {
        // Does nothing, not even a progress dialog, while a lookup is running, without network, or
        // when current location is turned off.
        if (!locationIpHelper.isRequesting() && WeatherUtils.isNetworkAvailable(this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            DebugLog.loge("requestLocationIP");
            if (showDialog) {
                showProgressDialog(getString(R.string.alert_detecting_data));
            }
            // The result arrives later through onRequestSuccess or onRequestError.
            locationIpHelper.requestLocation(getActivityContext());
        }
    }


    // alert if network is not available
    private void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        // Settings goes through checkWifiConnection, which opens Wi-Fi settings only if there is
        // still no connection.
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkWifiConnection();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel drops any pending user location request, so a later result does not jump
                // pages.
                locationRequested = false;
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        // Stored so connectivityReceiver and the 115 result can close it once a network is
        // available.
        currentLocationDialog = builder.create();
        currentLocationDialog.show();
    }

    private void setupViewPager() {
        try {
            // Each call makes a new adapter over the same shared list, so callers that replace the
            // list contents call this or notifyDataSetChanged.
            pagerAdapter = new WeatherPagerAdapter(
                    getSupportFragmentManager(),
                    addresses);
            pager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(pager);
            // 5 dp turned into pixels; for example a density of 2.0 gives a 10 px radius.
            pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);
            pageChangeListener = new WeatherPageChangeListener(pager, pagerAdapter, addresses);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            // -- Add Paging Indicator
            if (addresses.size() >= 2) {
                pager.setCurrentItem(1);
            }
            // With a list holding only the ad entry, the title becomes the advertisement label. An
            // empty list throws here, and the catch below ignores it.
            setTitleText(addresses.get(0).getFormatted_address());
            // Only the ad entry exists, so page 0 is loaded directly.
            if (addresses.size() == 1) {
                pagerAdapter.refreshWeather(0);
            }
        } catch (Exception e) {
            // Ignores.
        }
    }

    /**
     * Matches ignoring case and moves to page i + 1. A null name or no match leaves the pager
     * where it is, since equalsIgnoreCase(null) is false.
     */
    private void selectAddressPage(String formattedName) {
        if (pager == null) return;
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getFormatted_address().equalsIgnoreCase(formattedName)) {
                pager.setCurrentItem(i + 1);
                return;
            }
        }
    }

    private void initViews() {
        final boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // The list is filled before any view lookup; setupViewPager uses it after the 100 ms post
        // below.
        loadAddresses();
        pager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        splashView = findViewById(R.id.rl_splash);
        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View drawerMenu = findViewById(R.id.navigation_drawer);
        optionHomeLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleToolbarLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeBackground = (ImageView) findViewById(R.id.ivHome);
        locationIcon = (ImageView) findViewById(R.id.ivLocation);
        giftIcon = (ImageView) findViewById(R.id.iv_gift_home);
        lockIcon = (ImageView) findViewById(R.id.iv_lock_home);
        lockHomeLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockText = (TextView) findViewById(R.id.tv_lock_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = (TextView) toolbar.findViewById(R.id.tvTitle);
        // Placeholder until setupViewPager sets the first address's name.
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);

        giftIcon.setVisibility(View.GONE);

        // Stored in the static field that lockReceiver and other classes read.
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        assert drawerMenu != null;
        // Drawer width is 80% of the screen; for example 1080 px wide gives an 864 px drawer.
        drawerMenu.getLayoutParams().width = width * 8 / 10;

        if (currentLocationEnabled) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.VISIBLE);
        // Set up the drawer button.
        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout, toolbar);

        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // set lister to app
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View slidePanel, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The pager stops taking clicks while the drawer covers it and takes them again
                // when it closes.
                pager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                pager.setClickable(true);
            }
        });
        // -- set lister to app

        // set back key listener
        toolbar.setNavigationOnClickListener(v -> navigateBackOrOpenDrawer());
        // -- set back key listener
        titleToolbarLayout.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View view) {
                // Acts only while the drawer is closed. It opens the picker with code 110 and
                // locks the drawer shut; onActivityResult unlocks it on return.
                if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                        Intent myLocationIntent = new Intent(MainActivity.this, MyLocationActivity.class);
                        startActivityForResult(myLocationIntent, 110);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        showNetworkDialog();
                    }
                }
            }
        });

        assert locationLayout != null;
        // Location
        locationIcon.setOnClickListener((View v) -> {
            // A tap on the icon drops the widget selection and marks the request as the user's, so
            // the resulting address update jumps to page 1.
            hasWidget = false;
            locationRequested = true;
            if (WeatherUtils.isNetworkAvailable(this)) {
                if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                    if (isGpsEnabled()) {
                        // The dialog closes when locationReceiver receives the new list or when
                        // the lookup fails.
                        showProgressDialog(getString(R.string.alert_detecting_data));
                        startLocationService();
                    } else {
                        // GPS off: the settings dialog handles this, and its Cancel falls back to
                        // an IP lookup because locationRequested is now true.
                        showGpsSettingsDialog();
                    }
                } else {
                    // The answer arrives in onRequestPermissionsResult under code 1004.
                    RuntimePermissions.requestLocationPermission(getActivityContext());
                }
            } else {
                showNetworkDialog();
            }
        });
        // -- Location
        // Gift
        giftIcon.setOnClickListener((View v) -> {
            if (WeatherUtils.isNetworkAvailable(getActivityContext())) {
                // Offline, the gift icon instead opens Wi-Fi settings through checkWifiConnection.
                showGiftAd();
            } else {
                checkWifiConnection();
            }
        });
        // -- Gift
        // Lock Screen
        lockHomeLayout.setOnClickListener((View v) -> {
            // check status
            lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());

            WeatherConstants.lockScreenPrompted = false;
            // Turning on needs the overlay permission; turning off goes through a confirmation
            // dialog.
            if (!lockScreenOn) {

                //check is lockScreenEnabled or not
                if (WeatherUtils.canDrawOverlays(this)) {
                    //enable screen off feature
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                    lockIcon.setImageResource(R.drawable.ic_lock_home);
                    lockListener.setLockScreenState(true, "LOCK_HOME");
                    Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                    // Enabling writes the preference, updates the icon, notifies lockListener and
                    // starts the service; the 1102 branch of onActivityResult repeats these steps
                    // once overlay permission is present.
                    startLockScreenService();
                } else {
                    //open screen overlay dialog
                    WeatherUtils.requestOverlayPermission(this);
                }
            } else {
                // Turning off asks first; the preference changes only if the user confirms.
                showTurnOffLockDialog();
            }
        });
        // -- Lock Screen
        updateLockIcon();
        // Get resource to setup view (delay for smooth Nav Drawer Close)
        new Handler().postDelayed(() -> {
            setupViewPager();
            if (hasWidget) {
                locationWidgetAddress = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
                selectAddressPage(locationWidgetAddress);
            }
        }, 100);
    }

    public TextView getLockText() {
        return lockText;
    }

    public View getAddLocationView() {
        return locationLayout;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends Up through the same back handling as the back key.
        onBackRequested();
        return super.onSupportNavigateUp();
    }

    /**
     * Show dialog yes/no to user. Turn off feature if user answer yes.
     */
    private void showTurnOffLockDialog() {
        // The dialog cannot be dismissed with back. Turn off clears the preference, the icon and
        // the listener state and stops the service; Keep does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), (dialog, which) -> {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivityContext());
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
            lockListener.setLockScreenState(false, "LOCK_HOME");
            stopLockScreenService();
        });
        builder.setNegativeButton(getString(R.string.txt_keep), (dialog, which) -> {
        });
        builder.setCancelable(false);
        builder.show();
    }

    // update lock icon
    private void updateLockIcon() {
        // Refreshes both the cached flag and the icon from the preference.
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
        if (lockScreenOn) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    // set location click able
    public void setLocationClickable(boolean clickable) {
        // Enables or disables taps on the location row and the toolbar title together.
        locationLayout.setClickable(clickable);
        titleToolbarLayout.setClickable(clickable);
    }

    // set toolbar navigation icon
    public void setToolbarIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    public void setTitleText(String value) {
        // restartMarquee goes back to end-ellipsis and schedules the marquee; the title is stored
        // so it can be restored after a fragment pops.
        titleText.setText(value);
        // if length of address > length of layout then set tracking and Marquee
        restartMarquee();
        currentTitle = value;
    }

    public void restartMarquee() {
        // Going back to END each time means new text shows truncated for 3 s before scrolling.
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        if (marqueeHandler == null) {
            marqueeHandler = new Handler();
        }
        // Removing the pending run first means a quick run of title changes leaves only one
        // marquee switch, 3 s after the last change.
        marqueeHandler.removeCallbacks(marqueeRunnable);
        marqueeHandler.postDelayed(marqueeRunnable, 3000);
    }

    @TargetApi(16)
    public void showBackgroundOnly(int state) {
        // Shows only the given background resource, hiding the pager, location icon and option
        // row.
        homeBackground.setBackgroundResource(state);
        locationIcon.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        optionHomeLayout.setVisibility(View.GONE);
    }

    /**
     * A location search shows its own background; otherwise the saved backgroundRes is used, or
     * bg1 while it is 0.
     */
    public void setBackgroundState(boolean isSearchingLocation) {
        if (!isSearchingLocation) {
            if (backgroundRes != 0) {
                homeBackground.setBackgroundResource(backgroundRes);
            } else {
                homeBackground.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeBackground.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * Sets the ImageView's image, while setBackgroundState sets its background; both use
     * backgroundRes. The lock screen case stores nobg so later restores keep it.
     */
    public void setHomeBackground(int value, boolean isLockScreen) {
        if (isLockScreen) {
            backgroundRes = R.drawable.nobg;
            homeBackground.setImageResource(R.drawable.nobg);
        } else {
            backgroundRes = value;
            homeBackground.setImageResource(value);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Read fresh because the settings screen just closed may have changed it.
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Address address;

        // check network connect
        if (requestCode == 115) {
            address = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkAvailable(this)) {
                if (currentLocationDialog != null && currentLocationDialog.isShowing()) {
                    currentLocationDialog.dismiss();
                }
                // With permission and current location on, the GPS dialog is offered only on the
                // first-settings run.
                if (RuntimePermissions.checkAccessLocationPermission(getActivityContext()) && currentLocationEnabled) {
                    if (!isGpsEnabled() && firstSettings) {
                        showGpsSettingsDialog();
                    }
                }
                // && binds tighter than ||: the page reloads when a current address with
                // coordinates exists or current location is off; otherwise GPS is tried when
                // location services and permission allow, then an IP lookup.
                if (address != null && address.getGeometry() != null || !currentLocationEnabled) {
                    if (pagerAdapter != null) {
                        pagerAdapter.refreshWeather(pager.getCurrentItem());
                    }
                } else if (WeatherUtils.isLocationServiceEnabled(getActivityContext())
                        && RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                    startLocationService();
                } else {
                    detectLocationByIp(true);
                }
            } else {
                // Still offline after Wi-Fi settings: the dialog is shown again.
                showNetworkDialog();
            }
        }
        // -- check network connect

        // get address; the drawer, locked while the picker is open, is unlocked on the way back
        if (requestCode == 110) {
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        // 110 is the MyLocationActivity return. A changed list is reloaded and the pager rebuilt
        // before the named address is selected, so its page index refers to the new list.
        if (resultCode == RESULT_OK && requestCode == 110) {
            updateLocationButtons();
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupViewPager();
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddressPage(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }
        // -- get address

        // check open gps
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                detectLocationByIp(true);
            }
        }
        // -- check open gps

        // lock screen
        if (requestCode == 1102) {
            //check if overlay screen is accepted
            if (!WeatherUtils.canDrawOverlays(this)) {
                lockListener.setLockScreenState(false, "LOCK_HOME");
            } else {
                //enable screen off feature
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());

                lockIcon.setImageResource(R.drawable.ic_lock_home);
                lockListener.setLockScreenState(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
            }
            // Re-reads the preference so the icon matches whichever branch ran.
            updateLockIcon();
        }
        // -- lock screen

        // reload address
        if (resultCode == RESULT_OK && requestCode == 888) {
            if (data.getExtras() != null
                    && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddresses();
                    setupViewPager();
                }
                // change selected address.
                selectAddressPage(data.getExtras().getString("ADDRESS_NAME"));
                // --
            }
        }
        // -- reload address
    }


    // reload address
    private void reloadAddresses() {
        // Same refill as loadAddresses without the network checks. An IP lookup starts when the
        // first entry is the current-address entry without coordinates.
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
        addAdAddress(addresses); // Add Ad address
        if (!addresses.isEmpty() &&
                addresses.get(0).isCurrentAddress
                && addresses.get(0).getGeometry() == null) {
            MainActivity.this.detectLocationByIp(true);
        }
    }

    /**
     * Can be called again and again: after the first call progressDialog is null and later calls
     * do nothing.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback after a failed IP lookup: rebuilds the pager from the list held by Preference,
     * keeping the ad entry last; a null list gives a pager with just the ad page.
     */
    private void loadAddressFromPreference() {
        try {
            dismissProgressDialog();
            addresses.clear();
            if (Preference.getAddressList(this) != null) {
                addresses.addAll(Preference.getAddressList(this));
            }
            addAdAddress(addresses); // Ad address
            setupViewPager();
        } catch (Exception e) {
            // Ignores.
        }

    }

    @Override
    public void onNetworkError(com.android.volley.VolleyError error) {
        // A network failure ends any detection, so its progress dialog is closed.
        super.onNetworkError(error);
        dismissProgressDialog();
    }

    @Override
    public void onRequestError(RequestType requestType, int code, String message) {
        super.onRequestError(requestType, code, message);
        // Only IP lookup failures are handled here; other request types get only the base class
        // handling.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            if (active) {
                dismissProgressDialog();
                Type type = new TypeToken<Address>() {
                }.getType();
                // Reads the stored current address; the fallback list and error toast are used
                // only when there is no usable address.
                Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, getActivityContext());
                if (address == null || address.getGeometry() == null) {
                    loadAddressFromPreference();
                    UtilsLib.showToast(this, message);
                }
            }
        }
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String strResponse, String extra) {
        super.onRequestSuccess(requestType, strResponse, extra);
        try {
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
                // A response without "country_code" is not treated as a location and changes
                // nothing.
                if (active && strResponse.contains("country_code")) {
                    locationIcon.setVisibility(View.VISIBLE);
                    LocationNetwork locationNetwork = parseLocationResponse(strResponse);
                    Address curAddress = ApplicationModules.getCurrentAddress(getActivityContext());
                    // Worked out before the list is refilled, as in locationReceiver.
                    boolean onlyAdShown = addresses.size() < 2;
                    // A new entry flagged as the current address is made when none is stored.
                    if (curAddress == null) {
                        curAddress = new Address();
                        curAddress.isCurrentAddress = true;
                    }
                    try {
                        // Stores "City,Country". When parsing failed and locationNetwork is null,
                        // this throws, and the catch names the entry txt_current_location if it
                        // has no name yet.
                        curAddress.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                        curAddress.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                        // A successful lookup also turns current location on.
                        PreferenceHelper.saveObjectSPR(curAddress, "KEY_OBJECT_ADDRESS", getActivityContext());
                        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                    } catch (Exception e) {
                        if (curAddress.getFormatted_address() == null || curAddress.getFormatted_address().isEmpty()) {
                            curAddress.setFormatted_address(getString(R.string.txt_current_location));
                        }
                    }
                    // Saved again so a fallback name given in the catch is kept as well.
                    PreferenceHelper.saveObjectSPR(curAddress, "KEY_OBJECT_ADDRESS", getActivityContext());
                    addresses.clear();
                    addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
                    addAdAddress(addresses); // Ad address
                    dismissProgressDialog();
                    // The first result builds the pager; later results only notify the adapter
                    // that shares the list.
                    if (pagerAdapter == null) {
                        setupViewPager();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    // Cleared here so only the lookup the user asked for, or the first place found
                    // while only the ad page was shown, jumps to page 1.
                    if (pager != null && addresses.size() >= 2 && (locationRequested || onlyAdShown)) {
                        locationRequested = false;
                        pager.setCurrentItem(1);
                    }
                    // Page 1 is reloaded whether it was just selected or already showing.
                    if (pager.getCurrentItem() == 1) {
                        pagerAdapter.refreshWeather(1);
                    }
                    // A widget launch keeps its own address selected even after the jump above.
                    if (hasWidget) {
                        selectAddressPage(locationWidgetAddress);
                    }
                    // Set GeoLocation place name
                    GeoPlaceStore.saveCountry(this, locationNetwork.getCountry());
                    // ---Set GeoLocation place name
                }
            }
        } catch (Exception e) {
            // Ignores.
        }

    }

    /**
     * Parses the text to a JsonObject and then maps it to LocationNetwork. Malformed input returns
     * null, which onRequestSuccess handles through its catch.
     */
    private LocationNetwork parseLocationResponse(String response) {
        LocationNetwork locationNetwork = null;
        try {
            Gson json = new Gson();
            JsonObject rootObj = json.fromJson(response, JsonObject.class);
            Type type = new TypeToken<LocationNetwork>() {
            }.getType();
            locationNetwork = json.fromJson(rootObj, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationNetwork;
    }

    /**
     * Show detail fragment
     */
    public void showFragment(Fragment f, boolean addBackStack) {
        // Replaces the fragment container and hides the pager. Popping with back shows the pager
        // again in handleBackNavigation or navigateBackOrOpenDrawer, and any exception from the
        // transaction is ignored.
        try {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.fragment_container, f);
            // The detail screen takes the page's place; going back shows the pager again.
            pager.setVisibility(View.GONE);
            if (addBackStack) {
                t.addToBackStack(null);
            }
            t.commit();
        } catch (Exception e) {
            // Ignores.
        }
    }

    private void showAdIfReady() {
        // Show ad on the first and then every third back navigation.
        if (AppConfig.adsEnabled) {
            // Shows on counts 0, 3, 6 and so on; the counter advances on every call whether or not
            // an ad was ready.
            if (adShowCounter == 0 || adShowCounter % 3 == 0) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    // Once set, handleBackPress no longer uses the interstitial and goes straight
                    // to the exit dialog.
                    adPending = true;
                }
            }
            adShowCounter++;
        }
    }


    @Override
    public synchronized void onBackRequested() {
        // Synchronized so only one back request at a time runs the shared handling.
        handleBackNavigation();
    }

    public void handleBackNavigation() {
        try {
            // check ProgressLoading, when progress is visible wheather can't backpress
            if (mProgressLoading == null || mProgressLoading.getVisibility() != View.VISIBLE) {
                // With a detail fragment open, back pops it and restores the home pager, drawer,
                // title, toolbar icon and location buttons.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();

                    try {
                        // Clears the fragment references so refreshViews does not update banners
                        // on fragments that were popped.
                        dayFragment = null;
                        homeFragment = null;
                        detailFragment = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pager.setVisibility(View.VISIBLE);
                    optionHomeLayout.setVisibility(View.VISIBLE);
                    showAdIfReady();
                    WeatherUtils.showKeyboard(this, false);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setBackgroundState(false);
                    setTitleText(currentTitle);
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButtons();
                    optionHomeLayout.setVisibility(View.VISIBLE);
                    setLocationLocked(false);
                } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {
                    //add for exit app
                    if (!ExitAppHelper.showExitScreen(this, 1, WeatherConstants.exitAppConfig, getString(R.string.app_name))) {
                        SharedPreferences pref = getSharedPreferences("com.rainforecast.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE);
                        boolean showQuestion = pref.getBoolean("EXIT_APP_SEL", false);
                        if (!showQuestion) {
                            this.handleBackPress();
                        } else {
                            this.finish();
                        }
                    } else {
                        scheduleExit();
                    }
                }
                // Runs after every branch so the current page and any remaining fragments show the
                // current banner.
                refreshViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleExit() {
        // The first check runs after 100 ms; exitRunnable keeps posting itself until the library
        // is ready.
        handler.postDelayed(exitRunnable, 100);
    }

    private void updateLocationButtons() {
        // The location icon shows only while current location is on; the title row is enabled in
        // both cases.
        titleToolbarLayout.setEnabled(true);
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (currentLocationEnabled) {
            locationIcon.setEnabled(true);
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Ask the user to get the pro version.
     */
    public void showProRatingDialog() {
        // OK and No thanks both set GET_PRO_APP_VERSION_DISABLE, so scheduleProPrompt stops; Later
        // leaves it unset and the prompt can return.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive((dialog, which) -> {
                    // set value is true
                    SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    ShareHelper.openProVersion(getActivityContext());
                })
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral((dialog, which) -> {
                    SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                })
                .build().show();
    }

    private void showExitDialog() {
        // Builds the exit dialog with the side banner and a checkbox whose value
        // handleBackNavigation reads on later exits.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.msg_exit_app);

        // inflate layout using current inflate
        View checkboxView = MainActivity.this.getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);

        // show banner on exit dialog
        RelativeLayout vgAdContainerExit = (RelativeLayout) checkboxView.findViewById(R.id.ll_ads_container_exit);
        // Puts the side banner loaded by loadSideAd into the dialog's ad container.
        ViewUtils.addAdView(vgAdContainerExit, WeatherConstants.sideAd);

        CheckBox checkBox = (CheckBox) checkboxView
                .findViewById(R.id.cb_never_show_again);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // save status
            SharedPreferences pref = MainActivity.this.getSharedPreferences(
                    "com.rainforecast.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // Saved on every toggle, before the dialog closes; when checked, later back presses
            // finish without the dialog.
            editor.putBoolean("EXIT_APP_SEL", isChecked);
            editor.apply();
            // -- save status
        });

        builder.setView(checkboxView);
        builder.setPositiveButton(R.string.btn_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog, then finishes the activity after a short delay.
                        exitDialog.dismiss();
                        finishDelayed();

                    }

                });

        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the dialog and keeps the app open.
                dialog.cancel();
            }
        });

        exitDialog = builder.create();
        exitDialog.show();
    }

    public void showGiftAd() {
        // A loaded gift ad is shown; otherwise a load starts and the user has to tap again.
        if (giftAd.isLoaded()) {
            giftAd.show();
        } else {
            giftAd.loadAd(ViewUtils.createAdRequest(getActivityContext()));//load ad
        }
    }

    private void finishDelayed() {
        // finish runs 150 ms later on the main thread, after the dismiss call has returned.
        new Handler().postDelayed(MainActivity.this::finish, 150);
    }

    public void navigateBackOrOpenDrawer() {
        try {
            //Show alert to add location when user back while there's no location
            if (!WeatherUtils.isNetworkAvailable(this) &&
                    Preference.getAddressList(getActivityContext()) != null &&
                    Preference.getAddressList(getActivityContext()).size() == 0) {
                Toast.makeText(getActivityContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    pager.setVisibility(View.VISIBLE);
                    optionHomeLayout.setVisibility(View.VISIBLE);
                    homeBackground.setBackgroundResource(backgroundRes);
                    WeatherUtils.showKeyboard(this, false);
                    // popBackStack is asynchronous, so this count still includes the entry being
                    // popped. With 2 or more the back icon stays; with exactly 1 the home state is
                    // restored.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        setToolbarIcon(getResources().getDrawable(R.drawable.ic_back));
                    } else {
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        setBackgroundState(false);
                        setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));
                        updateLocationButtons();
                        setTitleText(currentTitle);
                        setLocationLocked(false);
                        optionHomeLayout.setVisibility(View.VISIBLE);
                    }
                } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {
                    NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Item 0 opens the location picker with code 110 (or the no-network dialog); item 1 jumps
        // to page 1, the first address.
        switch (position) {
            case 0:
                if (WeatherUtils.isNetworkAvailable(this)) {
                    Intent myLocationIntent = new Intent(this, MyLocationActivity.class);
                    startActivityForResult(myLocationIntent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
                break;
            case 1:
                pager.setCurrentItem(1);
                break;
        }

    }

    /**
     * Same as drawer item 0 but without the network check; the drawer stays locked until
     * onActivityResult handles code 110.
     */
    public void openLocationPicker() {
        Intent myLocationIntent = new Intent(this, MyLocationActivity.class);
        startActivityForResult(myLocationIntent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Same effect as setLocationClickable with the argument inverted.
     */
    public void setLocationLocked(boolean locked) {
        if (locked) {
            locationLayout.setClickable(false);
            titleToolbarLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleToolbarLayout.setClickable(true);
        }
    }

    /**
     * Add Ad address as last address.
     */
    private void addAdAddress(ArrayList<Address> addresses) {
        // Moves the first ad entry to the end, or adds a new one if none exists. For example [Ad,
        // Home, Work] becomes [Home, Work, Ad], and an empty list becomes [Ad]; a null list is
        // left alone.
        try {
            Address adAddress = null;
            if (addresses == null) return;

            // remove adAddress
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address.isAdView()) {
                    adAddress = address;
                    addresses.remove(i);
                    break;
                }
            }

            // add to last list
            if (adAddress != null) {
                addresses.add(adAddress);
            } else {
                addresses.add(new Address(this.getString(R.string.txt_advertisement), true));
            }

        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void setLockScreenState(boolean isLockScreen, String logTag) {
        if (isLockScreen) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    private void loadFamousCities() {
        // Runs on an IO thread: the Famous_Cities asset is read and saved only when no cities are
        // stored yet. The result is ignored and errors are only logged.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                List<FamousCity> citiesSaved = ApplicationModules.getInstance().getFamousCities(this);
                if (citiesSaved == null || citiesSaved.isEmpty()) {
                    String data = WeatherUtils.readAssetFile(this, "Famous_Cities");
                    GeoPlaceStore.saveFamousCities(this, data);
                }
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
        }, error -> DebugLog.loge(error.getMessage()));
    }

    // open radar for the current address
    public void openRadarForAddress() {
        // Offline shows a toast; otherwise RadarActivity opens with code 888 and onActivityResult
        // handles its answer.
        if (!UtilsLib.isNetworkConnect(getActivityContext())) {
            UtilsLib.showToast(getActivityContext(), getActivityContext().getString(R.string.network_not_found));
        } else {
            // The adapter maps the current page to a list index.
            String address = addresses.get(pagerAdapter.getAddressIndex(pager.getCurrentItem())).getFormatted_address();
            // The last index is the ad entry, so the first address is used instead. For example,
            // with [Home, Work, Ad] index 2 opens radar for Home.
            if (pagerAdapter.getAddressIndex(pager.getCurrentItem()) == addresses.size() - 1) {
                address = addresses.get(0).getFormatted_address();
            }
            Intent intent = new Intent(this, RadarActivity.class);
            intent.putExtra("ADDRESS_NAME", address);
            startActivityForResult(intent, 888);

        }
    }

}
