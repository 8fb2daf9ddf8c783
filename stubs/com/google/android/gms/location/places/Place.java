// Stand-in for Google Play services' place: what the replacement place picker in stubs/ hands back.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
