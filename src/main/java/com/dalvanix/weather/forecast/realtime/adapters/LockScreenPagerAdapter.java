/*
 * PagerAdapter that inflates two fixed layouts and binds both from one WeatherEntity and address
 * string. The ViewPager creates and destroys pages, and the pages array keeps the live ones so
 * refresh can redraw their clocks. Each layout holds only some of the views, so binding looks each
 * view up and skips those it does not find. The clock is a self-rescheduling Runnable on a Handler
 * bound to the thread that built the adapter. refresh redraws and posts the next tick for the
 * coming minute boundary, and release stops the cycle.
 */
package com.dalvanix.weather.forecast.realtime.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.models.weather.Currently;
import com.dalvanix.weather.forecast.realtime.models.weather.DataDay;
import com.dalvanix.weather.forecast.realtime.models.weather.DataHour;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.utils.NotificationStatus;
import com.dalvanix.weather.forecast.realtime.utils.TimeFormatter;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.dalvanix.weather.forecast.realtime.weather.indicator.IndicatorListener;
import com.dalvanix.weather.forecast.realtime.weather.listener.ItemClickCallback;
import com.rainforecast.weather.R;

import java.util.TimeZone;

/**
 * The lock screen's two pages over one place's weather: page 0 the clock, the place and the weather
 * now, with camera and unlock; page 1 the coming hours and today's max/min, with rate, share and
 * Done. Button clicks go to the ItemClickCallback; the clock is redrawn each minute until release.
 */
public class LockScreenPagerAdapter extends PagerAdapter {

    /**
     * Callbacks to the host that owns the pager and the unlock gesture.
     */
    public interface PagerListener {
        void disallowPagerIntercept();

        void stopLockScreen();
    }

    /**
     * Page order: index 0 is the clock page and index 1 the details page. getCount follows the
     * length of this array.
     */
    private static final int[] PAGES = {R.layout.item_lock_screen_page, R.layout.item_lock_screen_details};
    /**
     * Upper limit on the number of children in the hourly strip.
     */
    private static final int HOURS_SHOWN = 12;

    private final Context context;
    private final WeatherEntity weatherEntity;
    private final String formattedAddress;
    private final PagerListener pagerListener;
    private final ItemClickCallback clickCallback;
    private final IndicatorListener indicatorListener;
    /**
     * Live page views by position. A slot is null before instantiation and after destroyItem.
     */
    private final View[] pages = new View[PAGES.length];
    private final Handler handler = new Handler();
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the tick that was posted.
     */
    private final Runnable clockTick = this::refresh;

