/*
 * Builds and shows three popup dialogs of weather readings: current conditions with the day's low
 * and high, an extended set of current readings with today's sunrise, sunset and moon phase, and
 * one for a single daily or hourly forecast item. Each show method inflates its layout on first
 * use, caches the views in fields, fills them from the model objects, detaches the cached root
 * from any earlier parent, and wraps it in a new untitled Dialog that is full width and centered.
 * Unit choices are read from stored preferences on every call: the Fahrenheit and 12-hour flags
 * through PreferenceHelper, and the wind, pressure and precipitation units through
 * SharedPreference, with km/h, mbar and mm as the defaults. Model values are shown unchanged for
 * Fahrenheit, miles, mbar, hPa and inches, and passed through WeatherUtils conversions for the
 * other units.
 */
package com.dalvanix.weather.forecast.realtime.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.Precipitation;
import com.dalvanix.weather.forecast.realtime.models.Pressure;
import com.dalvanix.weather.forecast.realtime.models.WindSpeed;
import com.dalvanix.weather.forecast.realtime.models.weather.Currently;
import com.dalvanix.weather.forecast.realtime.models.weather.DataDay;
import com.dalvanix.weather.forecast.realtime.models.weather.DataHour;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.rainforecast.weather.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * One instance keeps its three view trees across calls, so repeated taps reuse the same views and
 * only the Dialog wrapper is new each time. The views are inflated with the Context of the first
 * call that needs them.
 */
public class WeatherDialogs {
    /**
     * Root of the current-conditions layout; null until showCurrentlyDialog first runs, and that
     * null check guards the findViewById lookups below.
     */
    private View currentlyView;
    private TextView dateText, hourText, temperatureText, temperatureTypeText, maxTemperatureText, minTemperatureText, windText, rainProbabilityText, summaryText;
    private ImageView summaryImage, closeButton;
    private View currentlyContainer;
    /**
     * Root of the extended current-details layout; inflated once by showWeatherDetailDialog and
     * reused afterwards.
     */
    private View detailView;
    private TextView humidityText, chanceOfRainText, precipitationText, feelsLikeText, sunriseText, dewPointText, cloudCoverText, uvIndexText, pressureText, sunsetText, moonPhaseText;
    private ImageView weatherImage, moonPhaseImage, detailCloseButton;
    /**
     * Root of the daily/hourly item layout. The package-private fields that follow belong to it
     * and are filled only inside showDayHourItemDialog.
     */
    private View hourlyItemView;
    TextView itemSummaryText, itemTimeText, itemDateText, itemHumidityText, itemChanceOfRainText, itemPrecipitationText, itemWindSpeedText, itemFeelsLikeText, itemDewPointText,
            itemCloudCoverText, itemPressureText, itemTemperatureText, itemTemperatureTypeText, itemMinTemperatureText, itemMaxTemperatureText, itemWindDirectionText, itemOzoneText,
            itemDayText, itemUvIndexText, itemSunriseText, itemSunsetText, itemMoonPhaseText;
    /**
     * Two alternative temperature rows: the single-value row is used for an hourly item, and the
     * min/max row for a daily item. Each branch of showDayHourItemDialog shows one row and hides
     * the other.
     */
    LinearLayout temperatureLayout, minMaxTemperatureLayout;
    ImageView itemWeatherIcon;
    View itemCloseButton;

