// Stand-in for yayandroid LocationManager 2.x (not served): gets one location from the platform
// android.location.LocationManager, asking for the permission first, and tells its
// LocationBaseActivity.
package com.yayandroid.locationmanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.yayandroid.locationmanager.base.LocationBaseActivity;
import com.yayandroid.locationmanager.constants.FailType;
import com.yayandroid.locationmanager.constants.ProcessType;

public class LocationManager implements LocationListener {
    public static final int PERMISSION_REQUEST = 23;
    private final LocationBaseActivity activity;
    private final android.location.LocationManager platform;
    private boolean waiting;

    public LocationManager(LocationBaseActivity activity) {
        this.activity = activity;
        this.platform = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void get() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            activity.onProcessTypeChanged(ProcessType.ASKING_PERMISSIONS);
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST);
            return;
        }
        // Only the platform GPS and network providers are tried; the library's default
        // configuration asks Google Play Services first, which this stub never does.
        String provider = platform.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                ? android.location.LocationManager.GPS_PROVIDER
                : platform.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
                ? android.location.LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            activity.onLocationFailed(FailType.NETWORK_NOT_AVAILABLE);
            return;
        }
        activity.onProcessTypeChanged(provider.equals(android.location.LocationManager.GPS_PROVIDER)
                ? ProcessType.GETTING_LOCATION_FROM_GPS_PROVIDER : ProcessType.GETTING_LOCATION_FROM_NETWORK_PROVIDER);
        Location last = platform.getLastKnownLocation(provider);
        if (last != null) {
            activity.onLocationChanged(last);
            return;
        }
        waiting = true;
        platform.requestLocationUpdates(provider, 0, 0, this);
    }

    public void onPermissionResult(int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            get();
        } else {
            activity.onLocationFailed(FailType.PERMISSION_DENIED);
        }
    }

    public boolean isWaitingForLocation() {
        return waiting;
    }

    /**
     * Always false, as this stub shows no rationale or GPS dialog; the library shows these from
     * its configuration and reports whether one is open.
     */
    public boolean isAnyDialogShowing() {
        return false;
    }

    public void stop() {
        waiting = false;
        platform.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        stop();
        activity.onLocationChanged(location);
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