    public LockScreenPagerAdapter(Context context, WeatherEntity weatherEntity, String formattedAddress,
                                  PagerListener pagerListener, ItemClickCallback clickCallback,
                                  IndicatorListener indicatorListener, NotificationStatus notificationStatus,
                                  ViewPager viewPager) {
        this.context = context;
        this.weatherEntity = weatherEntity;
        this.formattedAddress = formattedAddress;
        this.pagerListener = pagerListener;
        this.clickCallback = clickCallback;
        this.indicatorListener = indicatorListener;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(PAGES[position], container, false);
        // Every page is searched for all five ids. Ids missing from a page are skipped, so each
        // page wires only its own buttons.
        int[] buttons = {R.id.iv_unlock, R.id.iv_camera_lock, R.id.iv_rate_details_lock,
                R.id.iv_share_details_lock, R.id.tvDoneLock};
        for (int id : buttons) {
            View button = page.findViewById(id);
            if (button != null) {
                // All buttons share one path. The callback tells them apart by the view and always
                // receives true.
                button.setOnClickListener(v -> clickCallback.onViewAction(v, true));
            }
        }
        View hourly = page.findViewById(R.id.hsv_lock_hourly);
        if (hourly != null) {
            // The strip scrolls sideways itself, so neither the pager nor the unlock swipe may take
            // the gesture from it.
            hourly.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    pagerListener.disallowPagerIntercept();
                    indicatorListener.disallowSwipeIntercept();
                }
                // Returning false leaves the event to the strip's own scrolling; only the down
                // event asks the pager and the swipe not to intercept.
                return false;
            });
        }
        // Stored so that refresh can redraw this page's clock later.
        pages[position] = page;
        bind(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clearing the slot keeps refresh from binding a view that is no longer in the pager.
        pages[position] = null;
    }

    /**
     * Redraws the clock of the pages shown and sets the next redraw for the start of the next minute.
     */
    public void refresh() {
        for (View page : pages) {
            if (page != null) {
                bindClock(page);
            }
        }
        handler.removeCallbacks(clockTick);
        // Removing the callback first keeps exactly one tick pending. The delay runs to the next
        // whole minute by the system clock: at 20,500 ms into a minute it is 60000 − 20500 =
        // 39,500 ms.
        handler.postDelayed(clockTick, 60000L - System.currentTimeMillis() % 60000L);
    }

    public void release() {
        // Without this call the tick reschedules itself every minute, and the Handler's queue
        // keeps the adapter reachable.
        handler.removeCallbacks(clockTick);
    }

    private int getOffset() {
        try {
            // The offset string is in hours and may be fractional: "5.5" gives 5.5 × 3,600,000 =
            // 19,800,000 ms.
            return (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
        } catch (Exception e) {
            // A null entity, a missing offset or an unparseable offset all fall back to the
            // device's current offset.
            return TimeZone.getDefault().getOffset(System.currentTimeMillis());
        }
    }

    private String formatTemperature(double fahrenheit) {
        // The unit setting is read on every call, so a change appears at the next bind.
        boolean isFahrenheit = WeatherUtils.isFahrenheit(context);
        return Math.round(isFahrenheit ? fahrenheit : WeatherUtils.fahrenheitToCelsius(fahrenheit)) + "°";
    }

    private void bindClock(View page) {
        long now = System.currentTimeMillis();
        int offset = getOffset();
        TextView time = page.findViewById(R.id.tv_lock_time);
        // Only the clock page has tv_lock_time, and the date view is expected whenever it is
        // present.
        if (time != null) {
            time.setText(TimeFormatter.formatTime(now, offset, context));
            ((TextView) page.findViewById(R.id.tv_lock_date)).setText(
                    TimeFormatter.formatTimeLocalized(now, offset, "EEE", context) + " "
                            + TimeFormatter.formatDate(now, offset, context));
        }
    }

    private void bind(View page) {
        long now = System.currentTimeMillis();
        int offset = getOffset();
        // The unit letter is appended only to the large current temperature; the max/min and hour
        // values show just the degree sign.
        String unit = WeatherUtils.isFahrenheit(context) ? "F" : "C";

        // The clock and the address are drawn even without weather data, before the early return
        // below.
        bindClock(page);
        TextView address = page.findViewById(R.id.tv_lock_address);
        if (address != null) {
            address.setText(formattedAddress);
        }
        if (weatherEntity == null || weatherEntity.getCurrently() == null) {
            return;
        }

        Currently currently = weatherEntity.getCurrently();
        TextView temperature = page.findViewById(R.id.tv_lock_temperature);
        if (temperature != null) {
            temperature.setText(formatTemperature(currently.getTemperature()) + unit);
            ((TextView) page.findViewById(R.id.tv_lock_summary)).setText(
                    WeatherUtils.translateSummary(currently.getSummary(), context));
            ((ImageView) page.findViewById(R.id.iv_lock_summary)).setImageResource(
                    WeatherUtils.getIconResource(currently.getIcon()));
        }

        TextView maxMin = page.findViewById(R.id.tv_lock_max_min);
        if (maxMin != null && weatherEntity.getDaily() != null
                && weatherEntity.getDaily().getData() != null && !weatherEntity.getDaily().getData().isEmpty()) {
            // Index 0 of the daily data is taken as today.
            DataDay today = weatherEntity.getDaily().getData().get(0);
            maxMin.setText(context.getString(R.string.lbl_max) + " " + formatTemperature(today.getTemperatureMax())
                    + "  " + context.getString(R.string.lbl_min) + " " + formatTemperature(today.getTemperatureMin()));
        }

        LinearLayout hours = page.findViewById(R.id.ll_lock_hourly);
        if (hours != null && weatherEntity.getHourly() != null && weatherEntity.getHourly().getData() != null) {
            String pattern = WeatherUtils.is12HourFormat(context) ? "h a" : "HH:mm";
            for (DataHour hour : weatherEntity.getHourly().getData()) {
                // The hour under way and those after it.
                if (hour.getTime() * 1000L + 3600000L <= now) {
                    continue;
                }
                View item = LayoutInflater.from(context).inflate(R.layout.item_lock_screen_hour, hours, false);
                ((TextView) item.findViewById(R.id.tv_lock_hour_time)).setText(
                        TimeFormatter.formatTime(hour.getTime() * 1000L, offset, pattern));
                ((ImageView) item.findViewById(R.id.iv_lock_hour_icon)).setImageResource(
                        WeatherUtils.getIconResource(hour.getIcon()));
                ((TextView) item.findViewById(R.id.tv_lock_hour_temperature)).setText(
                        formatTemperature(hour.getTemperature()));
                hours.addView(item);
                // Counts the children of the whole container, so anything already in the layout
                // counts toward the 12.
                if (hours.getChildCount() == HOURS_SHOWN) {
                    break;
                }
            }
        }
    }
}