    /**
     * Fills and shows the current-conditions dialog. The low and high come from dataDay while
     * everything else comes from currently, so a caller passes the day that contains the current
     * moment. Any exception inside the try is printed, and if it is thrown before show() no dialog
     * appears.
     */
    public void showCurrentlyDialog(final Context context, Currently currently, int timeOffset, DataDay dataDay) {
        if (currentlyView == null) {
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            dateText = currentlyView.findViewById(R.id.tvDate);
            hourText = currentlyView.findViewById(R.id.tvHour);
            temperatureText = currentlyView.findViewById(R.id.tvTemperature);
            temperatureTypeText = currentlyView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = currentlyView.findViewById(R.id.tv_rain_probability);
            windText = currentlyView.findViewById(R.id.tvWind);
            summaryText = currentlyView.findViewById(R.id.tvSummary);
            summaryImage = currentlyView.findViewById(R.id.iv_summary);
            closeButton = currentlyView.findViewById(R.id.iv_close_dialog);
            currentlyContainer = currentlyView.findViewById(R.id.rl_dialog_container);
        }
        try {
            int currentWeatherImage;
            // A View can have only one parent. The content frame of the previous Dialog still
            // holds the cached root, so it is emptied first; otherwise setContentView below would
            // throw IllegalStateException.
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }
            currentWeatherImage = WeatherUtils.getIconResource(currently.getIcon());
            // The case-sensitive "Humid" test on the untranslated summary replaces whatever icon
            // getIconResource picked. A null summary throws here and is caught by the outer catch.
            if (currently.getSummary().contains("Humid")) {
                currentWeatherImage = R.drawable.humidity;
            }
            summaryImage.setImageResource(currentWeatherImage);
            // The timestamp is multiplied by 1000 before formatting, so a time of 1000 reaches
            // formatTime as 1000000, with timeOffset applied by TimeFormatter.
            dateText.setText(TimeFormatter.formatTime(currently.getTime() * 1000, timeOffset, "EEE.MM/dd/yyyy"));
            hourText.setText(TimeFormatter.formatTime(currently.getTime() * 1000, timeOffset, "HH:mm"));
            summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
            // With Fahrenheit on, the model temperatures are rounded and shown unchanged with an
            // "F" label. Otherwise each value goes through fahrenheitToCelsius before rounding and
            // gets a "C" label.
            if (isFahrenheit(context)) {
                temperatureText.setText("" + Math.round(currently.getTemperature()));
                minTemperatureText.setText("" + Math.round(dataDay.getTemperatureMin()));
                maxTemperatureText.setText("" + Math.round(dataDay.getTemperatureMax()));
                temperatureTypeText.setText("F");
            } else {
                // Whether or not the rounded Celsius value lies between 1 and 9, both branches
                // write the same rounded Celsius text.
                if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10)
                        & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                    temperatureText.setText("" + Math.round((WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                } else {
                    temperatureText.setText("" + Math.round((WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                }
                minTemperatureText.setText("" + Math.round((WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
                maxTemperatureText.setText("" + Math.round((WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));

                temperatureTypeText.setText("C");
            }
            // Builds "(type) N%". The probability is a string that is parsed and scaled by 100 and
            // then truncated: "0.5" gives 50 and "0.678" gives 67. A null probability counts as
            // "0", and an unparseable one falls to the catch, which appends 0.
            StringBuilder chanceOfRain = new StringBuilder();
            chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeName(context, currently.getPrecipType())).append(")");
            try {
                chanceOfRain.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chanceOfRain.append(" ").append(0);
            }
            chanceOfRain.append("%");
            // trim() strips the leading space before the number when nothing comes before it.
            rainProbabilityText.setText(chanceOfRain.toString().trim());
            StringBuilder windSpeed = new StringBuilder();
            // The stored wind unit string is compared with each WindSpeed constant's toString();
            // an unset value defaults to Kmh. A stored value that matches none of the four named
            // units falls to the final branch, which shows the raw speed with the miles label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed()))));
                windSpeed.append(" ").append(context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))));
                windSpeed.append(" ").append(context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToKnot(currently.getWindSpeed()))));
                windSpeed.append(" ").append(context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToFts(currently.getWindSpeed()))));
                windSpeed.append(" ").append(context.getString(R.string.distance_fts));
            } else {
                windSpeed.append(String.valueOf(Math.round(currently.getWindSpeed())));
                windSpeed.append(" ").append(context.getString(R.string.distance_mi));
            }
            // The direction text comes from the bearing and is followed by a space and the speed
            // text, for example "<direction> 12 km".
            windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context) + " " + windSpeed);
            // A fresh Dialog is built on every call, while the cached content view is reused.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            // The window attributes are set after show(). The existing attributes are copied first
            // so that only width, height and gravity change: full screen width, content height,
            // centered.
            LayoutParams layoutParams = new LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            // The listener is replaced on each call and captures this call's dialog, so the close
            // button always dismisses the most recently shown dialog.
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows extended current readings. Sunrise, sunset and moon phase come from the first entry of
     * weatherEntity's daily data, so an empty or missing daily list, or a moon phase that does not
     * parse as a double, ends in the outer catch, which logs the error without showing the dialog.
     */
    public void showWeatherDetailDialog(final Context context, WeatherEntity weatherEntity, Currently currently, int timeOffset) {
        if (detailView == null) {
            detailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            humidityText = detailView.findViewById(R.id.tvHumidity);
            chanceOfRainText = detailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = detailView.findViewById(R.id.tvPrecipitation);
            feelsLikeText = detailView.findViewById(R.id.tvWillHome);
            sunriseText = detailView.findViewById(R.id.tvSunrise);
            dewPointText = detailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = detailView.findViewById(R.id.tvCloudCover);
            uvIndexText = detailView.findViewById(R.id.tv_uv_index);
            pressureText = detailView.findViewById(R.id.tvPressure);
            sunsetText = detailView.findViewById(R.id.tvSunset);
            moonPhaseText = detailView.findViewById(R.id.tv_moon_phases);
            weatherImage = detailView.findViewById(R.id.ivWeatherHome);
            moonPhaseImage = detailView.findViewById(R.id.iv_moon_phases);
            detailCloseButton = detailView.findViewById(R.id.iv_close_dialog);
        }
        try {
            int weatherHome_icon;
            if (detailView.getParent() != null) {
                ((ViewGroup) detailView.getParent()).removeAllViews();
            }

            weatherHome_icon = WeatherUtils.getIconResource(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                weatherHome_icon = R.drawable.humidity;
            }
            // Cloud cover and humidity are fractions scaled to whole percents: 0.456 is rounded to
            // 46 and shown as "46%".
            cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100)) + "%");
            weatherImage.setImageResource(weatherHome_icon);
            humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100)) + "%");
            if (isFahrenheit(context)) {
                // Dew point and feels-like follow the same Fahrenheit/Celsius rule as the current
                // temperature; feels-like uses the apparent temperature.
                dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                feelsLikeText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                feelsLikeText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }
            // The pattern keeps at least one integer digit and up to six decimals, with no
            // trailing zeros: 0.0 prints "0", and 0.1234567 prints "0.123457" under
            // DecimalFormat's default half-even rounding.
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");
            // The precipitation unit defaults to mm. Only an exact mm match converts from the
            // model value with inchToMm; any other stored value shows the raw intensity with the
            // inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            // The pressure unit defaults to mbar. mmHg and inHg are converted and then rounded to
            // whole numbers, so 29.92 inHg shows as 30. hPa and the fallback mbar both show the
            // raw rounded value and differ only in the label.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(currently.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToInHg(currently.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            // The number shown is truncated while the level word uses the full value: 6.8 displays
            // as "6 (level for 6.8)".
            double uvi = currently.getUvIndex();
            StringBuilder uv_index_string_builder = new StringBuilder();
            uv_index_string_builder.append((int) uvi).append(" ");
            uv_index_string_builder.append("(").append(WeatherUtils.getUvIndexLevel(context, uvi)).append(")");
            uvIndexText.setText(uv_index_string_builder.toString());

            StringBuilder chanceOfRain = new StringBuilder();
            // Unlike the current-conditions dialog, the "(type)" prefix is added only when
            // isPrecipTypeEmpty reports a type, and trim() then removes the leading space, so a
            // reading with no type shows as "30%".
            if (!WeatherUtils.isPrecipTypeEmpty(context, currently.getPrecipType())) {
                chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeName(context, currently.getPrecipType())).append(")");
            }
            try {
                chanceOfRain.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chanceOfRain.append(" ").append(0);
            }
            chanceOfRain.append("%");
            chanceOfRainText.setText(chanceOfRain.toString().trim());
            // The 12-hour flag picks "hh:mm a" with an AM/PM marker, and "HH:mm" (24-hour)
            // otherwise.
            if (!is12HourFormat(context)) {
                sunriseText.setText(TimeFormatter.formatTime((weatherEntity.getDaily().getData().get(0)).getSunriseTime() * 1000, timeOffset, "HH:mm"));
                sunsetText.setText(TimeFormatter.formatTime((weatherEntity.getDaily().getData().get(0)).getSunsetTime() * 1000, timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(TimeFormatter.formatTime((weatherEntity.getDaily().getData().get(0)).getSunriseTime() * 1000, timeOffset, "hh:mm a"));
                sunsetText.setText(TimeFormatter.formatTime((weatherEntity.getDaily().getData().get(0)).getSunsetTime() * 1000, timeOffset, "hh:mm a"));
            }
            // The moon phase is stored as a string and parsed twice, once for the name and once
            // for the icon; a null value throws NullPointerException and an unparseable one throws
            // NumberFormatException, and both go to the outer catch.
            moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            moonPhaseImage.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(detailView);
            dialog.show();
            LayoutParams layoutParams = new LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            detailCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    // Detail dialog for a daily or an hourly item
    public void showDayHourItemDialog(final Context context, DataDay dayItem, DataHour hourItem, int timeOffset, String themeColor, String moonPhasesValue) {
        if (hourlyItemView == null) {
            hourlyItemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);
            itemSummaryText = hourlyItemView.findViewById(R.id.tv_summary_item);
            itemTimeText = hourlyItemView.findViewById(R.id.tvTimeHour);
            itemDateText = hourlyItemView.findViewById(R.id.tvDateHourly);
            itemHumidityText = hourlyItemView.findViewById(R.id.tvHumidity);
            itemChanceOfRainText = hourlyItemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = hourlyItemView.findViewById(R.id.tvPrecipitation);
            itemWindSpeedText = hourlyItemView.findViewById(R.id.tvWidSpeed);
            itemFeelsLikeText = hourlyItemView.findViewById(R.id.tvWillChill);
            itemDewPointText = hourlyItemView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = hourlyItemView.findViewById(R.id.tvCloudCover);
            itemPressureText = hourlyItemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = hourlyItemView.findViewById(R.id.ivWeather);
            itemTemperatureText = hourlyItemView.findViewById(R.id.tvTemperature);
            itemMinTemperatureText = hourlyItemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperatureText = hourlyItemView.findViewById(R.id.tvMaxTemperature);
            itemWindDirectionText = hourlyItemView.findViewById(R.id.tvWindDrect);
            itemDayText = hourlyItemView.findViewById(R.id.tvDay);
            itemTemperatureTypeText = hourlyItemView.findViewById(R.id.tvTypeTemperature);
            temperatureLayout = hourlyItemView.findViewById(R.id.llTemperature);
            minMaxTemperatureLayout = hourlyItemView.findViewById(R.id.llMinMaxTemperature);
            itemOzoneText = hourlyItemView.findViewById(R.id.tv_ozone);
            itemUvIndexText = hourlyItemView.findViewById(R.id.tv_uv_index);
            itemSunriseText = hourlyItemView.findViewById(R.id.tv_sunrise);
            itemSunsetText = hourlyItemView.findViewById(R.id.tv_sunset);
            itemMoonPhaseText = hourlyItemView.findViewById(R.id.tv_moon_phases);
            itemCloseButton = hourlyItemView.findViewById(R.id.iv_close_dialog);
        }
        // Precipitation in this dialog keeps at most five decimals: 0.1234567 prints "0.12346".
        DecimalFormat df = new DecimalFormat("#0.#####");
        // The fallback icon stays in place only when both items are null; in that case no text is
        // changed and the cached views keep the previous call's values.
        int weatherHome_icon = R.drawable.ic_cloudy_max;
        if (dayItem != null) {
            // The visibility changes are made on every call because the same cached view
            // alternates between daily and hourly use, and a row hidden by the hourly branch must
            // be shown again here.
            hourlyItemView.findViewById(R.id.ll_sunrise).setVisibility(View.VISIBLE);
            hourlyItemView.findViewById(R.id.ll_sunset).setVisibility(View.VISIBLE);
            itemDayText.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            minMaxTemperatureLayout.setVisibility(View.VISIBLE);
            if (isFahrenheit(context)) {
                // For a day, feels-like shows the apparent temperature maximum, while the min and
                // max rows show the day's temperature range.
                itemFeelsLikeText.setText(String.valueOf(Math.round(dayItem.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(dayItem.getDewPoint())));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(dayItem.getTemperatureMax())));
                itemMinTemperatureText.setText(String.valueOf(Math.round(dayItem.getTemperatureMin())));
            } else {
                itemFeelsLikeText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayItem.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayItem.getDewPoint()))));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayItem.getTemperatureMax()))));
                itemMinTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayItem.getTemperatureMin()))));

            }
            // The same unit rules as the detail dialog apply here: mm is the default precipitation
            // unit, and mbar, km/h and the miles fallback are the defaults and fallbacks for
            // pressure and wind.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(df.format(WeatherUtils.inchToMm(dayItem.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(df.format(dayItem.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(dayItem.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToInHg(dayItem.getPressure())) + " " + context.getString(R.string.unit_inHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dayItem.getPressure()) + " " + context.getString(R.string.unit_hPa)));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dayItem.getPressure()) + " " + context.getString(R.string.unit_mbar)));
            }
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToKmh(dayItem.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToMs(dayItem.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToKnot(dayItem.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToFts(dayItem.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round(dayItem.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }
            double uvi = dayItem.getUvIndex();
            StringBuilder uv_index_string_builder = new StringBuilder();
            uv_index_string_builder.append((int) uvi).append(" ");
            uv_index_string_builder.append("(").append(WeatherUtils.getUvIndexLevel(context, uvi)).append(")");
            itemUvIndexText.setText(uv_index_string_builder.toString());
            // The daily percentages have a space before the sign ("46 %"), while the
            // current-conditions detail dialog writes "46%".
            itemCloudCoverText.setText(Math.round(dayItem.getCloudCover() * 100) + " %");
            // formatTimeLocalized with "EEEE" gives the full weekday name at the place's offset,
            // using the passed Context.
            String day = TimeFormatter.formatTimeLocalized(dayItem.getTime() * 1000, timeOffset, "EEEE", context);
            itemSummaryText.setText(WeatherUtils.translateSummary(dayItem.getSummary(), context));
            // The day label is cleared, and the date line gets the weekday at the place's offset.
            itemDayText.setText("");
            itemDateText.setText(day);
            // The time line uses a pattern that WeatherUtils.getDateTimePattern picks from the
            // Context, not the fixed 12/24-hour patterns used for sunrise and sunset.
            itemTimeText.setText(TimeFormatter.formatTime(dayItem.getTime() * 1000, timeOffset, WeatherUtils.getDateTimePattern(context)));
            itemHumidityText.setText(String.valueOf(Math.round(dayItem.getHumidity() * 100)) + " %");
            // A daily item shows only the min/max row, so the single temperature text is hidden
            // along with its layout.
            itemTemperatureText.setVisibility(View.GONE);
            if (!is12HourFormat(context)) {
                itemSunriseText.setText(TimeFormatter.formatTime(dayItem.getSunriseTime() * 1000, timeOffset, "HH:mm"));
                itemSunsetText.setText(TimeFormatter.formatTime(dayItem.getSunsetTime() * 1000, timeOffset, "HH:mm"));
            } else {
                itemSunriseText.setText(TimeFormatter.formatTime(dayItem.getSunriseTime() * 1000, timeOffset, "hh:mm a"));
                itemSunsetText.setText(TimeFormatter.formatTime(dayItem.getSunsetTime() * 1000, timeOffset, "hh:mm a"));
            }
            itemWindDirectionText.setText(WeatherUtils.getWindDirection(dayItem.getWindBearing(), context));
            // Daily items carry their own moon phase string, parsed here; the hourly branch takes
            // it from the moonPhasesValue argument instead.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(dayItem.getMoonPhase()), context));
            StringBuilder chanceOfRain = new StringBuilder();
            if (!WeatherUtils.isPrecipTypeEmpty(context, dayItem.getPrecipType())) {
                chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeName(context, dayItem.getPrecipType())).append(")");
            }
            try {
                // Same parsing as the other dialogs: "0.5" becomes 50, null counts as 0, and
                // unparseable text falls to the catch and shows 0.
                chanceOfRain.append(" ").append((int) (Float.parseFloat(dayItem.getPrecipProbability() == null ? "0" : dayItem.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chanceOfRain.append(" ").append(0);
            }
            chanceOfRain.append("%");
            itemChanceOfRainText.setText(chanceOfRain.toString().trim());
            // Ozone is appended as the model value's string form followed by the Dobson unit
            // label, with no rounding.
            itemOzoneText.setText(dayItem.getOzone() + " " + context.getString(R.string.unit_dobson));
            weatherHome_icon = WeatherUtils.getIconResource(dayItem.getIcon());
            if (dayItem.getSummary().contains("Humid")) {
                weatherHome_icon = R.drawable.humidity;
            }
        } else if (hourItem != null) {
            // An hourly item has no sunrise, sunset or day label rows, and shows the single
            // temperature row with its F/C label instead of min/max.
            hourlyItemView.findViewById(R.id.ll_sunrise).setVisibility(View.GONE);
            hourlyItemView.findViewById(R.id.ll_sunset).setVisibility(View.GONE);
            itemDayText.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
            minMaxTemperatureLayout.setVisibility(View.GONE);
            if (isFahrenheit(context)) {
                itemDewPointText.setText(String.valueOf(Math.round(hourItem.getDewPoint())));
                itemFeelsLikeText.setText(String.valueOf(Math.round(hourItem.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(hourItem.getTemperature())));
                itemTemperatureTypeText.setText("F");
            } else {
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourItem.getDewPoint()))));
                itemFeelsLikeText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourItem.getApparentTemperature()))));
                itemTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourItem.getTemperature()))));
                itemTemperatureTypeText.setText("C");
            }
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(hourItem.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToInHg(hourItem.getPressure())) + " " + context.getString(R.string.unit_inHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(hourItem.getPressure()) + " " + context.getString(R.string.unit_hPa)));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(hourItem.getPressure()) + " " + context.getString(R.string.unit_mbar)));
            }
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(df.format(WeatherUtils.inchToMm(hourItem.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(df.format(hourItem.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToKmh(hourItem.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToMs(hourItem.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToKnot(hourItem.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.mphToFts(hourItem.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round(hourItem.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }
            double uvi = hourItem.getUvIndex();
            StringBuilder uv_index_string_builder = new StringBuilder();
            uv_index_string_builder.append((int) uvi).append(" ");
            uv_index_string_builder.append("(").append(WeatherUtils.getUvIndexLevel(context, uvi)).append(")");
            itemUvIndexText.setText(uv_index_string_builder.toString());
            // Only the hour is formatted with the 12/24-hour pattern; the date line below comes
            // from TimeFormatter.formatDate at the same offset.
            if (!is12HourFormat(context)) {
                itemTimeText.setText(TimeFormatter.formatTime(hourItem.getTime() * 1000, timeOffset, "HH:mm"));
            } else {
                itemTimeText.setText(TimeFormatter.formatTime(hourItem.getTime() * 1000, timeOffset, "hh:mm a"));
            }
            itemSummaryText.setText(WeatherUtils.translateSummary(hourItem.getSummary(), context));
            itemDateText.setText(TimeFormatter.formatDate(hourItem.getTime() * 1000, timeOffset, context));
            itemCloudCoverText.setText(String.valueOf(Math.round(hourItem.getCloudCover() * 100)) + " %");
            itemHumidityText.setText(String.valueOf(Math.round(hourItem.getHumidity() * 100)) + " %");
            itemWindDirectionText.setText(WeatherUtils.getWindDirection(hourItem.getWindBearing(), context));
            // Hourly data does not supply a moon phase here, so the caller's moonPhasesValue is
            // parsed; a null or non-numeric string throws straight to the caller.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhasesValue), context));
            StringBuilder chanceOfRain = new StringBuilder();
            // The "(type)" prefix is always added for hourly items, as in the current-conditions
            // dialog, with no emptiness check.
            chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeName(context, hourItem.getPrecipType())).append(")");
            try {
                chanceOfRain.append(" ").append((int) (Float.parseFloat(hourItem.getPrecipProbability() == null ? "0" : hourItem.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chanceOfRain.append(" ").append(0);
            }
            chanceOfRain.append("%");
            itemChanceOfRainText.setText(chanceOfRain.toString().trim());
            itemOzoneText.setText(hourItem.getOzone() + " " + context.getString(R.string.unit_dobson));
            weatherHome_icon = WeatherUtils.getIconResource(hourItem.getIcon());
            if (hourItem.getSummary().contains("Humid")) {
                weatherHome_icon = R.drawable.humidity;
            }

        }
        // The icon is set after both branches so the humidity override or the default icon applies
        // in one place.
        itemWeatherIcon.setImageResource(weatherHome_icon);
        // The root is detached from the previous dialog's frame here, after the views are filled
        // and just before setContentView, so the same view can be shown again.
        if (hourlyItemView.getParent() != null) {
            ((ViewGroup) hourlyItemView.getParent()).removeAllViews();
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(hourlyItemView);
        dialog.show();
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        // The lambda captures this call's dialog; setting the listener again drops the one from
        // the previous call.
        itemCloseButton.setOnClickListener(v -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        });
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; null, empty or any other
     * stored value gives false, so Celsius is the default display.
     */
    public boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /**
     * Parsed the same way as the Fahrenheit flag, so anything but "true" selects 24-hour "HH:mm"
     * formatting.
     */
    public boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", context));
    }
}
