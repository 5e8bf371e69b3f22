package com.cyvirix.androidcpuwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * Provides the update trigger for the service
 */
public class AndroidCPUWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "AndroidCPUWidgetProv...";

    /**
     * Schedule the update service to start immediately
     *
     * @param context   The application context
     * @param appWidgetManager  The widget manager
     * @param appWidgetIds  The widget ids
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WidgetUpdateService.class);
        // The request code 0 and this Intent must stay identical to the ones in onDisabled, or the
        // cancel there will not match this alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A one-shot alarm due at the current elapsed time, so it fires at once. ELAPSED_REALTIME
        // does not wake a sleeping device, so the start can wait until the device is awake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), pendingIntent);
        Log.d(TAG, "started update service");
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
        // Cancel the service, the widget is no longer in use
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WidgetUpdateService.class);
        // Matching is by Intent and request code, not by flags, so this finds the PendingIntent
        // created in onUpdate.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        Log.d(TAG, "cancelled update service");

        super.onDisabled(context);
    }

}
