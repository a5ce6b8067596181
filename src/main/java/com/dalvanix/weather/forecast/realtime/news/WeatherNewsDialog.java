/*
 * Builds the weather-news card from the first saved address's stored weather and adds it as a
 * full-screen system alert window. show fills the view fields through the binding, draws the
 * weather, optionally adds a banner and the turn-off hint, and then attaches the window. Every
 * close path goes through dismiss, which detaches the window and unbinds. openApp starts
 * MainActivity before dismissing.
 */
package com.dalvanix.weather.forecast.realtime.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.AppConfig;
import com.dalvanix.weather.forecast.realtime.MainActivity;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.WindSpeed;
import com.dalvanix.weather.forecast.realtime.models.weather.Currently;
import com.dalvanix.weather.forecast.realtime.models.weather.DataDay;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.ViewUtils;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.weather.WeatherConstants;
import com.dalvanix.weather.forecast.realtime.weather.customview.TextViewIos;
import com.rainforecast.weather.R;
import com.utility.SharedPreference;

import java.util.List;
import java.util.TimeZone;

import butterknife.Unbinder;

/**
 * The daily weather-news card: the first place's saved weather, drawn over other apps in a system
 * alert window. Closed by Got it, a tap beside the card, or one of its links.
 */
public class WeatherNewsDialog {
    /**
     * The view fields are package-private and stay null until show creates
     * WeatherNewsDialog_ViewBinding. No method that touches them may run before that.
     */
    ImageView ivBackgroundWeatherNews;
    TextView tvAddressName;
    TextView tvDate;
    TextView tvHour;
    TextView tvHourType;
    TextViewIos tvTemperature;
    TextView tvTypeTemperature;
    ImageView ivSummary;
    TextView tvSummary;
    TextView tvWind;
    TextView tvRainProbability;
    TextView tvMaxTemperature;
    TextView tvMinTemperature;
    TextView tvLinkToAppSettings;
    LinearLayout llAdsWeatherNews;
    LinearLayout llTurnOffFeature;
    LinearLayout llContentNews;
    CardView containerWeatherNews;

    /**
     * ScreenStateReceiver passes the application context here, not an activity.
     */
    private final Context context;
    private final WindowManager windowManager;
    private View rootView;
    /**
     * Set together with rootView in show and released in dismiss.
     */
    private Unbinder unbinder;

    public WeatherNewsDialog(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * @return false, showing nothing, when no place has saved weather
     */
    public boolean show() {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return false;
        }
        // Only the first address is used, even when several are saved.
        Address address = addresses.get(0);
        WeatherEntity weatherEntity = ApplicationModules.getInstance()
                .getWeatherData(context, ApplicationModules.getAddressId(address));
        if (weatherEntity == null || weatherEntity.getCurrently() == null) {
            return false;
        }

        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_news, null);
        // The binding must run before showWeather, because showWeather writes to the bound fields.
        unbinder = new WeatherNewsDialog_ViewBinding(this, rootView);
        showWeather(address, weatherEntity);

        if (AppConfig.adsEnabled) {
            ViewUtils.addBanner(llAdsWeatherNews, WeatherConstants.bannerId);
        }
        if (WeatherNewsManager.canShowTurnOffDescription(context)) {
            llTurnOffFeature.setVisibility(View.VISIBLE);
            // The hint count goes up each time the hint is actually shown.
            WeatherNewsManager.increaseTurnOffCount(context);
        } else {
            llTurnOffFeature.setVisibility(View.GONE);
        }

