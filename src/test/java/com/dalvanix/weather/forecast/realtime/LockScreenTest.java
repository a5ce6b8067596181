/*
 * Plays the system's part around ServiceLockScreen. Clicks in MainActivity record requests to
 * start or stop the service, systemRunsTheLockScreen turns those records into a real service
 * lifecycle kept in running, and screenOn sends the screen-on broadcast. lockScreen finds the
 * overlay window among windows(), and the tests act on it with touches and clicks.
 * ShadowSettings.setCanDrawOverlays decides whether the overlay permission counts as granted.
 */
package com.dalvanix.weather.forecast.realtime;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.dalvanix.weather.forecast.realtime.service.ServiceLockScreen;
import com.dalvanix.weather.forecast.realtime.utils.LockScreenController;
import com.rainforecast.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock-screen weather: turned on at home or in the drawer, shown over other apps each time the
 * screen turns on, unlocked by a swipe or a button, and turned off again.
 */
public class LockScreenTest extends AppTestBase {

    @Before
    public void forgetTheController() throws Exception {
        // The controller is a process-wide singleton; each test's application is a new process.
        Field instance = LockScreenController.class.getDeclaredField("instance");
        // The field is private, so it is made accessible; a static Field is set with a null
        // target.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Lifecycle of the service the simulated system currently runs; null when none is running.
     */
    private ServiceController<ServiceLockScreen> running;

    /**
     * Does what the system does with the app's stops and starts of the lock-screen service since
     * the last call, and returns the service running then, else null.
     */
    private ServiceLockScreen systemRunsTheLockScreen() {
        Intent stop, start, last = null;
        // Handles stop requests first: a stop of the lock-screen service destroys the running
        // instance, and stops of other services are only drained.
        while ((stop = shadowOf(app()).getNextStoppedService()) != null) {
            if (running != null && ServiceLockScreen.class.getName().equals(stop.getComponent().getClassName())) {
                running.destroy();
                running = null;
            }
        }
        // A service that called stopSelf is destroyed the same way.
        if (running != null && shadowOf(running.get()).isStoppedBySelf()) {
            running.destroy();
            running = null;
        }
        // Keeps only the last start intent for the lock-screen service.
        while ((start = shadowOf(app()).getNextStartedService()) != null) {
            if (ServiceLockScreen.class.getName().equals(start.getComponent().getClassName())) {
                last = start;
            }
        }
        if (last != null && running == null) {
            // A service is built only when none is running, so repeated starts leave the running
            // instance alone; create delivers onCreate only, not onStartCommand.
            running = Robolectric.buildService(ServiceLockScreen.class, last).create();
        }
        return running == null ? null : running.get();
    }

    private static View lockScreen() {
        for (View window : windows()) {
            // Recognises the lock-screen window by the pager it contains, whichever window that
            // is.
            if (window.findViewById(R.id.viewpager_lock_screen) != null) {
                return window;
            }
        }
        return null;
    }

    private static void screenOn() {
        // The broadcast reaches its receivers only when the main looper is idled.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int lockIcon(MainActivity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view, int action, float x) {
        // The down time is 0 and y stays at 200, so only x changes and the events below form a
        // horizontal drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 200, 0));
    }

    @Test
    public void screenOnShowsTheLockScreenASwipeUnlocksItAndOffStopsIt() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        // Grants the overlay permission before turning the feature on, so the service may add its
        // window.
        ShadowSettings.setCanDrawOverlays(true);
        home.findViewById(R.id.ll_lock_home).performClick();
        // One second of looper time lets the work the click posted finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.ic_lock_home, lockIcon(home));
        // Creates the service from the start request; nothing is shown until the screen turns on.
        systemRunsTheLockScreen();

        screenOn();
        ServiceLockScreen service = systemRunsTheLockScreen();
        View lock = lockScreen();
        assertTrue(texts(lock).contains("Hanoi,Vietnam\n"));
        // Drags from x = 10 to 10 pixels short of the right edge and then lifts, a swipe across
        // the whole width.
        touch(lock, MotionEvent.ACTION_DOWN, 10);
        touch(lock, MotionEvent.ACTION_MOVE, 60);
        touch(lock, MotionEvent.ACTION_MOVE, lock.getWidth() - 10);
        touch(lock, MotionEvent.ACTION_UP, lock.getWidth() - 10);
        // After the swipe, the stop requests or stopSelf leave no service running.
        assertNull(systemRunsTheLockScreen());
        // No window left on screen belongs to the destroyed service's context.
        for (View window : windows()) {
            assertNotSame(service, window.getContext());
        }

        // Turning the feature off shows a confirmation dialog, whose positive button is clicked
        // next.
        home.findViewById(R.id.ll_lock_home).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_unlock_home, lockIcon(home));
        screenOn();
        // With the feature off, a screen-on starts no service.
        assertNull(systemRunsTheLockScreen());
    }

    @Test
    public void withoutThePermissionTheLockScreenAsksOnceThenTurnsItselfOff() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        ShadowSettings.setCanDrawOverlays(true);
        ToggleButton toggle = home.findViewById(R.id.tg_lock_screen);
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_lock_home, lockIcon(home));

        // With the permission withdrawn, the first screen-on shows no window and opens the overlay
        // permission settings screen instead.
        ShadowSettings.setCanDrawOverlays(false);
        screenOn();
        systemRunsTheLockScreen();
        assertNull(lockScreen());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app()).getNextStartedActivity().getAction());
        // A second screen-on without the permission turns the feature off: the lock icon and the
        // drawer toggle both switch back.
        screenOn();
        systemRunsTheLockScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_unlock_home, lockIcon(home));
        assertFalse(toggle.isChecked());

        // The next tap on the drawer's toggle asks for the permission again; granted, it turns on.
        toggle.performClick();
        // The result passed back is RESULT_CANCELED, so turning on depends on canDrawOverlays when
        // the result returns, not on the result code.
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1102, ask.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.ic_lock_home, lockIcon(home));
        assertTrue(toggle.isChecked());
        assertNotNull(systemRunsTheLockScreen());
    }

    @Test
    public void offlineTheLockScreenShowsTheKeptWeatherWithoutASpinner() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        ShadowSettings.setCanDrawOverlays(true);
        // With no active network, the lock screen must still fill in from the stored weather.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.ll_lock_home).performClick();
        systemRunsTheLockScreen();
        View lock = lockScreen();
        assertTrue(texts(lock).contains("Hanoi,Vietnam\n"));
        // No refresh spinner is shown when there is no network to fetch from.
        assertFalse(((SwipeRefreshLayout) lock.findViewById(R.id.swipe_refresh_lock_screen)).isRefreshing());
    }

    /** A platform that refuses the system overlay's window type. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class RefusingSystemOverlays extends ShadowWindowManagerImpl {
        @Override
        @Implementation
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Only TYPE_SYSTEM_OVERLAY windows are refused with BadTokenException; every other
            // type goes on to the normal shadow.
            if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY) {
                throw new WindowManager.BadTokenException("permission denied for this window type");
            }
            super.addView(view, params);
        }
    }

    /** A refused overlay window stops the lock screen instead of leaving it running unseen. */
    @Test
    @Config(shadows = RefusingSystemOverlays.class)
    public void aRefusedOverlayWindowStopsTheLockScreen() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        ShadowSettings.setCanDrawOverlays(true);
        home.findViewById(R.id.ll_lock_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first call finds the created service. By the second it has stopped after the refused
        // window, and no lock-screen window is left.
        assertNotNull(systemRunsTheLockScreen());
        assertNull(systemRunsTheLockScreen());
        assertNull(lockScreen());
    }

    @Test
    public void theButtonsCloseTheLockScreenAndOpenTheirScreens() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        ShadowSettings.setCanDrawOverlays(true);
        home.findViewById(R.id.ll_lock_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BaseApplication.disable();  // the app went to the background when the screen went off
        // Clears earlier activity starts, so each button's check sees only the start it caused.
        shadowOf(app()).clearNextStartedActivities();
        int[] buttons = {R.id.iv_unlock, R.id.iv_rate_details_lock, R.id.iv_share_details_lock, R.id.iv_camera_lock};
        // Expected start for each button, matched as a substring of the intent's URI; null means
        // the button opens nothing.
        String[] opened = {null, "market://details", Intent.ACTION_CHOOSER, MainActivity.class.getName()};
        for (int i = 0; i < buttons.length; i++) {
            // Each round turns the screen on again, because every button closes the lock screen.
            screenOn();
            systemRunsTheLockScreen();
            lockScreen().findViewById(buttons[i]).performClick();
            assertNull(lockScreen());
            Intent next = shadowOf(app()).getNextStartedActivity();
            assertTrue(opened[i] == null ? next == null : next.toUri(0).contains(opened[i]));
        }
    }
}
