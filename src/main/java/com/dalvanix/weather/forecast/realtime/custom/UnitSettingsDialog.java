/*
 * Dialog that lets the user pick temperature scale, 12/24-hour time, date format, and wind speed,
 * pressure and precipitation units, then stores them. loadSettings copies stored preferences into
 * plain fields and onto the toggles and text rows. The toggles, and the MaterialDialog pickers
 * opened from the rows, change only those fields and labels. Nothing is written until the Done
 * button runs saveSettings, which stores each value and fires the matching static listener in
 * WeatherConstants.
 */
package com.dalvanix.weather.forecast.realtime.custom;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvanix.weather.forecast.realtime.FeatureFlags;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.Precipitation;
import com.dalvanix.weather.forecast.realtime.models.Pressure;
import com.dalvanix.weather.forecast.realtime.models.WindSpeed;
import com.dalvanix.weather.forecast.realtime.utils.DateFormatOptions;
import com.dalvanix.weather.forecast.realtime.utils.NotificationHelper;
import com.dalvanix.weather.forecast.realtime.utils.ViewUtils;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.weather.WeatherConstants;
import com.rainforecast.weather.R;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so the four setting rows and the Done button share one
 * onClick dispatcher.
 */
public class UnitSettingsDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {
    private Context context;
    private View rootView;
    private TextView dateFormatText;
    private TextView distanceText;
    private TextView pressureText;
    private TextView precipitationText;
    private TextView precipitationLabel;
    private ToggleButton timeFormatToggle;
    private ToggleButton temperatureToggle;
    private View doneButton;
    private View distanceRow;
    private View pressureRow;
    private View precipitationRow;
    private View dateFormatRow;
    /**
     * Picker labels, built the first time each picker opens and reused after that.
     */
    private List<String> pressureOptions;
    private List<String> windSpeedOptions;
    private List<String> precipitationOptions;
    /**
     * Working copies of the settings that hold unsaved edits. loadSettings overwrites them from
     * storage, including on every onResume, so choices not yet saved with Done are replaced when
     * the dialog resumes.
     */
    boolean fahrenheit = false;
    boolean use12HourFormat = false;
    /**
     * Empty, or the literal SYSTEM_DATE_FORMAT, means follow the system format; any other value is
     * used as a date pattern for UtilsLib.getDateTime.
     */
    String dateFormat = "";
    /**
     * These hold enum constant strings, such as WindSpeed.Kmh.toString(); loadSettings turns them
     * back into constants with valueOf.
     */
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";

    public static UnitSettingsDialog newInstance() {
        // The arguments bundle stays empty; all state comes from preferences.
        Bundle args = new Bundle();

        UnitSettingsDialog fragment = new UnitSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cached activity context, used by bindViews, loadSettings and the pickers for strings and
        // preferences; onCreateView runs after this, so it is already set there.
        this.context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        // Order matters: bindViews assigns the view fields that loadSettings then writes to, so
        // reversing the calls would make loadSettings touch null views.
        bindViews();
        loadSettings();
        // Hides the dialog's title bar so only the inflated layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return this.rootView;
    }

