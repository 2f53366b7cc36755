/*
 * Drives the FakeLocationManager singleton against ShadowMockLocationManager, which records test
 * providers and the locations sent to them and can refuse providers or fail sends. Each test
 * resets the singleton field by reflection, and teardown stops mocking so providers and repeated
 * sends do not outlive the test. The tests cover the repeating send loop and the stop that follows
 * a failed send. They also cover refusal at start and the permission codes returned on Android 6
 * and later and on earlier versions.
 */
package com.dralera.mock;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMockLocationManager.class)
public class FakeLocationManagerTest {
    /**
     * Shadow of the application's LocationManager, read for sent locations and set to play a
     * refusing system.
     */
    private ShadowMockLocationManager mSystem;
    private FakeLocationManager mManager;

    @Before
    public void setUp() {
        // Nulls the cached singleton so flags and providers from an earlier test do not carry over
        // into this one.
        ReflectionHelpers.setStaticField(FakeLocationManager.class, "sInstance", null);
        mSystem = ShadowMockLocationManager.of((LocationManager)
                BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE));
        mManager = FakeLocationManager.getInstance();
    }

    @After
    public void tearDown() {
        mManager.stopMockLocation();
    }

    @Test
    public void mockLoopResendsCurrentPointToBothProvidersUntilStopped() throws Exception {
        mManager.startMockLocation(48.85, 2.35);
        // Locations arrive from the mock loop's thread, so each read polls for up to five seconds
        // instead of reading once.
        Location gps = mSystem.awaitLocation(LocationManager.GPS_PROVIDER);
        Location network = mSystem.awaitLocation(LocationManager.NETWORK_PROVIDER);
        assertEquals(48.85, gps.getLatitude(), 0);
        assertEquals(2.35, network.getLongitude(), 0);

        // Emptying the recorded locations means the asserts below pass only on sends made after
        // the coordinates change.
        mSystem.locations.clear();
        mManager.setmLatitude(40.0);
        mManager.setmLongitude(-3.7);
        // The test expects at least one more send of the updated point within this wait of just
        // over ten seconds.
        Thread.sleep(10500);
        assertEquals(40.0, mSystem.locations.get(LocationManager.GPS_PROVIDER).getLatitude(), 0);
        assertEquals(-3.7, mSystem.locations.get(LocationManager.NETWORK_PROVIDER).getLongitude(), 0);

        // Stopping clears the mocking flag and is expected to remove both test providers.
        mManager.stopMockLocation();
        assertFalse(mManager.isMocking);
        assertTrue(mSystem.testProviders.isEmpty());
    }

    @Test
    public void failedSendStopsMockingAndRemovesProviders() throws Exception {
        // Makes every setTestProviderLocation throw, which the test expects to end mocking without
        // any stop call.
        mSystem.failLocations = true;
        mManager.startMockLocation(1, 2);
        // Polls up to 500 times at 10 ms, about five seconds, for the loop to react to the failed
        // send.
        for (int i = 0; i < 500 && mManager.isMocking; i++) {
            Thread.sleep(10);
        }
        assertFalse(mManager.isMocking);
        assertTrue(mSystem.testProviders.isEmpty());
    }

    @Test
    public void refusedProvidersStartNoMocking() {
        // Makes addTestProvider and setTestProviderEnabled throw SecurityException, as a system
        // that refuses mocking would.
        mSystem.refuseProviders = true;
        mManager.startMockLocation(1, 2);
        assertFalse(mManager.isMocking);
        // A refused start leaves no record that a provider was added.
        assertFalse(mManager.mHasAddTestProvider);
    }

    @Test
    public void permissionCodes() {
        // No location permission has been granted yet, so the first check gives the unpermitted
        // code.
        assertEquals(FakeLocationManager.TYPE_UNPERMISSION, mManager.isHasPermission());

        // Granting coarse location is enough for the check to pass.
        shadowOf(BaseApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(FakeLocationManager.TYPE_SUCCESS, mManager.isHasPermission());
        // On Android 6 and later a passing check leaves a GPS test provider added, so whether the
        // provider can be added is what decides the result.
        assertTrue(mSystem.testProviders.contains(LocationManager.GPS_PROVIDER));

        mSystem.refuseProviders = true;
        // With providers refused, the same check returns the Android 6 unmock code and records no
        // added provider.
        assertEquals(FakeLocationManager.TYPE_UNMOCK_SDK_M, mManager.isHasPermission());
        assertFalse(mManager.mHasAddTestProvider);
    }

    @Test
    public void mockLocationSettingDecidesBelowAndroid6() {
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to run on Android 5.1; the finally block restores the real SDK level so later
        // tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            // Below Android 6 no location permission is granted here, yet the result is
            // TYPE_UNMOCK rather than TYPE_UNPERMISSION.
            assertEquals(FakeLocationManager.TYPE_UNMOCK, mManager.isHasPermission());

            // Below Android 6 the Settings.Secure mock-location flag decides the result: setting
            // it to 1 turns the result into success.
            Settings.Secure.putInt(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
            assertEquals(FakeLocationManager.TYPE_SUCCESS, mManager.isHasPermission());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
