// Replacement for Google Play services' place picker, whose screen and places server can't be had here:
// a plain screen, built in code, where the user types a place's latitude and longitude and confirms
// (RESULT_OK with both) or backs out (RESULT_CANCELED). getPlace reads the place back from the result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker extends Activity {
    private EditText latitude;
    private EditText longitude;

    public static class IntentBuilder {
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlacePicker.class);
        }
    }

    public static Place getPlace(Intent data, Context context) {
        final LatLng latLng = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
        return () -> latLng;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        latitude = field(layout, "Latitude");
        longitude = field(layout, "Longitude");
        Button select = new Button(this);
        select.setText("Select this place");
        select.setOnClickListener(v -> select());
        layout.addView(select);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        layout.addView(field);
        return field;
    }

    /**
     * Any parsed number is returned, even past ±90 or ±180, whereas Google's picker returns only
     * places on its map. An empty or non-numeric field toasts and keeps the screen open.
     */
    private void select() {
        try {
            Intent data = new Intent();
            data.putExtra("latitude", Double.parseDouble(latitude.getText().toString()));
            data.putExtra("longitude", Double.parseDouble(longitude.getText().toString()));
            setResult(RESULT_OK, data);
            finish();
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter a latitude and a longitude.", Toast.LENGTH_SHORT).show();
        }
    }
}
