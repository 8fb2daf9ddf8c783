/*
 * Robolectric tests of the main screen: what it shows and requests at start, and the round trip
 * through the place picker. They also cover stopping a running LocationService from the card, and
 * the joystick image's rule that a location must be set first. tearDown lowers both services'
 * static running flags, which a test may leave raised.
 */
package tk.garratec.fakegps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.location.places.ui.PlacePicker;

/**
 * Native graphics make drawing real, so the screenshot in the first test holds the rendered
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @After
    public void tearDown() {
        LocationService.setIsServiceRunning(false);
        JoystickService.isServiceRunning = false;
    }

    /** The main screen opens with the map, the joystick image and the card, and asks for location. */
    @Test
    public void startShowsMapCardAndJoystickAndAsksForLocation() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        WebView map = activity.findViewById(R.id.view_map);
        assertEquals("file:///android_asset/html/google_map_marker.html", shadowOf(map).getLastLoadedUrl());
        JavaScriptInterface coordinates = (JavaScriptInterface) shadowOf(map).getJavascriptInterface("Android");
        // With nothing stored the map starts at 40.75874, -73.978674, the same point the joystick
        // tests step from.
        assertEquals(40.75874, coordinates.getLatitude(), 0);
        assertEquals(-73.978674, coordinates.getLongitude(), 0);
        assertEquals(R.mipmap.joystick, shadowOf(((ImageView) activity.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
        assertEquals("Set Location", ((TextView) activity.findViewById(R.id.locationText)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must carry code 65 and ask for fine location first; other entries in the
        // array are not checked.
        assertEquals(65, request.requestCode);
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        View screen = activity.getWindow().getDecorView();
        // The screenshot is written but never compared. FileOutputStream does not create folders,
        // so a missing target folder fails the test.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A tap on the card opens the picker; a confirmed place is stored and set, a cancelled one changes nothing. */
    @Test
    public void pickedPlaceIsStoredAndSetWhileCancelledPickChangesNothing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.card_view4).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.class.getName(), pick.getComponent().getClassName());

        // A cancelled result carries no data; it must start no service and leave the card text
        // unchanged.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals("Set Location", ((TextView) activity.findViewById(R.id.locationText)).getText().toString());

        // As on a phone, the result arrives before onResume and before the started service is created.
        controller.pause();
        // The extras use the keys latitude and longitude, the ones PlacePicker.getPlace reads
        // back.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("latitude", 35.6586).putExtra("longitude", 139.7454));
        controller.resume();
        // The map must get a new bridge object holding the picked latitude, since an existing
        // one's coordinates never change.
        assertEquals(35.6586, ((JavaScriptInterface) shadowOf((WebView) activity.findViewById(R.id.view_map)).getJavascriptInterface("Android")).getLatitude(), 0);
        assertEquals(35.6586, LocationDatas.getLatitude(activity), 0);
        assertEquals(139.7454, LocationDatas.getLongitude(activity), 0);
        // By the time resume returns, a confirmed pick must have stored the coordinates and
        // started LocationService. It must also have flipped the card to its stop text and shown a
        // toast.
        assertEquals(LocationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals("Stop setting fake location!", ((TextView) activity.findViewById(R.id.locationText)).getText().toString());
        assertEquals("Location has successfuly set.", ShadowToast.getTextOfLatestToast());
    }

    /** While the service runs the card offers to stop it; a tap stops it and turns the card green. */
    @Test
    public void tapOnRedCardStopsLocationService() {
        // The service is created before the activity, so the screen opens in its running state
        // with the stop text.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView text = activity.findViewById(R.id.locationText);
            assertEquals("Stop setting fake location!", text.getText().toString());

            activity.findViewById(R.id.card_view4).performClick();
            // A tap on the card while running stops the service and turns the card back to Set
            // Location on a green background, opaque ARGB 0xff4caf50.
            assertEquals(LocationService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
            assertEquals("Set Location", text.getText().toString());
            assertEquals(0xff4caf50, ((ColorDrawable) activity.findViewById(R.id.card_view4).getBackground()).getColor());
        } finally {
            service.destroy();
        }
    }

    /** The joystick needs a set location first, then starts and closes the main screen. */
    @Test
    public void joystickImageStartsJoystickOnlyOnceLocationIsSet() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.imageView2).performClick();
        // Before any location is set, a tap only toasts and starts nothing.
        assertEquals("SET LOCATION FIRST!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());

        // The static flag alone decides: once it is raised, the tap starts JoystickService and
        // finishes the main screen.
        LocationService.setIsServiceRunning(true);
        activity.findViewById(R.id.imageView2).performClick();
        assertEquals(JoystickService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
