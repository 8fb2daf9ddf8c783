/*
 * Runs the app's main screen, which shows a WebView map with a marker at the stored fake location
 * and a card that starts or stops LocationService. Tapping the card when no location service is
 * running opens PlacePicker; the chosen place goes into LocationDatas, the service starts and the
 * card switches to its stop look. Other buttons start JoystickService, open SettingsActivity or
 * hand over to ManualSet. Screens and services share state through static running flags and the
 * "settings" SharedPreferences, whose "color" entry picks the joystick image. Banner and
 * interstitial ads are loaded alongside, with the banner following the activity lifecycle.
 */
package tk.garratec.fakegps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

public class MainActivity extends AppCompatActivity {
    private AdView mAdView;
    RelativeLayout settingsLayout;
    RadioGroup colorGroup;
    RadioButton colorBlack, colorRed, colorBlue, colorRainbow;
    ImageView imageView;
    WebView mapView;
    CardView cardView;
    TextView textView;
    InterstitialAd mInterstitialAd;

    /**
     * Set true in onCreate; nothing in this class clears it.
     */
    static boolean isMainActivityRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // onRequestPermissionsResult answers this request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The code 65 must match the case in onRequestPermissionsResult. Below API 23 the
            // permission is granted at install, so nothing is requested.
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 65);
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_MAIN_INTERSTITIAL_AD_UNIT_ID");
        // An interstitial can be shown only once per load, so a fresh one is requested as soon as
        // it closes, ready for the next place pick.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        //Webview Map
        isMainActivityRunning = true;
        mapView = (WebView) findViewById(R.id.view_map);
        mapView.getSettings().setJavaScriptEnabled(true);
        // Scale 1 with overview mode and wide viewport makes the page start zoomed out to fit the
        // WebView's width.
        mapView.setInitialScale(1);
        mapView.getSettings().setLoadWithOverviewMode(true);
        mapView.getSettings().setUseWideViewPort(true);
        mapView.setWebViewClient(new WebViewClient());
        // The page reads the stored coordinates through the object named "Android". It has to be
        // registered before loadUrl, because injected objects only appear on the next page load.
        mapView.addJavascriptInterface(new JavaScriptInterface(LocationDatas.getLatitude(this), LocationDatas.getLongitude(this)), "Android");
        mapView.loadUrl("file:///android_asset/html/google_map_marker.html");

        //Getting Layouts
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated but never attached to the screen; it only supplies the radio button ids that
        // setJoystickColor compares with the saved colour.
        settingsLayout = (RelativeLayout) layoutInflater.inflate(R.layout.activity_settings, null);

        colorGroup = (RadioGroup) settingsLayout.findViewById(R.id.radioGroup);
        colorBlack = (RadioButton) settingsLayout.findViewById(R.id.radioButton);
        colorRed = (RadioButton) settingsLayout.findViewById(R.id.radioButton2);
        colorBlue = (RadioButton) settingsLayout.findViewById(R.id.radioButton3);
        colorRainbow = (RadioButton) settingsLayout.findViewById(R.id.radioButton4);
        imageView = (ImageView) findViewById(R.id.imageView2);
        // Must run after colorGroup, the colour buttons and imageView are assigned, or it throws
        // NullPointerException.
        setJoystickColor();
        // Coming back to the main screen stops a joystick session that is still running.
        if (JoystickService.isServiceRunning) JoystickService.killServiceFromOutside();


        //Admob
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Card Setting
        cardView = (CardView) findViewById(R.id.card_view4);
        textView = (TextView) findViewById(R.id.locationText);
        // When no service is running, the card keeps the look from the layout.
        if (LocationService.isServiceRunning()) {
            cardView.setBackgroundColor(Color.parseColor("#f44336"));
            textView.setText("Stop setting fake location!");
        }
    }

    /**
     * Toggles the fake location. When it is idle, PlacePicker opens with request code 1, and
     * onActivityResult handles the result. When it is running, the service stops and the card goes
     * back to "Set Location".
     */
    public void onClick(View v) {
        try {
            if (!LocationService.isServiceRunning()) {
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                startActivityForResult(builder.build(this), 1);
            } else {
                Intent stopService = new Intent(this, LocationService.class);
                stopService(stopService);
                cardView.setBackgroundColor(Color.parseColor("#4caf50"));
                textView.setText("Set Location");
            }
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            Toast.makeText(this, "Your Google PlayService is not available.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joystick mode needs API 23 and a location that is already being faked. The flag is set
     * before startService, so a new MainActivity sees it and can stop the service. finish closes
     * this screen, leaving the joystick service running.
     */
    public void onClick2(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(this, "Joystick mode is only available on Android 6.0 (Marshmallow) and above.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (LocationService.isServiceRunning()) {
            JoystickService.isServiceRunning = true;
            Intent startJoystickService = new Intent(this, JoystickService.class);
            startService(startJoystickService);
            finish();
        } else {
            Toast.makeText(this, "SET LOCATION FIRST!", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick3(View v) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);

    }

    /**
     * Finishing here means the return from ManualSet creates a new MainActivity, so onCreate runs
     * again and reloads the map and card state.
     */
    public void onClick4(View v) {
        Intent intent = new Intent(this, ManualSet.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns a code other than RESULT_OK and leaves everything unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //Getting Place from picker
            Place place = PlacePicker.getPlace(data, this);

            //Setting Text
            textView.setText("Location has successfuly set.");

            //Selected Place's longitude and latitude
            LocationDatas.setLatitude(this, place.getLatLng().latitude);
            LocationDatas.setLongitude(this, place.getLatLng().longitude);

            // Set before the service is created, so onResume right after this reloads the map.
            LocationService.setIsServiceRunning(true);
            Intent startLocationService = new Intent(this, LocationService.class);
            startService(startLocationService);

            //Changing look of card view
            cardView.setBackgroundColor(Color.parseColor("#f44336"));
            textView.setText("Stop setting fake location!");

            // The interstitial is shown only if it has finished loading; otherwise it is skipped
            // for this pick.
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }

            //Toast message for setting location successfuly
            Toast.makeText(this, "Location has successfuly set.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Runs when returning from SettingsActivity, which leaves this activity alive, so a newly
     * saved colour takes effect without recreating the screen.
     */
    protected void onRestart() {
        super.onRestart();
        setJoystickColor();
    }

    private void setJoystickColor() {
        SharedPreferences settings;
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // If no colour is saved, the default is the checked button of the inflated group. With
        // nothing checked that is -1, which matches no button, so the plain joystick image is
        // used. Any saved id outside the four colour buttons falls through the same way.
        String prefString = settings.getString("color", Integer.toString(colorGroup.getCheckedRadioButtonId()));
        if (prefString.equals(Integer.toString(colorBlack.getId()))) {
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.joystickblack));
        } else if (prefString.equals(Integer.toString(colorRed.getId()))) {
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.joystickred));
        } else if (prefString.equals(Integer.toString(colorBlue.getId()))) {
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.joystickblue));
        } else if (prefString.equals(Integer.toString(colorRainbow.getId()))) {
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.joystickrainbow));
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.joystick));
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

        //Update map
        if (LocationService.isServiceRunning()) {
            mapView.addJavascriptInterface(new JavaScriptInterface(LocationDatas.getLatitude(this), LocationDatas.getLongitude(this)), "Android");
            mapView.loadUrl("file:///android_asset/html/google_map_marker.html");
        }


    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 65:
                // If the user denies or the request is interrupted (empty grantResults), the
                // activity finishes and the process exits.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    finish();
                    System.exit(1);
                }
        }
    }

        /**
         * Each call builds a new AdRequest and starts loading the next interstitial into the same
         * InterstitialAd.
         */
        private void requestNewInterstitial() {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }
