// Stand-in for yayandroid LocationManager 2.x (not served): what to say when asking for the
// permission and for GPS.
package com.yayandroid.locationmanager.configuration;

public class LocationConfiguration {
    final String rationaleMessage;
    final String gpsMessage;

    LocationConfiguration(String rationaleMessage, String gpsMessage) {
        this.rationaleMessage = rationaleMessage;
        this.gpsMessage = gpsMessage;
    }

}
