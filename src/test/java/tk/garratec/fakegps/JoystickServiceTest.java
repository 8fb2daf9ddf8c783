/*
 * Robolectric tests of the floating joystick that JoystickService adds to the window manager. They
 * cover its sizes and images, how the seek bar's meters turn arrow clicks into steps of stored
 * latitude and longitude, and how a drag moves the window. They also cover which saved settings it
 * reads, and how closing it or opening MainActivity stops it. tearDown lowers the static running
 * flag a test may leave raised.
 */
package tk.garratec.fakegps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JoystickServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        JoystickService.isServiceRunning = false;
    }

    /** Creates the service as the device does: its own context, whose inflater hands android:onClick to the service. */
    private ServiceController<JoystickService> create() {
        ServiceController<JoystickService> controller = ServiceController.of(new JoystickService(), null);
        Context base = context.createConfigurationContext(context.getResources().getConfiguration());
        // A ContextImpl hands out a layout inflater bound to its outer context. Views inflated
        // through this base therefore get the service as their context, and android:onClick looks
        // its method up there.
        ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ReflectionHelpers.ClassParameter.from(Context.class, controller.get()));
        // The base is written by reflection because ContextWrapper has no public way to replace
        // it.
        ReflectionHelpers.setField(ContextWrapper.class, controller.get(), "mBase", base);
        return controller.create();
    }

    /**
     * Every view now added to the shadowed window manager; index 0 is taken as the overlay, and an
     * empty list means it was removed.
     */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * The mipmap the button's drawable was created from, which shows the chosen colour set.
     */
    private int image(View overlay, int id) {
        return shadowOf(((ImageButton) overlay.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** The overlay shows; the seek bar sets the meters, a drag moves it, and each arrow moves the location. */
    @Test
    public void overlayMovesLocationByMetersAndFollowsDrag() {
        JoystickService service = create().get();
        View overlay = overlays().get(0);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // With nothing saved the overlay takes its defaults: a 450 by 830 window, 90-wide buttons,
        // the plain arrow images and 50 meters.
        assertEquals(450, window.width);
        assertEquals(830, window.height);
        assertEquals(R.mipmap.left, image(overlay, R.id.button_left));
        assertEquals(90, overlay.findViewById(R.id.button_left).getLayoutParams().width);
        assertEquals("Meters: 50", ((TextView) overlay.findViewById(R.id.seekBarText)).getText().toString());

        ((SeekBar) overlay.findViewById(R.id.seekBar)).setProgress(10);
        assertEquals("Meters: 10", ((TextView) overlay.findViewById(R.id.seekBarText)).getText().toString());
        overlay.findViewById(R.id.button_up).performClick();
        // Up moves 10 meters: latitude gains 10 times 9.043667438664265e-06 degrees, and longitude
        // does not change at all.
        assertEquals(40.75874 + 10 * 9.043667438664265e-06, LocationDatas.getLatitude(service), 1e-12);
        assertEquals(-73.978674, LocationDatas.getLongitude(service), 0);
        overlay.findViewById(R.id.button_downright).performClick();
        // Down-right splits the step into sqrt(2)/2 down and sqrt(2)/2 right, so latitude ends
        // about 0.29 step above the start.
        assertEquals(40.75874 + (1 - Math.sqrt(2) / 2) * 10 * 9.043667438664265e-06, LocationDatas.getLatitude(service), 1e-12);
        // The east step is widened by 1/cos of the latitude stored before this click. Taking the
        // cosine after the south move would shift the result by about 8e-11, past the 1e-12
        // tolerance.
        assertEquals(-73.978674 + Math.sqrt(2) / 2 * 10 * 8.984514470548852e-06 / Math.cos(Math.toRadians(40.75874 + 10 * 9.043667438664265e-06)), LocationDatas.getLongitude(service), 1e-12);

        // Down at (5,5) then up at (55,-25) is a drag of (50,-30) from position 0,0. The window
        // lands at x 50, y -30, so it moves by the difference, not to the touch point.
        touch(overlay, MotionEvent.ACTION_DOWN, 5, 5);
        touch(overlay, MotionEvent.ACTION_MOVE, 55, -25);
        touch(overlay, MotionEvent.ACTION_UP, 55, -25);
        assertEquals(50, window.x);
        assertEquals(-30, window.y);
    }

    /** The overlay takes the saved colour, size, position and meters. */
    @Test
    public void overlayTakesSavedColourSizePositionAndMeters() {
        // The settings layout is inflated only to read the ids of two radio buttons, since the
        // "settings" file stores the chosen button's id as a string.
        View settings = View.inflate(context, R.layout.activity_settings, null);
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("color", Integer.toString(settings.findViewById(R.id.radioButton3).getId()))
                .putString("size", Integer.toString(settings.findViewById(R.id.radioButtonSize).getId())).commit();
        // Position and meters sit in their own file, also as strings: "-20.0" and "35.0" become
        // window x -20 and y 35.
        context.getSharedPreferences("joystickServicePos", Context.MODE_PRIVATE).edit()
                .putString("xPos", "-20.0").putString("yPos", "35.0").putString("meters", "70").commit();

        create();
        View overlay = overlays().get(0);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // radioButtonSize gives a 200 by 460 window with 60-wide buttons, and radioButton3 gives
        // the blue image set.
        assertEquals(200, window.width);
        assertEquals(460, window.height);
        assertEquals(-20, window.x);
        assertEquals(35, window.y);
        assertEquals(R.mipmap.upleftblue, image(overlay, R.id.button_upleft));
        assertEquals(60, overlay.findViewById(R.id.button_upleft).getLayoutParams().width);
        assertEquals(70, ((SeekBar) overlay.findViewById(R.id.seekBar)).getProgress());
    }

    /** The close button keeps position and meters, removes the overlay, stops, and opens the main screen. */
    @Test
    public void closeKeepsPositionAndMetersAndOpensMainScreen() {
        ServiceController<JoystickService> controller = create();
        View overlay = overlays().get(0);
        ((SeekBar) overlay.findViewById(R.id.seekBar)).setProgress(30);
        touch(overlay, MotionEvent.ACTION_DOWN, 0, 0);
        touch(overlay, MotionEvent.ACTION_MOVE, 12, -8);
        touch(overlay, MotionEvent.ACTION_UP, 12, -8);

        overlay.findViewById(R.id.button_close).performClick();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is started from a service, so the intent needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(overlays().isEmpty());
        assertFalse(JoystickService.isServiceRunning);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        SharedPreferences kept = context.getSharedPreferences("joystickServicePos", Context.MODE_PRIVATE);
        // Positions come back as decimal strings such as "12.0", and meters as a plain integer
        // string.
        assertEquals("12.0", kept.getString("xPos", null));
        assertEquals("-8.0", kept.getString("yPos", null));
        assertEquals("30", kept.getString("meters", null));
    }

    /** Opening the main screen stops a running joystick, and it stays stopped. */
    @Test
    public void mainScreenStopsRunningJoystick() {
        ServiceController<JoystickService> controller = create();
        View overlay = overlays().get(0);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(overlays().contains(overlay));
        assertFalse(JoystickService.isServiceRunning);
        controller.destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
