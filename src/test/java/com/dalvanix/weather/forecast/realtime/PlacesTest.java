/*
 * Exercises how the app picks places and finds the current one, end to end under Robolectric. Each
 * test first sets the GPS fix, the Geocoder's answer and the location mode, and may watch or fail
 * web requests through a Volley queue listener. The test then plays the system's part: it answers
 * the permission request, runs LocationService and then FetchAddressIntentService with the intents
 * the app recorded, and idles the main looper so their results reach the activity. The checks read
 * the toolbar title, the pager's page, the saved current address and the dialogs shown.
 * nextStarted and startedForResult consume Robolectric's queues of recorded starts, so the order
 * of those calls matters.
 */
package com.dalvanix.weather.forecast.realtime;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvanix.weather.forecast.realtime.activities.MyLocationActivity;
import com.dalvanix.weather.forecast.realtime.database.ApplicationModules;
import com.dalvanix.weather.forecast.realtime.database.Preference;
import com.dalvanix.weather.forecast.realtime.database.PreferenceHelper;
import com.dalvanix.weather.forecast.realtime.fragments.NavigationDrawerFragment;
import com.dalvanix.weather.forecast.realtime.models.Location.Address;
import com.dalvanix.weather.forecast.realtime.models.Location.Geometry;
import com.dalvanix.weather.forecast.realtime.models.Location.Location;
import com.dalvanix.weather.forecast.realtime.models.weather.WeatherEntity;
import com.dalvanix.weather.forecast.realtime.service.FetchAddressIntentService;
import com.dalvanix.weather.forecast.realtime.service.LocationService;
import com.dalvanix.weather.forecast.realtime.utils.WeatherUtils;
import com.rainforecast.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Places: the picker (from the toolbar's title, the drawer's row); the current place by GPS
 * (permission, LocationService, the Geocoder or else the web) and by IP address when GPS gives
 * nothing; the current-location button and its GPS dialogs. The fix is set through Robolectric's
 * LocationManager shadow, the Geocoder's answer through a shadow of its own (Robolectric's keeps
 * one per Geocoder object).
 */
@Config(shadows = PlacesTest.AnsweringGeocoder.class)
public class PlacesTest extends AppTestBase {
    /**
     * Both permissions, always in this order; answerLocation reports one result per name in the
     * same order.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Every Geocoder answers the addresses a test gives. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        static List<android.location.Address> answer = new ArrayList<>();

        /**
         * Stands in for Geocoder.getFromLocation; latitude, longitude and maxResults are all
         * ignored.
         */
        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    /** No Geocoder answer; location mode high accuracy. */
    @Before
    public void highAccuracy() {
        AnsweringGeocoder.answer = new ArrayList<>();
        // High accuracy keeps the button away from the low-accuracy settings prompt; only
        // theLocationButtonsOtherBranches switches to sensors-only mode.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    private static LocationManager locationManager() {
        return app().getSystemService(LocationManager.class);
    }

