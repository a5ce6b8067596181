/*
 * Shows one guide page: the step's description text and its image. newInstance stores the
 * GuideStep in the arguments, onCreate reads it back, onCreateView binds the views and
 * onViewCreated fills them; onDestroyView releases the bindings.
 */
package com.dalvanix.weather.forecast.realtime.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.rainforecast.weather.R;
import com.utility.DebugLog;

public class PagerWidgetGuideItem extends Fragment {
    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;
    Unbinder unbinder;

    private GuideStep step;

    public static PagerWidgetGuideItem newInstance(GuideStep step) {
        Bundle args = new Bundle();
        // Storing the step as a Parcelable in the arguments lets the framework restore it if the
        // fragment is recreated; onCreate reads the same key.
        args.putParcelable("widgetGuide", step);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets arguments, so this check fails only for an instance built
        // another way.
        if (getArguments() != null) {
            step = getArguments().getParcelable("widgetGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // step must be set by now, since onCreate runs before the view is created.
        tvStepDescription.setText(step.description);
        loadImage(getContext(), step.iconRes, ivStepOfGuide);
    }

    public void loadImage(Context context, int resImage, ImageView imageView) {
        try {
            // As in the preview adapter, the image is its own placeholder, and any exception
            // thrown while starting the load is only logged.
            Glide.with(context)
                    .load(resImage)
                    .dontAnimate()
                    .placeholder(resImage)
                    .priority(Priority.IMMEDIATE)
                    .into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
