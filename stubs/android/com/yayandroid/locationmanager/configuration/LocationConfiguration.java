// Stand-in for yayandroid LocationManager 2.x (not served): the configuration an activity gives;
// this stand-in reads nothing from it.
package com.yayandroid.locationmanager.configuration;

public class LocationConfiguration {
}
