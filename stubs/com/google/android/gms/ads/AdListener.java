// Stand-in for Google Mobile Ads' AdListener, under the names its callers override:
// a() = onAdLoaded, b() = onAdClosed, c() = onAdOpened.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** onAdLoaded */
    public void a() {
    }

    /** onAdClosed */
    public void b() {
    }

    /** onAdOpened */
    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
