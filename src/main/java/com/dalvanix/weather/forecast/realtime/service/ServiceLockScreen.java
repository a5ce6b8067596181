/*
 * onCreate checks the lock-screen preference, creates both window views, and adds them through
 * ensureOverlayPermission. It then binds the child views, draws the first saved address's cached
 * weather, and calls refreshWeather, which may fetch fresh data. A LOCK_WEATHER response is
 * parsed, stamped with the fetch time, saved and redrawn through showWeather. showWeather builds
 * the pager adapter once and attaches the page and swipe listeners. The swipe direction follows
 * the current page. A full swipe, unlock and the action icons all end in stopSelf followed by a
 * direct onDestroy. refreshWeather turns the swipeRefreshLayout spinner on, and every path that
 * finishes a refresh turns it off.
 */
package com.dalvanix.weather.forecast.realtime.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.dalvanix.weather.forecast.realtime.BaseApplication;
import com.dalvanix.weather.forecast.realtime.MainActivity;
import com.dalvanix.weather.forecast.realtime.adapters.LockScreenPagerAdapter;
import com.dalvanix.weather.forecast.realtime.network.RequestListener;
import com.dalvanix.weather.forecast.realtime.network.RequestType;
import com.dalvanix.weather.forecast.realtime.network.WeatherPresenter;
import com.dalvanix.weather.forecast.realtime.utils.NotificationStatus;
import com.dalvanix.weather.forecast.realtime.utils.ShareHelper;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.weather.listener.ItemClickCallback;
import com.dalvanix.weather.forecast.realtime.weather.indicator.CirclePageIndicatorLockScreen;
import com.dalvanix.weather.forecast.realtime.weather.indicator.IndicatorListener;
import com.dalvanix.weather.forecast.realtime.weather.kenburnsview.KenBurnsView;
import com.rainforecast.weather.R;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

/**
 * Overlay service that draws the weather pager over other apps as a lock screen. It stops itself
 * when the feature is off, when overlay permission is missing or when no saved address exists.
 * onDestroy detaches both of its windows.
 */
