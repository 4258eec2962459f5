// Stand-in for yayandroid LocationManager 2.x's LocationBaseActivity (not served): an
// AppCompatActivity whose getLocation() reports through onLocationChanged / onLocationFailed.
package com.yayandroid.locationmanager.base;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.yayandroid.locationmanager.LocationManager;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;

public abstract class LocationBaseActivity extends AppCompatActivity {
    private LocationManager locationManager;

    public abstract LocationConfiguration getLocationConfiguration();

    public abstract void onLocationChanged(Location location);

    public abstract void onLocationFailed(int type);

    public void onProcessTypeChanged(int processType) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration is read and dropped; the library's activity builds its LocationManager
        // from it.
        getLocationConfiguration();
        locationManager = new LocationManager(this);
    }

    protected LocationManager getLocationManager() {
        return locationManager;
    }

    protected void getLocation() {
        locationManager.get();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LocationManager.PERMISSION_REQUEST) {
            locationManager.onPermissionResult(grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        locationManager.stop();
        super.onDestroy();
    }
}
