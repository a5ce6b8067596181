/*
 * Entry screen that decides between a one-time settings form and going straight on. If a Settings
 * object is already stored under KEY_SETTINGS, it forwards at once; otherwise it shows five
 * switches and waits for Done. Done stores the choices both as one Settings object and under
 * separate preference keys, then forwards. Forwarding passes a widget's KEY_LOCATION_WIDGET extra
 * on to MainActivity and finishes this activity.
 */
package com.dalvanix.weather.forecast.realtime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.dalvanix.weather.forecast.realtime.MainActivity;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.Settings;
import com.dalvanix.weather.forecast.realtime.utils.NotificationHelper;
import com.rainforecast.weather.R;

/**
 * The launcher and the widgets' tap target. On the first run it shows the first-run settings and
 * saves them; then, and on every later start, it opens MainActivity, handing on the place of the
 * widget that was tapped.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved Settings mark the first run as done (KEY_FIRT_SETTINGS is cleared again by
        // MainActivity once the GPS prompt has been shown).
        if (PreferenceHelper.getObjectSPR("KEY_SETTINGS", Settings.class, this) != null) {
            // The return skips setContentView, so the form is never inflated on later starts.
            openMain();
            return;
        }
        setContentView(R.layout.activity_setting);
        CompoundButton fahrenheit = (CompoundButton) findViewById(R.id.sw_setting_fahrenheit);
        CompoundButton time12h = (CompoundButton) findViewById(R.id.sw_setting_time_12h);
        CompoundButton notification = (CompoundButton) findViewById(R.id.sw_setting_notification);
        CompoundButton ongoing = (CompoundButton) findViewById(R.id.sw_setting_ongoing);
        CompoundButton lockScreen = (CompoundButton) findViewById(R.id.sw_setting_lock_screen);
        findViewById(R.id.btn_setting_done).setOnClickListener(v -> {
            // The switches are read only when Done is tapped, not while they are toggled.
            Settings settings = new Settings();
            settings.isTemperatureF = fahrenheit.isChecked();
            settings.isTimeFormat12 = time12h.isChecked();
            settings.isDailyNotification = notification.isChecked();
            settings.isOngoingNotification = ongoing.isChecked();
            settings.isLockScreen = lockScreen.isChecked();
            PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", this);
            // The same choices are stored again as the strings "true" or "false" under separate
            // keys, for readers of those keys.
            PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(settings.isTemperatureF), this);
            PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(settings.isTimeFormat12), this);
            PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", String.valueOf(settings.isDailyNotification), this);
            // The daily notification is only enabled here; when it is off, nothing is done.
            if (settings.isDailyNotification) NotificationHelper.enableDailyNotification(this);
            PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, this);
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, this);
            // These three flags are always set to true on the first run, whatever the switches
            // say.
            PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", this);
            PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, this);
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
            openMain();
        });
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Present only when the activity was started from a widget; KEY_HAS_WIDGET is then added
        // as true beside the place.
        String widgetAddress = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        if (widgetAddress != null) {
            intent.putExtra("KEY_LOCATION_WIDGET", widgetAddress);
            intent.putExtra("KEY_HAS_WIDGET", true);
        }
        startActivity(intent);
        // Finishing removes this screen, so pressing back in MainActivity does not return to it.
        finish();
    }
}
