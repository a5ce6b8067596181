/*
 * Looks up the guide's pager, indicator, label and icon, and wires the next-page row and the whole
 * container to the fragment's click methods. The two clickable views are kept in fields because
 * unbind must remove their listeners as well as null the fragment's fields.
 */
package com.dalvanix.weather.forecast.realtime.widget_guide;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvanix.weather.forecast.realtime.weather.indicator.CirclePageIndicatorLockScreen;
import com.rainforecast.weather.R;

public class AppWidgetsGuideFragment_ViewBinding implements Unbinder {
  private AppWidgetsGuideFragment target;

  private View nextPageView;

  private View containerView;

  public AppWidgetsGuideFragment_ViewBinding(final AppWidgetsGuideFragment target, View source) {
    this.target = target;

    View view;
    target.pagerWidgetGuide = Utils.findRequiredViewAsType(source, R.id.pager_widget_guide, "field 'pagerWidgetGuide'", ViewPager.class);
    target.circlePager = Utils.findRequiredViewAsType(source, R.id.circle_pager, "field 'circlePager'", CirclePageIndicatorLockScreen.class);
    target.tvNextGuide = Utils.findRequiredViewAsType(source, R.id.tv_next_guide, "field 'tvNextGuide'", TextView.class);
    target.ivNextGuide = Utils.findRequiredViewAsType(source, R.id.iv_next_guide, "field 'ivNextGuide'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_next_page, "method 'onNextGuide'");
    nextPageView = view;
    // ButterKnife's debouncing listener drops a click that follows too quickly on an earlier one,
    // so a fast double tap advances the guide only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextGuide();
      }
    });
    // Setting any listener makes the container clickable, so taps on it stop there.
    view = Utils.findRequiredView(source, R.id.rl_container, "method 'fakeClick'");
    containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    AppWidgetsGuideFragment target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pagerWidgetGuide = null;
    target.circlePager = null;
    target.tvNextGuide = null;
    target.ivNextGuide = null;

    // Removing the listeners drops the views' references to the fragment.
    nextPageView.setOnClickListener(null);
    nextPageView = null;
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
