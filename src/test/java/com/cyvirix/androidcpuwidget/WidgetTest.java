/*
 * Tests the widget provider, the update service and ImageUtils with native graphics, so the
 * bitmaps hold real pixels. addWidget binds a widget and delivers its first update broadcast. The
 * tests then fire the alarms that update sets, start WidgetUpdateService by hand, and read the
 * bitmap that the shadow AppWidgetManager holds. HomeScreen and SettingsActivityTest reuse
 * addWidget.
 */
package com.cyvirix.androidcpuwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    /**
     * These are opaque colours equal to the BG and FG preferences that the first test writes, so
     * pixels compare exactly.
     */
    private static final int BG = Color.rgb(10, 20, 30);
    private static final int FG = Color.rgb(200, 100, 0);

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Binds a widget as its host does and sends the provider the update that the system sends then. */
    static int addWidget(Application app) {
        ComponentName provider = new ComponentName(app, AndroidCPUWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Without this, bindAppWidgetIdIfAllowed returns false and binds nothing.
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        int widgetId = 7;
        manager.bindAppWidgetIdIfAllowed(widgetId, provider);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        // The broadcast is delivered on the main looper, so idling it runs the provider's update
        // before the id is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return widgetId;
    }

    @Test
    public void addedWidgetShowsUsageOpensTopAndSchedulesNextUpdate() {
        // The preferences are written before the widget is added, so the first update already uses
        // them.
        app.getSharedPreferences("AndroidCPUWidget", 0).edit().putInt("Interval", 3000)
                .putInt("BGAlpha", 255).putInt("BGRed", 10).putInt("BGGreen", 20).putInt("BGBlue", 30)
                .putInt("FGAlpha", 255).putInt("FGRed", 200).putInt("FGGreen", 100).putInt("FGBlue", 0)
                .commit();
        int widgetId = addWidget(app);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The first alarm is due at once, since its trigger time is not after the current time.
        assertTrue(alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime());
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), started.getComponent().getClassName());
        // Robolectric records a started service without running it, so the service is built here
        // and given start id 1.
        Robolectric.buildService(WidgetUpdateService.class, started).create().startCommand(0, 1);

        ImageView view = (ImageView) shadowOf(manager).getViewFor(widgetId);
        Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(192, image.getWidth());
        // Column 0 is background above its level and foreground below it.
        int x = 192 / SystemUtilService.getService().getCPUTimeSpentPerCore().size() / 2;
        // This holds at any level: the top pixel is background unless the column is full, and then
        // the bottom pixel is foreground.
        assertTrue(image.getPixel(x, 10) == BG || image.getPixel(x, 182) == FG);

        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // The clock did not move during the update, so the next trigger is exactly now + 3000.
        assertEquals(SystemClock.elapsedRealtime() + 3000, next.getTriggerAtMs());

        view.performClick();
        assertEquals(TopActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingTheWidgetCancelsTheAlarm() {
        addWidget(app);
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The system sends DISABLED when the last instance is removed, and the provider must
        // cancel the alarm on it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(app, AndroidCPUWidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void previewImageIsSavedAsPng() throws Exception {
        // One 50 % column on a 64 × 64 image, with empty preferences, so the colours are the
        // defaults.
        Bitmap bitmap = ImageUtils.drawWidgetImage(64, 64, Arrays.asList(50d),
                app.getSharedPreferences("AndroidCPUWidget", 0), false);

        ImageUtils.savePreviewImage(bitmap);

        File file = new File(Environment.getExternalStorageDirectory(), "android-cpu-widget-preview.png");
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(file)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertNotNull(saved);
        // y = 60 lies in the half that 50 % fills, and the equality needs the lossless PNG round
        // trip.
        assertEquals(bitmap.getPixel(32, 60), saved.getPixel(32, 60));
    }

    @Test
    public void columnsAreForegroundUpToTheirPercentage() {
        // Two columns of 100 pixels: column 0 at 25 % is foreground from y = 150 down, and column
        // 1 at 75 % from y = 50 down. Each pair of samples sits 10 pixels either side of a
        // boundary.
        Bitmap image = ImageUtils.drawWidgetImage(200, 200, Arrays.asList(25d, 75d),
                ImageUtils.getForeground(255, 200, 100, 0), ImageUtils.getBackground(255, 10, 20, 30),
                ImageUtils.getText(255, 255, 255, 255), ImageUtils.getBorder(255, 0, 0, 0), false);

        assertEquals(FG, image.getPixel(20, 160));
        assertEquals(BG, image.getPixel(20, 140));
        assertEquals(FG, image.getPixel(120, 60));
        assertEquals(BG, image.getPixel(120, 40));
    }

    @Test
    public void percentagesArePaddedAndTruncated() {
        // Truncates rather than rounds (7.9 gives 7) and pads to three digits.
        assertEquals("007%", ImageUtils.formatPercentage(7.9));
        assertEquals("042%", ImageUtils.formatPercentage(42.3));
        assertEquals("100%", ImageUtils.formatPercentage(100.0));
    }
}
