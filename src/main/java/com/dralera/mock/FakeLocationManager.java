/*
 * Feeds fake positions to Android's gps and network providers through LocationManager test
 * providers. startMockLocation registers and enables both test providers, stores the coordinates
 * and starts a background thread. While isMocking stays true, that thread pushes one Location to
 * both providers every ten seconds. stopMockLocation clears the flag, notifies the listener and
 * removes both providers, and mockLocation calls it when a push fails. isHasPermission reports
 * through the TYPE constants whether mocking can work and adds the providers when it can.
 */
package com.dralera.mock;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.Date;

/**
 * 模拟定位帮助类
 */

public class FakeLocationManager {
    /**
     * Set once both test providers have been added, enabled and marked available. addTestProvider
     * skips adding again while it is set, and stopMockLocation removes the providers only when it
     * is set.
     */
    public boolean mHasAddTestProvider = false;
    private LocationManager mLocationManager;
    private static FakeLocationManager sInstance;
    /**
     * Marked volatile because the mocking thread reads the coordinates while the setters may
     * change them from another thread.
     */
    private volatile double mLongitude;
    private volatile double mLatitude;
    public static final int REQUEST_PERMISSION_LOCATION = 100;
    /**
     * Result codes of isHasPermission: 1 means success, 2 means mock location is off or refused
     * below Android 6.0, 3 means coarse location is not granted, and 4 means the providers were
     * refused on 6.0 and later.
     */
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_UNMOCK = 2;
    public static final int TYPE_UNPERMISSION = 3;
    public static final int TYPE_UNMOCK_SDK_M = 4;
    /**
     * Loop condition of the mocking thread. It is checked only after each sleep, so clearing it
     * ends the loop within ten seconds.
     */
    public volatile boolean isMocking;

