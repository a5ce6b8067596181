/*
 * Decides on each broadcast whether ServiceLockScreen should run. When the lock screen is disabled
 * it only calls WeatherUtils.updateLockScreen. Otherwise it records the phone's call state in two
 * flags, stops the service, and restarts it only when a set of conditions holds. The flags are
 * instance fields, so a state seen by one call carries over to later calls on the same instance.
 */
package com.dalvanix.weather.forecast.realtime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dalvanix.weather.forecast.realtime.utils.LockScreenController;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.service.ServiceLockScreen;
import com.utility.DebugLog;

public class LockScreenReceiver extends BroadcastReceiver {

    public volatile boolean isRinging = false;
    public volatile boolean isOffHook = false;



    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PreferenceHelper.isLockScreenEnabled(context))
            WeatherUtils.updateLockScreen(context);
        else{

            String action = intent.getAction();

            if (LockScreenController.getInstance().isTelephonyAvailable(context)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // RINGING sets isRinging and leaves isOffHook alone; OFFHOOK sets isOffHook and
                // clears isRinging; IDLE clears both. Any other state leaves the flags unchanged.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        DebugLog.loge("CALL_STATE_RINGING");
                        isRinging = true;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        DebugLog.loge("CALL_STATE_OFFHOOK");
                        isOffHook = true;
                        isRinging = false;
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        DebugLog.loge( "CALL_STATE_IDLE");
                        isRinging = false;
                        isOffHook = false;
                        break;
                }
            }

            Intent intentLockScreen = new Intent(context, ServiceLockScreen.class);
            // The service is stopped first on every broadcast that reaches this branch, so a
            // screen-off or any other action leaves it stopped.
            context.stopService(intentLockScreen);
            // All of these must hold: a network is available, the action is screen-on or
            // boot-completed, no call is ringing or in progress, and KEY_LOCK_SCREEN is set. If
            // any fails, updateLockScreen runs instead.
            if (WeatherUtils.isNetworkAvailable(context) && (action.equals(Intent.ACTION_SCREEN_ON)
                    || action.equals(Intent.ACTION_BOOT_COMPLETED))
                    && !isOffHook
                    && !isRinging
                    && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context))
                try {
                    // With no saved address the service stays stopped, and updateLockScreen is not
                    // called either.
                    if (!ApplicationModules.getAddressList(context).isEmpty()) {
                        context.startService(intentLockScreen);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            else
                WeatherUtils.updateLockScreen(context);
        }
    }
}