public class ServiceLockScreen extends Service implements Response.ErrorListener, LockScreenPagerAdapter.PagerListener, RequestListener,
        ItemClickCallback, IndicatorListener {

    /**
     * Always this service, assigned in onCreate. Helpers that take a Context read it.
     */
    private Context context;
    /**
     * Replaced by the database read in refreshWeather and by every parsed LOCK_WEATHER response.
     */
    private WeatherEntity weatherEntity;
    /**
     * Starts as an empty Address. refreshWeather's geometry checks return early for it until
     * onCreate assigns the first saved address.
     */
    private Address address = new Address();

    /**
     * Created in onCreate and handed to the pager adapter.
     */
    private NotificationStatus notificationStatus;

    private ViewPager viewPager;
    private LockScreenPagerAdapter pagerAdapter;
    private KenBurnsView backgroundImage;

    private SwipeLayout swipeLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CirclePageIndicatorLockScreen pageIndicator;

    private WindowManager windowManager;
    /**
     * Inflated in onCreate. onDestroy removes windows only when this is non-null, so an early stop
     * before inflation skips removal.
     */
    private View lockScreenView;
    /**
     * An empty View placed in the 0×0 overlay window. It is always removed together with
     * lockScreenView.
     */
    private View overlayView;
    /**
     * Preference key set to 1 once the overlay settings screen has been opened from this service.
     */
    private final String overlayPermissionFlag = "FLAG_GRANT_OVERLAY_PERMISSION";

    public ServiceLockScreen() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only runs when started.
        return null;
    }

    /**
     * True once the overlay settings screen has been opened from here (stored value of 1 or more).
     * The value is 0 when nothing was ever stored.
     */
    private boolean hasOverlayPermissionFlag() {
        return SharedPreference.getInt(context, overlayPermissionFlag, 0) >= 1;
    }

    /**
     * Returns true when the views were added, and false when adding them failed inside
     * addOverlayViews. Below API 23 overlay permission is granted at install, so the views go
     * straight in.
     */
    public boolean ensureOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return addOverlayViews();
        }

        if (!RuntimePermissions.checkOverlayPermission(this)) {
            // The settings screen was already shown and permission is still missing. The lock
            // screen preference is turned off, ServiceLockScreen is stopped and the unlock action
            // is broadcast, instead of asking again.
            if (hasOverlayPermissionFlag()) {
                PreferenceHelper.saveBooleanSPR(
                        "KEY_LOCK_SCREEN",
                        false,
                        context);

                // This service is the one being created, so this stops itself. onCreate also calls
                // stopSelf once false is returned.
                if (WeatherUtils.isServiceRunning(context, ServiceLockScreen.class)) {
                    context.stopService(new Intent(context, ServiceLockScreen.class));
                }

                // Other components can listen for this unlock action to react to the feature being
                // turned off.
                sendBroadcast(new Intent("com.rainforecast.weather.unlock"));
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // NEW_TASK is required because a service has no activity task to start into.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                // Recorded after opening settings, so the next start without permission takes the
                // disabling branch above.
                SharedPreference.setInt(context, overlayPermissionFlag, 1);
            }
            // False makes onCreate stop the service before any child view is bound.
            return false;
        }
        return addOverlayViews();

    }

    /**
     * Adds two windows: a 0×0 non-focusable system overlay, then the full-screen lock view. Window
     * manager failures are caught and logged, and false is returned.
     */
    public boolean addOverlayViews() {
        // Checked again here, so the pre-23 path goes through the same permission test.
        if (RuntimePermissions.checkOverlayPermission(this)) {
            try {

                WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(
                        0, 0,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);

                ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlayView, overlayParams);

                WindowManager.LayoutParams parameters =
                        new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                PixelFormat.TRANSLUCENT);

                // Uses the windowManager field, so onCreate must assign it before
                // ensureOverlayPermission runs.
                windowManager.addView(lockScreenView, parameters);
                return true;
            } catch (Exception e) {
                // If the first window was added and the second failed, the overlay stays attached.
                // onCreate then stops the service, and onDestroy removes overlayView; the failing
                // removal of lockScreenView is caught.
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set first, because hasOverlayPermissionFlag and the preference calls read this
        // field.
        context = this;

        // Stops before anything is inflated. onDestroy then sees a null lockScreenView and skips
        // window removal.
        if (!PreferenceHelper.isLockScreenEnabled(context)) {
            stopSelf();
            return;
        }

        notificationStatus = new NotificationStatus(context);
        // These three must exist before ensureOverlayPermission, which can add overlayView and
        // lockScreenView straight away.
        overlayView = new View(this);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the window's LayoutParams alone decide its full-screen size.
        lockScreenView = layoutInflater.inflate(R.layout.activity_lock_screen, null, false);

        // The windows are attached here, before any weather has been drawn into them.
        boolean allowed = ensureOverlayPermission();
        if (!allowed) {
            stopSelf();
            return;
        }

        // Views are bound only after the permission check passes. showWeather and refreshWeather
        // below depend on them.
        bindViews();

        // A null or empty list stops the service after its windows were already added, and
        // onDestroy removes them again.
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty()) {
            // Only the first saved address is shown. Cached weather is drawn at once, then
            // refreshWeather decides whether a network fetch is needed.
            address = addresses.get(0);

            weatherEntity = ApplicationModules.getInstance()
                    .getWeatherData(context, ApplicationModules.getAddressId(address));

            if (weatherEntity != null) {
                // The cached entity takes the address's current formatted name before it is drawn.
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                showWeather(weatherEntity);
            }

            refreshWeather();
        } else {
            stopSelf();
            return;
        }


        // API 11–13 only dims the system bars. API 14 and up hide navigation and lay out full
        // screen.
        int osVersion = Build.VERSION.SDK_INT;
        // Below HONEYCOMB no system UI flags are set.
        if (osVersion >= Build.VERSION_CODES.HONEYCOMB
                && osVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            lockScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        else if (osVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            lockScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    private void bindViews() {
        // Child views are looked up in lockScreenView, the inflated window content.
        swipeLayout = (SwipeLayout) lockScreenView.findViewById(R.id.view_main_lock_screen);
        swipeRefreshLayout = (SwipeRefreshLayout) lockScreenView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) lockScreenView.findViewById(R.id.viewpager_lock_screen);
        backgroundImage = (KenBurnsView) lockScreenView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = (CirclePageIndicatorLockScreen) lockScreenView.findViewById(R.id.indicator_lock);

        // Indicator radius is 5 dp converted to pixels, e.g. density 2.0 gives 10 px.
        final float density = getResources().getDisplayMetrics().density;
        pageIndicator.setRadius(5 * density);

        // The pull gesture is off. The spinner is still driven through setRefreshing by
        // refreshWeather and the request callbacks.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWeather();
            }
        });

        // Consumes every touch, so the dots can't change pages and touches don't pass through
        // them.
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Starts in left mode to match the pager's first page.
        setLeftSwipeMode();
    }

    /**
     * Exactly one swipe direction is enabled at a time. The two modes differ only in the edge and
     * in which side is enabled.
     */
    private void setLeftSwipeMode() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    private void setRightSwipeMode() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    @Override
    public void disallowSwipeIntercept() {
        if (swipeLayout != null) {
            // Logs an empty message.
            DebugLog.loge("");
            // Stops the swipe layout and its ancestors from taking over the current gesture.
            // Android clears this request at the next down event.
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Page 0 uses left swipe and page 1 right swipe. Any other page keeps the mode last set.
     */
    private void updateSwipeMode() {
        // Called on every page selection.
        if (viewPager.getCurrentItem() == 0) {
            setLeftSwipeMode();
        } else if (viewPager.getCurrentItem() == 1) {
            setRightSwipeMode();
        }
    }

    /**
     * Returns before the spinner starts when the address has no coordinates. With a network,
     * cached data younger than 15 minutes (900000 ms) is reused. Otherwise a LOCK_WEATHER request
     * is sent and its callbacks clear the spinner.
     */
    private void refreshWeather() {
        if (address == null || address.getGeometry() == null
                || address.getGeometry().getLocation() == null) {
            return;
        }

        // The spinner shows from here until one of the branches below, or a request callback,
        // clears it.
        swipeRefreshLayout.setRefreshing(true);

        double latitude = address.getGeometry().getLocation().getLat();
        double longitude = address.getGeometry().getLocation().getLng();

        if (WeatherUtils.isNetworkAvailable(this)) {
            weatherEntity = ApplicationModules.getInstance().getWeatherData(
                    ServiceLockScreen.this, ApplicationModules.getAddressId(address));

            // For example, data updated 600 000 ms (10 min) ago is reused, while data from 1 200
            // 000 ms (20 min) ago triggers a fetch.
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime()
                        , "dd-MM-yyyy HH:mm:ss"));

                swipeRefreshLayout.setRefreshing(false);
            } else {
                // A new presenter per refresh. With no request key and timeSec 0, it asks for the
                // current weather.
                WeatherPresenter requester = new WeatherPresenter(RequestType.LOCK_WEATHER, this);
                requester.requestWeather(latitude, longitude, 0);
            }
        } else {
            // Offline, the cached view stays as it is and only a message is shown.
            Toast.makeText(this, context.getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Except for Done while KEY_LOCK_SCREEN is true, every branch ends the service. onDestroy is
     * called directly so the overlay leaves at once. The later system onDestroy after stopSelf
     * finds the view already gone, and the try/catch there absorbs that.
     */
    @Override
    public void onViewAction(View view, boolean isClick) {
        switch (view.getId()) {
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_camera_lock:
                if (!WeatherUtils.isPackageInstalled(context, "com.rainforecast.weather")) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.rainforecast.weather");
                    // A null launch intent starts nothing, but the service still stops below.
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    }
                } else {
                    // When BaseApplication.isEnabled is false, the running MainActivity is
                    // finished and reopened in a fresh cleared task.
                    if (!BaseApplication.isEnabled()) {
                        MainActivity.getInstance().finish();
                        Intent intent = new Intent(ServiceLockScreen.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }

                stopSelf();
                onDestroy();
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                // onDestroy has already run, so the overlay is detached before the rate screen
                // opens.
                WeatherUtils.rateApp(context);
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                // The overlay is already detached when the share screen opens.
                ShareHelper.shareApp(context);
                break;
            case R.id.tvDoneLock:
                // Done closes only when KEY_LOCK_SCREEN is false, and then also broadcasts the
                // unlock action.
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.rainforecast.weather.unlock"));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // removeView throws if the view isn't attached, e.g. after a failed add or a second
            // onDestroy. The catch keeps teardown going to pagerAdapter.release and
            // super.onDestroy.
            if (lockScreenView != null && windowManager != null) {
                // Both windows go together: the empty overlay first, then the lock view.
                windowManager.removeView(overlayView);
                windowManager.removeView(lockScreenView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pagerAdapter != null) {
            // The adapter exists only after showWeather has run at least once.
            pagerAdapter.release();
        }

        super.onDestroy();
    }

    /**
     * Only LOCK_WEATHER responses are handled. The fetch time is stamped before saving, so the
     * 15-minute check in refreshWeather measures from this load. Nothing is saved when address is
     * null.
     */
    @Override
    public void onWeatherLoaded(RequestType type, String content, String addressId) {
        if (type.equals(RequestType.LOCK_WEATHER)) {
            swipeRefreshLayout.setRefreshing(false);

            // A null parse result leaves the saved data and the pager untouched; the spinner is
            // still cleared.
            weatherEntity = WeatherUtils.parseWeather(content);
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());

                    // Saved under the same address id that refreshWeather reads back, so the next
                    // refresh inside 15 minutes skips the network.
                    ApplicationModules.getInstance().saveWeatherData(ServiceLockScreen.this,
                            ApplicationModules.getAddressId(address), weatherEntity);
                }

                showWeather(weatherEntity);
            }

            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The adapter and indicator are wired only on the first call. Later calls just call
     * pagerAdapter.refresh(), so the entity given at creation stays the one the adapter was built
     * with. Null data leaves the background unchanged.
     */
    private void showWeather(WeatherEntity weather) {
        if (weather != null) {
            int resId = WeatherUtils.getIconResource(weather.getCurrently().getIcon());
            backgroundImage.setImageResource(resId);

            // For a cached entity this is the name onCreate set; for a response it is the name set
            // in onWeatherLoaded.
            String formattedAddress = weather.getAddressFormatted();
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, weather,
                        formattedAddress, this, this, this, notificationStatus, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        } else {
            if (pagerAdapter == null) {
                // Without data the adapter is built with null weather and a null address.
                pagerAdapter = new LockScreenPagerAdapter(this, null,
                        null, this, this, this, notificationStatus, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }

        // Runs on every call, whether the adapter is new or reused.
        pagerAdapter.refresh();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the enabled swipe edge in step with the page shown.
                updateSwipeMode();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // A completed swipe ends the service by the same path as stopLockScreen.
                stopLockScreen();
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Restores the opacity that the offset callback below lowers while dragging.
                viewPager.setAlpha(1);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Fades the pager with the horizontal drag: alpha = (300 − |offset|) / 300. So 0
                // px gives 1.0, ±150 px gives 0.5 and ±300 px gives 0.0. The cast happens before
                // dividing, so the result isn't truncated to 0 or 1.
                int maxOffset = 300;
                float alpha = (float) (maxOffset - Math.abs(leftOffset)) / maxOffset;
                viewPager.setAlpha(alpha);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity) {

            }
        });
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A Volley failure only clears the spinner; the weather already drawn stays.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onWeatherFailed(RequestType requestType, int error, String addressId) {
        // A failed request only clears the spinner, leaving the cached view in place.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void disallowPagerIntercept() {
        // Keeps the pager from stealing the rest of the current gesture from a child view.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void stopLockScreen() {
        // onDestroy is called directly so the windows leave at once, as in onViewAction.
        stopSelf();
        onDestroy();
    }
}
