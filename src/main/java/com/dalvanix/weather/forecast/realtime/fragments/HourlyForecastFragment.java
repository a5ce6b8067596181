/*
 * Loads and shows the hourly forecast for one place and moment, given as name, timezone,
 * coordinates and a time in seconds. newInstance packs these into arguments, onCreate unpacks them
 * and creates a WeatherPresenter, and onCreateView builds the views and calls loadHourlyData. That
 * method shows cached data from ApplicationModules when present, otherwise asks the presenter,
 * whose reply arrives in onRequestSuccess; the parsed result is shown through showWeather and then
 * cached under the same location key. The loading flag and list contents decide whether
 * updateBanner also fills the empty-state banner.
 */
package com.dalvanix.weather.forecast.realtime.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.adapters.ForecastAdapter;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.models.weather.DataDay;
import com.dalvanix.weather.forecast.realtime.models.weather.DataHour;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.network.RequestType;
import com.dalvanix.weather.forecast.realtime.network.WeatherPresenter;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.ViewUtils;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.weather.WeatherConstants;
import com.rainforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyForecastFragment extends BaseWeatherFragment {
    private String addressName;
    private String timeZone;
    /**
     * Stays 0.0 until onCreate copies the coordinates; they form the cache key unless
     * useCurrentAddress is set.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    /**
     * Multiplied by 1000 before formatting, so held in seconds.
     */
    private long time;

    private View rootView;
    private ListView listView;
    private View progressBar;

    private Toolbar toolbar;
    private TextView tvAddressName,tvHourlyTime;

    private ArrayList<Object> hourlyList = new ArrayList<Object>();
    private ForecastAdapter adapter;
    private LinearLayout bannerBottom,bannerEmpty;

    /**
     * Timezone offset in milliseconds, computed in showWeather from the model; it is still 0 for
     * the first title in initViews.
     */
    private int offset = 0;
    private WeatherPresenter weatherPresenter;

    private boolean useCurrentAddress = false;
    /**
     * Cleared by a cache hit, showWeather or onRequestSuccess; the no-network and request-error
     * paths leave it true, so the empty banner stays off then.
     */
    private boolean loading = true;

    /**
     * Must be called before onCreateView, because loadHourlyData reads it there to choose the
     * cache key.
     */
    public void setUseCurrentAddress(boolean useCurrentAddress) {
        this.useCurrentAddress = useCurrentAddress;
    }

    /**
     * Lets showWeather replace the title only once, with the offset from the first shown model.
     */
    private boolean titleSet = false;

    /**
     * Optional; when set before showWeather runs, its moon phase is handed to the adapter.
     */
    public void setDayData(DataDay dataDay) {
        this.dayData = dataDay;
    }

    private DataDay dayData;

    /**
     * The argument keys here must match those read in onCreate.
     */
    public static HourlyForecastFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);

        HourlyForecastFragment fragment = new HourlyForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get location args
        Bundle args = getArguments();
        // Without "address_name" the fields stay unset and weatherPresenter stays null.
        // onCreateView then falls back to the base view without loading.
        if (args != null && args.containsKey("address_name")) {
            addressName = args.getString("address_name");
            timeZone = args.getString("timeZone");
            latitude = args.getDouble("latitude");
            longitude = args.getDouble("longitude");
            time = args.getLong("time");
            weatherPresenter = new WeatherPresenter(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tests the value, not the key, so a null name passed to newInstance also gives the
        // superclass view with no loading.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initViews();
            // Runs after initViews because it uses progressBar and, through showWeather, listView
            // and tvHourlyTime.
            loadHourlyData();
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }


    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        tvAddressName = rootView.findViewById(R.id.tv_address_name);
        tvHourlyTime = rootView.findViewById(R.id.tv_hourly_time);
        listView = rootView.findViewById(R.id.lvHour);

        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);
        bannerEmpty = rootView.findViewById(R.id.ll_banner_empty);
        updateBanner();

        progressBar.setVisibility(View.VISIBLE);

        tvAddressName.setText(addressName);
        // Formats time * 1000 as milliseconds with offset still 0, since the model's offset is not
        // known yet; showWeather rewrites this title once it is.
        tvHourlyTime.setText(getContext().getString(R.string.title_hourly_weather) + " " + TimeFormatter.formatTime(time * 1000, offset, WeatherUtils.getTimeFormat(getContext())));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    public void loadHourlyData() {
        // The cache key is built from the doubles, such as "40.7,-74.0", or is "CurrentAddress"
        // for the current place, the keys onRequestSuccess saves under.
        String locKey = useCurrentAddress ? "CurrentAddress" : latitude + "," + longitude;
        WeatherEntity model = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), time, locKey);

        if (model != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            showWeather(model);
        } else if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            progressBar.setVisibility(View.GONE);
        } else {
            // When reached from onCreateView, weatherPresenter is non-null because onCreate
            // creates it together with setting addressName.
            weatherPresenter.requestHourlyWeather(latitude, longitude, time);
        }
    }


    public void updateBanner() {
        ViewUtils.showBanner(bannerBottom, WeatherConstants.topAd);
        // The empty-state banner is added only once loading has finished with an empty list.
        if (!loading && hourlyList.isEmpty()) {
            ViewUtils.showBanner(bannerEmpty, WeatherConstants.topAd);
        }
    }

    private void updateHourlyList(List<DataHour> hourlyItems) {
        if (hourlyItems != null) {
            hourlyList.clear();
            hourlyList.addAll(hourlyItems);
        }
    }

    public void showWeather(WeatherEntity model) {
        loading = false;
        if (model != null) {
            try {
                // The model's offset is in hours: "5.5" gives 5.5 * 60 * 60 * 1000 = 19800000 ms.
                // An unparsable value keeps the previous offset.
                offset = (int) (Float.parseFloat(model.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
            }

            if (!titleSet) {
                tvHourlyTime.setText(getContext().getString(R.string.title_hourly_weather) + " " + TimeFormatter.formatTime(time * 1000, offset, getContext()));
                titleSet = true;
            }
            updateHourlyList(model.getHourly().getData());
            timeZone = model.getTimezone();
            adapter = new ForecastAdapter(getActivity(), hourlyList, null, model.getTimezone(), offset, WeatherConstants.hourlyListType, isFahrenheit(), isTimeFormat12H());
            if (dayData != null){
                adapter.setMoonPhase(dayData.getMoonPhase());
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // An empty result hides the list, shows only the search background and re-runs
            // updateBanner, which now adds the empty banner because loading is false.
            if (hourlyList.size() == 0) {
                listView.setVisibility(View.GONE);

                mainActivity.showBackgroundOnly(R.drawable.bg_search_location);

                updateBanner();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String extra) {
        super.onRequestSuccess(requestType, response, extra);
        // Progress is hidden and loading cleared for any request type, but only hourly responses
        // are parsed.
        progressBar.setVisibility(View.GONE);
        loading = false;
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherPresenter.setLoading(false);
            WeatherEntity weatherData = WeatherUtils.parseWeather(response);

            if (weatherData != null) {
                try {
                    // Only a parsed result with a currently section is shown and cached.
                    if (weatherData.getCurrently() != null) {
                        showWeather(weatherData);
                        String locKey = latitude + "," + longitude;
                        if (useCurrentAddress) {
                            locKey = "CurrentAddress";
                        }
                        // Saved after display under extra and the same key rule as loadHourlyData;
                        // if showWeather throws, the catch below logs it and nothing is saved.
                        ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), extra, locKey, weatherData);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onRequestError(RequestType requestType, int responseCode, String errorMsg) {
        super.onRequestError(requestType, responseCode, errorMsg);
        // Only hides the progress bar; loading stays true and no message is shown.
        progressBar.setVisibility(View.GONE);
    }
}
