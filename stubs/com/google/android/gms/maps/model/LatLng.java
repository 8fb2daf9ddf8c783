// Stand-in for the Google Maps SDK's coordinate pair, which the replacement place picker in stubs/ hands back.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Keeps values as given; the SDK's version clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