        // The window covers the whole screen with a translucent background, as a system alert
        // window that needs the draw-over permission.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(rootView, params);
        // Returning true lets the caller record that today's card was shown.
        return true;
    }

    private void showWeather(Address address, WeatherEntity weatherEntity) {
        int offset;
        try {
            // The stored offset is in hours as text. For example, "5.5" gives 5.5 × 3 600 000 = 19
            // 800 000 ms. A null or non-numeric value throws and falls back to the device's
            // current offset.
            offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
        } catch (Exception e) {
            offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        }
        long now = System.currentTimeMillis();
        boolean isFahrenheit = WeatherUtils.isFahrenheit(context);
        Currently currently = weatherEntity.getCurrently();

        tvAddressName.setText(address.getFormatted_address());
        tvDate.setText(TimeFormatter.formatTimeLocalized(now, offset, "EEE", context) + " "
                + TimeFormatter.formatDate(now, offset, context));
        // The 12-hour layout splits the time and the AM/PM marker into two views; the 24-hour
        // layout hides the marker view.
        if (WeatherUtils.is12HourFormat(context)) {
            tvHour.setText(TimeFormatter.formatTime(offset, "hh:mm"));
            tvHourType.setText(TimeFormatter.formatTime(offset, "a"));
            tvHourType.setVisibility(View.VISIBLE);
        } else {
            tvHour.setText(TimeFormatter.formatTime(offset, "HH:mm"));
            tvHourType.setVisibility(View.GONE);
        }
        // Temperatures are stored in Fahrenheit and converted only for display.
        tvTemperature.setText(formatTemperature(currently.getTemperature(), isFahrenheit));
        tvTypeTemperature.setText(isFahrenheit ? "°F" : "°C");
        ivSummary.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
        tvSummary.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
        tvWind.setText(context.getString(R.string.lbl_wind) + ": " + formatWindSpeed(currently.getWindSpeed()));

        // The current probability is the fallback. Today's daily value replaces it whenever the
        // daily list has at least one entry.
        String precipProbability = currently.getPrecipProbability();
        if (weatherEntity.getDaily() != null && weatherEntity.getDaily().getData() != null
                && !weatherEntity.getDaily().getData().isEmpty()) {
            // When the daily list is missing or empty, the max and min views keep their layout
            // text.
            DataDay today = weatherEntity.getDaily().getData().get(0);
            precipProbability = today.getPrecipProbability();
            tvMaxTemperature.setText(context.getString(R.string.lbl_max) + " "
                    + formatTemperature(today.getTemperatureMax(), isFahrenheit) + "°");
            tvMinTemperature.setText(context.getString(R.string.lbl_min) + " "
                    + formatTemperature(today.getTemperatureMin(), isFahrenheit) + "°");
        }
        int chanceOfRain;
        try {
            // The result is truncated, not rounded. For example, "0.5" gives 50. A null or
            // non-numeric value gives 0.
            chanceOfRain = (int) (Float.parseFloat(precipProbability) * 100);
        } catch (Exception e) {
            chanceOfRain = 0;
        }
        tvRainProbability.setText(context.getString(R.string.lbl_chance_of_rain) + ": " + chanceOfRain + "%");
    }

    private String formatTemperature(double fahrenheit, boolean isFahrenheit) {
        // Math.round gives a whole number. For example, 71.6 °F in Fahrenheit mode shows "72".
        return String.valueOf(Math.round(isFahrenheit ? fahrenheit : WeatherUtils.fahrenheitToCelsius(fahrenheit)));
    }

    private String formatWindSpeed(double mph) {
        WindSpeed unit;
        try {
            // The stored text must equal a WindSpeed constant name, with Kmh as the default when
            // nothing is stored. An unknown name falls back to Mph.
            unit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        } catch (IllegalArgumentException e) {
            unit = WindSpeed.Mph;
        }
        // Mph, and any unit not listed below, shows the raw mph value.
        double speed = mph;
        if (unit == WindSpeed.Kmh) {
            speed = WeatherUtils.mphToKmh(mph);
        } else if (unit == WindSpeed.Ms) {
            speed = WeatherUtils.mphToMs(mph);
        } else if (unit == WindSpeed.Knot) {
            speed = WeatherUtils.mphToKnot(mph);
        } else if (unit == WindSpeed.Fts) {
            speed = WeatherUtils.mphToFts(mph);
        }
        return Math.round(speed) + " " + WeatherUtils.getUnitName(context, unit);
    }

    public void dismiss() {
        // The null check makes repeated calls harmless: after the first dismiss, rootView is null
        // and later calls do nothing.
        if (rootView != null) {
            windowManager.removeView(rootView);
            unbinder.unbind();
            rootView = null;
        }
    }

    private void openApp(boolean openSettings) {
        Intent intent = new Intent(context, MainActivity.class);
        if (openSettings) {
            intent.putExtra("OPEN_APP_SETTINGS", true);
        }
        // NEW_TASK is required to start an activity from a non-activity context such as the
        // application context. CLEAR_TASK drops whatever activities that task already held.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // The card is removed only after the start request has been made.
        dismiss();
    }

    /**
     * A tap on the container area only closes the card, without opening the app.
     */
    void onClickContainer() {
        dismiss();
    }

    void onOpenAppSettings() {
        // Opens the app with the settings extra, then closes the card.
        openApp(true);
    }

    void onGotIt() {
        dismiss();
    }

    void onMoreDetails() {
        // Opens the app on its normal screen, then closes the card.
        openApp(false);
    }
}
