/*
 * Shows a radar map for one address in a WebView. The address name comes from the intent, and a
 * RadarPresenter loads data and calls back into showAddress and showRadarUrl. The page is loaded
 * either as inline HTML or from a URL. The map's size in dp is worked out from the screen, title
 * band, banner ad and navigation bar and written to RadarUrlHelper's static fields. A change in ad
 * or nav-bar height makes the presenter load the radar again. A drop-down menu picks the radar
 * type, and a 90-second timer stops a page load that has not finished.
 */
package com.dalvanix.weather.forecast.realtime.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalvanix.weather.forecast.realtime.AppConfig;
import com.dalvanix.weather.forecast.realtime.base.BaseActivity;
import com.dalvanix.weather.forecast.realtime.utils.DisplayUtils;
import com.dalvanix.weather.forecast.realtime.utils.NavBarHelper;
import com.dalvanix.weather.forecast.realtime.utils.ViewUtils;
import com.dalvanix.weather.forecast.realtime.utils.radar.RadarConfig;
import com.dalvanix.weather.forecast.realtime.utils.radar.RadarUrlHelper;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.models.AppSettings;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.radar.RadarType;
import com.dalvanix.weather.forecast.realtime.radar.view.RadarMenuView;
import com.rainforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarView {

    /**
     * True while the type menu is shown. toggleDropMenu and onRadarTypeChanged keep it in step
     * with the menu views.
     */
    private boolean dropMenuOpen = false;
    /**
     * Posted by startPageTimeout and removed by onPageFinished and onDestroy. If it runs, loading
     * stops and the progress overlay is hidden.
     */
    Runnable reloadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;
    private Context context;
    private RadarPresenter presenter;
    private Handler handler;
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;
    private String addressName;
    private RadarMenuView radarMenuView;
    /**
     * Set by onPageFinished and cleared by showRadarUrl. onRadarTypeChanged uses it to choose
     * between running a script and reloading.
     */
    private boolean webPageLoaded = false;
    private boolean navBarVisible = false;
    /**
     * Last applied heights: adHeight in dp, navBarHeight in pixels. updateLayoutSizes compares its
     * arguments against these, so callers assign them only after calling it.
     */
    private int adHeight = 0;
    private int navBarHeight = 0;
    private int spareCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;
        loadAddressFromIntent();
        presenter = new RadarPresenter(context, addressName);
        presenter.attachView(this);
        // The presenter must exist before this call because updateLayoutSizes may use it. The (0,
        // 0) arguments match the initial fields, so nothing reloads here and refresh does the
        // first load.
        updateLayoutSizes(0, 0);
        presenter.refresh();
        setupNavBarListener();
        loadAds();
    }

    private void loadAddressFromIntent() {
        Bundle bundle = getIntent().getExtras();
        // With no extras or no ADDRESS_NAME key, addressName stays null and the presenter is built
        // with null.
        if (bundle != null) {
            if (bundle.containsKey("ADDRESS_NAME")) {
                addressName = getIntent().getStringExtra("ADDRESS_NAME");
            }
        }
    }

    private void toggleDropMenu() {
        // Opening needs a network connection and shows a toast without one. Closing is always
        // allowed, and the flag flips only on the branch that changes the menu.
        if (!dropMenuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            dropMenuOpen = !dropMenuOpen;
            if (dropMenuOpen) {
                openDropMenu();
            } else {
                closeDropMenu();
            }
        }
    }

    private void openDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            // Each open adds a fresh RadarMenuView. closeDropMenu removes all children, so menus
            // don't pile up.
            radarMenuView = new RadarMenuView(getContext(), this);
            frDropMenuRadar.addView(radarMenuView);
        }
    }

    private void closeDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.btn_back_radar})
    void onBack() {
        onBackPressed();
    }

    @OnClick({R.id.btn_radar_reload})
    void onReload() {
        presenter.loadRadar();
    }

    @OnClick({R.id.btn_radar_gift})
    void onShowGift() {
        // The gift button shows the interstitial only when one exists and has finished loading.
        // Otherwise the tap does nothing.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    @Override
    public void onRadarTypeChanged(RadarType radarType) {
        // Reset before closeDropMenu so the next toggle opens the menu again.
        dropMenuOpen = false;
        tvTypeRadar.setText(radarType.title);
        closeDropMenu();
        // Once a page has loaded in the WebView, a type switch runs a script in that page.
        // Otherwise the whole radar is loaded again.
        if (webPageLoaded) {
            // The overlay and time list are built for the new type and passed in one script, run
            // through a javascript: URL in the current page.
            String radarOverlay = RadarUrlHelper.getRadarOverlay(getContext(), radarType.type);
            String radarTimeList = RadarUrlHelper.getRadarTimeList(radarType.type);
            String script = RadarUrlHelper.buildRadarScript(radarTimeList, radarOverlay);
            webViewRadar.loadUrl("javascript:" + script);
        } else {
            presenter.loadRadar();
        }
    }

    @Override
    public void showAddress(Address address) {
        if (address != null) tvAddressRadar.setText(address.getFormatted_address());
        // The type label comes from the stored radar type preference and is set even when address
        // is null.
        tvTypeRadar.setText(RadarUrlHelper.getRadarTypeName(context, PreferenceHelper.getRadarType(context)));
    }

    @Override
    public void showSettings(AppSettings settings) {

    }

    @Override
    public void showRadarUrl(String url) {
        // Cleared when a URL is handed over; onPageFinished sets it once the page has loaded.
        webPageLoaded = false;
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT); // transparent webview
        // When useHtmlData is on, the argument is HTML markup that is loaded directly, not a URL
        // to fetch.
        if (RadarConfig.useHtmlData) {
            webViewRadar.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
        } else {
            webViewRadar.loadUrl(url);
            webViewRadar.getSettings().setBuiltInZoomControls(true);
            webViewRadar.getSettings().setSupportZoom(true);
            webViewRadar.getSettings().setAllowContentAccess(true);
        }

        // These clients are set after the load call on every showRadarUrl, and each new pair
        // replaces the previous one.
        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // Progress 42 is shown as "42%".
                    String percent = newProgress + "%";
                    tvProgress.setText(percent);
                } catch (Exception e) {
                }

            }
        });
        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " + url);
                // Hides the WebView and shows the progress overlay while loading. onPageFinished
                // reverses both.
                webViewRadar.setVisibility(View.GONE);
                rlProgress.setVisibility(View.VISIBLE);
                startPageTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webPageLoaded = true;
                try {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                    // Created here when a page finishes before any timeout was posted, so
                    // removeCallbacks has a handler to act on.
                    if (handler == null) handler = new Handler();
                    handler.removeCallbacks(reloadTimeoutTask);
                } catch (Exception e) {

                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    private void startPageTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing first keeps at most one timeout pending when pages start back to back. 90000 ms
        // is 90 seconds.
        handler.removeCallbacks(reloadTimeoutTask);
        handler.postDelayed(reloadTimeoutTask, 90000);
    }

    public void loadAds() {
        // Hidden on every call, and nothing in this class shows it again.
        btnRadarGift.setVisibility(View.GONE);
        // With ads off or no network, no banner is created and the layout keeps the 0 dp ad height
        // from onCreate.
        if (!AppConfig.adsEnabled) return;
        if (UtilsLib.isNetworkConnect(context)) {
            // The banner is kept in this screen's own bannerAdView. onAdFailedToLoad reserves 0 dp
            // and hides it, and onAdLoaded reserves 50 dp and shows it.
            bannerAdView = ViewUtils.createBannerAd(getContext(), new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Called before adHeight is assigned, so updateLayoutSizes still sees the old
                    // height. It reloads the radar when that changes, for example from 50 to 0
                    // here or from 0 to 50 in onAdLoaded.
                    updateLayoutSizes(0, navBarHeight);
                    adHeight = 0;
                    if (bannerAdView != null)
                        bannerAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    updateLayoutSizes(50, navBarHeight);
                    adHeight = 50;
                    if (bannerAdView != null)
                        bannerAdView.setVisibility(View.VISIBLE);
                }
            });
            ViewUtils.addAdView(llAdsRadar, bannerAdView);
        }
    }

    private void setupNavBarListener() {
        // Only devices with soft keys hide the navigation bar and track its visibility.
        boolean isHasSoftKey = DisplayUtils.hasSoftKeys(getResources());
        if (isHasSoftKey) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // On an LGE Nexus 5 the bar is hidden but no listener is set, so navBarHeight stays 0.
            if (Build.MANUFACTURER.equalsIgnoreCase("LGE") && Build.MODEL.equalsIgnoreCase("Nexus 5")) {
                return;
            }
            NavBarHelper.setNavBarListener(this, new NavBarHelper.NavBarListener() {
                @Override
                public void onNavBarVisibilityChanged(boolean isVisible) {
                    // Acts only when the state changes, so repeated reports of the same visibility
                    // do nothing.
                    if (isVisible && !navBarVisible) {
                        navBarVisible = true;
                        // Pixels: real screen height minus usable height minus 48. For example,
                        // 1920 - 1794 - 48 = 78.
                        int height = DisplayUtils.getRealScreenHeight(getContext()) - DisplayUtils.getScreenHeight(getContext()) - 48;
                        // Called before navBarHeight is assigned, so updateLayoutSizes sees the
                        // change and reloads.
                        updateLayoutSizes(adHeight, height);
                        DebugLog.loge("navHeight: " + height);
                        navBarHeight = height;
                    } else if (!isVisible && navBarVisible) {
                        navBarVisible = false;
                        updateLayoutSizes(adHeight, 0);
                        navBarHeight = 0;
                    }
                }
            });
        }
    }

    // Sizes the radar map to the space left under the title bar, the ad and the navigation bar
    private void updateLayoutSizes(int adHeight, int navHeight) {
        // For example, with adHeight 50 the reserved band is 106 dp converted to pixels, and the
        // status bar height is then added to it.
        int range = UtilsLib.convertDPtoPixel(context, 56 + adHeight);
        int heightScreen = DisplayUtils.getScreenHeight(context) - (range + DisplayUtils.getStatusBarHeight(context));
        // With soft keys, the real screen height is used and navHeight (in pixels) is subtracted
        // along with the title bar and the ad.
        if (DisplayUtils.hasSoftKeys(getResources())) {
            // navHeight is already in pixels, so it is added to range without conversion.
            heightScreen = DisplayUtils.getRealScreenHeight(context) - (range + navHeight + DisplayUtils.getStatusBarHeight(context));
        }
        int widthScreen = DisplayUtils.getScreenWidth(context);
        // Stored in static fields, so the last computed size is shared with every other user of
        // RadarUrlHelper in the process.
        RadarUrlHelper.screenWidthDp = (int) UtilsLib.convertPixelsToDp(context, widthScreen);
        RadarUrlHelper.screenHeightDp = (int) UtilsLib.convertPixelsToDp(context, heightScreen);

        // Compares the arguments with fields the callers have not updated yet. A changed ad or nav
        // height triggers a reload, and equal values do not.
        if (this.adHeight != adHeight || navBarHeight != navHeight) {
            presenter.loadRadar();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Removes the pending timeout so it cannot run against this destroyed activity's
            // views.
            if (handler != null) handler.removeCallbacks(reloadTimeoutTask);
            webViewRadar.stopLoading();
            presenter.start();
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
