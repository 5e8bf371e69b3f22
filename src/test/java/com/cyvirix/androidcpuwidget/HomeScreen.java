/*
 * Drives one widget through CYCLES scheduled updates and prints what each step did. Each cycle
 * peeks the next alarm, sleeps for part of its delay, fires it, and hands the service intent that
 * the alarm started to a newly built WidgetUpdateService. That service redraws the widget and sets
 * the alarm the next cycle takes, and addWidget has to run first because it sets the first alarm.
 */
package com.cyvirix.androidcpuwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileOutputStream;

/**
 * Starts the app as a home screen would, under Robolectric: run with
 * {@code mvn -q test -Dtest=HomeScreen}. It plays the widget host's and the system's part only:
 * it adds the widget, fires the alarms that the app sets, writes the image that the widget shows
 * to target/widget.png, and taps the widget.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {
    private static final int CYCLES = 3;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = WidgetTest.addWidget(app);
        System.out.println("widget " + widgetId + " added");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int cycle = 1; cycle <= CYCLES; cycle++) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // The delay is measured on Robolectric's clock, not the wall clock, so it is the
            // interval the alarm was set for; the sleep is capped at one second.
            long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
            // Real time passes so that /proc/stat moves.
            Thread.sleep(Math.min(delay, 1000));
            alarms.fireAlarm(alarm);
            Intent started = shadowOf(app).getNextStartedService();
            // Firing the alarm only records the service start, so the service is built and run
            // here, with the cycle number as its start id.
            Robolectric.buildService(WidgetUpdateService.class, started).create().startCommand(0, cycle);
            System.out.println("update " + cycle + " ran after an alarm of " + delay + " ms");
        }

        // The shadow returns the view last applied to the widget; the casts need its root to be an
        // ImageView showing a BitmapDrawable.
        ImageView widget = (ImageView) shadowOf(manager).getViewFor(widgetId);
        Bitmap image = ((BitmapDrawable) widget.getDrawable()).getBitmap();
        // The path is relative, so the file lands in target under the directory Maven runs from;
        // PNG is lossless and ignores the quality of 100.
        try (FileOutputStream out = new FileOutputStream("target/widget.png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("widget image for " + Runtime.getRuntime().availableProcessors()
                + " cores written to target/widget.png");

        // The click sends the widget's pending intent; Robolectric records the activity it starts
        // rather than showing it.
        widget.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        System.out.println("tap on the widget opens " + opened.getComponent().getClassName());
    }
}
