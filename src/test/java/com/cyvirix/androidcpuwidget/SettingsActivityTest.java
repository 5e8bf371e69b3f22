/*
 * Opens SettingsActivity, edits its spinner, seek bars and interval field, and checks what save
 * and cancel leave in the AndroidCPUWidget preferences and in the activity's result. Robolectric
 * gives each test empty preferences, so any value the test does not write comes from the
 * activity's defaults.
 */
package com.cyvirix.androidcpuwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("AndroidCPUWidget", 0);

    private static SettingsActivity open(Intent intent) {
        // setup() runs create, start and resume, so the views exist and hold the loaded values.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static void select(SettingsActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.color_selector)).setSelection(position);
        // A Spinner reports its selection through a posted callback, so the main looper is idled
        // before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(SettingsActivity activity) {
        return ((TextView) activity.findViewById(R.id.color_label)).getText().toString();
    }

    @Test
    public void savesEditedColourAndIntervalForTheWidget() {
        int widgetId = WidgetTest.addWidget(RuntimeEnvironment.getApplication());
        SettingsActivity activity = open(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));

        // Position 2 is the colour stored under the Text keys; TextRed 238 and FGGreen 191 below
        // are values that are saved without being edited.
        select(activity, 2);
        ((SeekBar) activity.findViewById(R.id.green)).setProgress(16);
        ((EditText) activity.findViewById(R.id.interval)).setText("2500");
        activity.findViewById(R.id.save).performClick();

        assertEquals(16, prefs.getInt("TextGreen", -1));
        assertEquals(238, prefs.getInt("TextRed", -1));
        assertEquals(191, prefs.getInt("FGGreen", -1));
        assertEquals(2500, prefs.getInt("Interval", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // An app widget configuration activity must return RESULT_OK with the widget id for the
        // host to add the widget.
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelKeepsThePreferences() {
        // There is no widget id here, as when the activity is opened other than by the widget
        // host.
        SettingsActivity activity = open(new Intent());
        ((SeekBar) activity.findViewById(R.id.alpha)).setProgress(1);
        activity.findViewById(R.id.cancel).performClick();

        // Cancel writes nothing, not even the defaults.
        assertFalse(prefs.contains("FGAlpha"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badIntervalSaves5000() {
        // An empty interval saves 5000, not the 1000 stored before.
        prefs.edit().putInt("Interval", 1000).commit();
        SettingsActivity activity = open(new Intent());
        ((EditText) activity.findViewById(R.id.interval)).setText("");
        activity.findViewById(R.id.save).performClick();

        assertEquals(5000, prefs.getInt("Interval", -1));
    }

    @Test
    public void labelShowsTheSelectedColourInHex() {
        SettingsActivity activity = open(new Intent());
        // Position 0 reads as alpha 7F, red 00, green BF, blue 00; the first label carries an ARGB
        // prefix that the rewrite on selection drops.
        assertEquals("ARGB: #7F00BF00", label(activity));

        select(activity, 1);
        assertEquals("#3F7F7F7F", label(activity));
        assertEquals(63, ((SeekBar) activity.findViewById(R.id.alpha)).getProgress());
        ((SeekBar) activity.findViewById(R.id.red)).setProgress(15);
        // Red 15 shows as 0F, and the other channels stay as loaded.
        assertEquals("#3F0F7F7F", label(activity));
    }
}
