/*
 * Robolectric tests of SettingsActivity. The colour and size saved with its button must be
 * re-checked when settings reopen, and must show in the main screen's joystick image once it
 * resumes. A missing or stale saved id falls back to the default buttons.
 */
package tk.garratec.fakegps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Settings open from the main screen, Save stores colour and size, and the joystick image follows on return. */
    @Test
    public void savedColourAndSizeAreKeptAndShownOnReturn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ManualSetTest.click(main.get(), "Settings");
        assertEquals(SettingsActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // The main screen is paused and stopped as if covered by settings, so the resume below is
        // the one that must pick up the saved choice.
        main.pause().stop();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.radioButton2).performClick();
        settings.findViewById(R.id.radioButtonSize3).performClick();
        settings.findViewById(R.id.saveButton).performClick();
        assertEquals("Saved settings successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());

        main.restart().start().resume();
        // radioButton2 with radioButtonSize3 must give the joystickred image.
        assertEquals(R.mipmap.joystickred, shadowOf(((ImageView) main.get().findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.radioButton2)).isChecked());
        assertTrue(((RadioButton) reopened.findViewById(R.id.radioButtonSize3)).isChecked());
    }

    /** Nothing saved, or a saved id that no button has, checks the defaults. */
    @Test
    public void missingOrStaleSavedIdsCheckTheDefaults() {
        // putString with null removes the key, so the first pass tests nothing saved; "-1" is an
        // id that no view has.
        for (String saved : new String[]{null, "-1"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                    .putString("color", saved).putString("size", saved).commit();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // Either way, radioButton5 and radioButtonSize2 are the defaults that get checked.
            assertTrue(((RadioButton) settings.findViewById(R.id.radioButton5)).isChecked());
            assertTrue(((RadioButton) settings.findViewById(R.id.radioButtonSize2)).isChecked());
        }
    }
}
