/*
 * Fixed coordinates, set once at construction, that page script reads back through the two
 * getters.
 */
package tk.garratec.fakegps;

import android.webkit.JavascriptInterface;

/**
 * Hands the coordinates to the map page, which reads them through the "Android" object.
 */
public class JavaScriptInterface {
    private double latitude;
    private double longitude;

    public JavaScriptInterface(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Without this annotation the bridge hides the getter from page script on API 17 and later.
     */
    @JavascriptInterface
    public double getLatitude() {
        return latitude;
    }

    @JavascriptInterface
    public double getLongitude() {
        return longitude;
    }
}
