/*
 * Wires the radar screen's layout to RadarActivity. The constructor finds each required view
 * inside the given root, casts it to the field's widget type and stores it on the activity. It
 * also attaches debounced click handlers to five of those views. The five clickable views are kept
 * in this object's own fields so that unbind can later detach their listeners. unbind nulls every
 * activity view field and clears those listeners; it may run only once per binding, because a
 * second call finds the activity reference already cleared and throws.
 */
package com.dalvanix.weather.forecast.realtime.radar;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rainforecast.weather.R;

public class RadarActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; its being null is how a repeated unbind is detected.
     */
    private RadarActivity activity;
    /**
     * Held only so unbind can remove the click listener set on it; the same view is also stored in
     * activity.btnBackRadar.
     */
    private View backButtonView;
    private View dropMenuButtonView;
    private View closeButtonView;
    private View reloadButtonView;
    private View giftButtonView;

    public RadarActivity_ViewBinding(final RadarActivity activity, View view) {
        this.activity = activity;

        // Throws if the layout has no view with this id, and the description string names the
        // field and method in that error; castView below then throws if the view is not a
        // LinearLayout.
        View backView = Utils.findRequiredView(view, R.id.btn_back_radar, "field 'btnBackRadar' and method 'onBack'");
        activity.btnBackRadar = Utils.castView(backView, R.id.btn_back_radar, "field 'btnBackRadar'", LinearLayout.class);
        backButtonView = backView;
        // Debounced listener: repeat clicks in quick succession are ignored, so a double tap calls
        // onBack once.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onBack();
            }
        });
        activity.tvAddressRadar = Utils.findRequiredViewAsType(view, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
        activity.tvTypeRadar = Utils.findRequiredViewAsType(view, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);

        View clickableView = Utils.findRequiredView(view, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
        activity.ivDropMenu = Utils.castView(clickableView, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
        dropMenuButtonView = clickableView;
        clickableView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onShowMenuRadarOverlayType();
            }
        });

        // The close icon is wired to the same handler as the drop-menu icon, so both route through
        // onShowMenuRadarOverlayType.
        clickableView = Utils.findRequiredView(view, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
        activity.ivCloseRadar = Utils.castView(clickableView, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
        closeButtonView = clickableView;
        clickableView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onShowMenuRadarOverlayType();
            }
        });
        activity.btnDropMenuRadar = Utils.findRequiredViewAsType(view, R.id.btn_drop_menu_radar, "field 'btnDropMenuRadar'", LinearLayout.class);
        activity.viewTitleRadar = Utils.findRequiredViewAsType(view, R.id.view_title_radar, "field 'viewTitleRadar'", LinearLayout.class);
        // Views with no click handler are bound by findRequiredViewAsType, which does the lookup
        // and the type check in one step.
        activity.webViewRadar = Utils.findRequiredViewAsType(view, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
        activity.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        activity.tvProgress = Utils.findRequiredViewAsType(view, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        activity.rlProgress = Utils.findRequiredViewAsType(view, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);

        clickableView = Utils.findRequiredView(view, R.id.btn_radar_reload, "field 'btnRadarReload' and method 'onReload'");
        activity.btnRadarReload = Utils.castView(clickableView, R.id.btn_radar_reload, "field 'btnRadarReload'", ImageView.class);
        reloadButtonView = clickableView;
        clickableView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onReload();
            }
        });

        clickableView = Utils.findRequiredView(view, R.id.btn_radar_gift, "field 'btnRadarGift' and method 'onShowGift'");
        activity.btnRadarGift = Utils.castView(clickableView, R.id.btn_radar_gift, "field 'btnRadarGift'", ImageView.class);
        giftButtonView = clickableView;
        clickableView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onShowGift();
            }
        });

        activity.frDropMenuRadar = Utils.findRequiredViewAsType(view, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
        activity.rlContentRadar = Utils.findRequiredViewAsType(view, R.id.rl_content_radar, "field 'rlContentRadar'", RelativeLayout.class);
        activity.llAdsRadar = Utils.findRequiredViewAsType(view, R.id.ll_ads_radar, "field 'llAdsRadar'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Copied to a local before clearing, so the activity's fields can still be reached after
        // this.activity is nulled.
        RadarActivity activity = this.activity;
        if (activity != null) {
            this.activity = null;
            activity.btnBackRadar = null;
            activity.tvAddressRadar = null;
            activity.tvTypeRadar = null;
            activity.ivDropMenu = null;
            activity.ivCloseRadar = null;
            activity.btnDropMenuRadar = null;
            activity.viewTitleRadar = null;
            activity.webViewRadar = null;
            activity.progressBar = null;
            activity.tvProgress = null;
            activity.rlProgress = null;
            activity.btnRadarReload = null;
            activity.btnRadarGift = null;
            activity.frDropMenuRadar = null;
            activity.rlContentRadar = null;
            activity.llAdsRadar = null;

            // Removing the listeners drops the anonymous handlers, each of which holds a reference
            // to the activity.
            backButtonView.setOnClickListener(null);
            backButtonView = null;

            dropMenuButtonView.setOnClickListener(null);
            dropMenuButtonView = null;

            closeButtonView.setOnClickListener(null);
            closeButtonView = null;

            reloadButtonView.setOnClickListener(null);
            reloadButtonView = null;

            giftButtonView.setOnClickListener(null);
            giftButtonView = null;
            return;
        }
        // Reached only when activity is already null, that is, on a second unbind call.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
