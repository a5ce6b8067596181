/*
 * Creates AdMob views and requests. Each create method sets the unit id and the listener, then
 * starts loading at once, so load events reach the listener while the caller places the view.
 * addAdView is the one path by which ad views enter a container, and showBanner and addBanner both
 * route through it.
 */
package com.dalvanix.weather.forecast.realtime.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The ads' placement: builds and loads the interstitial and the banners (one ad unit id per slot;
 * the ids are placeholders) and puts a banner into its container.
 */
public class ViewUtils {

    public static InterstitialAd createInterstitialAd(Context context, AdListener listener) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId("interstitial");
        ad.setAdListener(listener);
        // Loading starts here, and the interstitial can be shown only once the listener reports
        // that it has loaded.
        ad.loadAd(createAdRequest(context));
        return ad;
    }

    private static AdView createBanner(Context context, String adUnitId, AdListener listener) {
        AdView adView = new AdView(context);
        // Every banner slot uses the fixed BANNER size.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(listener);
        adView.loadAd(createAdRequest(context));
        return adView;
    }

    public static AdView createTopBanner(Context context, AdListener listener) {
        return createBanner(context, "banner_top", listener);
    }

    public static AdView createBottomBanner(Context context, AdListener listener) {
        return createBanner(context, "banner_bottom", listener);
    }

    public static AdView createSideBanner(Context context, AdListener listener) {
        return createBanner(context, "banner_side", listener);
    }

    public static AdView createBannerAd(Context context, AdListener listener) {
        return createBanner(context, "banner", listener);
    }

    public static AdRequest createAdRequest(Context context) {
        // Each call builds a fresh request with no targeting options set.
        return new AdRequest.Builder().build();
    }

    /** Puts the ad (may be null) in the container, taking it out of any earlier parent. */
    public static void addAdView(ViewGroup container, View adView) {
        if (adView == null) {
            return;
        }
        // A view can have only one parent, and addView throws IllegalStateException for a view
        // still attached elsewhere. Detaching it first lets one banner move between containers.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);
        // The container becomes visible only once an ad view is in it; with a null ad the method
        // returns early and the container keeps its visibility.
        container.setVisibility(View.VISIBLE);
    }

    public static void showBanner(LinearLayout container, AdView adView) {
        addAdView(container, adView);
    }

    public static void addBanner(LinearLayout container, String adUnitId) {
        // No listener is set, so load results of this banner are not reported to anyone.
        addAdView(container, createBanner(container.getContext(), adUnitId, null));
    }
}
