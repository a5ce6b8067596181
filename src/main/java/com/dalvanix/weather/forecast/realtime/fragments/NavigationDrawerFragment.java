/*
 * Builds and drives the app's navigation drawer: its menu rows and a set of setting toggles
 * (temperature unit, time format, lock screen, daily and ongoing notifications, daily news,
 * background image), each backed by a PreferenceHelper key. The host must be a MainActivity that
 * implements NavigationDrawerCallbacks; onAttach, onCreate and onCreateView wire the fragment to
 * it, and the host must then call setUp to attach the DrawerLayout and toolbar. Toggles are
 * resynced from preferences in onResume, by the unlock broadcast, by EventBus news events and by
 * the unit-change callbacks. The ignoreToggleEvents flag keeps those programmatic changes from
 * re-running the lock screen toggle's handler.
 */
package com.dalvanix.weather.forecast.realtime.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.dalvanix.weather.forecast.realtime.AppConfig;
import com.dalvanix.weather.forecast.realtime.MainActivity;
import com.dalvanix.weather.forecast.realtime.custom.UnitSettingsDialog;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.Event;
import com.dalvanix.weather.forecast.realtime.models.Settings;
import com.dalvanix.weather.forecast.realtime.news.WeatherNewsManager;
import com.dalvanix.weather.forecast.realtime.service.ServiceLockScreen;
import com.dalvanix.weather.forecast.realtime.utils.LockScreenController;
import com.dalvanix.weather.forecast.realtime.utils.NotificationHelper;
import com.dalvanix.weather.forecast.realtime.utils.NotificationStatus;
import com.dalvanix.weather.forecast.realtime.utils.ShareHelper;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.weather.WeatherConstants;
import com.dalvanix.weather.forecast.realtime.weather.listener.LockScreenListener;
import com.dalvanix.weather.forecast.realtime.widget_guide.AppWidgetsGuideActivity;
import com.rainforecast.weather.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer. A callback
 * interface that all activities containing this fragment must implement.
 */
