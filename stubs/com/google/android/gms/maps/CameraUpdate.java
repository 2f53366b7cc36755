/*
 * Stand-in for the Google Maps SDK (Play services maps), which needs the Google Play services app
 * and is not served for the support library: only the members that the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng mTarget;

    CameraUpdate(LatLng target) {
        mTarget = target;
    }
}
