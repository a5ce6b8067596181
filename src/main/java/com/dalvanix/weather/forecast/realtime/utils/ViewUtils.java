package com.dalvanix.weather.forecast.realtime.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * SKELETON (contract for helpers): the ads' placement; bodies written by the utils helper.
 */
public class ViewUtils {
    private static UnsupportedOperationException todo() { return new UnsupportedOperationException("TODO"); }

    public static InterstitialAd createInterstitialAd(Context context, AdListener listener) { throw todo(); }
    public static AdView createTopBanner(Context context, AdListener listener) { throw todo(); }
    public static AdView createBottomBanner(Context context, AdListener listener) { throw todo(); }
    public static AdView createSideBanner(Context context, AdListener listener) { throw todo(); }
    public static AdView createBannerAd(Context context, AdListener listener) { throw todo(); }
    public static AdRequest createAdRequest(Context context) { throw todo(); }
    /** Puts the ad (may be null) in the container, taking it out of any earlier parent. */
    public static void addAdView(ViewGroup container, View adView) { throw todo(); }
    public static void showBanner(LinearLayout container, AdView adView) { throw todo(); }
    public static void addBanner(LinearLayout container, String adUnitId) { throw todo(); }
}
