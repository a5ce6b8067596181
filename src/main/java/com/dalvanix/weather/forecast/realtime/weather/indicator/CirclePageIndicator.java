/*
 * Draws a row of page dots for any ViewPager and keeps it current. It listens to the pager's page
 * changes to move the filled dot, and it observes the adapter's data set so that a change in page
 * count redraws the row. For the home pager it asks WeatherPagerAdapter for the place count and
 * place index, so a repeat page lights the dot of its real place. Page events are passed on to one
 * optional listener.
 */
package com.dalvanix.weather.forecast.realtime.weather.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dalvanix.weather.forecast.realtime.adapters.WeatherPagerAdapter;

/**
 * One dot per page of a ViewPager, centred in a row; the current page's dot is filled, the others
 * are outlined. The home pager's dots count its places, not its extra wrap-around pages.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Only invalidates the view; onDraw reads the count afresh each time, so nothing is cached
     * here.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp: the radius is 3 dp and the outline 1 dp, for example 6 px and 2 px at
        // density 2.
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // The adapter must already be set on the pager. An adapter set later is still drawn from,
        // but it is not observed.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().registerDataSetObserver(observer);
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        int current = viewPager.getCurrentItem();
        if (adapter instanceof WeatherPagerAdapter) {
            count = ((WeatherPagerAdapter) adapter).getAddressCount();
            current = ((WeatherPagerAdapter) adapter).getAddressIndex(current);
        }
        // Centres are three radii apart, which leaves a gap of one radius between dots.
        float spacing = radius * 3;
        // Example: width 300, radius 6 and three dots give spacing 18 and x = (300 - 36) / 2 =
        // 132. The centres fall at 132, 150 and 168, with the middle one at the view's centre.
        float x = (getWidth() - spacing * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // With zero pages the loop draws nothing. A current index outside 0..count-1 leaves
            // every dot outlined.
            canvas.drawCircle(x + i * spacing, y, radius, i == current ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