public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, LockScreenListener {

    /**
     * Key of the selected drawer position in the saved instance state.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Set in setUp from the activity's view with the given fragment id; static, so every instance
     * closes the drawer through the last view passed to setUp.
     */
    public static View drawerView;
    /**
     * Null until setUp runs; closeDrawer and selectItem check for null before closing.
     */
    public static DrawerLayout drawerLayout;
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * True once the user has opened the drawer; persisted under "navigation_drawer_learned" in the
     * default shared preferences.
     */
    private boolean drawerLearned;
    /**
     * Defaults to 1, the position the Home row selects; kept across recreation through
     * onSaveInstanceState.
     */
    private int selectedPosition = 1;
    private ToggleButton lockScreenToggle, notificationToggle, ongoingNotificationToggle,
            dailyNewsToggle, hideBackgroundToggle;
    private NotificationStatus notificationStatus;
    private View rootView, fullVersionView;
    private LockScreenListener listener;
    private ToggleButton temperatureToggle, timeFormatToggle;
    private MainActivity hostActivity;
    /**
     * Only the lock screen toggle's listener reads this; while it is set, that listener swallows
     * the next change event and clears the flag.
     */
    private boolean ignoreToggleEvents = false;
    /**
     * Holds the source string passed with the last setLockScreenState call.
     */
    private String lockSource;

    /**
     * The lock screen toggle's listener and the stop dialog call this listener without a null
     * check, so it must be set before either can fire.
     */
    public void setListener(LockScreenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preferences may change while the fragment is paused, for example while the overlay
        // permission screen is open. If the lock toggle's state does not actually change, no event
        // consumes the flag and it stays set until the reset below.
        ignoreToggleEvents = true;
        // KEY_NOTIFICATION is stored as the string "true" or "false"; a missing or other value
        // parses to false.
        notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        // Only the lock toggle is guarded, so these setChecked calls still run the other toggles'
        // listeners whenever their state differs, which can re-save the same value or schedule and
        // cancel notifications again.
        dailyNewsToggle.setChecked(WeatherNewsManager.isWeatherNewsEnabled(getContext()));
        hideBackgroundToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", getActivity()));
        ignoreToggleEvents = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports whether the system allows notifications; both notification toggles consult it
        // before acting.
        notificationStatus = new NotificationStatus(getContext());
        // Whether the user has already opened the drawer once.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        drawerLearned = sp.getBoolean("navigation_drawer_learned", false);

        // Restores the drawer position after recreation; a fresh start keeps the default of 1.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // The cast requires the fragment to be hosted by MainActivity. The reference is kept so
        // onDestroy unregisters on the same activity that registered.
        hostActivity = (MainActivity) getActivity();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the fragment instance.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.rainforecast.weather.unlock"));
        setHasOptionsMenu(true);
        // Registration needs the @Subscribe method below and is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        hostActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. The null check covers events that arrive after onCreate but
     * before onCreateView has bound the toggle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        switch (event) {
            case WEATHER_NEWS_STATUS_CHANGED:
                if (dailyNewsToggle != null)
                    dailyNewsToggle.setChecked(WeatherNewsManager.isWeatherNewsEnabled(getContext()));
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews reads rootView, so the inflation must come first. setLockListener then lets
        // the activity push lock state back through setLockScreenState.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        setupViews();
        hostActivity.setLockListener(this);
        return rootView;
    }

    public void setupViews() {
        TextView tv_Version = (TextView) rootView.findViewById(R.id.tv_version);
        // If the package info lookup fails, the exception is swallowed and the version label keeps
        // its layout text.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            tv_Version.setText(getResources().getString(R.string.app_version) + " " + version);
        } catch (Exception e) {
        }


        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout ll_feedback = (LinearLayout) rootView.findViewById(R.id.llfeedback);
        LinearLayout ll_report_problem = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout ll_get_full_version = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout ll_weather_widgets = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout ll_unit_settings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);

        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        notificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        hideBackgroundToggle = (ToggleButton) rootView.findViewById(R.id.tg_hide_bg);

        // Below KitKat (API 19) the radar row is hidden, but it is still given a click listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            llWeatherRadar.setVisibility(View.GONE);
        }

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_report_problem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        ll_get_full_version.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        ll_weather_widgets.setOnClickListener(this);
        ll_unit_settings.setOnClickListener(this);

        // Settings is read as JSON through a Gson type token; when nothing is stored, a default
        // Settings object supplies the initial toggle states.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS",
                new TypeToken<Settings>() {
                }.getType(), getContext());
        if (settings == null) {
            settings = new Settings();
        }

        // Chooses where initial states come from: the individual preference keys when true, the
        // Settings object otherwise. The temperature and time-format listeners capture it, and
        // they persist and reload only when it is true.
        final boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_REMEMBER", getActivity()));
        // No listeners are attached yet, so these setChecked calls have no side effects. The
        // ongoing state set here is then overwritten by the branch below.
        if (notificationStatus.areNotificationsEnabled()) {
            notificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            notificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        if (isRemember) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            notificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }
        // For example, checking it with isRemember true stores "true", refreshes the ongoing
        // notification if shown, broadcasts the settings change and reloads the daily forecast.
        // With isRemember false, the change is only visual.
        temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isRemember) {
                if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                }
                if (ongoingNotificationToggle.isChecked()) {
                    NotificationHelper.showOngoingNotification(getContext());
                }
                WeatherUtils.notifySettingsChanged(getContext());
                WeatherConstants.DailyWeatherLoader.reload();
            }
        });
        // Mirrors the temperature handler, but after saving it reloads the current-weather loader
        // before refreshing the ongoing notification.
        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isRemember) {
                if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                }
                WeatherUtils.notifySettingsChanged(getContext());
                WeatherConstants.CurrentWeatherLoader.reload();
                if (ongoingNotificationToggle.isChecked()) {
                    NotificationHelper.showOngoingNotification(getContext());
                }
            }
        });
        // Three paths: turning off asks for confirmation; turning on with overlay permission saves
        // and starts the lock screen; turning on without it requests the permission and saves
        // nothing.
        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Consumes exactly one suppressed event, so a programmatic setChecked does not open
            // dialogs or start services.
            if (ignoreToggleEvents) {
                ignoreToggleEvents = false;
                return;
            }
            // Unchecking does not save anything by itself; showStopLockDialog either commits the
            // change or re-checks the toggle.
            if (!isChecked) {
                showStopLockDialog();
            } else if (WeatherUtils.canDrawOverlays(getActivity())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                listener.setLockScreenState(true, "LOCK_SETTINGS");
                startLockScreen();
            } else {
                // The flag makes the next change event on this toggle get swallowed, such as the
                // resync in onResume after returning from the permission screen.
                ignoreToggleEvents = true;
                WeatherUtils.requestOverlayPermission(getActivity());
            }
        });
        // When system notifications are off, the preference and schedule stay untouched and only a
        // toast is shown.
        notificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationStatus.areNotificationsEnabled()) {
                if (isChecked) {
                    NotificationHelper.enableDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());
                } else {
                    NotificationHelper.disableDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification,
                        Toast.LENGTH_LONG).show();
            }

        });
        // Unlike KEY_NOTIFICATION, this key is stored as a real boolean, read with getBooleanSPR.
        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationStatus.areNotificationsEnabled()) {
                if (isChecked) {
                    NotificationHelper.showOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                } else {
                    NotificationHelper.cancelOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification,
                        Toast.LENGTH_LONG).show();
            }
        });
        // The background updater is called after every change, so the preference is saved before
        // it reads it.
        hideBackgroundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                PreferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", true, getActivity());
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", false, getActivity());
            }

            WeatherConstants.BackgroundUpdater.update();
        });
        // Each branch compares with the stored state first, so syncs from onResume or
        // onMessageEvent that already match the preference do nothing.
        dailyNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Enabling saves the flag first, then asks MainActivity to show the news
                // permission prompt.
                if (!WeatherNewsManager.isWeatherNewsEnabled(getContext())) {
                    WeatherNewsManager.setWeatherNewsEnabled(getContext(), true);

                    ((MainActivity) getContext()).showTodayNewsPermission(false);
                }
            } else {
                if (WeatherNewsManager.isWeatherNewsEnabled(getContext())) {
                    // When MainActivity's openSettings flag is set, news is turned off without
                    // confirmation and the flag is cleared, so this shortcut applies once.
                    if(((MainActivity) getContext()).openSettings) {
                        WeatherNewsManager.setWeatherNewsEnabled(getContext(), false);
                        dailyNewsToggle.setChecked(false);
                        ((MainActivity) getContext()).openSettings = false;
                        return;
                    }
                    // Otherwise the user must confirm in showTurnOffNewsDialog.
                    showTurnOffNewsDialog();
                }
            }
        });
        hideFullVersionBanner();
    }

    /**
     * Re-checks the toggle first; news is still enabled at that point, so the listener's checked
     * branch does nothing. Only the positive button disables news, and the negative button leaves
     * the toggle checked.
     */
    public void showTurnOffNewsDialog() {
        dailyNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .positiveText(R.string.txt_turn_off)
                .onPositive((dialog, which) -> {
                    WeatherNewsManager.setWeatherNewsEnabled(getContext(), false);
                    // News is already disabled when this runs, so the listener's unchecked branch
                    // finds nothing to do and does not reopen the dialog.
                    dailyNewsToggle.setChecked(false);
                })
                .negativeText(R.string.txt_keep)
                .build()
                .show();
    }

    public void hideFullVersionBanner() {
        // Only the pro build hides the upgrade banner; otherwise it stays visible.
        if (AppConfig.isProVersion) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts ServiceLockScreen every time, but starts LockScreenController only if it reports not
     * running, so repeated enables do not start it twice.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        final Intent i = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(i);
        if (!LockScreenController.getInstance().isRunning(getContext())) {
            LockScreenController.getInstance().start(getContext());
        }
    }

    /**
     * Not cancelable, so the user must pick a button and the toggle cannot stay unchecked while
     * the preference is still true.
     */
    private void showStopLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getContext().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turning off stops the service, clears KEY_LOCK_SCREEN and informs the listener.
                // It does not stop LockScreenController.
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                listener.setLockScreenState(false, "LOCK_SETTINGS");
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Raises the flag so that re-checking the toggle does not run the enable path and
                // start the lock screen again.
                ignoreToggleEvents = true;
                lockScreenToggle.setChecked(true);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Removes any fragment tagged "dialog" and adds to the back stack in the same transaction. The
     * dialog's show call, posted 500 ms later on a main-thread Handler, commits it.
     */
    private void showUnitSettingsDialog() {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Create and show the dialog.
                UnitSettingsDialog newFragment = UnitSettingsDialog.newInstance();
                newFragment.show(ft, "dialog");
            }
        }, 500);
    }

    private void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
    }

    /**
     * Nearly every row closes the drawer before acting; Home closes it through selectItem and then
     * again through closeDrawer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llShare:
                closeDrawer();
                ShareHelper.shareApp(getActivity());
                break;
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llRate:
                closeDrawer();
                WeatherUtils.rateApp(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                ShareHelper.openMoreApps(getContext());
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                ShareHelper.openProVersion(getContext());
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadarForAddress();
                }
                break;
            case R.id.llLocation:
                closeDrawer();
                // Locks the drawer closed before moving to position 0. This dereferences
                // drawerLayout directly, so setUp must have run.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llfeedback:
                closeDrawer();
                // Feedback and problem-report mails share the recipient and the version suffix,
                // and differ only in subject text and hint.
                String subject = getString(R.string.feedback_mail_sub_str)
                        + " " + WeatherConstants.APP_VERSION_PREFIX + "61";
                String hint = getString(R.string.feedback_hint_str);
                com.tohsoft.lib.FeedbackHelper.sendEmail(getContext(), WeatherConstants.FEEDBACK_EMAIL, subject, hint);
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                subject = getString(R.string.report_incorrect_st)
                        + " " + WeatherConstants.APP_VERSION_PREFIX + "61";
                hint = getString(R.string.report_hint_str);
                com.tohsoft.lib.FeedbackHelper.sendEmail(getContext(), WeatherConstants.FEEDBACK_EMAIL, subject, hint);
                break;
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param toolbar      The Toolbar of the activity.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Both fields are static, so calling setUp on any instance changes the drawer every
        // instance uses.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached; isAdded keeps
                // getActivity from returning null here.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // The learned flag is written only on the first open; later opens just refresh the
                // options menu.
                if (!drawerLearned) {
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, once any restored drawer state is in place. With the
                // indicator disabled, the toolbar does not show the drawer icon, and syncState
                // aligns the toggle with the drawer's open state.
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a clear message if the host does not implement
        // NavigationDrawerCallbacks.
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; selectItem checks for null, so selections made while detached only
        // update selectedPosition.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * drawerToggle is created in setUp, so any menu item selected before setUp runs would hit a
     * null toggle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the drawer toggle handle the item first.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Records the position, closes the drawer when closePanel is true and setUp has run, then
     * reports the position to the host.
     */
    public void selectItem(int position, boolean closePanel) {
        selectedPosition = position;

        if (drawerLayout != null && closePanel) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Changes only the toggle's look under the flag; it neither saves the preference nor calls the
     * listener, which the caller is expected to have done.
     */
    @Override
    public void setLockScreenState(boolean active, String source) {
        ignoreToggleEvents = true;
        lockScreenToggle.setChecked(active);
        ignoreToggleEvents = false;
        this.lockSource = source;
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
    }

    /**
     * If the stored value differs from the toggle, setChecked fires the temperature listener,
     * which, when isRemember holds, saves the same value back and reloads the forecast.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    @Override
    public void onTimeFormatChanged() {
        // Same pattern as the temperature unit: the listener may fire and reload current weather.
        super.onTimeFormatChanged();
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", getActivity())));
    }

    /**
     * Runs on the unlock broadcast. The lock toggle is resynced under the flag so its handler
     * stays quiet; the notification toggle is resynced without it, so its listener runs if the
     * state differs.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ignoreToggleEvents = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            ignoreToggleEvents = false;
            notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_NOTIFICATION", getActivity())));
        }
    };


    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }


}
