package com.dralera.mock;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.thread.ZUIThread;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Main screen: a map with a fixed centre marker, a button that starts or stops mock location at
 * that marker, and a drawer. A map tap also moves the mock location.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private GoogleMap mMap;
    private View mGotoLocationView;
    private ImageView mCenter;
    private Point mCenterPoint;
    private AlertDialog mMockPermissionDialog = null;
    private AlertDialog mLocationPermissionDialog = null;
    private AlertDialog mGotoLocationDialog = null;
    private AlertDialog mMapTypeDialog = null;
    FloatingActionButton fab;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        initData();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Computed on the first click, when layout has already run, and reused after that.
                // x is the marker's horizontal middle and y is its bottom edge. For a 40×60 view
                // at (500, 800) this gives (520, 860).
                if (mCenterPoint == null) {
                    mCenterPoint = new Point();
                    mCenterPoint.set(((int) mCenter.getX()) + Util.getViewWidth(mCenter) / 2,
                            ((int) mCenter.getY()) + Util.getViewHeight(mCenter));
                }

                // The button only toggles mocking when the check returns TYPE_SUCCESS. Other
                // results only show a dialog or a permission request.
                if (checkPermission() == FakeLocationManager.TYPE_SUCCESS) {
                    // The map coordinate under the marker's bottom point is used as the mock
                    // position.
                    LatLng latLng = mMap.getProjection().fromScreenLocation(mCenterPoint);
                    // The icon is switched right away. The listener set in initData sets it again
                    // when the manager reports start or stop.
                    if (FakeLocationManager.getInstance().isMocking) {
                        fab.setImageResource(R.drawable.start_fake);
                        FakeLocationManager.getInstance().stopMockLocation();
                    } else {
                        fab.setImageResource(R.drawable.stop_fake);
                        FakeLocationManager.getInstance().
                                startMockLocation(latLng.latitude, latLng.longitude);
                    }
                }
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // mMap stays null until onMapReady runs.
        mapFragment.getMapAsync(this);

        mCenter = findViewById(R.id.center);
    }

    private void initData() {
        // Polls while the user is in the system settings, then brings this activity back.
        mSettingPooling = new SettingsPoolingHandler(this, HomeActivity.class);

        // Every view update is posted with runOnUiThread, so these callbacks may arrive on any
        // thread.
        FakeLocationManager.getInstance().setFakeLocationListener(new FakeLocationManager.FakeLocationListener() {
            @Override
            public void onStop() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HomeActivity.this, getString(R.string.fake_stop), Toast.LENGTH_SHORT).show();
                        fab.setImageResource(R.drawable.start_fake);
                    }
                });
            }

            @Override
            public void onStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HomeActivity.this, getString(R.string.fake_start), Toast.LENGTH_SHORT).show();
                        fab.setImageResource(R.drawable.stop_fake);
                    }
                });
            }
        });
    }

    /**
     * Asks the manager for its permission state, shows the matching prompt, and returns the raw
     * code. TYPE_UNMOCK and TYPE_UNMOCK_SDK_M open the mock-permission dialog. TYPE_UNPERMISSION
     * leads to a location permission request or a settings dialog.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private int checkPermission() {
        int result = FakeLocationManager.getInstance().isHasPermission();
        switch (result) {
            case FakeLocationManager.TYPE_UNMOCK:
                showMockPermissionDialog();

                break;
            case FakeLocationManager.TYPE_UNPERMISSION:
                // The system prompt is used on the first request, or while a rationale may still
                // be shown. After a denial with "don't ask again", both are false, so the user is
                // sent to the app settings instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        || !mIsRequested) {
                    // The request code must match the case in onRequestPermissionsResult.
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            FakeLocationManager.REQUEST_PERMISSION_LOCATION);
                    mIsRequested = true;
                } else {
                    showLocationPermissionDialog();
                }

                break;
            case FakeLocationManager.TYPE_UNMOCK_SDK_M:
                showMockPermissionDialog();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Held per activity instance and never saved, so a recreated activity may send the system
     * prompt once more.
     */
    private boolean mIsRequested;
    private SettingsPoolingHandler mSettingPooling;

    @Override
    protected void onResume() {
        super.onResume();
        // Returning here ends any settings polling started from the mock-permission dialog.
        mSettingPooling.cancelPollingSettings();
        checkPermission();
        // Runs here and from onMapReady, since either may come first.
        onMapReadyResult();
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.rate_us) {
            Util.openGoogleplay();
        } else if (id == R.id.go_to) {
            showGotoLocationDialog();
        } else if (id == R.id.map_tpe) {
            showMapTypeDialog();
        } else if (id == R.id.nav_share) {
            Util.share(this);
        } else if (id == R.id.nav_aout) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }

        // The drawer closes after any item, known or not.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        // Restores the map type stored by the map-type dialog.
        mMap.setMapType(SharedPreferenceUtil.getCurrentMapType(BaseApplication.getInstance()));
        onMapReadyResult();
    }

    private void onMapReadyResult() {
        // Turns on the map's own location layer only when location permission is held. The null
        // check covers onResume running before the map is ready.
        if (FakeLocationManager.getInstance().isHasPermission() != FakeLocationManager.TYPE_UNPERMISSION) {
            // checkSelfPermission exists only from API 23. Older releases skip the layer here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                if (mMap != null)
                    mMap.setMyLocationEnabled(true);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case FakeLocationManager.REQUEST_PERMISSION_LOCATION:
                // grantResults is empty when the request was interrupted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs the check again so a remaining mock-permission state still shows its
                    // dialog.
                    checkPermission();
                    mMap.setMyLocationEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    private void dissPermissionDialog() {
        if (mMockPermissionDialog != null && mMockPermissionDialog.isShowing()) {
            mMockPermissionDialog.dismiss();
        }
    }

    private void dissLocationPermissionDialog() {
        if (mLocationPermissionDialog != null && mLocationPermissionDialog.isShowing()) {
            mLocationPermissionDialog.dismiss();
        }
    }

    private void dissGotoLocationDialog() {
        if (mGotoLocationDialog != null && mGotoLocationDialog.isShowing()) {
            mGotoLocationDialog.dismiss();
        }
    }

    private void dissMapTypeDialog() {
        if (mMapTypeDialog != null && mMapTypeDialog.isShowing()) {
            mMapTypeDialog.dismiss();
        }
    }

    /**
     * Built once, then reused. It is shown only when not already visible.
     */
    private void showMockPermissionDialog() {
        if (mMockPermissionDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.mock_permission_dialog_layout, null);

            view.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dissPermissionDialog();
                }
            });
            view.findViewById(R.id.snap_alert_positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        // Opens developer settings by explicit class name. If that activity is
                        // absent, startActivity throws, the catch logs it, and polling does not
                        // start.
                        intent.setClassName("com.android.settings", "com.android.settings.DevelopmentSettings");
                        startActivity(intent);
                        // Polling relaunches this activity once the test provider can be added.
                        mSettingPooling.startPollingMockSettings();
                        dissPermissionDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mMockPermissionDialog = new AlertDialog.Builder(this).create();
            // Neither outside touch nor back closes it, so only its two buttons dismiss it.
            mMockPermissionDialog.setCanceledOnTouchOutside(false);
            mMockPermissionDialog.setCancelable(false);
            mMockPermissionDialog.setView(view);
        }
        if (!mMockPermissionDialog.isShowing()) {
            mMockPermissionDialog.show();
        }
    }

    private void showLocationPermissionDialog() {
        if (mLocationPermissionDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.location_permission_dialog_layout, null);

            view.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dissLocationPermissionDialog();
                }
            });
            view.findViewById(R.id.snap_alert_positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.toAppDetailSettingIntent(BaseApplication.getInstance());
                    dissLocationPermissionDialog();
                }
            });

            mLocationPermissionDialog = new AlertDialog.Builder(this).create();
            mLocationPermissionDialog.setCanceledOnTouchOutside(false);
            mLocationPermissionDialog.setCancelable(false);
            mLocationPermissionDialog.setView(view);
        }
        if (!mLocationPermissionDialog.isShowing()) {
            mLocationPermissionDialog.show();
        }
    }

    /**
     * Built once. The input and the hint are reset each time the dialog opens.
     */
    private void showGotoLocationDialog() {
        if (mGotoLocationDialog == null) {
            mGotoLocationView = LayoutInflater.from(this).inflate(R.layout.goto_location_dialog_layout, null);

            mGotoLocationView.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dissGotoLocationDialog();
                }
            });

            mGotoLocationView.findViewById(R.id.snap_alert_positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String data = ((EditText) mGotoLocationView.findViewById(R.id.snap_alert_content)).getText().toString();
                    // Empty input is ignored with no hint. Input with no comma shows the format
                    // hint.
                    if (!TextUtils.isEmpty(data)) {
                        if (data.contains(",")) {
                            // Only the first two parts are used, so "1,2,3" goes to (1, 2).
                            String[] latitudeAndlongitude = data.split(",");
                            LatLng latLng;
                            try {
                                // Double.valueOf trims whitespace, so "12.5, 30" parses. LatLng
                                // clamps latitude to ±90 and wraps longitude.
                                latLng = new LatLng(Double.valueOf(latitudeAndlongitude[0]), Double.valueOf(latitudeAndlongitude[1]));
                            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                // Malformed coordinates: show the format hint instead of crashing
                                mGotoLocationView.findViewById(R.id.tips_rel).setVisibility(View.VISIBLE);
                                return;
                            }
                            dissGotoLocationDialog();
                            // Goes through the same path as a map tap.
                            onMapClick(latLng);
                        } else {
                            mGotoLocationView.findViewById(R.id.tips_rel).setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            mGotoLocationDialog = new AlertDialog.Builder(this).create();
            // Back may close this dialog. Outside touches do not.
            mGotoLocationDialog.setCanceledOnTouchOutside(false);
            mGotoLocationDialog.setView(mGotoLocationView);
        }
        if (!mGotoLocationDialog.isShowing()) {
            ((EditText) mGotoLocationView.findViewById(R.id.snap_alert_content)).setText("");
            mGotoLocationView.findViewById(R.id.tips_rel).setVisibility(View.GONE);
            mGotoLocationDialog.show();

            // The delay gives the new dialog window time to gain focus. Without focus, the soft
            // keyboard request is not honoured.
            ZUIThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGotoLocationView.findViewById(R.id.snap_alert_content).setFocusable(true);
                    mGotoLocationView.findViewById(R.id.snap_alert_content).requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mGotoLocationView.findViewById(R.id.snap_alert_content), 0);
                }
            }, 200L);
        }
    }

    private void showMapTypeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.map_type_dialog_layout, null);
        // The buttons stand in map type order, so each id becomes its GoogleMap.MAP_TYPE_* value.
        RadioGroup group = view.findViewById(R.id.radio_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setId(GoogleMap.MAP_TYPE_NORMAL + i);
        }
        if (mMapTypeDialog == null) {
            mMapTypeDialog = new AlertDialog.Builder(this).create();
            mMapTypeDialog.setView(view);

            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    dissMapTypeDialog();
                    SharedPreferenceUtil.setCurrentMapType(BaseApplication.getInstance(), checkedId);
                    mMap.setMapType(checkedId);
                }
            });

        }

        group.check(SharedPreferenceUtil.getCurrentMapType(BaseApplication.getInstance()));
        if (!mMapTypeDialog.isShowing()) {
            mMapTypeDialog.show();
        }
    }

    /**
     * Starts mocking at the tapped point, or moves it if mocking is already running. Then
     * recentres the map.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (FakeLocationManager.getInstance().isMocking) {
            FakeLocationManager.getInstance().setLatitudeAndLongitude(latLng.latitude, latLng.longitude);
        } else {
            FakeLocationManager.getInstance().startMockLocation(latLng.latitude, latLng.longitude);
        }
        Point point = mMap.getProjection().toScreenLocation(latLng);
        // The camera aims half the marker's height above the tap. The tapped spot then sits that
        // far below the screen centre. For a 60 px marker, the camera aims 30 px higher.
        point.y -= Util.getViewHeight(mCenter) / 2;

        mMap.animateCamera(CameraUpdateFactory.newLatLng(mMap.getProjection().fromScreenLocation(point)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
