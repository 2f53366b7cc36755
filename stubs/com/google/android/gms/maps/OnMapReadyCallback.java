/*
 * Stand-in for the Google Maps SDK (Play services maps), which needs the Google Play services app
 * and is not served for the support library: only the members that the app calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
