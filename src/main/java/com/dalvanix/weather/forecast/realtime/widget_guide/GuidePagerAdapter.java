/*
 * Feeds the guide steps to a ViewPager and creates one item fragment per step on demand; the page
 * count is the shared list's current size.
 */
package com.dalvanix.weather.forecast.realtime.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class GuidePagerAdapter extends FragmentStatePagerAdapter {
    List<GuideStep> steps;

    public GuidePagerAdapter(FragmentManager fm, List<GuideStep> steps) {
        super(fm);
        this.steps = steps;
    }

    @Override
    public Fragment getItem(int position) {
        return PagerWidgetGuideItem.newInstance(steps.get(position));
    }

    @Override
    public int getCount() {
        return steps.size();
    }
}
