/*
 * Runs TopActivity against the real /proc with a one-second interval and a spinning shell process.
 * It then checks that the list fills in descending time and that a later tick leaves the shown
 * rows alone. It also checks how a row reads and where the settings and back buttons lead.
 */
package com.cyvirix.androidcpuwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    @Test
    public void listsBusiestProcessesFirstThenBackAndSettings() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("AndroidCPUWidget", 0).edit()
                .putInt("Interval", 1000).commit();
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).create();
        TopActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.top);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // A busy process started after this one, so /proc lists it later than a less busy one.
        Process busy = new ProcessBuilder("sh", "-c", "while :; do :; done").start();
        controller.start();

        ListAdapter adapter = list.getAdapter();
        // Polls up to 100 times, 10 s in all, idling the main looper so that posted results reach
        // the adapter, until two rows show.
        for (int i = 0; i < 100 && adapter.getCount() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The next tick, until its post runs, leaves the rows that the list shows as they are.
        Object shown = adapter.getItem(0);
        // Sleeps without idling, up to 3 s, until something is queued on the main looper, so the
        // check runs while the next tick's post is still pending.
        for (int i = 0; i < 30 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(100);
        }
        assertSame(shown, adapter.getItem(0));
        controller.stop();
        busy.destroy();

        assertTrue(adapter.getCount() >= 2);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        for (int i = 1; i < adapter.getCount(); i++) {
            assertTrue(((TopInfo) adapter.getItem(i - 1)).getTotalTime()
                    >= ((TopInfo) adapter.getItem(i)).getTotalTime());
        }
        TopInfo first = (TopInfo) adapter.getItem(0);
        View row = adapter.getView(0, null, list);
        assertEquals(first.getId() + " " + first.getComm(), ((TextView) row.findViewById(R.id.details)).getText());
        // The usage text has two decimals and a space before the percent sign, as in 12.50 %.
        assertTrue(((TextView) row.findViewById(R.id.usage)).getText().toString().matches("\\d+\\.\\d\\d %"));

        // Robolectric records the started activity rather than opening it.
        activity.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
