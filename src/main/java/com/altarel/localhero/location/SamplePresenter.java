/*
 * Sits between a location manager's callbacks and a SampleView: each callback either hides the
 * progress and sets the view's text, or updates the progress message. The presenter holds the view
 * until destroy clears it, so callbacks must stop before destroy is called.
 */
package com.altarel.localhero.location;

import android.location.Location;

import com.yayandroid.locationmanager.constants.FailType;
import com.yayandroid.locationmanager.constants.ProcessType;

// turns location events into the view's "<lat>, <lng>" text and progress
public class SamplePresenter {

    private SampleView sampleView;

    public SamplePresenter(SampleView view) {
        this.sampleView = view;
    }

    public void destroy() {
        sampleView = null;
    }

    public void onLocationChanged(Location location) {
        sampleView.dismissProgress();
        sampleView.setText(location.getLatitude() + ", " + location.getLongitude());
        sampleView.getText();
    }

    public void onLocationFailed(int failType) {
        sampleView.dismissProgress();
        // Only a denied permission gets its own message; every other fail type is reported as
        // location being turned off.
        sampleView.setText(failType == FailType.PERMISSION_DENIED
                ? "Couldn't get location, because user didn't give permission!"
                : "Couldn't get location, please turn on your location");
    }

    public void onProcessTypeChanged(int processType) {
        // Process types other than the three below leave the progress text unchanged.
        switch (processType) {
            case ProcessType.GETTING_LOCATION_FROM_GPS_PROVIDER:
                sampleView.updateProgress("Getting Location from GPS...");
                break;
            case ProcessType.GETTING_LOCATION_FROM_NETWORK_PROVIDER:
                sampleView.updateProgress("Getting Location from Network...");
                break;
            case ProcessType.ASKING_PERMISSIONS:
                sampleView.updateProgress("Asking permission...");
                break;
        }
    }

    public interface SampleView {

        String getText();

        void setText(String text);

        void updateProgress(String text);

        void dismissProgress();
    }
}
