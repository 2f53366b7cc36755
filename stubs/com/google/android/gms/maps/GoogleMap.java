/*
 * Stand-in for the Google Maps SDK (Play services maps), which needs the Google Play services app
 * and is not served for the support library: only the members that the app calls. It draws no
 * map: its view shows the camera target, the map type and the my-location layer as text, and a
 * tap on it reports the point under the tap.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final TextView mView;
    private LatLng mTarget = new LatLng(0, 0);
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private OnMapClickListener mOnMapClickListener;

    GoogleMap(TextView view) {
        mView = view;
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mOnMapClickListener != null) {
                    mOnMapClickListener.onMapClick(getProjection().fromScreenLocation(
                            new Point((int) event.getX(), (int) event.getY())));
                }
                return true;
            }
        });
        show();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setMapType(int type) {
        mMapType = type;
        show();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        show();
    }

    public Projection getProjection() {
        return new Projection(mView.getWidth(), mView.getHeight(), mTarget);
    }

    public void animateCamera(CameraUpdate update) {
        mTarget = update.mTarget;
        show();
    }

    private void show() {
        mView.setText(String.format(Locale.US, "Map stand-in\ncamera %.5f, %.5f\nmap type %d\nmy location %s",
                mTarget.latitude, mTarget.longitude, mMapType, mMyLocationEnabled ? "on" : "off"));
    }
}
