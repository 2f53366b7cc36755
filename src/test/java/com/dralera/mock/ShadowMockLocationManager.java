package com.dralera.mock;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test providers as the system keeps them: Robolectric's own shadow neither refuses them nor
 * keeps their locations. As up to Android 10, adding a test provider twice is an error. A test sets
 * refuseProviders or failLocations to play a system that refuses mocking.
 */
@Implements(LocationManager.class)
public class ShadowMockLocationManager extends ShadowLocationManager {
    public volatile boolean refuseProviders;
    public volatile boolean failLocations;
    public final Set<String> testProviders = ConcurrentHashMap.newKeySet();
    public final Map<String, Location> locations = new ConcurrentHashMap<>();

    static ShadowMockLocationManager of(LocationManager locationManager) {
        return Shadow.extract(locationManager);
    }

    @Implementation
    protected void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite,
            boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed,
            boolean supportsBearing, int powerRequirement, int accuracy) {
        if (refuseProviders) {
            throw new SecurityException("not the mock location app");
        }
        if (!testProviders.add(name)) {
            throw new IllegalArgumentException("Provider " + name + " already exists");
        }
    }

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean enabled) {
        if (refuseProviders) {
            throw new SecurityException("not the mock location app");
        }
        setProviderEnabled(provider, enabled);
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        if (failLocations || !testProviders.contains(provider)) {
            throw new IllegalArgumentException("no test provider " + provider);
        }
        locations.put(provider, location);
    }

    @Implementation
    protected void removeTestProvider(String provider) {
        testProviders.remove(provider);
    }

    /**
     * Waits for the mock loop's thread to send a location to the provider, up to five seconds.
     */
    Location awaitLocation(String provider) throws InterruptedException {
        for (int i = 0; i < 500 && !locations.containsKey(provider); i++) {
            Thread.sleep(10);
        }
        return locations.get(provider);
    }
}
