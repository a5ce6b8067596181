/*
 * Shows a four-page swipeable guide with a dot indicator and a next button whose label and icon
 * switch on the last page. onCreateView binds the views; onViewCreated builds the steps, attaches
 * the pager adapter and the indicator, and listens for page changes; onDestroyView releases the
 * bindings. Taps on the next button move the pager, and page changes in turn update the button.
 */
package com.dalvanix.weather.forecast.realtime.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalvanix.weather.forecast.realtime.weather.indicator.CirclePageIndicatorLockScreen;
import com.rainforecast.weather.R;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {
    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    @BindView(R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;
    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;
    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;
    private Unbinder unbinder;
    private Context context;
    private GuidePagerAdapter guideAdapter;
    /**
     * Filled in onViewCreated and read by both the pager adapter and updateNextButton, so its size
     * sets the last index they compare against.
     */
    private List<GuideStep> guideSteps = new ArrayList<>();

    public static AppWidgetsGuideFragment newInstance() {
        Bundle args = new Bundle();
        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        // The Bundle is empty; the guide takes no arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);
        // The unbinder is kept so the views bound here can be released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);
        // Steps are built before the adapter is created, because the adapter takes this list and
        // reports its size as the page count.
        buildGuideSteps();
        guideAdapter = new GuidePagerAdapter(getChildFragmentManager(), guideSteps);
        pagerWidgetGuide.setAdapter(guideAdapter);
        circlePager.setViewPager(pagerWidgetGuide);
        // The page listener fires only on page changes, so the first page's label and icon are set
        // here directly.
        updateNextButton(0);
        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateNextButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void buildGuideSteps() {
        guideSteps.clear();
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_0),
                R.drawable.guide_step_0));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_1),
                R.drawable.guide_step_1));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_2),
                R.drawable.guide_step_2));
        guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_3),
                R.drawable.guide_step_3));
    }

    private void updateNextButton(int position) {
        // With four steps the last index is 3: position 3 shows the done text and check icon, and
        // positions 0 to 2 show the next text and the right arrow.
        if (position == guideSteps.size() - 1) {
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick(R.id.ll_next_page)
    void onNextGuide() {
        // On the last page this calls the activity's onBackPressed instead of moving past the end.
        // On any other page it moves forward one page.
        if (pagerWidgetGuide.getCurrentItem() == guideSteps.size() - 1) {
            getActivity().onBackPressed();
        } else {
            // Changing the page calls onPageSelected, which updates the button for the new page.
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
        }

    }

    // Consumes clicks on the container
    @OnClick(R.id.rl_container)
    void fakeClick() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set in onCreateView, so this relies on a view having been created; after
        // this call the bound fields are null.
        unbinder.unbind();
    }
}
