/*
 * Application subclass that, on creation, stores itself as the static instance and then either
 * kills its own process when resources are unavailable or registers a screen-state receiver and
 * initializes and refreshes widgets. It also lazily builds a single Volley request queue from the
 * application context and adds tagged requests to it. A static enabled flag is set by enable and
 * disable and read by isEnabled.
 */
package com.dalvanix.weather.forecast.realtime;

import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalvanix.weather.forecast.realtime.news.WeatherNewsManager;
import com.dalvanix.weather.forecast.realtime.widgets.WidgetUtils;
import com.utility.DebugLog;

public class BaseApplication extends MultiDexApplication {
    public static final String TAG = BaseApplication.class.getSimpleName();
    private static BaseApplication instance;
    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    private RequestQueue requestQueue;

    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Created on first use, so the queue exists only once a request is added or the queue
            // is asked for.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries some tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the replacement check, so getInstance returns this system-created object
        // instead of constructing a new one.
        instance = this;
        // The receiver and widget setup run only when the process was not killed.
        if (!killIfReplacing()) {
            WeatherNewsManager.registerScreenStateReceiver(this);
            WidgetUtils.init(this);
            WidgetUtils.refresh(this);
        }
    }

    // Resources are missing while the app is being replaced; the process is killed then.
    private boolean killIfReplacing() {
        if (getResources() == null) {
            DebugLog.loge("app is replacing...kill");
            Process.killProcess(Process.myPid());
            return true;
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
