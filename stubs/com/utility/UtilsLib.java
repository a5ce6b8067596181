// Stand-in for the maker's com.utility.UtilsLib: small helpers (crash handler, connectivity,
// toast, date formatting, dp/px conversion) on Android's own APIs.
package com.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsLib {

    /**
     * Keeps an uncaught exception from ending in the system's crash dialog: the error is logged
     * and the app's process ends quietly.
     */
    public static void preventCrashError(Activity activity) {
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            DebugLog.loge(throwable);
            android.os.Process.killProcess(android.os.Process.myPid());
        });
    }

    public static boolean isNetworkConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getDateTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static int convertDPtoPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float convertPixelsToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
