/*
 * Robolectric tests of LocationService against a LocationManager shadow that plays the device's
 * test-provider side. The service must push the stored coordinates to the "network" provider,
 * follow new values and lower its flag on destroy. After refused pushes it must neither retry
 * early nor stop.
 */
package tk.garratec.fakegps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationServiceTest.TestProviderLocationManager.class)
public class LocationServiceTest {

    /** The device's side of a test provider: it is switched on, and a location pushed to it becomes the provider's. */
    @Implements(LocationManager.class)
    public static class TestProviderLocationManager extends ShadowLocationManager {
        /** While set, the app is not allowed to mock locations: each push is refused and counted. */
        static volatile boolean refused;
        /**
         * Static and volatile so that values set by the test thread are seen at once by whichever
         * thread makes the pushes.
         */
        static volatile int refusedPushes;

        @Implementation
        protected void setTestProviderEnabled(String provider, boolean enabled) {
            // Routed to the shadow's ordinary provider switch, so enabling the test provider makes
            // it count as enabled.
            setProviderEnabled(provider, enabled);
        }

        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            // A refused push throws SecurityException, which the service must survive. It is
            // counted first so the test can bound how often the service retries.
            if (refused) {
                refusedPushes++;
                throw new SecurityException("not allowed to mock locations");
            }
            // simulateLocation makes the pushed location what getLastKnownLocation returns for
            // that provider.
            simulateLocation(provider, location);
        }
    }

    /** The "network" test provider gets the stored coordinates, follows changes, and stops on destroy. */
    @Test
    public void pushesStoredCoordinatesToNetworkProviderUntilDestroyed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationDatas.setLatitude(context, 48.8584);
        LocationDatas.setLongitude(context, 2.2945);
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class).create();

        assertLocationSoon(locationManager, 48.8584, 2.2945);
        // New values stored while the service runs must reach the provider without restarting it.
        LocationDatas.setLatitude(context, -33.8568);
        LocationDatas.setLongitude(context, 151.2153);
        assertLocationSoon(locationManager, -33.8568, 151.2153);

        controller.destroy();
        assertFalse(LocationService.isServiceRunning());
    }

    /** A refused push still waits out the period, and pushing resumes once mocking is allowed again. */
    @Test
    public void refusedPushWaitsForNextPassAndResumesWhenAllowed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class).create();
        try {
            TestProviderLocationManager.refusedPushes = 0;
            TestProviderLocationManager.refused = true;
            Thread.sleep(600);
            // 600 ms allow at most four refused pushes, so a service that retries at once after a
            // SecurityException fails here.
            assertTrue(TestProviderLocationManager.refusedPushes <= 4);
            TestProviderLocationManager.refused = false;
            LocationDatas.setLatitude(context, 51.5007);
            LocationDatas.setLongitude(context, -0.1246);
            assertLocationSoon(locationManager, 51.5007, -0.1246);
        } finally {
            // The static flag is cleared even on failure, or later tests in this class would have
            // every push refused.
            TestProviderLocationManager.refused = false;
            controller.destroy();
        }
    }

    private static void assertLocationSoon(LocationManager locationManager, double latitude, double longitude) throws InterruptedException {
        Location location = null;
        // Up to 40 polls 50 ms apart, about 2 seconds in all; the values must match exactly.
        for (int i = 0; i < 40; i++) {
            location = locationManager.getLastKnownLocation("network");
            if (location != null && location.getLatitude() == latitude && location.getLongitude() == longitude) {
                return;
            }
            Thread.sleep(50);
        }
        // On timeout the last values are asserted so the failure shows them. A null location reads
        // as a NaN latitude, which fails before the next line could dereference null.
        assertEquals(latitude, location == null ? Double.NaN : location.getLatitude(), 0);
        assertEquals(longitude, location.getLongitude(), 0);
    }
}