    private FakeLocationManager() {
        mLocationManager = (LocationManager) BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    public static FakeLocationManager getInstance() {
        if (sInstance == null) {
            sInstance = new FakeLocationManager();
        }
        return sInstance;
    }

    public void getLocation() {
    }

    /**
     * 获取定位权限，返回值 为 定义好的TYPE。
     */
    public int isHasPermission() {
        int result = TYPE_SUCCESS;
        // Below 6.0 the ALLOW_MOCK_LOCATION secure setting gates mocking and reads as 0 when
        // absent. On 6.0 and later that setting is not read, and a SecurityException from adding
        // providers is the refusal signal.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0才用动态权限
            // 获取是否开启模拟位置权限
            boolean mockEnable = Settings.Secure.getInt(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
            if (mockEnable) {
                try {
                    addTestProvider();
                } catch (SecurityException e) {
                    e.printStackTrace();
                    mHasAddTestProvider = false;
                    result = TYPE_UNMOCK;
                }
            } else {
                result = TYPE_UNMOCK;
            }
        } else { //android 6.0
            try {
                //校验是否已具有定位权限
                if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // When the permission is missing, no provider is added.
                    result = TYPE_UNPERMISSION;
                } else {
                    addTestProvider();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                mHasAddTestProvider = false;
                result = TYPE_UNMOCK_SDK_M;
            }
        }
        return result;
    }

    /**
     * 添加模拟定位
     *
     * @throws SecurityException
     */
    public void addTestProvider() throws SecurityException {
        String gps = LocationManager.GPS_PROVIDER;
        String network = LocationManager.NETWORK_PROVIDER;
        // getProvider returns null when the device has no such real provider, and that selects the
        // fixed-capability branch below.
        LocationProvider gpsProvider = mLocationManager.getProvider(gps);
        LocationProvider netProvider = mLocationManager.getProvider(network);

        // When a real provider exists, its capabilities are copied. Otherwise fixed ones are
        // declared: network and satellite needed, altitude, speed and bearing supported, high
        // power, fine accuracy.
        // Providers this class already added stay: adding one again throws IllegalArgumentException.
        if (!mHasAddTestProvider) {
            if (gpsProvider != null) {
                mLocationManager.addTestProvider(gpsProvider.getName()
                        , gpsProvider.requiresNetwork()
                        , gpsProvider.requiresSatellite()
                        , gpsProvider.requiresCell()
                        , gpsProvider.hasMonetaryCost()
                        , gpsProvider.supportsAltitude()
                        , gpsProvider.supportsSpeed()
                        , gpsProvider.supportsBearing()
                        , gpsProvider.getPowerRequirement()
                        , gpsProvider.getAccuracy());
            }else {
                mLocationManager.addTestProvider(gps, true, true, false, false, true, true, true, Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
            }

            if (netProvider != null) {
                mLocationManager.addTestProvider(netProvider.getName()
                        , netProvider.requiresNetwork()
                        , netProvider.requiresSatellite()
                        , netProvider.requiresCell()
                        , netProvider.hasMonetaryCost()
                        , netProvider.supportsAltitude()
                        , netProvider.supportsSpeed()
                        , netProvider.supportsBearing()
                        , netProvider.getPowerRequirement()
                        , netProvider.getAccuracy());
            }else {
                mLocationManager.addTestProvider(network, true, true, false, false, true, true, true, Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
            }
        }

        //模拟位置可用
        mLocationManager.setTestProviderEnabled(gps, true);
        mLocationManager.setTestProviderEnabled(network, true);

        //模拟位置状态
        mLocationManager.setTestProviderStatus(gps, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
        mLocationManager.setTestProviderStatus(network, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
        // Any SecurityException above leaves this flag unchanged, so it becomes true only after
        // every step has succeeded.
        mHasAddTestProvider = true;
    }

    /**
     * 模拟位置
     */
    private void mockLocation() {
        try {
            String gps = LocationManager.GPS_PROVIDER;
            String network = LocationManager.NETWORK_PROVIDER;
            // A single Location, named after the gps provider, is pushed to both providers.
            Location loc = new Location(gps);
            loc.setLatitude(mLatitude);
            loc.setLongitude(mLongitude);
            // Altitude 30, bearing 180, speed 10 and accuracy 0.1 are fixed for every update; only
            // latitude, longitude and time change.
            loc.setAltitude(30);
            loc.setBearing(180);
            loc.setSpeed(10);
            loc.setAccuracy(0.1f);
            loc.setTime(new Date().getTime());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // From 4.2 on, setTestProviderLocation rejects a location without elapsed
                // realtime, and the catch below would then stop mocking.
                loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }
            mLocationManager.setTestProviderLocation(gps, loc);
            mLocationManager.setTestProviderLocation(network, loc);
        } catch (Exception e) {
            // 防止用户在软件运行过程中关闭模拟位置或选择其他应用
            e.printStackTrace();
            // This clears isMocking, so the pushing loop exits after its current sleep.
            stopMockLocation();
        }
    }

    /**
     * 开始模拟定位
     */
    public void startMockLocation(double latitude, double longitude) {
        //用try catch 代替判断权限 判断是否获得了权限
        //也可能没有申请权限，反正这里就不会进行模拟定位操作
        try {
            // Providers are added unless already added, and a SecurityException aborts before any
            // state changes.
            addTestProvider();
        } catch (SecurityException e) {
            e.printStackTrace();
            mHasAddTestProvider = false;
            return;
        }

        // Each successful call starts a new pushing thread. Threads from earlier calls keep
        // running while isMocking is true and push the same shared coordinates.
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        isMocking = true;

        if (mHasAddTestProvider) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The first location is pushed at once, and the next ones follow every 10000
                    // ms.
                    while (isMocking) {
                        mockLocation();
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt stops mocking as a whole, including removing the
                            // providers, instead of only ending this thread.
                            stopMockLocation();
                            break;
                        }
                    }
                }
            }.start();
        }

        if (mFakeLocationListener != null) {
            mFakeLocationListener.onStart();
        }
    }

    /**
     * 停止模拟定位
     */
    public void stopMockLocation() {
        try {
            // The flag is cleared first, so the pushing thread stops even if the listener or the
            // removal of a provider throws; exceptions here are only printed.
            isMocking = false;
            if (mFakeLocationListener != null) {
                mFakeLocationListener.onStop();
            }
            if (mHasAddTestProvider) {
                mLocationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
                mLocationManager.removeTestProvider(LocationManager.NETWORK_PROVIDER);
                mHasAddTestProvider = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置经纬度
     */
    public void setmLatitude(double mLatitude) {
        // The running thread picks up a new value on its next push without restarting.
        this.mLatitude = mLatitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    /**
     * Unlike the single setters, this runs the whole start sequence again, including provider
     * setup, a new thread and onStart.
     */
    public void setLatitudeAndLongitude(double mLatitude, double mLongitude) {
        //设置了新的经纬度, 就立即开始模拟位置
        startMockLocation(mLatitude, mLongitude);
    }

    /**
     * Callbacks run on the thread that calls start or stop, which is the mocking thread when a
     * push fails or that thread is interrupted.
     */
    public interface FakeLocationListener {
        void onStart();

        void onStop();
    }

    /**
     * Only one listener is held, so setting another replaces it, and null turns notifications off.
     */
    private FakeLocationListener mFakeLocationListener;

    public void setFakeLocationListener(FakeLocationListener mFakeLocationListener) {
        this.mFakeLocationListener = mFakeLocationListener;
    }
}
