/*
 * Lets the user choose the joystick colour and size, stored as the checked radio button ids in the
 * "settings" SharedPreferences that MainActivity reads. On create, saved ids are read into fields
 * and the matching buttons checked, falling back to default buttons when an id is missing or
 * unusable. Saving writes both ids, closes the screen and shows an interstitial if one is loaded.
 * A banner ad follows the activity lifecycle.
 */
package tk.garratec.fakegps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Both ids are filled by getSettings and then checked by setSettings.
     */
    private int colorId;
    private int sizeId;
    private AdView mAdView;
    InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_SETTINGS_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        //Call setSettings method
        setSettings();

        //Get AdView
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    public void saveChanges(View v) {
        //Save setting to SharedPreferences
        SharedPreferences settings;
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        // Stored as decimal strings of view ids; a group with nothing checked stores "-1".
        editor.putString("color", Integer.toString(((RadioGroup) findViewById(R.id.radioGroup)).getCheckedRadioButtonId()));
        editor.putString("size", Integer.toString(((RadioGroup) findViewById(R.id.radioGroup2)).getCheckedRadioButtonId()));
        // commit writes the change before returning, so MainActivity's onRestart reads the new
        // colour.
        editor.commit();
        Toast.makeText(this, "Saved settings successfully.", Toast.LENGTH_SHORT).show();
        // Closes this screen back to MainActivity; the interstitial, if loaded, is then shown over
        // it.
        onBackPressed();
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }

    private void getSettings() {
        // A missing key gives null, which selects the default buttons. Values come only from
        // saveChanges, so they are numeric strings that parseInt accepts.
        String savedColor = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("color", null);
        String savedSize = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("size", null);
        if (savedColor != null) {
            colorId = Integer.parseInt(savedColor);
        } else {
            colorId = R.id.radioButton5;
        }
        if (savedSize != null) {
            sizeId = Integer.parseInt(savedSize);
        } else {
            sizeId = R.id.radioButtonSize2;
        }
    }

    private void setSettings() {
        getSettings();
        // An id with no view makes findViewById return null, so setChecked throws
        // NullPointerException; a non-RadioButton view throws ClassCastException. Either way the
        // default is checked. For example, a saved "-1" finds no view and falls back to
        // radioButton5.
        try {
            ((RadioButton) findViewById(colorId)).setChecked(true);
        } catch (NullPointerException | ClassCastException e) {
            ((RadioButton) findViewById(R.id.radioButton5)).setChecked(true);
        }
        try {
            ((RadioButton) findViewById(sizeId)).setChecked(true);
        } catch (NullPointerException | ClassCastException e) {
            ((RadioButton) findViewById(R.id.radioButtonSize2)).setChecked(true);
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
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Below API 23 the switch is forced back off as soon as it is toggled.
     */
    public void switchControl(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ((Switch) v).setChecked(false);
            Toast.makeText(this, "Game Mode requires API level 23", Toast.LENGTH_SHORT).show();
        }
    }

        /**
         * Starts loading the next interstitial; it is called on create and after each one closes.
         */
        private void requestNewInterstitial() {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }


}