    private void bindViews() {
        this.temperatureToggle = (ToggleButton) this.rootView.findViewById(R.id.tg_temperature);
        this.timeFormatToggle = (ToggleButton) this.rootView.findViewById(R.id.tg_time_format);
        this.dateFormatText = (TextView) this.rootView.findViewById(R.id.tv_date_format);
        this.pressureText = (TextView) this.rootView.findViewById(R.id.tv_pressure_format);
        this.precipitationText = (TextView) this.rootView.findViewById(R.id.tv_precipitation_format);
        this.precipitationLabel = (TextView) this.rootView.findViewById(R.id.tv_precipitation);
        this.distanceText = (TextView) this.rootView.findViewById(R.id.tv_distance_format);
        this.distanceRow = this.rootView.findViewById(R.id.rl_distance_format);
        this.pressureRow = this.rootView.findViewById(R.id.rl_pressure_format);
        this.precipitationRow = this.rootView.findViewById(R.id.rl_precipitation_format);
        this.dateFormatRow = this.rootView.findViewById(R.id.rl_date_format);
        this.doneButton = this.rootView.findViewById(R.id.btn_done);
        this.dateFormatRow.setOnClickListener(this);
        this.distanceRow.setOnClickListener(this);
        this.pressureRow.setOnClickListener(this);
        this.precipitationRow.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        // The toggles change only the working fields; the preference is written later in
        // saveSettings. setChecked in loadSettings can fire these listeners, which just assign the
        // value already loaded.
        this.temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> fahrenheit = isChecked);
        this.timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> use12HourFormat = isChecked);
        // Reuses the precipitation details string with every colon removed, so a label ending in
        // ':' becomes a bare row title.
        this.precipitationLabel.setText(this.context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));

        // The banner appears only when the flag is on and WeatherConstants holds a top ad;
        // otherwise the banner container stays as inflated.
        if (FeatureFlags.bannerEnabled && WeatherConstants.topAd != null) {
            ViewUtils.showBanner((LinearLayout) this.rootView.findViewById(R.id.ll_banner_dialog), WeatherConstants.topAd);
        }
    }

    private void loadSettings() {
        // Booleans are stored as strings. Boolean.parseBoolean gives true only for "true",
        // ignoring case, so a missing or other value reads as false for both flags.
        this.use12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", this.context));
        this.fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", this.context));
        this.dateFormat = SharedPreference.getString(this.context, "DATE_FORMAT", "");
        // The defaults Kmh, mbar and mm apply only when no value was saved.
        this.windSpeedUnit = SharedPreference.getString(this.context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        this.pressureUnit = SharedPreference.getString(this.context, "PRESSURE_UNIT", Pressure.mbar.toString());
        this.precipitationUnit = SharedPreference.getString(this.context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
        this.timeFormatToggle.setChecked(this.use12HourFormat);
        this.temperatureToggle.setChecked(this.fahrenheit);
        // Shows the current time rendered with the saved pattern, or the system label when the
        // pattern is empty or SYSTEM_DATE_FORMAT.
        this.dateFormatText.setText(!this.dateFormat.isEmpty() && !this.dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT") ? UtilsLib.getDateTime(System.currentTimeMillis(), this.dateFormat) : this.context.getString(R.string.lbl_system));
        // valueOf needs the stored string to equal a constant's name; an unknown string throws
        // IllegalArgumentException, which is not caught here.
        this.distanceText.setText(WeatherUtils.getUnitName(this.context, WindSpeed.valueOf(this.windSpeedUnit)));
        this.pressureText.setText(WeatherUtils.getUnitName(this.context, Pressure.valueOf(this.pressureUnit)));
        this.precipitationText.setText(WeatherUtils.getUnitName(this.context, Precipitation.valueOf(this.precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Widens the dialog to the full screen width at content height, centered. Copying the
        // current window attributes first keeps its other settings.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
        // Reloads stored values each time the dialog resumes, discarding unsaved picker or toggle
        // choices.
        loadSettings();
    }

    private void saveSettings() {
        // Each value is saved before its listener fires, so a listener that reads preferences sees
        // the new value. Every value is written, even if it is unchanged.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(this.fahrenheit), this.getActivity());
        WeatherUtils.notifySettingsChanged(this.getContext());
        WeatherConstants.temperatureListener.onSettingChanged();
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(this.use12HourFormat), this.getActivity());
        WeatherUtils.notifySettingsChanged(this.getContext());
        WeatherConstants.dateTimeListener.onTimeFormatChanged();

        // The ongoing notification is refreshed only when that preference is true.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this.getActivity())) {
            NotificationHelper.showOngoingNotification(this.getActivity());
        }

        // Writes the working value even if it is still empty; loadSettings treats an empty date
        // format as the system format.
        SharedPreference.setString(this.getActivity(), "DATE_FORMAT", this.dateFormat);
        WeatherConstants.dateTimeListener.onSettingChanged();
        SharedPreference.setString(this.getActivity(), "WIND_SPEED_UNIT", this.windSpeedUnit);
        WeatherConstants.windSpeedListener.onSettingChanged();
        SharedPreference.setString(this.getActivity(), "PRESSURE_UNIT", this.pressureUnit);
        WeatherConstants.pressureListener.onSettingChanged();
        SharedPreference.setString(this.getActivity(), "PRECIPITATION_UNIT", this.precipitationUnit);
        WeatherConstants.precipitationListener.onSettingChanged();
        // Leaves through the host activity's back handling rather than calling dismiss().
        this.getActivity().onBackPressed();
    }

    private String getSystemDateFormat() {
        // Prefers the system DATE_FORMAT setting; when that is null or empty, falls back to the
        // locale's medium date format from android.text.format.DateFormat.
        String dateFormat = Settings.System.getString(this.getContext().getContentResolver(), Settings.System.DATE_FORMAT);
        java.text.DateFormat dateFormatSys = TextUtils.isEmpty(dateFormat) ? DateFormat.getMediumDateFormat(this.getContext().getApplicationContext()) : new SimpleDateFormat(dateFormat);
        // Returns today's date in that format, trimmed, as the sample shown in the picker's first
        // row.
        return dateFormatSys.format(System.currentTimeMillis()).trim();
    }

    private void showDateFormatDialog() {
        List<String> dateFormat = new ArrayList<>();
        // Row 0 is the system format; each row n from 1 on shows today's date in formats[n-1],
        // followed by that pattern in parentheses.
        dateFormat.add(this.getSystemDateFormat() + " (" + this.getContext().getString(R.string.lbl_system) + ")");

        for (int i = 0; i < DateFormatOptions.formats.length; ++i) {
            dateFormat.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormatOptions.formats[i]) + " (" + DateFormatOptions.formats[i] + ")");
        }

        // Position 0 is the system format, the others are shifted by one
        int selectedDateFormat = 0;

        // Example: with three formats and dateFormat equal to formats[1], the loop sets 2.
        // SYSTEM_DATE_FORMAT, an empty value or any pattern not in the list leaves 0, the system
        // row.
        for (int i = 0; i < DateFormatOptions.formats.length; ++i) {
            if (this.dateFormat.equals(DateFormatOptions.formats[i])) {
                selectedDateFormat = i + 1;
            }
        }

        (new MaterialDialog.Builder(this.getActivity())).title(R.string.lbl_choose_date_format).items(dateFormat).itemsCallbackSingleChoice(selectedDateFormat, (dialog, itemView, position, text) -> {
            // Position 0 maps back to the SYSTEM_DATE_FORMAT marker, and position p maps to
            // formats[p - 1], undoing the shift used for preselection.
            if (position == 0) {
                this.dateFormat = "SYSTEM_DATE_FORMAT";
                this.dateFormatText.setText(this.getContext().getString(R.string.lbl_system));
            } else {
                this.dateFormat = DateFormatOptions.formats[position - 1];
                this.dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), this.dateFormat));
            }

            return true;
        }).negativeText(R.string.button_cancel).build().show();
    }

    private void showWindSpeedDialog() {
        // The label list is built once per dialog instance and reused on later opens.
        if (this.windSpeedOptions == null) {
            this.windSpeedOptions = WindSpeed.getList(this.context);
        }

        // Preselection follows the declaration order of WindSpeed.values(), while the callback
        // maps fixed positions 0 to 4 to Mph, Kmh, Ms, Knot and Fts. The two agree only when the
        // enum and WindSpeed.getList use that same order. If nothing matches, row 0 stays
        // selected.
        int selectedPosition = 0;

        for (int i = 0; i < WindSpeed.values().length; ++i) {
            if (this.windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                selectedPosition = i;
            }
        }

        (new MaterialDialog.Builder(this.getActivity()))
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(this.windSpeedOptions)
                .itemsCallbackSingleChoice(selectedPosition, (dialog, itemView, position, text) -> {
                    // Only the working field and label change here, and a position beyond 4
                    // changes nothing; saveSettings stores the value later.
                    if (position == 0) {
                        this.windSpeedUnit = WindSpeed.Mph.toString();
                        this.distanceText.setText(WeatherUtils.getUnitName(this.context, WindSpeed.Mph));
                    } else if (position == 1) {
                        this.windSpeedUnit = WindSpeed.Kmh.toString();
                        this.distanceText.setText(WeatherUtils.getUnitName(this.context, WindSpeed.Kmh));
                    } else if (position == 2) {
                        this.windSpeedUnit = WindSpeed.Ms.toString();
                        this.distanceText.setText(WeatherUtils.getUnitName(this.context, WindSpeed.Ms));
                    } else if (position == 3) {
                        this.windSpeedUnit = WindSpeed.Knot.toString();
                        this.distanceText.setText(WeatherUtils.getUnitName(this.context, WindSpeed.Knot));
                    } else if (position == 4) {
                        this.windSpeedUnit = WindSpeed.Fts.toString();
                        this.distanceText.setText(WeatherUtils.getUnitName(this.context, WindSpeed.Fts));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel).build().show();
    }

    private void showPressureDialog() {
        if (this.pressureOptions == null) {
            this.pressureOptions = Pressure.getList(this.context);
        }

        // As with wind speed, preselection follows Pressure.values() order, while the callback
        // assumes mmHg, inHg, hPa and mbar at positions 0 to 3.
        int selectedPosition = 0;

        for (int i = 0; i < Pressure.values().length; ++i) {
            if (this.pressureUnit.equals(Pressure.values()[i].toString())) {
                selectedPosition = i;
            }
        }

        (new MaterialDialog.Builder(this.getActivity()))
                .title(R.string.lbl_choose_pressure_unit)
                .items(this.pressureOptions)
                .itemsCallbackSingleChoice(selectedPosition, (dialog, itemView, position, text) -> {
                    // Positions outside 0 to 3 leave pressureUnit unchanged.
                    if (position == 0) {
                        this.pressureUnit = Pressure.mmHg.toString();
                        this.pressureText.setText(WeatherUtils.getUnitName(this.context, Pressure.mmHg));
                    } else if (position == 1) {
                        this.pressureUnit = Pressure.inHg.toString();
                        this.pressureText.setText(WeatherUtils.getUnitName(this.context, Pressure.inHg));
                    } else if (position == 2) {
                        this.pressureUnit = Pressure.hPa.toString();
                        this.pressureText.setText(WeatherUtils.getUnitName(this.context, Pressure.hPa));
                    } else if (position == 3) {
                        this.pressureUnit = Pressure.mbar.toString();
                        this.pressureText.setText(WeatherUtils.getUnitName(this.context, Pressure.mbar));
                    }

                    return true;
                })
                .negativeText(R.string.button_cancel).build().show();
    }

    private void showPrecipitationDialog() {
        if (this.precipitationOptions == null) {
            this.precipitationOptions = Precipitation.getList(this.context);
        }

        // Preselection follows Precipitation.values() order, while the callback assumes mm at 0
        // and in at 1.
        int selectedPosition = 0;

        for (int i = 0; i < Precipitation.values().length; ++i) {
            if (this.precipitationUnit.equals(Precipitation.values()[i].toString())) {
                selectedPosition = i;
            }
        }

        (new MaterialDialog.Builder(this.getActivity()))
                .title(R.string.lbl_choose_precipitation_unit)
                .items(this.precipitationOptions)
                .itemsCallbackSingleChoice(selectedPosition, (dialog, itemView, position, text) -> {
                    // Any other position keeps the current unit.
                    if (position == 0) {
                        this.precipitationUnit = Precipitation.mm.toString();
                        this.precipitationText.setText(WeatherUtils.getUnitName(this.context, Precipitation.mm));
                    } else if (position == 1) {
                        this.precipitationUnit = Precipitation.in.toString();
                        this.precipitationText.setText(WeatherUtils.getUnitName(this.context, Precipitation.in));
                    }

                    return true;
                })
                .negativeText(R.string.button_cancel).build().show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: Done saves and leaves, and each row opens its picker; any other
        // id does nothing.
        switch (v.getId()) {
            case R.id.btn_done:
                saveSettings();
                break;
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
        }

    }
}
