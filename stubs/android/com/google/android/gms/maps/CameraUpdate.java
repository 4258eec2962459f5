// Stand-in for the Google Maps Android API's CameraUpdate: where the camera goes (the stand-in
// draws nothing, so the zoom is not kept).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
