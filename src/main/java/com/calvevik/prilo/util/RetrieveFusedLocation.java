package com.calvevik.prilo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.webservice.SearchPlaceFromLocationTask;

/**
 * Finds the city and state the device is in. The location comes from the framework's
 * LocationManager: the last fix of an enabled provider, else one new fix. SearchPlaceFromLocationTask
 * then looks it up as "lat,lng" and hands city and state to the listener, once: the first fix wins.
 * Creating it starts the lookup, so callers create it only once both location permissions are granted.
 */
public class RetrieveFusedLocation implements MainActivity.EnableLocationListener, LocationListener {

    /**
     * Reports the city and state found for the device's location. Both are "" when the lookup
     * finds nothing.
     */
    public interface SearchPlaceListener {
        void searchPlaceLocation(String city, String state);
    }

    /**
     * Request code of the prompt to turn location on. MainActivity hands its result back through
     * enableLocation().
     */
    private static final int REQUEST_ENABLE_LOCATION = 1;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Activity activity;
    private final SearchPlaceListener searchPlaceListener;
    private final LocationManager locationManager;
    private boolean located;

    /**
     * With no provider on, the user is asked to turn location on under request code 1, and the
     * first fix is awaited meanwhile, since that screen's answer does not tell whether location
     * was turned on; otherwise the lookup starts at once.
     */
    public RetrieveFusedLocation(Activity activity, SearchPlaceListener listener) {
        this.activity = activity;
        this.searchPlaceListener = listener;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (activity instanceof MainActivity)
            ((MainActivity) activity).setLocationListener(this);

        if (enabledProvider() == null) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_LOCATION);
            awaitFirstFix();
        } else
            enableLocation();
    }

    /**
     * Called once location is on. Uses the last fix of an enabled provider, or asks the first
     * enabled provider for one new fix. Does nothing while every provider is still off, or once
     * a fix was found.
     */
    @Override
    public void enableLocation() {
        String provider = enabledProvider();
        if (provider == null || located)
            return;
        try {
            for (String name : PROVIDERS) {
                Location location = locationManager.isProviderEnabled(name) ? locationManager.getLastKnownLocation(name) : null;
                if (location != null) {
                    onLocationChanged(location);
                    return;
                }
            }
            locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without a location permission no location can be read.
            Utils.displayLog(getClass(), "Location permission missing: " + e.getMessage());
        }
    }

    /**
     * Asks GPS and network for fixes while both are off; the first arrives once the user turns
     * one on.
     */
    private void awaitFirstFix() {
        try {
            for (String name : PROVIDERS) {
                if (locationManager.getAllProviders().contains(name))
                    locationManager.requestLocationUpdates(name, 0, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Utils.displayLog(getClass(), "Location permission missing: " + e.getMessage());
        }
    }

    /**
     * The first of GPS and network that is on, or null when both are off.
     */
    private String enabledProvider() {
        for (String name : PROVIDERS) {
            if (locationManager.isProviderEnabled(name))
                return name;
        }
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (located)
            return;
        located = true;
        locationManager.removeUpdates(this);
        new SearchPlaceFromLocationTask(activity, searchPlaceListener)
                .execute(location.getLatitude() + "," + location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
