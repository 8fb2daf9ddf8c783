/*
 * Shows a draggable floating joystick over other apps and turns each arrow press into a step of
 * the stored mock position. onCreate inflates the joystick and a settings layout, applies the
 * saved color and size choices, sizes and places the overlay from preferences and adds it to the
 * window manager, and a touch listener then lets the user drag it. Each arrow press goes to
 * setLocation, which starts LocationService if its flag says it is not running and writes a
 * shifted latitude and longitude through LocationDatas, where LocationService reads them.
 * killService saves the overlay offset and step length and removes the overlay, and stopRequested
 * decides whether onDestroy starts the service again.
 */
package tk.garratec.fakegps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class JoystickService extends Service {

    /**
     * Last created service, set in onCreate and read by killServiceFromOutside; it is never
     * cleared.
     */
    private static JoystickService instance;
    /**
     * Set true in onCreate and false in killService; onDestroy leaves it as it is.
     */
    public static boolean isServiceRunning;

    /**
     * Step length in meters for each arrow press, kept equal to the seek bar value; it is saved
     * under the meters key only when killService runs.
     */
    private int meters = 50;

    private WindowManager windowManager;
    private LinearLayout linearLayout;
    /**
     * Overlay offset from the screen center as of the last finished drag; killService saves these
     * values so the next onCreate can place the overlay there again.
     */
    private double xPos;
    private double yPos;

    InterstitialAd mInterstitialAd;
    /**
     * Arrow presses counted since the interstitial was last shown; setLocation compares it with
     * 17.
     */
    int clickCount = 0;

    /**
     * Overlay window size in pixels, chosen in onCreate from the size preference.
     */
    private int windowWidth;
    private int windowHeight;

    /**
     * Settings views, used here only so their ids can be compared with the saved color and size
     * choices; this class never adds the settings layout to a window.
     */
    RadioGroup colorGroup;
    RadioGroup sizeGroup;

    RadioButton colorBlack;
    RadioButton colorRed;
    RadioButton colorBlue;
    RadioButton colorRainbow;

    RadioButton sizeSmall;
    RadioButton sizeMedium;
    RadioButton sizeLarge;
    RadioButton sizeExtraLarge;

    RelativeLayout settingsLayout;

    /**
     * Set to true by closeJoystick and killServiceFromOutside. While it stays false, onDestroy asks
     * for the service to be started again.
     */
    boolean stopRequested;

    /**
     * Joystick views whose images and sizes setJoystickColor and setJoystickSize set.
     */
    ImageButton upLeftButton;
    ImageButton leftButton;
    ImageButton downLeftButton;
    ImageButton downButton;
    ImageButton downRightButton;
    ImageButton rightButton;
    ImageButton upRightButton;
    ImageButton closeButton;
    ImageButton upButton;

    SeekBar seekBar;

    ImageView controlImage;

    /**
     * Builds the overlay in a fixed order: the ad, then the views, then color and size, and only
     * then the window. setJoystickColor and setJoystickSize use the view fields, so they must run
     * after those fields are found.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts loading the next ad as soon as one is closed, so a loaded ad can be ready
                // by the time enough presses have built up again.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        stopRequested = false;
        isServiceRunning = true;

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.joystick_service_layout, null);
        // The step length is stored as a string and parsed with Integer.parseInt; with nothing
        // saved it starts at 50 meters.
        setMeters(Integer.parseInt(getSharedPreferences("joystickServicePos", Context.MODE_PRIVATE).getString("meters", "50")));
        ((SeekBar) linearLayout.findViewById(R.id.seekBar)).setProgress(getMeters());
        ((TextView) linearLayout.findViewById(R.id.seekBarText)).setText("Meters: " + getMeters());
        ((SeekBar) linearLayout.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving the bar changes the step at once, so the next arrow press already uses
                // the new length.
                setMeters(progress);
                ((TextView) linearLayout.findViewById(R.id.seekBarText)).setText("Meters: " + getMeters());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        settingsLayout = (RelativeLayout) layoutInflater.inflate(R.layout.activity_settings, null);

        colorGroup = (RadioGroup) settingsLayout.findViewById(R.id.radioGroup);
        sizeGroup = (RadioGroup) settingsLayout.findViewById(R.id.radioGroup2);

        colorBlack = (RadioButton) settingsLayout.findViewById(R.id.radioButton);
        colorRed = (RadioButton) settingsLayout.findViewById(R.id.radioButton2);
        colorBlue = (RadioButton) settingsLayout.findViewById(R.id.radioButton3);
        colorRainbow = (RadioButton) settingsLayout.findViewById(R.id.radioButton4);

        sizeSmall = (RadioButton) settingsLayout.findViewById(R.id.radioButtonSize);
        sizeMedium = (RadioButton) settingsLayout.findViewById(R.id.radioButtonSize2);
        sizeLarge = (RadioButton) settingsLayout.findViewById(R.id.radioButtonSize3);
        sizeExtraLarge = (RadioButton) settingsLayout.findViewById(R.id.radioButtonSize4);

        upLeftButton = (ImageButton) linearLayout.findViewById(R.id.button_upleft);
        leftButton = (ImageButton) linearLayout.findViewById(R.id.button_left);
        downLeftButton = (ImageButton) linearLayout.findViewById(R.id.button_downleft);
        downButton = (ImageButton) linearLayout.findViewById(R.id.button_down);
        downRightButton = (ImageButton) linearLayout.findViewById(R.id.button_downright);
        rightButton = (ImageButton) linearLayout.findViewById(R.id.button_right);
        upRightButton = (ImageButton) linearLayout.findViewById(R.id.button_upright);
        upButton = (ImageButton) linearLayout.findViewById(R.id.button_up);
        closeButton = (ImageButton) linearLayout.findViewById(R.id.button_close);
        seekBar = (SeekBar) linearLayout.findViewById(R.id.seekBar);
        controlImage = (ImageView) linearLayout.findViewById(R.id.control);

        setJoystickColor();
        setJoystickSize();

        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The saved size is a radio button id written as a string and is compared with each size
        // button id in turn. Small gives a 200 by 460 window, medium 270 by 570 and large 360 by
        // 700, and a value that matches none of these falls through to 450 by 830.
        String prefString = prefs.getString("size", Integer.toString(colorGroup.getCheckedRadioButtonId()));

        if(prefString.equals(Integer.toString(sizeSmall.getId()))) {
            windowWidth = 200;
            windowHeight  = 460;
        } else if(prefString.equals(Integer.toString(sizeMedium.getId()))) {
            windowWidth = 270;
            windowHeight  = 570;
        } else if(prefString.equals(Integer.toString(sizeLarge.getId()))) {
            windowWidth = 360;
            windowHeight  = 700;
        } else {
            windowWidth = 450;
            windowHeight  = 830;
        }

        // TYPE_PHONE lets the overlay sit above other apps, and FLAG_NOT_FOCUSABLE leaves key
        // input to the app below it. With CENTER gravity, x and y are offsets from the screen
        // center, so a saved 0,0 puts the joystick in the middle.
        final WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(windowWidth, windowHeight, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        parameters.gravity = Gravity.CENTER;
        parameters.x = (int) getXY()[0];
        parameters.y = (int) getXY()[1];
        xPos = parameters.x;
        yPos = parameters.y;

        windowManager.addView(linearLayout, parameters);

        linearLayout.setOnTouchListener(new View.OnTouchListener() {

            // Window offset and raw touch point taken at the press; each move adds the finger's
            // travel since that press to the start offset.
            double x = 0;
            double y = 0;

            double pressedX;
            double pressedY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = parameters.x;
                        y = parameters.y;

                        pressedX = event.getRawX();
                        pressedY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // Only the offset where a drag ends is copied to xPos and yPos, which
                        // killService saves.
                        xPos = parameters.x;
                        yPos = parameters.y;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Example: from an offset of 0 with a press at raw x 300, a move to raw x
                        // 340 sets the window x to 40, and the y axis works the same way.
                        parameters.x = (int) (x + (event.getRawX() - pressedX));
                        parameters.y = (int) (y + (event.getRawY() - pressedY));

                        windowManager.updateViewLayout(linearLayout, parameters);
                        break;
                }

                // Returning false does not consume the event.
                return false;
            }
        });
    }

    /**
     * Reads the saved offset, with a missing key giving 0, that is the screen center. The values
     * are strings and go through Double.parseDouble, which throws on text that is not a number.
     */
    private double[] getXY() {
        double[] position = new double[2];

        String savedX = getSharedPreferences("joystickServicePos", Context.MODE_PRIVATE).getString("xPos", null);
        String savedY = getSharedPreferences("joystickServicePos", Context.MODE_PRIVATE).getString("yPos", null);

        if (savedX == null) {
            position[0] = 0;
        } else {
            position[0] = Double.parseDouble(savedX);
        }

        if (savedY == null) {
            position[1] = 0;
        } else {
            position[1] = Double.parseDouble(savedY);
        }

        return position;
    }

    /**
     * Saves offset and step length with commit, which writes before it returns, then removes the
     * overlay, clears the running flag and stops the service. Callers set stopRequested first so
     * onDestroy does not start it again.
     */
    private void killService() {
        SharedPreferences.Editor editor = getSharedPreferences("joystickServicePos", Context.MODE_PRIVATE).edit();
        editor.putString("xPos", Double.toString(xPos));
        editor.putString("yPos", Double.toString(yPos));
        editor.putString("meters", Integer.toString(getMeters()));
        editor.commit();

        windowManager.removeView(linearLayout);
        isServiceRunning = false;
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int getMeters() {
        return meters;
    }

    public void setMeters(int meters) {
        this.meters = meters;
    }

    /**
     * Click handler whose view id picks one of eight directions. Any other id leaves the position
     * as it was but still writes it back and counts the press.
     */
    public void setLocation(View view) {

        if(!LocationService.isServiceRunning()) {
            Intent startIntent = new Intent(this, LocationService.class);
            startService(startIntent);
        }

        clickCount++;

        if(!LocationService.isServiceRunning()) {
            Intent startIntent = new Intent(this, LocationService.class);
            startService(startIntent);
        }

        // Degrees per meter
        double lat = 9.043667438664265e-06;
        // With the default 50 meters the latitude step is 50 × 9.0437e-06 ≈ 4.522e-04 degrees.
        lat *= getMeters();

        double lng = 8.984514470548852e-06;
        lng *= getMeters();

        // Example for 50 meters at latitude 40.75874: lng starts at 50 × 8.9845e-06 ≈ 4.492e-04,
        // and dividing by cos ≈ 0.7574 below gives ≈ 5.931e-04 degrees.
        double latitude = LocationDatas.getLatitude(this);
        double longitude = LocationDatas.getLongitude(this);
        // lng is in degrees per meter at the equator, widened by 1/cos(latitude) away from it.
        lng /= Math.cos(Math.toRadians(latitude));

        // Diagonals scale both components by √2/2 ≈ 0.7071, so a diagonal press moves the same
        // distance as a straight one: 0.7071² + 0.7071² = 1.
        switch(view.getId()) {
            case (R.id.button_upleft):
                latitude += (Math.sqrt(2)/2)*lat;
                longitude -= (Math.sqrt(2)/2)*lng;
                break;
            case (R.id.button_up):
                latitude += lat;
                break;
            case (R.id.button_upright):
                latitude +=  (Math.sqrt(2)/2)*lat;
                longitude += (Math.sqrt(2)/2)*lng;
                break;
            case (R.id.button_left):
                longitude -= lng;
                break;
            case (R.id.button_right):
                longitude += lng;
                break;
            case (R.id.button_downleft):
                latitude -= (Math.sqrt(2)/2)*lat;
                longitude -= (Math.sqrt(2)/2)*lng;
                break;
            case (R.id.button_down):
                latitude -= lat;
                break;
            case (R.id.button_downright):
                latitude -= (Math.sqrt(2)/2)*lat;
                longitude += (Math.sqrt(2)/2)*lng;
                break;
        }

        LocationDatas.setLatitude(this, latitude);
        LocationDatas.setLongitude(this, longitude);

        // The ad shows only once 17 or more presses have built up and it is loaded; if it is not
        // loaded the count keeps rising and each later press tries again. Showing it resets the
        // count to 0.
        if (clickCount >= 17) {
            if (mInterstitialAd.isLoaded()) {
                clickCount = 0;
                mInterstitialAd.show();
            }
        }

    }

    public static void killServiceFromOutside() {
        // Relies on instance having been set by onCreate. A stop from outside is meant too, so
        // onDestroy must not start the service again.
        instance.stopRequested = true;
        instance.killService();
    }

    /**
     * The saved color is a radio button id as a string; the seven arrow buttons take the matching
     * image set, and an unknown or missing value uses the plain images. The up button, close
     * button and control image keep the images they have.
     */
    private void setJoystickColor() {
        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        String prefString = prefs.getString("color", Integer.toString(colorGroup.getCheckedRadioButtonId()));

        if(prefString.equals(Integer.toString(colorBlack.getId()))) {
            upLeftButton.setImageDrawable(getResources().getDrawable(R.mipmap.upleftblack));
            leftButton.setImageDrawable(getResources().getDrawable(R.mipmap.leftblack));
            downLeftButton.setImageDrawable(getResources().getDrawable(R.mipmap.downleftblack));
            downButton.setImageDrawable(getResources().getDrawable(R.mipmap.downblack));
            downRightButton.setImageDrawable(getResources().getDrawable(R.mipmap.downrightblack));
            rightButton.setImageDrawable(getResources().getDrawable(R.mipmap.rightblack));
            upRightButton.setImageDrawable(getResources().getDrawable(R.mipmap.uprightblack));
        } else if(prefString.equals(Integer.toString(colorRed.getId()))) {
            upLeftButton.setImageDrawable(getResources().getDrawable(R.mipmap.upleftred));
            leftButton.setImageDrawable(getResources().getDrawable(R.mipmap.leftred));
            downLeftButton.setImageDrawable(getResources().getDrawable(R.mipmap.downleftred));
            downButton.setImageDrawable(getResources().getDrawable(R.mipmap.downred));
            downRightButton.setImageDrawable(getResources().getDrawable(R.mipmap.downrightred));
            rightButton.setImageDrawable(getResources().getDrawable(R.mipmap.rightred));
            upRightButton.setImageDrawable(getResources().getDrawable(R.mipmap.uprightred));
        } else if(prefString.equals(Integer.toString(colorBlue.getId()))) {
            upLeftButton.setImageDrawable(getResources().getDrawable(R.mipmap.upleftblue));
            leftButton.setImageDrawable(getResources().getDrawable(R.mipmap.leftblue));
            downLeftButton.setImageDrawable(getResources().getDrawable(R.mipmap.downleftblue));
            downButton.setImageDrawable(getResources().getDrawable(R.mipmap.downblue));
            downRightButton.setImageDrawable(getResources().getDrawable(R.mipmap.downrightblue));
            rightButton.setImageDrawable(getResources().getDrawable(R.mipmap.rightblue));
            upRightButton.setImageDrawable(getResources().getDrawable(R.mipmap.uprightblue));
        } else if(prefString.equals(Integer.toString(colorRainbow.getId()))) {
            upLeftButton.setImageDrawable(getResources().getDrawable(R.mipmap.upleftrainbow));
            leftButton.setImageDrawable(getResources().getDrawable(R.mipmap.leftrainbow));
            downLeftButton.setImageDrawable(getResources().getDrawable(R.mipmap.downleftrainbow));
            downButton.setImageDrawable(getResources().getDrawable(R.mipmap.downrainbow));
            downRightButton.setImageDrawable(getResources().getDrawable(R.mipmap.downrightrainbow));
            rightButton.setImageDrawable(getResources().getDrawable(R.mipmap.rightrainbow));
            upRightButton.setImageDrawable(getResources().getDrawable(R.mipmap.uprightrainbow));
        } else {
            upLeftButton.setImageDrawable(getResources().getDrawable(R.mipmap.upleft));
            leftButton.setImageDrawable(getResources().getDrawable(R.mipmap.left));
            downLeftButton.setImageDrawable(getResources().getDrawable(R.mipmap.downleft));
            downButton.setImageDrawable(getResources().getDrawable(R.mipmap.down));
            downRightButton.setImageDrawable(getResources().getDrawable(R.mipmap.downright));
            rightButton.setImageDrawable(getResources().getDrawable(R.mipmap.right));
            upRightButton.setImageDrawable(getResources().getDrawable(R.mipmap.upright));
        }
    }

    /**
     * Buttons are square and the control image is twice as wide as tall, with the seek bar three
     * button widths wide: 60, 120 or 150 pixels for small, large and extra large. Any other value,
     * medium included, uses 90.
     */
    private void setJoystickSize() {
        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        String prefString = prefs.getString("size", Integer.toString(colorGroup.getCheckedRadioButtonId()));


        if(prefString.equals(Integer.toString(sizeSmall.getId()))) {
            upLeftButton.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
            leftButton.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
            downLeftButton.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
            downButton.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
            downRightButton.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
            rightButton.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
            upRightButton.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
            upButton.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
            closeButton.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
            controlImage.setLayoutParams(new LinearLayout.LayoutParams(120, 60));
            seekBar.setLayoutParams(new LinearLayout.LayoutParams(180, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else if(prefString.equals(Integer.toString(sizeLarge.getId()))) {
            upLeftButton.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
            leftButton.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
            downLeftButton.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
            downButton.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
            downRightButton.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
            rightButton.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
            upRightButton.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
            closeButton.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
            upButton.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
            controlImage.setLayoutParams(new LinearLayout.LayoutParams(240, 120));
            seekBar.setLayoutParams(new LinearLayout.LayoutParams(360, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else if(prefString.equals(Integer.toString(sizeExtraLarge.getId()))) {
            upLeftButton.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
            leftButton.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
            downLeftButton.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
            downButton.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
            downRightButton.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
            rightButton.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
            upRightButton.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
            closeButton.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
            upButton.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
            controlImage.setLayoutParams(new LinearLayout.LayoutParams(300, 150));
            seekBar.setLayoutParams(new LinearLayout.LayoutParams(450, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            upLeftButton.setLayoutParams(new LinearLayout.LayoutParams(90, 90));
            leftButton.setLayoutParams(new LinearLayout.LayoutParams(90, 90));
            downLeftButton.setLayoutParams(new LinearLayout.LayoutParams(90, 90));
            downButton.setLayoutParams(new LinearLayout.LayoutParams(90, 90));
            downRightButton.setLayoutParams(new LinearLayout.LayoutParams(90, 90));
            rightButton.setLayoutParams(new LinearLayout.LayoutParams(90, 90));
            upRightButton.setLayoutParams(new LinearLayout.LayoutParams(90, 90));
            upButton.setLayoutParams(new LinearLayout.LayoutParams(90, 90));
            closeButton.setLayoutParams(new LinearLayout.LayoutParams(90, 90));
            controlImage.setLayoutParams(new LinearLayout.LayoutParams(180, 90));
            seekBar.setLayoutParams(new LinearLayout.LayoutParams(270, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Click handler that brings MainActivity up and then stops without a restart;
     * FLAG_ACTIVITY_NEW_TASK is needed because a service has no task of its own to start the
     * activity in.
     */
    public void closeJoystick(View view) {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopRequested = true;
        killService();
    }

    /**
     * Each call starts a new load into the same interstitial object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A stop that came neither through closeJoystick nor from outside immediately requests a new
        // start.
        if (!stopRequested) {
            Intent intent = new Intent(this, JoystickService.class);
            startService(intent);
        }
    }
}
