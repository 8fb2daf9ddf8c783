/*
 * setManually is a View click handler that parses both typed fields and checks their range. Only
 * if both pass does it store them through LocationDatas, raise LocationService's static flag,
 * start that service and reopen MainActivity. Any other outcome falls through to one refusal
 * toast.
 */
package tk.garratec.fakegps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Sets the fake location from typed coordinates, starts LocationService and goes back to the
 * main screen. An empty, non-numeric or out-of-range field stores nothing.
 */
public class ManualSet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_set);
    }

    public void setManually(View v) {
        try {
            double latitude = Double.parseDouble(((EditText) findViewById(R.id.latitudeText)).getText().toString());
            double longitude = Double.parseDouble(((EditText) findViewById(R.id.longitudeText)).getText().toString());
            // Bounds are inclusive, so 90 and -180 pass while 91 or -180.5 fail. A typed "NaN"
            // fails too, because every comparison with NaN is false.
            if (Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180) {
                LocationDatas.setLatitude(this, latitude);
                LocationDatas.setLongitude(this, longitude);

                LocationService.setIsServiceRunning(true);
                startService(new Intent(this, LocationService.class));
                startActivity(new Intent(this, MainActivity.class));
                // finish removes this screen from the back stack, and return skips the refusal
                // toast below.
                finish();
                return;
            }
        } catch (NumberFormatException e) {
            // An empty or non-numeric field is refused like an out-of-range one.
        }
        Toast.makeText(this, "Enter a latitude (-90 to 90) and a longitude (-180 to 180).", Toast.LENGTH_SHORT).show();
    }
}
