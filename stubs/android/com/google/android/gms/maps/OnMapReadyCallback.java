// Stand-in for the Google Maps Android API (com.google.android.gms.maps), which needs Google Play
// services on a device: only the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
