/*
 * Reads the last known location when constructed, preferring the GPS provider and falling back to
 * the network provider, and keeps its coordinates for the getters. It never requests updates, so
 * the values change only when getLocation is called again. showSettingsAlert offers a dialog whose
 * Settings button opens the system location settings.
 */
package com.altarel.localhero.utils;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.provider.Settings;

// the device's last known location, from GPS or the network
public class GPSTracker extends Service {

    private final Context mContext;
    /**
     * True when either provider is enabled, even if neither has a last known location.
     */
    boolean canGetLocation = false;
    Location location;
    /**
     * Both stay 0.0 until a location is found.
     */
    double latitude, longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        // Attaches the passed context as this Service's base context, which an instance made with
        // new does not otherwise have.
        attachBaseContext(context);
        getLocation();
    }

    @SuppressWarnings("MissingPermission")
    public Location getLocation() {
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            canGetLocation = gps || network;
            if (gps) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network provider is asked only when GPS gave nothing; if GPS is off, a location
            // kept from an earlier call stays.
            if (location == null && network) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            canGetLocation = false;
        }
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // offers the location settings
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to the settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
