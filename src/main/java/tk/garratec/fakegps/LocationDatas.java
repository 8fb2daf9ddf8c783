/*
 * Keeps the mock latitude and longitude as strings in the locations preferences file, written by
 * the joystick and read by the location service's thread. Each method locks the class, and a
 * missing value yields a fixed default position.
 */
package tk.garratec.fakegps;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationDatas {
    public synchronized static double getLatitude(Context context) {
        String tempLat = context.getSharedPreferences("locations", Context.MODE_PRIVATE).getString("latitude", null);
        // Double.parseDouble throws if the stored string is not a number.
        return (tempLat != null) ? Double.parseDouble(tempLat) : 40.75874;
    }

    public synchronized static void setLatitude(Context context, double latitude) {
        SharedPreferences.Editor editor = context.getSharedPreferences("locations", Context.MODE_PRIVATE).edit();
        editor.putString("latitude", Double.toString(latitude));
        editor.commit();

    }

    public  synchronized static double getLongitude(Context context) {
        String tempLong = context.getSharedPreferences("locations", Context.MODE_PRIVATE).getString("longitude", null);
        return (tempLong != null) ? Double.parseDouble(tempLong) : -73.978674;
    }

    public synchronized static void setLongitude(Context context, double longitude) {
        SharedPreferences.Editor editor = context.getSharedPreferences("locations", Context.MODE_PRIVATE).edit();
        editor.putString("longitude", Double.toString(longitude));
        editor.commit();
    }
}
