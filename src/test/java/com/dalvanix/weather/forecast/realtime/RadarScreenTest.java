/*
 * Tests RadarActivity opened from the home screen's drawer: the address and type it shows, the URL
 * its WebView loads (the place's coordinates, the saved type and the free map size in dp), the
 * type drop menu, reload, and its progress and time-out. The helpers build the activity from an
 * intent and read the WebView's last loaded URL through its shadow. fetch downloads that URL to
 * check the page served, and the SoftKeys shadow makes the device report on-screen keys for one
 * test. Robolectric's WebView loads nothing, so the tests call its clients' callbacks by hand.
 */
package com.dalvanix.weather.forecast.realtime;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.radar.RadarActivity;
import com.dalvanix.weather.forecast.realtime.utils.DisplayUtils;
import com.rainforecast.weather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The radar screen, opened from the drawer for the page on screen: the radar page for the place,
 * the saved type and the free screen size; the type menu; reload; progress and time-out.
 */
public class RadarScreenTest extends AppTestBase {

    /** Starts the app and opens the radar from the drawer's row, as a tap does. */
    private static RadarActivity openRadarFromDrawer() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        // Clicking the drawer row starts the radar for result; the intent it starts is passed on
        // as is.
        home.findViewById(R.id.llWeatherRadar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The radar is started with request code 888.
        assertEquals(888, started.requestCode);
        return openRadar(started.intent);
    }

    private static RadarActivity openRadar(Intent intent) {
        // setup runs through resume; the idle lets the load the activity posts happen.
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return radar;
    }

    private static String text(RadarActivity radar, int id) {
        return ((TextView) radar.findViewById(id)).getText().toString();
    }

    private static String loaded(RadarActivity radar) {
        // Null when the WebView never had a URL loaded.
        return shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    private static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes next() return the whole stream as one token; an empty body
            // throws instead of giving an empty string.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void theDrawerOpensTheRadarOfTheShownPlace() throws IOException {
        RadarActivity radar = openRadarFromDrawer();
        assertEquals("Hanoi,Vietnam", text(radar, R.id.tv_address_radar));
        assertEquals("Radar", text(radar, R.id.tv_type_radar));

        // The map's size in dp, less the status bar the app counts (Robolectric's window has none).
        String url = loaded(radar);
        View map = radar.findViewById(R.id.rl_content_radar);
        // The map height is cut by this before converting; for example, at density 3 a 1080-pixel
        // width is asked for as 360.
        int statusBar = DisplayUtils.getStatusBarHeight(radar);
        float density = radar.getResources().getDisplayMetrics().density;
        // The coordinates and type come from the shown place and the saved type; the size is
        // rounded to whole dp.
        assertTrue(url, url.startsWith(baseUrl + "/radar?lat=21.0285&lng=105.8542&type=radar&width="
                + Math.round(map.getWidth() / density) + "&height=" + Math.round((map.getHeight() - statusBar) / density) + "&"));
        String page = fetch(url);
        assertTrue(page.contains("<h3>Hanoi"));
        // The served page names the place and passes the type to its script.
        assertTrue(page.contains(", \"radar\");"));

        WebView webView = radar.findViewById(R.id.web_view_radar);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View progress = radar.findViewById(R.id.rl_progress);
        // The page start and 40% progress are fed in directly, so the progress view shows "40%".
        client.onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("40%", text(radar, R.id.tv_progress));
        // After 90 seconds with no finish, the time-out hides the progress view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void aPickedTypeIsSavedAndSwitchesTheOverlay() {
        RadarActivity radar = openRadarFromDrawer();
        WebView webView = radar.findViewById(R.id.web_view_radar);
        // Marking the page as finished lets a type change run a script instead of loading the page
        // again.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded(radar));

        radar.findViewById(R.id.iv_drop_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
        assertEquals(5, menu.getAdapter().getItemCount());
        // The menu has five types; row 1 is rain.
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals("rain", PreferenceHelper.getRadarType(radar));
        assertEquals("Rain", text(radar, R.id.tv_type_radar));
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        // The overlay switches through a script call with a string of digits and commas and the
        // type.
        assertTrue(loaded(radar), loaded(radar).matches("javascript:setRadarOverlay\\('[0-9,]+','rain'\\)"));

        radar.findViewById(R.id.btn_radar_reload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reload builds the URL again with the type now saved.
        assertTrue(loaded(radar), loaded(radar).contains("&type=rain&"));
    }

    /** Before the page has loaded there is no page to run the script in: the radar loads again. */
    @Test
    public void aTypePickedWhileThePageLoadsReloadsIt() {
        RadarActivity radar = openRadarFromDrawer();
        radar.findViewById(R.id.iv_drop_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
        // Row 2 is temperature; with no finished page the whole URL loads again.
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(loaded(radar), loaded(radar).contains("&type=temperature&"));
    }

    /** A phone with on-screen keys: the system's config_showNavigationBar is true. */
    @Implements(Resources.class)
    public static class SoftKeys extends ShadowResources {
        /**
         * The real Resources this shadow stands beside, used to reach its own getBoolean.
         */
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // True only for the system's config_showNavigationBar id; every other id goes to the
            // real getBoolean. @Direct skips this shadow, so the call does not loop back here.
            return id == Resources.getSystem().getIdentifier("config_showNavigationBar", "bool", "android")
                    || reflector(ResourcesReflector.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }

    private static int mapHeight(RadarActivity radar) {
        // Reads the height parameter from the last loaded URL; the assert fails when there is
        // none.
        Matcher height = Pattern.compile("&height=(\\d+)&").matcher(loaded(radar));
        assertTrue(loaded(radar), height.find());
        return Integer.parseInt(height.group(1));
    }

    /** With on-screen keys, the navigation bar's height in pixels, once it shows, is taken off the map. */
    @Test
    @Config(qualifiers = "xhdpi", shadows = SoftKeys.class)
    public void aShownNavigationBarIsTakenOffTheMap() {
        Display display = app().getSystemService(WindowManager.class).getDefaultDisplay();
        // The real display is made 48 + 96 pixels taller than the usable height the app reads.
        shadowOf(display).setRealHeight(DisplayUtils.getScreenHeight(app()) + 48 + 96);
        RadarActivity radar = openRadarFromDrawer();
        int before = mapHeight(radar);
        // A system UI visibility of 0 means the bars are shown, which makes the radar size the map
        // again.
        radar.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The bar's 96 pixels are 48 dp at this density.
        assertEquals(before - 48, mapHeight(radar));
    }

    /** A place with no saved match: the type still shows, and no radar loads (not even at 0,0). */
    @Test
    public void anUnknownPlaceShowsTheTypeAndNoRadar() {
        // An intent whose ADDRESS_NAME matches no saved place.
        RadarActivity radar = openRadar(new Intent(app(), RadarActivity.class).putExtra("ADDRESS_NAME", "Nowhere"));
        assertEquals("", text(radar, R.id.tv_address_radar));
        assertEquals("Radar", text(radar, R.id.tv_type_radar));
        // Null means the WebView was never told to load anything.
        assertNull(loaded(radar));
    }
}
