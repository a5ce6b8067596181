package com.dalvanix.weather.forecast.realtime;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("SERVER_BASE_URL", baseUrl).commit();
    }

    /**
     * The texts shown in a view tree, in drawing order, one per line.
     */
    protected static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown() && view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds: answers from the servers arrive there.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
