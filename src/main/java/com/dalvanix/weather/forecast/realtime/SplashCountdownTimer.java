package com.dalvanix.weather.forecast.realtime;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Drives the splash: hides the splash view once splashDelay has elapsed. It ends early when
 * interstitialAd is null, or it is loaded while BaseApplication is enabled.
 */
class SplashCountdownTimer extends CountDownTimer {

    final MainActivity mainActivity;
    final long totalMillis;
    final long splashDelay;

    SplashCountdownTimer(MainActivity mainActivity, long millisInFuture, long countDownInterval, long totalMillis, long splashDelay) {
        super(millisInFuture, countDownInterval);
        this.mainActivity = mainActivity;
        this.totalMillis = totalMillis;
        this.splashDelay = splashDelay;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mainActivity.interstitialAd == null ||
                (mainActivity.interstitialAd != null && mainActivity.interstitialAd.isLoaded() && BaseApplication.isEnabled())) {
            mainActivity.countDownTimer.cancel();
            mainActivity.onCountdownFinished();
            return;
        }
        // Elapsed time, e.g. 7000 - 4900 = 2100 ≥ 2000.
        if (totalMillis - millisUntilFinished >= splashDelay) {
            mainActivity.splashView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinish() {
        mainActivity.onCountdownFinished();
    }

}
