/*
 * Publishes the stored mock position through the network test provider about four times a second
 * from a background thread until the service is destroyed. onCreate registers and enables that
 * provider and starts the thread, and each pass reads the coordinates held by LocationDatas,
 * stamps the time and pushes the location. onDestroy clears the loop flag and waits for the
 * thread, and the static flag tells other components whether the service is up.
 */
package tk.garratec.fakegps;

import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

public class LocationService extends Service {

    private LocationManager locationManager;
    private static boolean isServiceRunning = false;
    /**
     * volatile so the setter thread sees onDestroy clearing it.
     */
    private volatile boolean isThreadRunning;

    private Thread setterThread;
    /**
     * Created in onCreate and then changed only by the setter thread on each pass.
     */
    private Location mockLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        setIsServiceRunning(true);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Registers "network" as a test provider. A power requirement of 0 is refused from API 31 on.
        locationManager.addTestProvider("network", false, false, false, false, false, false, false, Criteria.POWER_LOW, Criteria.ACCURACY_COARSE);
        locationManager.setTestProviderEnabled("network", true);

        mockLocation = new Location("gps");
        // Accuracy is given in meters.
        mockLocation.setAccuracy(1);
        setLocation();
    }

    private void setLocation() {
        setterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                isThreadRunning = true;
                while (isThreadRunning) {
                    // Security and illegal-argument errors are swallowed, so the loop waits one
                    // period and goes on with the next pass.
                    try {
                        long started = System.currentTimeMillis();
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            // Locations pushed to a test provider need an elapsed realtime stamp
                            // on API 17 and later, or they are refused.
                            mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                        }

                        mockLocation.setLatitude(LocationDatas.getLatitude(LocationService.this));
                        mockLocation.setLongitude(LocationDatas.getLongitude(LocationService.this));

                        mockLocation.setTime(System.currentTimeMillis());

                        // Registers and then removes a gps test provider on each pass; exceptions
                        // from these calls are caught below.
                        locationManager.addTestProvider("gps", true, true, true, true, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
                        locationManager.removeTestProvider("gps");

                        // The location is pushed only while the network provider is enabled.
                        if (locationManager.isProviderEnabled("network")) {
                            locationManager.setTestProviderLocation("network", mockLocation);
                        }

                        // Keeps a period of 250 ms: a pass that took 40 ms sleeps 210 ms, and a
                        // pass of 250 ms or more does not sleep.
                        long elapsed = System.currentTimeMillis() - started;
                        if (elapsed < 250) {
                            Thread.sleep(250 - elapsed);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the loop.
                        isThreadRunning = false;
                    } catch (SecurityException | IllegalArgumentException e) {
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException interrupted) {
                            isThreadRunning = false;
                        }
                    }
                }
            }
        });
        setterThread.start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to create the service again if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The thread checks this flag once per pass, so the join waits at most about one pass of
        // 250 ms plus the work in it.
        isThreadRunning = false;

        try {
            setterThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        while(setterThread.isAlive()) {
            // Waiting for finishing..
        }

        // Cleared only after the thread has ended, so a restart seen by the joystick does not
        // overlap a running setter thread.
        setIsServiceRunning(false);

        super.onDestroy();
    }

    public static boolean isServiceRunning() {
        return isServiceRunning;
    }

    public static void setIsServiceRunning(boolean isServiceRunning) {
        LocationService.isServiceRunning = isServiceRunning;
    }
}
