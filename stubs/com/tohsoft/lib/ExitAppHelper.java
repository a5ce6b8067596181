// Stand-in for the maker's exit-screen library (com.tohsoft.lib.ExitAppHelper). It shows no screen
// of its own: showExitScreen answers false, so the app's own exit dialog runs.
package com.tohsoft.lib;

import android.app.Activity;

public class ExitAppHelper {

    private static boolean readyToExit = false;

    public static boolean isReadyToExit() {
        return readyToExit;
    }

    public static void setReadyToExit(boolean ready) {
        readyToExit = ready;
    }

    public static boolean showExitScreen(Activity activity, int mode, Object config, String appName) {
        return false;
    }
}
