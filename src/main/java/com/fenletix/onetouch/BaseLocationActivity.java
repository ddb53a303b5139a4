/*
 * Gets location fixes from the network and GPS providers while the screen is started, and hands
 * each fix to the abstract locationReceived as strings. Nothing runs until a subclass calls
 * locationStart. After that, each onStart runs a chain: a one-second wait on a background thread,
 * then on the UI thread a permission check, then a check that a provider is enabled, then
 * registration of the listener. onStop removes the listener again. Each failure in the chain opens
 * a dialog that leads to system settings, and returning from those settings through
 * onActivityResult runs the chain again.
 */
package com.fenletix.onetouch;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.fenletix.android.util.Dialog;
import com.fenletix.commons.util.Time;

public abstract class BaseLocationActivity extends BaseActivity {

    /**
     * Bundle key under which the started flag survives recreation of the activity.
     */
    private static final String STARTED = "started";

    /**
     * Set only by locationStart and never cleared here; saving it lets a recreated screen restart
     * updates on its own.
     */
    private boolean started = false;

    /**
     * One listener object is registered for both providers, so the single removeUpdates call in
     * stopLocation unregisters both.
     */
    private final LocationListener listener = new LocationListener() {
        public void onLocationChanged(android.location.Location location) {
            locationReceived(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A bundle without the key gives false, so no updates start.
            started = savedInstanceState.getBoolean(STARTED, false);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(STARTED, started);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Until locationStart has been called, onStart does nothing; onStop still calls
        // stopLocation either way.
        if (started) {
            startupLocation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLocation();
    }

    private void startupLocation() {
        // The one-second wait runs on a new thread so the UI thread is not blocked. Each call
        // starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Time.sleep(1000);
                startupLocationDelayed();
            }
        }).start();
    }

    private void startupLocationDelayed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A screen stopped during the delay registers nothing; its next onStart starts
                // the chain again.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }
                // When a permission is missing, checkPermissions sends the request itself and
                // returns false. The answer arrives later in onRequestPermissionsResult, which
                // continues with permissionGranted.
                if (checkPermissions()) {
                    permissionGranted();
                }
            }
        });
    }

    //
    // PERMISSION
    //

    private static final int REQUESTCODE_PERMISSION_LOCATION = 3;

    /**
     * Both fine and coarse permission are required. If either is missing, both are asked for in
     * one request with code 3 and the method returns false, so callers must stop and wait for the
     * result callback.
     */
    public boolean checkPermissions() {
        boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!coarse || !fine) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, REQUESTCODE_PERMISSION_LOCATION);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes go only to the superclass.
        if (requestCode == REQUESTCODE_PERMISSION_LOCATION) {

            boolean fine = isPermissionResultGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults);
            boolean coarse = isPermissionResultGranted(Manifest.permission.ACCESS_COARSE_LOCATION, permissions, grantResults);

            // Both permissions must appear as granted. Any denial, or an empty result array, shows
            // the dialog that offers the app settings page.
            if (fine && coarse) {
                permissionGranted();
            } else {
                showLocationPermissionErrorDialog();
            }
        }
    }

    /**
     * Pairs permissions[i] with grantResults[i] and returns true only when the named permission is
     * present and granted. With {FINE, COARSE} and {GRANTED, DENIED}, FINE gives true and COARSE
     * gives false; empty arrays give false.
     */
    public static boolean isPermissionResultGranted(String permission, String[] grantPermissions, int[] grantResults) {
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private void permissionGranted() {
        if (checkLocationEnabled()) {
            // Location service enabled.
            startLocation();
        } else {
            // Location service not enabled.
            showLocationNotEnabledDialog();
        }
    }

    /**
     * True when at least one of the network and GPS providers is enabled, and false when no
     * LocationManager is available.
     */
    public boolean checkLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            return networkEnabled || gpsEnabled;
        } else {
            return false;
        }
    }

    private static final int REQUESTCODE_SETTINGS_APP_PERMISSIONS = 4;
    private static final int REQUESTCODE_SETTINGS_LOCATION = 5;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both settings screens restart the chain whatever the resultCode, because the chain
        // checks permissions and provider state again itself.
        if (requestCode == REQUESTCODE_SETTINGS_APP_PERMISSIONS ||
                requestCode == REQUESTCODE_SETTINGS_LOCATION) {
            startupLocation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers only with the providers that are enabled, each with a 1000 ms minimum interval and
     * a 0 m minimum distance, so up to two fixes a second can reach locationReceived. A
     * SecurityException leaves nothing registered and shows nothing.
     */
    private void startLocation() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, listener);
                }
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
                }
            }
        } catch (SecurityException e) {
        }
    }

    private synchronized void stopLocation() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.removeUpdates(listener);
            }
        } catch (SecurityException e) {
        }
    }

    //
    // DIALOGS
    //

    private void showLocationPermissionErrorDialog() {
        // %1 in the message becomes the app name. Yes opens the app details settings with code 4,
        // which leads back into the chain; No does nothing.
        runOnUiThread(() -> Dialog.show(this, R.style.MyAlertDialogStyle,
                getString(R.string.warning),
                getString(R.string.location_permission_failed_message).replace("%1", getString(R.string.app_name)),
                getString(R.string.yes), () -> displayLocationSettings(REQUESTCODE_SETTINGS_APP_PERMISSIONS),
                getString(R.string.no), () -> {
                }));
    }

    /**
     * Opens this package's page in the system app settings. The request code decides how
     * onActivityResult treats the return.
     */
    public void displayLocationSettings(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, requestCode);
    }

    private void showLocationNotEnabledDialog() {
        // this::displayLocationSettings resolves to the private no-argument overload, which opens
        // the location source settings with code 5.
        runOnUiThread(() -> Dialog.show(this, R.style.MyAlertDialogStyle,
                getString(R.string.warning),
                getString(R.string.location_enabled_failed_message),
                getString(R.string.yes), this::displayLocationSettings,
                getString(R.string.no), () -> {
                }));
    }

    private void displayLocationSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQUESTCODE_SETTINGS_LOCATION);
    }

    //
    // CALLBACKS
    //

    private void locationReceived(android.location.Location receivedLocation) {
        // Each value becomes a decimal string through string concatenation, so a latitude of 52.5
        // is stored as "52.5".
        Location location = new Location();
        location.latitude = "" + receivedLocation.getLatitude();
        location.longitude = "" + receivedLocation.getLongitude();
        location.accuracy = "" + receivedLocation.getAccuracy();
        locationReceived(location);
    }

    public synchronized void locationStart() {
        // Only marks the flag; updates begin through the startup chain at the next onStart, not at
        // once.
        started = true;
    }

    // callback
    public abstract void locationReceived(Location location);


}
