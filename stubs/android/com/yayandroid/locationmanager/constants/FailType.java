// Stand-in for yayandroid LocationManager 2.x (not served): why onLocationFailed was called.
package com.yayandroid.locationmanager.constants;

public final class FailType {
    public static final int PERMISSION_DENIED = 2;
    public static final int NETWORK_NOT_AVAILABLE = 3;

    private FailType() {
    }
}
