/*
 * Tests of how the device position becomes a city and a state. deviceAt drives the GPS provider of
 * Robolectric's LocationManager shadow, and the app then runs a place lookup on the server. Its
 * answer shows up in the profile's location row, the user_pref preferences and the sign-up
 * request, which is read back from the server's details endpoint. The network provider is turned
 * off in setUp, so GPS alone decides whether location is on. Each test waits for the lookup's
 * progress dialogs to close before checking results, and the last test calls
 * SearchPlaceFromLocationTask directly to pin down which address component becomes the city.
 */
package com.calvevik.prilo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;
import com.calvevik.prilo.util.RetrieveFusedLocation;
import com.calvevik.prilo.webservice.SearchPlaceFromLocationTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import prilo.standin.PriloStandInServer;

/** The city from the device location, its join in sign-up, and the address rules. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private PriloStandInServer server;
    /**
     * The shadow of the application's LocationManager, kept from setUp so deviceAt can switch GPS
     * on or off and post fixes.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With the network provider off, turning GPS off in deviceAt means location is off
        // altogether.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The device is at lat,lng (GPS on), or has location off when lat is NaN. */
    private void deviceAt(double lat, double lng) {
        // GPS is enabled only for a real latitude; NaN disables it and returns before any fix is
        // posted.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, !Double.isNaN(lat));
        if (Double.isNaN(lat))
            return;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Posts the fix through the shadow manager, which makes it the position the app then
        // reads.
        locations.simulateLocation(fix);
    }

    /** Waits until no progress dialog shows: the place lookup and the update it sends are answered. */
    private static void awaitDialogs() throws InterruptedException {
        TestSupport.settle();
        // At most five extra waits, and none once the latest dialog is gone or was never shown.
        for (int i = 0; i < 5 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++)
            TestSupport.awaitCallback();
    }

    @Test
    public void locationRowSetsTheCityAfterPermissionAndAfterTurningLocationOn() throws Exception {
        // The location row sits behind login, so a token is stored first.
        TestSupport.logIn();
        // "3" in the tabvalue extra selects the main tab that holds the location row.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tabvalue", "3")).setup().get();
        TestSupport.settle();
        TextView city = main.findViewById(R.id.txtToggleLocation);
        SharedPreferences user = main.getSharedPreferences("user_pref", 0);

        // The device position is set before the tap, so the fix is already there once permission
        // is granted.
        deviceAt(12.9352, 77.6245);
        main.findViewById(R.id.relToggleLocation).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The request is answered with its own code and permissions, so the activity handles it as
        // the one it made.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        awaitDialogs();
        assertEquals("Bengaluru", city.getText().toString());
        // The state from the lookup is saved in user_pref alongside the city shown on screen.
        assertEquals("Karnataka", user.getString("user_state", ""));

        deviceAt(Double.NaN, 0);
        main.findViewById(R.id.relToggleLocation).performClick();
        // With location off, tapping the row opens the system location settings instead of looking
        // up a place.
        Intent prompt = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, prompt.getAction());
        // Location is turned on before the result comes back, as if the user had switched it on in
        // settings.
        deviceAt(19.0544, 72.8402);
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, null);
        awaitDialogs();
        assertEquals("Mumbai", city.getText().toString());
        assertEquals("Mumbai", user.getString("user_city", ""));
    }

    @Test
    public void signUpSendsTheCityAndStateOfTheDevice() throws Exception {
        // Permissions are granted before the form is built, so the form reads the position while
        // it starts up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        deviceAt(17.4156, 78.4347);
        // The form starts its own lookup without any tap.
        CreateProfileActivity form = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
        awaitDialogs();
        assertSignUpSendsHyderabad(form);
    }

    /** The settings screen answers RESULT_CANCELED on a device, even when location was turned on there. */
    @Test
    public void signUpStartedWithLocationOffSendsTheCityOnceLocationIsOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        deviceAt(Double.NaN, 0);
        CreateProfileActivity form = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
        // With location off, the form opens the settings prompt straight away.
        Intent prompt = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, prompt.getAction());
        deviceAt(17.4156, 78.4347);
        shadowOf(form).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        awaitDialogs();
        assertSignUpSendsHyderabad(form);
    }

    /**
     * Fills every field with valid values and a number the seeded data does not use, so the
     * sign-up creates user "2".
     */
    private static void assertSignUpSendsHyderabad(CreateProfileActivity form) throws Exception {
        ((EditText) form.findViewById(R.id.edt_first_name)).setText("Asha");
        ((EditText) form.findViewById(R.id.edt_last_name)).setText("Rao");
        ((EditText) form.findViewById(R.id.edt_mobile_number)).setText("+91 9000000001");
        ((EditText) form.findViewById(R.id.edt_email)).setText("asha.rao@example.com");
        ((EditText) form.findViewById(R.id.edt_pin)).setText("4321");
        // Called directly with a null view rather than through the button.
        form.onClickSignUp(null);

        String answer = "";
        // Polls every 100 ms for up to 10 s until the details answer contains the new user's first
        // name, which shows the sign-up has been stored.
        for (long end = System.currentTimeMillis() + 10_000; !answer.contains("Asha") && System.currentTimeMillis() < end; Thread.sleep(100)) {
            // The base URL is read from the prilo.app.url system property; each round opens a new
            // connection and posts the user id as JSON.
            HttpURLConnection details = (HttpURLConnection) new URL(System.getProperty("prilo.app.url") + "/consumer/details").openConnection();
            details.setDoOutput(true);
            try (OutputStream out = details.getOutputStream()) {
                out.write("{\"user_id\":\"2\"}".getBytes("UTF-8"));
            }
            answer = new String(details.getInputStream().readAllBytes(), "UTF-8");
        }
        // The whole answer is passed as the failure message, so a mismatch shows what the server
        // actually sent.
        assertTrue(answer, answer.contains("\"location_city\":\"Hyderabad\"") && answer.contains("\"location_state\":\"Telangana\""));
    }

    /**
     * A locality wins over a sublocality listed before it and over the district; without a
     * locality the district is the city; with no place nearby both are "".
     */
    @Test
    public void addressComponentRules() throws Exception {
        // The activity only supplies the context the task needs.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final List<String> found = new ArrayList<>();
        RetrieveFusedLocation.SearchPlaceListener listener = new RetrieveFusedLocation.SearchPlaceListener() {
            @Override
            public void searchPlaceLocation(String city, String state) {
                // Each lookup appends "city/state", so an empty result shows as "/".
                found.add(city + "/" + state);
            }
        };
        // The four points are checked in order, and their results are compared as one list.
        String[] where = {"17.4156,78.4347", "17.4483,78.3915", "17.5960,78.5730", "17.5000,78.5000"};
        for (String location : where) {
            int before = found.size();
            new SearchPlaceFromLocationTask(activity, listener).execute(location);
            // Each lookup is waited on until the listener adds its entry, for up to 10 s, so the
            // entries keep the same order as the points.
            for (long end = System.currentTimeMillis() + 10_000; found.size() == before && System.currentTimeMillis() < end; )
                TestSupport.settle();
        }
        // The first two points give a locality, the third falls back to its district, and the
        // fourth finds no place, so its city and state are both empty.
        assertEquals("[Hyderabad/Telangana, Hyderabad/Telangana, Medchal-Malkajgiri/Telangana, /]", found.toString());
    }
}
