package com.dalvanix.weather.forecast.realtime;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvanix.weather.forecast.realtime.activities.MyLocationActivity;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.Preference;
import com.dalvanix.weather.forecast.realtime.service.FetchAddressIntentService;
import com.dalvanix.weather.forecast.realtime.service.LocationService;
import com.rainforecast.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Places: the place picker opened from the toolbar's title (saved places, adding one found by name
 * or among the famous cities, removing, choosing); the current place found by GPS (the permission,
 * LocationService over the LocationManager, then the Geocoder or else the web reverse geocoding);
 * the current place by IP address when GPS gives nothing; the current-location button and the GPS
 * dialogs around it. The device's fix is set through Robolectric's LocationManager shadow and the
 * Geocoder's answer through a shadow of its own, since Robolectric's keeps an answer per Geocoder.
 */
@Config(shadows = PlacesTest.AnsweringGeocoder.class)
public class PlacesTest extends AppTestBase {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The Geocoder of every service: it answers the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    @Before
    public void noGeocoderAnswer() {
        AnsweringGeocoder.answer = new ArrayList<>();
    }

    private static LocationManager locationManager() {
        return app().getSystemService(LocationManager.class);
    }

    /** The device's last fix, where the GPS provider is. */
    private static void setFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static Address geocoderAddress(String... lines) {
        Address address = new Address(Locale.US);
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        return address;
    }

    private static String title(MainActivity home) {
        return ((TextView) home.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Runs the service the app started last of this class; null when it started none. */
    private static Intent nextStarted(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the location service the app started and the address service it starts on its fix. */
    private static void runLocationService() {
        Robolectric.buildService(LocationService.class, nextStarted(LocationService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(FetchAddressIntentService.class, nextStarted(FetchAddressIntentService.class)).create().startCommand(0, 1);
    }

    private static void grantLocation(MainActivity home) {
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(1004, asked.requestCode);
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(1004, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** The screen the home screen started last for this request code, or null. */
    private static ShadowActivity.IntentForResult startedForResult(MainActivity home, int requestCode) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(home).getNextStartedActivityForResult()) != null && started.requestCode != requestCode) {
        }
        return started;
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_location_name)).getText().toString();
    }

    /** The picker's rows: the saved places are added, removed and chosen; the home pager follows. */
    @Test
    public void thePickerAddsRemovesAndChoosesPlaces() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        home.findViewById(R.id.llTitleToolbar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(110, started.requestCode);
        MyLocationActivity picker = Robolectric.buildActivity(MyLocationActivity.class, started.intent).setup().get();
        ListView saved = picker.findViewById(R.id.lv_saved_locations);
        ListView found = picker.findViewById(R.id.lv_found_locations);
        assertEquals(0, saved.getAdapter().getCount());
        assertEquals(28, found.getAdapter().getCount());
        assertEquals("Tokyo, Japan", name(found, 2));

        found.performItemClick(null, 2, 2);
        ((EditText) picker.findViewById(R.id.et_search_location)).setText("oslo");
        picker.findViewById(R.id.btn_search_location).performClick();
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("Oslo, Norway", name(found, 0));
        found.performItemClick(null, 0, 0);
        assertEquals("Tokyo, Japan", name(saved, 0));
        assertEquals("Oslo, Norway", name(saved, 1));
        saved.getAdapter().getView(0, null, saved).findViewById(R.id.iv_remove_location).performClick();
        assertEquals(1, Preference.getAddressList(app()).size());
        saved.performItemClick(null, 0, 0);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent answer = shadowOf(picker).getResultIntent();
        assertEquals("Oslo, Norway", answer.getStringExtra("KEY_FORMATTED_ADDRESS"));
        assertTrue(answer.getBooleanExtra("KEY_ADDRESS_LIST_BE_CHANGED", false));
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, answer);
        waitFor(() -> shownPage(home) != null);
        assertEquals("Oslo, Norway", title(home));
        assertEquals(2, ((android.support.v4.view.ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
    }

    /** Granted the location asked for at start, the GPS fix is named by the Geocoder and shown. */
    @Test
    public void theGrantedGpsFixIsNamedByTheGeocoderAndShown() {
        setFix(48.8566, 2.3522);
        AnsweringGeocoder.answer.add(geocoderAddress("1 Rue de Rivoli, 75001 Paris, France", "1 Rue de Rivoli", "1er", "Paris", "France"));
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        assertEquals("Hanoi,Vietnam", title(home));

        grantLocation(home);
        runLocationService();
        waitFor(() -> title(home).equals("Paris, France"));
        com.dalvanix.weather.forecast.realtime.models.Location.Address current = ApplicationModules.getCurrentAddress(app());
        assertEquals("Paris, France", current.getFormatted_address());
        assertTrue(current.isCurrentAddress);
        assertEquals(48.8566, current.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(2.3522, current.getGeometry().getLocation().getLng(), 1e-9);
        waitFor(() -> shownPage(home) != null);
    }

    private static void saveCurrentPlace(String name, double lat, double lng) {
        com.dalvanix.weather.forecast.realtime.models.Location.Address place = new com.dalvanix.weather.forecast.realtime.models.Location.Address(name, false);
        place.isCurrentAddress = true;
        place.setGeometry(new com.dalvanix.weather.forecast.realtime.models.Location.Geometry(new com.dalvanix.weather.forecast.realtime.models.Location.Location(lat, lng)));
        com.dalvanix.weather.forecast.realtime.database.PreferenceHelper.saveObjectSPR(place, "KEY_OBJECT_ADDRESS", app());
    }

    /** The web's geocoding answers fail as they are sent. */
    private static void failGeocoding() {
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("/geocode/")) {
                request.deliverError(new com.android.volley.VolleyError("refused"));
                request.cancel();
            }
        });
    }

    /** A fix neither the Geocoder nor the web can name: the place found by IP address is used. */
    @Test
    public void aFixNoOneCanNameGivesWayToTheIpPlace() {
        saveCurrentPlace("Oslo, Norway", 59.9139, 10.7522);
        shadowOf(app()).grantPermissions(LOCATION);
        setFix(59.9139, 10.7522);
        failGeocoding();
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        assertEquals("Oslo, Norway", title(home));
        runLocationService();
        waitFor(() -> title(home).equals("Hanoi,Vietnam"));
        com.dalvanix.weather.forecast.realtime.models.Location.Address current = ApplicationModules.getCurrentAddress(app());
        assertTrue(current.isCurrentAddress);
        assertEquals(21.0285, current.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(105.8542, current.getGeometry().getLocation().getLng(), 1e-9);
    }

    /** The button asks for the permission, then for GPS (the settings dialog and screen), then locates. */
    @Test
    public void theLocationButtonAsksPermissionThenGpsThenLocates() {
        setFix(48.8566, 2.3522);
        AnsweringGeocoder.answer.add(geocoderAddress("1 Rue de Rivoli, 75001 Paris, France", "1 Rue de Rivoli", "1er", "Paris", "France"));
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        home.findViewById(R.id.ivLocation).performClick();
        grantLocation(home);
        Dialog gps = ShadowDialog.getLatestDialog();
        System.out.println("GPS: " + texts(gps.getWindow().getDecorView()));
        ((AlertDialog) gps).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = startedForResult(home, 116);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        System.out.println("mode " + Settings.Secure.getInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, -7));
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        System.out.println("spinner: " + spinner + " " + texts(spinner.getWindow().getDecorView()));
        runLocationService();
        waitFor(() -> title(home).equals("Paris, France"));
        System.out.println("spinner: " + spinner.isShowing());
    }
}
