/*
 * Shows the weather page, or an ad page, for one saved address. showAddress picks the path. It
 * renders cached data from ApplicationModules, or it calls loadWeatherData, which reuses a recent
 * cached entity or asks WeatherPresenter for new data. onRequestSuccess parses and stores the
 * response, then passes it to updateUI. updateUI copies the entity into shared fields such as
 * weatherEntity, currently, today, hourlyData, dailyData, timezone and timeOffset, and the
 * unit-change handlers, click handlers and charts read those fields later. Forecast temperatures
 * are treated as Fahrenheit and converted to Celsius only when isFahrenheit() is false. bindViews
 * must run before any method that touches a view.
 */
package com.dalvanix.weather.forecast.realtime.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.dalvanix.weather.forecast.realtime.adapters.DailyChartAdapter;
import com.dalvanix.weather.forecast.realtime.adapters.DailyForecastAdapter;
import com.dalvanix.weather.forecast.realtime.adapters.HourlyForecastAdapter;
import com.dalvanix.weather.forecast.realtime.network.RequestType;
import com.dalvanix.weather.forecast.realtime.network.WeatherPresenter;
import com.dalvanix.weather.forecast.realtime.custom.DegreeValueFormatter;
import com.dalvanix.weather.forecast.realtime.utils.ShareHelper;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.ViewUtils;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.Preference;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.BarChartItem;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.Precipitation;
import com.dalvanix.weather.forecast.realtime.models.Pressure;
import com.dalvanix.weather.forecast.realtime.models.WindSpeed;
import com.dalvanix.weather.forecast.realtime.models.weather.Currently;
import com.dalvanix.weather.forecast.realtime.models.weather.DataDay;
import com.dalvanix.weather.forecast.realtime.models.weather.DataHour;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.weather.WeatherConstants;
import com.dalvanix.weather.forecast.realtime.weather.listener.ItemClickCallback;
import com.dalvanix.weather.forecast.realtime.weather.listener.ItemLongClickCallback;
import com.dalvanix.weather.forecast.realtime.weather.listener.WeatherViewCallback;
import com.rainforecast.weather.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Weather page for one address. It is the refresh listener, the click listener and the
 * WeatherPresenter callback, and it is the item-click callback for both forecast lists. Settings
 * changes reach it through the overridden on...Changed hooks.
 */
public class HomeWeatherFragment extends BaseWeatherFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, WeatherViewCallback, ItemClickCallback, ItemLongClickCallback {
    private View rootView;
    private TextView dateText;
    private TextView hourText;
    private TextView hourTypeText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView rainProbabilityText;
    private TextView windText;
    private TextView summaryText;
    private ImageView precipTypeImage;
    private ImageView shareButton;
    private ImageView rateButton;
    private TextView humidityText;
    private TextView precipitationText;
    private TextView apparentTempText;
    private TextView sunriseText;
    private TextView dewPointText;
    private ImageView weatherIconImage;
    private TextView sunsetText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private RecyclerView hourRecycler;
    private RecyclerView dayRecycler;
    private RecyclerView dailyChartRecycler;
    private ImageView moonPhaseImage;
    private TextView moonPhaseText;
    private SwipeRefreshLayout swipeRefresh;
    private ScrollView weatherScroll;
    private ScrollView adsScroll;


    /**
     * Starts as an empty Address. onCreateView replaces it with the "Address" argument, and
     * showAddress replaces it again.
     */
    private Address address = new Address();
    private String timezone;
    private HourlyForecastAdapter hourlyAdapter;
    private DailyForecastAdapter dailyAdapter;
    /**
     * Starts as an empty object, so the unit handlers have something to read before updateUI runs.
     * updateUI replaces it with the entity's current conditions.
     */
    private Currently currently = new Currently();
    /**
     * First entry of the daily data. It supplies today's min and max and the detail dialog, and
     * updateUI sets it.
     */
    private DataDay today = new DataDay();
    /**
     * Created on the first detail click, then reused for both detail dialogs.
     */
    private WeatherDialogs detailDialog;
    /**
     * Milliseconds added to UTC timestamps when formatting times. It stays 0 until updateUI parses
     * the entity's offset, or overwrites it with the device offset when shouldLoad is set.
     */
    private int timeOffset = 0;
    private LineChart hourlyChart;
    /**
     * Last entity shown. It is null until the first updateUI. loadWeatherData uses it to tell
     * whether anything is on screen, and the hourly chart and daily bar chart build from it.
     */
    private WeatherEntity weatherEntity;
    private LinearLayout detailCurrentlyLayout;
    private LinearLayout detailWeatherLayout;
    private TextView detailCurrentlyText;
    private TextView detailWeatherText;
    private TextView chanceOfRainText;
    private WeatherPresenter weatherPresenter;
    /**
     * Set only by showAddress. When true, updateUI also stores the entity and the home offset in
     * shared preferences.
     */
    private boolean shouldLoad;
    /**
     * At most 24 hours after updateUI trims it. The hourly adapter, the More Hour screen and the
     * early-return checks in onClick read it.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    /**
     * Full daily list from the entity. It feeds the daily adapter, the width of the daily views
     * and the More Day screen.
     */
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    private LinearLayout adViewBottomLayout, nativeHomeLayout, nativeAdBottomLayout, adsTwoLayout, clickLocationLayout;
    private LinearLayout homeWeatherLayout;
    private RelativeLayout adsLayout;

