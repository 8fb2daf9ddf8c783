/*
 * Robolectric tests of ManualSet: reaching it from the main screen, storing typed coordinates and
 * starting LocationService, and refusing bad input with a toast. click finds a view by its shown
 * text and is shared with SettingsActivityTest. tearDown lowers the running flag that a successful
 * set raises.
 */
package tk.garratec.fakegps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManualSetTest {

    @After
    public void tearDown() {
        LocationService.setIsServiceRunning(false);
    }

    /**
     * Takes the first view whose text contains the given string, ignoring case. With no match,
     * get(0) throws IndexOutOfBoundsException.
     */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static ManualSet type(String latitude, String longitude) {
        // Each call builds a fresh ManualSet and presses its "Set Location" button with the two
        // fields exactly as given.
        ManualSet activity = Robolectric.buildActivity(ManualSet.class).setup().get();
        ((EditText) activity.findViewById(R.id.latitudeText)).setText(latitude);
        ((EditText) activity.findViewById(R.id.longitudeText)).setText(longitude);
        click(activity, "Set Location");
        return activity;
    }

    /** The main screen opens ManualSet; typed coordinates are stored, the service starts, the main screen returns. */
    @Test
    public void typedCoordinatesAreStoredAndSet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "Set Manually");
        assertEquals(ManualSet.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The main screen finishes when it opens ManualSet, and ManualSet opens a new MainActivity
        // on success.
        assertTrue(main.isFinishing());

        ManualSet activity = type("-22.9519", "-43.2105");
        assertEquals(-22.9519, LocationDatas.getLatitude(activity), 0);
        assertEquals(-43.2105, LocationDatas.getLongitude(activity), 0);
        assertEquals(LocationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(LocationService.isServiceRunning());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** An empty or non-numeric field, or one out of range, is refused with a toast and nothing is stored. */
    @Test
    public void emptyNonNumericOrOutOfRangeFieldIsRefused() {
        // Three refusals: an empty latitude fails to parse, 91 parses but exceeds 90, and -180.5
        // is past -180.
        for (String[] fields : new String[][]{{"", "2.35"}, {"91", "2.35"}, {"48.85", "-180.5"}}) {
            ManualSet activity = type(fields[0], fields[1]);
            assertEquals("Enter a latitude (-90 to 90) and a longitude (-180 to 180).", ShadowToast.getTextOfLatestToast());
            // Preferences outlive each loop pass, so a value wrongly stored by an earlier case
            // would still fail here.
            assertNull(activity.getSharedPreferences("locations", Activity.MODE_PRIVATE).getString("latitude", null));
            assertNull(shadowOf(activity).getNextStartedService());
            // A refused entry keeps the screen open for another try.
            assertFalse(activity.isFinishing());
        }
    }
}
