/*
 * Stand-in for the Google Maps SDK (Play services maps), which needs the Google Play services app
 * and is not served for the support library: only the members that the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    /**
     * Moves the camera target to the given point.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }
}
