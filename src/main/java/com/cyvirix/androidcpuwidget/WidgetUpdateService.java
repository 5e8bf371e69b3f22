/*
 * Redraws every instance of the CPU widget with per-core usage and then re-arms an alarm that
 * starts the service again. Each start reads cumulative times per core and compares them with the
 * previous start's reading. It renders one bitmap from the usage values and sets it, with a tap
 * intent that opens TopActivity, on each widget id. The chain continues only as long as each run
 * schedules the next.
 */
package com.cyvirix.androidcpuwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WidgetUpdateService extends Service {
	
	private static final String TAG = "WidgetUpdateService";

	private static final int WIDTH = 192;
	private static final int HEIGHT = 192;
	
	/**
	 * Static, so the previous reading outlives a single service instance for as long as the
	 * process lives.
	 */
	private static Map<Integer, CPUInfo> prevInfo = null;
	
	private SharedPreferences prefs;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;	// unsupported
	}	

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		prefs = getSharedPreferences("AndroidCPUWidget", MODE_PRIVATE);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Map<Integer, CPUInfo> currInfo = SystemUtilService.getService().getCPUTimeSpentPerCore();
		List<Double> values = new ArrayList<Double>();
		
		// Cores are looked up by integer keys 0 to size − 1.
		for (int index = 0; index < currInfo.size(); index++) {
			// With no earlier reading every core reports 0 for this first drawing.
			if (prevInfo == null) {
				values.add(0d);
			}
			else {
				CPUInfo prev = prevInfo.get(index);
				CPUInfo curr = currInfo.get(index);
				double usage = curr.getUsage(prev);
				values.add(usage);
			}
		}
		
		// Saved for the next run, which measures usage against this reading.
		prevInfo = currInfo;
		
		// draw widget
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		ComponentName thisWidget = new ComponentName(getApplicationContext(), AndroidCPUWidgetProvider.class);
		
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : allWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
			
			// tap anywhere for top
			Intent topIntent = new Intent(getApplicationContext(), TopActivity.class);
			// A tap anywhere on the widget opens the process list.
			PendingIntent pendingTopIntent = PendingIntent.getActivity(getApplicationContext(), 0, topIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.widget, pendingTopIntent);

			Bitmap bitmap = ImageUtils.drawWidgetImage(WIDTH, HEIGHT, values, prefs, false);
			remoteViews.setImageViewBitmap(R.id.widget, bitmap);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
		
		// schedule for next cycle
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent alarmIntent = new Intent(this, WidgetUpdateService.class);
		// The same intent and request code each time give one reusable PendingIntent, so setting
		// the alarm replaces any pending one instead of adding another.
		PendingIntent alarmPendingIntent = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Elapsed-realtime alarms do not wake a sleeping device; the next update runs once it is
		// awake.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + prefs.getInt("Interval", 5000), alarmPendingIntent);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
}