    private static void setFix(double latitude, double longitude) {
        // The fix is stamped with the current time and becomes the GPS provider's last known
        // location in the LocationManager shadow.
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A fix in Paris, and the Geocoder's lines for it: street, city, country. */
    private static void setFixInParis() {
        // The tests expect these three Geocoder lines to be shown as Paris, France.
        setFix(48.8566, 2.3522);
        android.location.Address found = new android.location.Address(Locale.US);
        String[] lines = {"1 Rue de Rivoli", "Paris", "France"};
        for (int i = 0; i < lines.length; i++) {
            found.setAddressLine(i, lines[i]);
        }
        AnsweringGeocoder.answer = Collections.singletonList(found);
    }

    /** The requests to URLs with this part, as they are queued; failed at once when asked. */
    private static List<String> requests(String part, boolean fail) {
        List<String> urls = new ArrayList<>();
        // The listener is added to the app's shared request queue and stays for the rest of the
        // test; the returned list fills as the app queues requests, so callers check it after the
        // app has run or poll it with waitFor.
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains(part)) {
                urls.add(request.getUrl());
                if (fail) {
                    // A failed request gets its error at once and is cancelled, so no real
                    // response follows.
                    request.deliverError(new VolleyError("refused"));
                    request.cancel();
                }
            }
        });
        return urls;
    }

    private static String where(Address place) {
        // Joins latitude and longitude with a comma, e.g. 48.8566,2.3522, for comparing with
        // expected coordinates.
        return place.getGeometry().getLocation().getLat() + "," + place.getGeometry().getLocation().getLng();
    }

    private static Address place(String name, boolean current, double lat, double lng) {
        // The second constructor argument is false for every place built here; current sets
        // isCurrentAddress, which the tests read back.
        Address place = new Address(name, false);
        place.isCurrentAddress = current;
        place.setGeometry(new Geometry(new Location(lat, lng)));
        return place;
    }

    private static String title(MainActivity home) {
        return ((TextView) home.findViewById(R.id.tvTitle)).getText().toString();
    }

    private static ViewPager pager(MainActivity home) {
        return home.findViewById(R.id.pager);
    }

    /** The last started service of this class, or null. */
    private static Intent nextStarted(Class<?> service) {
        Intent intent;
        // Entries of other classes are taken off the queue and dropped, so no later call can find
        // them; the first match is returned, or null once the queue is empty.
        while ((intent = shadowOf(app()).getNextStartedService()) != null && !intent.getComponent().getClassName().equals(service.getName())) {
        }
        return intent;
    }

    /** Runs the address service LocationService started, until it has answered. */
    private static void runAddressService() {
        // Idling first lets LocationService's posted work run, which records the start of
        // FetchAddressIntentService.
        shadowOf(Looper.getMainLooper()).idle();
        IntentServiceController<FetchAddressIntentService> fetch = Robolectric.buildIntentService(FetchAddressIntentService.class,
                nextStarted(FetchAddressIntentService.class)).create().startCommand(0, 1);
        // The intent service does its work off the main thread, so the test waits until it stops
        // itself.
        waitFor(() -> shadowOf(fetch.get()).isStoppedBySelf());
        // A second idle delivers the service's answer on the main thread, where the title and
        // pager change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the location service the app started, then the address service it starts on its fix. */
    private static void runLocationService() {
        // LocationService is created and sent one start command with the intent the app recorded;
        // the address service it starts is run next.
        Robolectric.buildService(LocationService.class, nextStarted(LocationService.class)).create().startCommand(0, 1);
        runAddressService();
    }

    /** Answers the location permission the app asked for last, as the system's dialog does. */
    private static void answerLocation(MainActivity home, int result) {
        // Robolectric records a permission request as an activity started for result with the
        // app's request code, here 1004.
        ShadowActivity.IntentForResult asked = startedForResult(home, 1004);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting before the result arrives makes later permission checks agree with the
            // answer; a denial grants nothing.
            shadowOf(app()).grantPermissions(LOCATION);
        }
        // The result carries the permission extras: the two names and one result for each, in the
        // same order.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", LOCATION)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
        // Idling runs whatever the activity posts in reply to the answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowActivity.IntentForResult startedForResult(MainActivity home, int requestCode) {
        ShadowActivity.IntentForResult started;
        // Results started with other request codes are skipped and dropped; null is returned once
        // none are left.
        while ((started = shadowOf(home).getNextStartedActivityForResult()) != null && started.requestCode != requestCode) {
        }
        return started;
    }

    private static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void tap(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling runs what the click posts, such as opening the settings screen or closing the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(ListView list, int row) {
        // Builds the row view afresh from the adapter, so the text matches the list's data at the
        // time of the call.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_location_name)).getText().toString();
    }

    /** The picker adds a famous city and one found by name, removes one, chooses one; the pager follows. */
    @Test
    public void thePickerAddsRemovesAndChoosesPlaces() {
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        // Tapping the toolbar title records the picker started for result with code 110; the
        // picker itself is built by hand from that intent.
        home.findViewById(R.id.llTitleToolbar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(110, started.requestCode);
        MyLocationActivity picker = Robolectric.buildActivity(MyLocationActivity.class, started.intent).setup().get();
        ListView saved = picker.findViewById(R.id.lv_saved_locations);
        ListView found = picker.findViewById(R.id.lv_found_locations);
        // Before any search the found list holds 28 rows, and row 2 is Tokyo, Japan.
        assertEquals(28, found.getCount());
        assertEquals("Tokyo, Japan", row(found, 2));

        // Tapping a found row saves it, so Tokyo becomes saved row 0.
        found.performItemClick(null, 2, 2);
        ((EditText) picker.findViewById(R.id.et_search_location)).setText("oslo");
        picker.findViewById(R.id.btn_search_location).performClick();
        // The name search answers off the main thread, so the test waits until the list holds the
        // single match.
        waitFor(() -> found.getCount() == 1);
        assertEquals("Oslo, Norway", row(found, 0));
        found.performItemClick(null, 0, 0);
        assertEquals("Tokyo, Japan", row(saved, 0));
        assertEquals("Oslo, Norway", row(saved, 1));
        // Removing saved row 0 (Tokyo) leaves only Oslo in the stored list.
        saved.getAdapter().getView(0, null, saved).findViewById(R.id.iv_remove_location).performClick();
        assertEquals(1, Preference.getAddressList(app()).size());
        // Choosing a saved row finishes the picker with the place's name and a flag saying the
        // list changed.
        saved.performItemClick(null, 0, 0);

        assertTrue(picker.isFinishing());
        Intent answer = shadowOf(picker).getResultIntent();
        assertEquals("Oslo, Norway", answer.getStringExtra("KEY_FORMATTED_ADDRESS"));
        assertTrue(answer.getBooleanExtra("KEY_ADDRESS_LIST_BE_CHANGED", false));
        // The picker's result is handed to the activity by hand, as the system would pass it back.
        shadowOf(home).receiveResult(started.intent, shadowOf(picker).getResultCode(), answer);
        waitFor(() -> shownPage(home) != null);
        assertEquals("Oslo, Norway", title(home));
        // The chosen place must be both the title and the pager's page 2.
        assertEquals(2, pager(home).getCurrentItem());
    }

    /** Granted the location asked for at start, the GPS fix is named by the Geocoder and shown
     * with its own weather, not the weather kept for the IP place. */
    @Test
    public void theGrantedGpsFixIsNamedByTheGeocoderAndShown() {
        setFixInParis();
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        // Until the permission is answered, the title is the place the IP lookup gives.
        assertEquals("Hanoi,Vietnam", title(home));

        // Registered before the permission is answered, so the forecast request for the Paris
        // coordinates is caught.
        List<String> parisForecasts = requests("/forecast/48.8566,2.3522", false);
        answerLocation(home, PackageManager.PERMISSION_GRANTED);
        runLocationService();
        // A broadcast with this action must have been sent on the way from fix to title.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(sent -> "com.droidteam.weather.location.service".equals(sent.getAction())));
        assertEquals("Paris, France", title(home));
        Address current = ApplicationModules.getCurrentAddress(app());
        assertEquals("Paris, France", current.getFormatted_address());
        assertTrue(current.isCurrentAddress);
        assertEquals("48.8566,2.3522", where(current));
        // The forecast request, the page and the saved weather arrive at different times, so all
        // three are awaited together.
        waitFor(() -> !parisForecasts.isEmpty() && shownPage(home) != null
                && ApplicationModules.getInstance().getWeatherData(app(), ApplicationModules.CURRENT_ADDRESS) != null);
        WeatherEntity paris = ApplicationModules.getInstance().getWeatherData(app(), ApplicationModules.CURRENT_ADDRESS);
        assertEquals("Paris, France", paris.getAddressFormatted());
        // The page shows the rounded Celsius value with no unit.
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(paris.getCurrently().getTemperature())) + "",
                ((TextView) shownPage(home).findViewById(R.id.tvTemperature)).getText().toString());
    }

    /** A failed connection to the location service hands the search to the IP address. */
    @Test
    public void aFailedLocationConnectionLooksUpTheIpAddress() {
        shadowOf(app()).grantPermissions(LOCATION);
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        List<String> ipRequests = requests("/ip", false);
        // The service is only created, not started, and the failure is fed straight to its
        // callback.
        LocationService service = Robolectric.buildService(LocationService.class, nextStarted(LocationService.class)).create().get();
        service.onConnectionFailed(new com.google.android.gms.common.ConnectionResult());
        shadowOf(Looper.getMainLooper()).idle();
        // The listener was added after the app started, so exactly one IP lookup must follow the
        // failure.
        assertEquals(1, ipRequests.size());
    }

    /** Without a Geocoder answer the fix is named by the web's reverse geocoding: region, country. */
    @Test
    public void withoutAGeocoderAnswerTheWebNamesTheFix() {
        shadowOf(app()).grantPermissions(LOCATION);
        // The @Before method left the Geocoder answer empty, so naming the fix falls to the web.
        setFix(48.8566, 2.3522);
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        runLocationService();
        // The web's name is region then country; it arrives through the request queue, so the
        // title is polled.
        waitFor(() -> title(home).equals("Île-de-France, France"));
    }

    /** From the drawer's row the picker keeps a place once, tells of a search that finds nothing,
     * and answers only a change; the drawer it locks is unlocked on the way back. */
    @Test
    public void thePickerKeepsAPlaceOnceAndAnswersOnlyAChange() {
        MainActivity home = startApp();
        // The drawer's location row opens the same picker, with request code 110, as the title
        // does.
        home.findViewById(R.id.navigation_drawer).findViewById(R.id.llLocation).performClick();
        Intent started = startedForResult(home, 110).intent;
        MyLocationActivity picker = Robolectric.buildActivity(MyLocationActivity.class, started).setup().get();
        ListView found = picker.findViewById(R.id.lv_found_locations);
        found.performItemClick(null, 2, 2);
        // The same found row tapped twice is saved only once.
        found.performItemClick(null, 2, 2);
        assertEquals(1, ((ListView) picker.findViewById(R.id.lv_saved_locations)).getCount());
        ((EditText) picker.findViewById(R.id.et_search_location)).setText("Atlantis");
        picker.findViewById(R.id.btn_search_location).performClick();
        // A search with no match ends in a toast, not a change to the list.
        waitFor(() -> "Location not found".equals(ShadowToast.getTextOfLatestToast()));
        // Back after a change answers RESULT_OK with the changed flag set.
        picker.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("KEY_ADDRESS_LIST_BE_CHANGED", false));

        // A second picker built from the same intent changes nothing, so back answers
        // RESULT_CANCELED.
        MyLocationActivity unchanged = Robolectric.buildActivity(MyLocationActivity.class, started).setup().get();
        unchanged.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());
        // The drawer stays locked closed while the picker is open; the activity unlocks it on any
        // result, even a cancelled one with no data.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(Gravity.START));
        shadowOf(home).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(Gravity.START));
    }

    /** A fix neither the Geocoder nor the web can name: the place found by IP address is used. */
    @Test
    public void aFixNoOneCanNameGivesWayToTheIpPlace() {
        // The saved current address is Oslo, so Oslo is the title at start, before any fix.
        PreferenceHelper.saveObjectSPR(place("Oslo, Norway", true, 59.9139, 10.7522), "KEY_OBJECT_ADDRESS", app());
        shadowOf(app()).grantPermissions(LOCATION);
        setFix(59.9139, 10.7522);
        // Every web reverse-geocoding request fails, and the Geocoder answer is empty, so nothing
        // can name the fix.
        requests("/geocode/", true);
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        assertEquals("Oslo, Norway", title(home));

        runLocationService();
        // The app falls back to the IP place; the IP place's coordinates, not the fix's, become
        // the current address.
        waitFor(() -> title(home).equals("Hanoi,Vietnam"));
        Address current = ApplicationModules.getCurrentAddress(app());
        assertTrue(current.isCurrentAddress);
        assertEquals("21.0285,105.8542", where(current));
    }

    /** The button asks for the permission, then for GPS (dialog, settings screen), then locates. */
    @Test
    public void theLocationButtonAsksPermissionThenGpsThenLocates() {
        setFixInParis();
        // GPS starts off, so the button's path reaches the GPS dialog.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        // The permission asked for at start is denied, and the test waits for the dialog that
        // follows to close.
        answerLocation(home, PackageManager.PERMISSION_DENIED);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The button asks again; once the permission is granted, GPS being off brings up the GPS
        // settings dialog.
        home.findViewById(R.id.ivLocation).performClick();
        answerLocation(home, PackageManager.PERMISSION_GRANTED);
        assertTrue(dialogText(), dialogText().startsWith("GPS settings\nGPS is off."));
        // Its positive button opens the system's location settings for result code 116.
        tap(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = startedForResult(home, 116);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // GPS is turned on before the settings screen returns, so the app finds it on even though
        // the result is cancelled.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        // A spinner shows while locating, and running the services dismisses it.
        assertEquals("Detecting your location…\n", dialogText());
        runLocationService();
        assertFalse(spinner.isShowing());
        assertEquals("Paris, France", title(home));
        // The fix the user asked for turns the pager to page 1.
        assertEquals(1, pager(home).getCurrentItem());
    }

    /** Only the fix the user asked for turns the pager to the current place; a later one leaves it. */
    @Test
    public void aLaterFixLeavesThePagerWhereTheUserIs() {
        // One saved place, Oslo, which the pager shows on page 2.
        Preference.saveAddressList(app(), Collections.singletonList(place("Oslo, Norway", false, 59.9139, 10.7522)));
        shadowOf(app()).grantPermissions(LOCATION);
        setFixInParis();
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        // The user is on page 2 when the button is pressed.
        pager(home).setCurrentItem(2);
        home.findViewById(R.id.ivLocation).performClick();
        runLocationService();
        // The fix asked for by the button turns the pager to page 1 and names Paris.
        assertEquals(1, pager(home).getCurrentItem());
        assertEquals("Paris, France", title(home));

        pager(home).setCurrentItem(2);
        // GPS turned off: the service names its last fix again.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // This second answer comes without a button press, so the pager stays on page 2 and the
        // title on Oslo.
        runAddressService();
        assertEquals(2, pager(home).getCurrentItem());
        assertEquals("Oslo, Norway", title(home));
    }

    /** The button stays when four saved places hide the add-location view. A denied permission or
     * GPS left off locate by IP address; low accuracy asks for the settings, its Cancel drops the
     * spinner; offline the network dialog shows. */
    @Test
    public void theLocationButtonsOtherBranches() {
        List<Address> saved = new ArrayList<>();
        // Four saved places, all at the same coordinates, are enough to hide the add-location
        // view.
        for (String city : new String[]{"Oslo", "Berlin", "Paris", "Tokyo"}) {
            saved.add(place(city, false, 59.9139, 10.7522));
        }
        Preference.saveAddressList(app(), saved);
        List<String> ipRequests = requests("/ip", false);
        MainActivity home = startApp();
        waitFor(() -> shownPage(home) != null);
        View button = home.findViewById(R.id.ivLocation);
        assertFalse(home.getAddLocationView().isShown());
        assertTrue(button.isShown());
        answerLocation(home, PackageManager.PERMISSION_DENIED);
        // The listener has counted since before the app started, and after the denial the count
        // stands at two.
        assertEquals(2, ipRequests.size());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        button.performClick();
        answerLocation(home, PackageManager.PERMISSION_GRANTED);
        // Declining to turn GPS on falls back to a third IP lookup, and LocationService is never
        // started.
        tap(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, ipRequests.size());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, nextStarted(LocationService.class));

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on but sensors-only mode, the app shows its low-accuracy prompt over the
        // spinner, so the spinner is the second-to-last dialog shown.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        button.performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog spinner = shown.get(shown.size() - 2);
        assertTrue(spinner.isShowing());
        assertTrue(dialogText(), dialogText().startsWith("Location mode is set to low accuracy."));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(spinner.isShowing());
        assertTrue(nextStarted(LocationService.class) != null);

        // With no active network, the button shows the network dialog instead of locating.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        button.performClick();
        assertTrue(dialogText(), dialogText().startsWith("No network connection\n"));
    }
}
