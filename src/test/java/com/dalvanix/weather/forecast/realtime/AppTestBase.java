/*
 * Shared base for the Robolectric tests. The servers start once per class, each test writes their
 * address into the default preferences before it runs, and the main looper is drained after it.
 * The helpers build on one another: startApp follows the launcher path to MainActivity, waitFor
 * pumps the main looper until a condition such as shownPage(home) != null holds, and windows and
 * texts read what is on screen for the assertions.
 */
package com.dalvanix.weather.forecast.realtime;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.activities.SettingActivity;
import com.rainforecast.weather.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with its servers' stand-ins on 127.0.0.1, the setting pointed at
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static String baseUrl;

    @BeforeClass
    public static void startServers() {
        baseUrl = StandInServers.start();
    }

    @Before
    public void pointAtServers() {
        // commit writes synchronously, so the value is in place before the test body starts the
        // app.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("SERVER_BASE_URL", baseUrl).commit();
    }

    /**
     * Runs what a last tap posted: ButterKnife's debounced clicks turn themselves on again there.
     */
    @After
    public void runPostedWork() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the app from the launcher as a phone does and returns the home screen past the
     * splash. On the first run the first-run settings are saved as they are shown.
     */
    protected static MainActivity startApp() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup takes the activity through create, start, resume and visible, so its views can be
        // found right away.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, launcher).setup().get();
        View done = settings.findViewById(R.id.btn_setting_done);
        // Clicks the button only when it is present. Either way, the next activity SettingActivity
        // started is what builds MainActivity.
        if (done != null) {
            done.performClick();
        }
        Intent main = shadowOf(settings).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // idleFor advances the paused looper clock by eight seconds, which runs delayed posts such
        // as the splash's without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        return home;
    }

    /**
     * The pager's page on screen once its temperature is drawn, else null.
     */
    protected static View shownPage(MainActivity home) {
        ViewGroup pager = home.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView temperature = child.findViewById(R.id.tvTemperature);
            // A child counts as shown when its left edge equals the pager's scroll offset, meaning
            // it is the page lined up with the viewport. A page whose temperature text is still
            // empty does not count.
            if (child.getLeft() == pager.getScrollX() && temperature != null && temperature.getText().length() > 0) {
                return child;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds: answers from the servers arrive there.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Uses a wall-clock deadline of 30 seconds, because answers come from real sockets on
        // other threads, which looper time alone does not advance.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives those threads real time before the looper is idled again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrows the interruption unchecked, so this helper needs no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The windows on the screen, the app's overlays among them.
     */
    protected static List<View> windows() {
        // The window manager shadow records every view added to it, so overlay windows that
        // services add are listed too, not only activity windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(WindowManager.class))).getViews();
    }

    /**
     * The texts shown in a view tree, in drawing order, one per line.
     */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A TextView counts only when it is shown and non-empty. Recursion is depth-first, so the
        // lines follow child order.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
