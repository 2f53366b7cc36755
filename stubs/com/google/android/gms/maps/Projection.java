/*
 * Stand-in for the Google Maps SDK (Play services maps), which needs the Google Play services app
 * and is not served for the support library: only the members that the app calls.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Flat projection: the camera target sits at the view's centre, one pixel is DEGREES_PER_PIXEL on
 * both axes and north is up.
 */
public final class Projection {
    private static final double DEGREES_PER_PIXEL = 0.001;
    private final int mWidth;
    private final int mHeight;
    private final LatLng mTarget;

    Projection(int width, int height, LatLng target) {
        mWidth = width;
        mHeight = height;
        mTarget = target;
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(mTarget.latitude - (point.y - mHeight / 2.0) * DEGREES_PER_PIXEL,
                mTarget.longitude + (point.x - mWidth / 2.0) * DEGREES_PER_PIXEL);
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(mWidth / 2.0 + (latLng.longitude - mTarget.longitude) / DEGREES_PER_PIXEL),
                (int) Math.round(mHeight / 2.0 - (latLng.latitude - mTarget.latitude) / DEGREES_PER_PIXEL));
    }
}
