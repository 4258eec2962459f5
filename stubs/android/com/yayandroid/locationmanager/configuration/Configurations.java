// Stand-in for yayandroid LocationManager 2.x (not served): the default configuration.
package com.yayandroid.locationmanager.configuration;

public final class Configurations {
    private Configurations() {
    }

    public static LocationConfiguration defaultConfiguration(String rationalMessage, String gpsMessage) {
        return new LocationConfiguration();
    }
}