    /**
     * Packs the address and the load flag into the fragment arguments, under the keys "Address"
     * and "Load". onCreateView reads the "Address" entry back.
     */
    public static HomeWeatherFragment newInstance(Address address, boolean shouldLoad) {
        HomeWeatherFragment fragment = new HomeWeatherFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", shouldLoad);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must be inflated before bindViews, because every lookup goes through
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews();
        // The add-location view stays visible while three or fewer addresses are saved. With four
        // or more it is hidden, so 3 shows it and 4 hides it.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getAddLocationView().setVisibility(View.GONE);
        } else {
            mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        }
        // Requires arguments to be set, as newInstance does. Without them getArguments() returns
        // null and this line throws.
        address = (Address) getArguments().getSerializable("Address");

        // The presenter gets this fragment as its callback, so results come back through
        // onRequestSuccess and onRequestError.
        weatherPresenter = new WeatherPresenter(this);
        return rootView;
    }

    /**
     * Switches the page to another address. A null address is ignored and nothing on screen
     * changes.
     */
    public void showAddress(Address address, boolean shouldLoad) {
        if (address != null) {
            this.address = address;
            this.shouldLoad = shouldLoad;
            // The ad flag is read once here and decides between the ad page and the weather page
            // below.
            boolean isAdsView = this.address.isAdView();

            assert (mainActivity != null);
            if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
                mainActivity.getAddLocationView().setVisibility(View.GONE);
            } else {
                mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
            }

            // A current-location entry with no name gets the localized current-location label.
            // Other unnamed addresses keep their empty or null name, and that value goes to the
            // title.
            if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty())
            ) {
                if (this.address.isCurrentAddress) {
                    this.address.setFormatted_address(getString(R.string.txt_current_location));
                }
            }
            mainActivity.setTitleText(this.address.getFormatted_address());
            // Ad pages hide the weather layout, fill both ad containers and scroll to the top.
            // They load no weather data.
            if (isAdsView) {
                homeWeatherLayout.setVisibility(View.GONE);
                adsLayout.setVisibility(View.VISIBLE);
                ViewUtils.addAdView(adsTwoLayout, WeatherConstants.bottomAd);
                ViewUtils.addAdView(nativeHomeLayout, WeatherConstants.nativeAdView);
                adsScroll.fullScroll(ScrollView.FOCUS_UP);
            } else {
                homeWeatherLayout.setVisibility(View.VISIBLE);
                adsLayout.setVisibility(View.GONE);
                weatherScroll.fullScroll(ScrollView.FOCUS_UP);
                // Without geometry nothing is loaded or shown for the address.
                if (address != null && address.getGeometry() != null) {
                    WeatherEntity weatherData = ApplicationModules.getInstance().getWeatherData(getContext(),
                            ApplicationModules.getAddressId(address));
                    if (weatherData != null) {
                        // The background is set from the cached icon straight away, before any
                        // refresh.
                        mainActivity.setHomeBackground(WeatherUtils.getBackgroundResource(weatherData.getCurrently().getIcon()),
                                isBackgroundImageHidden());
                        // Cached data older than 30 minutes (1,800,000 ms) starts a reload, but
                        // the cached data is still drawn just after. Because it is also older than
                        // the 15-minute limit in loadWeatherData, that call goes to the network
                        // whenever the network is available.
                        if ((System.currentTimeMillis() - weatherData.getUpdatedTime()) > 1000 * 60 * 30) {
                            loadWeatherData();
                        }
                        updateUI(weatherData);
                    } else {
                        // With no cache for this address, nothing is drawn until a request
                        // succeeds.
                        loadWeatherData();
                    }
                }

            }

        }
    }

    /**
     * Matches the ad branch of showAddress. For a weather page it only adds a bottom banner to
     * adViewBottomLayout and leaves the layouts' visibility as it is.
     */
    public void updateAdVisibility() {
        if (address.isAdView()) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            ViewUtils.addAdView(nativeHomeLayout, WeatherConstants.nativeAdView);
            ViewUtils.addAdView(adsTwoLayout, WeatherConstants.bottomAd);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            ViewUtils.addAdView(adViewBottomLayout, WeatherConstants.bottomAd);
        }
    }

    /**
     * Returns quietly when the fragment has no context or the address has no coordinates. In that
     * case the refresh spinner, if shown, is not stopped here.
     */
    private void loadWeatherData() {
        if (getContext() == null || address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }
        double longitude = address.getGeometry().getLocation().getLng();
        double latitude = address.getGeometry().getLocation().getLat();

        DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
        try {
            WeatherEntity weatherData = ApplicationModules.getInstance().getWeatherData(getContext(),
                    ApplicationModules.getAddressId(address));

            // Cached data younger than 15 minutes (900,000 ms) is reused. Data updated 10 minutes
            // ago sends no request, while data from 20 minutes ago does.
            if ((weatherData != null) && ((System.currentTimeMillis() - weatherData.getUpdatedTime()) < 1000 * 60 * 15)) {
                DebugLog.loge("\nUse data in DB"
                        + " - Data updated: " + UtilsLib.getDateTime(weatherData.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // The cache is drawn only when nothing is shown yet, so a pull-to-refresh on fresh
                // data just stops the spinner.
                if (weatherEntity == null) {
                    updateUI(weatherData);
                }
                swipeRefresh.setRefreshing(false);
                mainActivity.setLocationClickable(true);
            } else {
                // Online, a progress dialog opens and the presenter is asked for this location.
                // onRequestSuccess or onRequestError closes the dialog.
                if (WeatherUtils.isNetworkAvailable(getContext())) {
                    WeatherUtils.showProgressDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                    weatherPresenter.requestWeather(latitude, longitude, 0L);
                } else {
                    // Offline, the page falls back to the default bg1 background, stops the
                    // spinner and shows a toast.
                    mainActivity.setHomeBackground(R.drawable.bg1, isBackgroundImageHidden());
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                }

            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Pull-to-refresh keeps the spinner on and runs the same cache-or-network path as the first
     * load.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        loadWeatherData();
        mainActivity.setLocationClickable(true);
    }

    /**
     * Looks up every view from rootView and wires the listeners. It must run after inflation and
     * before any method that writes to these fields.
     */
    public void bindViews() {
        // Tapping the location row opens the location picker on the hosting activity.
        clickLocationLayout = rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openLocationPicker();
            }
        });
        nativeHomeLayout = rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = rootView.findViewById(R.id.ll_ads_two);
        adViewBottomLayout = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottomLayout = rootView.findViewById(R.id.ll_native_adview_bottom);
        homeWeatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);
        detailCurrentlyLayout = rootView.findViewById(R.id.ll_detail_currently);
        detailWeatherLayout = rootView.findViewById(R.id.ll_detail_weather_detail);
        // Start state: the weather layout and the weather-detail link are visible, and the
        // current-detail link stays hidden until updateUI finds the summary cut off.
        homeWeatherLayout.setVisibility(View.VISIBLE);
        detailCurrentlyLayout.setVisibility(View.GONE);
        detailWeatherLayout.setVisibility(View.VISIBLE);

        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        dailyChartRecycler = rootView.findViewById(R.id.rvChartDaily);

        detailCurrentlyText = rootView.findViewById(R.id.tv_detail_currently);
        detailWeatherText = rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = rootView.findViewById(R.id.tv_chance_of_rain);

        // The fragment itself is the refresh listener, so a pull calls onRefresh.
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);

        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adsScroll = rootView.findViewById(R.id.scroll_page_ads);

        assert (mainActivity != null);


        hourTypeText = rootView.findViewById(R.id.tvHourType);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = rootView.findViewById(R.id.tvMinTemperature);
        rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability);
        windText = rootView.findViewById(R.id.tvWind);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeImage = rootView.findViewById(R.id.ivPrecipType);

        rateButton = rootView.findViewById(R.id.iv_rate_home);
        shareButton = rootView.findViewById(R.id.iv_share_home);

        humidityText = rootView.findViewById(R.id.tvHumidity);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        apparentTempText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = rootView.findViewById(R.id.tv_uv_index);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherIconImage = rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseText = rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseImage = rootView.findViewById(R.id.iv_moon_phases);
        dayRecycler = rootView.findViewById(R.id.rvDay);
        hourRecycler = rootView.findViewById(R.id.rvHour);
        TextView hourMoreLayout = rootView.findViewById(R.id.llMoreHour);
        TextView dayMoreLayout = rootView.findViewById(R.id.llMoreDay);

        // Both bottom ad containers start hidden. updateAdVisibility adds the banner into
        // adViewBottomLayout later, but this code does not make it visible again.
        nativeAdBottomLayout.setVisibility(View.GONE);
        adViewBottomLayout.setVisibility(View.GONE);
        // Both "more" labels and both recyclers route to onClick, which switches on the view id.
        hourMoreLayout.setOnClickListener(this);
        dayMoreLayout.setOnClickListener(this);
        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);
        detailCurrentlyText.setOnClickListener(this);
        detailWeatherText.setOnClickListener(this);
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
        // Pull-to-refresh is allowed only while the weather scroll is at the very top. Anywhere
        // lower, a downward drag scrolls the content instead of refreshing.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (weatherScroll.getScrollY() == 0) {
                swipeRefresh.setEnabled(true);
            } else {
                swipeRefresh.setEnabled(false);
            }
        });
        // Share and rate act on the app as a whole, not on the shown weather.
        shareButton.setOnClickListener(v -> ShareHelper.shareApp(getActivity()));
        rateButton.setOnClickListener(v -> WeatherUtils.rateApp(getContext()));
    }


    /**
     * Handles a finished request. The dialog and spinner are cleared for every request type, and
     * the weather work runs only for WEATHER_REQUEST.
     */
    @Override
    public void onRequestSuccess(RequestType requestType, String response, String extra) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.hideProgressDialog();
        swipeRefresh.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            // Clears the presenter's loading state so a later refresh can start a new request.
            weatherPresenter.setLoading(false);

            // A response that cannot be parsed gives null. Nothing is then drawn or saved, but the
            // location stays clickable.
            WeatherEntity weatherEntity = WeatherUtils.parseWeather(response);
            if (weatherEntity != null) {
                // The address name and the current time are stamped on the entity. That timestamp
                // drives the 15- and 30-minute freshness checks on the next load.
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                // The UI is drawn first, then the entity is saved under this address's id, so the
                // next showAddress finds it in the cache.
                updateUI(weatherEntity);

                if (address != null) {
                    ApplicationModules.getInstance().saveWeatherData(getContext(),
                            ApplicationModules.getAddressId(address), weatherEntity);

                }
                // Tells the rest of the app that new weather data exists for this address.
                WeatherUtils.notifyWeatherUpdated(getContext());
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.setLocationClickable(true);
        }
        super.onRequestSuccess(requestType, response, extra);
    }


    /**
     * Main-thread consumer for the hourly temperatures. Only onNext does any work, and errors and
     * completion are ignored.
     */
    public Observer<ArrayList<Integer>> hourlyTempObserver() {
        return new Observer<ArrayList<Integer>>() {

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onNext(ArrayList<Integer> hourlyTemperatures) {
                showFirstHours(hourlyTemperatures);
            }

            // Only the first 24 hours go into the chart
            private void showFirstHours(ArrayList<Integer> hourlyTemperatures) {
                ArrayList<Integer> temperatures = new ArrayList<>();
                // Copies at most 24 values. A list of 48 gives indices 0 to 23, and a list of 10
                // is copied whole.
                for (int i = 0; i < hourlyTemperatures.size(); i++) {
                    if (i == 24) {
                        break;
                    }
                    temperatures.add(hourlyTemperatures.get(i));
                }
                showHourlyChart(temperatures);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Builds one rounded temperature per hourly entry, from the weatherEntity field as it stands
     * when a subscriber arrives. Without an entity, or with no hourly data, it emits an empty
     * list.
     */
    public Observable<ArrayList<Integer>> hourlyTemperatureObservable() {
        return Observable.create(new ObservableOnSubscribe<ArrayList<Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Integer>> e) {
                ArrayList<Integer> temperatures = new ArrayList<>();
                if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
                    for (DataHour dataHour : weatherEntity.getHourly().getData()) {
                        int temperature;
                        int realTemp = (int) Math.round(dataHour.getTemperature());
                        // In Fahrenheit mode the raw value is rounded. Otherwise it is converted
                        // first and then rounded, so 50.0°F becomes 10.
                        if (isFahrenheit()) {
                            temperature = realTemp;
                        } else {
                            temperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getTemperature()));
                        }
                        temperatures.add(temperature);
                    }
                }
                // A subscriber that has already disposed gets no item and no completion.
                if (!e.isDisposed()) {
                    e.onNext(temperatures);
                    e.onComplete();
                }
            }
        });
    }

    /**
     * The temperatures are built on the io scheduler and delivered on the Android main thread,
     * because showHourlyChart changes views. The subscription is not kept, so it is never disposed
     * from here.
     */
    public void loadHourlyTemperatures() {
        hourlyTemperatureObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(hourlyTempObserver());
    }

    /**
     * Builds one bar per day. Each bar's length is the day's min-to-max span, and each bar also
     * carries the rounded min and max. A day list with no entity, no daily block or no days leaves
     * the bar chart as it was.
     */
    public void updateDailyChart() {
        if (weatherEntity != null && weatherEntity.getDaily() != null) {
            if (!weatherEntity.getDaily().getData().isEmpty()) {
                int maxProgress = 0;
                ArrayList<BarChartItem> barItems = new ArrayList<>();
                for (DataDay dataDay : weatherEntity.getDaily().getData()) {
                    double maxTemp = dataDay.getTemperatureMax();
                    double minTemp = dataDay.getTemperatureMin();
                    if (!isFahrenheit()) {
                        // In Celsius mode, max and min are rounded to whole degrees before the
                        // difference is taken. In Fahrenheit mode, the raw values are subtracted
                        // first. For example, 80.7 and 60.2 give progress (int) 20.5 = 20, shown
                        // as 60 and 81, as the day list shows them.
                        maxTemp = Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()));
                        minTemp = Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()));
                    }
                    // The span is truncated to whole degrees and is never negative, even if min is
                    // above max.
                    int progress = (int) Math.abs(maxTemp - minTemp);
                    // Tracks the widest span. With spans 8, 12 and 5, every bar gets progressMax
                    // 12, so all bars share one scale.
                    maxProgress = maxProgress < progress ? progress : maxProgress;
                    barItems.add(new BarChartItem(progress, (int) Math.round(minTemp), (int) Math.round(maxTemp)));
                }
                for (int i = 0; i < barItems.size(); i++) {
                    barItems.get(i).progressMax = maxProgress;
                }
                setDailyBarChart(barItems);
            }
        }
    }


    /**
     * Installs a new adapter on every call. On API 24 and above it reserves 56 dp of width per
     * day, counted from dailyData, which in the normal flow is the same list the bars come from.
     * Eight days reserve 448 dp.
     */
    public void setDailyBarChart(ArrayList<BarChartItem> barItems) {
        DailyChartAdapter adapter = new DailyChartAdapter(getContext(), barItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(layoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(adapter);
        if (Build.VERSION.SDK_INT >= 24) {
            dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * Rebuilds the day list from dailyData and timezone, then redraws the bar chart. Taps on day
     * items come back through onItemClicked. Failures are logged and the rest of the method still
     * runs.
     */
    public void setupDailyList() {
        try {
            dailyAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            dayRecycler.setLayoutManager(layoutManager);
            dayRecycler.setItemAnimator(new DefaultItemAnimator());
            dayRecycler.setAdapter(dailyAdapter);
            updateDailyChart();
            // Each day gets 56 dp of minimum width on API 24 and above, the same rule as the bar
            // chart, so the two horizontal rows stay the same length.
            if (Build.VERSION.SDK_INT >= 24) {
                dayRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            HorizontalScrollView daysScrollView = rootView.findViewById(R.id.scroll_view7_day);
            // In right-to-left layouts the day row is scrolled to its right end after 100 ms, so
            // the scroll happens once the row has been laid out.
            if (isRtl()) {
                daysScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            daysScrollView.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception ignored) {
                        }
                    }
                }, 100);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the hourly list with the current offset, unit and time format. This fragment takes
     * both item clicks and long clicks, and the hourly line chart is rebuilt after the list.
     * Failures are logged.
     */
    public void setupHourlyList() {
        try {
            hourlyAdapter = new HourlyForecastAdapter(getContext(), hourlyData, timeOffset,
                    isFahrenheit(), isTimeFormat12H(), this, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            hourRecycler.setLayoutManager(layoutManager);
            hourRecycler.setItemAnimator(new DefaultItemAnimator());
            hourRecycler.setAdapter(hourlyAdapter);
            loadHourlyTemperatures();
            if (Build.VERSION.SDK_INT >= 24) {
                // On API 24 and above, 12-hour labels get 70 dp per hour and 24-hour labels 50 dp.
                // So 24 hours need 1,680 dp or 1,200 dp.
                if (isTimeFormat12H()) {
                    hourRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 70));
                } else {
                    hourRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        try {
            HorizontalScrollView hourlyScrollView = rootView.findViewById(R.id.scroll_view24_hour);
            // Like the day row, the hour row is scrolled to its right end in right-to-left layouts
            // after a 100 ms delay.
            if (isRtl()) {
                hourlyScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hourlyScrollView.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception ignored) {
                        }
                    }
                }, 100);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Before API 17 the direction comes from the default locale, and from then on from the
     * resource configuration. It needs an attached context, because getContext() must not be null
     * here.
     */
    public boolean isRtl() {
        Configuration config = getContext().getResources().getConfiguration();
        boolean isRtl = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (android.support.v4.text.TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                isRtl = true;
            }
        } else {
            if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                isRtl = true;
            }
        }
        return isRtl;
    }

    /**
     * Sorts a copy so the caller's list, which is also the chart's plotting order, keeps its
     * order.
     */
    private void setAxisRange(ArrayList<Integer> tempValues, YAxis leftAxis) {

        ArrayList<Integer> temperatures = new ArrayList<>(tempValues);

        Collections.sort(temperatures);
        if (!temperatures.isEmpty()) {
            int maxTemp = temperatures.get(temperatures.size() - 1);
            int minTemp = temperatures.get(0);
            // Leaves 2 degrees of room above the top value and 5 below the lowest. Values from 12
            // to 20 give an axis from 7 to 22. An empty list leaves the axis unchanged.
            leftAxis.setAxisMaximum(maxTemp + 2);
            leftAxis.setAxisMinimum(minTemp - 5);
        }
    }

    /**
     * Draws the hourly temperature line with all touch, zoom and drag turned off. A missing chart
     * view or an empty list returns before any change.
     */
    public void showHourlyChart(ArrayList<Integer> hourlyTemperatures) {
        if (hourlyChart == null || hourlyTemperatures.isEmpty()) {
            return;
        }
        updateChartMargins();
        hourlyChart.getDescription().setEnabled(false);

        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);
        // In right-to-left layouts the values are reversed, so the earliest hour sits at the right
        // edge, as the hour row above it does.
        if (isRtl()) {
            ArrayList<Integer> temperatures = new ArrayList<>();
            for (int i = hourlyTemperatures.size() - 1; i >= 0; i--) {
                temperatures.add(hourlyTemperatures.get(i));
            }
            drawLineChart(temperatures);
        } else {
            drawLineChart(hourlyTemperatures);
        }

        // The legend and the x axis are hidden, so the line and its value labels are all the user
        // sees.
        hourlyChart.getLegend().setEnabled(false);

        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisMaximum(0);
        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * Plots each temperature at x = its index. The left axis gets the padded range and is then
     * hidden, and the right axis is hidden too.
     */
    public void drawLineChart(ArrayList<Integer> hourlyTemperatures) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        setAxisRange(hourlyTemperatures, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);
        hourlyChart.getAxisRight().setEnabled(false);

        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < hourlyTemperatures.size(); i++) {
            values.add(new Entry(i, hourlyTemperatures.get(i), null));
        }

        LineDataSet set1;
        // If a data set already exists, only its values are replaced and both data and chart are
        // told about the change. Styling and the degree formatter are applied only when the set is
        // first created.
        if (hourlyChart.getData() != null &&
                hourlyChart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) hourlyChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            hourlyChart.getData().notifyDataChanged();

            hourlyChart.notifyDataSetChanged();
        } else {
            // create a data set
            set1 = new LineDataSet(values, "");

            set1.setDrawCircles(false);
            set1.setDrawFilled(true);
            set1.setColor(Color.parseColor("#ead709"));
            set1.setLineWidth(2f);
            set1.setValueTextSize(14f);
            set1.setValueTextColor(Color.WHITE);
            // Point labels are formatted by DegreeValueFormatter in 14 sp white text.
            set1.setValueFormatter(new DegreeValueFormatter(getContext()));

            // From API 18 the area under the line gets the fade_white drawable. Older versions use
            // a plain white fill.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                set1.setFillDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                set1.setFillColor(Color.WHITE);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            hourlyChart.setData(data);

        }
        hourlyChart.invalidate();

    }

    /**
     * Matches the chart's side margins to the hour row's cell width: 16 dp for 12-hour labels, 7
     * dp for 24-hour labels. The chart's parent must be a LinearLayout, or the cast fails.
     */
    public void updateChartMargins() {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (isTimeFormat12H()) {
            params.leftMargin = (UtilsLib.convertDPtoPixel(getContext(), 16));
            params.rightMargin = (UtilsLib.convertDPtoPixel(getContext(), 16));
        } else {
            params.leftMargin = (UtilsLib.convertDPtoPixel(getContext(), 7));
            params.rightMargin = (UtilsLib.convertDPtoPixel(getContext(), 7));
        }
        hourlyChart.setLayoutParams(params);
    }

    /**
     * Renders a whole entity and copies its parts into the shared fields. It returns at once with
     * no context, and when the entity is null it returns after the optional preference save.
     */
    private void updateUI(WeatherEntity weatherEntity) {
        if (getContext() == null) {
            return;
        }
        if (shouldLoad) {
            // With shouldLoad set, the entity is stored in shared preferences under
            // KEY_ADD_DATABASE_WEATHER before anything is drawn.
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        if (weatherEntity == null) {
            return;
        }
        DebugLog.loge("updateUI");
        // Saved before any view work, so hourlyTemperatureObservable, updateDailyChart and the
        // click handlers see this entity.
        this.weatherEntity = weatherEntity;

        try {
            // The offset string is in hours. "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms. A string
            // that is not a number keeps the previous offset.
            timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
        } catch (NumberFormatException ignored) {
        }

        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
        currently = weatherEntity.getCurrently();
        // With shouldLoad set, the location's offset is replaced by the device's current offset,
        // raw plus DST savings while DST is in effect. A raw UTC+1 zone in summer time gives
        // 7,200,000 ms. The value is stored under KEY_HOME_ADDRESS_OFFSET.
        if (shouldLoad) {
            int offset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                offset = offset + TimeZone.getDefault().getDSTSavings();

            if (timeOffset != offset) {
                timeOffset = offset;
            }
            PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timeOffset, getContext());
        }

        int currentIcon = WeatherUtils.getIconResource(currently.getIcon());

        // A summary containing "Humid" swaps the icon for the humidity drawable. The same icon is
        // used again for precipTypeImage further down.
        if (currently.getSummary().contains("Humid")) {
            currentIcon = R.drawable.humidity;
        }
        timezone = weatherEntity.getTimezone();

        // API times are in seconds, so they are multiplied by 1000 before formatting with the
        // offset.
        dateText.setText(TimeFormatter.formatTimeLocalized(currently.getTime() * 1000L, timeOffset, "EEE", getContext()) + " "
                + TimeFormatter.formatDate(currently.getTime() * 1000L, timeOffset, getContext()));
        // This HH:mm value is soon overwritten by onTimeTick, which shows the live clock instead
        // of the reading's time.
        hourText.setText(TimeFormatter.formatTime(currently.getTime() * 1000L, timeOffset, "HH:mm"));
        summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), getContext()));

        hourlyData = weatherEntity.getHourly().getData();
        // Keeps only the first 24 hours. A 48-entry list becomes entries 0 to 23, and 24 or fewer
        // are kept as they are.
        if (hourlyData != null && hourlyData.size() > 24) {
            ArrayList<DataHour> newHourly = new ArrayList<>();
            for (int i = 0; i <= 23; i++) {
                newHourly.add(hourlyData.get(i));
            }
            hourlyData = newHourly;
        }
        dailyData = weatherEntity.getDaily().getData();
        // The daily list must have at least one day, or get(0) throws. Today's min, max, sunrise,
        // sunset and moon phase all come from that first day.
        today = dailyData.get(0);
        if (!isTimeFormat12H()) {
            sunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                    timeOffset, "HH:mm"));
            sunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                    timeOffset, "HH:mm"));
        } else {
            sunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                    timeOffset, "hh:mm a"));
            sunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                    timeOffset, "hh:mm a"));
        }
        onTimeTick();
        if (isFahrenheit()) {
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTempText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureUnitText.setText("F");
        } else {
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 &
                    Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
            } else {
                temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
            }
            minTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "");
            maxTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "");
            temperatureUnitText.setText("C");
        }

        weatherIconImage.setImageResource(currentIcon);
        // Cloud cover and humidity are fractions, so 0.63 is shown as 63%.
        cloudCoverText.setText(Math.round(currently.getCloudCover() * 100.0) + "%");
        humidityText.setText(Math.round((currently.getHumidity()) * 100.0) + "%");
        // The moon phase arrives as a string and is parsed to a double for both the name and the
        // icon. A value that is not a number throws NumberFormatException out of this method.
        moonPhaseText.setText(WeatherUtils.getMoonPhaseName(
                Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()),
                getContext()));
        moonPhaseImage.setImageResource(WeatherUtils.getMoonPhaseIcon(
                Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())
        ));
        StringBuilder uvValue = new StringBuilder();
        // The UV index is truncated, not rounded, so 6.8 is shown as "6" followed by its level in
        // brackets.
        uvValue.append((int) currently.getUvIndex()).append(" ");
        uvValue.append("(").append(WeatherUtils.getUvIndexLevel(getContext(), currently.getUvIndex())).append(")");
        uvIndexText.setText(uvValue.toString());
        StringBuilder rainProb = new StringBuilder();

        // The rain text is an optional "(type)" followed by the percentage. A probability of
        // "0.35" with type rain gives "(rain name) 35%". A null probability counts as 0, and an
        // unreadable one prints 0.
        if (!WeatherUtils.isPrecipTypeEmpty(getContext(), currently.getPrecipType())) {
            rainProb.append("(").append(WeatherUtils.getPrecipTypeName(getContext(), currently.getPrecipType())).append(")");
        }
        try {
            rainProb.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" :
                    currently.getPrecipProbability()) * 100));
        } catch (NumberFormatException e) {
            rainProb.append(" ").append("0");
        }
        rainProb.append("%");


        // trim() drops the leading space left when no type was added, so the text reads "35%".
        // Both rain views show the same string.
        chanceOfRainText.setText(rainProb.toString().trim());
        rainProbabilityText.setText(rainProb.toString().trim());

        // Up to six decimals with no trailing zeros. 0.1200 prints as "0.12" and 0.0 as "0".
        DecimalFormat df = new DecimalFormat("#0.######");
        if (isFahrenheit()) {
            dewPointText.setText("" + Math.round(currently.getDewPoint()));
            apparentTempText.setText("" + Math.round(currently.getApparentTemperature()));
        } else {
            dewPointText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())));
            apparentTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
        }
        updateWindSpeed();
        // Intensity is stored in inches. With no unit saved it is shown in millimetres, and any
        // other saved value shows inches.
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString())
                .equals(Precipitation.mm.toString())) {
            precipitationText.setText(String.valueOf(df.format(
                    WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " "
                    + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(df.format(
                    currently.getPrecipIntensity()) + " "
                    + getContext().getString(R.string.unit_in));
        }
        // Pressure is stored in mbar. The saved unit selects mmHg, inHg or hPa, and anything else,
        // including no saved value, shows mbar. Every result is rounded to a whole number, so inHg
        // shows no decimals.
        if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
                .equals(Pressure.mmHg.toString())) {
            long pressure = Math.round(WeatherUtils.mbarToMmHg(currently.getPressure()));
            pressureText.setText(String.valueOf(pressure) + " " +
                    getContext().getString(R.string.unit_mmHg));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
                .equals(Pressure.inHg.toString())) {
            long pressure = Math.round(WeatherUtils.mbarToInHg(currently.getPressure()));
            pressureText.setText(String.valueOf(pressure) + " " +
                    getContext().getString(R.string.unit_inHg));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT",
                Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
            long pressure = Math.round(currently.getPressure());
            pressureText.setText(String.valueOf(pressure) + " " +
                    getContext().getString(R.string.unit_hPa));
        } else {
            long pressure = Math.round(currently.getPressure());
            pressureText.setText(String.valueOf(pressure) + " " +
                    getContext().getString(R.string.unit_mbar));
        }

        // The lists are rebuilt only after hourlyData, dailyData, timezone and timeOffset are set,
        // because their adapters read those fields.
        setupHourlyList();
        setupDailyList();
        precipTypeImage.setImageResource(currentIcon);

        mainActivity.setHomeBackground(WeatherUtils.getBackgroundResource(currently.getIcon()), isBackgroundImageHidden());
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (weatherScroll.getScrollY() == 0) {
                swipeRefresh.setEnabled(true);
            } else {
                swipeRefresh.setEnabled(false);
            }
        });
        // Posted, so the summary has been laid out before ellipsizing is checked. The
        // current-detail link appears only when the summary does not fit.
        summaryText.post(() -> {
            boolean showDetails = WeatherUtils.isTextEllipsized(summaryText);
            if (showDetails) {
                detailCurrentlyLayout.setVisibility(View.VISIBLE);
            } else {
                detailCurrentlyLayout.setVisibility(View.GONE);
            }
        });
        // Runs last, after the hourly adapter has been set.
        scrollToCurrentHour();
    }

    /**
     * Posted on a Handler tied to the calling thread's looper, so it runs after the list has been
     * laid out. When shouldScrollToEnd says so, the hour row jumps to its last item. Errors, for
     * example from a missing adapter, are logged.
     */
    private void scrollToCurrentHour() {
        new Handler().post(() -> {
            if (WeatherUtils.shouldScrollToEnd(getContext())) {
                try {
                    int index = hourRecycler.getAdapter().getItemCount();
                    hourRecycler.scrollToPosition(index - 1);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        });
    }

    /**
     * Rebuilds only the wind text from currently. A null currently leaves it unchanged.
     */
    private void updateWindSpeed() {
        if (currently == null) {
            return;
        }
        StringBuilder windSpeed = new StringBuilder();
        // The wind field shows the direction, then the speed. Wind speed is stored in mph. With no
        // unit saved, km/h is used, and any value that matches none of the listed units is shown
        // in mph.
        if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Kmh.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed()))));
            windSpeed.append(" ").append(getContext().getString(R.string.distance_km));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Ms.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))));
            windSpeed.append(" ").append(getContext().getString(R.string.distance_ms));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                equals(WindSpeed.Knot.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToKnot(currently.getWindSpeed()))));
            windSpeed.append(" ").append(getContext().getString(R.string.distance_knot));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Fts.toString()
                )) {
            windSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToFts(currently.getWindSpeed()))));
            windSpeed.append(" ").append(getContext().getString(R.string.distance_fts));
        } else {
            windSpeed.append(String.valueOf(Math.round(currently.getWindSpeed())));
            windSpeed.append(" ").append(getContext().getString(R.string.distance_mi));
        }
        // The direction comes from the bearing and goes before the speed, for example "<direction>
        // 12 <unit>".
        windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()) + " " + windSpeed);

    }

    /**
     * Redraws every temperature in the new unit from the stored currently and today, then rebuilds
     * both lists so the hourly chart and daily bars are recalculated as well.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (isFahrenheit()) {
            apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTempText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureUnitText.setText("F");
            dewPointText.setText("" + Math.round(currently.getDewPoint()));
        } else {
            dewPointText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())));
            apparentTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
            minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
            maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
            temperatureUnitText.setText("C");
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 &
                    Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            }
        }
        setupHourlyList();
        setupDailyList();
    }

    /**
     * Re-renders only the precipitation text, with the same inch-or-millimetre rule and
     * six-decimal format as updateUI.
     */
    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        DecimalFormat df = new DecimalFormat("#0.######");
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString())
                .equals(Precipitation.mm.toString())) {
            precipitationText.setText(String.valueOf(df.format(WeatherUtils.inchToMm(
                    currently.getPrecipIntensity())) + " "
                    + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(
                    df.format(currently.getPrecipIntensity()) + " "
                            + getContext().getString(R.string.unit_in));
        }
    }

    /**
     * Re-renders only the pressure text, with the same unit order and rounding as updateUI, so the
     * two stay in step.
     */
    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).
                equals(Pressure.mmHg.toString())) {
            pressureText.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(
                    currently.getPressure()))) + " " + getContext().getString(R.string.unit_mmHg));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).
                equals(Pressure.inHg.toString())) {
            pressureText.setText(String.valueOf(Math.round(
                    WeatherUtils.mbarToInHg(currently.getPressure()))) + " " + getContext().getString(R.string.unit_inHg));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).
                equals(Pressure.hPa.toString())) {
            pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + getContext().getString(R.string.unit_hPa));
        } else {
            pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + getContext().getString(R.string.unit_mbar));
        }
    }

    /**
     * Uses the background for the current icon. The else branch, which shows the default bg1
     * image, is reached only when currently is null.
     */
    @Override
    public void onBackgroundSettingChanged() {
        super.onBackgroundSettingChanged();
        if (currently != null) {
            mainActivity.setHomeBackground(WeatherUtils.getBackgroundResource(currently.getIcon()), isBackgroundImageHidden());
        } else {
            mainActivity.setHomeBackground(R.drawable.bg1, isBackgroundImageHidden());
        }
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        updateWindSpeed();
    }

    /**
     * A null timezone means updateUI has not run yet, so nothing is redrawn. Only the hourly list
     * is rebuilt, because the daily adapter is not given the time format.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timezone != null) {
            if (!isTimeFormat12H()) {
                sunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime()
                        * 1000L, timeOffset, "HH:mm"));
                sunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        timeOffset, "hh:mm a"));
                sunsetText.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        timeOffset, "hh:mm a"));
            }
            onTimeTick();
            setupHourlyList();
        }
    }

    /**
     * The date is rebuilt with formatToday for the stored offset, instead of the weekday-plus-date
     * text that updateUI builds from the reading time.
     */
    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        dateText.setText(TimeFormatter.formatToday(getContext(), timeOffset));
    }

    /**
     * Closes the dialog and spinner for any request type. For weather requests it also unlocks the
     * location and shows a non-empty error message as a toast.
     */
    @Override
    public void onRequestError(RequestType requestType, int responseCode, String errorMsg) {
        WeatherUtils.hideProgressDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherPresenter.setLoading(false);
            mainActivity.setLocationClickable(true);

            // Response code -101 keeps the current background. Any other code switches to the
            // default bg1 image.
            if (responseCode != -101) {
                mainActivity.setHomeBackground(R.drawable.bg1, isBackgroundImageHidden());
            }

            swipeRefresh.setRefreshing(false);

            if (!errorMsg.isEmpty()) {
                showToast(errorMsg);
            }

        }
        super.onRequestError(requestType, responseCode, errorMsg);
    }

    /**
     * Volley network failures reset the background to bg1 and stop the spinner after the base
     * class has handled them.
     */
    @Override
    public void onErrorResponse(com.android.volley.VolleyError err) {
        super.onErrorResponse(err);
        mainActivity.setHomeBackground(R.drawable.bg1, isBackgroundImageHidden());
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Routes taps by view id. The two "more" labels open full forecast screens with the drawer
     * locked closed, and the two detail labels open dialogs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMoreDay:
                // An empty hourly list means nothing has loaded yet, so the More Day screen is not
                // opened.
                if (hourlyData.size() == 0) {
                    return;
                }
                mainActivity.dayFragment = new DailyForecastFragment();
                Bundle dataDaily = new Bundle();
                // Passes the full day list, timezone, offset and address name under the keys that
                // the daily screen's arguments use.
                dataDaily.putSerializable("KEY_DAY", dailyData);
                dataDaily.putString("KEY_TIMEZONE", timezone);
                dataDaily.putInt("KEY_OFFSET", timeOffset);
                dataDaily.putString("KEY_ADDRESS_NAME",
                        address.getFormatted_address());
                mainActivity.dayFragment.setArguments(dataDaily);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dayFragment, true);
                break;
            case R.id.llMoreHour:
                if (hourlyData.size() == 0) {
                    return;
                }
                // The hourly screen gets at most 24 hours, because updateUI trimmed hourlyData,
                // along with the same day list, timezone and offset.
                mainActivity.homeFragment = new DayHourlyFragment();
                Bundle dataHourly = new Bundle();
                dataHourly.putSerializable("KEY_HOURLY", hourlyData);
                dataHourly.putSerializable("KEY_DAY", dailyData);
                dataHourly.putString("KEY_TIMEZONE", timezone);
                dataHourly.putInt("KEY_OFFSET", timeOffset);
                dataHourly.putString("KEY_ADDRESS_NAME",
                        address.getFormatted_address());
                mainActivity.homeFragment.setArguments(dataHourly);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(
                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.homeFragment, true);

                break;
            case R.id.tv_detail_currently:
                if (detailDialog == null) {
                    detailDialog = new WeatherDialogs();
                }
                // The current-detail dialog reads the stored currently, today and timeOffset, so
                // before any load it shows the empty default objects.
                detailDialog.showCurrentlyDialog(getContext(), currently, timeOffset, today);
                break;
            case R.id.tv_detail_weather_detail:
                if (detailDialog == null) {
                    detailDialog = new WeatherDialogs();
                }
                detailDialog.showWeatherDetailDialog(getContext(), weatherEntity, currently, timeOffset);
                break;
        }

    }


    @Override
    public void onViewFocusChanged(View view, boolean hasFocus) {
    }

    /**
     * Day taps open an hourly screen for that day. The position indexes into the entity's daily
     * data. Nothing happens before an entity is loaded, and failures such as a bad index or
     * missing geometry are logged.
     */
    @Override
    public void onItemClicked(View view, int position, boolean isLongClick) {

        switch (view.getId()) {
            case R.id.rl_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String currentAddressName = address.getFormatted_address();
                        double lat = address.getGeometry().getLocation().getLat();
                        double lng = address.getGeometry().getLocation().getLng();
                        long time = weatherEntity.getDaily().getData().get(position).getTime();
                        mainActivity.detailFragment = HourlyForecastFragment.newInstance(currentAddressName,
                                timezone, lat, lng, time);
                        // The current-location flag is passed on, so the detail screen knows this
                        // address is the device's own location.
                        if (address.isCurrentAddress) {
                            mainActivity.detailFragment.setUseCurrentAddress(true);
                        }
                        mainActivity.detailFragment.setDayData(weatherEntity.getDaily().getData().get(position));
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.detailFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;

        }
    }

    @Override
    public void onItemChildClicked(View view, int position) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Shows the present time shifted by timeOffset. In 24-hour mode the AM/PM label is cleared,
     * and in 12-hour mode the clock and its marker are formatted separately. Errors are logged.
     */
    @Override
    public void onTimeTick() {
        try {
            if (!isTimeFormat12H()) {
                hourText.setText(TimeFormatter.formatTime(timeOffset, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(TimeFormatter.formatTime(timeOffset, "hh:mm"));
                hourTypeText.setText(TimeFormatter.formatTime(timeOffset, "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


}
